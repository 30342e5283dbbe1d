// Stand-in for Android-PickerView's BasePickerView: a bottom dialog with cancel / title / confirm and three wheels.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

public abstract class BasePickerView {
    protected final NumberPicker[] mPickers = new NumberPicker[3];
    private final Dialog mDialog;
    private final TextView mTitle;

    BasePickerView(Context context, int submitColor, int cancelColor, int[] xOffsets) {
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        Button cancel = button(context, "取消", cancelColor);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Button submit = button(context, "确定", submitColor);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmit(v);
                dismiss();
            }
        });
        mTitle = new TextView(context);
        mTitle.setGravity(Gravity.CENTER);
        bar.addView(cancel);
        bar.addView(mTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submit);

        LinearLayout wheels = new LinearLayout(context);
        for (int i = 0; i < mPickers.length; i++) {
            mPickers[i] = new NumberPicker(context);
            mPickers[i].setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            // Moves the whole NumberPicker sideways, whereas the library's text offset moves only
            // the text drawn inside each wheel.
            mPickers[i].setTranslationX(xOffsets[i]);
            wheels.addView(mPickers[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(bar);
        root.addView(wheels);
        // The picker always lives in a Dialog in this stub, whereas the library by default
        // attaches it to the activity's content view and uses a dialog only when asked to.
        mDialog = new Dialog(context);
        mDialog.setContentView(root);
        mDialog.getWindow().setGravity(Gravity.BOTTOM);
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private static Button button(Context context, String text, int color) {
        Button button = new Button(context);
        button.setText(text);
        button.setTextColor(color);
        button.setBackgroundColor(Color.TRANSPARENT);
        return button;
    }

    /** Confirm was tapped: hand the picked values to the listener. */
    protected abstract void onSubmit(View v);

    public void setTitleText(String title) {
        mTitle.setText(title);
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }
}
