// Stand-in for tkrefreshlayout's TwinklingRefreshLayout: pull down at the top to refresh, pull up at the end to load more.
package com.lcodecore.tkrefreshlayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Wraps the one child given in XML. The child slides down (refresh) or up (load more) with the
 * finger, showing the header above it or the footer below it; letting go past the header's or
 * footer's height starts the refresh or load, which stays open until finishRefreshing or
 * finishLoadmore.
 */
public class TwinklingRefreshLayout extends FrameLayout {
    private static final int IDLE = 0, REFRESHING = 1, LOADING = 2;

    private IHeaderView mHeader;
    private IBottomView mBottom;
    private RefreshListenerAdapter mListener;
    private boolean mEnableRefresh = true, mEnableLoadmore = true, mAutoLoadMore;
    private int mHeadHeight, mBottomHeight;
    private final int mTouchSlop;
    private int mState = IDLE;
    private int mDrag; // 1 pulling down, -1 pulling up, 0 not dragging
    private float mDownY, mOffset;
    private ValueAnimator mAnimator;

    private final OnScrollChangeListener mScrollListener = new OnScrollChangeListener() {
        @Override
        public void onScrollChange(View v, int x, int y, int oldX, int oldY) {
            // Auto load: the list was scrolled to its end, without any pull.
            if (mAutoLoadMore && mEnableLoadmore && mState == IDLE && mDrag == 0 && isShown()
                    && v.canScrollVertically(-1) && !v.canScrollVertically(1)) {
                startLoadMore();
            }
        }
    };

    public TwinklingRefreshLayout(Context context) {
        this(context, null);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mHeadHeight = (int) (60 * density);
        mBottomHeight = (int) (60 * density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setHeaderView(IHeaderView header) {
        if (mHeader != null) removeView(mHeader.getView());
        mHeader = header;
        addView(header.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, mHeadHeight, Gravity.TOP));
        applyOffset(mOffset);
    }

    public void setBottomView(IBottomView bottom) {
        if (mBottom != null) removeView(mBottom.getView());
        mBottom = bottom;
        addView(bottom.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, mBottomHeight, Gravity.BOTTOM));
        applyOffset(mOffset);
    }

    /** Footer height, and so the pull needed to load more, in dp. */
    public void setBottomHeight(float dp) {
        mBottomHeight = (int) (dp * getResources().getDisplayMetrics().density);
        if (mBottom != null) mBottom.getView().getLayoutParams().height = mBottomHeight;
        requestLayout();
    }

    public void setEnableRefresh(boolean enable) {
        mEnableRefresh = enable;
    }

    public void setEnableLoadmore(boolean enable) {
        mEnableLoadmore = enable;
    }

    /** Also loads more when the list is scrolled to its end, without a pull. */
    public void setAutoLoadMore(boolean auto) {
        mAutoLoadMore = auto;
    }

    /** This layout never bounces back after a fling, so there is no over-scroll to switch. */
    public void setEnableOverScroll(boolean enable) {
    }

    public void setOnRefreshListener(RefreshListenerAdapter listener) {
        mListener = listener;
    }

    public void startRefresh() {
        if (mState != IDLE) return;
        mState = REFRESHING;
        animateTo(mHeadHeight);
        if (mHeader != null) mHeader.startAnim();
        if (mListener != null) mListener.onRefresh(this);
    }

    public void finishRefreshing() {
        if (mState != REFRESHING) return;
        mState = IDLE;
        animateTo(0);
        if (mListener != null) mListener.onFinishRefresh();
    }

    public void finishLoadmore() {
        if (mState != LOADING) return;
        mState = IDLE;
        animateTo(0);
        if (mListener != null) mListener.onFinishLoadMore();
    }

    private void startLoadMore() {
        mState = LOADING;
        animateTo(-mBottomHeight);
        if (mListener != null) mListener.onLoadMore(this);
    }

    @Override
    public void onViewAdded(View view) {
        super.onViewAdded(view);
        if (view == child()) {
            view.setOnScrollChangeListener(mScrollListener);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDrag = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                View c = child();
                if (mDrag == 0 && mState == IDLE && c != null) {
                    if (dy > mTouchSlop && mEnableRefresh && !c.canScrollVertically(-1)) {
                        mDrag = 1;
                    } else if (dy < -mTouchSlop && mEnableLoadmore && !c.canScrollVertically(1)) {
                        mDrag = -1;
                    }
                    if (mDrag != 0) {
                        // The pull starts here: the child stops handling this gesture.
                        mDownY += mDrag * mTouchSlop;
                        dy -= mDrag * mTouchSlop;
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                if (mDrag != 0) {
                    float max = 2f * (mDrag > 0 ? mHeadHeight : mBottomHeight);
                    applyOffset(mDrag > 0 ? Math.max(0, Math.min(dy / 2, max)) : Math.min(0, Math.max(dy / 2, -max)));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDrag != 0) {
                    int drag = mDrag;
                    mDrag = 0;
                    if (drag > 0 && mOffset >= mHeadHeight) {
                        startRefresh();
                    } else if (drag < 0 && -mOffset >= mBottomHeight) {
                        startLoadMore();
                    } else {
                        animateTo(0);
                    }
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** The wrapped child: the one view that is neither the header nor the footer. */
    private View child() {
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if ((mHeader == null || v != mHeader.getView()) && (mBottom == null || v != mBottom.getView())) {
                return v;
            }
        }
        return null;
    }

    private void animateTo(float target) {
        if (mAnimator != null) mAnimator.cancel();
        mAnimator = ValueAnimator.ofFloat(mOffset, target).setDuration(250);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyOffset((Float) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    /** Moves the child by offset (down > 0, up < 0) and the header or footer with it. */
    private void applyOffset(float offset) {
        mOffset = offset;
        View c = child();
        if (c != null) c.setTranslationY(offset);
        if (mHeader != null) {
            View h = mHeader.getView();
            h.setTranslationY(offset - mHeadHeight);
            h.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
            if (offset == 0 && mState == IDLE) mHeader.reset();
            else if (mDrag > 0) mHeader.onPullingDown(offset / mHeadHeight);
        }
        if (mBottom != null) {
            View b = mBottom.getView();
            b.setTranslationY(mBottomHeight + offset);
            b.setVisibility(offset < 0 ? VISIBLE : INVISIBLE);
        }
    }
}
