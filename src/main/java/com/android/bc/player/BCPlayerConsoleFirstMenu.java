/*
 * Wires the clip, talk, PTZ and playback entry buttons of the player's first console menu to a
 * delegate, and shows or hides their enclosing layouts from device capabilities. The constructor
 * finds the views and sets this object as each button's click listener. A delegate set later
 * through setPreviewFirstMenuDelegate then receives the clicks, and reloadPages refreshes which
 * entries appear.
 */
package com.android.bc.player;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.android.bc.R;

/**
 * Manage the videoplayer's first menu
 */
public class BCPlayerConsoleFirstMenu implements View.OnClickListener {
    private static final String TAG = "PreviewFirstMenu";

    private View mContentView = null;

    private View mClipLayout = null;
    private View mTalkLayout = null;
    private View mPTZLayout  = null;
    private View mHasPlaybackLayout = null;

    private ImageView mClipButton = null;
    private ImageView mTalkButton = null;
    private ImageView mPTZButton = null;
    private ImageView mPlaybackButton = null;

    /**
     * Receives the button clicks. Until it is set, clicks are logged and dropped.
     */
    private FirstMenuDelegate mFirstMenuDelegate = null;

    public interface FirstMenuDelegate {
        void onClipClick();
        void onTalkClick();
        void onPTZClick();
        void onPlaybackClick();
    }

    /**
     * With a null view only an error is logged, and no views are looked up or wired, so every view
     * field stays null.
     */
    public BCPlayerConsoleFirstMenu(View contentView) {
        if (null == contentView) {
            Log.e(TAG, "(BCPlayerConsoleFirstMenu) --- error instantiation !!! ");
        }
        else {
            mContentView = contentView;

            findViews();
            setListener();
        }
    }

    private void findViews() {
        mClipLayout = mContentView.findViewById(R.id.preview_clip_entry_layout);
        mTalkLayout = mContentView.findViewById(R.id.preview_talk_entry_layout);
        mPTZLayout = mContentView.findViewById(R.id.preview_ptz_entry_layout);
        mHasPlaybackLayout = mContentView.findViewById(R.id.preview_playback_entry_layout);

        mClipButton = (ImageView)mContentView.findViewById(R.id.preview_clip_entry_button);
        mTalkButton = (ImageView)mContentView.findViewById(R.id.preview_talk_entry_button);
        mPTZButton = (ImageView)mContentView.findViewById(R.id.preview_ptz_entry_button);
        mPlaybackButton = (ImageView)mContentView.findViewById(R.id.playback_entry_button);
    }

    private void setListener(){
        // Click listeners go on the buttons, while reloadPages switches visibility on the
        // enclosing layouts, so hiding a layout also hides its button.
        mClipButton.setOnClickListener(this);
        mTalkButton.setOnClickListener(this);
        mPTZButton.setOnClickListener(this);
        mPlaybackButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (null == mFirstMenuDelegate) {
            Log.e(TAG, "(onClick) --- mPreviewFirstMenuDelegate is null");
            return;
        }

        // Dispatches by view id. An id that is not one of the four buttons is logged as an error.
        switch (v.getId()){
            case R.id.preview_clip_entry_button:
                mFirstMenuDelegate.onClipClick();
                break;

            case R.id.preview_talk_entry_button:
                mFirstMenuDelegate.onTalkClick();
                break;

            case R.id.preview_ptz_entry_button:
                mFirstMenuDelegate.onPTZClick();
                break;

            case R.id.playback_entry_button:
                mFirstMenuDelegate.onPlaybackClick();
                break;

            default:
                Log.e(TAG, "(onClick) --- error view id");
                break;
        }
    }

    //==================================================================
    // active method
    //==================================================================
    public void reloadPages(
            boolean hasPT,
            boolean hasZoomAndFocus,
            boolean hasTalk,
            boolean hasClip,
            boolean isNeverLogin,
            boolean isAdmin,
            boolean hasPlayback,
            boolean isNoHDD,
            boolean isNeedFormat,
            boolean isIPCDevice
    ) {
        // The PTZ entry shows when hasPT or hasZoomAndFocus is true. Playback is hidden for a
        // never-logged-in device even when hasPlayback is true; with isNeverLogin=false and
        // hasPlayback=true it shows.
        mPTZLayout.setVisibility(hasPT || hasZoomAndFocus ? View.VISIBLE : View.GONE);
        mTalkLayout.setVisibility(hasTalk ? View.VISIBLE : View.GONE);
        mClipLayout.setVisibility(hasClip ? View.VISIBLE : View.GONE);
        mHasPlaybackLayout.setVisibility(isNeverLogin ? View.GONE : (hasPlayback ? View.VISIBLE : View.GONE));
    }

    // ================================================================================================================
    // Getters and Setters
    // ================================================================================================================
    public void setPreviewFirstMenuDelegate(FirstMenuDelegate firstMenuDelegate) {
        this.mFirstMenuDelegate = firstMenuDelegate;
    }
}
