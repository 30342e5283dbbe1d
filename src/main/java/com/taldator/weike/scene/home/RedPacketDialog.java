/*
 * Shows a red packet popup in a reusable AlertDialog and reports the user's choice to a listener.
 * show() builds the dialog once, then on every call displays it, installs the custom layout and
 * wires the open and close views to onClick. Tapping the cover or the open area reports
 * onRedPacketClick, the close icon reports onRedPacketClose, and both dismiss the dialog.
 */
package com.taldator.weike.scene.home;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.taldator.weike.R;

public class RedPacketDialog implements View.OnClickListener {
    private Context mContext;
    private AlertDialog mDialog;

    private ImageView iv_redpacket_open;
    private RelativeLayout rl_redpacket_open;
    private ObjectAnimator openAnimator;

    private ImageView iv_close;
    private RedPacketDialogListener mListener;

    public RedPacketDialog(Context context) {
        this.mContext = context;
    }

    public void setOnRedPacketDialogListener(RedPacketDialogListener listener) {
        this.mListener = listener;
    }

    public void show() {
        // With a null context, show() does nothing.
        if (mContext != null) {
            if (mDialog == null) {
                mDialog = new AlertDialog.Builder(mContext).create();
            }
            // Not cancelable, so back presses and outside touches can't close it; only the views
            // wired below can.
            mDialog.setCancelable(false);
            mDialog.show();
            // Background and content are set after show(), because AlertDialog builds its own
            // layout when first shown and would replace a content view set earlier; the views are
            // looked up again on each call since the layout is installed anew.
            mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            mDialog.getWindow().setContentView(R.layout.dialog_home_redpacket);
            iv_redpacket_open = mDialog.getWindow().findViewById(R.id.iv_dialog_redpacket_cover);
            rl_redpacket_open = mDialog.getWindow().findViewById(R.id.rl_dialog_redpacket_open);
            iv_redpacket_open.setOnClickListener(this);
            rl_redpacket_open.setOnClickListener(this);

            //关闭
            iv_close = mDialog.getWindow().findViewById(R.id.iv_dialog_close);
            iv_close.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(@NonNull View v) {
        switch (v.getId()) {
            case R.id.iv_dialog_redpacket_cover:
            case R.id.rl_dialog_redpacket_open:
                if (null != mListener) {
                    mListener.onRedPacketClick();
                }
                // Open reports before dismissing, while close dismisses first and then reports.
                mDialog.dismiss();
                break;
            case R.id.iv_dialog_close:
                mDialog.dismiss();
                if (null != mListener) {
                    mListener.onRedPacketClose();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing if show() has never created the dialog.
     */
    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    /**
     * 监听事件
     */
    public interface RedPacketDialogListener {

        void onRedPacketClick();

        void onRedPacketClose();
    }
}
