/*
 * Shows the current channel's PTZ cruise as a list. The list is loaded from the device when the
 * page is created and filtered against the positions given to setAvailablePositionInfo, so those
 * must be set before the view is built or every loaded stop is dropped. Tapping a row opens
 * EditCruiseDialog, which edits the item in place or deletes it, and Add appends a saved position
 * with default speed and time. Save sends a copy of the list to the device, and the run button
 * toggles start and stop. Every device call goes through sendCommand, whose Result reduces
 * success, failure and timeout to one boolean.
 */
package com.android.bc.player.consolefragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCToast;
import com.android.bc.component.Cruise.CruiseItemData;
import com.android.bc.component.Cruise.EditCruiseDialog;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.realplay.PTZController;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The PTZ cruise: the saved positions the camera visits in turn, each with the speed it moves
 * there at and the time it stays. The route is read from the device, edited here, saved back, and
 * the cruise can be started and stopped.
 */
public class CruiseFragment extends ConsoleFragment {
    /**
     * Speed and stay time given to a stop that is newly added through the Add dialog, before the
     * user edits it.
     */
    private static final int DEFAULT_SPEED = 6;
    private static final int DEFAULT_TIME = 1;

    /**
     * Insertion order matters: showAddDialog builds its id and name arrays from this map, and
     * matching order keeps the picked index pointing at the right id.
     */
    private final LinkedHashMap<Integer, String> mAvailablePositionInfo = new LinkedHashMap<>();
    private final List<CruiseItemData> mCruiseItems = new ArrayList<>();
    /**
     * Display rows built from mCruiseItems in the same order, so a clicked row position is also
     * the index of its item.
     */
    private final List<Map<String, String>> mRows = new ArrayList<>();
    private SimpleAdapter mAdapter;
    private LoadDataView mLoadDataView;
    private TextView mRunButton;
    private EditCruiseDialog mEditDialog;
    /**
     * Tracked only on this page and set before the device answers; it decides whether the run
     * button starts or stops.
     */
    private boolean mIsCruising;

    @Override
    int getLayoutID() {
        return R.layout.cruise_fragment;
    }

