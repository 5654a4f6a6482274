/*
 * Shows a month calendar for choosing a playback day, marks the days passed in as highlight dates,
 * and forwards month changes, date picks, confirm and cancel to a delegate. The host supplies the
 * delegate, the highlight list and the starting date through setters, which may run before the
 * view exists because onViewCreated reapplies the stored values. onCreateDialog builds a
 * title-less dialog with a transparent background, onCreateView reads the highlight text color and
 * inflates the layout, and onViewCreated wires the calendar and the four buttons. The fragment
 * never dismisses itself: both cancel and rotation to landscape call the delegate's cancelClick.
 */
package com.android.bc.playback;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import com.android.bc.R;
import com.android.bc.util.Utility;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;

import java.util.Calendar;
import java.util.List;

public class PlaybackCalendarFragment extends DialogFragment implements OnDateSelectedListener, OnMonthChangedListener {
    private static final String TAG = "PlaybackCalendarFragment";

    private RelativeLayout mCalendarTitleBar;
    private MaterialCalendarView mMaterialCalendarView;
    private View mConfirmButton;
    private View mCancelButton;
    private View mLastMonthButton;
    private View mNextMonthButton;

    /**
     * May be null; each use checks it, and most paths only log when it is missing.
     */
    private PlaybackCalendarDelegate mPlaybackCalendarDelegate;
    private Handler mUiHandler;
    /**
     * When non-null, confirming is allowed only for a selected day contained in this list; when
     * null, any selected day can be confirmed.
     */
    private List<CalendarDay> mHighlightDates;
    /**
     * The caller's Calendar object itself, read only in onViewCreated; null there means today.
     */
    private Calendar mSelectedDate;

    /**
     * Filled in onCreateView, which runs before onViewCreated, so it is ready when highlights are
     * applied to the live calendar.
     */
    private int mSelectionColor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Get selection color
        mSelectionColor = this.getResources().getColor(R.color.black);

