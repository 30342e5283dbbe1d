/*
 * Drives the user tab of the home screen: it shows the signed-in user's avatar and nickname or a
 * login prompt, sends taps on its rows to a login dialog or to other screens, and checks the
 * server for a newer app version. initView binds the views and click listeners. initData then
 * renders the login state, runs a silent version check and registers a local receiver for the
 * logout action, which onDestroyView unregisters. updateUI runs again on every onResume and on
 * each logout broadcast, reading the login state from stored preferences. A main-looper handler
 * reacts to WeChat login result codes, closing the login dialog and posting device details once
 * login succeeds.
 */
package com.taldator.weike.scene.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.taldator.weike.R;
import com.taldator.weike.base.BaseFragment;
import com.taldator.weike.base.WebviewActivity;
import com.taldator.weike.http.HttpRequest;
import com.taldator.weike.http.okhttp.callback.StringCallback;
import com.taldator.weike.log.LogUtil;
import com.taldator.weike.scene.MyApplication;
import com.taldator.weike.scene.bean.CheckVersionBean;
import com.taldator.weike.scene.global.Urls;
import com.taldator.weike.scene.personalcenter.LoginDialog;
import com.taldator.weike.scene.personalcenter.SettingActivity;
import com.taldator.weike.scene.personalcenter.UserInfoActivity;
import com.taldator.weike.scene.ui.WkAlertDialog;
import com.taldator.weike.update.UpdateUtil;
import com.taldator.weike.util.FileUtils;
import com.taldator.weike.util.GetVersionInfo;
import com.taldator.weike.util.OSUtils;
import com.taldator.weike.util.Utility;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance keeps its own view fields. The root view and the last-created instance are static
 * and shared by all instances.
 */
