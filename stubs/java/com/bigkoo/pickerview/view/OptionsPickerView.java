// Stand-in for Android-PickerView's OptionsPickerView: up to three linked wheels (e.g. province, city, area).
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.List;

/**
 * Shows up to three NumberPicker wheels from BasePickerView: setPicker fills the first wheel, and
 * changing the first or second wheel refills the dependent wheels through update, with a missing
 * or empty list shown as one blank row. onSubmit reports the three wheel indexes to the listener.
 */
public class OptionsPickerView<T> extends BasePickerView {
    private final OnOptionsSelectListener mListener;
    private List<List<T>> mOptions2;
    private List<List<List<T>>> mOptions3;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener, int submitColor, int cancelColor, int[] xOffsets) {
        super(context, submitColor, cancelColor, xOffsets);
        mListener = listener;
        NumberPicker.OnValueChangeListener follow = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                update(picker == mPickers[0]);
            }
        };
        mPickers[0].setOnValueChangedListener(follow);
        mPickers[1].setOnValueChangedListener(follow);
    }

    public void setPicker(List<T> options1, List<List<T>> options2) {
        setPicker(options1, options2, null);
    }

    /** options2.get(i) are the second-wheel items under options1.get(i); options3.get(i).get(j) those under both. */
    public void setPicker(List<T> options1, List<List<T>> options2, List<List<List<T>>> options3) {
        mOptions2 = options2;
        mOptions3 = options3;
        fill(mPickers[0], options1);
        mPickers[1].setVisibility(options2 == null ? View.GONE : View.VISIBLE);
        mPickers[2].setVisibility(options3 == null ? View.GONE : View.VISIBLE);
        update(true);
    }

    /** The second wheel follows the first, the third follows the first two. */
    private void update(boolean first) {
        int i = mPickers[0].getValue();
        if (first && mOptions2 != null) {
            fill(mPickers[1], i < mOptions2.size() ? mOptions2.get(i) : null);
        }
        if (mOptions3 != null) {
            List<List<T>> areas = i < mOptions3.size() ? mOptions3.get(i) : null;
            int j = mPickers[1].getValue();
            fill(mPickers[2], areas != null && j < areas.size() ? areas.get(j) : null);
        }
    }

    private static void fill(NumberPicker picker, List<?> items) {
        int n = items == null ? 0 : items.size();
        String[] texts = new String[Math.max(n, 1)];
        texts[0] = "";
        for (int k = 0; k < n; k++) {
            Object item = items.get(k);
            texts[k] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(texts.length - 1);
        picker.setDisplayedValues(texts);
        picker.setWrapSelectorWheel(false);
    }

    @Override
    protected void onSubmit(View v) {
        mListener.onOptionsSelect(mPickers[0].getValue(), mPickers[1].getValue(), mPickers[2].getValue(), v);
    }
}
