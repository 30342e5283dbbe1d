/*
 * A progress dialog whose constructor requests no title bar, sets the layout, makes the window
 * background transparent and finds the root and title views. show() stops any running fade and
 * makes the root opaque again, so a dialog reused after dismissWithAnimation() appears fully
 * visible.
 */
package com.luck.custom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.talderix.weike.R;

/**
 * Wait dialog: a spinner with an optional title line. Outside taps don't close it.
 */
public class SweetAlertDialog extends Dialog {

    private final View mRoot;
    private final TextView mTitle;

    public SweetAlertDialog(Context context) {
        super(context);
        // Has to come before setContentView, as Android refuses window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ui_dialog_progress);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setCanceledOnTouchOutside(false);
        mRoot = findViewById(R.id.ui_progress_root);
        mTitle = findViewById(R.id.ui_progress_title);
    }

    public SweetAlertDialog setTitleText(String text) {
        mTitle.setText(text);
        // A null or empty text hides the title line.
        mTitle.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        return this;
    }

    @Override
    public void show() {
        // Cancelling also drops a pending fade's end action, so a dismiss from an earlier fade
        // can't close this showing.
        mRoot.animate().cancel();
        mRoot.setAlpha(1f);
        super.show();
    }

    /** Fades the dialog out, then dismisses it. */
    public void dismissWithAnimation() {
        // Fades the root to alpha 0 over 200 ms; dismiss() runs only when the fade ends normally.
        mRoot.animate().alpha(0f).setDuration(200).withEndAction(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
    }
}
