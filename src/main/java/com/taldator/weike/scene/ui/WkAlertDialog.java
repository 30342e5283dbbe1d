/*
 * Wraps a Dialog inflated from a layout with fixed view ids. The constructor finds the views once,
 * and each setter changes one of them and returns this, so calls chain before show. Both buttons
 * go through setButton, whose click wrapper reads the shared mAutoDismiss flag at click time, so
 * setAutoDismiss may come before or after the buttons are set.
 */
package com.taldator.weike.scene.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.taldator.weike.R;

/**
 * Confirm dialog with a title, a message and up to two buttons, set up by chained calls. The left
 * button shows only once it is set. A button runs its listener and then closes the dialog, unless
 * setAutoDismiss(false) keeps it open.
 */
public class WkAlertDialog {

    private final Dialog mDialog;
    private final TextView mTitle;
    private final TextView mMessage;
    private final Button mLeftButton;
    private final Button mRightButton;
    private final View mDivider;
    private boolean mAutoDismiss = true;

    public WkAlertDialog(Context context) {
        this(context, R.layout.ui_dialog_alert);
    }

    /**
     * Subclasses can pass another layout, but it must contain the same view ids, since each lookup
     * below is cast and then used.
     */
    protected WkAlertDialog(Context context, int layoutId) {
        mDialog = new Dialog(context);
        // The title feature has to be dropped before setContentView, or the request throws.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(layoutId);
        // A transparent window background lets only the layout's own background show.
        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        mTitle = (TextView) mDialog.findViewById(R.id.ui_alert_title);
        mMessage = (TextView) mDialog.findViewById(R.id.ui_alert_message);
        // Lets link spans in the message be tapped.
        mMessage.setMovementMethod(LinkMovementMethod.getInstance());
        mLeftButton = (Button) mDialog.findViewById(R.id.ui_alert_left);
        mRightButton = (Button) mDialog.findViewById(R.id.ui_alert_right);
        mDivider = mDialog.findViewById(R.id.ui_alert_divider);
        // Giving the right button a wrapper with no listener means it still closes the dialog even
        // if setRightButton is never called.
        setButton(mRightButton, null, null);
    }

    public WkAlertDialog setTitle(CharSequence title) {
        mTitle.setText(title);
        mTitle.setVisibility(View.VISIBLE);
        return this;
    }

    public WkAlertDialog setMessage(CharSequence message) {
        mMessage.setText(message);
        mMessage.setVisibility(View.VISIBLE);
        return this;
    }

    public WkAlertDialog setMessageGravity(int gravity) {
        mMessage.setGravity(gravity);
        return this;
    }

    public WkAlertDialog setLeftButton(CharSequence text, View.OnClickListener listener) {
        setButton(mLeftButton, text, listener);
        mLeftButton.setVisibility(View.VISIBLE);
        // The divider is shown only together with the left button.
        mDivider.setVisibility(View.VISIBLE);
        return this;
    }

    public WkAlertDialog setRightButton(CharSequence text, View.OnClickListener listener) {
        setButton(mRightButton, text, listener);
        return this;
    }

    public WkAlertDialog setCancelable(boolean cancelable) {
        mDialog.setCancelable(cancelable);
        return this;
    }

    public WkAlertDialog setAutoDismiss(boolean autoDismiss) {
        mAutoDismiss = autoDismiss;
        return this;
    }

    public void show() {
        mDialog.show();
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    /**
     * A null text keeps the button's current label; a null listener still gets the wrapper, which
     * runs the listener first and only then dismisses.
     */
    private void setButton(Button button, CharSequence text, final View.OnClickListener listener) {
        if (text != null) {
            button.setText(text);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                if (mAutoDismiss) {
                    mDialog.dismiss();
                }
            }
        });
    }
}
