// Stand-in for Android-PickerView's OptionsPickerBuilder: configures and builds an OptionsPickerView.
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

/**
 * Collects colours, wheel offsets and a title; build passes them to a new OptionsPickerView, and
 * each setter returns the builder for chaining.
 */
public class OptionsPickerBuilder {
    private final Context mContext;
    private final OnOptionsSelectListener mListener;
    private int mSubmitColor = 0xFF057DFF, mCancelColor = 0xFF057DFF;
    private int[] mXOffsets = new int[3];
    private String mTitle;

    public OptionsPickerBuilder(Context context, OnOptionsSelectListener listener) {
        mContext = context;
        mListener = listener;
    }

    /** Horizontal shift of each of the three wheels, in pixels. */
    public OptionsPickerBuilder setTextXOffset(int x1, int x2, int x3) {
        mXOffsets = new int[]{x1, x2, x3};
        return this;
    }

    public OptionsPickerBuilder setSubmitColor(int color) {
        mSubmitColor = color;
        return this;
    }

    public OptionsPickerBuilder setCancelColor(int color) {
        mCancelColor = color;
        return this;
    }

    public OptionsPickerBuilder setTitleText(String title) {
        mTitle = title;
        return this;
    }

    public <T> OptionsPickerView<T> build() {
        OptionsPickerView<T> view = new OptionsPickerView<>(mContext, mListener, mSubmitColor, mCancelColor, mXOffsets);
        view.setTitleText(mTitle);
        return view;
    }
}
