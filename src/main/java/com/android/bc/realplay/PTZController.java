/*
 * Turns the PTZ panel's actions into commands on the current channel, taken from the
 * IPlayerChannelProvider. Moves, zoom, focus and auto scan are queued with post and need no
 * answer. Preset get, mark and delete go through postPresetTask, which queues them with postAsync
 * and routes success, failure, timeout or onFail to a PresetTask's onResult. Results reach every
 * registered PTZViewDelegate, iterated over a copy of the list. mIsAutoScanning and
 * mMarkingPositions keep state across calls; onChannelChanged resets both, and the player must
 * call it when it switches channel.
 */
package com.android.bc.realplay;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.bc.api.BC_CMD_E;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.player.IPlayerChannelProvider;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends the PTZ moves and the preset (saved position) commands of the player's selected channel
 * to its device, and tells the registered PTZ views how they went.
 */
public class PTZController implements PTZActionHandler {
    private static final String TAG = "PTZController";

    /**
     * PTZ command codes of Channel.remotePtzCtrlJni. The eight directions follow PTZ_ACTION's
     * order from PTZ_CMD_UP.
     */
    public static final int PTZ_CMD_STOP = 0;
    /**
     * Direction codes run from 1 to 8 as PTZ_CMD_UP plus the PTZ_ACTION ordinal. LEFT (ordinal 2)
     * sends 3 and RIGHT_DOWN (ordinal 7) sends 8, so the codes from 9 upward stay clear of them.
     */
    public static final int PTZ_CMD_UP = 1;
    public static final int PTZ_CMD_ZOOM_IN = 9;
    public static final int PTZ_CMD_ZOOM_OUT = 10;
    public static final int PTZ_CMD_FOCUS_ADD = 11;
    public static final int PTZ_CMD_FOCUS_REDUCE = 12;
    public static final int PTZ_CMD_AUTO_SCAN = 13;
    public static final int PTZ_CMD_CRUISE_START = 14;
    public static final int PTZ_CMD_CRUISE_STOP = 15;

    /**
     * Mid speed of the SDK's 1 to 64.
     */
    private static final int PTZ_SPEED = 32;

    public interface PTZViewDelegate {
        void autoDisabled();

        void refreshView();

        void showNotSupport();

        void onLoadingPreset();

        void onLoadPresetFail();

        void onLoadPresetSuccess();

        void refreshPreset();

        void onAddingPosition(int presetId, String presetName);

        void onAddPositionSuccess(int presetId);

        void onAddPositionFailed(String failedPresetName);

        void onDeletePositionFinish(boolean allSuccess, HashMap<Integer, Boolean> presetDeleteResultList,
                                    ArrayList<String> positionListBeforeSet);
    }

    /**
     * One preset command: what to send, and what to do with its answer on the main thread.
     */
    private abstract static class PresetTask {
        /**
         * Runs inside DeviceCommand.sendCommand and returns the SDK's code.
         */
        abstract int send();

        /**
         * Gets true only from successCallback. It gets false from failCallback, timeoutCallback
         * and onFail.
         */
        abstract void onResult(boolean isSuccess);
    }

    private final IPlayerChannelProvider mChannelProvider;
    /**
     * Main-looper handler that moves onFail results onto the main thread.
     */
    private final Handler mUIHandler = new Handler(Looper.getMainLooper());
    private final List<PTZViewDelegate> mViewDelegates = new ArrayList<>();
    /**
     * Maps preset id to the name being saved for marks still waiting for their answer.
     * presetMarkAction skips these ids, so two quick marks never pick the same slot.
     */
    private final Map<Integer, String> mMarkingPositions = new HashMap<>();
    /**
     * True from onAutoAction until a move, a stop, a go-to-preset or a channel change clears it.
     */
    private boolean mIsAutoScanning;

    public PTZController(IPlayerChannelProvider channelProvider) {
        mChannelProvider = channelProvider;
    }

    @Override
    public void registerViewDelegate(PTZViewDelegate delegate) {
        // A delegate registered twice is kept once, so it gets each notice once.
        if (!mViewDelegates.contains(delegate)) {
            mViewDelegates.add(delegate);
        }
    }

    @Override
    public void unRegisterViewDelegate(PTZViewDelegate delegate) {
        mViewDelegates.remove(delegate);
    }

    private List<PTZViewDelegate> getDelegates() {
        // Iterating over a copy lets a delegate register or unregister from inside its own
        // callback.
        return new ArrayList<>(mViewDelegates);
    }

