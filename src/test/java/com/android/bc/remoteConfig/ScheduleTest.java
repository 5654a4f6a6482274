/*
 * Edits the week schedules of record, audio, push, motion and PIR through the schedule pages, then
 * checks the device's time tables. editDay does the UI part for all of them: it taps a day on the
 * week view, sets a trigger type, optionally copies to another day, and saves. read or fetch then
 * rereads the task so its table can be checked. A time table holds 24 entries per day, so day d at
 * hour h is index d * 24 + h. Hours switched off are compared with getInvalid, and other hours
 * with 0. Between pages the tests back out to the settings home.
 */
package com.android.bc.remoteConfig;

import static com.android.bc.TestApp.find;
import static com.android.bc.TestApp.idle;
import static com.android.bc.TestApp.layout;
import static com.android.bc.TestApp.save;
import static com.android.bc.TestApp.shown;
import static com.android.bc.TestApp.tap;
import static com.android.bc.TestApp.tapText;
import static com.android.bc.TestApp.top;
import static com.android.bc.TestApp.waitUntil;
import static com.android.bc.remoteConfig.RemoteTestSupport.device;
import static com.android.bc.remoteConfig.RemoteTestSupport.fetch;
import static com.android.bc.remoteConfig.RemoteTestSupport.openSettings;
import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.android.bc.TestApp;
import com.android.bc.MainActivity;
import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCFragment;
import com.android.bc.component.ScheduleDayLineEdit;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.remoteConfig.OutputSchedule.BaseEditScheduleFragment;
import com.android.bc.remoteConfig.OutputSchedule.BaseScheduleFragment;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.BaseTaskInfo;
import com.android.bc.sdkdata.remoteConfig.motion.MDetector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * The week schedules of the alarm outputs: a day's zone opened from the week, edited, copied to
 * another day and saved.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    @Test
    public void recordScheduleDayTurnedOffCopiedAndTurnedBackOn() throws Exception {
        MainActivity main = openSettings("IPC0SCH00001");
        Channel channel = device("IPC0SCH00001").getChannelAtIndexUnsorted(0);
        tap(main, R.id.record_setting_item_layout);
        shown(main, RecordHomeFragment.class);
        tapText(main, R.string.common_schedule_page_title);
        Callable<Integer> get = channel::remoteGetRecordTaskInfoJni;

        editDay(main, 1, R.id.trigger_disable_btn, 2);
        BaseTaskInfo task = read(channel, BC_CMD_E.E_BC_CMD_GET_RECORDSCHED, get);
        // Day 1 at hour 10 is index 24 + 10 = 34, and it must be off. All of day 2, copied from
        // day 1, must be off too, while day 3 at hour 0 (index 72) keeps 0.
        assertEquals(task.getInvalid(), task.getTimeTable()[24 + 10]);
        assertEquals(task.getInvalid(), task.getTimeTable()[2 * 24 + 23]);
        assertEquals(0, task.getTimeTable()[3 * 24]);

        // Only 10 o'clock of the emptied day: its other hours stay without recording.
        editDay(main, 1, R.id.timing_btn, -1, true);
        task = read(channel, BC_CMD_E.E_BC_CMD_GET_RECORDSCHED, get);
        // Timing only hour 10 sets index 34 to 0 while hour 11 stays off. Day 2 stays off because
        // nothing is copied this time.
        assertEquals(0, task.getTimeTable()[24 + 10]);
        assertEquals(task.getInvalid(), task.getTimeTable()[24 + 11]);
        assertEquals(task.getInvalid(), task.getTimeTable()[2 * 24 + 10]);
    }

    @Test
    public void audioAndPushSchedulesSaveTheirDay() throws Exception {
        MainActivity main = openSettings("IPC0SCH00002");
        Channel channel = device("IPC0SCH00002").getChannelAtIndexUnsorted(0);
        tap(main, R.id.sound_item_layout);
        shown(main, AudioAlarmSettingFragment.class);
        tap(main, R.id.im_remote_toggle);
        // The schedule row exists only once the alarm is on, so the test waits until it can be
        // found before tapping it.
        waitUntil("alarm on", () -> find(top(main).getView(), R.id.audio_alarm_schedule_item) != null);
        tap(main, R.id.audio_alarm_schedule_item);
        editDay(main, 4, R.id.trigger_disable_btn, -1);
        BaseTaskInfo task = read(channel, BC_CMD_E.E_BC_CMD_GET_AUDIO_TASK, channel::remoteGetAudioTaskInfoJni);
        // Day 4 at hour 10 is index 4 * 24 + 10 = 106.
        assertEquals(task.getInvalid(), task.getTimeTable()[4 * 24 + 10]);

        TestApp.back(main);
        // Two backs return from the audio schedule to the settings home, where the push row is.
        TestApp.back(main);
        tap(main, R.id.push_item_layout);
        tap(main, R.id.push_schedule_entry);
        editDay(main, 5, R.id.trigger_disable_btn, -1);
        task = read(channel, BC_CMD_E.E_BC_CMD_GET_PUSH_TASK, channel::remoteGetPushTaskInfoJni);
        assertEquals(task.getInvalid(), task.getTimeTable()[5 * 24 + 10]);
    }

    @Test
    public void motionAndPirSchedulesOfABatteryCameraSaveTheirDay() throws Exception {
        MainActivity main = openSettings("BAT0SCH00001");
        Device device = device("BAT0SCH00001");
        Channel channel = device.getChannelAtIndexUnsorted(0);
        tap(main, R.id.md_setting_item_layout);
        shown(main, MotionHomeFragment.class);
        tapText(main, R.string.motion_config_page_schedule_item);
        editDay(main, 3, R.id.trigger_disable_btn, -1);
        fetch(device, BC_CMD_E.E_BC_CMD_GET_MOTION, channel, channel::remoteGetMotionJni);
        MDetector motion = channel.getChannelRemoteManager().getMDDetector();
        // Motion keeps its own time table on the channel's detector; day 3 at hour 10 is index 82.
        assertEquals(motion.getInvalid(), motion.getTimeTable()[3 * 24 + 10]);

        TestApp.back(main);
        TestApp.back(main);
        // The settings page lists PIR for one RF unit, which the device does not report here.
        ((BCFragment) top(main)).goToSubFragment(new RFFragment());
        shown(main, RFFragment.class);
        tap(main, R.id.rf_schedule_item);
        editDay(main, 6, R.id.trigger_disable_btn, -1);
        fetch(device, BC_CMD_E.E_BC_CMD_GET_RF_CFG, device, () -> device.remoteGetRfAlarmCfgJni(0));
        // The PIR table belongs to the device; day 6 at hour 10 is index 154.
        assertEquals(device.getRFDetector().getInvalid(), device.getRFDetector().getTimeTable()[6 * 24 + 10]);
    }

    /**
     * Edits the whole day's zone rather than a single hour.
     */
    static void editDay(MainActivity main, int day, int triggerId, int copyDay) throws Exception {
        editDay(main, day, triggerId, copyDay, false);
    }

    /**
     * On the week shown, taps the day's zone at 10 o'clock (and on its page, with isHourOnly, only
     * that hour), gives it the trigger button's type, ticks copyDay (-1 none) and saves; returns
     * once the week is back.
     */
    static void editDay(MainActivity main, int day, int triggerId, int copyDay, boolean isHourOnly) throws Exception {
        // The week view is taken from the schedule page and laid out so its day lines have a real
        // height to aim at.
        View week = find(shown(main, BaseScheduleFragment.class).getView(), R.id.alarm_overview_view);
        layout(top(main).getView());
        // The week's second child holds the day lines, one per day, indexed by the day number.
        View line = ((ViewGroup) ((ViewGroup) week).getChildAt(1)).getChildAt(day);
        long now = SystemClock.uptimeMillis();
        // Only an up event is sent, at x 1 and at 10.5/24 of the line's height. That is the middle
        // of hour 10 when the line spans 24 hours from top to bottom.
        line.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, line.getHeight() * 10.5f / 24, 0));
        // Lets the page change caused by the tap run before checking that the edit page is shown.
        idle();
        shown(main, BaseEditScheduleFragment.class);
        if (isHourOnly) {
            layout(top(main).getView());
            View hours = find(top(main).getView(), R.id.day_line);
            // The touch lands half an hour width past the left margin, at the same 10.5/24 height;
            // a down then an up make a full touch on that hour.
            float x = ScheduleDayLineEdit.HOUR_ZONE_MARGIN_LEFT + ScheduleDayLineEdit.ONE_HOUR_WIDTH / 2;
            float y = hours.getHeight() * 10.5f / 24;
            hours.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            hours.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        }
        tap(main, triggerId);
        if (copyDay >= 0) {
            RecyclerView days = (RecyclerView) find(top(main).getView(), R.id.repeat_list);
            days.findViewHolderForAdapterPosition(copyDay).itemView.performClick();
        }
        save(main);
        shown(main, BaseScheduleFragment.class);
    }

    /**
     * Any command other than the record and audio ones returns the push task, so the caller must
     * pass a command that matches its get call.
     */
    private static BaseTaskInfo read(Channel channel, BC_CMD_E cmd, Callable<Integer> get) throws Exception {
        fetch(channel.getDevice(), cmd, channel, get);
        return cmd == BC_CMD_E.E_BC_CMD_GET_RECORDSCHED ? channel.getChannelRemoteManager().getRecordTaskInfo()
                : cmd == BC_CMD_E.E_BC_CMD_GET_AUDIO_TASK ? channel.getChannelRemoteManager().getAudioTaskInfo()
                : channel.getChannelRemoteManager().getPushTaskInfo();
    }
}
