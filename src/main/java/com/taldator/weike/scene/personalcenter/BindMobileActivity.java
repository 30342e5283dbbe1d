/*
 * Lets the user bind a phone number to the account, or shows an already bound number masked.
 * initData picks the layout: a "key1" extra holding a number shows the bound view, otherwise the
 * form is wired with text watchers that toggle the confirm button. Tapping the code link validates
 * the number, starts a countdown and posts the code request. The confirm button validates again
 * and posts number and code to the bind endpoint. On success the screen switches to the bound view
 * and returns the number to the caller under the same "key1" extra.
 */
package com.taldator.weike.scene.personalcenter;

import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.taldator.weike.R;
import com.taldator.weike.base.BaseActivity;
import com.taldator.weike.http.HttpRequest;
import com.taldator.weike.http.okhttp.callback.StringCallback;
import com.taldator.weike.log.LogUtil;
import com.taldator.weike.scene.bean.VerifyCodeBean;
import com.taldator.weike.scene.global.Urls;
import com.taldator.weike.util.CountDownTimerUtils;
import com.taldator.weike.util.Utility;

import okhttp3.Call;

/**
 * 绑定手机
 */

public final class BindMobileActivity extends BaseActivity implements View.OnClickListener {
    //title
    private ImageView iv_left;
    private TextView tv_title;
    //绑定时
    private EditText et_mobile, et_verify;
    private Button btn_ok;
    private TextView tv_verify;

    //已绑定时
    private TextView tv_bind;

    /**
     * Kept in a field so onError and onStop can cancel the running countdown.
     */
    private CountDownTimerUtils mCountDownTimer;

    /**
     * Holds the bound-number view; initData and a successful bind make it visible.
     */
    private LinearLayout ll_bind;

    /**
     * Holds the entry form and is hidden once a number is bound.
     */
    private LinearLayout ll_unbind;

    /**
     * Seconds shown on the code link; reset to 60 for each request and decremented on every tick.
     */
    private int timeTick = 60;

    /**
     * Holds the bound number from the intent, then whatever the field held at the last code or
     * confirm tap; bindMobile and the masked text read it from here.
     */
    private String mPhone;

    /**
     * Set only after the number passes validation in the confirm case, just before bindMobile
     * sends it.
     */
    private String mVerifyCode;


    @Override
    public int getRootViewId() {
        return R.layout.activity_bind_mobile;
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_bind_mobile);

        tv_title = (TextView) findViewById(R.id.title_tv_title);
        tv_title.setText(R.string.user_bind_mobile);

        iv_left = (ImageView) findViewById(R.id.title_iv_left);
        iv_left.setVisibility(View.VISIBLE);
        iv_left.setOnClickListener(this);

        et_mobile = (EditText) findViewById(R.id.et_phone);
        et_verify = (EditText) findViewById(R.id.et_verifycode);
        tv_verify = (TextView) findViewById(R.id.tv_verifycode);
        tv_verify.setOnClickListener(this);
        btn_ok = (Button) findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(this);

