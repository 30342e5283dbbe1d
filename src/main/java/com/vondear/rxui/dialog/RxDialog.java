package com.vondear.rxui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Base dialog without a title bar or window frame; subclasses set their own content.
 */
public class RxDialog extends Dialog {

    public RxDialog(Context context) {
        super(context);
        init();
    }

    public RxDialog(Activity context) {
        super(context);
        init();
    }

    private void init() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    /** Makes the dialog window fill the screen. */
    public void setFullScreen() {
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
