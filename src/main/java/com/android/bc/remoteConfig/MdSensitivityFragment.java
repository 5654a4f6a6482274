/*
 * Edits the motion-detection sensitivity schedule of the current channel on copies of its periods,
 * then sends those copies to the device. A toggle switches between per-period editing through
 * MdSensitivityAdapter and one vertical seek bar that writes the same value into every period.
 * Saving queues mApplyTask on the device, which opens it, issues the motion-set call and registers
 * mCallback for the reply. On success the edited periods are copied into the channel's detector
 * and the page closes; on failure or timeout the progress stops, the screen is redrawn from the
 * copies and a toast is shown. Stored sensitivities run opposite to the shown ones: shown = 51 -
 * stored.
 */
package com.android.bc.remoteConfig;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCSeekBar;
import com.android.bc.component.RemoteToggleView;
import com.android.bc.component.TempBaseLoadingFragment;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.motion.MDetector;
import com.android.bc.sdkdata.remoteConfig.motion.Sensitivity;
import com.android.bc.util.Utility;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

import java.util.ArrayList;

public class MdSensitivityFragment extends TempBaseLoadingFragment implements BCSeekBar.OnSeekBarChangeListener {

    private final static String TAG = "MdSensitivityFragment";

    private RemoteToggleView mSwitchButton;
    private RecyclerView mItemsRecyclerView;
    private CardView mSetTogetherCardView;
    private BCSeekBar mCommonSeekBar;
    private TextView mCommonSensitivityTv;

    private MdSensitivityAdapter mRecyclerViewAdapter;

    /**
     * Working copies that every control on this page edits; the channel's own list changes only in
     * copyToDevice, after the device confirms.
     */
    private ArrayList<Sensitivity> mCloneSensitivities = new ArrayList<>();
    private Channel mChannel;
    private Device mDevice;

    /**
     * Kept in a field so the picker's custom OK button can call returnData and dismiss on it.
     */
    private OptionsPickerView pvOptions;

    @Override
    protected boolean onFragmentHiddenChanged(boolean hidden) {
        return false;
    }

    @Override
    protected int getContainerLayoutRes() {
        return R.layout.remote_md_sensitivity_fragment;
    }

    @Override
    protected boolean isHideContainerByDefault() {
        return false;
    }