        ll_bind = (LinearLayout) findViewById(R.id.ll_bind);
        ll_unbind = (LinearLayout) findViewById(R.id.ll_unbind);
        tv_bind = (TextView) findViewById(R.id.bind_phone);


    }

    @Override
    public void initData() {
        // The caller passes the already bound number, if any, under "key1"; null or empty means
        // not bound.
        mPhone = getIntent().getStringExtra("key1");
        if (!TextUtils.isEmpty(mPhone)) {//已绑定
            ll_unbind.setVisibility(View.GONE);
            ll_bind.setVisibility(View.VISIBLE);

            // The mask keeps the first three characters and everything from index 7; for an
            // 11-digit number like 13912345678 this shows 139****5678.
            tv_bind.setText(getString(R.string.binding) + mPhone.substring(0, 3)
                    + "****" + mPhone.substring(7));

        } else {//未绑定
            // Confirm starts unclickable; the watchers below enable it once both fields hold text.
            btn_ok.setClickable(false);
            //限制
            et_mobile.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Any edit restores black text, undoing the red colour onClick sets when
                    // validation fails.
                    et_mobile.setTextColor(getResources().getColor(R.color.text_black));
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Enabled only for exactly 11 characters plus a non-empty code; any other
                    // length grays it out again. Only length is checked here, so onClick still
                    // applies the full pattern.
                    if (editable.length() == 11 && et_verify.getText().length() > 0) {
                        btn_ok.setClickable(true);
                        btn_ok.setBackgroundResource(R.drawable.button_roundcorner_purple);
                    } else {
                        btn_ok.setClickable(false);
                        btn_ok.setBackgroundResource(R.drawable.button_roundcorner_gray);
                    }
                }
            });

            et_verify.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Unlike the mobile watcher, this one only enables the button, and needs just
                    // non-empty text in both fields.
                    if (editable.length() > 0 && et_mobile.getText().length() > 0) {
                        btn_ok.setClickable(true);
                        btn_ok.setBackgroundResource(R.drawable.button_roundcorner_purple);
                    }
                }
            });
        }

    }

    @Override
    public void onClick(@NonNull View view) {
        int id = view.getId();
        switch (id) {
            case R.id.title_iv_left:
                finish();
                break;
            case R.id.tv_verifycode:
                // The pattern takes a three-digit prefix from the listed ranges followed by eight
                // digits, so only 11-digit strings can match.
                String PHONE_NUMBER_REG = "^(13[0-9]|14[579]|15[0-3,5-9]|16[6]|17[0135678]|18[0-9]|19[89])\\d{8}$";
                mPhone = et_mobile.getText().toString();
                // An invalid number turns the field red and toasts; no countdown or request
                // starts.
                if (!mPhone.matches(PHONE_NUMBER_REG)) {
                    et_mobile.setTextColor(Color.parseColor("#ff594c"));
                    toast(R.string.please_enter_the_correct_phone_number);
                } else {
                    getVerifyCode(mPhone);
                }
                break;
            case R.id.btn_ok:
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                mPhone = et_mobile.getText().toString();
                // Same pattern as the code request; the number is re-read and re-checked because
                // it may have been edited since the code was sent.
                String PHONE_NUMBER_REG2 = "^(13[0-9]|14[579]|15[0-3,5-9]|16[6]|17[0135678]|18[0-9]|19[89])\\d{8}$";

                if (!mPhone.matches(PHONE_NUMBER_REG2)) {
                    et_mobile.setTextColor(Color.parseColor("#ff594c"));
                    toast(R.string.please_enter_the_correct_phone_number);
                } else {
                    mVerifyCode = et_verify.getText().toString();
                    // mPhone is already known to match here, so only an empty code reaches the
                    // else branch.
                    if (!TextUtils.isEmpty(mPhone) && !TextUtils.isEmpty(mVerifyCode)) { //验证码不为空时绑定
                        bindMobile();
                    } else {
                        toast(R.string.verification_code_cannot_be_empty);
                    }
                }
                break;

        }
    }

    //获取验证码
    private void getVerifyCode(String mobile) {
        // The label counts down from 60 by one per tick, and the link stays unclickable until
        // onFinish, or a failed request, restores its text and clickability.
        timeTick = 60;
        // 59500 ms at a 1000 ms interval; because onTick decrements before writing, the first
        // label reads 59秒 and later ones count down from there.
        mCountDownTimer = CountDownTimerUtils.getCountDownTimer().setMillisInFuture(59500)
                .setCountDownInterval(1000).setTickDelegate(new CountDownTimerUtils.TickDelegate() {
                    @Override
                    public void onTick(long pMillisUntilFinished) {
                        LogUtil.d("getVerifyCode:onTick " + pMillisUntilFinished);
                        timeTick--;
                        tv_verify.setText(timeTick + "秒");
                        // Clickability is cleared on every tick, keeping the link disabled until
                        // onFinish or onError restores it.
                        tv_verify.setClickable(false);
                    }
                }).setFinishDelegate(new CountDownTimerUtils.FinishDelegate() {
                    @Override
                    public void onFinish() {
                        LogUtil.d("getVerifyCode:onFinish");
                        tv_verify.setText(R.string.get_verification_code);
                        tv_verify.setClickable(true);
                    }
                });

        //countdown start
        mCountDownTimer.start();
        //http 请求
        JsonObject jsonObject = new JsonObject();
        // The body is a JSON object with the single field mobile; the request carries the stored
        // VIP token in the Authentication header as "Token " plus its value.
        jsonObject.addProperty("mobile", mobile);
        HttpRequest.post(HttpRequest.builder()
                        .addHeader("Authentication", "Token " + Utility.getVIPToken(this)),
                Urls.SERVER_ADDR + "/verifyCode", jsonObject, Urls.NET_ID_USER_VERIFY, new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A failed request stops the countdown and restores the link at once so
                        // the user can retry.
                        mCountDownTimer.cancel();
                        tv_verify.setText(R.string.get_verification_code);
                        tv_verify.setClickable(true);
                        toast(R.string.network_anomalies_please_try_again_later);
                    }

                    @Override
                    public void onResponse(final String response, int id) {
                        // The response is parsed on the callback, and only the toast logic is
                        // posted with runOnUiThread.
                        final VerifyCodeBean verifyCodeBean = new Gson().fromJson(response, VerifyCodeBean.class);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only two codes give feedback: the first shows the server's
                                // message and 200 confirms the code was sent; any other code shows
                                // nothing.
                                if (verifyCodeBean.getCode() == 250001203) {
                                    toast(verifyCodeBean.getMsg());
                                } else if (verifyCodeBean.getCode() == 200) {
                                    toast(R.string.verification_code_has_been_issued);
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Posts the validated number and code to the bind endpoint; it reads mPhone and mVerifyCode,
     * so onClick must set both before calling.
     */
    private void bindMobile() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("mobile", mPhone);
        jsonObject.addProperty("verifyCode", mVerifyCode);
        HttpRequest.post(HttpRequest.builder()
                        .addHeader("Authentication", "Token " + Utility.getVIPToken(this)),
                Urls.SERVER_ADDR + "/verifyCode/bindMobile", jsonObject, Urls.NET_ID_USER_UPDATEMOBILE, new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A network failure only toasts; the form stays as it was so the user can
                        // try again.
                        toast(R.string.network_anomalies_please_try_again_later);
                    }

                    @Override
                    public void onResponse(final String response, int id) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                VerifyCodeBean verifyCodeBean = new Gson().fromJson(response, VerifyCodeBean.class);
                                // Any code other than 200 shows the server's message and leaves
                                // the form open.
                                if (verifyCodeBean.getCode() != 200) {
                                    toast(verifyCodeBean.getMsg());
                                } else {
                                    ll_unbind.setVisibility(View.GONE);
                                    ll_bind.setVisibility(View.VISIBLE);
                                    // Builds the same masked text as initData, here through
                                    // String.format with the first three characters and the part
                                    // from index 7.
                                    String fs = String.format(getString(R.string.binding) + "%s****%s", mPhone.substring(0, 3), mPhone.substring(7));
                                    tv_bind.setText(fs);
                                    Intent intent = new Intent();
                                    intent.putExtra("key1", mPhone);
                                    // The result carries the new number under "key1", the same key
                                    // initData reads from its intent.
                                    setResult(RESULT_OK, intent);
                                    toast(getString(R.string.binding_success));
                                }
                            }
                        });

                    }
                });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The timer exists only after a code was requested, hence the null check; cancelling on
        // stop keeps ticks from touching the views while the screen is not visible.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }

    }
}
