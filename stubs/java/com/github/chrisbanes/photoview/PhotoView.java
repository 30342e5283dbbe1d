// Stand-in for chrisbanes' PhotoView: an ImageView that fits its image, zooms with a pinch or a double tap, and pans when zoomed.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

public class PhotoView extends AppCompatImageView {
    private static final float MAX_SCALE = 3f, DOUBLE_TAP_SCALE = 2f;

    private final Matrix mBase = new Matrix(), mZoom = new Matrix(), mDraw = new Matrix();
    private float mScale = 1f;
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap here only switches between 1x and 2x, whereas PhotoView by default
                // steps from its minimum (1x) to its medium (1.75x) to its maximum (3x) scale and
                // then back to the minimum.
                zoom((mScale > 1f ? 1f : DOUBLE_TAP_SCALE) / mScale, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (mScale > 1f) {
                    // The pan is not bounded here, so the image can be moved past the view's
                    // edges, whereas PhotoView keeps the zoomed image's edges against the view.
                    mZoom.postTranslate(-dx, -dy);
                    apply();
                }
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (mZoom != null) { // null while the super constructor sets the XML image
            mZoom.reset();
            mScale = 1f;
            fit();
        }
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        fit();
        return changed;
    }

    /** The unzoomed image: fitted inside the view and centred. */
    private void fit() {
        Drawable d = getDrawable();
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || getWidth() == 0) {
            return;
        }
        mBase.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        apply();
    }

    private void zoom(float factor, float focusX, float focusY) {
        float scale = Math.max(1f, Math.min(mScale * factor, MAX_SCALE));
        mZoom.postScale(scale / mScale, scale / mScale, focusX, focusY);
        mScale = scale;
        if (scale == 1f) {
            mZoom.reset();
        }
        apply();
    }

    private void apply() {
        mDraw.set(mBase);
        mDraw.postConcat(mZoom);
        setImageMatrix(mDraw);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        return true;
    }
}
