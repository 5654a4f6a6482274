/*
 * A full-screen dialog that cannot be cancelled and first offers to upgrade a device, then shows
 * the upload progress. It has four modes: ready, uploading, failed, and a final tip for any other
 * value. Views are inflated once in onCreate; a show made before creation stores its update, and
 * onCreate posts it. The right button always calls onStart, both as "upgrade" and as "retry". The
 * left button dismisses and calls onIgnore only when the last mode applied was READY_TO_UPLOAD.
 * show reports any exception as a false return instead of throwing.
 */
package com.android.bc.CloudStorage;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.util.Utility;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class UrgentUploadUpdateDialog extends Dialog {

    public static final int UPLOADING = 1;
    public static final int UPLOADING_FAILED = 2;
    public static final int UPLOADING_SUCCEEDED = 3;
    public static final int READY_TO_UPLOAD = 4;


    /**
     * Source-only int annotation that lets lint limit the show argument to the four constants
     * above.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({UPLOADING, UPLOADING_FAILED, UPLOADING_SUCCEEDED, READY_TO_UPLOAD})
    public @interface DownloadUiMode {
    }

    private ProgressBar mProgressBar;
    private TextView mDownloadStateTv;
    private Button mDismissBtn;
    private Button mRetryBtn;
    private LinearLayout mBottomBtnLayout;
    private View mDownloadContentView;

    private boolean mIsCreated;

    private Runnable mRunnableAfterCreated;

    private OperationListener mOperationListener;
    private View mBtnCenterDivider;

    /**
     * Read when the ready mode is applied, so it must be set before show(READY_TO_UPLOAD); by
     * default it formats an empty name into the message.
     */
    private String deviceName = "";

    public UrgentUploadUpdateDialog(@NonNull Context context) {
        super(context);
    }

    public UrgentUploadUpdateDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    protected UrgentUploadUpdateDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // The content view is reused across re-creations and must be removed from its old parent
        // first, since a view can have only one parent.
        if (null != mDownloadContentView) {
            if (mDownloadContentView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mDownloadContentView.getParent()).removeView(mDownloadContentView);
            }
        }

        if (null == mDownloadContentView) {
            mDownloadContentView = LayoutInflater.from(getContext()).inflate(R.layout.urgent_upload_update_dialog, null);
            mProgressBar = mDownloadContentView.findViewById(R.id.progress_bar);
            mDownloadStateTv = mDownloadContentView.findViewById(R.id.state_tv);
            mDismissBtn = mDownloadContentView.findViewById(R.id.left_btn);
            mRetryBtn = mDownloadContentView.findViewById(R.id.right_btn);
            mBtnCenterDivider = mDownloadContentView.findViewById(R.id.btn_center_divider);
            mBottomBtnLayout = mDownloadContentView.findViewById(R.id.bottom_btn_layout);

            // One handler serves both the ready mode's upgrade button and the failed mode's retry
            // button; the listener cannot tell them apart.
            mRetryBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOperationListener != null) {
                        mOperationListener.onStart();
                    }
                }
            });

            mDismissBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog closes in every mode, but only dismissing from the ready prompt
                    // counts as ignoring the upgrade.
                    dismiss();
                    Log.d(this.getClass().getName(), "fortest (onClick) --- mDownloadState = " + mDownloadState);
                    if (mDownloadState == READY_TO_UPLOAD) {
                        if (mOperationListener != null) {
                            mOperationListener.onIgnore();
                        }
                    }
                }
            });
        }

        setContentView(mDownloadContentView);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        mIsCreated = true;
        Log.d(this.getClass().getName(), "fortest (onCreate) --- ");

        // Posting runs the stored update after onCreate returns, and clearing the field means it
        // runs once.
        if (null != mRunnableAfterCreated) {
            Log.d(this.getClass().getName(), "fortest (onCreate) --- null != mRunnableAfterCreated");
            new Handler().post(mRunnableAfterCreated);
            mRunnableAfterCreated = null;
        }
    }

    public void setOperationListener(OperationListener onRetryListener) {
        mOperationListener = onRetryListener;
    }

    /**
     * Stays READY_TO_UPLOAD until realShow first runs, so the left button's onIgnore check sees
     * "ready" before any mode is applied.
     */
    private int mDownloadState = READY_TO_UPLOAD;

    /**
     * @return whether the dialog could be shown
     */
    public boolean show(final
                        @DownloadUiMode
                        int state) {

        // Any exception thrown while showing or applying the mode is caught here and turned into a
        // false return.
        try {
            if (!isShowing()) {
                Log.d(this.getClass().getName(), "fortest (realShow) --- show();");
                show();
            }

            Log.d(this.getClass().getName(), "fortest (show) --- downloadState , message= " + state);
            if (!mIsCreated) {
                mRunnableAfterCreated = new Runnable() {
                    @Override
                    public void run() {
                        realShow(state);
                    }
                };
            } else {
                Log.d(this.getClass().getName(), "fortest (show) --- realShow(downloadState, message);");
                realShow(state);
            }
            // Also returns true when the mode was only stored for after onCreate and has not been
            // applied yet.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    private void realShow(int state) {
        // Made visible first because the ready branch hides it; without this it would stay hidden
        // after going from ready to uploading.
        mProgressBar.setVisibility(View.VISIBLE);
        // Recorded before branching so the left button later knows whether the dialog was in ready
        // mode.
        mDownloadState = state;
        if (UPLOADING_FAILED == state) {
            mBottomBtnLayout.setVisibility(View.VISIBLE);
            mDismissBtn.setVisibility(View.VISIBLE);
            mBtnCenterDivider.setVisibility(View.VISIBLE);
            mRetryBtn.setVisibility(View.VISIBLE);
            mRetryBtn.setText(R.string.common_dialog_retry_button);
            mDismissBtn.setText(R.string.common_dialog_cancel_button);
            mDownloadStateTv.setText(R.string.common_view_upload_failed);
            mProgressBar.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.downloaddialog_progressbar_fail));
        } else if (UPLOADING == state) {
            mBottomBtnLayout.setVisibility(View.GONE);
            mProgressBar.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.downloaddialog_progressbar));
            mDownloadStateTv.setText(R.string.common_view_uploading_not_out_of_app);
            // Resets the bar to 0 and writes the uploading text again, now followed by " 0%".
            setProgress(0);
        } else if (READY_TO_UPLOAD == state) {
            mBottomBtnLayout.setVisibility(View.VISIBLE);
            mDismissBtn.setVisibility(View.VISIBLE);
            mBtnCenterDivider.setVisibility(View.VISIBLE);
            mRetryBtn.setVisibility(View.VISIBLE);
            mDismissBtn.setText(R.string.common_ignore);
            mRetryBtn.setText(R.string.common_view_upgrade_button);
            // The format string gets deviceName as its single argument; a device named "Cam1"
            // appears in the upgrade prompt.
            mDownloadStateTv.setText(String.format(Utility.getResString(R.string.update_device_dialog_message), deviceName));
            mProgressBar.setVisibility(View.GONE);
        } else {
            mBottomBtnLayout.setVisibility(View.VISIBLE);
            mDismissBtn.setVisibility(View.VISIBLE);
            mBtnCenterDivider.setVisibility(View.GONE);
            mRetryBtn.setVisibility(View.GONE);
            mDismissBtn.setText(R.string.common_i_got_it_button);
            mDownloadStateTv.setText(R.string.common_view_upgrade_tip);
            mProgressBar.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.downloaddialog_progressbar));
        }
    }

    public void setProgress(int progress) {
        if (null != mDownloadStateTv && null != mProgressBar) {
            // Example: progress 80 gives the uploading text plus " 80%"; it does nothing before
            // onCreate has looked up the views.
            mDownloadStateTv.setText(Utility.getResString(R.string.common_view_uploading_not_out_of_app) + " " + progress + "%");
            mProgressBar.setProgress(progress);
        }
    }

    public interface OperationListener {
        void onStart();

        void onIgnore();
    }
}
