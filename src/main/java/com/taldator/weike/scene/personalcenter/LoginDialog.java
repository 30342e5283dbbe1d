/*
 * Shows a login dialog offering WeChat authorization plus links to the user agreement and privacy
 * pages, and keeps a loading spinner up while authorization runs. The constructor records the
 * newest instance in a static field, so code elsewhere can reach it through getInstance to call
 * dismissLoading or dismiss once authorization ends.
 */
package com.taldator.weike.scene.personalcenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.luck.custom.dialog.SweetAlertDialog;
import com.taldator.weike.R;
import com.taldator.weike.base.WebviewActivity;
import com.taldator.weike.plugin.wechat.WXManager;
import com.taldator.weike.scene.global.Urls;
import com.taldator.weike.util.SingletonToast;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class LoginDialog implements View.OnClickListener {

    private Context mContext;
    private AlertDialog mDialog;
    private SweetAlertDialog mLoading;
    /**
     * Overwritten by each constructor call, so it points at the most recently built dialog; null
     * until the first one exists.
     */
    private static LoginDialog sInstance;

    public LoginDialog(Context context) {
        mContext = context;
        sInstance = this;
    }

    public static LoginDialog getInstance() {
        return sInstance;
    }

    public void show() {
        if (mContext != null) {
            if (mDialog == null) {
                // The AlertDialog is created once and reused on later show calls.
                mDialog = new AlertDialog.Builder(mContext).create();
            }
            mDialog.show();
            mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // The custom layout is set after show and again on every show; since that inflates
            // fresh views, the four listeners below are registered again each time.
            mDialog.getWindow().setContentView(R.layout.dialog_login);

            mDialog.getWindow().findViewById(R.id.rl_login_weixin).setOnClickListener(this);
            mDialog.getWindow().findViewById(R.id.app_agreement1).setOnClickListener(this);
            mDialog.getWindow().findViewById(R.id.app_agreement2).setOnClickListener(this);
            mDialog.getWindow().findViewById(R.id.iv_close).setOnClickListener(this);
        }
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }

    @Override
    public void onClick(@NonNull View view) {
        int id = view.getId();
        switch (id) {
            case R.id.rl_login_weixin:
                //未安装微信时提示，否则发起微信授权
                boolean installed = UMShareAPI.get(mContext).isInstall((Activity) mContext, SHARE_MEDIA.WEIXIN);
                if (!installed) {
                    SingletonToast.getInstance().show(R.string.wechat_uninstalled);
                } else {
                    // The spinner stays up after the auth call returns; it is closed through
                    // dismissLoading or dismiss.
                    showLoading();
                    WXManager.getInstance().with(mContext).WeiXinAuth();
                }
                break;
            case R.id.app_agreement1:
                // Both agreement links go through openWebView with the same page paths the About
                // screen opens.
                openWebView("/protocol.html");
                break;
            case R.id.app_agreement2:
                openWebView("/privacy-protocol.html");
                break;
            case R.id.iv_close:
                dismiss();
                break;
        }
    }

    private void showLoading() {
        if (mLoading == null) {
            mLoading = new SweetAlertDialog(mContext);
        }
        mLoading.setTitleText(mContext.getString(R.string.please_wait));
        mLoading.show();
    }

    private void openWebView(String urlH5Protocol) {
        Intent intent = new Intent();
        intent.setClass(mContext, WebviewActivity.class);
        intent.putExtra("url", Urls.SERVER_H5 + urlH5Protocol);
        mContext.startActivity(intent);
    }

    /**
     * Nulling mLoading makes the next showLoading build a fresh spinner.
     */
    public void dismissLoading() {
        if (mLoading != null) {
            mLoading.dismiss();
            mLoading = null;
        }
    }

    /**
     * Closes the spinner first, then the dialog; mDialog is kept, so a later show reuses it.
     */
    public void dismiss() {
        if (mLoading != null) {
            mLoading.dismiss();
            mLoading = null;
        }
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }
}