public class UserFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Because it is static, it holds the root view of whichever instance last ran initView,
     * whatever instance later reads it.
     */
    private static View mRootView;

    /**
     * Holds the instance last created by newInstance or getInstance. The logout receiver refreshes
     * its enclosing fragment, not this reference.
     */
    private static UserFragment sInstance = null;
    private LinearLayout login;
    private RelativeLayout rl_recomment, rl_course, rl_redpacket, rl_set, rl_version;
    private ImageView iv_user_head;
    private TextView tv_login, tv_unlogin_desc;
    private TextView tv_curVersion, tv_newVersion;
    /**
     * Created on the first tap that needs a login and reused afterwards. The handler closes it, or
     * stops its loading state, when a WeChat result arrives.
     */
    private LoginDialog mLoginDialog;
    /**
     * Created in initData and unregistered in onDestroyView through the same
     * LocalBroadcastManager.
     */
    private UserBroadcastReceiver mReceiver;

    /**
     * Always replaces sInstance with a fresh fragment, while getInstance reuses the stored one.
     */
    public static UserFragment newInstance() {
        LogUtil.d("UserFragment:newInstance");
        sInstance = new UserFragment();
        return sInstance;
    }

    /**
     * Creates a fragment only when none is stored yet, so repeated calls return the same object
     * until newInstance replaces it.
     */
    public static UserFragment getInstance() {
        LogUtil.d("UserFragment:getInstance");
        if(sInstance == null){
            sInstance = new UserFragment();
        }
        return sInstance;
    }

    @Override
    public int getRootViewId() {
        return R.layout.fragment_user;
    }

    @Override
    public void initView(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
        LogUtil.d("UserFragment:initView");

        // Kept static so updateUI can bind views through initView on an instance whose own views
        // are still null.
        mRootView = rootView;
        login = (LinearLayout) rootView.findViewById(R.id.ll_login);
        rl_recomment = (RelativeLayout) rootView.findViewById(R.id.rl_recomment);
        rl_course = (RelativeLayout) rootView.findViewById(R.id.rl_course);
        rl_redpacket = (RelativeLayout) rootView.findViewById(R.id.rl_redpacket);
        rl_set = (RelativeLayout) rootView.findViewById(R.id.rl_set);
        rl_version = (RelativeLayout) rootView.findViewById(R.id.rl_version);
        // The same ImageView shows both the placeholder head when logged out and the circular
        // avatar when logged in.
        iv_user_head = (ImageView) rootView.findViewById(R.id.iv_unlogin_img);
        tv_login = (TextView) rootView.findViewById(R.id.tv_user_login_name);
        tv_unlogin_desc = (TextView) rootView.findViewById(R.id.tv_user_unlogin_tips);
        tv_curVersion = (TextView)rootView.findViewById(R.id.tv_curversion);
        tv_newVersion = (TextView)rootView.findViewById(R.id.tv_newVersion);

        // The container and the name text share this listener, but onClick treats them
        // differently: the container opens user info when logged in, and the name only opens the
        // login dialog.
        login.setOnClickListener(this);
        tv_login.setOnClickListener(this);
        rl_recomment.setOnClickListener(this);
        rl_course.setOnClickListener(this);
        rl_redpacket.setOnClickListener(this);
        rl_set.setOnClickListener(this);
        rl_version.setOnClickListener(this);
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        LogUtil.d("UserFragment:initData");
        updateUI();
        checkVersion(0);
        mReceiver = new UserBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.talderix.logout.success");
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(mReceiver, intentFilter);
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in initData, so a logout after the view is gone no longer
        // reaches updateUI.
        super.onDestroyView();
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mReceiver);
    }

    @Override
    public void onFragmentResume() {

    }

    @Override
    public void onFragmentPause() {

    }

    @Override
    protected String getUmengPageName() {
        return "myself";
    }



    /**
     * Collects brand, model, ROM type, network type, OS release and app version into one JSON
     * body. It posts that body to /user/login/log with an Authentication header of "Token " plus
     * the VIP token. Both callbacks are empty, so neither success nor failure changes anything on
     * screen.
     */
    private void uploadSysInfo() {
        JsonObject param = new JsonObject();
        param.addProperty("brand", Build.BRAND);
        param.addProperty("model", Build.MODEL);
        param.addProperty("romInfo", OSUtils.getRomType().toString());
        param.addProperty("netType", OSUtils.GetNetworkType(mActivity));
        param.addProperty("systemInfo", Build.VERSION.RELEASE);
        param.addProperty("appVersion", GetVersionInfo.getAppVersion(MyApplication.appContext));
        HttpRequest.post(HttpRequest.builder().addHeader("Authentication", "Token "+Utility.getVIPToken(mActivity)), Urls.SERVER_ADDR+"/user/login/log",
                param, Urls.NET_ID_SAVE_SYSINFO, new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {

                    }
                });
    }

    /**
     * Only error, success, cancel and failed have a case in mHandler; refuse is only logged.
     */
    public final int ID_LOGIN_WX_ERROR = 256;
    public final int ID_LOGIN_WX_SUCCESS = 257;
    public final int ID_LOGIN_WX_CANCEL = 258;
    public final int ID_LOGIN_WX_FAILED = 259;
    public final int ID_LOGIN_WX_REFUSE = 260;

    @NonNull
    public Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            LogUtil.i("LoginDialog", "handleMessage:msg.what=" + msg.what);
            switch (msg.what) {
                // Only logged: the login dialog stays open in its current state.
                case ID_LOGIN_WX_ERROR:
                    LogUtil.e(getString(R.string.wechat_authorization_error));
                    break;

                // The handler does not call updateUI. The avatar and name change on the next
                // onResume or logout broadcast.
                case ID_LOGIN_WX_SUCCESS:
                    if (mLoginDialog != null) {
                        mLoginDialog.dismiss();
                    }
                    //上传系统信息
                    uploadSysInfo();

                    break;

                // dismissLoading leaves the dialog open so the user can try again.
                case ID_LOGIN_WX_CANCEL:
                    if (mLoginDialog != null) {
                        mLoginDialog.dismissLoading();
                    }
                    break;

                // Nothing happens to the dialog here; the user only sees the toast.
                case ID_LOGIN_WX_FAILED:
                    LogUtil.e(getString(R.string.weike_machine_login_error_after_class));
                    toast(getString(R.string.network_anomalies_please_try_again_later));
                    break;
            }
        }
    };

    @Override
    public void onClick(@NonNull View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.ll_login:
                if (!isLogin()) {
                    if (mLoginDialog == null) {
                        mLoginDialog = new LoginDialog(mActivity);
                    }
                    mLoginDialog.show();
                    return;
                }
                intent.setClass(getActivity(), UserInfoActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.rl_course:
                if (!isLogin()) {
                    if (mLoginDialog == null) {
                        mLoginDialog = new LoginDialog(mActivity);
                    }
                    mLoginDialog.show();
                    return;
                }
                intent.setClass(mActivity, MyCourseActivity.class);
                mActivity.startActivity(intent);
                break;
            case R.id.rl_recomment:
                if (!isLogin()) {
                    if (mLoginDialog == null) {
                        mLoginDialog = new LoginDialog(mActivity);
                    }
                    mLoginDialog.show();

                    return;
                }
                intent.setClass(mActivity, WebviewActivity.class);
                // The web screen receives the page address in the "url" extra, built from
                // SERVER_H5 plus a fixed page path.
                intent.putExtra("url", Urls.SERVER_H5+"/newPeopleGifts.html");
                mActivity.startActivity(intent);
                break;
            case R.id.rl_redpacket: {
                if (!isLogin()) {
                    if (mLoginDialog == null) {
                        mLoginDialog = new LoginDialog(mActivity);
                    }
                    mLoginDialog.show();

                    return;
                }
                // This branch uses its own Intent rather than the shared one, with the same
                // effect.
                Intent hbIntent = new Intent();
                hbIntent.setClass(mActivity, WebviewActivity.class);
                hbIntent.putExtra("url", Urls.SERVER_H5+"/redPacket.html#/");
                mActivity.startActivity(hbIntent);
            }
            break;
            case R.id.rl_set: {
                if (!isLogin()) {
                    if (mLoginDialog == null) {
                        mLoginDialog = new LoginDialog(mActivity);
                    }
                    mLoginDialog.show();

                    return;
                }
                intent.setClass(mActivity, SettingActivity.class);
                mActivity.startActivity(intent);
            }
            break;
            case R.id.rl_version:
                checkVersion(1);
                break;
            case R.id.tv_user_login_name:
                // Unlike the rows above, this branch reads the "user_login_token" preference, and
                // when a token is present the tap does nothing.
                String userToken = Utility.getPreference(getContext(), "user_login_token", "");

                if (TextUtils.isEmpty(userToken)) {
                    if (mLoginDialog == null) {
                        mLoginDialog = new LoginDialog(mActivity);
                    }
                    mLoginDialog.show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * A type of 1 marks a check the user asked for, which may show an update dialog. Any other
     * value, such as the 0 passed by initData, only updates the labels. The current-version label
     * is set at once, before the request, so it shows even when the request fails.
     */
    public void checkVersion(final int type) {
        if(mActivity == null) {
            return;
        }
        if(tv_curVersion != null) {
            tv_curVersion.setText(getString(R.string.user_version) + GetVersionInfo.getAppVersion(MyApplication.appContext));
        }
        // The query sends a fixed appId, osType=2 and the installed version string.
        String url = String.format(Urls.SERVER_ADDR + "/version/check?appId=%s&osType=2&version=%s", "WECHAT_APP_ID_PLACEHOLDER", GetVersionInfo.getAppVersion(MyApplication.appContext));
        HttpRequest.get2(mActivity, url, Urls.NET_ID_GET_VERSION, new HttpRequest.HttpRequestListener() {
            @Override
            public void onSuccess(int id, final String result) {
                // The reply can arrive after the activity has finished. The SDK check keeps
                // isDestroyed from being called on older releases.
                if (mActivity == null || mActivity.isFinishing()
                        || (Build.VERSION.SDK_INT >= 19 && mActivity.isDestroyed())) {
                    return;
                }

                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Every early exit below leaves this text in place: a code other than 200,
                        // no update flag, an empty download URL, or an exception.
                        tv_newVersion.setText(R.string.this_is_latest_version);//先设置成这样，避免没有返回信息的情况
                        try {
                            // Malformed JSON throws here. An empty result gives a null bean that
                            // fails at getCode. Both cases land in the catch below.
                            final CheckVersionBean checkVersionBean = new Gson().fromJson(result, CheckVersionBean.class);
                            if(checkVersionBean.getCode() == 200) {
                                // An update is offered only when data and checkVersion are
                                // present, the update flag is true and a download URL is given.
                                if (checkVersionBean != null && checkVersionBean.getData() != null && checkVersionBean.getData().getCheckVersion() != null
                                        && checkVersionBean.getData().getCheckVersion().isUpdate() && !TextUtils.isEmpty(checkVersionBean.getData().getCheckVersion().getDownloadUrl())) {
                                    boolean force = checkVersionBean.getData().getCheckVersion().isIsForce();
                                    // Forced update on a manual check: the dialog cannot be
                                    // cancelled, and its only button starts UpdateUtil.doUpdate
                                    // with the download URL. This branch skips the label updates
                                    // below. With force true and type 0, no dialog appears, and
                                    // control falls through to the labels instead.
                                    if(force && type == 1) {
                                        new WkAlertDialog(mActivity)
                                                .setCancelable(false)
                                                .setAutoDismiss(false)
                                                .setTitle(getString(R.string.update_title))
                                                .setMessage(getString(R.string.update_message))
                                                .setMessageGravity(Gravity.CENTER)
                                                .setRightButton(getString(R.string.update_ok), new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        UpdateUtil.doUpdate(mActivity, checkVersionBean.getData().getCheckVersion().getDownloadUrl());
                                                    }
                                                })
                                                .show();
                                    } else  {
                                        // Optional update on a manual check: the cancel button has
                                        // no listener and the OK button starts the download. The
                                        // labels below are updated in either case.
                                        if(!force && type == 1) {
                                            new WkAlertDialog(mActivity)
                                                    .setCancelable(true)
                                                    .setTitle(getString(R.string.update_title))
                                                    .setLeftButton(getString(R.string.update_cancel), null)
                                                    .setRightButton(getString(R.string.update_ok), new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            UpdateUtil.doUpdate(mActivity, checkVersionBean.getData().getCheckVersion().getDownloadUrl());
                                                        }
                                                    })
                                                    .show();
                                        }
                                        tv_curVersion.setText(mActivity.getString(R.string.user_version) + GetVersionInfo.getAppVersion(MyApplication.appContext));
                                        // Compares the installed version with data.version as
                                        // plain strings. For example, installed "1.2.0" against
                                        // "1.3.0" shows the to-update text and makes the label
                                        // start the download when tapped. Matching strings show
                                        // the latest-version text.
                                        if (GetVersionInfo.getAppVersion(MyApplication.appContext).equals(checkVersionBean.getData().getVersion())) {
                                            tv_newVersion.setText(R.string.this_is_latest_version);
                                        } else {
                                            tv_newVersion.setText(R.string.to_update);
                                            tv_newVersion.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    UpdateUtil.doUpdate(mActivity, checkVersionBean.getData().getCheckVersion().getDownloadUrl());
                                                }
                                            });
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onFailed(int id, Exception e) {

            }
        });
    }

    /**
     * Renders the header from a cached WeChat profile read through FileUtils instead of from
     * preferences. An empty token or an empty cache shows the logged-out state. Otherwise
     * avatarUrl and nickName come from the cached JSON, and optString yields an empty string for a
     * missing key. Malformed JSON leaves the views as they were.
     */
    public void updateUIFromWx() {
        LogUtil.d("UserFragment:updateUIFromWx");
        String js_userinfo = (String)FileUtils.getObjectFromSdcard("wx_userinfo.dat");
        LogUtil.d("UserFragment:updateUIFromWx:js_userinfo=" + js_userinfo);
        if (TextUtils.isEmpty(Utility.getPreference(getActivity(), "user_login_token", "")) || TextUtils.isEmpty(js_userinfo)) {
            iv_user_head.setImageResource(R.drawable.ic_user_unlogin_head);
            tv_login.setText(R.string.login_end_register);
            tv_unlogin_desc.setVisibility(View.VISIBLE);
        } else {
            JSONObject js = null;
            try {
                js = new JSONObject(js_userinfo);

                if (mActivity != null) {
                    Glide.with(mActivity)
                            .load(js.optString("avatarUrl"))
                            .placeholder(R.drawable.ic_user_head)
                            .bitmapTransform(new CropCircleTransformation(getActivity())) //圆形头像的核心代码
                            .into(iv_user_head);
                }
                tv_login.setText(js.optString("nickName"));


                tv_unlogin_desc.setVisibility(View.GONE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fragment可见的时候，回调这个函数，实现界面实时刷新
     */
    @Override
    public void onResume() {
        super.onResume();
        updateUI();
    }

    /**
     * The login state comes from the "user_login_token" preference. Logged out, the placeholder
     * head and login text appear. Logged in, the avatar comes from SERVER_PIC joined with the
     * stored head path, and the nickname is read from preferences.
     */
    public void updateUI() {
        LogUtil.d("UserFragment:updateUI");
        if (TextUtils.isEmpty(Utility.getPreference(getActivity(), "user_login_token", ""))) {
            LogUtil.d("UserFragment:SP_KEY_USER_LOGIN_TOKEN is empty");
            if(iv_user_head == null) {
                // initView also attaches click listeners for this instance to the views it finds
                // in the shared root.
                initView(mRootView, null);
            }
            iv_user_head.setImageResource(R.drawable.ic_user_unlogin_head);
            tv_login.setText(R.string.login_end_register);
            tv_unlogin_desc.setVisibility(View.VISIBLE);
        } else {
            LogUtil.i("getActivity()=" + getActivity() + ",mActivity=" + mActivity);
            // Glide.with rejects a destroyed activity, so in that case the logged-in branch stops
            // here and the views keep their previous content.
            if(mActivity == null || mActivity.isDestroyed()) {
                return;
            }
            Glide.with(mActivity)
                    .load(Urls.SERVER_PIC + Utility.getPreference(mActivity, "user_login_headurl", ""))
                    .placeholder(R.drawable.ic_user_head)
                    .bitmapTransform(new CropCircleTransformation(mActivity)) //圆形头像的核心代码
                    .into(iv_user_head);
            String nickName = Utility.getPreference(mActivity, "user_login_nickname", "");
            LogUtil.i("nickName=" + nickName);
            tv_login.setText(nickName);


            tv_unlogin_desc.setVisibility(View.GONE);
        }
    }

    /**
     * Login here is decided by Utility.getUserToken, while updateUI and the name tap read the
     * "user_login_token" preference.
     */
    private boolean isLogin() {
        return !TextUtils.isEmpty(Utility.getUserToken(mActivity));
    }

    /**
     * Registered in initData for the local action "cn.talderix.logout.success", so every matching
     * broadcast triggers a refresh.
     */
    class UserBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Refreshes the fragment that registered this receiver, whose views are on screen.
            updateUI();
        }
    }
}
