/*
 * A filter bar whose mode decides which panel refreshContent shows. The device tab opens the
 * device list; picking a device closes the drawer and calls OnDeviceSelectDoneListener. The time
 * tab opens the year, month and day lists. These are built from the daily counts the owner passes
 * through setTimeRange and refreshYearDailyVideoNum, and the owner may itself set the loading or
 * failed mode while the counts are fetched. Picking a day opens the hour list and reports the day.
 * The owner then passes that day's videos to setTimeSliderVideos, which enables the hours that
 * have some. Picking an hour closes the drawer and reports a start and end time.
 */
package com.android.bc.CloudStorage;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.CloudStorage.bean.CloudVideoInfo;
import com.android.bc.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * The filter bar over the cloud video list. Its device tab opens the list of devices that have
 * videos; its time tab opens year, month and day columns, where days without videos are greyed out
 * (from the daily counts), and then the hours of the chosen day that have videos. Choosing a
 * device or an hour closes the drawer and tells the owner.
 */
public class VideoSelectDrawer extends LinearLayout {

    /**
     * CLOSED hides the content. Every mode except CLOSED and SELECT_DEVICE counts as selecting
     * time. The two dates states only show the state text, and only the owner sets them, through
     * setDrawerMode.
     */
    public enum DRAWER_MODE_E {
        CLOSED, SELECT_DEVICE, SELECT_YEAR_TYPE, GETTING_DATES_TYPE, GET_DATES_FAILED_TYPE, SELECT_HOUR_TYPE
    }

    /**
     * One entry of the device list; a plan device carries the plan mark.
     */
    public class DeviceInfo {
        public String name;
        public boolean isPlanDevice;
        public String uid;

        public DeviceInfo(String name, boolean isPlanDevice, String uid) {
            this.name = name;
            this.isPlanDevice = isPlanDevice;
            this.uid = uid;
        }
    }

    /**
     * Both are on the chosen day; endTime ends at :59:59.
     */
    public interface OnDateSelectDoneListener {
        void onDateSelectDone(Calendar startTime, Calendar endTime);
    }

    public interface OnDeviceSelectDoneListener {
        /**
         * selectedIndex indexes the list last passed to setModel; isChanged comes from
         * VideoDeviceAdapter.
         */
        void onDeviceSelectDone(int selectedIndex, boolean isChanged);
    }

    /**
     * Called only when the mode actually changes.
     */
    public interface OnDrawerModeChangeListener {
        void onDrawerModeChange(DRAWER_MODE_E drawerMode);
    }

    public interface OnSelectTimeOpenListener {
        void onOpenTimeSelect();
    }

    /**
     * month 1..12, date 1..31.
     */
    public interface OnDateSelectedListener {
        void onDateSelectedListener(int year, int month, int date);
    }

    /**
     * Fired only when the failed-state text is tapped.
     */
    public interface OnRetryListener {
        void onRetry();
    }

    private TextView mDeviceTab;
    private TextView mTimeTab;
    private View mContent;
    private RecyclerView mDeviceListView;
    private View mDatePanel;
    private RecyclerView mHourListView;
    private TextView mStateTv;

    private VideoDeviceAdapter mDeviceAdapter;
    private DateSpinnerAdapter mYearAdapter;
    private DateSpinnerAdapter mMonthAdapter;
    private DateSpinnerAdapter mDayAdapter;
    private DateSpinnerAdapter mHourAdapter;

    /**
     * Starts CLOSED, so the constructor's refreshContent hides the content.
     */
    private DRAWER_MODE_E mDrawerMode = DRAWER_MODE_E.CLOSED;
    private List<DeviceInfo> mDeviceList = new ArrayList<>();
    /**
     * Index into mDeviceList; setModel resets it to 0 when a shorter list no longer holds it.
     */
    private int mSelectedDeviceIndex = 0;
    /**
     * Day index (0 = mRangeStart's day) to number of videos; null until the counts arrive.
     */
    private Map<Integer, Integer> mDailyVideoNum;
    private Calendar mRangeStart;
    /**
     * Midnight of the picked day; null until a day is picked, and hour taps are ignored until
     * then.
     */
    private Calendar mSelectedDay;
    private List<CloudVideoInfo> mTimeSliderVideos = new ArrayList<>();

    private OnDateSelectDoneListener mOnDateSelectDoneListener;
    private OnDeviceSelectDoneListener mOnDeviceSelectDoneListener;
    private OnDrawerModeChangeListener mOnDrawerModeChangeListener;
    private OnSelectTimeOpenListener mOnSelectTimeOpenListener;
    private OnDateSelectedListener mOnDateSelectedListener;
    private OnRetryListener mOnRetryListener;

