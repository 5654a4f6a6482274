// Stand-in for the GL video renderer: one rectangle of the player surface, laid out in view pixels.
package com.android.bc.bcsurface;

/**
 * A rectangle that the player draws. The resize mask says which sides follow the player's own
 * size when the player is resized.
 */
public class GLSurfaceMeta {
    public static final int RESIZE_MASK_FIXED_WIDTH = 1;
    public static final int RESIZE_MASK_FIXED_HEIGHT = 2;

    private float mX;
    private float mY;
    private float mWidth;
    private float mHeight;
    private int mResizeMask;
    private boolean mIsHidden;
    BCGLPlayer mPlayer;

    public void setFrame(float x, float y, float width, float height) {
        mX = x;
        mY = y;
        mWidth = width;
        mHeight = height;
        requestRender();
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }

    public float getWidth() {
        return mWidth;
    }

    public float getHeight() {
        return mHeight;
    }

    public void setResizeMask(int resizeMask) {
        mResizeMask = resizeMask;
    }

    public void setHidden(boolean isHidden) {
        mIsHidden = isHidden;
        requestRender();
    }

    public boolean getIsHidden() {
        return mIsHidden;
    }

    public boolean containsPoint(float x, float y) {
        return !mIsHidden && x >= mX && x < mX + mWidth && y >= mY && y < mY + mHeight;
    }

    /**
     * The player was resized: sides in the mask take the player's new size.
     */
    void onPlayerResized(int width, int height) {
        if ((mResizeMask & RESIZE_MASK_FIXED_WIDTH) != 0) {
            mWidth = width;
        }
        if ((mResizeMask & RESIZE_MASK_FIXED_HEIGHT) != 0) {
            mHeight = height;
        }
    }

    protected void requestRender() {
        if (mPlayer != null) {
            mPlayer.requestRender();
        }
    }
}
