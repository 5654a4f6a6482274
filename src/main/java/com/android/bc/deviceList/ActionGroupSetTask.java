/*
 * Applies a batch of per-channel alarm action changes (push, record, audio, email) to remote
 * devices, and reports progress and a final outcome to listeners. startSetActions stores the
 * ItemAction list and a listener. actualSetActions then picks one of three paths for each channel:
 * a read-then-write of the motion config, a read-then-write of the RF alarm config, or separate
 * record, audio and email task commands. Push is handled on its own for IPC devices that support
 * it. Every remote step is a task in a shared MultiTaskStateMonitor under an ID built by
 * getTaskUid, and its callback is kept in setCallbackList so it can be replaced or removed.
 * Monitor updates are mapped back to channels for onUpdated, and when all tasks finish each
 * listener gets onSetFinish and recycle runs.
 */
package com.android.bc.deviceList;

import android.app.Activity;
import android.util.Log;

import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.MultiTaskStateMonitor;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.RF.RFDetector;
import com.android.bc.sdkdata.remoteConfig.motion.MDetector;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ActionGroupSetTask {
    /**
     * Listeners that receive progress and the final result; they are cleared after onSetFinish
     * fires and again by recycle.
     */
    private List<SetResultListener> mSetResultListenerList;
    /**
     * The batch being applied. getChannelByUid searches this list to turn task IDs back into
     * channels, so replacing it changes which channels later updates resolve to.
     */
    private List<ItemAction> mItemActions;
    /**
     * Callbacks currently registered with UIHandler, keyed by task ID. Each setter unregisters and
     * drops the previous callback for its key before storing a new one, so one callback per key is
     * kept here, and recycle unregisters everything stored.
     */
    private Map<Integer, ICallbackDelegate> setCallbackList;
    /**
     * Response callback for the latest push-add request; it is also put in setCallbackList under
     * the push task ID so that recycle unregisters it.
     */
    private ICallbackDelegate mPushOpenCallback;

    /**
     * Multipliers that pack device ID, channel ID and action type into one task ID; see getTaskUid
     * for a worked example.
     */
    public static final int DEVICE_ID_TYPE = 10000;
    public static final int CHANNEL_ID_TYPE = 100;
    /**
     * These constants double as the action-type part of a task ID and as ItemAction state values:
     * 1 means turn the action on, 2 means turn it off, and any other value leaves it unchanged.
     */
    public static final int ACTION_EMAIL = 1;
    public static final int ACTION_AUDIO = 2;
    public static final int ACTION_RECORD = 3;
    public static final int ACTION_PUSH = 4;

    /**
     * Source-only marker for int parameters that take one of the action constants; it has no
     * runtime effect.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ActionType{}
    /**
     * Tracks every started task and fires the update and all-finished callbacks wired up in
     * actualSetActions.
     */
    private MultiTaskStateMonitor mMultiTaskStateMonitor;

    /**
     * The monitor is created once here, and each run resets it with init before starting tasks.
     */
    public ActionGroupSetTask() {
        mSetResultListenerList = new ArrayList<>();
        setCallbackList = new HashMap<>();
        mItemActions = new ArrayList<>();
        mMultiTaskStateMonitor = new MultiTaskStateMonitor();
    }

    /**
     * Null arguments are logged and ignored, and nothing is started. Each call appends its
     * listener, so a listener from an earlier call that has not finished also receives this run's
     * results. The item list is replaced wholesale.
     */
    public void startSetActions(List<ItemAction> itemActionList, SetResultListener setResultListener) {
        if(null == itemActionList || null == setResultListener) {
            Log.e(this.getClass().getName(), "(setActions) --- null == itemActionList || null == setResultListener");
            return;
        }
        mSetResultListenerList.add(setResultListener);
        mItemActions = itemActionList;
        actualSetActions();

    }

    /**
     * 回调和相关对象回收
     */
    public void recycle() {
        // Clearing the listeners stops later updates or finish events from reaching callers; this
        // also runs automatically after onSetFinish.
        if (null != mSetResultListenerList) {
            mSetResultListenerList.clear();
        }

        // Each stored callback is unregistered from UIHandler through removeCallbackToAll, so
        // device responses that arrive afterwards are not routed to these callbacks.
        if(null != setCallbackList) {
            Iterator iterator = setCallbackList.entrySet().iterator();
            while (iterator.hasNext()){
                Map.Entry<Integer, ICallbackDelegate> entry = (Map.Entry<Integer, ICallbackDelegate>) iterator.next();
                UIHandler.getInstance().removeCallbackToAll(entry.getValue());
            }
        }
    }

    /**
     * 执行每个device的设置动作
     */
    private void actualSetActions() {
        // The monitor is reset and its listener attached before the loop below starts any task, so
        // every task result of this run is seen by the listener.
        mMultiTaskStateMonitor.init();
        mMultiTaskStateMonitor.setMultiTaskUpdateListener(new MultiTaskStateMonitor.MultiTaskUpdateListener() {
            @Override
            public void onMultiTasksAllFinish(boolean isAllSuccess, HashMap<Integer, Boolean> taskStateList) {
                // Called when the monitor reports every task finished; listeners are told the
                // overall result, then dropped, and recycle unregisters the stored callbacks.
                for (final SetResultListener setResultListener : mSetResultListenerList) {
                    setResultListener.onSetFinish(isAllSuccess);
                }
                mSetResultListenerList.clear();
                recycle();
            }

            @Override
            public void onMultiTasksUpdated(final int taskId, int taskState, Map<Integer, Integer> taskStateList) {
                Log.d(this.getClass().getName(), "fortest (onMultiTasksUpdated) --- ");
                if(null == mSetResultListenerList) {
                    Log.e(this.getClass().getName(), "(onMultiTasksUpdated) --- mSetResultListenerList is null");
                    return;
                }

                if (null == mItemActions) {
                    Log.d(this.getClass().getName(), "fortest (onMultiTasksUpdated) --- null == mItemActions");
                    return;
                }

                // The task ID is decoded back to a channel of the current batch; an update whose
                // channel is not in mItemActions is ignored.
                final Channel channelByUid = getChannelByUid(taskId);
                if (null == channelByUid) {
                    Log.e(this.getClass().getName(), "fortest (onMultiTasksUpdated) --- channelByUid is null");
                    return;
                }

                // This aggregates every task of that channel, not just the one that changed, so
                // the reported state describes the channel as a whole.
                final int channelLoadState = getChannelLoadState(channelByUid, taskStateList);

                // Listener calls are posted to the UI handler, so they run there rather than on
                // the thread that reported the task update.
                UIHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        for (final SetResultListener setResultListener : mSetResultListenerList) {
                            setResultListener.onUpdated(channelByUid, channelLoadState);
                        }
                    }
                });
            }
        });

        // Items with no channel or no device are skipped without starting a task, so they never
        // affect the final result.
        for (ItemAction itemAction : mItemActions) {
            Channel channel = itemAction.channel;
            if(null != channel && null != channel.getDevice()) {
                // Only one of the three paths runs per channel, and MD takes precedence over PIR.
                // For example, a motion-capable non-IPC device takes the MD path even when
                // getIsSupportPirCfg is true.
                boolean isSetByMd = isSetByMd(channel);
                boolean isSetByPir = channel.getDevice().getIsSupportPirCfg();
                boolean isSupportRecTask = channel.getDevice().getIsSupportRecordScheduleConfig();

                if(isSetByMd) {
                    // The MD path writes audio and email through the motion config; recording goes
                    // through a separate record task when the device supports it.
                    getAndSetMdActions(itemAction);

                    if(isSupportRecTask) {
                        if (!itemAction.isActionNotSet(itemAction.recordState)) {
                            setRecordTask(channel, itemAction.recordState);
                        }
                    }
                }
                else if(isSetByPir) {
                    // The PIR path sends record, audio, push and email flags in one RF config
                    // write, so no separate record, audio or email task is sent for this channel.
                    getAndSetPirActions(itemAction);
                }
                else {
                    //register event to send to remote

                    if (isSupportRecTask) {
                        if (!itemAction.isActionNotSet(itemAction.recordState)) {
                            setRecordTask(channel, itemAction.recordState);
                        }
                    }

                    // Audio needs both the audio alarm schedule and the audio task enable
                    // capabilities; setAudioTaskEnable checks the latter again.
                    if(channel.getIsSupportAudioAlarmSchedule() && channel.getIsSupportAudioTaskEnable()) {
                        if (!itemAction.isActionNotSet(itemAction.audioState)) {
                            setAudioTaskEnable(channel, itemAction.audioState);
                        }
                    }

                    if (channel.getDevice().isSupportEmailTask() && !itemAction.isActionNotSet(itemAction.emailState)) {
                        setEmailTask(channel, itemAction.emailState);
                    }
                }

                // Push runs for IPC devices that support it, whichever path ran above, and it has
                // its own task ID.
                if (channel.getDevice().getIsIPCDevice() && channel.getDevice().getIsSupportPush()) {
                    if (!itemAction.isActionNotSet(itemAction.pushState)) {
                        setPush(channel, itemAction.pushState);
                    }
                }
            }
        }
    }

    /**
     * 1 = still loading, 2 = all succeeded, 3 = any failed
     */
    private int getChannelLoadState(Channel channel, Map<Integer, Integer> taskStateList) {
        // Null input is reported as failed (3).
        if(null == channel || null == taskStateList) {
            return 3;
        }

        int channelLoadState = 0;
        Set<Map.Entry<Integer, Integer>> entries = taskStateList.entrySet();
        Iterator<Map.Entry<Integer, Integer>> it = entries.iterator();
        boolean waiting = false;
        boolean failed = false;
        // Only entries whose task ID decodes to this same Channel object count. A waiting task
        // ends the scan at once, so waiting outranks failure. For entries {30201: -1, 30202: 0} on
        // device 3, channel 2, the result is 1, not 3.
        while(it.hasNext()) {
            Map.Entry<Integer, Integer> entry = it.next();
            if(channel == getChannelByUid(entry.getKey())) {
                // task state 0: waiting for response
                if(entry.getValue() == 0) {
                    waiting = true;
                    break;
                }
                // task state -1 / -2: failed / timeout
                else if(entry.getValue() == -1
                        || entry.getValue() == -2) {
                    failed = true;
                }
            }
        }

        if(waiting) {
            channelLoadState = 1;
        }
        else if(failed) {
            channelLoadState = 3;
        }
        else {
            // Reached when no entry for the channel is waiting or failed, including when the
            // channel has no entries at all.
            channelLoadState = 2;
        }

        return channelLoadState;
    }

    /**
     * 设备是否通过MD进行设置
     */
    private boolean isSetByMd(Channel channel) {
        // Motion-capable channels use the MD path unless the device is an IPC that supports email
        // tasks. For example: motion plus IPC plus email task support gives false, motion on a
        // non-IPC device gives true, and no motion support gives false.
        boolean isSetByMD = false;
        // get state of md and set action
        if (channel.getIsSupportMotion()) {
            if (channel.getDevice().getIsIPCDevice()) {
                if(!channel.getDevice().isSupportEmailTask()) {
                    isSetByMD = true;
                }
                else {
                    isSetByMD = false;
                }
            }
            else {
                isSetByMD = true;
            }
        }
        return isSetByMD;
    }

    /**
     * Reads the device's RF alarm config and, on success, writes it back with the requested flags
     * through setRfActions. The email, audio and record task IDs are all started here.
     * taskRfActionsResult settles them together on a failed read, a timed-out read, or a command
     * that cannot be sent.
     */
    private void getAndSetPirActions(ItemAction itemAction) {
        if(null == itemAction || null == itemAction.channel) {
            return;
        }
        final Channel channel = itemAction.channel;
        // Returns before any task is started, so a channel with nothing to change adds nothing to
        // the monitor.
        if(itemAction.isAllActionNotSet()) {
            return;
        }
        mMultiTaskStateMonitor.startMonitoringTask(getTaskUid(channel, ACTION_EMAIL));
        mMultiTaskStateMonitor.startMonitoringTask(getTaskUid(channel, ACTION_AUDIO));
        mMultiTaskStateMonitor.startMonitoringTask(getTaskUid(channel, ACTION_RECORD));
        // The audio task ID is the key for the whole get-then-set chain, so this read callback is
        // later replaced by the write callback in setRfActions.
        final int taskId = getTaskUid(channel, ACTION_AUDIO);
        if(setCallbackList.containsKey(taskId)) {
            UIHandler.getInstance().removeCallback(channel.getDevice(), setCallbackList.get(taskId));
            setCallbackList.remove(taskId);
        }
        final ICallbackDelegate getRfCallback = new ICallbackDelegate() {
            @Override
            public void successCallback(Object callbackObj, int ret) {
                setRfActions(itemAction);
            }

            @Override
            public void failCallback(Object callbackObj, int ret) {
                taskRfActionsResult(channel, false);
            }

            @Override
            public void timeoutCallback(Object callbackObj, int ret) {
                taskRfActionsResult(channel, false);
            }
        };

        setCallbackList.put(taskId, getRfCallback);
        // postAsync is given the command type, the device and getRfCallback; a failure to send is
        // reported through onFail, which fails all three tasks.
        channel.getDevice().postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return channel.getDevice().remoteGetRfAlarmCfgJni(0);
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E deviceState, int rep) {
                taskRfActionsResult(channel, false);
            }
        }, BC_CMD_E.E_BC_CMD_GET_RF_CFG, channel.getDevice(), getRfCallback);
    }

    /**
     * Motion-path counterpart of getAndSetPirActions: it reads the channel's motion config, and
     * then setMdActions writes it back. Only the email and audio task IDs are started, and
     * taskMdActionsResult settles both together.
     */
    private void getAndSetMdActions(final ItemAction itemAction) {
        if(null == itemAction || null == itemAction.channel) {
            return;
        }
        final Channel channel = itemAction.channel;
        // There is nothing to do when audio, push and email are all unset. The record state is not
        // checked here because recording goes through setRecordTask.
        if ( (itemAction.isActionNotSet(itemAction.audioState) && itemAction.isActionNotSet(itemAction.pushState)) &&
                itemAction.isActionNotSet(itemAction.emailState)) {
            return;
        }
        Log.d(this.getClass().getName(), "fortest (getAndSetMdActions) --- " + channel.getChannelId() + channel.getDeviceId() +channel.getChannelName());
        mMultiTaskStateMonitor.startMonitoringTask(getTaskUid(channel, ACTION_EMAIL));
        mMultiTaskStateMonitor.startMonitoringTask(getTaskUid(channel, ACTION_AUDIO));


        final int taskId = getTaskUid(channel, ACTION_AUDIO);
        if(setCallbackList.containsKey(taskId)) {
            // Motion callbacks are registered against the channel, so the old one is removed from
            // the channel, whereas the RF chain uses the device.
            UIHandler.getInstance().removeCallback(channel, setCallbackList.get(taskId));
            setCallbackList.remove(taskId);
        }

        final ICallbackDelegate getMdCallback = new ICallbackDelegate() {
            @Override
            public void successCallback(Object callbackObj, int ret) {
                setMdActions(itemAction);
            }

            @Override
            public void failCallback(Object callbackObj, int ret) {
                Log.d(this.getClass().getName(), "fortest (failCallback) --- " + ret);
                taskMdActionsResult(channel, false);
            }

            @Override
            public void timeoutCallback(Object callbackObj, int ret) {
                Log.d(this.getClass().getName(), "fortest (timeoutCallback) --- " + ret);
                taskMdActionsResult(channel, false);
            }
        };
        setCallbackList.put(taskId, getMdCallback);
        // get cmd md
        channel.getDevice().postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return channel.remoteGetMotionJni();
            }
            @Override
            public void onFail(BC_DEVICE_STATE_E deviceState, int rep) {
                taskMdActionsResult(channel, false);
            }
        }, BC_CMD_E.E_BC_CMD_GET_MOTION, channel, getMdCallback);
    }

    /**
     * Writes the motion config back after a successful read. It swaps the read callback stored
     * under the audio task ID for the write callback, and on success it marks both email and audio
     * tasks as succeeded.
     */
    private void setMdActions(final ItemAction itemAction) {
        if(null == itemAction || null == itemAction.channel) {
            return;
        }
        final Channel channel = itemAction.channel;
        final int taskId = getTaskUid(channel, ACTION_AUDIO);
        if(setCallbackList.containsKey(taskId)) {
            UIHandler.getInstance().removeCallback(channel, setCallbackList.get(taskId));
            setCallbackList.remove(taskId);
        }
        final ICallbackDelegate setMdCallback = new ICallbackDelegate() {
            @Override
            public void successCallback(Object callbackObj, int ret) {
                taskMdActionsResult(channel, true);
            }

            @Override
            public void failCallback(Object callbackObj, int ret) {
                Log.d(this.getClass().getName(), "fortest (failCallback) setMdCallback--- " + ret);
                taskMdActionsResult(channel, false);
            }

            @Override
            public void timeoutCallback(Object callbackObj, int ret) {
                Log.d(this.getClass().getName(), "fortest (timeoutCallback) setMdCallback--- " + ret);
                taskMdActionsResult(channel, false);
            }
        };
        setCallbackList.put(taskId, setMdCallback);
        channel.getDevice().postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                // set cmd md
                MDetector mdDetector = channel.getChannelRemoteManager().getMDDetector();
                // The changes go into a clone, so this method leaves the flags of the stored
                // detector object untouched; each flag starts from the value currently held.
                MDetector temp = (MDetector) mdDetector.clone();
                // refresh
                boolean isAudioOn = mdDetector.getIsAudioWarning();
                boolean isPushOn = mdDetector.getIsSendPush();
                boolean isEmailOn = mdDetector.getIsSendEmail();

                // State 1 turns audio on, state 2 turns it off, and anything else keeps the
                // current value. For example, audioState 2 with audio currently on sends false.
                if (itemAction.audioState == ACTION_EMAIL) {
                    isAudioOn = true;
                } else if (itemAction.audioState == ACTION_AUDIO) {
                    isAudioOn = false;
                }


                if (itemAction.emailState == ACTION_EMAIL) {
                    isEmailOn = true;
                } else if (itemAction.emailState == ACTION_AUDIO) {
                    isEmailOn = false;
                }

                // update
                temp.setIsAudioWarning(isAudioOn);
                temp.setIsSendEmail(isEmailOn);
                // Push is written back with the value just read; pushState has no effect on this
                // write.
                temp.setIsSendPush(isPushOn);

                return channel.remoteSetMotionJni(temp);
            }
            @Override
            public void onFail(BC_DEVICE_STATE_E deviceState, int rep) {
                taskMdActionsResult(channel, false);
            }
        }, BC_CMD_E.E_BC_CMD_SET_MOTION, channel, setMdCallback);
    }

    /**
     * RF counterpart of setMdActions: it writes the device's RF config with the requested audio,
     * push, email and record flags, and settles the email, audio and record tasks together through
     * taskRfActionsResult.
     */
    private void setRfActions(ItemAction itemAction) {
        if(null == itemAction || null == itemAction.channel) {
            return;
        }
        final Channel channel = itemAction.channel;
        final int taskId = getTaskUid(channel, ACTION_AUDIO);
        if(setCallbackList.containsKey(taskId)) {
            UIHandler.getInstance().removeCallback(channel.getDevice(), setCallbackList.get(taskId));
            setCallbackList.remove(taskId);
        }
        final ICallbackDelegate setRfCallback = new ICallbackDelegate() {
            @Override
            public void successCallback(Object callbackObj, int ret) {
                taskRfActionsResult(channel, true);
            }

            @Override
            public void failCallback(Object callbackObj, int ret) {
                taskRfActionsResult(channel, false);
            }

            @Override
            public void timeoutCallback(Object callbackObj, int ret) {
                taskRfActionsResult(channel, false);
            }
        };

        setCallbackList.put(taskId, setRfCallback);
        channel.getDevice().postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                Device device = channel.getDevice();
                // The detector is read from the device when the command is sent; every field
                // except the four flags below is passed through unchanged.
                RFDetector detector = device.getRFDetector();
                // refresh
                boolean isAudioOn = detector.getIsAudioWarning();
                boolean isPushOn = detector.getIsSendPush();
                boolean isEmailOn = detector.getIsSendEmail();
                boolean isRecord = detector.getIsRecord();

                if (itemAction.audioState == ACTION_EMAIL) {
                    isAudioOn = true;
                } else if (itemAction.audioState == ACTION_AUDIO) {
                    isAudioOn = false;
                }

                if (itemAction.pushState == ACTION_EMAIL) {
                    isPushOn = true;
                } else if (itemAction.pushState == ACTION_AUDIO) {
                    isPushOn = false;
                }

                if (itemAction.emailState == ACTION_EMAIL) {
                    isEmailOn = true;
                } else if (itemAction.emailState == ACTION_AUDIO) {
                    isEmailOn = false;
                }

                // Recording follows the same rule of 1 = on, 2 = off, otherwise keep. For example,
                // recordState 0 keeps whatever getIsRecord returned.
                if (itemAction.recordState == ACTION_EMAIL) {
                    isRecord = true;
                } else if (itemAction.recordState == ACTION_AUDIO) {
                    isRecord = false;
                }

                return channel.getDevice().remoteSetRfAlarmCfgJni(detector.isCopyTo(),
                        detector.getRfId(),
                        detector.getIsEnable(), detector.getInvalid(),
                        isAudioOn, isPushOn, isEmailOn, isRecord,
                        detector.getTimeTable(), detector.getSensitivityMode(),
                        detector.getSensitivityValue(), detector.isReduceFalseAlarm());
            }
            @Override
            public void onFail(BC_DEVICE_STATE_E deviceState, int rep) {
                taskRfActionsResult(channel, false);
            }
        }, BC_CMD_E.E_BC_CMD_SET_RF_CFG, channel.getDevice(), setRfCallback);


    }

    /**
     * One MD read or write covers two tasks, so both get the same outcome; getAndSetMdActions
     * starts both task IDs.
     */
    private void taskMdActionsResult(Channel channel, boolean isSuccess) {
        if(isSuccess) {
            mMultiTaskStateMonitor.taskSucceeded(getTaskUid(channel, ACTION_EMAIL));
            mMultiTaskStateMonitor.taskSucceeded(getTaskUid(channel, ACTION_AUDIO));
        }
        else {
            mMultiTaskStateMonitor.taskFailed(getTaskUid(channel, ACTION_EMAIL));
            mMultiTaskStateMonitor.taskFailed(getTaskUid(channel, ACTION_AUDIO));
        }
    }

    /**
     * The RF write covers three tasks and all three get the same outcome, so a single failure
     * fails email, audio and record for that channel.
     */
    private void taskRfActionsResult(Channel channel, boolean isSuccess) {
        if(isSuccess) {
            mMultiTaskStateMonitor.taskSucceeded(getTaskUid(channel, ACTION_EMAIL));
            mMultiTaskStateMonitor.taskSucceeded(getTaskUid(channel, ACTION_AUDIO));
            mMultiTaskStateMonitor.taskSucceeded(getTaskUid(channel, ACTION_RECORD));
        }
        else {
            mMultiTaskStateMonitor.taskFailed(getTaskUid(channel, ACTION_EMAIL));
            mMultiTaskStateMonitor.taskFailed(getTaskUid(channel, ACTION_AUDIO));
            mMultiTaskStateMonitor.taskFailed(getTaskUid(channel, ACTION_RECORD));
        }
    }

    /**
     * Sends an email task on/off command: 1 enables it, 2 disables it, and any other state returns
     * without starting a task. Here a timeout is reported to the monitor as taskTimeout, not
     * taskFailed.
     */
    private void setEmailTask(final Channel channel, int emailTaskState) {
        if(null == channel || (emailTaskState != ACTION_EMAIL && emailTaskState != ACTION_AUDIO)) {
            return;
        }
        final boolean enable = (emailTaskState != ACTION_EMAIL) ? false : true;
        final int taskId = getTaskUid(channel, ACTION_EMAIL);
        // The task is started before its callback is registered and the command is posted, so any
        // result applies to a task the monitor already tracks.
        mMultiTaskStateMonitor.startMonitoringTask(taskId);
        if(setCallbackList.containsKey(taskId)) {
            UIHandler.getInstance().removeCallback(channel, setCallbackList.get(taskId));
            setCallbackList.remove(taskId);
        }
        final ICallbackDelegate setEmailTaskCallback = new ICallbackDelegate() {
            @Override
            public void successCallback(Object callbackObj, int ret) {
                mMultiTaskStateMonitor.taskSucceeded(taskId);
            }

            @Override
            public void failCallback(Object callbackObj, int ret) {
                mMultiTaskStateMonitor.taskFailed(taskId);
            }

            @Override
            public void timeoutCallback(Object callbackObj, int ret) {
                mMultiTaskStateMonitor.taskTimeout(taskId);
            }
        };

        setCallbackList.put(taskId, setEmailTaskCallback);
        channel.getDevice().postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return channel.remoteSetEmailTaskInfoJni(enable);
            }
            @Override
            public void onFail(BC_DEVICE_STATE_E deviceState, int rep) {
                mMultiTaskStateMonitor.taskFailed(taskId);
            }
        }, BC_CMD_E.E_BC_CMD_SET_EMAIL_TASK, channel, setEmailTaskCallback);
    }

    /**
     * Same pattern as setEmailTask, applied to the record schedule task and keyed on the record
     * action type. The MD path also calls this, so a channel can have an MD chain and a record
     * task open at the same time.
     */
    private void setRecordTask(final Channel channel, int recordState) {
        if(null == channel || (recordState != ACTION_EMAIL && recordState != ACTION_AUDIO)) {
            return;
        }
        final boolean enable = (recordState != ACTION_EMAIL) ? false : true;
        final int taskId = getTaskUid(channel, ACTION_RECORD);
        mMultiTaskStateMonitor.startMonitoringTask(taskId);
        if(setCallbackList.containsKey(taskId)) {
            UIHandler.getInstance().removeCallback(channel, setCallbackList.get(taskId));
            setCallbackList.remove(taskId);
        }
        final ICallbackDelegate setRecTaskCallback = new ICallbackDelegate() {
            @Override
            public void successCallback(Object callbackObj, int ret) {
                mMultiTaskStateMonitor.taskSucceeded(taskId);
            }

            @Override
            public void failCallback(Object callbackObj, int ret) {
                mMultiTaskStateMonitor.taskFailed(taskId);
            }

            @Override
            public void timeoutCallback(Object callbackObj, int ret) {
                mMultiTaskStateMonitor.taskTimeout(taskId);
            }
        };

        setCallbackList.put(taskId, setRecTaskCallback);
        channel.getDevice().postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return channel.remoteSetRecordTaskInfoJni(enable);
            }
            @Override
            public void onFail(BC_DEVICE_STATE_E deviceState, int rep) {
                mMultiTaskStateMonitor.taskFailed(taskId);
            }
        }, BC_CMD_E.E_BC_CMD_SET_RECORDSCHED, channel, setRecTaskCallback);
    }

    /**
     * Settles the push task in one of three ways: a posted success when the device already
     * matches, a removal from the push server when disabling, or an open-and-register with the
     * push server when enabling. Only states 1 (on) and 2 (off) start a task.
     */
    private void setPush(final Channel channel, int pushState) {
        if(pushState != ACTION_EMAIL && pushState != ACTION_AUDIO) {
            return;
        }
        final Device device = channel.getDevice();
        final int taskId = getTaskUid(channel, ACTION_PUSH);
        mMultiTaskStateMonitor.startMonitoringTask(taskId);

        boolean isPushOn = (pushState == ACTION_EMAIL) ? true : false;
        // No change is needed, for example pushState 1 while getIsPushOn is already true; the
        // success is posted to the UI handler instead of being reported inline.
        if (isPushOn == device.getIsPushOn()) {
            UIHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    mMultiTaskStateMonitor.taskSucceeded(taskId);
                }
            });
        }
        else if (!isPushOn) {
            Log.d(this.getClass().toString(), "(itemPushButtonClick) --- disable push");
            // push type 0: UDP push
            if (device.getPushType() == 0) {
                // UDP removal runs only when the device holds a non-empty push UID and key and a
                // handle other than -1; otherwise nothing is sent and the check below decides the
                // outcome.
                if ((device.getPushUID() != null && !device.getPushUID().isEmpty()) && -1 != device.getPushHandle()
                        && (device.getPushUIDKey() != null && !device.getPushUIDKey().isEmpty()) ) {
                    final Device finalDevice = device;
                    device.post(new Runnable() {
                        @Override
                        public void run() {
                            finalDevice.UDPRemovePushFromServer(false);
                        }
                    });
                }
            }
            else if (device.getIsHttpPushType()) {
                device.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            device.HTTPRemovePushTokenFromServer(false);
                        } catch (IllegalAccessException e) {
                            mMultiTaskStateMonitor.taskFailed(taskId);
                            e.printStackTrace();
                        }
                    }
                });
            }
            else {
                Log.d(this.getClass().toString(), "(itemPushButtonClick) --- error device push type");
            }

            // The removal is judged by the device's push flag, not by a return value. If push is
            // still on, the task fails; if it is off, the device is saved to the database and the
            // task succeeds. This also runs when the push type is not recognised.
            device.post(new Runnable() {
                @Override
                public void run() {
                    if (device.getIsPushOn()) {
                        mMultiTaskStateMonitor.taskFailed(taskId);
                    } else {
                        GlobalAppManager.getInstance().updateDeviceInDB(device);
                        mMultiTaskStateMonitor.taskSucceeded(taskId);
                    }
                }
            });
        }
        else {
            Log.e(this.getClass().toString(), "(itemPushButtonClick) ---enable push");
            // Enabling needs a current Activity to check Google services support; without one, the
            // task fails at once.
            Activity activity = GlobalApplication.getInstance().getmCurrentActivity();
            if (null == activity) {
                mMultiTaskStateMonitor.taskFailed(taskId);
                return;
            }
            if (!GlobalApplication.getInstance().getIsSupportGsf(activity)) {
                //There is no Google Play services installed in your device.
                device.setIsPushOn(false);
                mMultiTaskStateMonitor.taskFailed(taskId);
                return;
            }
            device.post(new Runnable() {
                @Override
                public void run() {
                    // The device is opened first. Any state other than
                    // BC_DEVICE_STATE_OPEN_SUCCEED fails the task before the push server is
                    // contacted.
                    device.openDevice();
                    if (device.getDeviceState() != BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED) {
                        mMultiTaskStateMonitor.taskFailed(taskId);
                    }
                    else {
                        if (null != device) {
                            // A return code meaning no callback will follow fails the task
                            // directly; otherwise the outcome arrives through mPushOpenCallback.
                            if (BC_RSP_CODE.isFailedNoCallback(device.addPushToServer(true))) {
                                mMultiTaskStateMonitor.taskFailed(taskId);
                            } else {
                                mPushOpenCallback = new ICallbackDelegate() {
                                    // update device information in DB
                                    @Override
                                    public void successCallback(Object callbackObj, int ret) {
                                        // Push is marked on and saved only after the server
                                        // confirms, so a failed or timed-out add does not set the
                                        // flag here.
                                        device.setIsPushOn(true);
                                        device.setPushSuggestOpenNextTime(false);
                                        GlobalAppManager.getInstance().updateDeviceInDB(device);
                                        mMultiTaskStateMonitor.taskSucceeded(taskId);
                                    }

                                    @Override
                                    public void failCallback(Object callbackObj, int ret) {
                                        Log.d(this.getClass().toString(), "addPushToServer failCallback: " + ret);
                                        pushAddFailed();
                                    }

                                    @Override
                                    public void timeoutCallback(Object callbackObj, int ret) {
                                        Log.d(this.getClass().toString(), "addPushToServer timeoutCallback: " + ret);
                                        pushAddFailed();
                                    }

                                    private void pushAddFailed() {
                                        mMultiTaskStateMonitor.taskFailed(taskId);
                                    }
                                };
                                // The callback is registered for the push-add response and stored
                                // under the push task ID so that recycle can unregister it.
                                UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_PUSH_ADD, device, mPushOpenCallback, true, 10);
                                setCallbackList.put(taskId, mPushOpenCallback);
                            }
                        }}
                }
            });
        }
    }

    /**
     * Sends an audio task on/off command (1 on, 2 off). It returns without starting a task for
     * other states, a null channel, or a channel without audio task enable support.
     */
    private void setAudioTaskEnable(final Channel channel, int audioState) {
        if(null == channel || (audioState != ACTION_EMAIL && audioState != ACTION_AUDIO)
                || !channel.getIsSupportAudioTaskEnable()) {
            return;
        }

        final boolean enable = (audioState == ACTION_EMAIL) ? true : false;
        // This uses the audio task ID, the same key as the MD and RF chains. A channel takes only
        // one of those paths in actualSetActions, so within one run they never share a key.
        final int taskId = getTaskUid(channel, ACTION_AUDIO);
        mMultiTaskStateMonitor.startMonitoringTask(taskId);
        if(setCallbackList.containsKey(taskId)) {
            UIHandler.getInstance().removeCallback(channel, setCallbackList.get(taskId));
            setCallbackList.remove(taskId);
        }
        final ICallbackDelegate setAudioTaskCallback = new ICallbackDelegate() {
            @Override
            public void successCallback(Object callbackObj, int ret) {
                mMultiTaskStateMonitor.taskSucceeded(taskId);
            }

            @Override
            public void failCallback(Object callbackObj, int ret) {
                mMultiTaskStateMonitor.taskFailed(taskId);
            }

            @Override
            public void timeoutCallback(Object callbackObj, int ret) {
                mMultiTaskStateMonitor.taskTimeout(taskId);
            }
        };

        setCallbackList.put(taskId, setAudioTaskCallback);
        channel.getDevice().postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return channel.remoteSetAudioTaskInfoJni(enable);
            }
            @Override
            public void onFail(BC_DEVICE_STATE_E deviceState, int rep) {
                mMultiTaskStateMonitor.taskFailed(taskId);
            }
        }, BC_CMD_E.E_BC_CMD_SET_AUDIO_TASK, channel, setAudioTaskCallback);
    }

    /**
     * Packs IDs as deviceId * 10000 + channelId * 100 + actionType. For example, device 3, channel
     * 2, record (3) gives 30203. A null channel or a channel without a device yields -1.
     */
    private int getTaskUid(Channel channel, @ActionType int actionType) {
        return (null == channel || null == channel.getDevice()) ? -1
                : channel.getDeviceId() * DEVICE_ID_TYPE + channel.getChannelId() * CHANNEL_ID_TYPE + actionType;
    }

    /**
     * Reverses getTaskUid: 30203 / 10000 = 3 is the device and (30203 % 10000) / 100 = 2 is the
     * channel, and the action part is dropped. The round trip holds only while channel IDs and
     * action types stay below 100. Returns the first matching item's channel, or null if none
     * matches.
     */
    private Channel getChannelByUid(int channelUid) {
        if(null == mItemActions) {
            Log.e(this.getClass().getName(), "(getChannelByUid) --- mItemActions is null");
            return null;
        }

        Channel channel = null;
        int deviceId = channelUid / DEVICE_ID_TYPE;
        int channelId = (channelUid % DEVICE_ID_TYPE) / CHANNEL_ID_TYPE;
        for (ItemAction iAction : mItemActions) {
            if(null != iAction.channel && iAction.channel.getChannelId() == channelId
                    && iAction.channel.getDeviceId() == deviceId) {
                channel = iAction.channel;
                break;
            }
        }

        return channel;
    }

    /**
     * One requested change set for a channel. Each state field takes 1 to turn that action on, 2
     * to turn it off, or any other value to leave it as it is.
     */
    public static class ItemAction {
        public Channel channel;
        public int pushState;
        public int recordState;
        public int audioState;
        public int emailState;

        public ItemAction(Channel channel, int pushState, int recordState, int audioState, int emailState) {
            this.channel = channel;
            this.pushState = pushState;
            this.recordState = recordState;
            this.audioState = audioState;
            this.emailState = emailState;
        }

        /**
         * True when none of the four states is 1 or 2, for example when all are zero.
         */
        public boolean isAllActionNotSet() {
            return (pushState != ACTION_EMAIL && pushState != ACTION_AUDIO
                    && recordState != ACTION_EMAIL && recordState != ACTION_AUDIO
                    && audioState != ACTION_EMAIL && audioState != ACTION_AUDIO
                    && emailState != ACTION_EMAIL && emailState != ACTION_AUDIO) ? true : false;
        }

        public boolean isActionNotSet(int actionState) {
            return (actionState != ACTION_EMAIL && actionState != ACTION_AUDIO) ? true : false;
        }
    }

    /**
     * onUpdated can be called many times per run, giving a channel's state as 1 (loading), 2 (all
     * succeeded) or 3 (failed). onSetFinish is called when the monitor reports that all tasks have
     * finished, and the listener is then removed.
     */
    public interface SetResultListener {
        void onSetFinish(boolean isAllSuccess);
        void onUpdated(Channel channel, int channelLoadState);
    }
}
