/*
 * Plays one cloud-stored video full screen in landscape and lets the user step to the previous or
 * next video in a list supplied by a CloudVideoListFetcher. A file id from the arguments is sent
 * through GetDownloadUrlRequest. GetUrlCallback parses the JSON reply into a download URL and a
 * ttl, then calls loadVideo, which hands the URL to the DLVideoView and wires its prepare, error,
 * completion and buffering callbacks. UI state is kept in mVideoState, set only by onLoading,
 * onVideoStart, onVideoPaused, onLoadFailed and stopVideo. Runnables posted on the inherited
 * mUIHandler refresh the seek bar every second, hide the tool bar after five seconds and clear the
 * URL when its ttl runs out. Pinch gestures resize the video view up to four times its first
 * measured size, and drags pan it by changing its margins.
 */
package com.android.bc.CloudStorage;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.bc.CloudStorage.bean.CloudVideoInfo;
import com.android.bc.CloudStorage.bean.DownloadUrlBean;
import com.android.bc.R;
import com.android.bc.URLRequest.VideoCloud.GetDownloadUrlRequest;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCSeekBar;
import com.android.bc.component.LoadingImage;
import com.android.bc.global.CellularDataReminder;
import com.android.bc.util.Utility;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.util.List;

/**
 * The fetcher should be set before onActivityCreated, because updateViewByFile runs only there;
 * without a list at that point the previous and next buttons stay invisible and cannot be clicked.
 */
public class CloudVideoFragment extends BCFragment {
    /**
     * onActivityCreated reads the argument under this key as a String. If it is absent or has
     * another type, the exception is swallowed and mFileId stays empty, so no URL request is sent
     * and the page stays in LOADING.
     */
    public static final String VIDEO_ID_KEY = "VIDEO_ID_KEY";

    /**
     * Delay in milliseconds between the last showTools call or tool click and the hideTools call
     * made by HideToolBarRunnable.
     */
    private static final int TOOL_BAR_HIDE_TIME = 5000;

    /**
     * onLoading sets LOADING. onVideoStart sets PLAYING, or FAILED if the view is not actually
     * playing. onVideoPaused sets PAUSED and onLoadFailed sets FAILED. stopVideo sets CLOSED only
     * when leaving a state other than CLOSED or FAILED.
     */
    public enum VIDEO_STATE{
        CLOSED, LOADING, PLAYING, PAUSED, FAILED
    }

    private LoadingImage mRefreshBtn;
    private TextView mTitleTv;
    private TextView mJumpOtherPlayerBtn;
    private BCSeekBar mSeekBar;
    private ImageView mBackImg;
    private ImageView mPlayAndPausedBtn;
    private DLVideoView mVideoView;
    private ImageView mLastBtn;
    private ImageView mNextBtn;
    private ViewGroup mCellularRemindParent;
    private ViewGroup mPlayControlLayout;
    private LinearLayout mTitleLayout;

    private PopupWindow mProgressPopupWindow;

    private View mRootView;

    private GetDownloadUrlRequest mGetDownloadUrlRequest;
    private GetUrlCallback mGetUrlCallback = new GetUrlCallback();
    private HideToolBarRunnable mHideToolBarRunnable;
    /**
     * Scheduled again with the ttl of each URL received; when it runs, the next loadVideo fetches
     * a fresh URL instead of reusing the old one.
     */
    private UrlExpiredRunnable mUrlExpiredRunnable = new UrlExpiredRunnable();
    private CloudVideoListFetcher mCloudVideoListFetcher;
    private MyCellularReminderListener mCellularReminderListener = new MyCellularReminderListener();
    private UpdateProgressRunnable mUpdateProgressRunnable;
    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleGestureDetector;
    /**
     * Both layout params objects are changed in place by the scale and scroll listeners.
     * mViewParam is captured on the first touch and mRootParam in findViews.
     */
    private ViewGroup.LayoutParams mViewParam;
    private ViewGroup.LayoutParams mRootParam;
    /**
     * Clears mIsScaling 300 ms after a pinch ends, so the scroll events that trail a pinch do not
     * pan the view.
     */
    private Runnable mRun;

    /**
     * An empty value means no usable URL is known; loadVideo then requests one instead of playing.
     */
    private String mUrl = "";
    private String mFileId = "";
    private boolean mIsScaling;
    /**
     * True while the user drags the seek bar, so UpdateProgressRunnable leaves the thumb alone.
     */
    private boolean mIsSeeking;


    private VIDEO_STATE mVideoState = VIDEO_STATE.CLOSED;