    /**
     * The named positions of the channel, by preset id.
     */
    public void setAvailablePositionInfo(Map<Integer, String> availablePositionInfo) {
        // The map is copied, so later changes to the caller's map do not reach this page.
        mAvailablePositionInfo.clear();
        mAvailablePositionInfo.putAll(availablePositionInfo);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View root = getView();
        ListView listView = (ListView) root.findViewById(R.id.cruise_list);
        // Each row maps the keys "name" and "detail" to the two text lines of the built-in
        // two-line item layout.
        mAdapter = new SimpleAdapter(getContext(), mRows, android.R.layout.simple_list_item_2,
                new String[]{"name", "detail"}, new int[]{android.R.id.text1, android.R.id.text2});
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                editItem(mCruiseItems.get(position));
            }
        });
        mLoadDataView = (LoadDataView) root.findViewById(R.id.cruise_load_view);
        mLoadDataView.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCruise();
            }
        });
        mRunButton = (TextView) root.findViewById(R.id.cruise_run_btn);
        mRunButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runCruise(!mIsCruising);
            }
        });
        root.findViewById(R.id.cruise_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToLastFragment();
            }
        });
        root.findViewById(R.id.cruise_add_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddDialog();
            }
        });
        root.findViewById(R.id.cruise_save_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCruise();
            }
        });
        // Loading starts as soon as the views are wired, so the retry button and the first load
        // both go through loadCruise.
        loadCruise();
    }

    @Override
    public void onDestroy() {
        // The edit dialog is closed with the page so that it does not outlive its window.
        if (mEditDialog != null && mEditDialog.isShowing()) {
            mEditDialog.dismiss();
        }
        super.onDestroy();
    }

    private void loadCruise() {
        final Channel channel = getPlayerChannelProvider().getCurrentChannel();
        // Without a channel or its device there is nothing to ask, and the page stays as it is
        // with no loading state shown.
        if (channel == null || channel.getDevice() == null) {
            return;
        }
        mLoadDataView.setVisibility(View.VISIBLE);
        mLoadDataView.setLoading(R.string.common_loading_info);
        sendCommand(channel, BC_CMD_E.E_BC_CMD_GET_PTZ_CRUISE, new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return channel.remoteGetPtzCruiseJni();
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E reason, int errorCode) {
                // The failure path is moved to the UI thread before it touches the load view.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onCruiseLoaded(channel, false);
                    }
                });
            }
        }, new Result() {
            @Override
            public void onResult(boolean isSuccess) {
                onCruiseLoaded(channel, isSuccess);
            }
        });
    }

    /**
     * Stops whose position is no longer saved are left out; names come from the saved positions.
     * An answer that comes after the page is left is dropped.
     */
    private void onCruiseLoaded(Channel channel, boolean isSuccess) {
        // A null context means the fragment is no longer attached, so the views must not be
        // touched.
        if (getContext() == null) {
            return;
        }
        if (!isSuccess) {
            mLoadDataView.setLoadFailedState(R.string.common_load_failed);
            return;
        }
        mLoadDataView.loadSuccess();
        mLoadDataView.setVisibility(View.GONE);
        mCruiseItems.clear();
        // Example: saved positions {1: Gate, 3: Door} and device stops 1, 2, 3 leave stops 1 and
        // 3, named Gate and Door, while 2 is dropped.
        for (CruiseItemData item : channel.getPtzCruiseList()) {
            if (mAvailablePositionInfo.containsKey(item.presetId)) {
                item.presetName = mAvailablePositionInfo.get(item.presetId);
                mCruiseItems.add(item);
            }
        }
        refreshList();
    }

    private void refreshList() {
        mRows.clear();
        for (CruiseItemData item : mCruiseItems) {
            Map<String, String> row = new HashMap<>();
            row.put("name", item.presetName);
            // Example: speed 6 and time 1 show as the speed label, then 6, four spaces, the time
            // label, then 1.
            row.put("detail", getString(R.string.res_cruise_speed) + " " + item.speed + "    "
                    + getString(R.string.res_cruise_time) + " " + item.time);
            mRows.add(row);
        }
        mAdapter.notifyDataSetChanged();
    }

    private void showAddDialog() {
        // Ids and names both come from the same LinkedHashMap, so index which points to the same
        // position in each.
        final List<Integer> ids = new ArrayList<>(mAvailablePositionInfo.keySet());
        final String[] names = mAvailablePositionInfo.values().toArray(new String[0]);
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.player_cruise_add_position)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CruiseItemData item = new CruiseItemData();
                        item.presetId = ids.get(which);
                        item.presetName = names[which];
                        item.speed = DEFAULT_SPEED;
                        item.time = DEFAULT_TIME;
                        // The new stop is shown first and then opened in the editor, so the user
                        // can change the defaults at once.
                        mCruiseItems.add(item);
                        refreshList();
                        editItem(item);
                    }
                })
                .show();
    }

    private void editItem(CruiseItemData item) {
        // One dialog is created on first use and reused. Its listener removes the item on delete
        // and refreshes the list in every case, because edits change the item in place.
        if (mEditDialog == null) {
            mEditDialog = new EditCruiseDialog(getContext());
            mEditDialog.setOnFinishListener(new EditCruiseDialog.OnFinishListener() {
                @Override
                public void onFinishEdit(CruiseItemData cruiseItemData, boolean isDeleted) {
                    if (isDeleted) {
                        mCruiseItems.remove(cruiseItemData);
                    }
                    refreshList();
                }
            });
        }
        mEditDialog.show(item);
    }

    private void saveCruise() {
        final Channel channel = getPlayerChannelProvider().getCurrentChannel();
        if (channel == null || channel.getDevice() == null) {
            return;
        }
        // A copy is sent, so edits made while the command is pending do not change what is
        // written.
        final List<CruiseItemData> items = new ArrayList<>(mCruiseItems);
        sendCommand(channel, BC_CMD_E.E_BC_CMD_SET_PTZ_CRUISE, new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return channel.remoteSetPtzCruiseJni(items);
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E reason, int errorCode) {
                showResult(false);
            }
        }, new Result() {
            @Override
            public void onResult(boolean isSuccess) {
                showResult(isSuccess);
            }
        });
    }

    private void runCruise(final boolean isStart) {
        final Channel channel = getPlayerChannelProvider().getCurrentChannel();
        if (channel == null || channel.getDevice() == null) {
            return;
        }
        // Starting an empty route is refused with a toast, while stopping is always allowed.
        if (isStart && mCruiseItems.isEmpty()) {
            BCToast.showToast(getContext(), R.string.player_cruise_empty);
            return;
        }
        mIsCruising = isStart;
        // The label names the next action: Stop while cruising, Start otherwise.
        mRunButton.setText(isStart ? R.string.player_cruise_stop : R.string.player_cruise_start);
        // The PTZ command is posted to the device rather than run here, and its outcome is not
        // watched.
        channel.getDevice().post(new Runnable() {
            @Override
            public void run() {
                channel.remotePtzCtrlJni(isStart ? PTZController.PTZ_CMD_CRUISE_START : PTZController.PTZ_CMD_CRUISE_STOP, 0);
            }
        });
        reportEvent("player", isStart ? "liveCruiseStart" : "liveCruiseStop");
    }

    /**
     * Posted to the UI thread because the device callbacks may arrive elsewhere, and skipped once
     * the page is detached.
     */
    private void showResult(final boolean isSuccess) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getContext() != null) {
                    BCToast.showToast(getContext(), isSuccess ? R.string.common_operate_succeed : R.string.common_operate_failed);
                }
            }
        });
    }

    private interface Result {
        void onResult(boolean isSuccess);
    }

    /**
     * Success maps to true, while failure and timeout both map to false, so callers cannot tell a
     * timeout from a refusal.
     */
    private void sendCommand(Channel channel, BC_CMD_E cmd, Device.DeviceCommand command, final Result result) {
        channel.getDevice().postAsync(command, cmd, channel, new ICallbackDelegate() {
            @Override
            public void successCallback(Object callbackObj, int ret) {
                result.onResult(true);
            }

            @Override
            public void failCallback(Object callbackObj, int ret) {
                result.onResult(false);
            }

            @Override
            public void timeoutCallback(Object callbackObj, int ret) {
                result.onResult(false);
            }
        });
    }
}
