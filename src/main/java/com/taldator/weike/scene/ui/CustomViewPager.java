/*
 * Extends ViewPager with a switch that, when off, stops it from claiming or handling touch events,
 * so swipes do nothing while programmatic page changes still work.
 */
package com.taldator.weike.scene.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose finger swiping can be switched off; setCurrentItem still changes pages.
 */
public class CustomViewPager extends ViewPager {

    private boolean mSlidingEnable = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSlidingEnable(boolean enable) {
        mSlidingEnable = enable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The order of the && matters: with sliding off the parent method is never called, so the
        // pager never starts tracking a drag.
        return mSlidingEnable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mSlidingEnable && super.onTouchEvent(ev);
    }
}
