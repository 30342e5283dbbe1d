package com.taldator.weike.scene.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

/**
 * Pager that takes the height of the current page's view. Pages register their root view with
 * setObjectForPosition; resetHeight(position) makes that page's height the pager's.
 */
public class CustomViewPager2 extends CustomViewPager {

    private final SparseArray<View> mPageViews = new SparseArray<>();
    private int mCurrentPosition;

    public CustomViewPager2(Context context) {
        super(context);
    }

    public CustomViewPager2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setObjectForPosition(View view, int position) {
        mPageViews.put(position, view);
    }

    public void resetHeight(int position) {
        mCurrentPosition = position;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View page = mPageViews.get(mCurrentPosition);
        if (page != null) {
            // The page is measured with no height limit; its wanted height becomes the pager's.
            page.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int height = page.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