    public static final int MAX_ZOOM_SIZE = 4;
    /**
     * The unzoomed video size, taken from the measured size on the first touch and never updated
     * after that. It is the lower bound for zoom and pan, and MAX_ZOOM_SIZE times it is the upper
     * bound.
     */
    int mMinWidth = 0;
    int mMinHeight = 0;

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater,
                                       @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cloud_video_play_page, null, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Forces landscape full screen. onBackPressed and onDestroy undo these window changes.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        findViews();
        setListeners();
        try {
            mFileId = (String) getArguments().get(VIDEO_ID_KEY);
        } catch (Exception e){
            //Do nothing.
        }
        // Must run after mFileId is read, because both calls look the id up. updateViewByFile sets
        // the title and the neighbour buttons, and getVideoUrlAndPlay starts the URL request.
        updateViewByFile();
        getVideoUrlAndPlay();
        mScaleGestureDetector = new ScaleGestureDetector(getContext(), new MyScaleGestureListener());
        mGestureDetector = new GestureDetector(getContext(), new MySimpleGestureListener());
        // Returning true consumes every touch, so both detectors get the whole gesture stream. The
        // base size is captured here, lazily, because the view has been measured by the time a
        // touch arrives.
        mVideoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(mViewParam == null){
                    mViewParam = mVideoView.getLayoutParams();
                }
                if(mMinWidth == 0){
                    mMinWidth= mVideoView.getMeasuredWidth();
                    mMinHeight= mVideoView.getMeasuredHeight();
                }

