/*
 * Shows a horizontal strip of day-of-month items for the month of mCurrentDate, with a yyyy-MM
 * header; tapping the header or icon opens a PlaybackCalendarFragment dialog for choosing another
 * date. setCurrentDate must be called before the strip holds items, because getItems returns null
 * while no date is set. setEnabledDates limits which days can be tapped: null leaves every day
 * enabled, while an empty list hides the strip and makes isNoFile true. Picks from the strip or
 * the dialog update mCurrentDate, rebuild the items and notify the Delegate, which also hears
 * month changes, calendar opening and cancel clicks.
 */
package com.android.bc.component;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.deviceList.BCRecyclerAdapter;
import com.android.bc.deviceList.bean.DateItem;
import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.playback.PlaybackCalendarFragment;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class BCDatePicker extends FrameLayout implements View.OnClickListener {
    private RecyclerView mRecycler;
    private LinearLayoutManager layoutManager;
    private BCRecyclerAdapter mRecyclerAdapter;
    private TextView mTvDate;
    private Calendar mCurrentDate;
    /**
     * First and last day of the current month, taken from setCurrentDate; they bound the items
     * built by getItems.
     */
    private int mMaxDay = 0;
    private int mMinDay;
    private View mCancel;
    private Delegate mDelegate;
    /**
     * Days that may be tapped. Null enables every day; an empty list hides the strip.
     */
    private List<CalendarDay> mhighlightDates;
    private PlaybackCalendarFragment mCalendarFragment;

    public BCDatePicker(Context context) {
        super(context);
        init(context);
    }

    public BCDatePicker(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BCDatePicker(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The recycler is set up before any date exists, so its adapter starts with a null item list
     * until setCurrentDate runs.
     */
    private void init(Context context) {
        View v = inflate(context, R.layout.timepicker_layout, this);
        initRecycler(v);
        findViews(v);
        initEvent();
    }

    private View mImgShowCalendar;

    private void findViews(View v) {
        mTvDate = (TextView) v.findViewById(R.id.head_tv_date);
        mCancel = v.findViewById(R.id.head_cancel);
        mImgShowCalendar = v.findViewById(R.id.img_back);
    }

    private void initEvent() {
        mCancel.setOnClickListener(this);
        mTvDate.setOnClickListener(this);
        mImgShowCalendar.setOnClickListener(this);
    }

    public void hideCancel(){
        mCancel.setVisibility(INVISIBLE);
    }

    private void initRecycler(View v) {
        mRecycler = (RecyclerView) v.findViewById(R.id.rcy_date_pick);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecycler.setLayoutManager(layoutManager);
        mRecyclerAdapter = new BCRecyclerAdapter(getItems());
        mRecycler.setAdapter(mRecyclerAdapter);
        mRecycler.setVisibility(mhighlightDates != null && mhighlightDates.isEmpty() ? INVISIBLE : VISIBLE);
    }

    /**
     * Builds one DateItem per day from mMinDay to mMaxDay, marking the day equal to mCurrentDate's
     * day of month as selected.
     */
    private List<Viewable> getItems() {
        if (mCurrentDate == null) {
            return null;
        }
        List<Viewable> items = new ArrayList<>();
        int date = mCurrentDate.get(Calendar.DAY_OF_MONTH);
        for (int i = mMinDay; i <= mMaxDay; i++) {
            DateItem dateItem = new DateItem(false, i == date, i + "");
            dateItem.setListener(new DateListener(i));
            items.add(dateItem);
        }
        // When an enabled list is given, every day starts disabled and only listed days are
        // enabled. Both the month and the year are compared.
        if (mhighlightDates != null) {
            for (int i = 0; i < items.size(); i++) {
                DateItem dateItem = (DateItem) items.get(i);
                dateItem.setDisable(true);
            }
            for (CalendarDay day : mhighlightDates) {
                if (day.getCalendar().get(Calendar.MONTH) == mCurrentDate.get(Calendar.MONTH)
                        && day.getCalendar().get(Calendar.YEAR) == mCurrentDate.get(Calendar.YEAR)) {
                    int dayOfMonth = day.getCalendar().get(Calendar.DAY_OF_MONTH);
                    // Relies on item i sitting at index day - 1, which holds while mMinDay is 1:
                    // in a 30-day month, day 15 is at index 14.
                    if (items.get(dayOfMonth - 1) != null) {
                        DateItem dateItem = (DateItem) items.get(dayOfMonth - 1);
                        dateItem.setDisable(false);
                    }
                }

            }
        }
        return items;
    }

    /**
     * Requires the view's context to be a FragmentActivity, since it is cast directly to one. The
     * fragment is kept in mCalendarFragment so setEnabledDates can forward new dates to it while
     * it is open.
     */
    private void showDialog() {
        FragmentActivity activity = (FragmentActivity) getContext();
        mCalendarFragment = new PlaybackCalendarFragment();
        mCalendarFragment.setSelectedDate(mCurrentDate);
        mCalendarFragment.setHighlightDates(mhighlightDates);
        mCalendarFragment.setPlaybackCalendarDelegate(new PlaybackCalendarFragment.PlaybackCalendarDelegate() {
            @Override
            public void onMonthChanged(CalendarDay date) {
                if (mDelegate != null) {
                    mDelegate.onMonthChanged(date);
                }
            }

            @Override
            public void onDateSelected(CalendarDay date, boolean selected) {

            }

            @Override
            public void confirmClick(CalendarDay date) {
                setCurrentDate(date.getCalendar());
                if (mDelegate != null) {
                    mDelegate.onDatePicked(date);
                }
                mCalendarFragment.dismiss();
            }

            @Override
            public void cancelClick() {
                mCalendarFragment.dismiss();
                // Notifies onMonthChanged with mCurrentDate's month when the enabled list is null
                // or empty, or when its first entry lies in a different month or year than
                // mCurrentDate.
                if ((mhighlightDates != null && !mhighlightDates.isEmpty() &&
                        (mhighlightDates.get(0).getCalendar().get(Calendar.MONTH) != mCurrentDate.get(Calendar.MONTH)
                        || mhighlightDates.get(0).getCalendar().get(Calendar.YEAR) != mCurrentDate.get(Calendar.YEAR))) ||
                        mhighlightDates==null||mhighlightDates.isEmpty())
                    if (mDelegate != null) {
                        mDelegate.onMonthChanged(CalendarDay.from(mCurrentDate));
                    }
            }
        });
        mCalendarFragment.setRetainInstance(true);
        mCalendarFragment.show(activity.getFragmentManager(), "dialog");
        if (mDelegate != null) {
            mDelegate.onCalendarOpen();
        }
    }


    /**
     * Keeps a reference to the given Calendar instead of copying it, so later changes by
     * DateListener mutate the caller's object too.
     */
    public void setCurrentDate(Calendar calendar) {
        mCurrentDate = calendar;
        mMaxDay = calendar.getActualMaximum(Calendar.DATE);
        mMinDay = calendar.getActualMinimum(Calendar.DATE);
        mRecyclerAdapter.loadData(getItems());
        moveToPosition(mCurrentDate.get(Calendar.DAY_OF_MONTH) - 1);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM",
                Locale.US);
        String time = sdf.format(calendar.getTime());

        mTvDate.setText(time);
    }

    /**
     * Jumps to position n, then after layout uses the first child's width to scroll n towards the
     * middle of the visible range.
     */
    private void moveToPosition(final int n) {

        mRecycler.scrollToPosition(n);
        mRecycler.post(new Runnable() {
            public void run() {
                if (mRecycler.getChildAt(0)!=null) {
                    // 计算中间位置，大于则RecyclerView向右滚动，小于则向左
                    int firstItem = layoutManager.findFirstVisibleItemPosition();
                    int lastItem = layoutManager.findLastVisibleItemPosition();
                    // Example: visible items 0 to 6 give kz 3; for n 10 and a width of 100, left
                    // is -700, so the strip scrolls 700 pixels to the right.
                    int kz = (firstItem + lastItem) / 2;
                    int left = mRecycler.getChildAt(0).getWidth() * (kz - n);
                    mRecycler.smoothScrollBy(-left, 0);
                }
            }
        });


    }

    @Override
    public void onClick(View v) {
        if (v == mTvDate || v == mImgShowCalendar) {
            showDialog();

        } else if (v == mCancel) {
            if (mDelegate != null) {
                mDelegate.onCancelButtonClick();
            }
        }
    }

    public void setDelegate(Delegate delegate) {
        this.mDelegate = delegate;
    }

    /**
     * Each day item has its own listener holding its day number.
     */
    private class DateListener implements OnClickListener {
        private int date;

        private DateListener(int date) {
            this.date = date;
        }

        @Override
        public void onClick(View v) {
            // Shifts the date by the difference in days so month and year stay the same: with the
            // current day 5 and a tap on 12, it adds 7.
            mCurrentDate.add(Calendar.DAY_OF_MONTH, date - mCurrentDate.get(Calendar.DAY_OF_MONTH));
            setCurrentDate(mCurrentDate);
            if (mDelegate != null) {
                mDelegate.onDatePicked(CalendarDay.from(mCurrentDate));
            }
        }
    }

    /**
     * Forwards the list to an open calendar dialog and only rebuilds the strip when it stays
     * visible.
     */
    public void setEnabledDates(List<CalendarDay> dates) {
        if (mCalendarFragment != null) {
            mCalendarFragment.setHighlightDates(dates);
        }
        mhighlightDates = dates;
        mRecycler.setVisibility(mhighlightDates != null && mhighlightDates.isEmpty() ? INVISIBLE : VISIBLE);
        if (mRecycler.getVisibility() == VISIBLE) {
            mRecyclerAdapter.loadData(getItems());
        }
    }

    /**
     * True when the strip is hidden, which setEnabledDates does for an empty enabled list.
     */
    public boolean isNoFile() {
        return mRecycler.getVisibility() != VISIBLE;
    }

    public interface Delegate {
        void onDatePicked(CalendarDay date);

        void onCancelButtonClick();

        void onMonthChanged(CalendarDay calendarDay);

        void onCalendarOpen();
    }
}
