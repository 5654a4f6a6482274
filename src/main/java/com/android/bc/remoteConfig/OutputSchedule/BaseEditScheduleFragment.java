/*
 * Drives the page for editing one day's hourly trigger schedule. findContainerChildViews fills a
 * ScheduleDayLineEdit with the hour types and selection from the subclass, hides trigger rows the
 * ability provider reports as unsupported, and builds a seven-day copy-to grid. setListener then
 * connects the day line, the five trigger buttons and the navigation bar. Each selection change or
 * button press runs back through updateSelHourRange, updateTriggerBtns and setBubbleArrowHeight,
 * so the time label, highlighted button and bubble arrow stay in step with the day line.
 * Subclasses supply the data and persist it in saveData, reading results back through
 * getEditDayEnableList and getCopyToDayList.
 */
package com.android.bc.remoteConfig.OutputSchedule;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.BubbleLayout;
import com.android.bc.component.ScheduleDayLineEdit;
import com.android.bc.remoteConfig.BaseRemoteLoadFragment;
import com.android.bc.util.Utility;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Base edit schedule {@link Fragment}.
 */

public abstract class BaseEditScheduleFragment extends BaseRemoteLoadFragment {

    /**
     * Two-digit zero padding for hour labels, so 8 is written as "08".
     */
    public DecimalFormat df=new DecimalFormat("00");

    private RecyclerView mCopyToList;
    private CopyToAdapter mCopyToAdapter;
    private TextView mSelTimeTv;
    private BubbleLayout mBubble;
    /**
     * Read by getTitleByDay to pick the page title, with 0 meaning Sunday through 6 meaning
     * Saturday.
     */
    protected int mEditDayIndex;
    /**
     * Reports which trigger kinds the device supports and decides which trigger rows are shown.
     */
    protected BaseScheduleFragment.OnAbilityProvider mOnAbilityProvider;
    private ScheduleDayLineEdit mScheduleDayLineEdit;
    private View mMdBtn;
    private View mRfBtn;
    private View mPirBtn;
    private View mTimingBtn;
    private View mNotTriggerBtn;
    private LinearLayout mMdLl;
    private LinearLayout mRfLl;
    private LinearLayout mPirLl;
    private LinearLayout mTimingLl;
    private LinearLayout mNotTriggerLl;
    private TextView mMDTv;
    private TextView mDisableTv;
    private TextView mSelectTip;
    private TextView mTitleTip;

    protected abstract int getCurrentDayIndex();

    protected abstract List<Integer> getSelectHourList();

    protected abstract List<Integer> getHourEnableList();

    protected abstract boolean getIsSupportTiming();

    protected abstract int getTitleTip();

    protected abstract void saveData(boolean isFromSaveBtn);

    @Override
    protected boolean onFragmentHiddenChanged(boolean hidden) {
        return false;
    }

    @Override
    protected int getContainerLayoutRes() {
        return R.layout.base_edit_schedule_layout;
    }

    @Override
    protected boolean isHideContainerByDefault() {
        return false;
    }