    /**
     * The player selected another channel: pending marks belong to the old one.
     */
    public void onChannelChanged() {
        // The flag is cleared without calling autoDisabled; refreshView redraws each delegate
        // instead.
        mMarkingPositions.clear();
        mIsAutoScanning = false;
        for (PTZViewDelegate delegate : getDelegates()) {
            delegate.refreshView();
        }
    }

    @Override
    public void OnDirectionAction(PTZ_ACTION action) {
        Channel channel = mChannelProvider.getCurrentChannel();
        // A missing channel is reported as not supported, the same as a channel without pan/tilt.
        if (channel == null || !channel.getIsSupportPT()) {
            showNotSupport();
            return;
        }
        // Any manual move ends auto scan in the views before the move is sent.
        stopAutoScanIfNeed();
        sendPtzCommand(PTZ_CMD_UP + action.ordinal());
    }

    @Override
    public void onStopAction() {
        // Stop is sent without a support check.
        stopAutoScanIfNeed();
        sendPtzCommand(PTZ_CMD_STOP);
    }

    @Override
    public void onZoomInAction() {
        sendZoomFocusCommand(PTZ_CMD_ZOOM_IN);
    }

    @Override
    public void onZoomOutAction() {
        sendZoomFocusCommand(PTZ_CMD_ZOOM_OUT);
    }

    @Override
    public void onFocusAddAction() {
        sendZoomFocusCommand(PTZ_CMD_FOCUS_ADD);
    }

    @Override
    public void onFocusReduceAction() {
        sendZoomFocusCommand(PTZ_CMD_FOCUS_REDUCE);
    }

    /**
     * Auto scan runs until the next move or stop.
     */
    @Override
    public void onAutoAction() {
        // The flag is set without a support check and without waiting for an answer. Only
        // stopAutoScanIfNeed and onChannelChanged clear it.
        mIsAutoScanning = true;
        sendPtzCommand(PTZ_CMD_AUTO_SCAN);
    }

    private void stopAutoScanIfNeed() {
        if (mIsAutoScanning) {
            mIsAutoScanning = false;
            for (PTZViewDelegate delegate : getDelegates()) {
                delegate.autoDisabled();
            }
        }
    }

    private void showNotSupport() {
        for (PTZViewDelegate delegate : getDelegates()) {
            delegate.showNotSupport();
        }
    }

    private void sendZoomFocusCommand(int command) {
        // Zoom and focus need getIsSupportZoomAndFocus; without it, every delegate gets
        // showNotSupport.
        Channel channel = mChannelProvider.getCurrentChannel();
        if (channel == null || !channel.getIsSupportZoomAndFocus()) {
            showNotSupport();
            return;
        }
        sendPtzCommand(command);
    }

    /**
     * Moves need no answer; they are sent on the device's queue.
     */
    private void sendPtzCommand(final int command) {
        final Channel channel = mChannelProvider.getCurrentChannel();
        if (channel == null || channel.getDevice() == null) {
            // Here a missing channel or device is only logged, and the views hear nothing.
            Log.e(TAG, "(sendPtzCommand) --- no channel or device");
            return;
        }
        channel.getDevice().post(new Runnable() {
            @Override
            public void run() {
                // Every move uses the fixed PTZ_SPEED. A non-zero return is logged and not
                // reported to the views.
                int ret = channel.remotePtzCtrlJni(command, PTZ_SPEED);
                if (ret != 0) {
                    Log.e(TAG, "(sendPtzCommand) --- command " + command + " failed: " + ret);
                }
            }
        });
    }

    @Override
    public void presetGetAction() {
        final Channel channel = mChannelProvider.getCurrentChannel();
        if (channel == null || channel.getDevice() == null) {
            return;
        }
        // Delegates get onLoadingPreset before the command is queued, then success or failure from
        // onResult.
        for (PTZViewDelegate delegate : getDelegates()) {
            delegate.onLoadingPreset();
        }
        postPresetTask(channel, BC_CMD_E.E_BC_CMD_GET_PTZ_PRESET, new PresetTask() {
            @Override
            int send() {
                return channel.remoteGetPtzPresetJni();
            }

            @Override
            void onResult(boolean isSuccess) {
                for (PTZViewDelegate delegate : getDelegates()) {
                    if (isSuccess) {
                        delegate.onLoadPresetSuccess();
                    } else {
                        delegate.onLoadPresetFail();
                    }
                }
            }
        });
    }

    @Override
    public void presetGoToAction(final int presetId) {
        final Channel channel = mChannelProvider.getCurrentChannel();
        if (channel == null || channel.getDevice() == null) {
            return;
        }
        // Going to a preset ends auto scan. The go-to's return value is not checked.
        stopAutoScanIfNeed();
        channel.getDevice().post(new Runnable() {
            @Override
            public void run() {
                channel.remotePtzGotoPresetJni(presetId);
            }
        });
    }

