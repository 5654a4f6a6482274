// Stand-in for the GL video renderer: a rectangle that shows the frames it is handed.
package com.android.bc.bcsurface;

/**
 * Shows the last frame handed to it; taps on it reach its click listener and pinches scale it
 * when its pinch delegate allows.
 */
public class GLImageSurfaceMeta extends GLSurfaceMeta {
    private static final float MAX_SCALE = 4.0f;

    public interface OnClickListener {
        void onSingleTap();

        void onDoubleTap();
    }

    public interface PinchDelegate {
        boolean isAllowPinch();
    }

    private YUVFrameData mImageData;
    private long mFrameCount;
    private float mScale = 1.0f;
    private OnClickListener mOnClickListener;
    private PinchDelegate mPinchDelegate;

    /**
     * A null frame clears the picture.
     */
    public void setImageData(YUVFrameData imageData) {
        mImageData = imageData;
        if (imageData != null) {
            mFrameCount++;
        } else {
            mScale = 1.0f;
        }
        requestRender();
    }

    public YUVFrameData getImageData() {
        return mImageData;
    }

    public long getFrameCount() {
        return mFrameCount;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    public OnClickListener getOnClickListener() {
        return mOnClickListener;
    }

    public void setPinchDelegate(PinchDelegate pinchDelegate) {
        mPinchDelegate = pinchDelegate;
    }

    public float getScale() {
        return mScale;
    }

    /**
     * Scales the picture between 1x and 4x; a meta without a picture or a delegate that refuses
     * stays at 1x.
     */
    void onPinch(float scaleFactor) {
        if (mImageData == null || mPinchDelegate == null || !mPinchDelegate.isAllowPinch()) {
            mScale = 1.0f;
            return;
        }
        mScale = Math.max(1.0f, Math.min(MAX_SCALE, mScale * scaleFactor));
        requestRender();
    }
}