    @Override
    protected void findContainerChildViews() {
        View view = getView();

        mScheduleDayLineEdit = (ScheduleDayLineEdit) view.findViewById(R.id.day_line);
        mSelTimeTv = (TextView) view.findViewById(R.id.sel_time_tv);


        mMdBtn = view.findViewById(R.id.trigger_md_btn);
        mRfBtn = view.findViewById(R.id.rf_btn);
        mPirBtn = view.findViewById(R.id.pir_btn);
        mTimingBtn = view.findViewById(R.id.timing_btn);
        mNotTriggerBtn = view.findViewById(R.id.trigger_disable_btn);

        mMdLl = (LinearLayout) view.findViewById(R.id.md_ll);
        mRfLl = (LinearLayout) view.findViewById(R.id.rf_ll);
        mPirLl = (LinearLayout) view.findViewById(R.id.pir_ll);
        mTimingLl = (LinearLayout) view.findViewById(R.id.timing_ll);
        mNotTriggerLl = (LinearLayout) view.findViewById(R.id.disable_ll);


        mSelectTip = (TextView) view.findViewById(R.id.select_tip);
        mTitleTip = (TextView) view.findViewById(R.id.time_sel_tip);

        // When no provider is set, every trigger row keeps the visibility it has in the layout.
        if(mOnAbilityProvider != null){
            // MD ability
            mMdLl.setVisibility(mOnAbilityProvider.getIsSupportMd() ? View.VISIBLE : View.GONE);
            // RF ability
            mRfLl.setVisibility(mOnAbilityProvider.getIsSupportRf() ? View.VISIBLE : View.GONE);
            // PIR ability
            mPirLl.setVisibility(mOnAbilityProvider.getIsSupportPir() ? View.VISIBLE : View.GONE);
            // The not-trigger row has no ability check and always stays as laid out.
            mTimingLl.setVisibility(mOnAbilityProvider.getIsSupportTiming() ? View.VISIBLE : View.GONE);

        }
        // The per-hour types are set before the selection and before updateTriggerBtns at the end
        // of this method, which reads them back from the day line.
        mScheduleDayLineEdit.setHoursOfDayEnableList(getHourEnableList());

        mBubble = (BubbleLayout) view.findViewById(R.id.bubble);

        mScheduleDayLineEdit.setSelList(getSelectHourList());

        // Arrow placement needs measured sizes, so this waits for a layout pass where both the day
        // line and the bubble have a non-zero height. It then positions the arrow once and
        // unregisters itself, and later moves come from onSelHourChange.
        mBubble.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // if height is larger than 0,init the height
                if(mScheduleDayLineEdit.getMeasuredHeight() > 0 && mBubble.getMeasuredHeight() > 0){
                    setBubbleArrowHeight(mScheduleDayLineEdit.getSelCenter());

                    mBubble.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

            }
        });

        mMDTv = (TextView) view.findViewById(R.id.trigger_md_tv);
        mDisableTv = (TextView) view.findViewById(R.id.trigger_disable_tv);
        mCopyToList = (RecyclerView) view.findViewById(R.id.repeat_list);

        // Sunday comes first, so each list position matches the day index used by getTitleByDay
        // and by the adapter's disabled day, and the positions the user toggles come back as those
        // indices.
        List<String> dayList = new ArrayList<>();
        dayList.add(Utility.getResString(R.string.common_week_sunday));
        dayList.add(Utility.getResString(R.string.common_week_monday));
        dayList.add(Utility.getResString(R.string.common_week_tuesday));
        dayList.add(Utility.getResString(R.string.common_week_wednesday));
        dayList.add(Utility.getResString(R.string.common_week_thursday));
        dayList.add(Utility.getResString(R.string.common_week_friday));
        dayList.add(Utility.getResString(R.string.common_week_saturday));

        mCopyToAdapter = new CopyToAdapter(getContext(), dayList,getCurrentDayIndex());

        // Four columns lay the seven days out as a row of four followed by a row of three.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(),4);

        mCopyToList.setLayoutManager(gridLayoutManager);

        mCopyToList.setAdapter(mCopyToAdapter);

        // Sets up the time label and button highlight from the starting selection, the same two
        // updates made on every later selection change.
        updateSelHourRange(getSelectHourList());
        updateTriggerBtns(getSelectHourList());

        // With timing available the choices read as types with a none option. Otherwise the MD
        // button and the disable button are relabelled as a plain enable and disable switch.
        if(getIsSupportTiming()){
            mSelectTip.setText(R.string.common_type);
            mDisableTv.setText(R.string.common_view_none);
        } else {
            mSelectTip.setText(R.string.common_status);
            mMDTv.setText(R.string.common_enable);
            mDisableTv.setText(R.string.common_disable);
        }

        mTitleTip.setText(getTitleTip());
    }

    @Override
    protected void setListener() {
        super.setListener();

        // The day line reports the new selection and the Y centre of the selected block, which
        // drive the label, the highlighted button and the bubble arrow together.
        mScheduleDayLineEdit.setOnSelHourChangeListener(new ScheduleDayLineEdit.OnSelHourChangeListener() {
            @Override
            public void onSelHourChange(List<Integer> selHourList, int selCenterY) {
                updateSelHourRange(selHourList);
                updateTriggerBtns(selHourList);

                setBubbleArrowHeight(selCenterY);
            }
        });

        mMdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Writes the MD type into the selected hours, then works out the highlight again
               // from the edited hours instead of setting the button directly. The other trigger
               // buttons follow the same pattern.
               mScheduleDayLineEdit.enableSelectedHours(BaseScheduleFragment.SHOW_MD_SCHEDULE);
                updateTriggerBtns(mScheduleDayLineEdit.getSelList());
            }
        });
        mRfBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mScheduleDayLineEdit.enableSelectedHours(BaseScheduleFragment.SHOW_RF_SCHEDULE);
                updateTriggerBtns(mScheduleDayLineEdit.getSelList());
            }
        });
        mPirBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mScheduleDayLineEdit.enableSelectedHours(BaseScheduleFragment.SHOW_PIR_SCHEDULE);
                updateTriggerBtns(mScheduleDayLineEdit.getSelList());
            }
        });
        mTimingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mScheduleDayLineEdit.enableSelectedHours(BaseScheduleFragment.SHOW_TIMING_SCHEDULE);

                updateTriggerBtns(mScheduleDayLineEdit.getSelList());
            }
        });
        mNotTriggerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Clears the selected hours instead of assigning a type to them.
               mScheduleDayLineEdit.disableSelectedHours();

                updateTriggerBtns(mScheduleDayLineEdit.getSelList());
            }
        });

        // The body is empty, but setting a listener is what makes the adapter install click
        // handlers on its items. Without one, no day could be toggled.
        mCopyToAdapter.setOnCopyToChangeListener(new CopyToAdapter.OnCopyToChangeListener() {
            @Override
            public void onCopyToChange(List<Integer> copytoDayList) {

            }
        });

        // Edit mode shows back and save actions. Back goes through onBackPressed, and save calls
        // saveData(true) to mark the save as coming from the button.
        mBCNavigationBar.showEditMode(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveData(true);
            }
        });
    }

    /**
     * Converts the centre Y, measured inside the day line, into the bubble's coordinates: it adds
     * the day line's top, subtracts the bubble's top and adds the bubble's top padding. For
     * example, a day-line top of 100, centre 50, bubble top 80 and padding 10 give an offset of
     * 80.
     */
    private void setBubbleArrowHeight(int selCenterY) {
        mBubble.setTriangleOffset(mScheduleDayLineEdit.getTop() + selCenterY - mBubble.getTop() + mBubble.getPaddingTop());
    }

    /**
     * update the select hour range txt.
     */
    private void updateSelHourRange(List<Integer> selHourList) {
        String selHourDuration;
        // An empty selection clears the label.
        if(selHourList.size() == 0){
            mSelTimeTv.setText("");
        } else {
            int startHourIndex = selHourList.get(0);
            int endHourIndex = selHourList.get(selHourList.size() -1);
            // Uses the first and last entries as the range and writes the label only when they lie
            // within 0 to 23 in ascending order; otherwise the previous text stays. The end is
            // shown as the hour after the last selected one, so [8, 9, 10] reads 08:00 - 11:00 and
            // a selection ending at 23 runs to 24:00.
            if(startHourIndex >= 0 && endHourIndex < 24 && endHourIndex >= startHourIndex){
                selHourDuration = df.format(startHourIndex) + ":00 - " + df.format(endHourIndex + 1) + ":00";

                mSelTimeTv.setText(selHourDuration);
            }
        }
    }

    /**
     * Highlights one trigger button only when every selected hour inside the enable list has the
     * same type as the first selected hour; otherwise it clears all buttons. For example, with
     * hours 8 and 9 both SHOW_MD_SCHEDULE, selecting [8, 9] highlights MD, but if hour 9 were
     * NONE_SCHEDULE the loop breaks and nothing is highlighted. A null enable list leaves the
     * buttons untouched.
     */
    private void updateTriggerBtns(List<Integer> selHourList){
        int alarmType;
        int sameAlarmType = -1;
        boolean isTheSameAlarmType = false;
        List<Integer> hoursOfDayEnableList = mScheduleDayLineEdit.getHoursOfDayEnableList();
        if(hoursOfDayEnableList != null ) {
            if(hoursOfDayEnableList.size() ==0 || selHourList == null || selHourList.size() == 0){
                isTheSameAlarmType = false;
            }else {
                // The first selected hour sets the type that every other selected hour is compared
                // with.
                alarmType = hoursOfDayEnableList.get(selHourList.get(0));
                sameAlarmType = alarmType;
                for (Integer selHour : selHourList) {
                    // hours outside the enable list are skipped
                    if(selHour >= 0 && selHour < hoursOfDayEnableList.size()){
                        Log.d(getClass().getName(), "fortest (updateTriggerBtns) --- hoursOfDayEnableList.get(selHour) = " + hoursOfDayEnableList.get(selHour) + "; alarmType = " + alarmType);
                        if (hoursOfDayEnableList.get(selHour) != alarmType) {
                            isTheSameAlarmType = false;
                            break;
                        }
                        // Set only after an in-range hour matches, so a selection with no in-range
                        // hours counts as unmatched.
                        isTheSameAlarmType = true;
                    }
                }
            }

            Log.d(getClass().getName(), "fortest (updateTriggerBtns) --- isTheSameAlarmType = " + isTheSameAlarmType);

            if(isTheSameAlarmType){
                enableTheTypeAndDisableOthers(sameAlarmType);
            } else {
                disableAllSelectBtns();
            }
        }
    }

    /**
     * Clears every button first so that at most one is selected. A type with no matching case
     * leaves them all cleared.
     */
    private void enableTheTypeAndDisableOthers(int alarmType) {
        disableAllSelectBtns();

        switch (alarmType){
            case BaseScheduleFragment.SHOW_MD_SCHEDULE:
                mMdBtn.setSelected(true);
                break;
            case BaseScheduleFragment.SHOW_RF_SCHEDULE:
                mRfBtn.setSelected(true);
                break;
            case BaseScheduleFragment.SHOW_PIR_SCHEDULE:
                mPirBtn.setSelected(true);
                break;
            case BaseScheduleFragment.SHOW_TIMING_SCHEDULE:
                mTimingBtn.setSelected(true);
                break;
            case BaseScheduleFragment.NONE_SCHEDULE:
                mNotTriggerBtn.setSelected(true);
                break;
        }
    }

    private void disableAllSelectBtns() {
        mMdBtn.setSelected(false);
        mRfBtn.setSelected(false);
        mPirBtn.setSelected(false);
        mTimingBtn.setSelected(false);
        mNotTriggerBtn.setSelected(false);
    }

    /**
     * Returns the day line's per-hour types as edited, for subclasses to save.
     */
    protected List<Integer> getEditDayEnableList(){
        return mScheduleDayLineEdit.getHoursOfDayEnableList();
    }

    /**
     * Positions the user toggled in the copy-to grid, which are day indices with 0 as Sunday.
     */
    protected List<Integer> getCopyToDayList(){
        return mCopyToAdapter.getCopytoDayList();
    }

    @Override
    protected int getTitleTextRes() {
        return getTitleByDay();
    }

    @Override
    protected void onTitleRightButtonClick() {

    }

    /**
     * Maps 0 to Sunday through 6 to Saturday; any other index returns 0.
     */
    private int getTitleByDay() {
        int dayRes=0;
        switch (mEditDayIndex) {
            case 0:
                dayRes = R.string.common_week_sunday;
                break;
            case 1:
                dayRes = R.string.common_week_monday;
                break;
            case 2:
                dayRes = R.string.common_week_tuesday;
                break;
            case 3:
                dayRes = R.string.common_week_wednesday;
                break;
            case 4:
                dayRes = R.string.common_week_thursday;
                break;
            case 5:
                dayRes = R.string.common_week_friday;
                break;
            case 6:
                dayRes = R.string.common_week_saturday;
                break;
            default:
                break;
        }
        return dayRes;
    }


    @Override
    protected void callGetDataOnEnterPage() {

    }


    /**
     * Must be called before the views are found for the ability checks to take effect.
     */
    public void setOnAbilityProvider(BaseScheduleFragment.OnAbilityProvider onAbilityProvider){
        mOnAbilityProvider = onAbilityProvider;
    }

    @Override
    protected void refreshDataAndItems() {

    }
}
