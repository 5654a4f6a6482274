/*
 * Shows a week-wide schedule overview with a colour legend, leaving the data and click handling to
 * subclasses. findContainerChildViews caches the selected device and channel, loads the hour types
 * from getScheduleInfoByType into the AlarmOverviewView, builds the legend from the trigger kinds
 * the subclass reports, and hides the save button. A tapped hour zone is passed on to
 * onHourZoneClick, and refreshDataAndItems reloads the table. The type constants and the nested
 * OnAbilityProvider are shared with the edit page.
 */
package com.android.bc.remoteConfig.OutputSchedule;

import android.support.annotation.IntDef;
import android.view.View;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.AlarmOverviewView;
import com.android.bc.component.TempBaseLoadingFragment;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.util.Utility;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * Base schedule {@link Fragment}.
 */

public abstract class BaseScheduleFragment extends TempBaseLoadingFragment {

    /**
     * Hour types used across the schedule pages. NONE_SCHEDULE marks an hour with no trigger and
     * is left out of the TriggerScheduleType annotation.
     */
    public static final int NONE_SCHEDULE = -1;
    public static final int SHOW_MD_SCHEDULE = 0;
    public static final int SHOW_RF_SCHEDULE = 1;
    public static final int SHOW_TIMING_SCHEDULE = 2;
    public static final int SHOW_PIR_SCHEDULE = 3;
    /**
     * Legend colours are looked up once, when the class is initialised, not once per fragment.
     */
    public static final int DISABLE_ZONE_COLOR = Utility.getResColor(R.color
            .title_gray_bg);
    public static final int TIMING_ZONE_COLOR = Utility.getResColor(R.color
            .timing_selected_zone);
    public static final int ALARM_ZONE_COLOR = Utility.getResColor(R.color
            .alarm_selected_zone_purple);
    /**
     * Cached in findContainerChildViews for use by subclasses in this package.
     */
    Device mSelGlobalDevice;
    Channel mSelGlobalChannel;
    private AlarmOverviewView mAlarmOverviewView;
    private TextView mFirstAlarmTypeTv;
    private View mFirstAlarmTypeView;
    private TextView mSecondAlarmTypeTv;
    private View mSecondAlarmTypeView;
    private TextView mThirdTypeTv;

    protected abstract boolean getIsShowMd();

    protected abstract boolean getIsShowRf();

    protected abstract boolean getIsShowPir();

    protected abstract boolean getIsShowTiming();

    protected abstract List<Integer> getScheduleInfoByType();

    protected abstract String getFunctionTip();

    protected abstract void onHourZoneClick(int dayIndex,int startHour, int endHour, @TriggerScheduleType int alarmType);

    @Override
    protected boolean onFragmentHiddenChanged(boolean hidden) {
        return false;
    }

    @Override
    protected int getContainerLayoutRes() {
        return R.layout.common_schedule_fragment;
    }

    @Override
    protected void findContainerChildViews() {
        mSelGlobalDevice = getGlobalSelDevice();
        mSelGlobalChannel = getGlobalSelChannel();

        mAlarmOverviewView = (AlarmOverviewView) getView().findViewById(R.id.alarm_overview_view);
        mFirstAlarmTypeView = getView().findViewById(R.id.first_type_img);
        mFirstAlarmTypeTv = (TextView) getView().findViewById(R.id.first_type_tv);
        mSecondAlarmTypeView = getView().findViewById(R.id.second_type_img);
        mSecondAlarmTypeTv = (TextView) getView().findViewById(R.id.second_type_tv);
        mThirdTypeTv = (TextView) getView().findViewById(R.id.third_type_tv);
        initScheduleTable();

        initAlarmTypeTip();

        mBCNavigationBar.hideSaveButton();
        mAlarmOverviewView.setNote(getFunctionTip());
    }