                mScaleGestureDetector.onTouchEvent(event);
                mGestureDetector.onTouchEvent(event);
                return true;
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // Restores the normal window flags before leaving; onDestroy clears the full-screen flag
        // again in case the fragment goes away by another route.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        backToLastFragment();
        return true;
    }

    /**
     * Shows the loading spinner, then sends an async request whose reply arrives in
     * mGetUrlCallback. The request object is created once and reused with the new id when the user
     * switches videos. With an empty id nothing is sent and the spinner keeps running.
     */
    private void getVideoUrlAndPlay(){
        onLoading();
        if(!TextUtils.isEmpty(mFileId)){
            if(mGetDownloadUrlRequest == null){
                mGetDownloadUrlRequest = new GetDownloadUrlRequest(mFileId, mGetUrlCallback, false);
            } else {
                mGetDownloadUrlRequest.setFileId(mFileId);
            }
            mGetDownloadUrlRequest.sendRequestAsync();
        }
    }

    /**
     * Every click on the play or back button restarts the five-second hide timer, so the tool bar
     * stays up while it is being used.
     */
    private class ToolOnClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            restartHideToolBarWithDelayRunnable();
            if(v == mPlayAndPausedBtn){
                onPlayAndPausedClick();
            } else if(v == mBackImg){
                onBackPressed();
            }
        }
    }

    private void setListeners() {
        ToolOnClickListener toolOnClickListener = new ToolOnClickListener();
        mBackImg.setOnClickListener(toolOnClickListener);
        mSeekBar.setOnSeekBarChangeListener(new BCSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(BCSeekBar seekBar, int progress, boolean fromUser) {
                // The seek bar max is set to the duration in startVideo, so progress is in
                // milliseconds. The method returns early until the popup exists and has a measured
                // size.
                int totalLength = mVideoView.getDuration();
                if(totalLength > 0){
                    int currentLength = progress;
                    if(mProgressPopupWindow == null){
                        Log.e(getClass().getName(), "(onProgressChanged) --- null == mProgressPopupWindow");
                        return;
                    }
                    View contentView = mProgressPopupWindow.getContentView();
                    if(contentView == null){
                        Log.e(getClass().getName(), "(onProgressChanged) --- contentView is null");
                        return;
                    }
                    if(contentView.getMeasuredWidth() == 0){
                        return;
                    }
                    TextView progressTextView = (TextView) contentView.findViewById(R.id.current_progress);
                    if(!mProgressPopupWindow.isShowing()){
                        // Places the popup centred over the seek bar. The negative y offset lifts
                        // it above the bar by the popup height, the bar height and a 20-unit gap
                        // converted by Utility.dip2sp.
                        mProgressPopupWindow.showAsDropDown(mSeekBar, (mSeekBar.getMeasuredWidth() - contentView.getMeasuredWidth()) / 2,
                                -Utility.dip2sp(20.0F) - contentView.getMeasuredHeight() - mSeekBar.getMeasuredHeight());
                    }
                    if(progressTextView != null){
                        DecimalFormat df = new DecimalFormat("00");
                        // Example: total 125000 ms gives 125000/60000 = 2 and 125 % 60 = 5, so
                        // "02:05"; progress 61500 ms gives "01:01", and the text reads
                        // "01:01/02:05".
                        long totalLengthMin = totalLength/60000;
                        long totalLengthSecond = (totalLength/1000) % 60;
                        long currentLengthMin = currentLength/60000;
                        long currentLengthSecond = (currentLength/1000) % 60;
                        String progressText = df.format(currentLengthMin)  + ":" + df.format(currentLengthSecond) +
                                "/" + df.format(totalLengthMin) + ":" + df.format(totalLengthSecond);
                        progressTextView.setText(progressText);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(BCSeekBar seekBar) {
                // Setting this first stops UpdateProgressRunnable from moving the thumb under the
                // user's finger.
                mIsSeeking = true;
                if(mProgressPopupWindow == null){
                    // The popup is built once, on the first drag. measure(0,0) gives its content a
                    // measured size before it is ever shown, which onProgressChanged needs in
                    // order to position it.
                    View popLayout = View.inflate(getContext(), R.layout.current_progress_layout, null);
                    mProgressPopupWindow = new PopupWindow(popLayout, ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, true);
                    mProgressPopupWindow.setBackgroundDrawable(new ColorDrawable());
                    popLayout.measure(0, 0);
                    mProgressPopupWindow.setTouchable(true);
                    mProgressPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // Outside touches are consumed only while the popup is not focusable;
                            // otherwise the popup handles them normally.
                            if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                                if(!mProgressPopupWindow.isFocusable()){
                                    return true;
                                }
                            }

                            return false;
                        }
                    });
                }
            }

            @Override
            public void onStopTrackingTouch(BCSeekBar seekBar) {
                // Progress and seekTo share millisecond units, because the seek bar max equals the
                // video duration.
                mVideoView.seekTo((int)seekBar.getProgress());
                if(mProgressPopupWindow != null){
                    mProgressPopupWindow.dismiss();
                }
                mIsSeeking = false;
            }
        });
        mPlayAndPausedBtn.setOnClickListener(toolOnClickListener);
        mRefreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refresh acts only after a failure. loadVideo(0) reuses mUrl if it has not
                // expired, and otherwise fetches a new URL.
                if(mVideoState == VIDEO_STATE.FAILED){
                    onLoading();
                    loadVideo(0);
                }
            }
        });
        mLastBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a list there is nowhere to step to, so both buttons are hidden.
                if(mCloudVideoListFetcher == null || mCloudVideoListFetcher.getCloudVideoInfoList() == null){
                    mLastBtn.setVisibility(View.INVISIBLE);
                    mNextBtn.setVisibility(View.INVISIBLE);
                    return;
                }
                List<CloudVideoInfo> cloudVideoInfoList = mCloudVideoListFetcher.getCloudVideoInfoList();
                boolean isHasLast = false;
                boolean isHasNext = false;
                String fileIdBefore = mFileId;
                CloudVideoInfo cloudVideoInfo = null;
                for(int i=0; i<cloudVideoInfoList.size(); i++){
                    // Finds the current id at an index above 0 and moves to the entry before it.
                    // Example: with three entries and the current one at index 1, the new index is
                    // 0, so previous is hidden and next is shown. If the id is not found, both
                    // flags stay false and both buttons are hidden.
                    if(mFileId.equals("" + cloudVideoInfoList.get(i).id) && i > 0){
                        cloudVideoInfo = cloudVideoInfoList.get(i - 1);
                        mFileId = "" + cloudVideoInfo.id;
                        if((i-1) > 0){
                            isHasLast = true;
                        }
                        if((i-1) < cloudVideoInfoList.size() - 1){
                            isHasNext = true;
                        }
                        break;
                    }
                }
                mLastBtn.setVisibility(isHasLast ? View.VISIBLE : View.INVISIBLE);
                mNextBtn.setVisibility(isHasNext ? View.VISIBLE : View.INVISIBLE);
                if(cloudVideoInfo != null){
                    updateFileName(cloudVideoInfo.getFileNameNotEmpty());
                }
                // Playback is reset and a new URL fetched only when the id really changed. The
                // seek bar goes back to 0 before the new video loads.
                if(fileIdBefore != null && !fileIdBefore.equals(mFileId) && !TextUtils.isEmpty(mFileId)){
                    mVideoView.setVisibility(View.GONE);
                    mVideoView.setVisibility(View.VISIBLE);
                    pauseVideo();
                    mSeekBar.setProgress(0);
                    getVideoUrlAndPlay();
                }
            }
        });
        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mCloudVideoListFetcher == null || mCloudVideoListFetcher.getCloudVideoInfoList() == null){
                    mLastBtn.setVisibility(View.INVISIBLE);
                    mNextBtn.setVisibility(View.INVISIBLE);
                    return;
                }
                List<CloudVideoInfo> cloudVideoInfoList = mCloudVideoListFetcher.getCloudVideoInfoList();
                boolean isHasLast = false;
                boolean isHasNext = false;
                String fileIdBefore = mFileId;
                CloudVideoInfo cloudVideoInfo = null;
                for(int i=0; i<cloudVideoInfoList.size(); i++){
                    // Mirror of the previous-button search. Example: with three entries and the
                    // current one at index 1, the new index is 2, so previous is shown and next is
                    // hidden because 2 is not below 2.
                    if(mFileId.equals("" + cloudVideoInfoList.get(i).id) && i < cloudVideoInfoList.size() - 1){
                        mFileId = "" + cloudVideoInfoList.get(i + 1).id;
                        cloudVideoInfo = cloudVideoInfoList.get(i + 1);
                        if((i + 1) > 0){
                            isHasLast = true;
                        }
                        if((i + 1) < cloudVideoInfoList.size() - 1){
                            isHasNext = true;
                        }
                        break;
                    }
                }
                mLastBtn.setVisibility(isHasLast ? View.VISIBLE : View.INVISIBLE);
                mNextBtn.setVisibility(isHasNext ? View.VISIBLE : View.INVISIBLE);
                if(cloudVideoInfo != null){
                    updateFileName(cloudVideoInfo.getFileNameNotEmpty());
                }
                if(fileIdBefore != null && !fileIdBefore.equals(mFileId) && !TextUtils.isEmpty(mFileId)){
                    pauseVideo();
                    mVideoView.setVisibility(View.GONE);
                    mVideoView.setVisibility(View.VISIBLE);
                    mSeekBar.setProgress(0);
                    getVideoUrlAndPlay();
                }
            }
        });
        mJumpOtherPlayerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storing true here makes later successful URL replies show this button at once,
                // since onConfirm reads the same key.
                Utility.setShareFileData(getContext(),
                        "SP_KEY_IS_SHOW_OPEN_CLOUD_VIDEO_WITH_OTHER_APP", true);
                // Hands the current download URL to any app that handles mp4 video views.
                Uri uri = Uri.parse(mUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Log.v("URI:::::::::", uri.toString());
                intent.setDataAndType(uri, "video/mp4");
                startActivity(intent);
            }
        });
    }

    private void updateFileName(String fileName){
        mTitleTv.setText(fileName);
    }

    /**
     * Needs getView, so it can run only after onCreateView. The cellular reminder registered here
     * is unregistered in onDestroy.
     */
    private void findViews() {
        View view = getView();
        mVideoView = (DLVideoView) view.findViewById(R.id.video_view);
        mTitleLayout = (LinearLayout)view.findViewById(R.id.title_layout);
        mTitleTv = (TextView) view.findViewById(R.id.video_name);
        mBackImg = (ImageView) view.findViewById(R.id.back_button);
        mSeekBar = (BCSeekBar) view.findViewById(R.id.video_seek_bar);
        mPlayAndPausedBtn = (ImageView) view.findViewById(R.id.play_paused_btn);
        mRefreshBtn = (LoadingImage) view.findViewById(R.id.refresh_btn);
        mRefreshBtn.setLoadImgRes(R.drawable.player_progress);
        mLastBtn = (ImageView) view.findViewById(R.id.last_btn);
        mNextBtn = (ImageView) view.findViewById(R.id.next_btn);
        mPlayControlLayout = (ViewGroup) view.findViewById(R.id.play_control_tool);
        mCellularRemindParent = (ViewGroup) view.findViewById(R.id.cellular_remind_parent);
        mJumpOtherPlayerBtn = (TextView) view.findViewById(R.id.jump_to_player_btn);
        mRootView = view.findViewById(R.id.root_view);
        mRootParam = mRootView.getLayoutParams();
        CellularDataReminder.getInstance().registerView(mCellularRemindParent, mCellularReminderListener);
    }

    /**
     * Ids are compared as strings built from CloudVideoInfo.id. Example: with five entries and the
     * match at index 0, previous is hidden and next is shown.
     */
    private void updateViewByFile(){
        if(mCloudVideoListFetcher == null || mCloudVideoListFetcher.getCloudVideoInfoList() == null){
            mLastBtn.setVisibility(View.INVISIBLE);
            mNextBtn.setVisibility(View.INVISIBLE);
            return;
        }
        List<CloudVideoInfo> cloudVideoInfoList = mCloudVideoListFetcher.getCloudVideoInfoList();
        boolean isHasLast = false;
        boolean isHasNext = false;
        CloudVideoInfo currentFileInfo = null;
        for(int i=0; i<cloudVideoInfoList.size(); i++){
            if(mFileId.equals("" + cloudVideoInfoList.get(i).id)){
                currentFileInfo = cloudVideoInfoList.get(i);
                if(i > 0){
                    isHasLast = true;
                }
                if(i < cloudVideoInfoList.size() - 1){
                    isHasNext = true;
                }
                break;
            }
        }
        if(currentFileInfo != null){
            mTitleTv.setText(currentFileInfo.getFileNameNotEmpty());
        }
        mLastBtn.setVisibility(isHasLast ? View.VISIBLE : View.INVISIBLE);
        mNextBtn.setVisibility(isHasNext ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * When the cellular reminder asks to remind, nothing is loaded;
     * MyCellularReminderListener.onStartClicked calls this again later. With an empty URL a new
     * one is fetched, and the callback reloads from 0, so a nonzero progressToPlay is not kept on
     * that path.
     */
    private void loadVideo(final int progressToPlay) {
        if(!CellularDataReminder.getInstance().shouldRemindCellularData()) {
            if (TextUtils.isEmpty(mUrl)) {
                getVideoUrlAndPlay();
            } else {
                mVideoView.setVideoPath(mUrl);
                // Starts first and then seeks, so the saved position is applied to a playing
                // video.
                mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        Log.d(getClass().getName(), "fortest (onPrepared) ---  hide loading");
                        startVideo();
                        if(progressToPlay != 0){
                            mVideoView.seekTo(progressToPlay);
                        }

                    }
                });
                mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        onLoadFailed();
                        return true;
                    }
                });
                mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        Log.d(getClass().getName(), "fortest (onCompletion) --- ");
                        showTools();
                        // Leaves the thumb at the end and switches to PAUSED, so the play button
                        // calls continueVideo.
                        mSeekBar.setProgress(mVideoView.getDuration());
                        onVideoPaused();
                    }
                });
                // Buffering info is only listened for on API 17 and above. Stalls switch the UI to
                // loading, and the end of buffering re-checks playback through onVideoStart.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    mVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(MediaPlayer mp, int what, int extra) {
                            switch (what) {
                                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                                    Log.d(getClass().getName(), "fortest (onInfo) --- show loading");
                                    onLoading();
                                    break;
                                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                                    Log.d(getClass().getName(), "fortest (onInfo) --- hide loading");
                                    onVideoStart();
                                    break;
                            }
                            return false;
                        }
                    });
                }
            }
        }
    }

    /**
     * The seek bar max is set from the duration only after start, once the prepared player knows
     * it. showTools also starts the hide timer.
     */
    private void startVideo(){
        mVideoView.start();
        onVideoStart();
        mSeekBar.setMax(mVideoView.getDuration());
        showTools();
    }

    @Override
    public void onPause() {
        // Skipped when already paused, to avoid a second pause call; any other state, including
        // LOADING or FAILED, becomes PAUSED.
        if(mVideoState != VIDEO_STATE.PAUSED){
            pauseVideo();
        }
        super.onPause();
    }

    private void pauseVideo(){
        mVideoView.pause();
        onVideoPaused();
    }

    private void stopVideo(){
        // From CLOSED or FAILED nothing is done. Otherwise any pending URL request is cancelled,
        // so a late reply cannot restart playback, and state becomes CLOSED, where a play click
        // calls loadVideo(0).
        if(VIDEO_STATE.CLOSED != mVideoState && VIDEO_STATE.FAILED != mVideoState) {
            if (mGetDownloadUrlRequest != null) {
                mGetDownloadUrlRequest.cancelTask();
            }
            if (mVideoView.isPlaying()) {
                mVideoView.stopPlayback();
            }
            mVideoState = VIDEO_STATE.CLOSED;
            mPlayAndPausedBtn.setVisibility(View.VISIBLE);
            mPlayAndPausedBtn.setSelected(false);
            mRefreshBtn.setVisibility(View.GONE);
            stopUpdatingProgress();
        }
    }

    private void continueVideo(){
        mVideoView.start();
        onVideoStart();
    }

    private void onVideoStart(){
        // Guards against start having no effect: if the view is not playing, the UI goes to the
        // failed state instead of showing playing.
        if(mVideoView.isPlaying()){
            mVideoState = VIDEO_STATE.PLAYING;
            mPlayAndPausedBtn.setVisibility(View.VISIBLE);
            mPlayAndPausedBtn.setSelected(true);
            mRefreshBtn.setVisibility(View.GONE);
            startUpdatingProgress();
        } else {
            onLoadFailed();
        }
    }

    private void onVideoPaused(){
        mVideoState = VIDEO_STATE.PAUSED;
        mPlayAndPausedBtn.setVisibility(View.VISIBLE);
        mPlayAndPausedBtn.setSelected(false);
        mRefreshBtn.setVisibility(View.GONE);
        stopUpdatingProgress();
    }

    /**
     * The refresh button is shown still, as a retry control. The jump button appears only when a
     * URL is known to pass to another player.
     */
    private void onLoadFailed(){
        mVideoState = VIDEO_STATE.FAILED;
        mPlayAndPausedBtn.setVisibility(View.GONE);
        mRefreshBtn.setVisibility(View.VISIBLE);
        mRefreshBtn.stopAnimation();
        showTools();
        if(!TextUtils.isEmpty(mUrl)){
            mJumpOtherPlayerBtn.setVisibility(View.VISIBLE);
        }
    }

    private void onLoading(){
        mVideoState = VIDEO_STATE.LOADING;
        mPlayAndPausedBtn.setVisibility(View.GONE);
        mRefreshBtn.setVisibility(View.VISIBLE);
        mRefreshBtn.startAnimation();
        mJumpOtherPlayerBtn.setVisibility(View.GONE);
    }


    /**
     * Removing first keeps a single update loop; posting twice would run two loops, each posting
     * itself again.
     */
    private void startUpdatingProgress(){
        stopUpdatingProgress();
        if(mUpdateProgressRunnable == null){
             mUpdateProgressRunnable = new UpdateProgressRunnable();
        }
        mUIHandler.post(mUpdateProgressRunnable);
    }

    private void stopUpdatingProgress(){
        if(mUpdateProgressRunnable != null){
            mUIHandler.removeCallbacks(mUpdateProgressRunnable);
        }
    }

    private class UpdateProgressRunnable implements Runnable{

        @Override
        public void run() {
            if(!mIsSeeking){
                int currentProgress = mVideoView.getCurrentPosition();
                mSeekBar.setProgress(currentProgress);
            }
            int bufferPercent = mVideoView.getBufferPercentage();
            mSeekBar.setSecondProgress(bufferPercent);
            mUIHandler.postDelayed(this, 1000);
        }
    }

    @Override
    public void onDestroy() {
        // Cancels the pending URL expiry and the reminder registration before teardown.
        // setFlags(0, FLAG_FULLSCREEN) clears only the full-screen bit.
        mUIHandler.removeCallbacks(mUrlExpiredRunnable);
        CellularDataReminder.getInstance().unregisterView(mCellularRemindParent);
        super.onDestroy();
        if(getActivity() != null){
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            getActivity().getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    private void onPlayAndPausedClick(){
        // PLAYING pauses and CLOSED loads from 0. Any other state resumes; the button is hidden in
        // LOADING and FAILED, so in practice this branch serves PAUSED.
        if(mVideoState == VIDEO_STATE.PLAYING){
            pauseVideo();
        } else if(mVideoState == VIDEO_STATE.CLOSED){
            loadVideo(0);
        } else {
            continueVideo();
        }
    }

    private class GetUrlCallback implements BaseRequest.Delegate{

        @Override
        public void onConfirm(String body) {
            try{
                Gson gson = new Gson();
                DownloadUrlBean downloadUrlBean =  gson.fromJson(body, DownloadUrlBean.class);
                if(downloadUrlBean != null && !TextUtils.isEmpty(downloadUrlBean.url)){
                    mUrl = downloadUrlBean.url;
                    loadVideo(0);
                    boolean isShowOpenWithOtherApp = (boolean)Utility.getShareFileData(getContext(),
                            "SP_KEY_IS_SHOW_OPEN_CLOUD_VIDEO_WITH_OTHER_APP", false);
                    if(isShowOpenWithOtherApp){
                        mJumpOtherPlayerBtn.setVisibility(View.VISIBLE);
                    }
                    mUIHandler.removeCallbacks(mUrlExpiredRunnable);
                    mUIHandler.postDelayed(mUrlExpiredRunnable, downloadUrlBean.ttl);
                    Log.d(getClass().getName(), "fortest (onConfirm) --- mUrl = " + mUrl +
                            ";  delay = " +  (downloadUrlBean.ttl/360L));
                } else {
                    onGetUrlFailed();
                }
            } catch (Exception e){
                onGetUrlFailed();
            }
        }

        @Override
        public void onReject(int errorCode, String body) {
            onGetUrlFailed();
        }

        private void onGetUrlFailed(){
            onLoadFailed();
        }
    }

    private class UrlExpiredRunnable implements Runnable{

        @Override
        public void run() {
            mUrl = "";
        }
    }

    public class HideToolBarRunnable implements Runnable{

        @Override
        public void run() {
            hideTools();
        }
    }

    private class MyScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener{
        /**
         * mW and mH hold the zoomed size during a pinch. xPercent and yPercent give the focus
         * point as a fraction of the view size, and the two margin fields build up the pan offset.
         */
        private float mW;
        private float mH;
        private float xPercent = 0;
        private float yPercent = 0;
        private float leftMarginPressed = 0;
        private float topMarginPressed = 0;

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The size is scaled by the gesture factor and clamped between the base size and
            // MAX_ZOOM_SIZE times it. Example: base 1000 wide, current 3800, factor 1.2 gives
            // 4560, clamped to 4000.
            float oldW = mW;
            float oldH = mH;
            mW *= detector.getScaleFactor();
            mH *= detector.getScaleFactor();
            boolean isBackToOriginSize = false;
            if(mW <= mMinWidth){
                mW = mMinWidth;
                mH = mMinHeight;
                isBackToOriginSize = true;
            }
            mW = Math.min(mW, mMinWidth * MAX_ZOOM_SIZE);
            mH = Math.min(mH, mMinHeight * MAX_ZOOM_SIZE);
            // When the previous width equals the base width, the new size is kept in mW and mH but
            // not applied; the next onScale applies it along with its own change.
            if(oldW == mMinWidth){
                //No need to adjust.
                return true;
            }

            // Shifting the margins by the focus fraction of the size change keeps the pinch point
            // roughly in place. Example: focus at 25% and width going from 1000 to 1200 gives a
            // dxLeft of 0.25 * -200 = -50.
            float dxLeft = xPercent * (oldW - mW);
            float dyTop = yPercent * (oldH - mH);
            Log.d(getClass().getName(), "fortest (onScale) --- width diff" + (oldW - mW));
            if(mViewParam instanceof ViewGroup.MarginLayoutParams){
                if(isBackToOriginSize){
                    leftMarginPressed = 0;
                    topMarginPressed = 0;
                } else {
                    leftMarginPressed += dxLeft;
                    topMarginPressed += dyTop;
                    Log.d(getClass().getName(), "fortest (onScale) --- "+ dxLeft + "; dyTop = " + dyTop);
                }


                // Margins stay between base size minus zoomed size and 0, so the enlarged view
                // always covers the base area. Example: mW 1200 with base 1000 keeps leftMargin
                // within -200 to 0.
                leftMarginPressed = Math.min(0, leftMarginPressed);
                topMarginPressed = Math.min(0, topMarginPressed);
                leftMarginPressed = Math.max(leftMarginPressed, mMinWidth - mW);
                topMarginPressed = Math.max(topMarginPressed, mMinHeight - mH);

                ((ViewGroup.MarginLayoutParams) mViewParam).leftMargin = (int) leftMarginPressed;
                ((ViewGroup.MarginLayoutParams) mViewParam).topMargin = (int) topMarginPressed;
            }
            // The root view and the video view are resized together so the container grows with
            // the zoomed video.
            mRootParam.width = (int) mW;
            mRootParam.height = (int) mH;

            mViewParam.width = (int) mW;
            mViewParam.height = (int) mH;
            mVideoView.setLayoutParams(mViewParam);
            mRootView.setLayoutParams(mRootParam);

            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // A pending reset of mIsScaling from an earlier pinch is cancelled, so the flag stays
            // true for the whole new gesture.
            if(mRun != null){
                mUIHandler.removeCallbacks(mRun);
                mRun = null;
            }
            mIsScaling = true;
            // The focus fraction uses the view size at the start of the pinch. Touch coordinates
            // come from the video view's own listener, so they are relative to that view.
            mW = mVideoView.getWidth();
            mH = mVideoView.getHeight();
            xPercent = detector.getFocusX() / mW;
            yPercent = detector.getFocusY() / mH;
            if(mViewParam instanceof ViewGroup.MarginLayoutParams){
                leftMarginPressed = ((ViewGroup.MarginLayoutParams) mViewParam).leftMargin;
                topMarginPressed = ((ViewGroup.MarginLayoutParams) mViewParam).topMargin;
            }

            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            if (mRun == null) {
                mRun = new Runnable() {
                    public void run() {
                        mIsScaling = false;
                    }
                };
            }
            mUIHandler.postDelayed(mRun, 300);
        }
    }

    private class MySimpleGestureListener extends GestureDetector.SimpleOnGestureListener{
        int leftMarPressed = 0;
        int topMarPressed = 0;

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // The seek bar's visibility tells whether the tool bar is currently shown.
            if(mSeekBar.getVisibility() == View.VISIBLE){
                hideTools();
            } else {
                showTools();
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Panning works only when the view is larger than the base size in both directions and
            // no pinch has just happened. Raw screen coordinates are used because the view moves
            // under the finger, which would shift view-relative coordinates.
            if(!mIsScaling){
                ViewGroup.LayoutParams layoutParams = mVideoView.getLayoutParams();
                if(layoutParams instanceof ViewGroup.MarginLayoutParams){
                    ViewGroup.MarginLayoutParams parms = (ViewGroup.MarginLayoutParams) layoutParams;
                    int w = mVideoView.getWidth();
                    int h = mVideoView.getHeight();
                    if(w > mMinWidth && h > mMinHeight){
                        float marLeft = leftMarPressed  + e2.getRawX() - e1.getRawX();
                        float marTop = topMarPressed  + e2.getRawY() - e1.getRawY();
                        // Same clamp as in onScale: the margin stays between base size minus
                        // current size and 0. Example: width 1500 and base 1000 allow -500 to 0.
                        float minMarginLeft = mMinWidth - w;
                        float minMarginTop = mMinHeight - h;
                        marLeft = Math.min(marLeft, 0);
                        marTop = Math.min(marTop, 0);
                        marLeft = Math.max(marLeft, minMarginLeft);
                        marTop = Math.max(marTop, minMarginTop);
                        if(marLeft != parms.leftMargin || marTop != parms.topMargin){
                            parms.leftMargin = (int) marLeft;
                            parms.topMargin = (int)marTop;
                            mVideoView.setLayoutParams(parms);
                        }
                    }
                }
            }
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Records the margins at touch-down as the starting point for onScroll. Returning true
            // lets GestureDetector go on to deliver scroll and tap events.
            ViewGroup.LayoutParams layoutParams = mVideoView.getLayoutParams();
            if(layoutParams instanceof ViewGroup.MarginLayoutParams){
                ViewGroup.MarginLayoutParams parms = (ViewGroup.MarginLayoutParams) layoutParams;
                leftMarPressed = parms.leftMargin;
                topMarPressed = parms.topMargin;
            }
            return true;
        }
    }

    /**
     * Removing before posting ensures only the newest five-second timer is pending.
     */
    private void restartHideToolBarWithDelayRunnable(){
        mUIHandler.removeCallbacks(mHideToolBarRunnable);
        if(mHideToolBarRunnable == null){
            mHideToolBarRunnable = new HideToolBarRunnable();
        }
        mUIHandler.postDelayed(mHideToolBarRunnable, TOOL_BAR_HIDE_TIME);
    }

    private void showTools(){
        mSeekBar.setVisibility(View.VISIBLE);
        mTitleLayout.setVisibility(View.VISIBLE);
        mPlayControlLayout.setVisibility(View.VISIBLE);
        restartHideToolBarWithDelayRunnable();
    }

    private void hideTools(){
        mSeekBar.setVisibility(View.GONE);
        // Play controls stay visible unless playing, so a paused or failed user can still reach
        // the play or refresh button.
        if(mVideoState == VIDEO_STATE.PLAYING){
            mPlayControlLayout.setVisibility(View.GONE);
        }
        mTitleLayout.setVisibility(View.GONE);
        mUIHandler.removeCallbacks(mHideToolBarRunnable);
    }

    private class MyCellularReminderListener implements CellularDataReminder.ReminderListener{
        /**
         * Playback position in milliseconds saved when the cellular reminder stopped playback, and
         * used when the user chooses to continue.
         */
        private int progressWhenStopped;

        @Override
        public void onBlankClicked() {
            if(mSeekBar.getVisibility() == View.VISIBLE){
                hideTools();
            } else {
                showTools();
            }
        }

        @Override
        public void onStartClicked() {
            Log.d(getClass().getName(), "fortest (onStartClicked) --- ");
            loadVideo(progressWhenStopped);
        }

        @Override
        public void onDismiss() {

        }

        @Override
        public void onRemind() {
            Log.d(getClass().getName(), "fortest (onRemind) --- " + mVideoView.getCurrentPosition());
            // The position is read before stopVideo, which may stop playback.
            progressWhenStopped = mVideoView.getCurrentPosition();
            stopVideo();
        }
    }

    /**
     * Supplies the ordered list in which the previous and next buttons step; entries are matched
     * to the current video by their id turned into a string.
     */
    public interface CloudVideoListFetcher{
        List<CloudVideoInfo> getCloudVideoInfoList();
    }

    public void setCloudVideoListFetcher(CloudVideoListFetcher cloudVideoListFetcher) {
        mCloudVideoListFetcher = cloudVideoListFetcher;
    }
}
