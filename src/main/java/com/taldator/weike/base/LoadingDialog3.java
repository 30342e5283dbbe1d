/*
 * Shows a dialog with a transparent background whose content is the dialog_loading layout, and
 * dismisses it on request.
 */
package com.taldator.weike.base;

import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.taldator.weike.R;

public class LoadingDialog3 {

    private Context mContext;
    private AlertDialog mDialog;

    public LoadingDialog3(Context context) {
        mContext = context;
    }

    public void show() {
        mDialog = new AlertDialog.Builder(mContext).create();
        mDialog.show();
        // The window is styled only after show(); each show() builds a new dialog and replaces
        // mDialog.
        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        mDialog.getWindow().setContentView(R.layout.dialog_loading);
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

}
