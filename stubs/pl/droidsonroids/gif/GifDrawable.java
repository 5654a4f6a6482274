// Stand-in for android-gif-drawable's GifDrawable (the library decodes GIFs natively, which can't run here): shows the still image it wraps.
package pl.droidsonroids.gif;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

public class GifDrawable extends LayerDrawable implements Animatable {
    private boolean mIsRunning;

    public GifDrawable(Drawable frame) {
        super(new Drawable[]{frame});
    }

    @Override
    public void start() {
        mIsRunning = true;
    }

    @Override
    public void stop() {
        mIsRunning = false;
    }

    /** A still image has no frames to pace. */
    public void setSpeed(float factor) {
    }

    @Override
    public boolean isRunning() {
        return mIsRunning;
    }
}
