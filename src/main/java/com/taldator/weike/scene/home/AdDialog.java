/*
 * Shows an ad popup. show() builds a non-cancelable AlertDialog with a transparent background and
 * a custom layout, setAdUrl() loads the ad image into it with Glide, and a tap on the image or on
 * the close button dismisses the dialog and reports to the AdDialogListener. The image view exists
 * only after show() has run, so setAdUrl must be called after it; an earlier call returns without
 * loading anything.
 */
package com.taldator.weike.scene.home;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.taldator.weike.R;
import com.taldator.weike.log.LogUtil;
import com.taldator.weike.scene.MyApplication;
import com.taldator.weike.scene.global.Urls;
import com.taldator.weike.util.Utility;

public class AdDialog implements View.OnClickListener {

    private Context mContext;
    private AlertDialog mDialog;
    private ImageView iv_ad;
    private ImageView iv_close;
    private AdDialogListener mListener;
    public AdDialog(Context context){
        this.mContext = context;
    }
    /**
     * 设置广告弹窗监听
     * */
    public void setOnAdDialogListener(AdDialogListener listener){
        mListener = listener;
    }
    /**
     * 设置广告图URL
     * */
    public void setAdUrl(String url){
        if(iv_ad == null || mContext == null) return;
        // The URL is a relative path joined to the https image base. The SOURCE strategy caches
        // the original download on disk.
        Glide.with(mContext).load(Urls.SERVER_PIC + url)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(iv_ad);
    }
    /**
     * 显示广告弹窗
     * */
    public void show(){
        if(mContext == null)
            return;
        // The dialog is created once and then reused, so a second show() re-shows the same dialog
        // and looks up its views again.
        if(mDialog == null)
            mDialog = new AlertDialog.Builder(mContext).create();
        mDialog.setCancelable(false);
        mDialog.show();

        // This must come after show(). The content set here replaces the layout the dialog
        // installs when it is shown, and the views searched for below exist only from this point.
        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        mDialog.getWindow().setContentView(R.layout.dialog_ad);
        iv_ad = mDialog.getWindow().findViewById(R.id.iv_dialog_ad);
        //限制广告图最大高度：屏幕高度减去边距和导航栏高度
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // Example: if 140 dp came to 420 px and the navigation bar were 144 px, a 1920 px tall
        // screen would leave 1356 px for the image.
        iv_ad.setMaxHeight( dm.heightPixels - Utility.dp2px(MyApplication.appContext,140) - getNavigationBarHeight(MyApplication.appContext));
        iv_close = mDialog.getWindow().findViewById(R.id.iv_dialog_close);
        iv_ad.setOnClickListener(this);
        iv_close.setOnClickListener(this);
    }

    @Override
    public void onClick(@NonNull View view) {
        switch (view.getId()){
            // Close dismisses the dialog before notifying the listener. An ad tap notifies first,
            // so onAdClick runs while the dialog is still showing.
            case R.id.iv_dialog_close:
                // 关闭
                mDialog.dismiss();
                if(mListener != null)
                    mListener.onAdClose();
                break;
            case R.id.iv_dialog_ad:
                // 点击广告
                if(mListener != null)
                    mListener.onAdClick();
                mDialog.dismiss();
                break;
        }
    }

    public interface AdDialogListener {
        /**
         * 关闭弹窗
         * */
        void onAdClose();
        /**
         * 页面广告点击
         * */
        void onAdClick();
    }
    /**
     * 关闭广告弹窗
     * */
    public void dismiss(){
        if(mDialog != null)
            mDialog.dismiss();
    }
    /**
     * 获取底部按键高度占位高度
     */
    private int getNavigationBarHeight(Context context) {
        int result = 0;
        // A non-zero id only means the platform defines this flag; its boolean value is not read
        // here. When the flag is defined, the height comes from the system dimen
        // navigation_bar_height; otherwise the result stays 0.
        int resourceId= context.getResources().getIdentifier("config_showNavigationBar", "bool",
                "android");
        if (resourceId!= 0) {
            resourceId =context.getResources().getIdentifier("navigation_bar_height","dimen",
                    "android");
            LogUtil.e("导航栏高度：","高度："+context.getResources().getDimensionPixelSize(resourceId));
            result =context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;

    }
}
