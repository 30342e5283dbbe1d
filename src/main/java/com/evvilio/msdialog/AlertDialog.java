/*
 * Builds a dialog from one inflated layout whose title, message, buttons and divider all start
 * hidden, and each setter reveals its own view and returns the same instance so calls can chain.
 * The button setters record which sides were set in two flags that only show() reads, to add the
 * default button, pick the button backgrounds and show the divider. Setters therefore belong
 * before show(), which also reads the width share and fixes the window width at that moment.
 */
package com.evvilio.msdialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Confirm dialog set up by chained calls: title, message and up to two buttons. A lone button
 * takes the full width; with none, a single OK button is shown. Any button closes the dialog
 * after running its listener.
 */
public class AlertDialog {

    private final Context mContext;
    private final Dialog mDialog;
    private final TextView mTitle;
    private final TextView mMessage;
    private final TextView mLeftButton;
    private final TextView mRightButton;
    private final View mLine;
    /**
     * Set by the button setters and never cleared, so a second show() sees the same buttons as the
     * first.
     */
    private boolean mHasLeft;
    private boolean mHasRight;
    /**
     * Default share of the screen width; on a 1080 px wide screen it gives (int) (1080 * 0.85) =
     * 918 px.
     */
    private double mScaleWidth = 0.85;

    public AlertDialog(Context context) {
        mContext = context;
        View view = View.inflate(context, R.layout.view_alert_dialog, null);
        mTitle = view.findViewById(R.id.txt_title);
        mMessage = view.findViewById(R.id.txt_msg);
        mLeftButton = view.findViewById(R.id.btn_left);
        mRightButton = view.findViewById(R.id.btn_right);
        mLine = view.findViewById(R.id.img_line);
        // Hidden first so that only the parts whose setter is called take up space.
        mTitle.setVisibility(View.GONE);
        mMessage.setVisibility(View.GONE);
        mLeftButton.setVisibility(View.GONE);
        mRightButton.setVisibility(View.GONE);
        mLine.setVisibility(View.GONE);
        mDialog = new Dialog(context, R.style.AlertDialogStyle);
        mDialog.setContentView(view);
    }

    /**
     * colorRes is a color resource id resolved through ContextCompat, and sizeSp is in scaled
     * pixels.
     */
    public AlertDialog setTitle(String title, int colorRes, int sizeSp, boolean bold) {
        mTitle.setVisibility(View.VISIBLE);
        mTitle.setText(title);
        style(mTitle, colorRes, sizeSp, bold);
        return this;
    }

    public AlertDialog setMessage(String message) {
        mMessage.setVisibility(View.VISIBLE);
        mMessage.setText(message);
        // The message color is always the default color resource; no overload styles it.
        mMessage.setTextColor(ContextCompat.getColor(mContext, R.color.def_message_color));
        return this;
    }

    public AlertDialog setLeftButton(String text, View.OnClickListener listener) {
        mHasLeft = true;
        setButton(mLeftButton, text, listener);
        return this;
    }

    public AlertDialog setRightButton(String text, View.OnClickListener listener) {
        mHasRight = true;
        setButton(mRightButton, text, listener);
        return this;
    }

    /**
     * Styling runs after setRightButton, so color, size and weight override what the layout gave
     * the button.
     */
    public AlertDialog setRightButton(String text, int colorRes, int sizeSp, boolean bold, View.OnClickListener listener) {
        setRightButton(text, listener);
        style(mRightButton, colorRes, sizeSp, bold);
        return this;
    }

    /** Dialog width as a share of the screen width. */
    public AlertDialog setScaleWidth(double scale) {
        // No range check is made; the value is only read in show(), so a change after show()
        // leaves the open window as it is.
        mScaleWidth = scale;
        return this;
    }

    public AlertDialog setCancelable(boolean cancelable) {
        mDialog.setCancelable(cancelable);
        return this;
    }

    public void show() {
        // With no button set, a right button with the platform's OK text and a null listener is
        // added, so a tap only closes the dialog.
        if (!mHasLeft && !mHasRight) {
            setRightButton(mContext.getString(android.R.string.ok), null);
        }
        // Two buttons get the left and right selectors and the divider between them; otherwise the
        // one present gets the single selector.
        if (mHasLeft && mHasRight) {
            mLeftButton.setBackgroundResource(R.drawable.alertdialog_left_selector);
            mRightButton.setBackgroundResource(R.drawable.alertdialog_right_selector);
            mLine.setVisibility(View.VISIBLE);
        } else {
            (mHasLeft ? mLeftButton : mRightButton).setBackgroundResource(R.drawable.alertdialog_single_selector);
        }
        // Width in pixels from the current screen width, truncated by the int cast.
        int width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * mScaleWidth);
        mDialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDialog.show();
    }

    /**
     * Calling a setter again replaces the button's text and its click listener; a null listener is
     * allowed.
     */
    private void setButton(TextView button, String text, final View.OnClickListener listener) {
        button.setVisibility(View.VISIBLE);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                // Runs after the listener, so the listener still sees the dialog open.
                mDialog.dismiss();
            }
        });
    }

    /**
     * A null family with the style keeps the view's default font, only switching between bold and
     * normal weight.
     */
    private void style(TextView view, int colorRes, int sizeSp, boolean bold) {
        view.setTextColor(ContextCompat.getColor(mContext, colorRes));
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setTypeface(null, bold ? Typeface.BOLD : Typeface.NORMAL);
    }
}
