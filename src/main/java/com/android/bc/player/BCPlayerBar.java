/*
 * Drives the player's toolbar and top panel. It binds buttons found under a supplied content view
 * and forwards taps to an IPlayerBarDelegate. It refreshes each control's visibility, icon and
 * selected state from an IPlayerChannelProvider (current channel, channel list) and an
 * IPlayerStateProvider (live or playback mode, sound, pages, screen mode, playback speed). The
 * constructor binds views, attaches listeners and runs updateBarState once; callers re-run
 * updateBarState or a single update method when state changes. Four popup menus and a manual alarm
 * dialog are built on first tap and then reused, and each opening re-marks the current option.
 * Color mode changes reach the device asynchronously, and the icon is restored from the channel's
 * stored mode if the change fails.
 */
package com.android.bc.player;

import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.api.BC_SONG_P2P_TYPE_E;
import com.android.bc.bcplayer.PLAYER_DEF;
import com.android.bc.component.BitRateBar;
import com.android.bc.component.CircleIndicate;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.devicemanager.MobileNetworkInfo;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.playback.PLAYBACK_DEF;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.util.Utility;

/**
 * Keeps no playback state of its own apart from views and lazily built menus; every refresh
 * re-reads the two providers, so the bar reflects a change only after one of its update methods
 * runs.
 */
public class BCPlayerBar {

    /**
     * Tag for the constructor's error logs; the other methods log under the runtime class name.
     */
    private static final String TAG = "BCPlayerBar";

    /**
     * Receiver for the bar's user actions, installed with setBarDelegate. While it is null, the
     * play, capture, record, sound, fullscreen, color mode and replay speed buttons do nothing,
     * and neither do the items inside the stream, color and speed menus. The screen mode, manual
     * alarm and stream buttons still open their menus.
     */
    public interface IPlayerBarDelegate {
        /**
         * Called at the end of updateBarState with the state provider's isSoundOn value, whenever
         * a delegate is set. The constructor's own updateBarState runs before any delegate can
         * exist, so that first refresh never reaches it.
         */
        void initSoundState(boolean isSoundOn);

        void btnPlayClicked();

        void btnSoundClicked();

        void btnCaptureClicked();

        void btnRecordClicked();

        /**
         * btnClearClicked, btnBalanceClicked and btnFluentClicked are called from the stream menu
         * after it is dismissed. updateStreamLayout runs right after each returns and re-reads the
         * channel's stream type, so the icon shows the new choice only if the delegate has applied
         * it by then.
         */
        void btnClearClicked();

        void btnBalanceClicked();

        void btnFluentClicked();

        void fullscreenClick();

        /**
         * Not tied to a toolbar button: fired when the manual alarm dialog reports a trigger, and
         * only if a delegate is set at that moment.
         */
        void btnTriggerAlarmClick();
    }

    /**
     * Root view passed to the constructor; findViews looks up every toolbar view under it.
     */
    private View mContentView;

    /**
     * Container for the mobile signal icons and the manual alarm entry; findViews looks those
     * three up inside it, and setTopPanelVisible shows or hides it as a whole.
     */
    private View mTopPanel;
    private View mPlayButton;
    private View mSoundButton;
    private View mRecordButton;
    private View mCaptureButton;
    /**
     * Kept as an ImageView because updateStreamLayout swaps its image between the stream selector
     * and a fixed drawable.
     */
    private ImageView mStreamModeButton;
    /**
     * Page dots driven by updateIndicator; switchBaseMode also hides it.
     */
    private CircleIndicate mIndicate;
    private View mScreenModeButton;
    private View mFullscreenButton;
    private View mManualAlarmBtn;

    /**
     * Null until setBarDelegate is called; most click handlers test it before acting.
     */
    private IPlayerBarDelegate mBarDelegate = null;
    /**
     * Both providers come from the constructor and are used without null checks in most methods,
     * so they must be non-null.
     */
    private IPlayerChannelProvider mChannelProvider = null;
    private IPlayerStateProvider mPlayerStateProvider = null;

    // popupwindow and its views
    private PopupWindow mStreamModePopupWindow;
    /**
     * Each popup is built on its first opening and then reused; hidePopupWindows dismisses
     * whichever are showing.
     */
    private PopupWindow mScreenModePopupWindow;
    private PopupWindow mColorModePopupWindow;
    private PopupWindow mReplaySpeedPopupWindow;
    private View mStreamModeContentView;
    private View mScreenModeContentView;
    private View mColorModeContentView;
    private View mReplaySpeedContentView;
    private View mFluentView;
    private View mBalanceView;
    /**
     * A TextView because its label changes: the channel's main stream name in live mode, a generic
     * clarity string in playback.
     */
    private TextView mClearView;
    private View mOneScreenButton;
    private View mFourScreenButton;
    private View mNineScreenButton;
    private View mSixteenScreenButton;
    private View mColorBtn;
    private View mBlackWhiteBtn;
    private View mAutoBtn;

    //mobile ui
    private ImageView mSignalIntensityImg;
    private ImageView mMobileModeImg;
    private ImageView mColorModeButton;
    /**
     * Its image reflects the current playback speed through updateReplaySpeedUi.
     */
    private ImageView mReplaySpeedBtn;
    /**
     * Switched on and off by showBitrateBar and hideBitrateBar.
     */
    private BitRateBar mBitRateBar;

    /**
     * Items of the replay speed menu; 2x and 4x are hidden on devices without speed-up support.
     */
    private View mOriginalSpeedBtn;
    private View mHalfSpeedBtn;
    private View mQuarterSpeedBtn;
    private View mTwoTimesSpeedBtn;
    private View mFourTimesSpeedBtn;

    /**
     * Created once and reused, so every color mode query registers the same callback object, which
     * refreshes the color button whatever the outcome.
     */
    private ICallbackDelegate mGetIspCallback;
    /**
     * Built on the first manual alarm tap with the player context of that moment, then reused.
     */
    private ManualAlarmDialog mManualAlarmDialog;

