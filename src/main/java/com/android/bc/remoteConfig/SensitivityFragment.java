/*
 * Edits the four motion-detection sensitivity periods of the current channel. On entry, working
 * clones of the detector's four periods are taken. The slider changes the value of the selected
 * period, and the three time nodes move the boundaries between neighbouring periods. Saving posts
 * a task on the device that sends all four periods, together with the detector's other settings.
 * The clones are copied back into the detector only when the device reports success. Displayed
 * values are 51 minus the stored sensitivity. callGetDataOnEnterPage must run before any click or
 * slider handler, because those handlers use the clones.
 */
package com.android.bc.remoteConfig;

import android.app.TimePickerDialog;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCSeekBar;
import com.android.bc.component.BubbleLayout;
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
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 【灵敏度调节】页
 */
public class SensitivityFragment extends TempBaseLoadingFragment implements View.OnClickListener,
        TimePickerDialog.OnTimeSetListener, BCSeekBar.OnSeekBarChangeListener {

    /**
     * Slider range is 0..50, set in findContainerChildViews. A position p is stored as 51 - p,
     * after 0 is raised to 1.
     */
    private BCSeekBar mSeekBar;
    private TextView mTvSeekValue;
    /**
     * Per-period value labels. They are set from the detector on refresh and from the slider while
     * editing.
     */
    private TextView mTvValue1, mTvValue2, mTvValue3, mTvValue4;
    /**
     * mTvNode0 shows the start of period 1 and has no click listener. Nodes 1-3 each show a
     * boundary that ends one period and starts the next.
     */
    private TextView mTvNode0, mTvNode1, mTvNode2, mTvNode3;
    private CardView mCard1, mCard2, mCard3, mCard4;// 卡片
    private BubbleLayout mBubble;
    private Channel mChannel;

    private Device mDevice;
    /**
     * Working copies that all edits go to. The detector's own list stays unchanged until the
     * device confirms the set.
     */
    private Sensitivity mSensitivityOne, mSensitivityTwo, mSensitivityThree, mSensitivityFour;
    /**
     * Displayed value of each period at page entry. It is passed to the slider as its last-time
     * progress when that period's card is selected.
     */
    private int mEnterValue1, mEnterValue2, mEnterValue3, mEnterValue4;

    // mEdit 1-4:{1,2,3,4}
    private int mEditIndex = 1;
    /**
     * The time node that was clicked last. onTimeSet switches on its id, so onChoseTimeClick must
     * set it before the picker can call back.
     */
    private View mClickView;
    /**
     * Built once on the first picker open. It holds the hours 0..23, and for each hour the same
     * list of minutes 0..59, so a picker index equals its value.
     */
    private ArrayList<Integer> hours;
    private ArrayList<List<Integer>> minutes;

    @Override
    protected boolean onFragmentHiddenChanged(boolean hidden) {
        return false;
    }

    @Override
    protected int getContainerLayoutRes() {
        return R.layout.sensitivity_layout;
    }

    @Override
    protected boolean isHideContainerByDefault() {
        return false;
    }

    @Override
    protected void findContainerChildViews() {
        // The left button leaves the page without sending anything. The right button shows
        // progress and posts the apply task.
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

        mSeekBar = (BCSeekBar) getView().findViewById(R.id.seek_bar);
        // 50 steps match the displayed range. Stored values then span 1..50 because of the clamp
        // in onProgressChanged.
        mSeekBar.setMax(50);
        mSeekBar.setIsMagnifyWhenTouched(false);
        mSeekBar.setUnpressedRollerHeight((int) Utility.dip2px(30f));
        mSeekBar.setRollerStyle(1);
        mSeekBar.setPastProgressRes(R.color.blue);
        mSeekBar.setFutureProgressRes(R.drawable.rf_pir_slider_right);
        mSeekBar.setOnSeekBarChangeListener(this);

        View v = getView();
        mTvSeekValue = (TextView) v.findViewById(R.id.tv_seek_value);
        mTvValue1 = (TextView) v.findViewById(R.id.tv_value1);
        mTvValue2 = (TextView) v.findViewById(R.id.tv_value2);
        mTvValue3 = (TextView) v.findViewById(R.id.tv_value3);
        mTvValue4 = (TextView) v.findViewById(R.id.tv_value4);

        mTvNode0 = (TextView) v.findViewById(R.id.tv_node0);
        mTvNode1 = (TextView) v.findViewById(R.id.tv_node1);
        mTvNode2 = (TextView) v.findViewById(R.id.tv_node2);
        mTvNode3 = (TextView) v.findViewById(R.id.tv_node3);

        // Node 0 gets no listener, so the start of the first period cannot be edited here.
        mTvNode1.setOnClickListener(this);
        mTvNode2.setOnClickListener(this);
        mTvNode3.setOnClickListener(this);

        mCard1 = (CardView) v.findViewById(R.id.card1);
        mCard2 = (CardView) v.findViewById(R.id.card2);
        mCard3 = (CardView) v.findViewById(R.id.card3);
        mCard4 = (CardView) v.findViewById(R.id.card4);
        mBubble = (BubbleLayout) v.findViewById(R.id.bubble);

        mCard1.setOnClickListener(this);
        mCard2.setOnClickListener(this);
        mCard3.setOnClickListener(this);
        mCard4.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        // A card selects which period the slider edits. It loads the slider from that period's
        // clone and points the bubble's triangle at the card.
        switch (v.getId()) {
        default:
            break;
        case R.id.card1:
            mEditIndex = 1;
            mBubble.setTriangleOffset((int) Utility.getResDimention(R.dimen.dp_48));
            // Example: a stored sensitivity of 26 gives slider progress and label 51 - 26 = 25.
            mSeekBar.setProgress(51 - mSensitivityOne.getSensitivity());
            mSeekBar.setLastTimeProgress(mEnterValue1);
            mTvSeekValue.setText(51 - mSensitivityOne.getSensitivity() + "");
            break;
        case R.id.card2:
            mEditIndex = 2;
            mSeekBar.setProgress(51 - mSensitivityTwo.getSensitivity());
            mSeekBar.setLastTimeProgress(mEnterValue2);
            mTvSeekValue.setText(51 - mSensitivityTwo.getSensitivity() + "");
            mBubble.setTriangleOffset((int) Utility.getResDimention(R.dimen.dp_132));
            break;
        case R.id.card3:
            mEditIndex = 3;
            mBubble.setTriangleOffset((int) Utility.getResDimention(R.dimen.dp_232));
            mSeekBar.setLastTimeProgress(mEnterValue3);
            mSeekBar.setProgress(51 - mSensitivityThree.getSensitivity());
            mTvSeekValue.setText(51 - mSensitivityThree.getSensitivity() + "");
            break;
        case R.id.card4:
            mEditIndex = 4;
            mSeekBar.setProgress(51 - mSensitivityFour.getSensitivity());
            mTvSeekValue.setText(51 - mSensitivityFour.getSensitivity() + "");
            mSeekBar.setLastTimeProgress(mEnterValue4);
            mBubble.setTriangleOffset((int) Utility.getResDimention(R.dimen.dp_315));
            break;
        case R.id.tv_node1:
        case R.id.tv_node2:
        case R.id.tv_node3:
            // The three boundary nodes share one picker path. The node's id later decides which
            // periods change.
            onChoseTimeClick(v);
            break;
        }

    }

    /**
     * Shows an hour/minute picker preset to the time of the clicked node.
     *
     * @param v the clicked time node
     */
    private void onChoseTimeClick(View v) {
        mClickView = v;
        TextView tv = (TextView) v;
        // The node text is in the "HH:mm" form written by refreshDataAndItems or onTimeSet.
        // Example: "08:30" gives hour 8 and minute 30. These are used directly as picker indices,
        // because the lists start at 0.
        String stime = tv.getText().toString();
        String[] times = stime.split(":");
        int hour = Integer.valueOf(times[0]);
        int min = Integer.valueOf(times[1]);
        OptionsPickerView pvOptions = new OptionsPickerBuilder(getContext(), new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // Maps the chosen indices back to values and sends them through onTimeSet with a
                // null view, the same path a TimePickerDialog would use.
                SensitivityFragment.this.onTimeSet(null, hours.get(options1), minutes.get(options1).get(option2));
            }
        })
                .setSubmitText(Utility.getResString(R.string.common_dialog_ok_button))
                .setCancelText(Utility.getResString(R.string.common_dialog_cancel_button))
                .setSelectOptions(hour, min)
                .build();
        if (hours == null) {
            hours = new ArrayList<>();
            for (int i = 0; i < 24; i++) {
                hours.add(i);
            }

            minutes = new ArrayList<>();
            for (int i = 0; i < 24; i++) {
                ArrayList<Integer> arr = new ArrayList<>();
                for (int j = 0; j < 60; j++) {
                    arr.add(j);
                }
                minutes.add(arr);
            }
        }
        // The linked picker shows the minutes list of whichever hour is selected.
        pvOptions.setPicker(hours, minutes);
        pvOptions.show();
    }

    @Override
    protected int getTitleTextRes() {
        return R.string.motion_sensitivity_page_titile;
    }

    @Override
    protected void callGetDataOnEnterPage() {
        // Takes the channel chosen elsewhere in the app, and its device, which later runs the
        // apply task.
        mChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
        mDevice = mChannel.getDevice();
        // Four entries are expected. get(0)..get(3) throw if the list is shorter.
        ArrayList<Sensitivity> datas = mChannel.getChannelRemoteManager().getMDDetector().getSensitivities();

        // Cloning keeps slider and time edits out of the detector until the device accepts them,
        // so a failed or abandoned save leaves the detector as it was.
        mSensitivityOne = (Sensitivity) datas.get(0).clone();
        mSensitivityTwo = (Sensitivity) datas.get(1).clone();
        mSensitivityThree = (Sensitivity) datas.get(2).clone();
        mSensitivityFour = (Sensitivity) datas.get(3).clone();


        // Entry values in display units. Example: a stored sensitivity of 1 gives 50.
        mEnterValue1 = 51 - mSensitivityOne.getSensitivity();
        mEnterValue2 = 51 - mSensitivityTwo.getSensitivity();
        mEnterValue3 = 51 - mSensitivityThree.getSensitivity();
        mEnterValue4 = 51 - mSensitivityFour.getSensitivity();
        // Selects period 1 and loads the slider. This needs the clones assigned above, so it must
        // follow them.
        onClick(mCard1);
        // Fills the labels from the detector, not from the clones.
        refreshDataAndItems();
    }

    @Override
    protected void refreshDataAndItems() {
        // Reads the detector's list, so after a failed save the labels return to the detector's
        // values while the clones keep the user's edits.
        ArrayList<Sensitivity> datas = mChannel.getChannelRemoteManager().getMDDetector().getSensitivities();
        // Labels are filled only when there are exactly four periods. Otherwise the labels are
        // left as they are.
        if (null != datas && 4 == datas.size()) {
            // Only start times are shown. The end of each of periods 1-3 is kept equal to the next
            // period's start by onTimeSet.
            mTvNode0.setText(String.format("%02d:%02d", datas.get(0).getStartHour(), datas.get(0).getStartMin()));
            mTvNode1.setText(String.format("%02d:%02d", datas.get(1).getStartHour(), datas.get(1).getStartMin()));
            mTvNode2.setText(String.format("%02d:%02d", datas.get(2).getStartHour(), datas.get(2).getStartMin()));
            mTvNode3.setText(String.format("%02d:%02d", datas.get(3).getStartHour(), datas.get(3).getStartMin()));
            mTvValue1.setText(51 - datas.get(0).getSensitivity() + "");
            mTvValue2.setText(51 - datas.get(1).getSensitivity() + "");
            mTvValue3.setText(51 - datas.get(2).getSensitivity() + "");
            mTvValue4.setText(51 - datas.get(3).getSensitivity() + "");
        }

    }

    @Override
    protected void onTitleRightButtonClick() {

    }

    @Override
    protected void removeCallbacksOnDestroy() {

    }

    @Override
    protected SetLoadViewPosParams setLoadViewPos(LoadDataView loadDataView) {
        return null;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Each boundary node is both the end of one period and the start of the next, so both
        // clones are updated. A compareKind method then pushes the other boundaries so that the
        // nodes stay in order.
        switch (mClickView.getId()) {
        default:
            break;
        case R.id.tv_node1:
            // 1end ==2start;
            mSensitivityOne.setEndHour(hourOfDay);
            mSensitivityOne.setEndMin(minute);
            mSensitivityTwo.setStartHour(hourOfDay);
            mSensitivityTwo.setStartMin(minute);
            mTvNode1.setText(String.format("%02d:%02d", hourOfDay, minute));
            compareKindOne(hourOfDay, minute);
            break;
        case R.id.tv_node2:
            // 2end ==3start
            mSensitivityTwo.setEndHour(hourOfDay);
            mSensitivityTwo.setEndMin(minute);
            mSensitivityThree.setStartHour(hourOfDay);
            mSensitivityThree.setStartMin(minute);
            mTvNode2.setText(String.format("%02d:%02d", hourOfDay, minute));
            compareKindTwo(hourOfDay, minute);
            break;
        case R.id.tv_node3:
            // 3end == 4start
            mSensitivityThree.setEndHour(hourOfDay);
            mSensitivityThree.setEndMin(minute);
            mSensitivityFour.setStartHour(hourOfDay);
            mSensitivityFour.setStartMin(minute);
            mTvNode3.setText(String.format("%02d:%02d", hourOfDay, minute));
            compareKindThree(hourOfDay, minute);
            break;
        }

    }

    /**
     * <p>
     * Title: compareKindOne
     * </p>
     * <p>
     * Description: 点击1的情况
     * </p>
     *
     * @param hourOfDay
     * @param minute
     */
    private void compareKindOne(int hourOfDay, int minute) {
        // 判断2的原结束时间与新设置的1的结束时间 的先后 ，将2整体向前推移
        int newTime1 = hourOfDay * 60 + minute;
        // Times are compared as minutes since midnight. Example: node 1 set to 14:00 gives 840. If
        // period 2 ends at 12:00 (720), node 2 is pushed to 14:00.
        int oldTime2 = mSensitivityTwo.getEndHour() * 60 + mSensitivityTwo.getEndMin();
        if (newTime1 > oldTime2) {
            mSensitivityTwo.setEndHour(hourOfDay);
            mSensitivityTwo.setEndMin(minute);
            mSensitivityThree.setStartHour(hourOfDay);
            mSensitivityThree.setStartMin(minute);
            mTvNode2.setText(String.format("%02d:%02d", hourOfDay, minute));
        }

        // Period 3's end is checked against the same new time. Example: if period 3 ends at 13:00
        // (780) < 840, node 3 is also pushed to 14:00.
        newTime1 = hourOfDay * 60 + minute;
        int oldTime3 = mSensitivityThree.getEndHour() * 60 + mSensitivityThree.getEndMin();
        // 判断3的原结束时间与新设置的1的结束时间 的先后 ，将3整体向前推移
        if (newTime1 > oldTime3) {
            mSensitivityThree.setEndHour(hourOfDay);
            mSensitivityThree.setEndMin(minute);
            mSensitivityFour.setStartHour(hourOfDay);
            mSensitivityFour.setStartMin(minute);
            mTvNode3.setText(String.format("%02d:%02d", hourOfDay, minute));
        }
    }

    /**
     * <p>
     * Title: compareKindTwo
     * </p>
     * <p>
     * Description: 点击2的情况
     * </p>
     *
     * @param hourOfDay
     * @param minute
     */
    private void compareKindTwo(int hourOfDay, int minute) {
        // 判断1的原结束时间与新设置的2的结束时间 的先后 ，将1整体向前推移
        int newTime2 = hourOfDay * 60 + minute;
        // Node 2 moved earlier than the end of period 1 pulls node 1 back to the same time.
        // Example: node 2 set to 06:00 (360) while period 1 ends at 08:00 (480) moves node 1 to
        // 06:00.
        int oldTime1 = mSensitivityOne.getEndHour() * 60 + mSensitivityOne.getEndMin();
        if (newTime2 < oldTime1) {
            mSensitivityOne.setEndHour(hourOfDay);
            mSensitivityOne.setEndMin(minute);
            mSensitivityTwo.setStartHour(hourOfDay);
            mSensitivityTwo.setStartMin(minute);
            mTvNode1.setText(String.format("%02d:%02d", hourOfDay, minute));
        }
        int newTime3 = hourOfDay * 60 + minute;
        // Node 2 moved later than the end of period 3 pushes node 3 forward to the same time, so
        // no period gets a negative length.
        int oldTime3 = mSensitivityThree.getEndHour() * 60 + mSensitivityThree.getEndMin();
        // 判断3的原结束时间与新设置的2的结束时间 的先后 ，将3整体向前推移
        if (newTime3 > oldTime3) {
            mSensitivityThree.setEndHour(hourOfDay);
            mSensitivityThree.setEndMin(minute);
            mSensitivityFour.setStartHour(hourOfDay);
            mSensitivityFour.setStartMin(minute);
            mTvNode3.setText(String.format("%02d:%02d", hourOfDay, minute));
        }
    }

    /**
     * <p>
     * Title: compareKindThree
     * </p>
     * <p>
     * Description: 点击3的情况
     * </p>
     *
     * @param hourOfDay
     * @param minute
     */
    private void compareKindThree(int hourOfDay, int minute) {
        // Node 3 only pulls earlier nodes back. Node 2 is checked first, then node 1. Example:
        // node 3 set to 05:00 (300) while node 2 is at 10:00 and node 1 is at 07:00 moves both to
        // 05:00.
        int newtime3 = hourOfDay * 60 + minute;
        int oldtime2 = mSensitivityTwo.getEndHour() * 60 + mSensitivityTwo.getEndMin();
        if (newtime3 < oldtime2) {
            mSensitivityTwo.setEndHour(hourOfDay);
            mSensitivityTwo.setEndMin(minute);
            mSensitivityThree.setStartHour(hourOfDay);
            mSensitivityThree.setStartMin(minute);
            mTvNode2.setText(String.format("%02d:%02d", hourOfDay, minute));
        }
        int newtime31 = hourOfDay * 60 + minute;
        // Period 1's end is read again here. If node 2 was just pulled back, node 1 is not changed
        // by that step, so this check still compares against the original node 1.
        int oldtime1 = mSensitivityOne.getEndHour() * 60 + mSensitivityOne.getEndMin();
        if (newtime31 < oldtime1) {
            mSensitivityOne.setEndHour(hourOfDay);
            mSensitivityOne.setEndMin(minute);
            mSensitivityTwo.setStartHour(hourOfDay);
            mSensitivityTwo.setStartMin(minute);
            mTvNode1.setText(String.format("%02d:%02d", hourOfDay, minute));
        }
    }

    @Override
    public void onProgressChanged(BCSeekBar seekBar, int progress, boolean fromUser) {
        // The seek label shows the raw position, including 0. The value label and the stored
        // sensitivity use the clamped position.
        mTvSeekValue.setText(progress + "");
        // Position 0 is treated as 1, so the stored value never exceeds 50. Example: 0 is stored
        // as 50, and 50 is stored as 1.
        if (0 == progress) {
            progress = 1;
        }
        // mEditIndex was set by the last card click. The initial card-1 click on entry makes it 1.
        switch (mEditIndex) {
        default:
            break;
        case 1:
            mTvValue1.setText(progress + "");
            mSensitivityOne.setSensitivity(51 - progress);
            break;
        case 2:
            mTvValue2.setText(progress + "");
            mSensitivityTwo.setSensitivity(51 - progress);
            break;
        case 3:
            mTvValue3.setText(progress + "");
            mSensitivityThree.setSensitivity(51 - progress);
            break;
        case 4:
            mTvValue4.setText(progress + "");
            mSensitivityFour.setSensitivity(51 - progress);
            break;
        }
    }


    @Override
    public void onStartTrackingTouch(BCSeekBar seekBar) {
        // Removes a pending apply task from the device's queue, if it has not run yet, once the
        // user starts dragging.
        mDevice.removeCallbacks(mApplyTask);
    }

    @Override
    public void onStopTrackingTouch(BCSeekBar seekBar) {

    }

    /**
     * Writes the clones into the detector's list at positions 0..3. It is called only from the
     * success callback, so the detector changes only after the device accepts the set.
     */
    private void copyToDevice() {
        ArrayList<Sensitivity> datas = mChannel.getChannelRemoteManager().getMDDetector().getSensitivities();
        datas.set(0, mSensitivityOne);
        datas.set(1, mSensitivityTwo);
        datas.set(2, mSensitivityThree);
        datas.set(3, mSensitivityFour);

    }

    private void applyToDevice() {
        // Queues the apply task on the device with a 10 ms delay instead of running it in the
        // click handler.
        mDevice.postDelayed(mApplyTask, 10);
    }

    private void setFailed() {
        // Posted to the UI handler, since failure can be reported from the apply task or from
        // device callbacks. It stops the progress indicator, restores the labels from the
        // unchanged detector, and shows a toast.
        UIHandler.getInstance().post(new Runnable() {

            @Override
            public void run() {
                mBCNavigationBar.stopProgress();
                refreshDataAndItems();
                Utility.showToast(R.string.common_operate_failed);
            }
        });
    }

    /**
     * Registered for the set-motion command after a successful send. Success copies the clones
     * into the detector and leaves the page. Failure and timeout both go through setFailed.
     */
    private ICallbackDelegate mCallback = new ICallbackDelegate() {

        @Override
        public void successCallback(Object callbackObj, int msgId) {
            copyToDevice();
            mBCNavigationBar.stopProgress();
            backToLastFragment();
        }

        @Override
        public void failCallback(Object callbackObj, int msgId) {
            setFailed();
        }

        @Override
        public void timeoutCallback(Object callbackObj, int msgId) {
            setFailed();
        }
    };

    /**
     * Opens the device, then checks its state. The set is sent only if the device is open. The
     * callback is registered only when the send result is not a failure that produces no callback,
     * and every other path ends in setFailed.
     */
    Runnable mApplyTask = new Runnable() {

        @Override
        public void run() {

            mDevice.openDevice();

            BC_DEVICE_STATE_E state = mDevice.getDeviceState();
            if (state == BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED) {
                int ret = realApply();
                if (!BC_RSP_CODE.isFailedNoCallback(ret)) {
                    UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_SET_MOTION, mChannel, mCallback);
                } else {
                    setFailed();
                }
            } else {
                setFailed();
            }

        }
    };

    /**
     * Flattens the four periods into parallel arrays, where index i holds period i+1. The
     * detector's enable flag, timetable, record channels, email, audio, push and PIR settings are
     * passed unchanged from the current detector.
     */
    private int realApply() {
        MDetector surMdDetector = mChannel.getChannelRemoteManager().getMDDetector();
        Sensitivity[] newSurMds = { mSensitivityOne, mSensitivityTwo, mSensitivityThree,
                mSensitivityFour };
        int[] tampStartHour = new int[newSurMds.length];
        int[] tampStartMin = new int[newSurMds.length];
        int[] tampEndHour = new int[newSurMds.length];
        int[] tampEndMin = new int[newSurMds.length];
        int[] tampSensitivities = new int[newSurMds.length];

        for (int i = 0; i < newSurMds.length; i++) {
            tampStartHour[i] = newSurMds[i].getStartHour();
            tampStartMin[i] = newSurMds[i].getStartMin();
            tampEndHour[i] = newSurMds[i].getEndHour();
            tampEndMin[i] = newSurMds[i].getEndMin();
            tampSensitivities[i] = newSurMds[i].getSensitivity();
        }

        return mChannel.remoteSetMotionJni(surMdDetector.getIsEnable(), tampStartHour, tampStartMin, tampEndHour, tampEndMin, tampSensitivities,
                surMdDetector.getTimeTable(), surMdDetector.getRecordChannels(), surMdDetector.getIsSendEmail(), surMdDetector.getIsAudioWarning(),
                surMdDetector.getIsSendPush(), surMdDetector.getUsePIR());
    }
}