    /**
     * The position is saved under the first free preset id; with none free it fails at once.
     */
    @Override
    public void presetMarkAction(final String presetName) {
        final Channel channel = mChannelProvider.getCurrentChannel();
        if (channel == null || channel.getDevice() == null) {
            return;
        }
        // The list index is the preset id. Example: names ["A", "", "B", ""] with id 1 still being
        // marked give freeId 3. An empty list, or one with no free empty name, leaves -1.
        int freeId = -1;
        ArrayList<String> presets = channel.getPTZPresetInfoList();
        for (int id = 0; id < presets.size(); id++) {
            if (presets.get(id).isEmpty() && !mMarkingPositions.containsKey(id)) {
                freeId = id;
                break;
            }
        }
        if (freeId < 0) {
            for (PTZViewDelegate delegate : getDelegates()) {
                delegate.onAddPositionFailed(presetName);
            }
            return;
        }
        final int presetId = freeId;
        // The id is reserved before sending, so getMarkingPositions and the next mark see it.
        // onResult removes it whatever the outcome.
        mMarkingPositions.put(presetId, presetName);
        for (PTZViewDelegate delegate : getDelegates()) {
            delegate.onAddingPosition(presetId, presetName);
        }
        postPresetTask(channel, BC_CMD_E.E_BC_CMD_SET_PTZ_PRESET, new PresetTask() {
            @Override
            int send() {
                return channel.remoteSetPtzPresetJni(presetId, presetName);
            }

            @Override
            void onResult(boolean isSuccess) {
                mMarkingPositions.remove(presetId);
                for (PTZViewDelegate delegate : getDelegates()) {
                    if (isSuccess) {
                        delegate.onAddPositionSuccess(presetId);
                    } else {
                        delegate.onAddPositionFailed(presetName);
                    }
                }
            }
        });
    }

    /**
     * A preset is deleted by saving it with an empty name. The deletions go one after the other,
     * since the answers of one command on one channel can't be told apart.
     */
    @Override
    public void presetDeleteAction(List<Integer> presetIds) {
        Channel channel = mChannelProvider.getCurrentChannel();
        if (channel == null || channel.getDevice() == null) {
            return;
        }
        // The id list is copied because deleteNextPreset consumes it. The preset names are copied
        // before any delete, so the views get the list as it was.
        deleteNextPreset(channel, new ArrayList<>(presetIds), new HashMap<Integer, Boolean>(),
                new ArrayList<>(channel.getPTZPresetInfoList()));
    }

    private void deleteNextPreset(final Channel channel, final List<Integer> remainingIds,
                                  final HashMap<Integer, Boolean> results, final ArrayList<String> positionsBefore) {
        if (remainingIds.isEmpty()) {
            // An empty id list finishes at once, with allSuccess true and an empty result map. A
            // duplicate id is sent twice, and its last result is what stays in the map.
            boolean isAllSuccess = !results.containsValue(false);
            for (PTZViewDelegate delegate : getDelegates()) {
                delegate.onDeletePositionFinish(isAllSuccess, results, positionsBefore);
            }
            return;
        }
        // Each next delete starts from the previous one's onResult, so only one delete command is
        // outstanding at a time.
        final int presetId = remainingIds.remove(0);
        postPresetTask(channel, BC_CMD_E.E_BC_CMD_SET_PTZ_PRESET, new PresetTask() {
            @Override
            int send() {
                return channel.remoteSetPtzPresetJni(presetId, "");
            }

            @Override
            void onResult(boolean isSuccess) {
                results.put(presetId, isSuccess);
                deleteNextPreset(channel, remainingIds, results, positionsBefore);
            }
        });
    }

    @Override
    public Map<Integer, String> getMarkingPositions() {
        // Returns the live map, not a copy.
        return mMarkingPositions;
    }

    private void postPresetTask(Channel channel, BC_CMD_E cmd, final PresetTask task) {
        channel.getDevice().postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return task.send();
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E reason, int errorCode) {
                // onFail is posted to the main looper, while the other three callbacks call
                // onResult directly.
                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        task.onResult(false);
                    }
                });
            }
        }, cmd, channel, new ICallbackDelegate() {
            @Override
            public void successCallback(Object callbackObj, int ret) {
                task.onResult(true);
            }

            @Override
            public void failCallback(Object callbackObj, int ret) {
                task.onResult(false);
            }

            @Override
            public void timeoutCallback(Object callbackObj, int ret) {
                task.onResult(false);
            }
        });
    }
}
