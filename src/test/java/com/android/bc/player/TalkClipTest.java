/*
 * Drives the live player's talk and clip consoles through their buttons and touches, then checks
 * what the channel holds: the talk state it reports from the SDK, and the crop area it keeps for
 * the clipped stream. The talk tests share openTalk, which can grant the microphone permission,
 * opens the device's player from the list, and fills mPlayer and mChannel for the waits and
 * asserts that follow. The clip test sets mPlayer itself and reads channel 0 through a local
 * variable. Each wait pairs a label with a condition on the UI or the channel.
 */
package com.android.bc.player;

import static com.android.bc.TestApp.holdQueue;
import static com.android.bc.TestApp.idle;
import static com.android.bc.TestApp.waitUntil;
import static com.android.bc.player.LiveViewTest.PLAY;
import static com.android.bc.player.LiveViewTest.console;
import static com.android.bc.player.LiveViewTest.device;
import static com.android.bc.player.LiveViewTest.openFromList;
import static com.android.bc.player.LiveViewTest.touch;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.android.bc.PlayerActivity;
import com.android.bc.R;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.player.consolefragment.ConsoleClipFragment;
import com.android.bc.player.consolefragment.ConsoleTalkFragment;
import com.android.bc.sdkdata.talk.BC_TALK_STATE_E;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;

/**
 * Talking to a camera, and the part of its picture that its clipped stream shows.
 */
@RunWith(RobolectricTestRunner.class)
public class TalkClipTest {
    /**
     * Set by openTalk and by the clip test before any lambda reads it, because the waits look up
     * strings through it.
     */
    private PlayerActivity mPlayer;
    /**
     * Channel 0 of the device that openTalk opened. Only the talk tests set it; the clip test uses
     * a local channel.
     */
    private Channel mChannel;

    @Test
    public void talkButtonOpensTalkAndATapMoreEndsIt() throws Exception {
        View page = openTalk("IPC00TALK0001", true);
        TextView state = (TextView) page.findViewById(R.id.talk_state_text);
        page.findViewById(R.id.preview_talk_button).performClick();
        // The label must show the open tip before the SDK state is checked, so the UI and the
        // channel have to agree on an open talk.
        waitUntil("talk open", () -> mPlayer.getString(R.string.live_page_toolbar_talk_open_success_tip).equals(state.getText().toString()));
        assertEquals(BC_TALK_STATE_E.OPENSUCCESS, mChannel.getTalkStateFromSDK());

        // A second click on the same button closes the talk it opened.
        page.findViewById(R.id.preview_talk_button).performClick();
        waitUntil("talk closed", () -> BC_TALK_STATE_E.CLOSED == mChannel.getTalkStateFromSDK());
        // This runs after the SDK reports CLOSED and before the label is read back.
        idle();
        assertEquals(mPlayer.getString(R.string.live_page_toolbar_tap_to_talk), state.getText().toString());
    }

    @Test
    public void clipAreaDraggedIsKeptByTheCamera() throws Exception {
        Device device = device("IPC00CLIP0001");
        mPlayer = openFromList(device, PLAY).get();
        mPlayer.findViewById(R.id.preview_clip_entry_button).performClick();
        // console returns the clip console's view, and the crop view is then looked up inside it.
        View crop = console(mPlayer, ConsoleClipFragment.class, R.id.live_crop_view).findViewById(R.id.live_crop_view);
        // The camera's 2560x1440 picture shown at half size, its 1280x720 area from (640, 360) in the middle.
        crop.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        // With the view placed at (0, 0), touch coordinates are view pixels, and each one stands
        // for two camera pixels.
        crop.layout(0, 0, 1280, 720);
        // The drag moves by (+100, -50) view pixels, which is (+200, -100) at full size: 640 + 200
        // = 840 and 360 - 100 = 260, the values asserted below. The width stays 1280 because the
        // drag moves the area and does not resize it.
        touch(crop, MotionEvent.ACTION_DOWN, 640, 360);
        touch(crop, MotionEvent.ACTION_MOVE, 740, 310);
        touch(crop, MotionEvent.ACTION_UP, 740, 310);
        Channel channel = device.getChannelById(0);
        // Only the X of the new corner is waited on; Y and the width are checked after the reopen.
        waitUntil("the area set", () -> channel.getCropInfo().topLeftX == 840);

        // Read back from the camera when the page opens again (the copy held here spoiled first).
        mPlayer.findViewById(R.id.cancel_button).performClick();
        idle();
        // Had the reopen not read the area from the camera, the assert below would find this 0
        // instead of 840.
        channel.getCropInfo().topLeftX = 0;
        mPlayer.findViewById(R.id.preview_clip_entry_button).performClick();
        // The returned view is unused. The call only makes sure the clip console is shown again
        // before the channel is read.
        console(mPlayer, ConsoleClipFragment.class, R.id.live_crop_view);
        assertEquals(840, channel.getCropInfo().topLeftX);
        assertEquals(260, channel.getCropInfo().topLeftY);
        assertEquals(1280, channel.getCropInfo().cropWidth);
    }

