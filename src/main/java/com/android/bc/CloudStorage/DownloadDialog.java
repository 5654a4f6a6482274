/*
 * A full-screen dialog that cannot be cancelled and reports a download in three modes:
 * downloading, failed and succeeded. Its views are inflated once in onCreate and reused whenever
 * the dialog is created again. show(mode, name) displays the dialog and then applies the mode. If
 * the views are not built yet, that update is stored and onCreate posts it. setProgress changes
 * the bar and the percentage text, and does nothing before the views exist. The right button is
 * passed on to the OnRetryListener, and the left button only dismisses.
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

public class DownloadDialog extends Dialog {

    public static final int DOWNLOADING = 1;
    public static final int DOWNLOAD_FAILED = 2;
    public static final int DOWNLOAD_SUCCEEDED = 3;


    /**
     * Source-only int annotation that lets lint limit the show argument to the three constants
     * above.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({DOWNLOADING, DOWNLOAD_FAILED, DOWNLOAD_SUCCEEDED})
    public @interface DownloadUiMode {
    }

    private ProgressBar mProgressBar;
    private TextView mDownloadStateTv, mDownloadFileNameTv;
    private Button mDismissBtn;
    private Button mRetryBtn;
    private LinearLayout mBottomBtnLayout;
    private View mDownloadContentView;

    /**
     * Set at the end of onCreate and never cleared; show uses it to choose between applying the
     * mode now and deferring it.
     */
    private boolean mIsCreated;

    /**
     * Holds at most one pending update; a second show before creation replaces the first, so only
     * the last mode and name are applied.
     */
    private Runnable mRunnableAfterCreated;

    private OnRetryListener mOnRetryListener;
    private View mBtnCenterDivider;

    public DownloadDialog(@NonNull Context context) {
        super(context);
    }

    public DownloadDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    protected DownloadDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestFeature has to run before setContentView, otherwise the framework rejects the
        // window feature request.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // The content view lives on across re-creations; it is detached from its old parent first
        // because a view can belong to only one parent.
        if (null != mDownloadContentView) {
            if (mDownloadContentView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mDownloadContentView.getParent()).removeView(mDownloadContentView);
            }
        }

        // Inflation, view lookup and click wiring happen only the first time, so the later modes
        // work on the same widgets.
        if (null == mDownloadContentView) {
            mDownloadContentView = LayoutInflater.from(getContext()).inflate(R.layout.download_cloud_file_dialog_layout, null);
            mProgressBar = mDownloadContentView.findViewById(R.id.progress_bar);
            mDownloadStateTv = mDownloadContentView.findViewById(R.id.state_tv);
            mDownloadFileNameTv = mDownloadContentView.findViewById(R.id.name_tv);
            mDismissBtn = mDownloadContentView.findViewById(R.id.left_btn);
            mRetryBtn = mDownloadContentView.findViewById(R.id.right_btn);
            mBtnCenterDivider = mDownloadContentView.findViewById(R.id.btn_center_divider);
            mBottomBtnLayout = mDownloadContentView.findViewById(R.id.bottom_btn_layout);

            mRetryBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnRetryListener != null) {
                        mOnRetryListener.onRetry();
                    }
                }
            });

            mDismissBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }

        setContentView(mDownloadContentView);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The window fills the screen with a transparent background, so only the inflated layout's
        // own content is drawn.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        // The back key and outside touches are ignored, so the dialog can only be closed by its
        // buttons or by code.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        mIsCreated = true;
        Log.d(this.getClass().getName(), "fortest (onCreate) --- ");

        if (null != mRunnableAfterCreated) {
            Log.d(this.getClass().getName(), "fortest (onCreate) --- null != mRunnableAfterCreated");
            // Posting makes the stored update run after onCreate has returned; clearing the field
            // makes sure it runs only once.
            new Handler().post(mRunnableAfterCreated);
            mRunnableAfterCreated = null;
        }
    }

    public void setOnRetryListener(OnRetryListener onRetryListener) {
        mOnRetryListener = onRetryListener;
    }

    public void show(final
                     @DownloadUiMode
                     int downloadState, final CharSequence message) {
        // Dialog.show creates the dialog the first time if needed; the mIsCreated check below then
        // decides whether the mode can be applied right away.
        if (!isShowing()) {
            Log.d(this.getClass().getName(), "fortest (realShow) --- show();");
            show();
        }

        Log.d(this.getClass().getName(), "fortest (show) --- downloadState , message= " + downloadState + message);
        if (!mIsCreated) {
            mRunnableAfterCreated = new Runnable() {
                @Override
                public void run() {
                    realShow(downloadState, message);
                }
            };
        } else {
            Log.d(this.getClass().getName(), "fortest (show) --- realShow(downloadState, message);");
            realShow(downloadState, message);
        }
    }


    /**
     * Expects the views from onCreate to exist; show only calls this directly once mIsCreated is
     * true.
     */
    private void realShow(int downloadState, CharSequence message) {
        if (DOWNLOAD_FAILED == downloadState) {
            mBottomBtnLayout.setVisibility(View.VISIBLE);
            mDismissBtn.setVisibility(View.VISIBLE);
            mBtnCenterDivider.setVisibility(View.VISIBLE);
            mRetryBtn.setVisibility(View.VISIBLE);
            mRetryBtn.setText(R.string.common_dialog_retry_button);
            mDismissBtn.setText(R.string.common_dialog_cancel_button);
            mDownloadStateTv.setText(R.string.remote_playback_download_dialog_download_failed);
            // The failed mode swaps in the failure drawable but keeps the current progress value,
            // so the bar stops where the download stopped.
            mProgressBar.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.downloaddialog_progressbar_fail));
        } else if (DOWNLOADING == downloadState) {
            // The downloading mode hides the buttons and resets to 0 through setProgress, which
            // also writes the state text.
            mBottomBtnLayout.setVisibility(View.GONE);
            mProgressBar.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.downloaddialog_progressbar));
            setProgress(0);
        } else {
            mBottomBtnLayout.setVisibility(View.VISIBLE);
            mDismissBtn.setVisibility(View.VISIBLE);
            mBtnCenterDivider.setVisibility(View.GONE);
            mRetryBtn.setVisibility(View.GONE);
            mDismissBtn.setText(R.string.common_dialog_ok_button);
            mDownloadStateTv.setText(R.string.remote_playback_download_dialog_downloaded);
            mProgressBar.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.downloaddialog_progressbar));
        }
        // The name text is set in every mode, so each show call replaces it.
        mDownloadFileNameTv.setText(message);
    }

    public void setProgress(int progress) {
        if (null != mDownloadStateTv && null != mProgressBar) {
            // Example: progress 45 shows the downloading text followed by " 45%"; the value itself
            // is not range-checked here.
            mDownloadStateTv.setText(Utility.getResString(R.string.remote_playback_download_dialog_downloading) + " " + progress + "%");
            mProgressBar.setProgress(progress);
        }
    }

    public interface OnRetryListener {
        void onRetry();
    }
}
