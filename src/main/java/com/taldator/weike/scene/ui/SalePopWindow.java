/*
 * Shows a bottom popup holding a scrollable text and a close button. showAtLocation dims the
 * owning Activity's window to half opacity before showing. The dismiss listener restores full
 * opacity, so every dismissal, including the close button, undoes the dimming.
 */
package com.taldator.weike.scene.ui;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.taldator.weike.R;

/**
 * Bottom popup with the flash-sale description; it dims its Activity while open.
 */
public class SalePopWindow extends PopupWindow {

    private final Activity mActivity;
    private final TextView mContent;

    public SalePopWindow(Activity activity) {
        // The final true makes the popup focusable, so it takes key input and the Back key can
        // close it.
        super(View.inflate(activity, R.layout.ui_popwindow_sale, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mActivity = activity;
        mContent = (TextView) getContentView().findViewById(R.id.ui_sale_content);
        // A long description scrolls inside its height limit.
        mContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        getContentView().findViewById(R.id.ui_sale_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // A background drawable is set, even a transparent one, so that older Android versions let
        // an outside touch or Back dismiss the popup.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
    }

    /**
     * Returns this so that setting the text and showing the popup can be chained.
     */
    public SalePopWindow setContent(String content) {
        mContent.setText(content);
        return this;
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        backgroundAlpha(0.5f);
        super.showAtLocation(parent, gravity, x, y);
    }

    private void backgroundAlpha(float alpha) {
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        lp.alpha = alpha;
        mActivity.getWindow().setAttributes(lp);
    }
}