    /**
     * contentView must be non-null; otherwise the constructor returns before storing the providers
     * or binding any view, and the instance cannot be used. The order matters: findViews fills the
     * fields that setListeners and updateBarState dereference.
     */
    BCPlayerBar(View contentView, IPlayerChannelProvider channelProvider, IPlayerStateProvider stateProvider) {
        if (null == contentView) {
            Log.e(TAG, "(BCPlayerBar) --- error instantiation !!! ");
            return;
        }

        this.mContentView = contentView;

        if (null == this.mContentView) {
            Log.e(TAG, "(BCPlayerBar) --- error instantiation !!! ");
            return;
        }

        this.mChannelProvider = channelProvider;
        this.mPlayerStateProvider = stateProvider;

        findViews();
        setListeners();
        updateBarState();
    }

    /**
     * The three top-panel views are looked up inside mTopPanel, so the layout must contain
     * player_top_panel. The casts require these ids to be ImageView, CircleIndicate and BitRateBar
     * views.
     */
    private void findViews() {
        mTopPanel = mContentView.findViewById(R.id.player_top_panel);
        mPlayButton = mContentView.findViewById(R.id.player_toolbar_play);
        mSoundButton = mContentView.findViewById(R.id.player_toolbar_sound);
        mRecordButton = mContentView.findViewById(R.id.player_toolbar_record);
        mCaptureButton = mContentView.findViewById(R.id.player_toolbar_capture);
        mStreamModeButton = (ImageView) mContentView.findViewById(R.id.player_toolbar_stream);
        mIndicate = (CircleIndicate) mContentView.findViewById(R.id.channel_indicate);
        mScreenModeButton = mContentView.findViewById(R.id.player_toolbar_screen_mode);
        mFullscreenButton = mContentView.findViewById(R.id.player_toolbar_fullscreen_button);
        mBitRateBar = (BitRateBar) mContentView.findViewById(R.id.player_preview_bitrate_bar);
        mColorModeButton = (ImageView) mContentView.findViewById(R.id.player_toolbar_color_mode);
        mReplaySpeedBtn = (ImageView) mContentView.findViewById(R.id.player_toolbar_replay_speed);

        mSignalIntensityImg = (ImageView)mTopPanel.findViewById(R.id.signal_intensity);
        mMobileModeImg = (ImageView)mTopPanel.findViewById(R.id.mobile_type);
        mManualAlarmBtn = mTopPanel.findViewById(R.id.manual_alarm_entry_btn);

    }

