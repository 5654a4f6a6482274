// Stand-in for the GL video renderer: keeps the metas and their frames, routes touches, draws nothing.
package com.android.bc.bcsurface;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The player surface: metas are laid out on it, a tap or double tap goes to the topmost image
 * meta under the finger, a pinch scales it, and a horizontal fling turns the page when scrolling
 * is allowed.
 */
public class BCGLPlayer extends View {
    private static final int FLING_MIN_DISTANCE = 50;

    public interface PageScrollListener {
        void onPageScroll(boolean isToNextPage);
    }

    private final List<GLSurfaceMeta> mSubMetas = new ArrayList<>();
    private boolean mIsScrollable = true;
    private PageScrollListener mPageScrollListener;
    private long mRenderCount;
    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleGestureDetector;

    public BCGLPlayer(Context context) {
        this(context, null);
    }

    public BCGLPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                GLImageSurfaceMeta meta = getImageMetaAt(e.getX(), e.getY());
                if (meta != null && meta.getOnClickListener() != null) {
                    meta.getOnClickListener().onSingleTap();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                GLImageSurfaceMeta meta = getImageMetaAt(e.getX(), e.getY());
                if (meta != null && meta.getOnClickListener() != null) {
                    meta.getOnClickListener().onDoubleTap();
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (!mIsScrollable || mPageScrollListener == null || e1 == null) {
                    return false;
                }
                float distance = e1.getX() - e2.getX();
                if (Math.abs(distance) > FLING_MIN_DISTANCE) {
                    mPageScrollListener.onPageScroll(distance > 0);
                    return true;
                }
                return false;
            }
        });
        mScaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                GLImageSurfaceMeta meta = getImageMetaAt(detector.getFocusX(), detector.getFocusY());
                if (meta != null) {
                    meta.onPinch(detector.getScaleFactor());
                }
                return true;
            }
        });
    }

    public void addSubMeta(GLSurfaceMeta meta) {
        if (meta != null && !mSubMetas.contains(meta)) {
            meta.mPlayer = this;
            mSubMetas.add(meta);
            requestRender();
        }
    }

    public void removeSubMeta(GLSurfaceMeta meta) {
        if (mSubMetas.remove(meta)) {
            meta.mPlayer = null;
            requestRender();
        }
    }

    public List<GLSurfaceMeta> getSubMetas() {
        return mSubMetas;
    }

    public void setScrollable(boolean isScrollable) {
        mIsScrollable = isScrollable;
    }

    public void setPageScrollListener(PageScrollListener pageScrollListener) {
        mPageScrollListener = pageScrollListener;
    }

    /**
     * Asks for a new picture; the stand-in only counts the requests.
     */
    public void requestRender() {
        mRenderCount++;
        postInvalidate();
    }

    public long getRenderCount() {
        return mRenderCount;
    }

    private GLImageSurfaceMeta getImageMetaAt(float x, float y) {
        for (int i = mSubMetas.size() - 1; i >= 0; i--) {
            GLSurfaceMeta meta = mSubMetas.get(i);
            if (meta instanceof GLImageSurfaceMeta && meta.containsPoint(x, y)) {
                return (GLImageSurfaceMeta) meta;
            }
        }
        return null;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        for (GLSurfaceMeta meta : mSubMetas) {
            meta.onPlayerResized(w, h);
        }
        requestRender();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleGestureDetector.onTouchEvent(event);
        return mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