    // ------------------------------------------------------------ rules the jobs rest on

    @Test
    public void leavingTheTalkPageEndsTheTalk() throws Exception {
        View page = openTalk("IPC00TALK0002", true);
        page.findViewById(R.id.preview_talk_button).performClick();
        waitUntil("talk open", () -> BC_TALK_STATE_E.OPENSUCCESS == mChannel.getTalkStateFromSDK());
        // The page is left with the talk still open, without a second press of the talk button.
        page.findViewById(R.id.cancel_button).performClick();
        waitUntil("talk closed", () -> BC_TALK_STATE_E.CLOSED == mChannel.getTalkStateFromSDK());
    }

    @Test
    public void talkIsNotOpenedWithoutTheMicrophone() throws Exception {
        // With false, RECORD_AUDIO is not granted by openTalk.
        View page = openTalk("IPC00TALK0003", false);
        page.findViewById(R.id.preview_talk_button).performClick();
        idle();
        // The toast carries the no-microphone message instead of the talk being opened.
        assertEquals(mPlayer.getString(R.string.common_no_microphone_permission_dialog_message), ShadowToast.getTextOfLatestToast());
        // The pause and the idle give a late open time to show up before CLOSED is asserted.
        Thread.sleep(300);
        idle();
        assertEquals(BC_TALK_STATE_E.CLOSED, mChannel.getTalkStateFromSDK());
    }

    @Test
    public void leavingTheTalkPageWhileTalkOpensKeepsItClosed() throws Exception {
        View page = openTalk("IPC00TALK0004", true);
        // The camera is busy with an earlier command until the page is left.
        CountDownLatch busy = holdQueue(mChannel.getDevice());
        // Both clicks happen while the device's queue is held, so the open cannot have run before
        // the page is left.
        page.findViewById(R.id.preview_talk_button).performClick();
        page.findViewById(R.id.cancel_button).performClick();
        idle();
        // Lets the held command finish, so the queued talk work can run.
        busy.countDown();
        CountDownLatch done = new CountDownLatch(1);
        // This task is posted after the release, so when the latch opens the device has reached
        // it, and the talk state is then read.
        mChannel.getDevice().post(done::countDown);
        done.await();
        assertEquals(BC_TALK_STATE_E.CLOSED, mChannel.getTalkStateFromSDK());
    }

    /**
     * The uid picks the device. The permission is granted only when asked for, and nothing here
     * takes it back. The view returned is the talk console, where the talk and cancel buttons are
     * found.
     */
    private View openTalk(String uid, boolean isMicrophoneAllowed) throws Exception {
        if (isMicrophoneAllowed) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        }
        Device device = device(uid);
        mChannel = device.getChannelById(0);
        mPlayer = openFromList(device, PLAY).get();
        mPlayer.findViewById(R.id.preview_talk_entry_button).performClick();
        return console(mPlayer, ConsoleTalkFragment.class, R.id.preview_talk_button);
    }
}
