/*
 * Lets the user give a topic a star rating and a written comment, then posts it. initData picks
 * the topic id (intent extra, else Constants.TOPICID), wires the character counter and the rating
 * listener, and loads the topic's cover, name and lecturer under a wait dialog. Submitting sends
 * usefulStars, topicId and content as JSON with a token header, and the button stays unclickable
 * until the request returns or fails. A 200 code shows a toast, sends the success broadcast and
 * closes the screen; any other code shows the server's message.
 */
package com.taldator.weike.scene.home;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.AppCompatRatingBar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.luck.custom.dialog.SweetAlertDialog;
import com.taldator.weike.R;
import com.taldator.weike.base.BaseActivity;
import com.taldator.weike.http.HttpRequest;
import com.taldator.weike.http.okhttp.callback.StringCallback;
import com.taldator.weike.log.LogUtil;
import com.taldator.weike.scene.bean.SaveCommentBean;
import com.taldator.weike.scene.bean.TopicDetailBean;
import com.taldator.weike.scene.global.Constants;
import com.taldator.weike.scene.global.Urls;
import com.taldator.weike.util.Utility;

import okhttp3.Call;

/**
 * Screen for rating a topic with stars and a written comment. On success it broadcasts
 * "cn.talderix.comment.success" so open comment lists can reload.
 */
