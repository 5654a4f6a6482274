/*
 * Shows a short-lived popup after a snapshot or recording. A copy of the selected player cell's
 * image flies and shrinks from the cell into the popup's thumbnail, and the popup stays for three
 * seconds before it fades out. A left swipe slides the popup away early, and a tap opens a share
 * chooser for the saved file. showCapturePopup and showRecordPopup record the file name and media
 * kind, then showPopup inflates the popup once, cancels any running fade or fly-away, places the
 * popup, and schedules both the thumbnail animation and the fade. The fade and fly-away animators
 * exclude each other, and both end by clearing the thumbnail and detaching the reused popup view.
 */
package com.android.bc.player;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.bcplayer.BCPlayerController;
import com.android.bc.global.GlobalApplication;
import com.android.bc.util.Utility;

import java.io.File;

/**
 * Provide the interface of showing the toast when user make capture or record.
 */
public class BCCaptureController {
    private static final String TAG = BCCaptureController.class.getSimpleName();

    /**
     * Minimum horizontal travel, in pixels, between the down and up points of a fling before it
     * counts as a left swipe. With the velocity floor at 0, any fling with a nonzero horizontal
     * speed qualifies.
     */
    private static final int FLING_MIN_DISTANCE = 50;
    private static final int FLING_MIN_VELOCITY = 0;

    private Activity mActivity = null;
    private BCPlayerController mPlayerController = null;

    private Handler mUIHandler = null;

    /**
     * Inflated once by setupPopupLayout and reused for every capture. It is added to a parent on
     * show and removed from that parent when the fade or fly-away ends.
     */
    private View mPopupLayout = null;

    private GestureDetector mGestureDetector = null;

    /**
     * At most one of these animators drives the popup at a time. Each start method returns early
     * while the other is running, and showPopup cancels both before showing again.
     */
    private ObjectAnimator mFadeAnimator = null;
    private ValueAnimator mFlyAwayAnimator = null;

    /**
     * A single runnable starts the fade. It is kept so that a new popup or a fly-away can remove
     * the pending one from the handler before it fires.
     */
    private Runnable mPopupRunnable = null;

    /**
     * Set by the public show methods and read later when the popup is tapped, to pick the share
     * MIME type and the file to share. The latest show call wins.
     */
    private boolean mIsRecord = false;
    private String mFileName = null;

    BCCaptureController(Activity activity, BCPlayerController playerController) {
        mActivity = activity;
        // Bound to the main looper, so the delayed thumbnail animation and the fade timer run on
        // the UI thread.
        mUIHandler = new Handler(Looper.getMainLooper());
        mPlayerController = playerController;
    }

    private Context getContext() {
        return mActivity;
    }

    /**
     * Animates a snapshot from the selected player cell to targetView. A new frame holding the
     * image and a white cover is added to the decor view at the cell's window rect. Over 500 ms it
     * then moves and resizes toward targetView's window position and measured size. On end the
     * drawable is set on targetView and the temporary frame is removed. Does nothing without an
     * activity, player controller, drawable or target.
     */
    private void showCaptureAnimation(final Drawable drawable, final ImageView targetView) {

        if (mActivity == null || mPlayerController == null) {
            return;
        }
        if (drawable == null || targetView == null) {
            return;
        }

        // calculate the final rect of view.
        int[] targetLoc = new int[2];
        targetView.getLocationInWindow(targetLoc);

        // get layout
        final ViewGroup decorView = (ViewGroup) mActivity.getWindow().getDecorView();

        // get start rect.
        int rect[] = {0, 0, 0, 0};
        // Fills rect as left, top, width and height in window coordinates. The frame is sized from
        // the last two values and positioned from the first two.
        mPlayerController.getPlayerSelectedCellRectInWindow(rect);

        final FrameLayout frameLayout = new FrameLayout(mActivity);
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(rect[2], rect[3]));
        decorView.addView(frameLayout);

        // Translations are relative to the frame's laid-out left and top. Subtracting them, and
        // the decor view's top for Y, puts the frame at the cell's window coordinates.
        frameLayout.setTranslationX(rect[0] - frameLayout.getLeft());
        frameLayout.setTranslationY(rect[1] - frameLayout.getTop() - decorView.getTop());

        // setup image view layout parameters
        final ImageView imageView = new ImageView(mActivity);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        frameLayout.addView(imageView);

        imageView.setBackgroundDrawable(drawable);

        // setup white backgroud view layout parameters
        final FrameLayout coverLayout = new FrameLayout(mActivity);
        coverLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        frameLayout.addView(coverLayout);

        final ViewGroup.LayoutParams layoutParams = frameLayout.getLayoutParams();

        // start values
        final float startX = frameLayout.getTranslationX();
        final float startY = frameLayout.getTranslationY();
        final float startW = layoutParams.width;
        final float startH = layoutParams.height;