        // Remove title
        this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        return inflater.inflate(R.layout.playback_calendar_dialog, container, false);
    }

    /**
     * Rotating to landscape while the dialog is showing asks the delegate to close it; portrait
     * changes and a hidden dialog are left alone.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (this.getDialog() != null && this.getDialog().isShowing()) {
                hideSelf();
            }
        }
    }

    // Asks the delegate to dismiss the calendar
    private void hideSelf() {
        // Without a delegate the request is only logged and the dialog stays open.
        if (mPlaybackCalendarDelegate == null) {
            Log.e(TAG, "(onClick) ---mPlaybackCalendarDelegate is null");
        } else {
            mPlaybackCalendarDelegate.cancelClick();
        }
    }

    /**
     * A tap outside the dialog cancels it directly, without going through the delegate.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Set style of the Dialog
        Dialog playbackCalendarDialog = new Dialog(getActivity());
        playbackCalendarDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Set touch cancel
        playbackCalendarDialog.setCanceledOnTouchOutside(true);
        // Set transparent background
        if (playbackCalendarDialog.getWindow() != null) {
            playbackCalendarDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
        return playbackCalendarDialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Used only for the delayed reapply of the selected date below.
        mUiHandler = new Handler();

        mCalendarTitleBar = (RelativeLayout) view.findViewById(R.id.calendar_title_bar);

        mMaterialCalendarView = (MaterialCalendarView) view.findViewById(R.id.calendarView);
        mMaterialCalendarView.setSelectionColor(getResources().getColor(R.color.common_button_background));
        mMaterialCalendarView.setNormalTextColor(getResources().getColor(R.color.gray_normal_bg));
        mMaterialCalendarView.setHighLightTextColor(mSelectionColor);
        mMaterialCalendarView.setDynamicHeightEnabled(true);
        // Register event listeners
        mMaterialCalendarView.setOnDateChangedListener(this);
        mMaterialCalendarView.setOnMonthChangedListener(this);
        // Highlights set before the view existed were only stored by setHighlightDates; they reach
        // the calendar here.
        if (mHighlightDates != null) {
            setHighlightDates(mHighlightDates);
        }

        // Defaults to the current date; a date from setSelectedDate replaces it.
        Calendar finalSelectedCalendar = Calendar.getInstance();
        if (mSelectedDate != null) {
            finalSelectedCalendar = mSelectedDate;
        }
        mMaterialCalendarView.setCurrentDate(CalendarDay.from(finalSelectedCalendar), false);

        // Apply the selected and current date again after a delay
        final Calendar finalSelectedCalendarFinal = finalSelectedCalendar;
        // 800 ms later the date is also marked as selected and its month is shown again, without
        // animation.
        mUiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mMaterialCalendarView.setSelectedDate(finalSelectedCalendarFinal);
                mMaterialCalendarView.setCurrentDate(CalendarDay.from(finalSelectedCalendarFinal), false);
            }
        }, 800 /* delayMillis */);

        // The starting month is reported once directly; later month changes reach the delegate
        // through onMonthChanged.
        if (mPlaybackCalendarDelegate != null) {
            mPlaybackCalendarDelegate.onMonthChanged(CalendarDay.from(finalSelectedCalendar));
        } else {
            Log.e(TAG, "(onViewCreated) --- mPlaybackCalendarDelegate is null");
        }

        mConfirmButton = view.findViewById(R.id.done_btn);
        mConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlaybackCalendarDelegate == null) {
                    Log.e(TAG, "(onClick) ---mPlaybackCalendarDelegate is null");
                } else {
                    // With a highlight list, a selected day that is not in the list (checked with
                    // CalendarDay equality) only shows a toast and is not confirmed.
                    if (mHighlightDates != null && !mHighlightDates.contains(mMaterialCalendarView.getSelectedDate())) {
                        Utility.showToast(R.string.remote_playback_choose_file_bar_refresh_no_file);
                    } else {
                        // Call confirmClick in play back page
                        CalendarDay data = mMaterialCalendarView.getSelectedDate();
                        mPlaybackCalendarDelegate.confirmClick(data);
                    }
                }
            }
        });

        // Cancel follows the same path as rotation to landscape, through hideSelf.
        mCancelButton = view.findViewById(R.id.cancel_button);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSelf();
            }
        });

        // These buttons only move the calendar's page; the delegate learns of the new month
        // through the OnMonthChangedListener registered above.
        mLastMonthButton = view.findViewById(R.id.last_button);
        mNextMonthButton = view.findViewById(R.id.next_button);
        mLastMonthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMaterialCalendarView.goToPrevious();
            }
        });
        mNextMonthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMaterialCalendarView.goToNext();
            }
        });
    }

    /**
     * CalendarView Events
     */

    @Override
    public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
        // Unlike hideSelf, a missing delegate is ignored here without logging.
        if (mPlaybackCalendarDelegate != null) {
            mPlaybackCalendarDelegate.onMonthChanged(date);
        }
    }

    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
        if (mPlaybackCalendarDelegate != null) {
            mPlaybackCalendarDelegate.onDateSelected(date, selected);
        }
    }

    public void setPlaybackCalendarDelegate(PlaybackCalendarDelegate playbackCalendarDelegate) {
        mPlaybackCalendarDelegate = playbackCalendarDelegate;
    }

    /**
     * The list is kept before the null check, so a call made before the view exists is applied
     * later in onViewCreated; on a live view, days outside the list become unclickable, so only
     * highlighted days can be picked.
     */
    public void setHighlightDates(List<CalendarDay> highlightDates) {
        mHighlightDates = highlightDates;
        if (mMaterialCalendarView == null) {
            Log.e(TAG, "(setHighlightDates) --- is null");
        } else {
            mMaterialCalendarView.setHighLightDate(highlightDates);
            mMaterialCalendarView.setHighLightTextColor(mSelectionColor);
            mMaterialCalendarView.setIsUnhighlightDatesClickable(false);
        }
    }

    // Set the init selected date
    public void setSelectedDate(Calendar selectedDate) {
        // Read only in onViewCreated, so calling this after the view is created does not change
        // the shown date.
        mSelectedDate = selectedDate;
    }

    /**
     * confirmClick gets the selected day only after the highlight check passes; cancelClick serves
     * both the cancel button and rotation to landscape.
     */
    public interface PlaybackCalendarDelegate {
        void confirmClick(CalendarDay selectedDate);
        void cancelClick();
        void onMonthChanged(CalendarDay date);
        void onDateSelected(CalendarDay date, boolean selected);
    }
}
