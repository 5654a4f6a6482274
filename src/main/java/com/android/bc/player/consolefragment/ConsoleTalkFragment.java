/*
 * Runs the two-way talk panel of the player console, using the TalkController it gets from the
 * player state provider. When the fragment becomes visible it attaches an observer and starts the
 * controller; when hidden it stops the controller and detaches the observer. The talk button opens
 * or closes talk for the current channel, after checking microphone permission and admin rights.
 * The speaker toggle and volume bar write their settings straight to the controller. The observer
 * posts every state change to the UI handler, where the refreshTalkStatus overloads update the
 * progress dialog, the button states and the hint text, or switch back to live.
 */
package com.android.bc.player.consolefragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.BCSeekBar;
import com.android.bc.component.BCToast;
import com.android.bc.component.ProgressDialog;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.info.AppClient;
import com.android.bc.realplay.TalkController;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.talk.BC_TALK_STATE_E;
import com.android.bc.util.PermissionUtils;
import com.android.bc.util.Utility;

public class ConsoleTalkFragment extends ConsoleFragment
{
    private static final String TAG = "ConsoleTalkFragment";

    /**
     * A controller for some low-level operations of talk.
     */
    private TalkController mTalkController;

    /**
     * Filled in by findViews; the talk button's selected state is set only when talk has opened
     * successfully.
     */
    private View mTalkButton;
    private View mSpeakerButton;
    private View mCancelButton;
    private TextView mTalkHint;
    private TextView mTalkStateText;
    private View mSpeakerLayout;

    private BCSeekBar mSeekBar;

    /**
     * A TalkObserver to get the status of talk.
     */
    private TalkObserver mTalkObserver = new TalkObserver();

    @Override
    int getLayoutID()
    {
        return R.layout.preview_talk_page;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The controller must be set before initViews, because initViews reads the speaker state
        // from it.
        mTalkController = getPlayerStateProvider().getTalkController();

        findViews();
        initViews();
    }

    @Override
    protected void onFragmentInVisible()
    {
        super.onFragmentInVisible();
        // Stopping the controller and removing the observer means a hidden fragment no longer
        // drives talk or redraws its views.
        mTalkController.stop();
        mTalkController.deleteObserver(mTalkObserver);
    }