    public VideoSelectDrawer(Context context) {
        this(context, null);
    }

    public VideoSelectDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The layout is inflated as children of this vertical LinearLayout, so findViews can look
        // its views up directly.
        LayoutInflater.from(context).inflate(R.layout.video_select_drawer, this);
        findViews(context);
        setListeners();
        // Both tabs start with the all-items text until a device or time is picked.
        mDeviceTab.setText(R.string.common_view_all_button);
        mTimeTab.setText(R.string.common_view_all_button);
        refreshContent();
    }

    private void findViews(Context context) {
        mDeviceTab = (TextView) findViewById(R.id.drawer_device_tab);
        mTimeTab = (TextView) findViewById(R.id.drawer_time_tab);
        mContent = findViewById(R.id.drawer_content);
        mDeviceListView = (RecyclerView) findViewById(R.id.drawer_device_list);
        mDatePanel = findViewById(R.id.drawer_date_panel);
        mHourListView = (RecyclerView) findViewById(R.id.drawer_hour_list);
        mStateTv = (TextView) findViewById(R.id.drawer_state_tv);

        mDeviceAdapter = new VideoDeviceAdapter(context);
        mYearAdapter = new DateSpinnerAdapter(context);
        mMonthAdapter = new DateSpinnerAdapter(context);
        mDayAdapter = new DateSpinnerAdapter(context);
        mHourAdapter = new DateSpinnerAdapter(context);
        // Each of the five lists gets a vertical LinearLayoutManager and its adapter.
        setUpList(mDeviceListView, mDeviceAdapter);
        setUpList((RecyclerView) findViewById(R.id.drawer_year_list), mYearAdapter);
        setUpList((RecyclerView) findViewById(R.id.drawer_month_list), mMonthAdapter);
        setUpList((RecyclerView) findViewById(R.id.drawer_day_list), mDayAdapter);
        setUpList(mHourListView, mHourAdapter);
    }

    private void setUpList(RecyclerView list, RecyclerView.Adapter adapter) {
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
    }

    private void setListeners() {
        mDeviceTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The device tab toggles the device list; from any other mode it switches straight
                // to the device list.
                setDrawerMode(mDrawerMode == DRAWER_MODE_E.SELECT_DEVICE ? DRAWER_MODE_E.CLOSED : DRAWER_MODE_E.SELECT_DEVICE);
            }
        });
        mTimeTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap on the time tab closes the drawer from any time mode, including
                // loading and failed.
                if (getIsSelectingTime()) {
                    setDrawerMode(DRAWER_MODE_E.CLOSED);
                    return;
                }
                // The year panel opens with the counts held so far; the owner, told next, may
                // fetch counts and switch to the loading mode.
                setDrawerMode(DRAWER_MODE_E.SELECT_YEAR_TYPE);
                if (mOnSelectTimeOpenListener != null) {
                    mOnSelectTimeOpenListener.onOpenTimeSelect();
                }
            }
        });
        findViewById(R.id.drawer_mask).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setDrawerMode(DRAWER_MODE_E.CLOSED);
            }
        });
        mStateTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the text do nothing while it only shows loading.
                if (mDrawerMode == DRAWER_MODE_E.GET_DATES_FAILED_TYPE && mOnRetryListener != null) {
                    mOnRetryListener.onRetry();
                }
            }
        });

        mDeviceAdapter.setOnItemClickListener(new VideoDeviceAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(View itemView, int position, boolean isItemChanged) {
                // The index is stored and the tab renamed before closing, so the owner sees the
                // new state when called.
                mSelectedDeviceIndex = position;
                setSelectedDevice(mDeviceList.get(position).name);
                setDrawerMode(DRAWER_MODE_E.CLOSED);
                if (mOnDeviceSelectDoneListener != null) {
                    mOnDeviceSelectDoneListener.onDeviceSelectDone(position, isItemChanged);
                }
            }
        });
        // Picking a year or month rebuilds all three lists around the adapters' current
        // selections.
        DateSpinnerAdapter.OnItemClickListener refreshDates = new DateSpinnerAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(View v, int position, int value, boolean needFetchData) {
                refreshDateLists();
            }
        };
        mYearAdapter.setOnItemClickListener(refreshDates);
        mMonthAdapter.setOnItemClickListener(refreshDates);
        mDayAdapter.setOnItemClickListener(new DateSpinnerAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(View v, int position, int value, boolean needFetchData) {
                // The month is 1..12 as refreshDateLists builds it.
                onDaySelected(mYearAdapter.getSelectedValue(), mMonthAdapter.getSelectedValue(), value);
            }
        });
        mHourAdapter.setOnItemClickListener(new DateSpinnerAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(View v, int position, int value, boolean needFetchData) {
                onHourSelected(value);
            }
        });
    }

    /**
     * The hours of the chosen day are shown at once; they become selectable as the day's videos
     * arrive through setTimeSliderVideos.
     */
    private void onDaySelected(int year, int month, int date) {
        mSelectedDay = Calendar.getInstance();
        // Calendar months start at 0, so month 3 becomes Calendar value 2; the time is set to
        // midnight, milliseconds included.
        mSelectedDay.set(year, month - 1, date, 0, 0, 0);
        mSelectedDay.set(Calendar.MILLISECOND, 0);
        List<Integer> hours = new ArrayList<>();
        // ALL comes first, then hours 0 to 23: 25 entries.
        hours.add(DateSpinnerAdapter.ALL);
        for (int hour = 0; hour < 24; hour++) {
            hours.add(hour);
        }
        mHourAdapter.setModel(hours);
        mHourAdapter.selectNone();
        // The last day's videos are dropped, so refreshHourList disables all 24 hours until
        // setTimeSliderVideos runs; ALL is never in that disabled list.
        mTimeSliderVideos = new ArrayList<>();
        refreshHourList();
        setDrawerMode(DRAWER_MODE_E.SELECT_HOUR_TYPE);
        if (mOnDateSelectedListener != null) {
            mOnDateSelectedListener.onDateSelectedListener(year, month, date);
        }
    }

    /**
     * "All" picks the whole day, an hour picks that hour.
     */
    private void onHourSelected(int hour) {
        if (mSelectedDay == null) {
            return;
        }
        // Clones, so moving start and end never changes mSelectedDay.
        Calendar start = (Calendar) mSelectedDay.clone();
        Calendar end = (Calendar) mSelectedDay.clone();
        DecimalFormat df = new DecimalFormat("00");
        // Month and day are padded to two digits, so month 3 day 5 gives ".../03/05".
        String text = start.get(Calendar.YEAR) + "/" + df.format(start.get(Calendar.MONTH) + 1) + "/"
                + df.format(start.get(Calendar.DAY_OF_MONTH));
        // ALL spans 00:00:00 to 23:59:59. Hour 14 spans 14:00:00 to 14:59:59 and adds " 14:00" to
        // the tab; milliseconds stay 0 from mSelectedDay.
        if (hour == DateSpinnerAdapter.ALL) {
            end.set(Calendar.HOUR_OF_DAY, 23);
        } else {
            start.set(Calendar.HOUR_OF_DAY, hour);
            end.set(Calendar.HOUR_OF_DAY, hour);
            text += " " + df.format(hour) + ":00";
        }
        end.set(Calendar.MINUTE, 59);
        end.set(Calendar.SECOND, 59);
        mTimeTab.setText(text);
        setDrawerMode(DRAWER_MODE_E.CLOSED);
        if (mOnDateSelectDoneListener != null) {
            mOnDateSelectDoneListener.onDateSelectDone(start, end);
        }
    }

    public void setDrawerMode(DRAWER_MODE_E drawerMode) {
        // Setting the current mode again neither redraws nor tells the listener.
        if (mDrawerMode == drawerMode) {
            return;
        }
        mDrawerMode = drawerMode;
        refreshContent();
        if (mOnDrawerModeChangeListener != null) {
            mOnDrawerModeChangeListener.onDrawerModeChange(drawerMode);
        }
    }

    private void refreshContent() {
        mContent.setVisibility(mDrawerMode == DRAWER_MODE_E.CLOSED ? GONE : VISIBLE);
        mDeviceListView.setVisibility(mDrawerMode == DRAWER_MODE_E.SELECT_DEVICE ? VISIBLE : GONE);
        mDatePanel.setVisibility(mDrawerMode == DRAWER_MODE_E.SELECT_YEAR_TYPE ? VISIBLE : GONE);
        mHourListView.setVisibility(mDrawerMode == DRAWER_MODE_E.SELECT_HOUR_TYPE ? VISIBLE : GONE);
        boolean isStateShown = mDrawerMode == DRAWER_MODE_E.GETTING_DATES_TYPE || mDrawerMode == DRAWER_MODE_E.GET_DATES_FAILED_TYPE;
        mStateTv.setVisibility(isStateShown ? VISIBLE : GONE);
        // The text is set even while hidden, so it is right as soon as the state text shows.
        mStateTv.setText(mDrawerMode == DRAWER_MODE_E.GET_DATES_FAILED_TYPE ? R.string.res_load_failed_retry : R.string.common_loading_info);
        mDeviceTab.setSelected(mDrawerMode == DRAWER_MODE_E.SELECT_DEVICE);
        mTimeTab.setSelected(getIsSelectingTime());
        // Each time the year panel opens, its lists are rebuilt from the current counts.
        if (mDrawerMode == DRAWER_MODE_E.SELECT_YEAR_TYPE) {
            refreshDateLists();
        }
    }

    public DRAWER_MODE_E getDrawerMode() {
        return mDrawerMode;
    }

    public boolean getIsClosed() {
        return mDrawerMode == DRAWER_MODE_E.CLOSED;
    }

    public boolean getIsSelectingTime() {
        return mDrawerMode == DRAWER_MODE_E.SELECT_YEAR_TYPE || mDrawerMode == DRAWER_MODE_E.GETTING_DATES_TYPE
                || mDrawerMode == DRAWER_MODE_E.GET_DATES_FAILED_TYPE || mDrawerMode == DRAWER_MODE_E.SELECT_HOUR_TYPE;
    }

    public boolean getIsHasVideoData() {
        // True once counts have arrived, until a null clears them.
        return mDailyVideoNum != null;
    }

    /**
     * The devices to choose from; a new list resets the day's hours too. The selection stays
     * where it was while the list is long enough.
     */
    public void setModel(List<DeviceInfo> deviceList, List<CloudVideoInfo> timeSliderVideos) {
        // deviceList must not be null, because its size is read next. With 3 devices and a stored
        // index of 4, the index falls back to 0.
        mDeviceList = deviceList;
        if (mSelectedDeviceIndex >= deviceList.size()) {
            mSelectedDeviceIndex = 0;
        }
        // An empty list passes -1 to the adapter in place of an index.
        mDeviceAdapter.setModel(deviceList, deviceList.isEmpty() ? -1 : mSelectedDeviceIndex);
        setTimeSliderVideos(timeSliderVideos);
    }

    /**
     * Changes only the tab text, not mSelectedDeviceIndex.
     */
    public void setSelectedDevice(String name) {
        mDeviceTab.setText(name);
    }

    /**
     * The query range of the daily counts; its first day is index 0.
     */
    public void setTimeRange(Calendar startTime, Calendar endTime) {
        // A copy is kept, so later changes to the caller's Calendar cannot shift how day indexes
        // map to dates.
        mRangeStart = (Calendar) startTime.clone();
    }

    /**
     * Counts per day index; null forgets them (for example after the device changed).
     */
    public void refreshYearDailyVideoNum(Map<Integer, Integer> dailyVideoNum) {
        mDailyVideoNum = dailyVideoNum;
        // New counts while loading or failed open the year panel, whose refreshContent rebuilds
        // the lists. With the panel already open, the lists are rebuilt in place. A null while
        // loading keeps the loading text.
        if (dailyVideoNum != null && (mDrawerMode == DRAWER_MODE_E.GETTING_DATES_TYPE
                || mDrawerMode == DRAWER_MODE_E.GET_DATES_FAILED_TYPE)) {
            setDrawerMode(DRAWER_MODE_E.SELECT_YEAR_TYPE);
        } else if (mDrawerMode == DRAWER_MODE_E.SELECT_YEAR_TYPE) {
            refreshDateLists();
        }
    }

    /**
     * The videos of the chosen day; only hours that have some can be picked.
     */
    public void setTimeSliderVideos(List<CloudVideoInfo> videos) {
        mTimeSliderVideos = videos == null ? new ArrayList<CloudVideoInfo>() : videos;
        refreshHourList();
    }

    private void refreshHourList() {
        // Every hour starts disabled; each video with a createdAt enables the local hour it starts
        // in, so a video at 09:30 enables 9.
        List<Integer> disabled = new ArrayList<>();
        for (int hour = 0; hour < 24; hour++) {
            disabled.add(hour);
        }
        for (CloudVideoInfo video : mTimeSliderVideos) {
            if (video.createdAt != null) {
                Calendar time = Calendar.getInstance();
                time.setTimeInMillis(video.createdAt);
                disabled.remove(Integer.valueOf(time.get(Calendar.HOUR_OF_DAY)));
            }
        }
        mHourAdapter.setDisableValueList(disabled);
    }

    /**
     * Years, months and days of the count range; those without videos are greyed out. The
     * selection moves to the latest year and month that have videos when it would show none.
     */
    private void refreshDateLists() {
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        List<Integer> years = new ArrayList<>();
        List<Integer> disabledYears = new ArrayList<>();
        // Only the previous and current years are offered: two entries, each greyed out when no
        // counted day falls in it.
        for (int year = currentYear - 1; year <= currentYear; year++) {
            years.add(year);
            if (!hasVideo(year, 0, 0)) {
                disabledYears.add(year);
            }
        }
        mYearAdapter.setModel(years);
        mYearAdapter.setDisableValueList(disabledYears);
        // The chosen year decides which months are greyed out, and the chosen month decides the
        // days.
        int year = selectFirstEnabled(mYearAdapter, years, disabledYears);

        List<Integer> months = new ArrayList<>();
        List<Integer> disabledMonths = new ArrayList<>();
        for (int month = 1; month <= 12; month++) {
            months.add(month);
            if (!hasVideo(year, month, 0)) {
                disabledMonths.add(month);
            }
        }
        mMonthAdapter.setModel(months);
        mMonthAdapter.setDisableValueList(disabledMonths);
        int month = selectFirstEnabled(mMonthAdapter, months, disabledMonths);

        Calendar monthCal = Calendar.getInstance();
        // Setting day 1 of the month lets getActualMaximum give its length, such as 29 for
        // February in a leap year.
        monthCal.set(year, month - 1, 1);
        List<Integer> days = new ArrayList<>();
        List<Integer> disabledDays = new ArrayList<>();
        for (int day = 1; day <= monthCal.getActualMaximum(Calendar.DAY_OF_MONTH); day++) {
            days.add(day);
            if (!hasVideo(year, month, day)) {
                disabledDays.add(day);
            }
        }
        mDayAdapter.setModel(days);
        mDayAdapter.setDisableValueList(disabledDays);
        // No day is preselected; tapping a day moves on to the hours.
        mDayAdapter.selectNone();
    }

    /**
     * Keeps an enabled selection, else selects the last enabled value, else the last value.
     */
    private int selectFirstEnabled(DateSpinnerAdapter adapter, List<Integer> values, List<Integer> disabled) {
        // -1 stands for no selection. With years [Y-1, Y], where only Y-1 has videos and Y is
        // selected, the selection moves to Y-1; with both greyed out, it falls back to Y.
        int selected = adapter.getSelectedValue();
        if (selected != -1 && values.contains(selected) && !disabled.contains(selected)) {
            adapter.setSelectedPosition(values.indexOf(selected));
            return selected;
        }
        // Both callers pass non-empty lists, so the last index exists even when every value is
        // greyed out.
        int index = values.size() - 1;
        for (int i = values.size() - 1; i >= 0; i--) {
            if (!disabled.contains(values.get(i))) {
                index = i;
                break;
            }
        }
        adapter.setSelectedPosition(index);
        return values.get(index);
    }

    /**
     * month 0 means the whole year, day 0 the whole month.
     */
    private boolean hasVideo(int year, int month, int day) {
        // Without counts or a range start, everything is greyed out.
        if (mDailyVideoNum == null || mRangeStart == null) {
            return false;
        }
        for (Map.Entry<Integer, Integer> entry : mDailyVideoNum.entrySet()) {
            // Days with a null or zero count do not count as having videos.
            if (entry.getValue() == null || entry.getValue() <= 0) {
                continue;
            }
            Calendar date = (Calendar) mRangeStart.clone();
            // Adding the index to the range start rolls over months and years: index 3 from 30
            // December gives 2 January of the next year.
            date.add(Calendar.DAY_OF_YEAR, entry.getKey());
            // month 0 and day 0 match any month or day, so one method answers for a year, a month
            // and a single day.
            if (date.get(Calendar.YEAR) == year && (month == 0 || date.get(Calendar.MONTH) + 1 == month)
                    && (day == 0 || date.get(Calendar.DAY_OF_MONTH) == day)) {
                return true;
            }
        }
        return false;
    }

    public void setOnDateSelectDoneListener(OnDateSelectDoneListener listener) {
        mOnDateSelectDoneListener = listener;
    }

    public void setOnDeviceSelectDoneListener(OnDeviceSelectDoneListener listener) {
        mOnDeviceSelectDoneListener = listener;
    }

    public void setOnDrawerModeChangeListener(OnDrawerModeChangeListener listener) {
        mOnDrawerModeChangeListener = listener;
    }

    public void setOnSelectTimeOpenListener(OnSelectTimeOpenListener listener) {
        mOnSelectTimeOpenListener = listener;
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        mOnDateSelectedListener = listener;
    }

    public void setOnRetryListener(OnRetryListener listener) {
        mOnRetryListener = listener;
    }
}
