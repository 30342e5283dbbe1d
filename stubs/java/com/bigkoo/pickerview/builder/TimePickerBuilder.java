// Stand-in for Android-PickerView's TimePickerBuilder: configures and builds a (year/month/day) TimePickerView.
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

import java.util.Calendar;

public class TimePickerBuilder {
    private final Context mContext;
    private final OnTimeSelectListener mListener;
    private int mSubmitColor = 0xFF057DFF, mCancelColor = 0xFF057DFF;
    private int[] mXOffsets = new int[3];
    private Calendar mStart, mEnd;

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        mContext = context;
        mListener = listener;
    }

    public TimePickerBuilder setSubmitColor(int color) {
        mSubmitColor = color;
        return this;
    }

    public TimePickerBuilder setCancelColor(int color) {
        mCancelColor = color;
        return this;
    }

    /** The first and last day that can be picked. */
    public TimePickerBuilder setRangDate(Calendar start, Calendar end) {
        mStart = start;
        mEnd = end;
        return this;
    }

    /** Horizontal shift of the year, month and day wheels in pixels (this picker has no time wheels). */
    public TimePickerBuilder setTextXOffset(int year, int month, int day, int hours, int minutes, int seconds) {
        mXOffsets = new int[]{year, month, day};
        return this;
    }

    public TimePickerView build() {
        return new TimePickerView(mContext, mListener, mSubmitColor, mCancelColor, mXOffsets, mStart, mEnd);
    }
}
