// Stand-in for Android-PickerView's TimePickerView: year / month / day wheels within a date range.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

/**
 * Year, month and day NumberPicker wheels limited to a date range, with a wide default range when
 * none is given, starting on today moved into the range. Each year or month change narrows the
 * month and day wheels through update; onSubmit reports the picked day at midnight.
 */
public class TimePickerView extends BasePickerView {
    private final OnTimeSelectListener mListener;
    private final Calendar mStart, mEnd;

    public TimePickerView(Context context, OnTimeSelectListener listener, int submitColor, int cancelColor, int[] xOffsets,
                          Calendar start, Calendar end) {
        super(context, submitColor, cancelColor, xOffsets);
        mListener = listener;
        mStart = start != null ? start : date(1900, 0, 1);
        mEnd = end != null ? end : date(2100, 11, 31);
        // Starts on today, or the nearest end of the range.
        Calendar now = Calendar.getInstance();
        Calendar first = now.before(mStart) ? mStart : now.after(mEnd) ? mEnd : now;
        setRange(mPickers[0], mStart.get(Calendar.YEAR), mEnd.get(Calendar.YEAR), first.get(Calendar.YEAR));
        setRange(mPickers[1], 1, 12, first.get(Calendar.MONTH) + 1);
        setRange(mPickers[2], 1, 31, first.get(Calendar.DAY_OF_MONTH));
        NumberPicker.OnValueChangeListener follow = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                update();
            }
        };
        mPickers[0].setOnValueChangedListener(follow);
        mPickers[1].setOnValueChangedListener(follow);
        update();
    }

    private static Calendar date(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, day);
        return c;
    }

    /** Keeps the month and day wheels to the days that exist and lie within the range. */
    private void update() {
        int y = mPickers[0].getValue();
        boolean firstYear = y == mStart.get(Calendar.YEAR), lastYear = y == mEnd.get(Calendar.YEAR);
        setRange(mPickers[1], firstYear ? mStart.get(Calendar.MONTH) + 1 : 1,
                lastYear ? mEnd.get(Calendar.MONTH) + 1 : 12, mPickers[1].getValue());
        int m = mPickers[1].getValue();
        int days = date(y, m - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
        setRange(mPickers[2], firstYear && m == mStart.get(Calendar.MONTH) + 1 ? mStart.get(Calendar.DAY_OF_MONTH) : 1,
                lastYear && m == mEnd.get(Calendar.MONTH) + 1 ? Math.min(days, mEnd.get(Calendar.DAY_OF_MONTH)) : days,
                mPickers[2].getValue());
    }

    private static void setRange(NumberPicker picker, int min, int max, int value) {
        picker.setMinValue(0);
        picker.setMaxValue(max);
        picker.setMinValue(min);
        picker.setValue(value);
        picker.setWrapSelectorWheel(false);
    }

    @Override
    protected void onSubmit(View v) {
        mListener.onTimeSelect(date(mPickers[0].getValue(), mPickers[1].getValue() - 1, mPickers[2].getValue()).getTime(), v);
    }
}