    private void initAlarmTypeTip() {
        List<Integer> currentAlarmType = getSupportedAlarmTypes();

        boolean isContainsTiming = currentAlarmType.contains(SHOW_TIMING_SCHEDULE);

        if (currentAlarmType != null) {
            int size = currentAlarmType.size();
            // Only the first two supported kinds get a legend slot, in the order built by
            // getSupportedAlarmTypes. For example, MD plus timing gives an alarm-coloured "alarm"
            // entry followed by a timing-coloured "timer" entry, while MD alone gives one
            // alarm-coloured "enabled" entry.
            for(int i = 0; i < size && i < 2; i++){
                String alarmStr = "";
                int color;
                int alarmType = currentAlarmType.get(i);
                if (alarmType == SHOW_TIMING_SCHEDULE) {
                    color = TIMING_ZONE_COLOR;
                    alarmStr = Utility.getResString(R.string
                            .common_schedule_page_time_sel_dialog_title_timer);
                } else {
                    color = ALARM_ZONE_COLOR;
                    if (alarmType == SHOW_RF_SCHEDULE || alarmType == SHOW_MD_SCHEDULE
                            || alarmType == SHOW_PIR_SCHEDULE) {
                        // Alarm kinds are named as alarms only when timing is also among the
                        // supported types; otherwise they read as enabled.
                        alarmStr = Utility.getResString(isContainsTiming ?
                                R.string.common_schedule_page_time_sel_dialog_title_alarm : R
                                .string.common_enabled);
                    }
                }
                if (i == 0) {
                    mFirstAlarmTypeTv.setText(alarmStr);
                    mFirstAlarmTypeView.setBackgroundColor(color);
                } else {
                    mSecondAlarmTypeTv.setText(alarmStr);
                    mSecondAlarmTypeView.setBackgroundColor(color);
                    // The second slot is made visible only when a second kind exists, so with one
                    // kind it keeps its layout visibility.
                    mSecondAlarmTypeTv.setVisibility(View.VISIBLE);
                    mSecondAlarmTypeView.setVisibility(View.VISIBLE);
                }
            }
            // The third entry names the empty state, using the same none or disabled wording as
            // the edit page.
            mThirdTypeTv.setText(isContainsTiming? R.string.common_view_none : R.string.common_disabled);
        }
    }

    /**
     * Always in the order MD, RF, PIR, timing, which decides which kinds fill the two legend
     * slots.
     */
    protected List<Integer> getSupportedAlarmTypes() {
        List<Integer> currentAlarmType = new ArrayList<>();

        if (getIsShowMd()) {
            currentAlarmType.add(SHOW_MD_SCHEDULE);
        }
        if (getIsShowRf()) {
            currentAlarmType.add(SHOW_RF_SCHEDULE);
        }
        if (getIsShowPir()) {
            currentAlarmType.add(SHOW_PIR_SCHEDULE);
        }
        if (getIsShowTiming()) {
            currentAlarmType.add(SHOW_TIMING_SCHEDULE);
        }

        return currentAlarmType;
    }

    protected void initScheduleTable() {
        mAlarmOverviewView.setData(getScheduleInfoByType());
    }

    @Override
    protected void setListener() {
        super.setListener();

        // Passes the day, the hour range of the tapped zone and its type straight to the subclass.
        mAlarmOverviewView.setOnDayClickListener(new AlarmOverviewView.OnDayClickListener() {
            @Override
            public void onDayClick(int dayIndex,int startHour, int endHour, int selType) {
                onHourZoneClick(dayIndex,startHour, endHour, selType);
            }
        });
    }

    @Override
    protected int getTitleTextRes() {
        return R.string.common_schedule_page_title;
    }

    @Override
    protected SetLoadViewPosParams setLoadViewPos(LoadDataView loadView) {
        return null;
    }


    @Override
    protected void refreshDataAndItems() {
        // Reads the schedule from the subclass again, so the overview shows its current data.
        initScheduleTable();
    }

    @Override
    protected void onTitleRightButtonClick() {

    }

    /**
     * Source-retained, so it only lets lint check arguments such as the type passed to
     * onHourZoneClick. NONE_SCHEDULE is not among its accepted values.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({SHOW_MD_SCHEDULE, SHOW_PIR_SCHEDULE, SHOW_RF_SCHEDULE, SHOW_TIMING_SCHEDULE})
    public @interface TriggerScheduleType {
    }

    /**
     * Lets the edit page ask which trigger kinds to offer; its answers decide which trigger rows
     * are visible there.
     */
    interface OnAbilityProvider{
        boolean getIsSupportMd();
        boolean getIsSupportPir();
        boolean getIsSupportRf();
        boolean getIsSupportTiming();
    }

    @Override
    protected boolean isHideContainerByDefault() {
        return true;
    }
}
