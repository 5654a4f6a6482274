package com.android.bc.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.bc.realplay.PTZ_ACTION;

/**
 * Round direction pad: the angle of the finger from the centre picks one of eight directions.
 * The delegate hears the touch start, each change of direction while the finger moves, and the
 * touch end (when the camera must stop).
 */
public class PTZDirectionControlView extends View {

    public interface IPTZDirectionDelegate {
        void touchDown();

        void touchUp();

        void ptzDirAction(PTZ_ACTION direction);
    }

    /**
     * Directions by 45 degree sector, counter-clockwise from the right (screen y grows downwards).
     */
    private static final PTZ_ACTION[] SECTOR_ACTIONS = {
            PTZ_ACTION.RIGHT, PTZ_ACTION.RIGHT_UP, PTZ_ACTION.UP, PTZ_ACTION.LEFT_UP,
            PTZ_ACTION.LEFT, PTZ_ACTION.LEFT_DOWN, PTZ_ACTION.DOWN, PTZ_ACTION.RIGHT_DOWN
    };

    private IPTZDirectionDelegate mDelegate;
    private PTZ_ACTION mCurrentAction;

    public PTZDirectionControlView(Context context) {
        super(context);
    }

    public PTZDirectionControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIPTZDirectionDelegate(IPTZDirectionDelegate delegate) {
        mDelegate = delegate;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mDelegate == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mCurrentAction = null;
                setPressed(true);
                mDelegate.touchDown();
                onFingerAt(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                onFingerAt(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                mCurrentAction = null;
                mDelegate.touchUp();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * The same direction is sent once, not on every move.
     */
    private void onFingerAt(float x, float y) {
        double angle = Math.toDegrees(Math.atan2(getHeight() / 2f - y, x - getWidth() / 2f));
        int sector = (int) Math.floor(((angle + 360 + 22.5) % 360) / 45) % 8;
        PTZ_ACTION action = SECTOR_ACTIONS[sector];
        if (action != mCurrentAction) {
            mCurrentAction = action;
            mDelegate.ptzDirAction(action);
        }
    }
}