public class DoCommentActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_left;
    private TextView tv_title;
    private AppCompatRatingBar ratingBar;
    private TextView tv_rank;
    private EditText et_comment;
    private TextView tv_length;
    private Button btn_commit;
    private ImageView iv_cover;
    private TextView tv_topic;
    private TextView tv_lecture;
    /**
     * Comes from the "topicId" extra, or Constants.TOPICID when that is missing or empty; used by
     * both the detail request and the submit.
     */
    private String mTopicId;
    /**
     * Defaults to 5, so a comment sent without touching the rating bar carries five stars.
     */
    private int usefulStars = 5;
    /**
     * Read from the edit box when submit is clicked, then sent by doCommitComment.
     */
    private String mComment;

    @Override
    public int getRootViewId() {
        return R.layout.activity_docomment;
    }

    @Override
    public void initView() {
        iv_left = findViewById(R.id.title_iv_left);
        iv_left.setVisibility(View.VISIBLE);
        iv_left.setOnClickListener(this);
        tv_title = findViewById(R.id.title_tv_title);
        ratingBar = findViewById(R.id.tv_docomment_rank);
        tv_rank = findViewById(R.id.tv_docomment_subtitle);
        et_comment = findViewById(R.id.et_docomment_content);
        tv_length = findViewById(R.id.tv_docomment_length);
        btn_commit = findViewById(R.id.btn_docomment_commit);
        btn_commit.setOnClickListener(this);
        iv_cover = findViewById(R.id.iv_docomment_cover);
        tv_topic = findViewById(R.id.tv_docomment_topic);
        tv_lecture = findViewById(R.id.tv_docomment_lecture);
    }

    @Override
    public void initData() {
        mTopicId = getIntent().getStringExtra("topicId");
        // TextUtils.isEmpty covers both a missing extra (null) and an empty string.
        if (TextUtils.isEmpty(mTopicId)) {
            mTopicId = Constants.TOPICID;
        }
        tv_title.setText(R.string.i_want_to_evaluate);
        et_comment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Shows the current length against 2000, e.g. 15 characters gives "15/2000"; the
                // listener only displays the count and does not trim the input.
                tv_length.setText(editable.length() + "/2000");
            }
        });
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                LogUtil.i("rating=" + rating);
                // A rating below 1 is pushed back to one star, so usefulStars is at least 1 and
                // STARS[rating - 1] never gets a negative index. The cast drops fractions, e.g. 3.5
                // stores 3 and shows STARS[2].
                if (rating < 1) {
                    ratingBar.setProgress(1);
                    usefulStars = 1;
                    rating = 1;
                }
                usefulStars = (int) rating;
                tv_rank.setText(Constants.STARS[(int) rating - 1]);
            }
        });
        loadTopicData();
    }

    private void loadTopicData() {
        // Final so both callbacks can reach it and dismiss it when the request ends.
        final SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this);
        sweetAlertDialog.setTitleText(getString(R.string.please_wait));
        sweetAlertDialog.show();
        HttpRequest.get2(this, Urls.SERVER_ADDR + "/topic/detail/" + mTopicId, Urls.NET_ID_TOPIC_DETAIL, new HttpRequest.HttpRequestListener() {
            @Override
            public void onFailed(int id, Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (sweetAlertDialog != null && sweetAlertDialog.isShowing()) {
                            sweetAlertDialog.dismiss();
                        }
                    }
                });
            }

            @Override
            public void onSuccess(int id, String result) {
                if (sweetAlertDialog != null && sweetAlertDialog.isShowing()) {
                    sweetAlertDialog.dismiss();
                }
                // Gson returns null for an empty body, so the null check covers that case as well
                // as a non-200 code.
                final TopicDetailBean topicDetailBean = new Gson().fromJson(result, TopicDetailBean.class);
                // Only a 200 code fills the header; other codes leave the cover and texts as laid
                // out.
                if (topicDetailBean != null && topicDetailBean.getCode() == 200) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The cover path is always treated as relative here and joined to
                            // Urls.SERVER_PIC.
                            Glide.with(DoCommentActivity.this).load(Urls.SERVER_PIC + topicDetailBean.getData().getCoverImgUrl()).into(iv_cover);
                            tv_topic.setText(topicDetailBean.getData().getTopicName());
                            // The lecturer line reads "name-title".
                            tv_lecture.setText(topicDetailBean.getData().getLecturerName() + "-" + topicDetailBean.getData().getLecturerTitle());
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.btn_docomment_commit:
                mComment = et_comment.getText().toString();
                // isEmpty checks length only, so a comment of just spaces passes and is sent.
                if (TextUtils.isEmpty(mComment)) {
                    com.luck.custom.toast.T.showAnimToast(this, getString(R.string.evaluation_content_cannot_be_empty));
                    return;
                }
                doCommitComment();
                // Blocking further clicks after the request starts keeps a second tap from posting
                // the comment twice; both onError and onResponse make the button clickable again.
                btn_commit.setClickable(false);
                break;
            case R.id.title_iv_left:
                finish();
                break;
            default:
                break;
        }
    }

    private void doCommitComment() {
        JsonObject param = new JsonObject();
        param.addProperty("usefulStars", usefulStars);
        param.addProperty("topicId", mTopicId);
        param.addProperty("content", mComment);

        // The body fields match what the screen collected; the "Authentication" header carries
        // "Token " followed by the VIP token from Utility.
        HttpRequest.post(HttpRequest.builder().addHeader("Authentication", "Token " + Utility.getVIPToken(this)), Urls.SERVER_ADDR + "/topic/comment", param, Urls.NET_ID_COMMENT_SUBMIT, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                btn_commit.setClickable(true);
            }

            @Override
            public void onResponse(final String s, int i) {
                btn_commit.setClickable(true);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On a non-200 code the screen stays open with the text kept, so the user
                        // can submit again once the button is clickable.
                        SaveCommentBean saveCommentBean = new Gson().fromJson(s, SaveCommentBean.class);
                        if (saveCommentBean.getCode() != 200) {
                            com.luck.custom.toast.T.showToast(DoCommentActivity.this, saveCommentBean.getMsg());
                        } else {
                            toast(R.string.submitted_successfully);
                            // The broadcast reaches MyCommentActivity's receiver, which reloads
                            // its lists, before this screen finishes.
                            Intent intent = new Intent();
                            intent.setAction("cn.talderix.comment.success");
                            LocalBroadcastManager.getInstance(DoCommentActivity.this).sendBroadcast(intent);
                            finish();
                        }
                    }
                });
            }
        });

    }
}