        final float endX = targetLoc[0];
        // End values mirror the start values: window position minus the decor top, with the
        // measured size produced by the measure call in showPopup.
        final float endY = targetLoc[1] - decorView.getTop();
        final float endW = targetView.getMeasuredWidth();
        final float endH = targetView.getMeasuredHeight();

        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            AnticipateInterpolator anticipateInterpolator = new AnticipateInterpolator(0.5f);

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float curValue = (Float) animation.getAnimatedValue();

                // The white flash fades linearly over the first two thirds of the run, using the
                // raw fraction before the anticipate curve. At 0 alpha is 255, and at 0.5 it is
                // (int)(255 * 0.25) = 63. From 2/3 on, the formula goes negative and is clamped to
                // 0.
                int alpha = (int) (255 * (1 - 1.5 * curValue));
                if (alpha < 0) {
                    alpha = 0;
                }
                coverLayout.setBackgroundColor(Color.argb(alpha, 255, 255, 255));

                // An anticipate curve with tension 0.5 makes the fraction dip slightly below 0
                // before rising to 1. So position and size first move a little opposite to their
                // final change before heading to the thumbnail.
                curValue = anticipateInterpolator.getInterpolation(curValue);

                float x = startX + ((endX - startX) * curValue);
                float y = startY + ((endY - startY) * curValue);
                float w = startW + ((endW - startW) * curValue);
                float h = startH + ((endH - startH) * curValue);

                frameLayout.setTranslationX(x);
                frameLayout.setTranslationY(y);
                layoutParams.width = (int) w;
                layoutParams.height = (int) h;

