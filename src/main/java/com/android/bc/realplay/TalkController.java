package com.android.bc.realplay;

import android.media.AudioFormat;
import android.util.Log;

import com.android.bc.component.BCAudioRecord;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalApplication;
import com.android.bc.player.IPlayerChannelProvider;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.talk.BC_TALK_STATE_E;
import com.android.bc.util.Utility;

import java.util.Observable;
import java.util.Observer;

/**
 * Two-way talk with the selected channel: opens talk on the device, records the phone's
 * microphone and sends it (scaled by the talk gain) while talk is open. Observers hear each state
 * change; they may be called from the device's thread.
 */
public class TalkController extends Observable {
    private static final String TAG = "TalkController";

    /**
     * Receives talk changes: the talk state, a device state when the device could not be opened,
     * or nothing when the state should be read again from the channel.
     */
    public abstract static class TalkObserver implements Observer {
        public abstract void onTalkStateChanged();

        public abstract void onTalkStateChanged(BC_TALK_STATE_E state);

        public abstract void onTalkStateChanged(BC_DEVICE_STATE_E deviceState);

        @Override
        public void update(Observable observable, Object arg) {
            if (arg instanceof BC_TALK_STATE_E) {
                onTalkStateChanged((BC_TALK_STATE_E) arg);
            } else if (arg instanceof BC_DEVICE_STATE_E) {
                onTalkStateChanged((BC_DEVICE_STATE_E) arg);
            } else {
                onTalkStateChanged();
            }
        }
    }

    private final IPlayerChannelProvider mChannelProvider;
    private final BCAudioRecord mAudioRecord = new BCAudioRecord();
    private volatile float mTalkGain;
    private Channel mTalkingChannel;
    private volatile Channel mOpeningChannel;

    public TalkController(IPlayerChannelProvider channelProvider) {
        mChannelProvider = channelProvider;
        mTalkGain = Utility.getBCSharedPreferences(Utility.getApplicationContext()).getInt(GlobalApplication.TALK_VOLUME, 1);
    }

    private void notifyTalkObservers(Object arg) {
        setChanged();
        notifyObservers(arg);
    }

    /**
     * The talk page is shown: observers read the current state.
     */
    public void start() {
        notifyTalkObservers(null);
    }

    /**
     * The talk page is left: talk must not go on unseen.
     */
    public void stop() {
        mOpeningChannel = null;
        if (mTalkingChannel != null) {
            closeTalkForChannel(mTalkingChannel);
        }
    }

    /**
     * Logs the device in if needed, then opens talk on the selected channel.
     */
    public void openTalk() {
        final Channel channel = mChannelProvider.getCurrentChannel();
        if (channel == null || channel.getDevice() == null) {
            return;
        }
        final Device device = channel.getDevice();
        notifyTalkObservers(BC_TALK_STATE_E.OPENING);
        mOpeningChannel = channel;
        device.openDeviceAsync();
        device.post(new Runnable() {
            @Override
            public void run() {
                BC_DEVICE_STATE_E deviceState = device.getDeviceState();
                if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED != deviceState) {
                    notifyTalkObservers(deviceState);
                    notifyTalkObservers(BC_TALK_STATE_E.CLOSED);
                    return;
                }
                if (mOpeningChannel != channel) {
                    notifyTalkObservers(BC_TALK_STATE_E.CLOSED);
                    return;
                }
                if (channel.startTalk()) {
                    mTalkingChannel = channel;
                    channel.setPreviewMute(!isSpeakerOpen());
                    startMicrophone(channel);
                }
                notifyTalkObservers(channel.getTalkStateFromSDK());
            }
        });
    }

    public void closeTalkForChannel(final Channel channel) {
        if (channel == null || channel.getDevice() == null) {
            return;
        }
        mAudioRecord.stopRecord();
        if (channel == mTalkingChannel) {
            mTalkingChannel = null;
        }
        channel.getDevice().post(new Runnable() {
            @Override
            public void run() {
                channel.stopTalk();
                notifyTalkObservers(channel.getTalkStateFromSDK());
            }
        });
    }

    private void startMicrophone(final Channel channel) {
        mAudioRecord.setDelegate(new BCAudioRecord.IRecordDelegate() {
            @Override
            public void recordDataUpdate(byte[] buffer, int size) {
                byte[] data = applyGain(buffer, size);
                channel.sendTalkData(data, size);
            }
        });
        int ret = mAudioRecord.startRecord(AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                BCAudioRecord.SAMPLE_RATE_16000);
        if (ret != 0) {
            Log.e(TAG, "(startMicrophone) --- microphone failed: " + ret);
            channel.stopTalk();
            if (channel == mTalkingChannel) {
                mTalkingChannel = null;
            }
        }
    }

    /**
     * Scales the 16-bit little-endian samples, clipping at full scale.
     */
    private byte[] applyGain(byte[] buffer, int size) {
        byte[] out = new byte[size];
        for (int i = 0; i + 1 < size; i += 2) {
            int sample = (short) ((buffer[i] & 0xff) | (buffer[i + 1] << 8));
            int scaled = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(sample * mTalkGain)));
            out[i] = (byte) scaled;
            out[i + 1] = (byte) (scaled >> 8);
        }
        return out;
    }

    public boolean getIsTalkOpenSuccess() {
        Channel channel = mChannelProvider.getCurrentChannel();
        return channel != null && BC_TALK_STATE_E.OPENSUCCESS == channel.getTalkStateFromSDK();
    }

    /**
     * The speaker is the camera's sound on the phone while talking; off avoids echo.
     */
    public boolean isSpeakerOpen() {
        return (Boolean) Utility.getShareFileData(Utility.getApplicationContext(),
                GlobalApplication.SHARE_FILE_KEY_IS_SPEAKER_OPEN, true);
    }

    public void setIsSpeakerOpen(boolean isSpeakerOpen) {
        Utility.setShareFileData(Utility.getApplicationContext(), GlobalApplication.SHARE_FILE_KEY_IS_SPEAKER_OPEN, isSpeakerOpen);
        if (mTalkingChannel != null) {
            mTalkingChannel.setPreviewMute(!isSpeakerOpen);
        }
    }

    public void setTalkGain(float talkGain) {
        mTalkGain = talkGain;
    }
}
