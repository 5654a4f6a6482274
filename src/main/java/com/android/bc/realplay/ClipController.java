/*
 * Reads and writes the selected channel's crop area through the device's async command queue, and
 * tracks loading in a CLIP_STATE that observers read with getClipState. start chooses NOT_SUPPORT
 * or UPGRADE, or loads through cropGetAction. The get answer moves LOADING to LOAD_SUCCEED,
 * followed by an INFO notice, or to LOAD_FAILED. startCropStreamAction saves the current preview
 * frame as one JPEG per channel and sends BACKGROUND; getCropSnapPathForChannel returns that
 * file's path. Every notice goes out as one CLIP_NOTICE through notifyClipObservers, and stop and
 * stopCropAction drop pending get or set answers.
 */
package com.android.bc.realplay;

import android.graphics.Bitmap;
import android.util.Log;

import com.android.bc.api.BC_CMD_E;
import com.android.bc.bcsurface.YUVFrameData;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.player.IPlayerChannelProvider;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.util.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Observable;
import java.util.Observer;

/**
 * Clip: the part of the main stream picture that the channel sends as its clipped stream. This
 * reads and sets the channel's crop area on the device and keeps a picture of the whole view to
 * edit the area over. Observers may be called from the device's thread.
 */
public class ClipController extends Observable {
    private static final String TAG = "ClipController";

    /**
     * LOADING is set just before the get command is posted. UPGRADE and NOT_SUPPORT come only from
     * start.
     */
    public enum CLIP_STATE {
        DEFAULT,
        LOADING,
        LOAD_SUCCEED,
        LOAD_FAILED,
        UPGRADE,
        NOT_SUPPORT
    }

    /**
     * Passed as the argument of notifyObservers; ClipObserver.update compares it by identity to
     * pick which callback runs.
     */
    private enum CLIP_NOTICE {
        STATE,
        INFO,
        BACKGROUND
    }

    public abstract static class ClipObserver implements Observer {
        public abstract void onClipStateChanged();

        /**
         * The channel's crop area (Channel.getCropInfo) changed or must be shown again.
         */
        public abstract void onClipInfoChanged();

        public abstract void onClipBackgroundChanged();

        @Override
        public void update(Observable observable, Object arg) {
            // Any other argument, including null, calls nothing.
            if (CLIP_NOTICE.STATE == arg) {
                onClipStateChanged();
            } else if (CLIP_NOTICE.INFO == arg) {
                onClipInfoChanged();
            } else if (CLIP_NOTICE.BACKGROUND == arg) {
                onClipBackgroundChanged();
            }
        }
    }

    private final IPlayerChannelProvider mChannelProvider;
    /**
     * Volatile so that a write made on another thread, such as a command's onFail, is seen by
     * getClipState.
     */
    private volatile CLIP_STATE mClipState = CLIP_STATE.DEFAULT;

    /**
     * The state changes first, so an observer handling the following INFO notice already reads
     * LOAD_SUCCEED.
     */
    private final ICallbackDelegate mGetCropCallback = new ICallbackDelegate() {
        @Override
        public void successCallback(Object callbackObj, int ret) {
            setClipState(CLIP_STATE.LOAD_SUCCEED);
            notifyClipObservers(CLIP_NOTICE.INFO);
        }

        @Override
        public void failCallback(Object callbackObj, int ret) {
            // Failure and timeout both end in LOAD_FAILED, with no INFO notice.
            setClipState(CLIP_STATE.LOAD_FAILED);
        }

        @Override
        public void timeoutCallback(Object callbackObj, int ret) {
            setClipState(CLIP_STATE.LOAD_FAILED);
        }
    };

    /**
     * Whatever the answer, the view shows the area the channel holds now.
     */
    private final ICallbackDelegate mSetCropCallback = new ICallbackDelegate() {
        @Override
        public void successCallback(Object callbackObj, int ret) {
            notifyClipObservers(CLIP_NOTICE.INFO);
        }

        @Override
        public void failCallback(Object callbackObj, int ret) {
            Log.e(TAG, "(setCropInfo) --- failed: " + ret);
            notifyClipObservers(CLIP_NOTICE.INFO);
        }

        @Override
        public void timeoutCallback(Object callbackObj, int ret) {
            notifyClipObservers(CLIP_NOTICE.INFO);
        }
    };

    public ClipController(IPlayerChannelProvider channelProvider) {
        mChannelProvider = channelProvider;
    }

    private void notifyClipObservers(CLIP_NOTICE notice) {
        // java.util.Observable only notifies after setChanged and clears the flag on every notify,
        // so each notice needs its own call.
        setChanged();
        notifyObservers(notice);
    }

    private void setClipState(CLIP_STATE clipState) {
        // The state is stored before STATE goes out, so observers that call getClipState read the
        // new value.
        mClipState = clipState;
        notifyClipObservers(CLIP_NOTICE.STATE);
    }