    /**
     * Attaches one listener per toolbar button. Only the screen mode, manual alarm and stream
     * buttons act without a delegate; the rest return at once while mBarDelegate is null.
     */
    private void setListeners() {

        // The color menu opens only once a delegate is set, because its items call setDayNightMode
        // only under the same condition.
        mColorModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BCPlayerBar.this.mBarDelegate != null) {
                    onColorModeClick(v);
                }
            }
        });

        // Same gate as the color button: without a delegate the speed menu never opens.
        mReplaySpeedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BCPlayerBar.this.mBarDelegate != null) {
                    onReplaySpeedClick(v);
                }
            }
        });

        mPlayButton.setOnClickListener(new View.OnClickListener() {

                                           @Override
                                           public void onClick(View v) {
                                               if (BCPlayerBar.this.mBarDelegate != null) {
                                                   BCPlayerBar.this.mBarDelegate.btnPlayClicked();
                                               }
                                           }
                                       }
        );

        mCaptureButton.setOnClickListener(new View.OnClickListener() {

                                              @Override
                                              public void onClick(View v) {
                                                  if (BCPlayerBar.this.mBarDelegate != null) {
                                                      BCPlayerBar.this.mBarDelegate.btnCaptureClicked();
                                                  }
                                              }
                                          }
        );

        mFullscreenButton.setOnClickListener(new View.OnClickListener() {

                                                 @Override
                                                 public void onClick(View v) {
                                                     if (BCPlayerBar.this.mBarDelegate != null) {
                                                         BCPlayerBar.this.mBarDelegate.fullscreenClick();
                                                     }
                                                 }
                                             }
        );

        mRecordButton.setOnClickListener(new View.OnClickListener() {

                                             @Override
                                             public void onClick(View v) {

                                                 if (BCPlayerBar.this.mBarDelegate != null) {
                                                     BCPlayerBar.this.mBarDelegate.btnRecordClicked();
                                                 }
                                             }
                                         }
        );

        mSoundButton.setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                if (BCPlayerBar.this.mBarDelegate != null) {
                                                    BCPlayerBar.this.mBarDelegate.btnSoundClicked();
                                                }
                                            }
                                        }
        );

        // Reports the analytics event before opening the menu, and needs no delegate because the
        // menu items set the screen mode on the state provider directly.
        mScreenModeButton.setOnClickListener(new View.OnClickListener() {

                                                 @Override
                                                 public void onClick(View v) {
                                                     mPlayerStateProvider.reportEventFb("liveScreenMode");
                                                     onScreenModeClick(v);
                                                 }
                                             }
        );

        // Reports the event and opens the alarm dialog; the delegate is consulted only when the
        // dialog confirms a trigger.
        mManualAlarmBtn.setOnClickListener(new View.OnClickListener() {
                                                 @Override
                                                 public void onClick(View v) {
                                                     mPlayerStateProvider.reportEventFb("liveTriggerAlarm");
                                                     onManualClick(v);
                                                 }
                                             }
        );

        // No delegate check here; onStreamModeClick itself returns when there is no current
        // channel.
        mStreamModeButton.setOnClickListener(new View.OnClickListener() {

                                                 @Override
                                                 public void onClick(View v) {
                                                     onStreamModeClick(v);
                                                 }
                                             }
        );
    }

    /**
     * The dialog and its trigger listener are created only once. The listener reads mBarDelegate
     * when it fires, so a delegate set or replaced later is still reached.
     */
    private void onManualClick(View view){
        if (mManualAlarmDialog == null) {
            mManualAlarmDialog = new ManualAlarmDialog(mPlayerStateProvider.getPlayerContext());
            mManualAlarmDialog.setOnAlarmTriggerListener(new ManualAlarmDialog.OnAlarmTriggerListener() {
                @Override
                public void onAlarmTrigger() {
                    if (BCPlayerBar.this.mBarDelegate != null) {
                        BCPlayerBar.this.mBarDelegate.btnTriggerAlarmClick();
                    }
                }
            });
        }
        mManualAlarmDialog.show();
    }

    /**
     * Opens the playback speed menu above the speed button. It needs a current channel with a
     * device and returns quietly otherwise, logging only the missing device. The menu is built
     * once. On every opening, the 2x/4x visibility and every item's selected state are recomputed
     * from the device and the controller's current speed, and then it is measured and shown.
     */
    private void onReplaySpeedClick(View view) {
        Channel channel = mChannelProvider.getCurrentChannel();
        if (null == channel) {
            return;
        }

        Device device = channel.getDevice();
        if (null == device) {
            Log.e(getClass().getName(), "(onReplaySpeedClick) --- device is null");
            return;
        }

        // Reported only after the channel and device checks pass, so menus that never open are not
        // counted.
        mPlayerStateProvider.reportPbEventFb("playbackSpeedMenu");

        if (mReplaySpeedPopupWindow == null) {
            mReplaySpeedContentView = View.inflate(mPlayerStateProvider.getPlayerContext(), R.layout.replay_speed_pop_layout, null);
            mOriginalSpeedBtn = mReplaySpeedContentView.findViewById(R.id.original_speed_button);
            mHalfSpeedBtn= mReplaySpeedContentView.findViewById(R.id.half_speed_button);
            mQuarterSpeedBtn = mReplaySpeedContentView.findViewById(R.id.quarter_speed_button);
            mTwoTimesSpeedBtn = mReplaySpeedContentView.findViewById(R.id.two_times_speed_button);
            mFourTimesSpeedBtn= mReplaySpeedContentView.findViewById(R.id.four_times_speed_button);

            // Created focusable and given an empty ColorDrawable background, the usual PopupWindow
            // setup for a menu that closes on a tap outside it.
            mReplaySpeedPopupWindow = new PopupWindow(mReplaySpeedContentView, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT,
                                                      true);
            mReplaySpeedPopupWindow.setBackgroundDrawable(new ColorDrawable());
            mReplaySpeedPopupWindow.setTouchable(true);

            // Every speed item follows the same order: report the event, close all popups, then
            // apply the speed through setReplaySpeed. The values are 1, 0.5, 0.25, 2 and 4.
            mOriginalSpeedBtn.setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                if (BCPlayerBar.this.mBarDelegate != null) {
                                                    mPlayerStateProvider.reportPbEventFb("playbackOriginalSpeed");
                                                    BCPlayerBar.this.hidePopupWindows();
                                                    setReplaySpeed(1.0f);
                                                }
                                            }

                                        }
            );

            mHalfSpeedBtn.setOnClickListener(new View.OnClickListener() {

                                                      @Override
                                                      public void onClick(View v) {
                                                          if (BCPlayerBar.this.mBarDelegate != null) {
                                                              mPlayerStateProvider.reportPbEventFb("playbackhalfSpeed");
                                                              BCPlayerBar.this.hidePopupWindows();
                                                              setReplaySpeed(0.5f);
                                                          }
                                                      }
                                                  }
            );

            mQuarterSpeedBtn.setOnClickListener(new View.OnClickListener() {

                                                     @Override
                                                     public void onClick(View v) {
                                                         if (BCPlayerBar.this.mBarDelegate != null) {
                                                             mPlayerStateProvider.reportPbEventFb("playbackQuarterSpeed");
                                                             BCPlayerBar.this.hidePopupWindows();
                                                             setReplaySpeed(0.25f);
                                                         }
                                                     }
                                                 }
            );

            mTwoTimesSpeedBtn.setOnClickListener(new View.OnClickListener() {

                                                     @Override
                                                     public void onClick(View v) {
                                                         if (BCPlayerBar.this.mBarDelegate != null) {
                                                             mPlayerStateProvider.reportPbEventFb("playbackTwoTimesSpeed");
                                                             BCPlayerBar.this.hidePopupWindows();
                                                             setReplaySpeed(2.0f);
                                                         }
                                                     }
                                                 }
            );

            mFourTimesSpeedBtn.setOnClickListener(new View.OnClickListener() {

                                                     @Override
                                                     public void onClick(View v) {
                                                         if (BCPlayerBar.this.mBarDelegate != null) {
                                                             mPlayerStateProvider.reportPbEventFb("playbackFourTimesSpeed");
                                                             BCPlayerBar.this.hidePopupWindows();
                                                             setReplaySpeed(4.0f);
                                                         }
                                                     }
                                                 }
            );
        }
        // Read fresh on each opening, so the highlighted item follows speed changes made
        // elsewhere.
        float speed = mPlayerStateProvider.getPlaybackControllerProvider().getPlaybackSpeed();
        // When speed-up is unsupported, 2x and 4x are only hidden; their selected flags keep
        // whatever the last opening set.
        if(device.getIsSupportReplaySpeedUp()){
            mTwoTimesSpeedBtn.setVisibility(View.VISIBLE);
            mTwoTimesSpeedBtn.setSelected(speed == 2);
            mFourTimesSpeedBtn.setVisibility(View.VISIBLE);
            mFourTimesSpeedBtn.setSelected(speed == 4);
    }else {
            mTwoTimesSpeedBtn.setVisibility(View.GONE);
            mFourTimesSpeedBtn.setVisibility(View.GONE);
        }

        // These exact comparisons hold for the menu's own values: 0.5 and 0.25 are exactly
        // representable in float, so a speed of 0.5f equals the double 0.5.
        mOriginalSpeedBtn.setSelected(speed == 1);
        mHalfSpeedBtn.setSelected(speed == 0.5);
        mQuarterSpeedBtn.setSelected(speed == 0.25);

        // measure the content view in advance, must do before calling the method "showAsDropDown"
        mReplaySpeedContentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // showAsDropDown anchors at the button's bottom-left corner. The x offset centres the
        // popup over the button, and the negative y offset lifts it by its own height plus the
        // button height plus 6dp. For example, with a 40x40 button, a 120x200 popup and 6dp =
        // 18px: x = (40 - 120) / 2 = -40 and y = -(200 + 40 + 18) = -258.
        mReplaySpeedPopupWindow.showAsDropDown(mReplaySpeedBtn, (mReplaySpeedBtn.getWidth() - mReplaySpeedContentView.getMeasuredWidth()) / 2,
                                               -(mReplaySpeedContentView.getMeasuredHeight() + mReplaySpeedBtn.getHeight() + (int) Utility.dip2px(6)));
    }

    /**
     * The icon changes first and always. The controller is told only when the provider returns
     * one, so without a controller the icon can show a speed that was never applied.
     */
    private void setReplaySpeed(float speed) {
        updateReplaySpeedUi(speed);
        if (mPlayerStateProvider.getPlaybackControllerProvider() != null) {
            mPlayerStateProvider.getPlaybackControllerProvider().onSpeedChanged(speed);
        }
    }

    /**
     * Speeds other than 0.25, 0.5, 2 and 4, including 1.0, fall through to the original-speed
     * image.
     */
    private void updateReplaySpeedUi(float speed){
        if (speed == 0.25f) {
            mReplaySpeedBtn.setImageResource(R.drawable.quarter_speed_bg);
        } else if (speed == 0.5) {
            mReplaySpeedBtn.setImageResource(R.drawable.half_speed_bg);
        } else if (speed == 2.0f) {
            mReplaySpeedBtn.setImageResource(R.drawable.twice_speed_bg);
        } else if (speed == 4.0f) {
            mReplaySpeedBtn.setImageResource(R.drawable.four_speed_bg);
        } else {
            mReplaySpeedBtn.setImageResource(R.drawable.original_speed_bg);
        }
    }

    public void showBitrateBar(){
        mBitRateBar.setIsGetBitRateOpen(true);
    }

    public void hideBitrateBar(){
        mBitRateBar.setIsGetBitRateOpen(false);
    }

    /**
     * Refreshes every control from the providers. updateDayNightModeButtonAfterGet may send a
     * color mode query to the device whenever the color button ends up visible, so each call can
     * trigger device traffic. The sound state goes to the delegate last, after all views are
     * updated.
     */
    public void updateBarState() {
        updateStreamLayout();
        updatePlayButtonState();
        updateRecordButtonState();
        updateSoundButtonState();
        updateDayNightModeButtonAfterGet(mChannelProvider.getCurrentChannel());
        updateIndicator();
        updateTopPaneLayout();
        updateReplaySpeedBtn();
        updateMobileSignalStatus(mChannelProvider.getCurrentChannel());


        if (mBarDelegate != null) {
            mBarDelegate.initSoundState(mPlayerStateProvider.isSoundOn());
        }
    }

    /**
     * The screen mode button appears only in live mode with more than one channel. The manual
     * alarm entry appears only in live mode when the current channel supports it. The sound
     * button's right margin is 36dp when the screen mode button shows and 10dp otherwise. The cast
     * requires the sound button's parent to be a RelativeLayout.
     */
    private void updateTopPaneLayout() {
        boolean isNeedShowScreenMode = mChannelProvider.getChannels().size() > 1 && mPlayerStateProvider.getIsWorkingForLive();
        mScreenModeButton.setVisibility(isNeedShowScreenMode ? View.VISIBLE : View.GONE);

        boolean isShowManualAlarmEntry = (mPlayerStateProvider.getIsWorkingForLive()
                && mChannelProvider.getCurrentChannel() != null
                && mChannelProvider.getCurrentChannel().getSupportManualAlarm());
        mManualAlarmBtn.setVisibility(isShowManualAlarmEntry?View.VISIBLE:View.GONE);

        RelativeLayout.LayoutParams soundBtnLayoutParams = (RelativeLayout.LayoutParams) mSoundButton.getLayoutParams();
        int soundRightMargin = (int) (isNeedShowScreenMode ? Utility.dip2px(36) : Utility.dip2px(10));
        soundBtnLayoutParams.rightMargin = soundRightMargin;
        mSoundButton.setLayoutParams(soundBtnLayoutParams);
    }

    /**
     * Never shows more than three dots. With fewer than 2 pages the indicator is INVISIBLE, so it
     * keeps its space. With exactly 2 pages, page 0 enlarges dot 0 and any other index enlarges
     * dot 1. With more pages, dots mark first, middle or last: with 7 pages, index 0 gives (3, 0),
     * index 3 gives (3, 1) and index 6 gives (3, 2).
     */
    private void updateIndicator() {
        int pageCount = mPlayerStateProvider.getCurrentPageCount();
        int pageIndex = mPlayerStateProvider.getCurrentPageIndex();

        if (pageCount < 2) {
            mIndicate.setVisibility(View.INVISIBLE);
        } else if (pageCount > 2) {
            mIndicate.setVisibility(View.VISIBLE);
            if (pageIndex == 0) {
                mIndicate.setEnlargeIndex(3, 0);
            } else if (pageIndex == (pageCount - 1)) {
                mIndicate.setEnlargeIndex(3, 2);
            } else {
                mIndicate.setEnlargeIndex(3, 1);
            }
        } else {
            mIndicate.setVisibility(View.VISIBLE);
            int index = pageIndex == 0 ? 0 : 1;
            mIndicate.setEnlargeIndex(2, index);
        }
    }

    /**
     * Shows the color button only in live mode, for a channel whose device grants admin permission
     * and which supports day/night mode. The image comes from the channel's stored mode, so it
     * changes only after that stored value does.
     */
    public void updateDayNightModeButton(){
        Channel channel = mChannelProvider.getCurrentChannel();
        if (channel != null
                && channel.getDevice() != null
                && channel.getDevice().getHasAdminPermission()
                && mPlayerStateProvider.getIsWorkingForLive()
                && mChannelProvider.getCurrentChannel().isSupportDayNightMode()) {
            mColorModeButton.setVisibility(View.VISIBLE);
            mColorModeButton.setImageResource(getDayNightModeResource(mChannelProvider.getCurrentChannel().getDayNightMode()));
        } else {
            mColorModeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Visible only in playback with a current channel that has a device. The icon is refreshed
     * whenever a playback controller exists, even when the button is hidden.
     */
    public void updateReplaySpeedBtn(){
        Channel channel = mChannelProvider.getCurrentChannel();
        if (channel != null
                && channel.getDevice() != null
                && mPlayerStateProvider.getIsWorkingForPlayback()) {
            mReplaySpeedBtn.setVisibility(View.VISIBLE);
        } else {
            mReplaySpeedBtn.setVisibility(View.GONE);
        }

        if(mPlayerStateProvider != null && mPlayerStateProvider.getPlaybackControllerProvider() != null){
            updateReplaySpeedUi(mPlayerStateProvider.getPlaybackControllerProvider().getPlaybackSpeed());
        }
    }

    /**
     * Shows the button from the cached mode first. Then, if the button is visible, it asks the
     * device for its ISP configuration. When that request is accepted, it registers the shared
     * callback for GET_COLOR_MODE on this channel, so the button is redrawn on success, failure or
     * timeout.
     */
    private void updateDayNightModeButtonAfterGet(final Channel curChannel){
        updateDayNightModeButton();
        if(curChannel != null && mColorModeButton.getVisibility() == View.VISIBLE){
            BC_CMD_E cmdGetCamera = BC_CMD_E.GET_COLOR_MODE;
            int errno = curChannel.remoteGetIspCfgJni();
            // The callback is registered only when the returned code is not classified by
            // BC_RSP_CODE.isFailedNoCallback.
            if (!BC_RSP_CODE.isFailedNoCallback(errno)) {
                if (mGetIspCallback == null) {
                    mGetIspCallback = new ICallbackDelegate() {
                        @Override
                        public void successCallback(Object callbackObj, int errno) {
                            updateDayNightModeButton();
                        }

                        @Override
                        public void failCallback(Object callbackObj, int errno) {
                            updateDayNightModeButton();
                        }

                        @Override
                        public void timeoutCallback(Object callbackObj, int errno) {
                            updateDayNightModeButton();
                        }
                    };
                }
                UIHandler.getInstance().addCallback(cmdGetCamera, curChannel, mGetIspCallback);
            }
        }

    }

    /**
     * In live mode, the button is selected when the state provider reports all live streams
     * closed. In playback, it is selected when the status is 3, 4 or 5, when the state is closed
     * or paused, or when the state is NONE and the status is not 2. With no channel, the state is
     * NONE and the status is 1, so the button ends up selected.
     */
    public void updatePlayButtonState() {
        Channel channel = mChannelProvider.getCurrentChannel();
        if(mPlayerStateProvider.getIsWorkingForLive()){
            mPlayButton.setSelected(mPlayerStateProvider.getIsAllLiveClose());
        }else{
            PLAYBACK_DEF.PLAYBACK_STATE playbackState = channel == null ? PLAYBACK_DEF.PLAYBACK_STATE.BCSDK_MEDIA_STATE_NONE : channel.getPlaybackStateJni();
            int playbackStatus = channel == null ? 1 : channel.getPlaybackStatus();

            boolean isSelect = (3 == playbackStatus) ||
                    (5 == playbackStatus) ||
                    (4 == playbackStatus) ||
                    (2 != playbackStatus && PLAYBACK_DEF.PLAYBACK_STATE.BCSDK_MEDIA_STATE_NONE == playbackState) ||
                    (PLAYBACK_DEF.PLAYBACK_STATE.BCSDK_MEDIA_STATE_CLOSED == playbackState) ||
                    (PLAYBACK_DEF.PLAYBACK_STATE.BCSDK_MEDIA_STATE_PAUSED == playbackState);
            mPlayButton.setSelected(isSelect);
        }
    }

    /**
     * Reads the live or playback record flag according to the mode; with no channel the button is
     * unselected.
     */
    public void updateRecordButtonState() {
        Channel channel = mChannelProvider.getCurrentChannel();
        if(mPlayerStateProvider.getIsWorkingForLive()) {
            mRecordButton.setSelected(channel != null ? channel.getIsLiveRecord() : false);
        }else{
            mRecordButton.setSelected(channel != null ? channel.getIsPlaybackRecord() : false);
        }
    }

    /**
     * Mirrors isSoundOn only; the delegate decides what a tap does.
     */
    public void updateSoundButtonState() {
        mSoundButton.setSelected(mPlayerStateProvider.isSoundOn());
    }

    /**
     * Builds the screen mode menu once. Each opening shows the layouts the channel count can fill:
     * one always, four above 1 channel, nine above 4, sixteen above 9. For example, 6 channels
     * offer one, four and nine. The current mode is selected, and the menu drops down from the
     * button without measuring or offsets.
     */
    private void onScreenModeClick(View view) {
        if (mScreenModePopupWindow == null) {

            mScreenModeContentView = View.inflate(mPlayerStateProvider.getPlayerContext(), R.layout.preview_screen_mode_pop_layout, null);
            mOneScreenButton = mScreenModeContentView.findViewById(R.id.one_screen_mode);
            mFourScreenButton = mScreenModeContentView.findViewById(R.id.four_screen_mode);
            mNineScreenButton = mScreenModeContentView.findViewById(R.id.nine_screen_mode);
            mSixteenScreenButton = mScreenModeContentView.findViewById(R.id.sixteen_screen_mode);

            mScreenModePopupWindow = new PopupWindow(mScreenModeContentView, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT,
                                                     true);
            mScreenModePopupWindow.setBackgroundDrawable(new ColorDrawable());
            mScreenModePopupWindow.setTouchable(true);

            // set click listeners for screen mode buttons
            mOneScreenButton.setOnClickListener(new View.OnClickListener() {

                                                    @Override
                                                    public void onClick(View v) {
                                                        // All popups are closed before the mode change and
                                                        // its analytics event, in the same order for each
                                                        // layout.
                                                        BCPlayerBar.this.hidePopupWindows();
                                                        mPlayerStateProvider.setScreenMode(PLAYER_DEF.SCREEN_MODE.ONE);
                                                        mPlayerStateProvider.reportEventFb("liveOneScreen");
                                                    }

                                                }
            );

            mFourScreenButton.setOnClickListener(new View.OnClickListener() {

                                                     @Override
                                                     public void onClick(View v) {
                                                         BCPlayerBar.this.hidePopupWindows();
                                                         mPlayerStateProvider.setScreenMode(PLAYER_DEF.SCREEN_MODE.FOUR);
                                                         mPlayerStateProvider.reportEventFb("liveFourScreen");
                                                     }
                                                 }
            );

            mNineScreenButton.setOnClickListener(new View.OnClickListener() {

                                                     @Override
                                                     public void onClick(View v) {
                                                         BCPlayerBar.this.hidePopupWindows();
                                                         mPlayerStateProvider.setScreenMode(PLAYER_DEF.SCREEN_MODE.NINE);
                                                         mPlayerStateProvider.reportEventFb("liveNineScreen");
                                                     }
                                                 }
            );

            mSixteenScreenButton.setOnClickListener(new View.OnClickListener() {

                                                        @Override
                                                        public void onClick(View v) {
                                                            BCPlayerBar.this.hidePopupWindows();
                                                            mPlayerStateProvider.setScreenMode(PLAYER_DEF.SCREEN_MODE.SIXTEEN);
                                                            mPlayerStateProvider.reportEventFb("liveSixteenScreen");
                                                        }
                                                    }
            );
        }

        int channelCount = mChannelProvider.getChannels().size();
        mOneScreenButton.setVisibility(View.VISIBLE);
        mFourScreenButton.setVisibility(channelCount > 1 ? View.VISIBLE : View.GONE);
        mNineScreenButton.setVisibility(channelCount > 4 ? View.VISIBLE : View.GONE);
        mSixteenScreenButton.setVisibility(channelCount > 9 ? View.VISIBLE : View.GONE);

        PLAYER_DEF.SCREEN_MODE screenMode = mPlayerStateProvider.getScreenMode();
        mOneScreenButton.setSelected(PLAYER_DEF.SCREEN_MODE.ONE == screenMode);
        mFourScreenButton.setSelected(PLAYER_DEF.SCREEN_MODE.FOUR == screenMode);
        mNineScreenButton.setSelected(PLAYER_DEF.SCREEN_MODE.NINE == screenMode);
        mSixteenScreenButton.setSelected(PLAYER_DEF.SCREEN_MODE.SIXTEEN == screenMode);

        mScreenModePopupWindow.showAsDropDown(view, 0, 0);
    }

    /**
     * Each window is checked for existence and showing state first, so calling this before any
     * menu was opened does nothing. The manual alarm dialog is closed too.
     */
    public void hidePopupWindows() {
        if (mStreamModePopupWindow != null && mStreamModePopupWindow.isShowing()) {
            mStreamModePopupWindow.dismiss();
        }
        if (mScreenModePopupWindow != null && mScreenModePopupWindow.isShowing()) {
            mScreenModePopupWindow.dismiss();
        }
        if (mColorModePopupWindow != null && mColorModePopupWindow.isShowing()) {
            mColorModePopupWindow.dismiss();
        }
        if ( mReplaySpeedPopupWindow != null && mReplaySpeedPopupWindow.isShowing()) {
            mReplaySpeedPopupWindow.dismiss();
        }
        if(mManualAlarmDialog != null && mManualAlarmDialog.isShowing()){
            mManualAlarmDialog.dismiss();
        }
    }

    /**
     * Opens the color mode menu only for a current channel whose preview status is -2, -8 or -3;
     * any other status returns without showing anything.
     */
    private void onColorModeClick(View view) {
        Channel channel = mChannelProvider.getCurrentChannel();
        if (null == channel) {
            return;
        }
        int status = channel.getPreviewStatus();
        // the menu is only offered for these preview states
        if (-2 != status && -8 != status && -3 != status) {
            return;
        }


        // The menu is built once. Each item reports its event, closes the popups, sets the icon at
        // once and then asks the device for mode 1 (color), 2 (black and white) or 0 (auto).
        if (mColorModePopupWindow == null) {
            mColorModeContentView = View.inflate(mPlayerStateProvider.getPlayerContext(), R.layout.preview_set_color_mode, null);
            mColorBtn = mColorModeContentView.findViewById(R.id.color_button);
            mBlackWhiteBtn = mColorModeContentView.findViewById(R.id.black_white_button);
            mAutoBtn = mColorModeContentView.findViewById(R.id.auto_button);

            mColorModePopupWindow = new PopupWindow(mColorModeContentView, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT,
                                                    true);
            mColorModePopupWindow.setBackgroundDrawable(new ColorDrawable());
            mColorModePopupWindow.setTouchable(true);

            // set click listeners for color mode buttons
            mColorBtn.setOnClickListener(new View.OnClickListener() {

                                             @Override
                                             public void onClick(View v) {
                                                 if (BCPlayerBar.this.mBarDelegate != null) {
                                                     mPlayerStateProvider.reportEventFb("liveColorModeColor");
                                                     BCPlayerBar.this.hidePopupWindows();
                                                     // The icon changes before the device confirms.
                                                     // setDayNightMode's failure paths put it back from
                                                     // the channel's stored mode.
                                                     mColorModeButton.setImageResource(R.drawable.colormode_color);

                                                     setDayNightMode(mChannelProvider.getCurrentChannel(), 1);
                                                 }
                                             }

                                         }
            );

            mBlackWhiteBtn.setOnClickListener(new View.OnClickListener() {

                                                  @Override
                                                  public void onClick(View v) {
                                                      if (BCPlayerBar.this.mBarDelegate != null) {
                                                          mPlayerStateProvider.reportEventFb("liveColorModeBlack");
                                                          BCPlayerBar.this.hidePopupWindows();
                                                          mColorModeButton.setImageResource(R.drawable.colormode_black_white);
                                                          setDayNightMode(mChannelProvider.getCurrentChannel(), 2);
                                                      }
                                                  }
                                              }
            );

            mAutoBtn.setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                if (BCPlayerBar.this.mBarDelegate != null) {
                                                    mPlayerStateProvider.reportEventFb("liveColorModeAuto");
                                                    BCPlayerBar.this.hidePopupWindows();
                                                    mColorModeButton.setImageResource(R.drawable.colormode_auto);
                                                    setDayNightMode(mChannelProvider.getCurrentChannel(), 0);
                                                }
                                            }
                                        }
            );

        }

        // 0 = auto, 1 = color, 2 = black and white
        int dayNightMode = channel.getDayNightMode();
        // Selection is recomputed from the stored mode on every opening; a stored value outside 0
        // to 2 leaves no item selected.
        mColorBtn.setSelected(1 == dayNightMode);
        mBlackWhiteBtn.setSelected(2 == dayNightMode);
        mAutoBtn.setSelected(0 == dayNightMode);

        // measure the content view in advance, must do before calling the method "showAsDropDown"
        mColorModeContentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                                      View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // view is the color button itself, the only caller's anchor, so the offsets use its size
        // to centre the popup above it with a 6dp gap, as in the speed menu.
        mColorModePopupWindow.showAsDropDown(view, (mColorModeButton.getWidth() - mColorModeContentView.getMeasuredWidth()) / 2,
                                             -(mColorModeContentView.getMeasuredHeight() + mColorModeButton.getHeight() + (int) Utility.dip2px(6)));
        // Reported after the menu is shown, and only when the preview status check passed.
        mPlayerStateProvider.reportEventFb("liveColorMode");
    }

    /**
     * Opens the device asynchronously. On success it sends the day/night command and registers a
     * callback for the set command. The channel's stored mode changes only when the device
     * confirms. A wrong password, open error, command failure or timeout each redraw the icon from
     * the still-unchanged stored mode, undoing the optimistic image set by the menu.
     */
    private void setDayNightMode(final Channel channel, final int mode) {
        if (channel == null) {
            Log.e(getClass().getName(), "(setDayNightMode) --- channel is null");
            return;
        }

        channel.getDevice().openDeviceAsync(new Device.OpenResultCallback() {

            @Override
            public void onWrongPassword() {
                mColorModeButton.setImageResource(getDayNightModeResource(channel.getDayNightMode()));
            }

            @Override
            public void onSuccess() {
                // 发送IPC控制命令开始!!!
                channel.remoteSetChannelIspDayNightMode(mode);
                // IPC控制命令发送完毕!!!

                BC_CMD_E cmdEnum = BC_CMD_E.E_BC_CMD_SET_ISP_DAY_NIGHT_MODE;
                UIHandler.getInstance().addCallback(cmdEnum, channel, new ICallbackDelegate() {
                    @Override
                    public void successCallback(Object callbackObj, int ret) {
                        // The icon already shows this mode; only the stored value needs to catch
                        // up, so later refreshes keep it.
                        channel.setDayNightMode(mode);
                    }

                    @Override
                    public void failCallback(Object callbackObj, int ret) {
                        mColorModeButton.setImageResource(getDayNightModeResource(channel.getDayNightMode()));
                    }

                    @Override
                    public void timeoutCallback(Object callbackObj, int ret) {
                        mColorModeButton.setImageResource(getDayNightModeResource(channel.getDayNightMode()));
                    }
                });
            }

            @Override
            public void onError(int reason) {
                mColorModeButton.setImageResource(getDayNightModeResource(channel.getDayNightMode()));
            }
        });

    }

    /**
     * Maps 0, 1 and 2 to the auto, color and black-and-white drawables; any other value returns 0.
     */
    private int getDayNightModeResource(int dayNightMode) {
        int drawableResId = 0;
        switch (dayNightMode) {
            case 0:
                drawableResId = R.drawable.colormode_auto;
                break;
            case 1:
                drawableResId = R.drawable.colormode_color;
                break;
            case 2:
                drawableResId = R.drawable.colormode_black_white;
                break;
        }
        return drawableResId;

    }

    /**
     * Opens the stream menu above the stream button for the current channel, returning if there is
     * none. In live mode, the selection and balance support come from the channel's live stream.
     * In playback, the selection comes from the playback stream choice and the balance option is
     * always hidden. The menu is built once and re-marked on every opening.
     */
    private void onStreamModeClick(View view) {
        Channel channel = mChannelProvider.getCurrentChannel();
        if (null == channel) {
            return;
        }

        if (mStreamModePopupWindow == null) {
            mStreamModeContentView = View.inflate(mPlayerStateProvider.getPlayerContext(), R.layout.preview_stream_mode_pop_layout, null);
            mFluentView = mStreamModeContentView.findViewById(R.id.fluent_button);
            mBalanceView = mStreamModeContentView.findViewById(R.id.balance_button);
            mClearView = (TextView) mStreamModeContentView.findViewById(R.id.clear_button);

            mStreamModePopupWindow = new PopupWindow(mStreamModeContentView, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT,
                                                     true);
            mStreamModePopupWindow.setBackgroundDrawable(new ColorDrawable());
            mStreamModePopupWindow.setTouchable(true);

            // set click listeners for stream mode buttons
            mFluentView.setOnClickListener(new View.OnClickListener() {

                                               // Each stream item closes the popups, lets the
                                               // delegate switch streams, then redraws the toolbar
                                               // icon from the channel.
                                               @Override
                                               public void onClick(View v) {
                                                   if (BCPlayerBar.this.mBarDelegate != null) {
                                                       BCPlayerBar.this.hidePopupWindows();
                                                       BCPlayerBar.this.mBarDelegate.btnFluentClicked();
                                                       updateStreamLayout();
                                                   }
                                               }

                                           }
            );

            mBalanceView.setOnClickListener(new View.OnClickListener() {

                                                @Override
                                                public void onClick(View v) {
                                                    if (BCPlayerBar.this.mBarDelegate != null) {
                                                        BCPlayerBar.this.hidePopupWindows();
                                                        BCPlayerBar.this.mBarDelegate.btnBalanceClicked();
                                                        updateStreamLayout();
                                                    }
                                                }
                                            }
            );

            mClearView.setOnClickListener(new View.OnClickListener() {

                                              @Override
                                              public void onClick(View v) {
                                                  if (BCPlayerBar.this.mBarDelegate != null) {
                                                      BCPlayerBar.this.hidePopupWindows();
                                                      BCPlayerBar.this.mBarDelegate.btnClearClicked();
                                                      updateStreamLayout();
                                                  }
                                              }
                                          }
            );
        }

        // 0 = fluent, 1 = balance, 2 = clear
        int streamType = 0;
        boolean isSupportBalance = false;
        if (channel != null) {
            if(mPlayerStateProvider.getIsWorkingForLive()){
                streamType = channel.getStreamType();
                isSupportBalance = channel.getIsSupportExtenStream();
                // The clear option's label comes from the channel in live mode; playback uses a
                // fixed string.
                mClearView.setText(channel.getClearMainStreamResName());
            }else{
                // isSupportBalance stays false on this path, so balance is never offered for
                // playback.
                streamType = channel.getPlaybackStreamSel();
                mClearView.setText(Utility.getResString(R.string.common_clarity_stream_clear));
            }
        }

        mBalanceView.setVisibility(isSupportBalance ? View.VISIBLE : View.GONE);
        mFluentView.setSelected(streamType == 0);
        mBalanceView.setSelected(streamType == 1);
        mClearView.setSelected(streamType == 2);

        // measure the content view in advance, must do before calling the method "showAsDropDown"
        mStreamModeContentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                                       View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Anchored to the tapped stream button with offsets from its measured size, so the popup
        // sits centred above it with a 6dp gap.
        mStreamModePopupWindow.showAsDropDown(view, (view.getMeasuredWidth() - mStreamModeContentView.getMeasuredWidth()) / 2,
                                              -(view.getMeasuredHeight() + mStreamModeContentView.getMeasuredHeight() + (int) Utility.dip2px(6)));

        // Live and playback openings are reported under different event names and through
        // different provider methods.
        if(mPlayerStateProvider.getIsWorkingForLive()){
            mPlayerStateProvider.reportEventFb("liveStreamMenu");
        }else{
            mPlayerStateProvider.reportPbEventFb("playbackStreamMenu");
        }
    }

    /**
     * In playback, the button is hidden only when a channel with a device is known and that device
     * lacks sub-stream playback; with no channel or device it stays visible. In live mode it is
     * always visible. Either way, a stream value of 2 selects the fixed high-quality image, and
     * anything else uses the selector drawable.
     */
    public void updateStreamLayout() {

        if(mPlayerStateProvider.getIsWorkingForPlayback()){
            Channel channel = mChannelProvider.getCurrentChannel();
            if(channel != null
                    && channel.getDevice()!=null
                    && !channel.getDevice().getIsSupportSubStreamPlayback()){
                mStreamModeButton.setVisibility(View.GONE);
            }else{
                mStreamModeButton.setVisibility(View.VISIBLE);
                if(channel != null && channel.getPlaybackStreamSel() == 2){
                    mStreamModeButton.setImageResource(R.drawable.playback_quality_1080p_vertical);
                }else {
                    mStreamModeButton.setImageResource(R.drawable.preview_stream_selector);
                }
            }
        } else{
            mStreamModeButton.setVisibility(View.VISIBLE);
            Channel channel = mChannelProvider.getCurrentChannel();
            if(channel != null && channel.getStreamType() == 2){
                mStreamModeButton.setImageResource(R.drawable.playback_quality_1080p_vertical);
            }else {
                mStreamModeButton.setImageResource(R.drawable.preview_stream_selector);
            }
        }
    }

    /**
     * Passing null silences every delegate-gated control again.
     */
    public void setBarDelegate(IPlayerBarDelegate barDelegate) {
        this.mBarDelegate = barDelegate;
    }

    /**
     * Popups close only on a turn to landscape. The stream icon is refreshed on every orientation
     * change.
     */
    public void onOrientationChanged(Boolean isLandScape) {
        if(isLandScape){
            this.hidePopupWindows();
        }
        updateStreamLayout();
    }

    /**
     * Hides the whole top panel with GONE, which also hides the signal icons and alarm entry
     * regardless of their own visibility.
     */
    public void setTopPanelVisible(boolean visible){
        mTopPanel.setVisibility(visible?View.VISIBLE:View.GONE);
    }

    /**
     * Outside live mode, both mobile icons are hidden. It returns without touching the views when
     * the channel or device is null or the channel is no longer current, so earlier icons stay as
     * they were. Mobile mode needs P2P type GO and network info. 2G and 3G get their own images,
     * and any other mode shows 4G. Signal levels 1 to 5 map to their images, and any other level
     * shows level 1, so level 0 shows one bar.
     */
    public void updateMobileSignalStatus(Channel currentChannel){
        if(!mPlayerStateProvider.getIsWorkingForLive()){
            mMobileModeImg.setVisibility(View.GONE);
            mSignalIntensityImg.setVisibility(View.GONE);
            return;
        }
        if(null == currentChannel) {
            Log.e(getClass().getName(), "(updateMobileSignalStatus) --- channel is null");
            return;
        }

        Device device = currentChannel.getDevice();
        if(null == device) {
            Log.e(getClass().getName(), "(updateMobileSignalStatus) --- device is null");
            return;
        }
        // Lets callers pass a channel captured earlier and have the update dropped if the user has
        // since switched channels.
        if(currentChannel != mChannelProvider.getCurrentChannel()) {
            return;
        }

        boolean isMobileMode = device.getSongP2PType() == BC_SONG_P2P_TYPE_E.BC_SONG_P2P_TYPE_GO && device.mMobileNetworkInfo != null;

        if (isMobileMode) {
            int imgResID;
            int imgSignalID;
            if (device.mMobileNetworkInfo.eMode == MobileNetworkInfo.BC_3G4G_MODE_E.BC_MODE_2G) {
                imgResID = R.drawable.device_list_signal_2g;
            } else if(device.mMobileNetworkInfo.eMode == MobileNetworkInfo.BC_3G4G_MODE_E.BC_MODE_3G){
                imgResID = R.drawable.device_list_signal_3g;
            }else {
                imgResID = R.drawable.device_list_signal_4g;
            }

            int iSignalLevel = device.mMobileNetworkInfo.iSignalLevel;
            switch (iSignalLevel) {
                case 1:
                    imgSignalID = R.drawable.device_list_signal_1;
                    break;
                case 2:
                    imgSignalID = R.drawable.device_list_signal_2;
                    break;
                case 3:
                    imgSignalID = R.drawable.device_list_signal_3;
                    break;
                case 4:
                    imgSignalID = R.drawable.device_list_signal_4;
                    break;
                case 5:
                    imgSignalID = R.drawable.device_list_signal_5;
                    break;
                default:
                    imgSignalID = R.drawable.device_list_signal_1;
                    break;
            }

            mSignalIntensityImg.setVisibility(View.VISIBLE);
            mSignalIntensityImg.setImageResource(imgSignalID);
            mMobileModeImg.setVisibility(View.VISIBLE);
            mMobileModeImg.setImageResource(imgResID);
        } else {
            mMobileModeImg.setVisibility(View.GONE);
            mSignalIntensityImg.setVisibility(View.GONE);
        }
    }

    /**
     * Uses INVISIBLE so hidden buttons keep their space and the rest of the bar does not shift.
     * The play, fullscreen and stream buttons are left alone. A later updateIndicator can make the
     * indicator visible again when there are two or more pages.
     */
    public void switchBaseMode(boolean isBaseMode) {
        mSoundButton.setVisibility(isBaseMode?View.INVISIBLE:View.VISIBLE);
        mCaptureButton.setVisibility(isBaseMode?View.INVISIBLE:View.VISIBLE);
        mRecordButton.setVisibility(isBaseMode?View.INVISIBLE:View.VISIBLE);
        mIndicate.setVisibility(isBaseMode?View.INVISIBLE:View.VISIBLE);
    }
}
