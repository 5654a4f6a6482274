package com.android.bc.component;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Follows a set of asynchronous tasks by id and reports once every one has a result. Task states:
 * 0 waiting, 1 succeeded, -1 failed, -2 timed out. Results for ids not being followed are ignored;
 * listeners run on the thread that reports the last result.
 */
public class MultiTaskStateMonitor {
    private static final int STATE_WAITING = 0;
    private static final int STATE_SUCCEEDED = 1;
    private static final int STATE_FAILED = -1;
    private static final int STATE_TIMEOUT = -2;

    private final Map<Integer, Integer> mTaskStates = new LinkedHashMap<>();
    private MultiTaskFinishListener mFinishListener;
    private boolean mRoundPending;

    public interface MultiTaskFinishListener {
        void onMultiTasksAllFinish(boolean isAllSuccess, HashMap<Integer, Boolean> taskStateList);
    }

    /** Also told of every single result as it comes. */
    public interface MultiTaskUpdateListener extends MultiTaskFinishListener {
        void onMultiTasksUpdated(int taskId, int taskState, Map<Integer, Integer> taskStateList);
    }

    /** Forgets the tasks of an earlier round. */
    public synchronized void init() {
        mTaskStates.clear();
    }

    public synchronized void setMultiTaskUpdateListener(MultiTaskUpdateListener listener) {
        mFinishListener = listener;
    }

    /** Follows the given tasks; an empty list finishes at once. */
    public void setMonitorMulTasks(List<Integer> taskIds, MultiTaskFinishListener listener) {
        synchronized (this) {
            mFinishListener = listener;
            mTaskStates.clear();
            mRoundPending = true;
            for (Integer taskId : taskIds) {
                mTaskStates.put(taskId, STATE_WAITING);
            }
        }
        checkAllFinished();
    }

    public synchronized void startMonitoringTask(int taskId) {
        mTaskStates.put(taskId, STATE_WAITING);
        mRoundPending = true;
    }

    public void taskSucceeded(int taskId) {
        updateTaskResult(taskId, STATE_SUCCEEDED);
    }

    public void taskFailed(int taskId) {
        updateTaskResult(taskId, STATE_FAILED);
    }

    public void taskTimeout(int taskId) {
        updateTaskResult(taskId, STATE_TIMEOUT);
    }

    public void updateTaskResult(int taskId, int state) {
        MultiTaskFinishListener listener;
        Map<Integer, Integer> states;
        synchronized (this) {
            if (!mTaskStates.containsKey(taskId)) {
                return;
            }
            mTaskStates.put(taskId, state);
            listener = mFinishListener;
            states = new HashMap<>(mTaskStates);
        }
        if (listener instanceof MultiTaskUpdateListener) {
            ((MultiTaskUpdateListener) listener).onMultiTasksUpdated(taskId, state, states);
        }
        checkAllFinished();
    }

    /** Reports once when nothing is waiting, then forgets the round. */
    private void checkAllFinished() {
        MultiTaskFinishListener listener;
        HashMap<Integer, Boolean> results = new HashMap<>();
        boolean isAllSuccess = true;
        synchronized (this) {
            if (!mRoundPending) {
                return;
            }
            for (Map.Entry<Integer, Integer> entry : mTaskStates.entrySet()) {
                if (entry.getValue() == STATE_WAITING) {
                    return;
                }
                boolean success = entry.getValue() == STATE_SUCCEEDED;
                results.put(entry.getKey(), success);
                isAllSuccess &= success;
            }
            mTaskStates.clear();
            mRoundPending = false;
            listener = mFinishListener;
        }
        if (listener != null) {
            listener.onMultiTasksAllFinish(isAllSuccess, results);
        }
    }
}