    public CLIP_STATE getClipState() {
        return mClipState;
    }

    /**
     * A channel without clip shows the upgrade offer when new firmware would bring it.
     */
    public void start() {
        Channel channel = mChannelProvider.getCurrentChannel();
        // No channel, or no device, is reported as not supported rather than as a failed load.
        if (channel == null || channel.getDevice() == null) {
            setClipState(CLIP_STATE.NOT_SUPPORT);
        } else if (!channel.getIsSupportClip()) {
            // Example: a channel without clip on a device whose isSupportClipUpgrade is true gives
            // UPGRADE; otherwise it gives NOT_SUPPORT.
            setClipState(channel.getDevice().isSupportClipUpgrade() ? CLIP_STATE.UPGRADE : CLIP_STATE.NOT_SUPPORT);
        } else {
            cropGetAction();
        }
    }

    public void stop() {
        // Removing the get callback keeps a late answer from changing the state after stop. The
        // reset to DEFAULT sends no STATE notice.
        UIHandler.getInstance().removeCallbackToAll(mGetCropCallback);
        mClipState = CLIP_STATE.DEFAULT;
    }

    public void startCropAction() {
        startCropStreamAction();
    }

    /**
     * An edit still on its way is no longer shown.
     */
    public void stopCropAction() {
        UIHandler.getInstance().removeCallbackToAll(mSetCropCallback);
    }

    public void cropGetAction() {
        final Channel channel = mChannelProvider.getCurrentChannel();
        if (channel == null || channel.getDevice() == null) {
            return;
        }
        // LOADING goes out before posting. The answer then comes through mGetCropCallback, or
        // through onFail if the command could not be sent.
        setClipState(CLIP_STATE.LOADING);
        channel.getDevice().postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return channel.remoteGetCropCfgJni();
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E reason, int errorCode) {
                setClipState(CLIP_STATE.LOAD_FAILED);
            }
        }, BC_CMD_E.E_BC_CMD_GET_CROP_CFG, channel, mGetCropCallback);
    }

    /**
     * Saves the channel's current live picture as the background to edit the area over.
     */
    public void startCropStreamAction() {
        final Channel channel = mChannelProvider.getCurrentChannel();
        if (channel == null || channel.getDevice() == null) {
            return;
        }
        // The frame is grabbed, converted and written inside the Runnable posted to the device,
        // not in the caller.
        channel.getDevice().post(new Runnable() {
            @Override
            public void run() {
                YUVFrameData frame = channel.getPreviewFrameData();
                // With no frame yet, nothing is written and no BACKGROUND notice goes out; an
                // earlier picture for the channel, if any, stays.
                if (frame == null) {
                    return;
                }
                // The snap cache directory must exist before FileOutputStream opens a file in it.
                Utility.ensureDirectoryExist(GlobalApplication.getInstance().getSnapCachePath());
                Bitmap bitmap = frame.toBitmap();
                // The channel's file is overwritten on each call. try-with-resources closes the
                // stream even when an IOException is thrown.
                try (FileOutputStream out = new FileOutputStream(getCropSnapFile(channel))) {
                    // JPEG at quality 90 on the 0 to 100 scale.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                } catch (IOException e) {
                    Log.e(TAG, "(startCropStreamAction) --- " + e.getMessage());
                    // On a write failure, observers get no BACKGROUND notice.
                    return;
                }
                notifyClipObservers(CLIP_NOTICE.BACKGROUND);
            }
        });
    }

    public void setCropInfo(int width, int height, final int cropLeft, final int cropTop,
                            final int cropWidth, final int cropHeight) {
        final Channel channel = mChannelProvider.getCurrentChannel();
        if (channel == null || channel.getDevice() == null) {
            return;
        }
        // Only the crop rectangle is sent. On every outcome, including onFail when the command
        // could not be sent, observers get INFO and reread the channel's area.
        channel.getDevice().postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return channel.remoteSetCropCfgJni(cropLeft, cropTop, cropWidth, cropHeight);
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E reason, int errorCode) {
                notifyClipObservers(CLIP_NOTICE.INFO);
            }
        }, BC_CMD_E.E_BC_CMD_SET_CROP_CFG, channel, mSetCropCallback);
    }

    private File getCropSnapFile(Channel channel) {
        // One file per device and channel id. For example, device id "abc" with channel 2 gives
        // crop_abc_2.jpg in the snap cache directory.
        return new File(GlobalApplication.getInstance().getSnapCachePath(),
                "crop_" + channel.getDeviceId() + "_" + channel.getChannelId() + ".jpg");
    }

    /**
     * Null until a background was saved for the channel.
     */
    public String getCropSnapPathForChannel(Channel channel) {
        File file = getCropSnapFile(channel);
        // Exists only after startCropStreamAction has written a picture for this channel.
        return file.exists() ? file.getPath() : null;
    }
}
