/*
 * Collects a feedback message and a contact detail and posts them to the user feedback endpoint.
 * initData keeps a live character counter under the message box. onClick checks a minimum message
 * length and a non-empty contact before goCommit sends the request, and a reply with code 200
 * thanks the user and closes the screen.
 */
package com.taldator.weike.scene.personalcenter;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.taldator.weike.R;
import com.taldator.weike.base.BaseActivity;
import com.taldator.weike.http.HttpRequest;
import com.taldator.weike.http.okhttp.callback.StringCallback;
import com.taldator.weike.log.LogUtil;
import com.taldator.weike.scene.bean.FeedBackBean;
import com.taldator.weike.scene.global.Urls;
import com.taldator.weike.util.Utility;

import okhttp3.Call;

/**
 * 意见反馈
 */

public class FeedbackActivity extends BaseActivity implements View.OnClickListener{
    private ImageView iv_left;
    private TextView tv_title;
    private EditText et_content,et_contact;
    private Button btn_commit;
    /**
     * Shows the message length against 1000, updated after every edit.
     */
    private TextView tv_length;

    @Override
    public int getRootViewId() {
        return R.layout.activity_feedback;
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_feedback);
        iv_left = (ImageView) findViewById(R.id.title_iv_left);
        tv_title = (TextView) findViewById(R.id.title_tv_title);
        et_content = (EditText) findViewById(R.id.et_feedback_content);
        et_contact = (EditText) findViewById(R.id.et_feedback_contact);
        btn_commit = (Button) findViewById(R.id.btn_feedback_commit);
        tv_length = (TextView) findViewById(R.id.tv_length);

        iv_left.setVisibility(View.VISIBLE);
        iv_left.setOnClickListener(this);

        tv_title.setText(R.string.feedback);
        btn_commit.setOnClickListener(this);
    }

    @Override
    public void initData() {
        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Counts the characters of the current text; for example 25 typed characters show
                // 25/1000. Nothing here stops typing past 1000.
                tv_length.setText(editable.length()+"/1000");
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id){
            case R.id.title_iv_left:
                finish();
                break;
            case R.id.btn_feedback_commit:
                // Messages under 10 characters are rejected first, so the contact check runs only
                // for content that is long enough.
                if (et_content.getText().length()<10){
                    toast(R.string.content_not_be_less_than_10_characters);
                }else {
                    if (et_contact.getText().length()>0){
                        goCommit();
                    }else {
                        toast(R.string.contact_infor_ation_cannot_be_empty);
                    }
                }
                break;
        }
    }

    private void goCommit(){
        String content = et_content.getText().toString();
        String contact = et_contact.getText().toString();

        JsonObject jsonObject = new JsonObject();
        // The request body has three fields: appId, content and contactInfo, with content and
        // contact sent exactly as typed.
        jsonObject.addProperty("appId", "YOUR_WECHAT_APP_ID");
        jsonObject.addProperty("content", content);
        jsonObject.addProperty("contactInfo", contact);

       // Sent with the stored VIP token in the Authentication header, in the same form as the
       // bind-mobile requests.
       HttpRequest.post(HttpRequest.builder()
                        .addHeader("Authentication", "Token " + Utility.getVIPToken(this)),
               Urls.SERVER_ADDR + "/user/feedback", jsonObject, Urls.NET_ID_USER_FEEDBACK, new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtil.e("http:feedback:id:" + id);
                        LogUtil.e("http:feedback:onError:" + e.getMessage());
                        toast(R.string.network_anomalies_please_try_again_later);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtil.i("http:feedback:id:" + id);
                        LogUtil.d("http:feedback:response:" + response);
                        // Only bodies starting with { are parsed; any other reply is logged and
                        // otherwise ignored, with no toast.
                        if (response.startsWith("{")) {
                            final FeedBackBean feedBackBean = new Gson().fromJson(response, FeedBackBean.class);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Code 200 toasts thanks and finishes the activity; any other
                                    // code shows the server's message and keeps the input for
                                    // another try.
                                    if (feedBackBean.getCode()==200){
                                        toast(getString(R.string.thanks_for_feedback));
                                        finish();
                                    }else {
                                        toast(feedBackBean.getMsg());
                                    }
                                }
                            });
                        }
                    }
                });

    }
}