    @Override
    protected void onFragmentVisible()
    {
        super.onFragmentVisible();
        // The observer is added before start, so any state change that start triggers reaches it;
        // the refresh afterwards syncs the views with the current state.
        mTalkController.addObserver(mTalkObserver);
        mTalkController.start();
        refreshTalkStatus();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
        }
    }

    /**
     * Use as constructor. To find all views by IDs.
     */
    private void findViews()
    {
        View view = getView();
        // The handler binds to the thread that runs onActivityCreated, so the observer's posted
        // refreshes run on that thread.
        mUIHandler = new Handler();
        mTalkButton = view.findViewById(R.id.preview_talk_button);
        mSpeakerLayout = view.findViewById(R.id.speaker_layout);
        mSpeakerButton = view.findViewById(R.id.speaker_button);
        mCancelButton = view.findViewById(R.id.cancel_button);
        mTalkHint = (TextView)view.findViewById(R.id.talk_hint);
        mTalkStateText = (TextView)view.findViewById(R.id.talk_state_text);

        // The bar stays hidden but is still configured: progress 0..4 maps to a stored TALK_VOLUME
        // of 1..5 (default 1), so a stored 3 shows progress 2.
        mSeekBar = (BCSeekBar)view.findViewById(R.id.volume_adjust);
        mSeekBar.setVisibility(View.GONE);
        mSeekBar.setMax(4L);
        int volume = Utility.getBCSharedPreferences(Utility.getApplicationContext())
                .getInt("TALK_VOLUME", 1);
        mSeekBar.setProgress(volume - 1);
    }

    /**
     * To init view to default or binding listeners for it.
     */
    private void initViews()
    {
        mSpeakerButton.setSelected(mTalkController.isSpeakerOpen());

        mTalkButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Request code 0 with no callback; a false result only shows a toast and does not
                // retry, so the user must tap again after granting.
                boolean isRecordPermissionGranted =
                        PermissionUtils.requestPermission(getActivity(), 0, null);
                if (!isRecordPermissionGranted)
                {
                    runOnUiThread(new Runnable()
                    {
                            @Override
                            public void run()
                            {
                                BCToast
                                    .showToast(getContext(),
                                            R.string.common_no_microphone_permission_dialog_message);
                            }
                        });

                }
                else
                {
                    Channel channel = getPlayerChannelProvider().getCurrentChannel();
                    if (channel != null)
                    {
                        // Talk counts as active while opening or open, so a tap during the opening
                        // phase also closes it.
                        boolean isTalking = BC_TALK_STATE_E.OPENING == channel.getTalkStateFromSDK()
                                || BC_TALK_STATE_E.OPENSUCCESS == channel.getTalkStateFromSDK();
                        if (isTalking)
                        {
                            mTalkController.closeTalkForChannel(channel);
                        }
                        else
                        {
                            // Only a device that exists and lacks admin rights is refused; a
                            // channel with no device falls through to openTalk.
                            if(channel.getDevice() != null
                                    && !channel.getDevice().getHasAdminPermission()){
                                runOnUiThread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            BCToast.showToast(getContext(), R.string.live_page_toolbar_talk_no_permission);
                                        }
                                    });

                            } else {
                                mTalkController.openTalk();
                                //统计代码
                                reportEvent("player", "liveOpenTalk");
                            }
                        }
                    }
                }
            }
        });

        mSpeakerLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Read before the toggle, so the tip below fires only when talk is already open
                // and the speaker has just been switched off.
                boolean isTalking = mTalkController.getIsTalkOpenSuccess();

                boolean isSpeakerOpen = !mTalkController.isSpeakerOpen();
                mTalkController.setIsSpeakerOpen(isSpeakerOpen);
                mSpeakerButton.setSelected(isSpeakerOpen);

                reportEvent("player", isSpeakerOpen ? "liveTalkTurnOnSpeaker" : "liveTalkTurnOffSpeaker");

                // 喇叭没打开,且对讲时,显示提示
                if (isTalking && !isSpeakerOpen)
                {
                    runOnUiThread(new Runnable()
                    {
                            @Override
                            public void run()
                            {
                                BCToast.showToast(getContext(),
                                        R.string.live_page_toolbar_talk_speaker_turn_off_tip);
                            }
                        });
                }
            }
        });

        mCancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Leaves the talk panel by switching the player back to live; the visibility
                // callbacks then stop talk.
                getPlayerStateProvider().gotoLive();
            }
        });

        mSeekBar.setOnSeekBarChangeListener(new BCSeekBar.OnSeekBarChangeListener()
            {
                @Override
                public void onProgressChanged(BCSeekBar seekBar, int progress, boolean fromUser)
                {
                }

                @Override
                public void onStartTrackingTouch(BCSeekBar seekBar)
                {
                }

                @Override
                public void onStopTrackingTouch(BCSeekBar seekBar)
                {
                    // Progress 0..4 becomes gain 1.0..5.0. Progress 2, for example, sets gain 3.0
                    // and stores 3, the value findViews reads back. commit writes synchronously.
                    mTalkController.setTalkGain(seekBar.getProgress() + 1.0F);

                    SharedPreferences sp =
                            Utility.getBCSharedPreferences(Utility.getApplicationContext());
                    SharedPreferences.Editor edit = sp.edit();
                    edit.putInt("TALK_VOLUME", (int)(seekBar.getProgress() + 1));
                    edit.commit();
                }
            });
    }

    /**
     * Renders a single talk state. If the fragment is detached (no context) or the provider has no
     * progress dialog, it returns before touching any view.
     */
    private void refreshTalkStatus(BC_TALK_STATE_E bcTalkState)
    {
        Context context = getContext();
        if(context == null){
            return;
        }

        ProgressDialog progressDialog = getPlayerStateProvider().getPlayerProgressBar();
        if(progressDialog != null){
            progressDialog.hideCancelButton();
        } else {
            return;
        }
        // The always-safe client hides the speaker toggle completely; otherwise its selection is
        // resynced from the controller.
        if (AppClient.getIsAlawysSafeClient())
        {
            mSpeakerLayout.setVisibility(View.GONE);
        }
        else
        {
            mSpeakerLayout.setVisibility(View.VISIBLE);
            mSpeakerButton.setSelected(mTalkController.isSpeakerOpen());
        }

        // Only OPENING shows the dialog. If the dialog is already up, only its text is replaced;
        // any other state dismisses it.
        boolean isTalking = BC_TALK_STATE_E.OPENING == bcTalkState;
        if (isTalking)
        {
            if(progressDialog.isShowing()){
                progressDialog.setText(Utility.getResString(R.string.live_page_toolbar_talk_opening));
            } else {
                progressDialog.show(R.string.live_page_toolbar_talk_opening);
            }
        } else {
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }
        }

        boolean isTalkSuc = BC_TALK_STATE_E.OPENSUCCESS == bcTalkState;

        // Every state other than OPENSUCCESS, including OPENING and CLOSED, resets the button and
        // shows the tap-to-talk hint.
        if (isTalkSuc)
        {
            mTalkButton.setSelected(true);
            mTalkStateText.setText(R.string.live_page_toolbar_talk_open_success_tip);
        }
        else
        {
            mTalkButton.setSelected(false);
            mTalkStateText.setText(R.string.live_page_toolbar_tap_to_talk);
        }

        boolean isTalkFailed = BC_TALK_STATE_E.OPENFAILED == bcTalkState;
        boolean isTalkTimeout = BC_TALK_STATE_E.OPENTIMEOUT == bcTalkState;

        // Failure and timeout show a toast. The button was already reset by the branch above.
        if (isTalkFailed || isTalkTimeout)
        {
            BCToast.showToast(getContext(), R.string.live_page_toolbar_talk_open_failed);
        }
    }

    /**
     * Derives the state from the current channel. A missing channel or device is drawn as CLOSED.
     * A channel that has a camera and supports talk uses the SDK's talk state. Any other channel
     * sends the player back to live.
     */
    private void refreshTalkStatus()
    {
        Channel currentChannel = getPlayerChannelProvider().getCurrentChannel();
        if (currentChannel == null)
        {
            refreshTalkStatus(BC_TALK_STATE_E.CLOSED);
        } else
        {
            Device currentDevice = currentChannel.getDevice();
            if (currentDevice == null)
            {
                refreshTalkStatus(BC_TALK_STATE_E.CLOSED);
            }
            else if (currentChannel.getIsHasCamera() && currentChannel.getIsSupportTalk())
            {
                BC_TALK_STATE_E bcTalkState = currentChannel.getTalkStateFromSDK();
                refreshTalkStatus(bcTalkState);
            }
            else
            {                // 这里说明不需要对讲,切一个live的controller
                getPlayerStateProvider().gotoLive();
            }
        }
    }
    /**
     * Any device state except open-succeeded closes the opening dialog and shows the login-failed
     * toast; a successful open changes nothing here.
     */
    private void refreshTalkStatus(BC_DEVICE_STATE_E bcDeviceState)
    {
        if(BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED != bcDeviceState){
            ProgressDialog progressDialog = getPlayerStateProvider().getPlayerProgressBar();
            if (progressDialog != null && progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    BCToast.showToast(getContext(), R.string.common_login_failed_dialog_message);
                }
            });
        }
    }

    /**
     * A implementation of {@link TalkController.TalkObserver}.
     */
    private class TalkObserver extends TalkController.TalkObserver
    {
        @Override
        public void onTalkStateChanged()
        {
            // Every callback only posts to the handler created in findViews, so the refresh
            // methods always run on that handler's thread.
            mUIHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        refreshTalkStatus();
                    }
                });
        }

        @Override
        public void onTalkStateChanged(final BC_TALK_STATE_E state)
        {
            mUIHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The state is captured as final so the posted runnable renders the value
                        // reported by this callback.
                        refreshTalkStatus(state);
                    }
                });
        }

        @Override
        public void onTalkStateChanged(final BC_DEVICE_STATE_E deviceState)
        {
            mUIHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // Device-state callbacks go to the overload that handles failed device opens,
                    // not to the talk-state renderer.
                    refreshTalkStatus(deviceState);
                }
            });
        }
    }
}
