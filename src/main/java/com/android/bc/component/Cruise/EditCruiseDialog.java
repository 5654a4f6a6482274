/*
 * A full-screen dialog for editing the speed and time of one cruise item, which is changed in
 * place. show(CruiseItemData) stores the item, clears the delete flag, shows the dialog and
 * refreshes the views. All four plus/minus buttons send their touches through one shared
 * GestureDetector. A tap steps a value once, and a long press starts a runnable that reposts
 * itself every 200 ms until the finger lifts or the bound is reached. Speed stays within 1..64 and
 * time within 1..30. Each dismissal hands the item and the delete flag to the OnFinishListener.
 */
package com.android.bc.component.Cruise;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;

public class EditCruiseDialog extends Dialog {

    /**
     * Inflated once and kept, so the same views and listeners are reused each time onCreate runs
     * again.
     */
    private View mContentView;
    
    private TextView mTitleTv;
    private TextView mTimeTv;
    private TextView mSpeedTv;
    private ImageView mSpeedAddBtn;
    private ImageView mSpeedReduceBtn;
    private ImageView mTimeAddBtn;
    private ImageView mTimeReduceBtn;
    private TextView mDefaultBtn;
    private TextView mDeleteBtn;
    
    /**
     * The item being edited. Buttons change its fields directly, so the listener gets back the
     * same object that was passed to show(CruiseItemData). Null until that call.
     */
    private CruiseItemData mCruiseItemData;
    
    private GestureDetector mGestureDetector;
    private OnFinishListener mOnFinishListener;
    
    /**
     * Created in onCreate, and all repeat runnables post to it, so long-press stepping works only
     * after the dialog has been created.
     */
    private Handler mHandler;
    /**
     * Each field holds the latest runnable of its kind. Stopping only sets a flag on it, and a new
     * long press replaces the reference with a fresh instance.
     */
    private AddingSpeedRunnable mAddingSpeedRunnable;
    private ReducingSpeedRunnable mReducingSpeedRunnable;
    private AddingTimeRunnable mAddingTimeRunnable;
    private ReducingTimeRunnable mReducingTimeRunnable;

    /**
     * Shared by all four buttons. Each touch listener first records its own view here, so the
     * detector callbacks know which value to change.
     */
    private MyOnGestureListener mOnGestureListener;

    /**
     * Set by the delete button, cleared by show(CruiseItemData), and reported to the listener on
     * dismiss.
     */
    private boolean mIsDeleted;


    public EditCruiseDialog(@NonNull Context context) {
        super(context);

    }