                // Reassigning the layout params requests a new layout, so the width and height
                // changes take effect on each frame.
                frameLayout.setLayoutParams(layoutParams);
            }
        });
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The thumbnail gets the image only at the end, so it appears as the flying copy
                // is removed.
                targetView.setImageDrawable(drawable);
                decorView.removeView(frameLayout);
            }
        });
        animator.start();

    }

    /**
     * Shared body of both public show methods. recodeFolderPath becomes the popup title, and left
     * and top place the popup by translation inside popupParent. Returns without showing when the
     * drawable or parent is null.
     */
    private void showPopup(final Drawable drawable, ViewGroup popupParent, float left, float top, String recodeFolderPath) {

        if (drawable == null || popupParent == null) {
            return;
        }

        // setup popup layout
        setupPopupLayout();

        // stop fade animator
        if (mFadeAnimator != null) {
            // Listeners are removed before cancel because cancel also reports the end. That would
            // run the fade's end listener and detach the popup that is about to be shown.
            mFadeAnimator.removeAllListeners();
            mFadeAnimator.cancel();
            mFadeAnimator = null;
        }

        // stop fly away animator
        if (mFlyAwayAnimator != null) {
            // The same applies to the fly-away, whose end listener would otherwise clear the
            // thumbnail and remove the popup.
            mFlyAwayAnimator.removeAllListeners();
            mFlyAwayAnimator.cancel();
            mFlyAwayAnimator = null;
        }

        final ImageView imageView = (ImageView) mPopupLayout.findViewById(R.id.capture_image);

        final TextView titleText = (TextView) mPopupLayout.findViewById(R.id.title_text);
        File rootPath = Environment.getExternalStorageDirectory();
        // Replaces the external storage root in the folder path with a localized storage label, so
        // a path like <root>/sub reads as <label>/sub.
        titleText.setText(recodeFolderPath.replace(rootPath + "", Utility.getResString(R.string.common_storage_fold)));

        // set layout parameters
        mPopupLayout.setTranslationX(left);
        // Resetting the translation here also undoes a previous fly-away, which leaves the reused
        // view shifted left by 200 dp.
        mPopupLayout.setTranslationY(top);

        // add popup view into this layout.
        if (mPopupLayout.getParent() == null) {
            // The reused view is added only when detached, since adding a view that already has a
            // parent throws.
            popupParent.addView(mPopupLayout);
        }

        // Measuring with zero (UNSPECIFIED) specs gives the thumbnail a measured size.
        // showCaptureAnimation, posted 30 ms later, reads that size as its end width and height.
        mPopupLayout.measure(0, 0);

        // show the capture view animation
        mUIHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showCaptureAnimation(drawable, imageView);
            }
        }, 30);

        // Full opacity is restored because a fade cut short by a new capture may have left the
        // view partly transparent. It also re-enables gestures, which onDown refuses below alpha
        // 1.
        mPopupLayout.setAlpha(1.0f);

        if (mPopupRunnable == null) {
            mPopupRunnable = new Runnable() {
                @Override
                public void run() {
                    startFadeAwayAnimation();
                }
            };
        }
        // Removing before posting restarts the countdown, so with repeated captures the fade
        // starts 3000 ms after the last one.
        mUIHandler.removeCallbacks(mPopupRunnable);
        mUIHandler.postDelayed(mPopupRunnable, 3000);
    }

    /**
     * Marks the media as an image, remembers fileName for sharing, and titles the popup with the
     * capture folder.
     */
    public void showCapturePopup(Drawable drawable, ViewGroup popupParent, float left, float top, String fileName) {
        mIsRecord = false;
        mFileName = fileName;
        String snapFolderPath = GlobalApplication.getInstance().getAppUserCaptureFolder();
        showPopup(drawable, popupParent, left, top, snapFolderPath);
    }

    /**
     * Counterpart for recordings: marks the media as video and titles the popup with the record
     * folder.
     */
    public void showRecordPopup(Drawable drawable, ViewGroup popupParent, float left, float top, String fileName) {
        mIsRecord = true;
        mFileName = fileName;
        String recodeFolderPath = GlobalApplication.getInstance().getAppRecordFolder();
        showPopup(drawable, popupParent, left, top, recodeFolderPath);
    }

    /**
     * Inflates the popup and wires its gestures. Later calls return at once because the view is
     * kept.
     */
    private void setupPopupLayout() {

        if (mPopupLayout != null) {
            return;
        }

        mPopupLayout = View.inflate(getContext(), R.layout.dialog_capture, null);
        mPopupLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // mGestureDetector is assigned just below, before the view is added to any parent,
                // so it is set by the time a touch arrives.
                return mGestureDetector.onTouchEvent(event);
            }
        });

        mGestureDetector = new GestureDetector(new GestureDetector.OnGestureListener() {

            @Override
            public boolean onDown(MotionEvent e) {
                // Accepts the down event only while the popup is shown and fully opaque. Returning
                // false makes the rest of that gesture skip this listener, so a fading popup
                // ignores taps and swipes.
                return mPopupLayout.isShown() && !(mPopupLayout.getAlpha() < 1.0f);
            }

            @Override
            public void onShowPress(MotionEvent e) {}

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                // Shares the remembered file as video for recordings and as an image for
                // snapshots.
                share.setType(mIsRecord ? "video/*" : "image/*");

                Uri uri;
                File file = new File(mFileName);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    uri = FileProvider.getUriForFile(mActivity, "com.mcu.farmcamtwo.fileProvider", file);
                } else {
                    uri = Uri.fromFile(file);
                }
                share.putExtra(Intent.EXTRA_STREAM, uri);
                mActivity.startActivity(Intent.createChooser(share, "Share to"));
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

                // Only a leftward fling, where the up point is more than 50 px left of the down
                // point, dismisses the popup. For example, a swipe from x=300 to x=220 travels 80
                // px and qualifies.
                if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
                    startFlyAwayAnimation();
                } else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
                }
                return true;
            }
        });
    }

    /**
     * Fades the popup to transparent over 300 ms, then clears the thumbnail and detaches the
     * popup. Skipped while a fly-away is running, since that animation removes the popup itself.
     */
    private void startFadeAwayAnimation() {

        if (mFlyAwayAnimator != null && mFlyAwayAnimator.isRunning()) {
            return;
        }

        mFadeAnimator = ObjectAnimator.ofFloat(mPopupLayout, "alpha", 1f, 0f);
        mFadeAnimator.setDuration(300);
        mFadeAnimator.start();
        mFadeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                ImageView imageView = (ImageView) mPopupLayout.findViewById(R.id.capture_image);
                imageView.setImageDrawable(null);
                if (mPopupLayout.getParent() != null) {
                    ((ViewGroup) mPopupLayout.getParent()).removeView(mPopupLayout);
                }
            }
        });
    }

    /**
     * Slides the popup from its current translation to -200 dp over 300 ms, then clears the
     * thumbnail and detaches it. A running fade wins and this returns. A finished fade's animator
     * is dropped, and the pending fade timer is removed so it cannot start after the slide.
     */
    private void startFlyAwayAnimation() {

        if (mFadeAnimator != null && mFadeAnimator.isRunning()) {
            return;
        }

        if (mFadeAnimator != null) {
            mFadeAnimator.removeAllListeners();
            mFadeAnimator = null;
        }

        if (mPopupRunnable != null) {
            mUIHandler.removeCallbacks(mPopupRunnable);
        }

        final float startX = mPopupLayout.getTranslationX();
        final float endX = -Utility.dip2px(200.0f);

        mFlyAwayAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);

        mFlyAwayAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float curValue = (Float) animation.getAnimatedValue();
                // Linear interpolation from startX to endX. For example, starting at 40 with 200
                // dp being 400 px, halfway gives 40 + (-440 * 0.5) = -180.
                float x = startX + ((endX - startX) * curValue);
                mPopupLayout.setTranslationX(x);
            }
        });

        mFlyAwayAnimator.setDuration(300);
        mFlyAwayAnimator.start();

        mFlyAwayAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                ImageView imageView = (ImageView) mPopupLayout.findViewById(R.id.capture_image);
                imageView.setImageDrawable(null);
                if (mPopupLayout.getParent() != null) {
                    ((ViewGroup) mPopupLayout.getParent()).removeView(mPopupLayout);
                }
            }
        });

    }

}
