/*
 * Shows an image from a URL in a full-screen dialog. The PhotoView is inflated once at
 * construction, setSrc loads into it through Glide, and the close icon cancels the dialog.
 */
package com.vondear.rxui.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import cn.talderix.weike.R;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.taldator.weike.scene.MyApplication;

public class RxDialogPhotoview extends RxDialog {

    /**
     * Kept only for Glide; when it is null, setSrc loads nothing.
     */
    private Context mContext;
    private PhotoView mPhotoView;

    public RxDialogPhotoview(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    public RxDialogPhotoview(Activity context) {
        super(context);
        this.mContext = context;
        initView();
    }

    private void initView() {
        // Inflated from the application context rather than the constructor's, with no parent
        // view.
        View dialogView = LayoutInflater.from(MyApplication.appContext).inflate(R.layout.dialog_photoview, null);
        mPhotoView = dialogView.findViewById(R.id.rx_photo_view);
        ImageView ivClose = dialogView.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RxDialogPhotoview.this.cancel();
            }
        });
        setFullScreen();
        setContentView(dialogView);
    }

    public void setSrc(String url) {
        if (mContext != null) {
            // Glide scopes the request to mContext, so an Activity passed in ties the load to that
            // Activity's lifecycle.
            Glide.with(mContext).load(url).into(mPhotoView);
        }
    }

}