    public EditCruiseDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    protected EditCruiseDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestFeature must come before setContentView, or the framework throws.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // A view can have only one parent. When onCreate runs again with the kept view, it is
        // detached from its old parent so setContentView below does not fail.
        if (mContentView != null) {
            if (mContentView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mContentView.getParent()).removeView(mContentView);
            }
        }

        // Inflation and listener setup happen only here, so listeners are never attached twice to
        // the same views.
        if (mContentView == null) {
            mContentView = LayoutInflater.from(getContext()).inflate(R.layout.edit_cruise_layout, null);
            mDefaultBtn = (TextView) mContentView.findViewById(R.id.default_btn);
            mDeleteBtn = (TextView) mContentView.findViewById(R.id.delete_btn);
            mTimeTv = (TextView) mContentView.findViewById(R.id.time_tv);
            mSpeedTv = (TextView) mContentView.findViewById(R.id.speed_tv);
            mSpeedAddBtn = (ImageView) mContentView.findViewById(R.id.speed_add_btn);
            mSpeedReduceBtn = (ImageView) mContentView.findViewById(R.id.speed_reduce_btn);
            mTimeAddBtn = (ImageView) mContentView.findViewById(R.id.time_add_btn);
            mTimeReduceBtn = (ImageView) mContentView.findViewById(R.id.time_reduce_btn);
            mTitleTv = (TextView) mContentView.findViewById(R.id.title);

            setListeners();

        }

        this.setContentView(mContentView);
        // With a transparent, full-screen window, the layout's blank_space area covers the rest of
        // the screen, and tapping it closes the dialog.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // If show(CruiseItemData) stored data before the first creation, this fills in the views
        // now that they exist.
        updateViews();

        mHandler = new Handler();
    }

    private void setListeners() {
        mContentView.findViewById(R.id.blank_space).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Runs after every kind of dismissal (blank tap, delete, back), so the listener always
        // hears the outcome, and mIsDeleted tells a delete apart from a normal close.
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mOnFinishListener != null) {
                    Log.d(getClass().getName(), "fortest (onDismiss) --- ");
                    mOnFinishListener.onFinishEdit(mCruiseItemData,mIsDeleted);
                }
            }
        });
        mDeleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag must be set before dismiss(), because onDismiss reads it right away.
                mIsDeleted = true;
                dismiss();
            }
        });
        mDefaultBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCruiseItemData == null) {
                    Log.e(getClass().getName(), "(onClick) --- mCruiseItemData is null");
                    return;
                }
                // Default values lie inside both ranges. The update calls refresh the text and the
                // enabled state of all four buttons.
                mCruiseItemData.speed = 6;
                mCruiseItemData.time = 1;
                updateSpeed();
                updateTime();
            }
        });


        // Taps step the value once, long presses keep stepping until the finger is lifted
        mOnGestureListener = new MyOnGestureListener();
        mGestureDetector = new GestureDetector(getContext(), mOnGestureListener);

        // The detector's onDown returns true, so this listener consumes the event and the view's
        // own press handling never runs. That is why the pressed state is set by hand. UP and
        // CANCEL stop the long-press runnable, and that is the only way a run ends early besides
        // hitting the bound.
        mSpeedAddBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                mOnGestureListener.setOperationView(v);

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mSpeedAddBtn.setPressed(true);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        stopAddingSpeedRunnable();
                        mSpeedAddBtn.setPressed(false);
                        break;
                }

                return mGestureDetector.onTouchEvent(event);
            }
        });

        // Same pattern as the speed-add button, stopping the speed-reduce runnable on release.
        mSpeedReduceBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                mOnGestureListener.setOperationView(v);

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mSpeedReduceBtn.setPressed(true);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        stopReducingSpeedRunnable();
                        mSpeedReduceBtn.setPressed(false);
                        break;
                }

                return mGestureDetector.onTouchEvent(event);
            }
        });

        // Same pattern, for the time-add button.
        mTimeAddBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                mOnGestureListener.setOperationView(v);
                
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mTimeAddBtn.setPressed(true);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        stopAddingTimeRunnable();
                        mTimeAddBtn.setPressed(false);
                        break;
                }

                return mGestureDetector.onTouchEvent(event);
            }
        });

        // Same pattern, for the time-reduce button.
        mTimeReduceBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                mOnGestureListener.setOperationView(v);

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mTimeReduceBtn.setPressed(true);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        stopReducingTimeRunnable();
                        mTimeReduceBtn.setPressed(false);
                        break;
                }

                return mGestureDetector.onTouchEvent(event);
            }
        });

    }

    /**
     * Every speed change goes through here, so the text and both speed buttons' enabled states
     * stay in step with the value.
     */
    private void updateSpeed() {

        if (mCruiseItemData == null) {
            Log.e(getClass().getName(), "(updateSpeed) --- mCruiseItemData is null");
            return;
        }
        mSpeedTv.setText(mCruiseItemData.speed + "");
        updateSpeedAddEnable();
        updateSpeedReduceEnable();

    }
    
    /**
     * Time counterpart of updateSpeed.
     */
    private void updateTime() {

        if (mCruiseItemData == null) {
            Log.e(getClass().getName(), "(updateTime) --- mCruiseItemData is null");
            return;
        }
        mTimeTv.setText(mCruiseItemData.time + "");
        updateTimeAddEnable();
        updateTimeReduceEnable();
        
    }



    /**
     * The delete flag is reset for each editing session. If the dialog is already showing, only
     * the views are refreshed with the new item.
     */
    public void show(CruiseItemData cruiseItemData) {
        mCruiseItemData = cruiseItemData;
        mIsDeleted = false;
        if (!isShowing()) {
            show();
        }
        updateViews();
    }


    /**
     * Returns quietly before the first onCreate or before any data is set. The views are filled
     * once both exist.
     */
    private void updateViews() {

        if (mContentView == null) {
            return;
        }

        if (mCruiseItemData == null) {
            return;
        }
        updateTime();
        updateSpeed();
        mTitleTv.setText(mCruiseItemData.presetName);

    }

    /**
     * A disabled button gets no touch-listener calls, so repeats cannot start at the bound.
     * setSelected(!enable) puts it in the selected drawable state there. For example, speed 1
     * gives enabled false and selected true.
     */
    private void updateSpeedReduceEnable() {

        boolean enable = mCruiseItemData != null && mCruiseItemData.speed > 1;
        mSpeedReduceBtn.setEnabled(enable);
        mSpeedReduceBtn.setSelected(!enable);
        
    }

    /**
     * Upper speed bound 64: speed 63 keeps the button enabled, and 64 disables it.
     */
    private void updateSpeedAddEnable() {

        boolean enable = mCruiseItemData != null && mCruiseItemData.speed < 64;
        mSpeedAddBtn.setEnabled(enable);
        mSpeedAddBtn.setSelected(!enable);

    }

    /**
     * Lower time bound 1, the same as for speed.
     */
    private void updateTimeReduceEnable() {

        boolean enable = mCruiseItemData != null && mCruiseItemData.time > 1;
        mTimeReduceBtn.setEnabled(enable);
        mTimeReduceBtn.setSelected(!enable);

    }
    
    /**
     * Upper time bound 30.
     */
    private void updateTimeAddEnable() {

        boolean enable = mCruiseItemData != null && mCruiseItemData.time < 30;
        mTimeAddBtn.setEnabled(enable);
        mTimeAddBtn.setSelected(!enable);
    }

    public void setOnFinishListener(OnFinishListener onFinishListener) {

        mOnFinishListener = onFinishListener;

    }

    /**
     * Called from onDismiss with the edited item and whether delete was pressed.
     */
    public interface OnFinishListener {

        void onFinishEdit(CruiseItemData cruiseItemData,boolean isDeleted);

    }

    /**
     * The bound check repeats the enable rule. Time 29 becomes 30, and a further tap leaves it at
     * 30.
     */
    private void onTimeAddClick() {

        if (mCruiseItemData.time >= 30) {
            return;
        }
        mCruiseItemData.time ++;
        updateTime();
    }

    private void onTimeReduceClick() {

        if (mCruiseItemData.time <= 1) {
            return;
        }
        mCruiseItemData.time --;
        updateTime();

    }

    private void onSpeedReduceClick() {

        if (mCruiseItemData.speed <= 1) {
            return;
        }
        mCruiseItemData.speed --;
        updateSpeed();

    }

    private void onSpeedAddClick() {

        if (mCruiseItemData.speed >= 64) {
            return;
        }
        mCruiseItemData.speed ++;
        updateSpeed();
    }

    /**
     * Each run steps once and then reposts itself 200 ms later. It stops once isStop is set or
     * speed reaches 64. Starting from 60, runs at 0, 200, 400 and 600 ms give 61 to 64, and the
     * run at 800 ms sees the limit and does not repost.
     */
    class AddingSpeedRunnable implements Runnable {

        /**
         * Only ever set, never cleared. Each long press uses a new instance instead.
         */
        boolean isStop;

        @Override
        public void run() {
            
            boolean isLimit = mCruiseItemData.speed >= 64;
            if (!isStop && !isLimit) {
                mCruiseItemData.speed ++;
                updateSpeed();
                mHandler.postDelayed(this,200);
            }

        }

        public void stop() {
            isStop = true;
        }

    }

    /**
     * Mirror of the adding runnable, stopping at speed 1.
     */
    class ReducingSpeedRunnable implements Runnable {

        boolean isStop;

        @Override
        public void run() {

            boolean isLimit = mCruiseItemData.speed <= 1;
            if (!isStop && !isLimit) {
                mCruiseItemData.speed --;
                updateSpeed();
                mHandler.postDelayed(this,200);
            }

        }

        public void stop() {
            isStop = true;
        }

    }

    /**
     * Adds time every 200 ms, up to 30.
     */
    class AddingTimeRunnable implements Runnable {

        boolean isStop;

        @Override
        public void run() {

            boolean isLimit = mCruiseItemData.time >= 30;
            if (!isStop && !isLimit) {
                mCruiseItemData.time ++;
                updateTime();
                mHandler.postDelayed(this,200);
            }

        }

        public void stop() {
            isStop = true;
        }

    }

    /**
     * Reduces time every 200 ms, down to 1.
     */
    class ReducingTimeRunnable implements Runnable {

        boolean isStop;

        @Override
        public void run() {

            boolean isLimit = mCruiseItemData.time <= 1;
            if (!isStop && !isLimit) {
                mCruiseItemData.time --;
                updateTime();
                mHandler.postDelayed(this,200);
            }

        }

        public void stop() {
            isStop = true;
        }

    }


    /**
     * Any earlier run is stopped first, so two chains never step the value together. post() rather
     * than postDelayed makes the first step land at the moment of the long press.
     */
    private void startAddingSpeedRunnable() {
        Log.d(getClass().getName(), "fortest (startAddingSpeedRunnable) --- ");
        stopAddingSpeedRunnable();
        mAddingSpeedRunnable = new AddingSpeedRunnable();
        mHandler.post(mAddingSpeedRunnable);
    }
    
    /**
     * This only sets the flag. A post already queued still runs once, but it exits without
     * stepping or reposting.
     */
    private void stopAddingSpeedRunnable() {
        Log.d(getClass().getName(), "fortest (stopAddingSpeedRunnable) --- ");
        if (mAddingSpeedRunnable != null) {
            mAddingSpeedRunnable.stop();
        }
    }
    private void startReducingSpeedRunnable() {
        Log.d(getClass().getName(), "fortest (startReducingSpeedRunnable) --- ");
        stopReducingSpeedRunnable();
        mReducingSpeedRunnable = new ReducingSpeedRunnable();
        mHandler.post(mReducingSpeedRunnable);
    }

    private void stopReducingSpeedRunnable() {
        Log.d(getClass().getName(), "fortest (stopReducingSpeedRunnable) --- ");
        if (mReducingSpeedRunnable != null) {
            mReducingSpeedRunnable.stop();
        }
    }

    private void startAddingTimeRunnable() {
        Log.d(getClass().getName(), "fortest (startAddingTimeRunnable) --- ");
        stopAddingTimeRunnable();
        mAddingTimeRunnable = new AddingTimeRunnable();
        mHandler.post(mAddingTimeRunnable);
    }
    
    private void stopAddingTimeRunnable() {
        Log.d(getClass().getName(), "fortest (stopAddingTimeRunnable) --- ");
        if (mAddingTimeRunnable != null) {
            mAddingTimeRunnable.stop();
        }
    }
    private void startReducingTimeRunnable() {
        Log.d(getClass().getName(), "fortest (startReducingTimeRunnable) --- ");
        stopReducingTimeRunnable();
        mReducingTimeRunnable = new ReducingTimeRunnable();
        mHandler.post(mReducingTimeRunnable);
    }

    private void stopReducingTimeRunnable() {
        Log.d(getClass().getName(), "fortest (stopReducingTimeRunnable) --- ");
        if (mReducingTimeRunnable != null) {
            mReducingTimeRunnable.stop();
        }
    }


    /**
     * Turns touches from the shared detector into single steps or repeated steps for whichever
     * button is recorded in operatingView.
     */
    private class MyOnGestureListener implements GestureDetector.OnGestureListener {

        private View operatingView;

        /**
         * Returning true lets the touch listener consume ACTION_DOWN, so the button keeps
         * receiving the rest of the gesture, including UP.
         */
        @Override
        public boolean onDown(MotionEvent motionEvent) {
            Log.d(getClass().getName(), "fortest (onDown) --- ");
            return true;
        }

        @Override
        public void onShowPress(MotionEvent motionEvent) {
        }

        /**
         * A quick release counts as one tap and steps the recorded button's value once.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            Log.d(getClass().getName(), "fortest (onSingleTapUp) --- ");
            if (operatingView == mSpeedAddBtn) {
                onSpeedAddClick();
            } else if (operatingView == mSpeedReduceBtn) {
                onSpeedReduceClick();
            } else if (operatingView == mTimeReduceBtn) {
                onTimeReduceClick();
            } else if (operatingView == mTimeAddBtn) {
                onTimeAddClick();
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
            return false;
        }

        /**
         * Fires after the long-press timeout while the finger is still down. The detector then
         * reports no single tap on release, so the value is not stepped one extra time.
         */
        @Override
        public void onLongPress(MotionEvent motionEvent) {
            Log.d(getClass().getName(), "fortest (onLongPress) --- ");
            if (operatingView == mSpeedAddBtn) {
                startAddingSpeedRunnable();
            } else if (operatingView == mSpeedReduceBtn) {
                startReducingSpeedRunnable();
            } else if (operatingView == mTimeAddBtn) {
                startAddingTimeRunnable();
            } else if (operatingView == mTimeReduceBtn) {
                startReducingTimeRunnable();
            }
        }

        @Override
        public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
            return false;
        }

        /**
         * Called on every touch event before the detector sees it, so the callbacks act on the
         * button that received the gesture.
         */
        public void setOperationView(View view) {
            operatingView = view;
        }
        
    }

}