    @Override
    protected void findContainerChildViews() {
        View view = getView();
        if (view != null) {
            mSwitchButton = view.findViewById(R.id.md_switch_button);
            mItemsRecyclerView = view.findViewById(R.id.md_sensitivity_items);
            mCommonSeekBar = view.findViewById(R.id.common_md_sensitivity_seek_bar);
            mSetTogetherCardView = view.findViewById(R.id.set_together_layout);
            mCommonSensitivityTv = view.findViewById(R.id.common_md_sensitivity_tv);

            // The left button leaves without saving; the right button shows progress and starts
            // the apply.
            mBCNavigationBar.showEditMode(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    backToLastFragment();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mBCNavigationBar.showProgress();
                    applyToDevice();
                }
            });
        }
    }

    /**
     * Runs mApplyTask after 10 ms through the device's own posting; the outcome comes back through
     * mCallback.
     */
    private void applyToDevice() {
        mDevice.postDelayed(mApplyTask, 10);
    }

    @Override
    protected void setListener() {
        super.setListener();

        mSwitchButton.setOnToggleItemClickListener(new RemoteToggleView.OnToggleItemClickListener() {
            @Override
            public void onItemClick(View view, boolean isToggleOnAfterClick) {
                onSwitch(isToggleOnAfterClick);
            }
        });

        // Installs the same navigation handlers as findContainerChildViews.
        mBCNavigationBar.showEditMode(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToLastFragment();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBCNavigationBar.showProgress();
                applyToDevice();
            }
        });
    }

    /**
     * Toggle on shows the per-period list; toggle off shows the shared seek bar and sets every
     * period to one value.
     */
    private void onSwitch(boolean isToggleOnAfterClick) {
        if (isToggleOnAfterClick) {
            mSetTogetherCardView.setVisibility(View.GONE);
            mItemsRecyclerView.setVisibility(View.VISIBLE);
        } else {
            mSetTogetherCardView.setVisibility(View.VISIBLE);
            mItemsRecyclerView.setVisibility(View.GONE);

            if (isAllSensitivitiesEqual(mCloneSensitivities)) {
                // 全部时间段都为同一灵敏度时，直接取第一条灵敏度值即可。
                int newSensitivity = 51 - mCloneSensitivities.get(0).getSensitivity();
                mCommonSeekBar.setProgress(newSensitivity);
                mCommonSensitivityTv.setText(newSensitivity + "");
                // Converts back to stored form: a stored 11 shows as 40 and writes 51 - 40 = 11
                // again, so the periods keep their value.
                setAllSensitivities(51 - newSensitivity);
            } else {
                // 不同时，给定 25 的灵敏度
                mCommonSeekBar.setProgress(25);
                mCommonSensitivityTv.setText("25");
                // The seek bar shows 25, which is stored as 51 - 25 = 26 in every period.
                setAllSensitivities(26);
            }
        }
    }

    private void setAllSensitivities(int newSensitivity) {
        for (int i = 0; i < mCloneSensitivities.size(); i++) {
            mCloneSensitivities.get(i).setSensitivity(newSensitivity);
        }
    }

    @Override
    protected int getTitleTextRes() {
        return R.string.device_pir_settings_sensitivity_settings_page_title;
    }

    @Override
    protected void callGetDataOnEnterPage() {
        // Reads the globally selected channel; the page holds no data of its own before this call.
        mChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
        mDevice = mChannel.getDevice();

        ArrayList<Sensitivity> sensitivities = mChannel.getChannelRemoteManager().getMDDetector().getSensitivities();

        // 深拷贝，编辑时不影响设备中的数据
        for (int i = 0; i < sensitivities.size(); i++) {
            mCloneSensitivities.add(((Sensitivity) sensitivities.get(i).clone()));
        }

        refreshDataAndItems();
    }

    @Override
    protected void refreshDataAndItems() {
        // The toggle starts on when the periods differ, which means the per-period list is shown.
        boolean isAllSensitivitiesEqual = isAllSensitivitiesEqual(mCloneSensitivities);
        mSwitchButton.setData(R.string.device_pir_settings_sensitivity_settings_page_section_settings, !isAllSensitivitiesEqual, true);

        mItemsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter is created once and holds a reference to mCloneSensitivities, so later
        // refreshes only reattach it.
        if (mRecyclerViewAdapter == null) {
            mRecyclerViewAdapter = new MdSensitivityAdapter(mCloneSensitivities);
            mRecyclerViewAdapter.setMdSensitivityAdapterDelegate(new MdSensitivityAdapter.MdSensitivityAdapterDelegate() {
                @Override
                public void onItemClicked(int position) {
                    showSelectDialog(position);
                }

                @Override
                public void onTimeClicked(int position) {
                    onChoseTimeClick(position);
                }
            });
        }

        // The 0 to 50 range matches the shown values; a progress of 0 is raised to 1 in
        // onProgressChanged.
        mCommonSeekBar.setMax(50);
        mCommonSeekBar.setIsMagnifyWhenTouched(false);
        mCommonSeekBar.setUnpressedRollerHeight((int) Utility.dip2px(30));
        mCommonSeekBar.setRollerStyle(1);
        mCommonSeekBar.setVertical(true);
        mCommonSeekBar.setOnSeekBarChangeListener(this);

        mItemsRecyclerView.setAdapter(mRecyclerViewAdapter);

        if (isAllSensitivitiesEqual) {
            mSetTogetherCardView.setVisibility(View.VISIBLE);
            mItemsRecyclerView.setVisibility(View.GONE);

            // All periods match, so period 0 stands for all of them; a stored 20 shows as 31. At
            // least one period is needed here.
            mCommonSeekBar.setProgress(51 - mCloneSensitivities.get(0).getSensitivity());
            mCommonSensitivityTv.setText((51 - mCloneSensitivities.get(0).getSensitivity()) + "");
        } else {
            mSetTogetherCardView.setVisibility(View.GONE);
            mItemsRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the picker on the end time of the given period, which is the same boundary as the
     * start of the next period that the tapped row shows.
     */
    private void onChoseTimeClick(final int position) {
        int hour = mCloneSensitivities.get(position).getEndHour();
        int minute = mCloneSensitivities.get(position).getEndMin();

        OnOptionsSelectListener optionsSelectListener = new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // The hour and minute lists hold values equal to their indexes, so these lookups
                // turn picker indexes back into a time.
                onTimeSet(mRecyclerViewAdapter.getHours().get(options1), mRecyclerViewAdapter.getMinutes().get(options1).get(options2), position);
            }
        };

        pvOptions = new OptionsPickerBuilder(getContext(), optionsSelectListener)
                .setSubmitText(Utility.getResString(R.string.common_dialog_ok_button))
                .setCancelText(Utility.getResString(R.string.common_dialog_cancel_button))
                .setSelectOptions(hour, minute)
                .setLayoutRes(R.layout.time_picker_view, new CustomListener() {
                    @Override
                    public void customLayout(View v) {

                        TextView tvSubmit = (TextView) v.findViewById(R.id.tv_finish);
                        tvSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // returnData fires optionsSelectListener with the current
                                // selection before the picker closes.
                                pvOptions.returnData();
                                pvOptions.dismiss();
                            }
                        });
                    }
                })
                .build();
        // The second column is linked to the first: each hour maps to its own list of minutes.
        pvOptions.setPicker(mRecyclerViewAdapter.getHours(), mRecyclerViewAdapter.getMinutes());
        pvOptions.show();
    }

    /**
     * Moves the boundary between period position and position + 1 to the given time, then pushes
     * neighbouring boundaries so that none crosses it. For example, with boundaries 06:00, 12:00
     * and 18:00 and 13:00 set at position 0, the first boundary becomes 13:00 and the backward
     * loop stops at once. The forward loop then finds period 1 starting at 13:00 (780 >= 780) and
     * period 2 starting at 12:00 (780 >= 720), sets both to 13:00 and stops at 18:00, giving
     * 13:00, 13:00, 18:00.
     */
    public void onTimeSet(int hourOfDay, int minute, int position) {
        mCloneSensitivities.get(position).setEndHour(hourOfDay);
        mCloneSensitivities.get(position).setEndMin(minute);
        mCloneSensitivities.get(position + 1).setStartHour(hourOfDay);
        mCloneSensitivities.get(position + 1).setStartMin(minute);
        int tempPos = position;
        {
            // 判断同步修改前一个
            while(true) {
                // Times are compared as minutes since midnight; a previous period that ends at or
                // after the new time is clamped to it.
                if (tempPos - 1 >= 0
                        && hourOfDay * 60 + minute <= mCloneSensitivities.get(tempPos - 1).getEndHour() * 60
                        + mCloneSensitivities.get(tempPos - 1).getEndMin()) {
                    mCloneSensitivities.get(tempPos - 1).setEndHour(hourOfDay);
                    mCloneSensitivities.get(tempPos - 1).setEndMin(minute);
                    mCloneSensitivities.get(tempPos).setStartHour(hourOfDay);
                    mCloneSensitivities.get(tempPos).setStartMin(minute);
                    tempPos--;
                } else {
                    break;
                }
            }
        }
        {
            // 判断同步修改后一个
            while(true) {
                // Index 3 is the last of the four periods; a following period that starts at or
                // before the new time is moved to it. The walk resumes where the backward loop
                // stopped and passes over boundaries that already equal the new time.
                if (tempPos + 1 <= 3
                        && hourOfDay * 60 + minute >= mCloneSensitivities.get(tempPos + 1).getStartHour() * 60
                        + mCloneSensitivities.get(tempPos + 1).getStartMin()) {
                    mCloneSensitivities.get(tempPos + 1).setStartHour(hourOfDay);
                    mCloneSensitivities.get(tempPos + 1).setStartMin(minute);
                    mCloneSensitivities.get(tempPos).setEndHour(hourOfDay);
                    mCloneSensitivities.get(tempPos).setEndMin(minute);
                    tempPos++;
                } else {
                    break;
                }
            }
        }
        // Redraws every row, because one change can move several boundaries.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mRecyclerViewAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Opens a full-width bottom dialog for one period's sensitivity; the view receives the working
     * copy itself, and its refresh callback redraws the list.
     */
    private void showSelectDialog(int position) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        final Dialog selectDialog = new Dialog(getContext(), R.style.ActionSheetDialogStyle);
        SelectSensitivityValueView selectSensitivityValueView = new SelectSensitivityValueView(getContext(), mCloneSensitivities.get(position));
        selectSensitivityValueView.setDelegate(new SelectSensitivityValueView.SelectSensitivityValueViewDelegate() {
            @Override
            public void onClose() {
                selectDialog.dismiss();
            }

            @Override
            public void reFreshRecyclerView() {
                mItemsRecyclerView.getAdapter().notifyDataSetChanged();
            }
        });

        selectDialog.setContentView(selectSensitivityValueView);
        Window dialogWindow = selectDialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            dialogWindow.setAttributes(lp);
            // The dialog is shown only when it has a window to size.
            selectDialog.show();
        }
    }

    @Override
    protected void onTitleRightButtonClick() {

    }

    @Override
    protected void removeCallbacksOnDestroy() {
        // Unregisters mCallback for this channel, pairing with the addCallback in mApplyTask.
        UIHandler.getInstance().removeCallback(mChannel, mCallback);
    }

    @Override
    protected SetLoadViewPosParams setLoadViewPos(LoadDataView loadDataView) {
        return null;
    }

    /**
     * Compares every period with period 0; an empty or single-item list counts as equal.
     */
    private boolean isAllSensitivitiesEqual(ArrayList<Sensitivity> sensitivities) {
        for (int i = 1; i < sensitivities.size(); i++) {
            if (sensitivities.get(i).getSensitivity() != sensitivities.get(0).getSensitivity()) {
                Log.d(TAG, "isAllSensitivitiesEqual: false");
                return false;
            }
        }
        Log.d(TAG, "isAllSensitivitiesEqual: true");
        return true;
    }

    @Override
    public void onProgressChanged(BCSeekBar seekBar, int progress, boolean fromUser) {
        // A progress of 0 is shown as 1, so shown values run from 1 to 50 and stored values from
        // 50 down to 1; a progress of 30 stores 21 in every period.
        final int sensitivity = progress == 0 ? 1 : progress;
        int newValue = 51 - sensitivity;
        mCommonSensitivityTv.setText(sensitivity + "");
        for (int i = 0; i < mCloneSensitivities.size(); i++) {
            mCloneSensitivities.get(i).setSensitivity(newValue);
        }
    }

    @Override
    public void onStartTrackingTouch(BCSeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(BCSeekBar seekBar) {
        // Drops any apply task still waiting on the device.
        mDevice.removeCallbacks(mApplyTask);
    }

    private ICallbackDelegate mCallback = new ICallbackDelegate() {

        @Override
        public void successCallback(Object callbackObj, int successCount) {
            // Copies before the UI work, so the detector holds the saved periods before the page
            // closes.
            copyToDevice();
            // Skips the UI work if the fragment is no longer attached.
            if (!isDetached()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mBCNavigationBar.stopProgress();
                        backToLastFragment();
                    }
                });
            }
        }

        @Override
        public void failCallback(Object callbackObj, int failCount) {
            setFailed();
        }

        @Override
        public void timeoutCallback(Object callbackObj, int timeoutCount) {
            setFailed();
        }
    };

    private Runnable mApplyTask = new Runnable() {
        @Override
        public void run() {

            // 点击应用后，再执行打开设备操作
            mDevice.openDevice();

            // 判断设备打开状态，如果成功，则执行应用时设置操作
            BC_DEVICE_STATE_E deviceState = mDevice.getDeviceState();
            // Only an opened device gets the set call; any other state ends as a failure.
            if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED == deviceState) {
                int ret = realApply();
                // A return that is not a no-callback failure means a reply is expected, so
                // mCallback is registered for the motion-set command.
                if (!BC_RSP_CODE.isFailedNoCallback(ret)) {
                    UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_SET_MOTION, mChannel, mCallback);
                } else {
                    setFailed();
                }
            } else {
                // 设备打开失败，直接停止加载动画，以及给用户提示
                setFailed();
            }
        }
    };

    /**
     * Sends the edited periods as parallel arrays of start hour, start minute, end hour, end
     * minute and sensitivity, and passes every other motion setting through unchanged from the
     * channel's detector. The arrays have four slots and all four are read, so four periods are
     * expected.
     */
    private int realApply() {
        MDetector detector = mChannel.getChannelRemoteManager().getMDDetector();

        //copy sensitives.
        Sensitivity[] editOnes = new Sensitivity[4];
        for (int i = 0; i < mCloneSensitivities.size(); i++) {
            editOnes[i] = mCloneSensitivities.get(i);
        }
        int[] hour1 = new int[4];
        int[] minute1 = new int[4];
        int[] hour2 = new int[4];
        int[] minute2 = new int[4];
        int[] sensitivity = new int[4];
        for (int i = 0; i < editOnes.length; i++) {
            hour1[i] = editOnes[i].getStartHour();
            minute1[i] = editOnes[i].getStartMin();
            hour2[i] = editOnes[i].getEndHour();
            minute2[i] = editOnes[i].getEndMin();
            sensitivity[i] = editOnes[i].getSensitivity();
        }
        return mChannel.remoteSetMotionJni(
                detector.getIsEnable(), hour1, minute1, hour2, minute2, sensitivity,
                detector.getTimeTable(), detector.getRecordChannels(), detector.getIsSendEmail(),
                detector.getIsAudioWarning(), detector.getIsSendPush(), detector.getUsePIR());
    }

    /**
     * Puts the copy objects themselves into the detector's list at the same indexes, so the
     * channel now holds what was sent.
     */
    private void copyToDevice() {
        ArrayList<Sensitivity> deviceSensitivities = mChannel.getChannelRemoteManager().getMDDetector().getSensitivities();
        for (int i = 0; i < mCloneSensitivities.size(); i++) {
            deviceSensitivities.set(i, mCloneSensitivities.get(i));
        }
    }

    /**
     * Posted to the UI handler because it is reached from the apply task and from callbacks; the
     * redraw uses the copies, so the user's edits stay on screen.
     */
    private void setFailed() {
        UIHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                mBCNavigationBar.stopProgress();
                refreshDataAndItems();
                Utility.showToast(R.string.common_operate_failed);
            }
        });
    }
}
