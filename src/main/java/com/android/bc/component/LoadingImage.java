/*
 * Spins an image in place: when the layout names no picture, the constructor sets a default one.
 * startAnimation builds the rotation once and reuses it on later starts, and stopAnimation clears
 * it from the view.
 */
package com.android.bc.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.android.bc.R;

/**
 * An image that spins while something loads; it shows the common loading ring unless the layout
 * or setLoadImgRes gives another image.
 */
public class LoadingImage extends ImageView {
    private Animation mRotateAnimation;

    public LoadingImage(Context context) {
        this(context, null);
    }

    public LoadingImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A source set in the layout is already applied by the super constructor, so getDrawable
        // is non-null then and that image is kept.
        if (getDrawable() == null) {
            setImageResource(R.drawable.component_loading);
        }
    }

    public void setLoadImgRes(int res) {
        setImageResource(res);
    }

    public void startAnimation() {
        if (mRotateAnimation == null) {
            // The pivot is half the view's own width and height, so the image turns about its
            // centre, one full turn per second at even speed, repeating until cleared.
            mRotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            mRotateAnimation.setDuration(1000);
            mRotateAnimation.setRepeatCount(Animation.INFINITE);
            mRotateAnimation.setInterpolator(new LinearInterpolator());
        }
        startAnimation(mRotateAnimation);
    }

    public void stopAnimation() {
        clearAnimation();
    }
}
