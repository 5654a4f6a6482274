/*
 * Checks how UIHandler routes device answers to registered callbacks. A callback is keyed by
 * command and device, fires once, and is then dropped. It can also time out, and registering it
 * again through a cloned device does not double it. A listener added for all devices hears every
 * device until it is removed. Answers arrive through the main looper, so each test idles the
 * looper or polls before reading the calls and handles recorded in Answers.
 */
package com.android.bc.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.bc.TestApp;
import com.android.bc.TestApp.Answers;
import com.android.bc.TestApp.Command;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.devicemanager.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class UIHandlerTest {
    private static final BC_CMD_E GET_HDD = BC_CMD_E.E_BC_CMD_GET_HDD_CFG;

    @Test
    public void anAnswerReachesOnlyTheScreenThatAskedAndOnlyOnce() throws Exception {
        final Device front = TestApp.addDevice("IPC00ASK000001");
        Device back = TestApp.addDevice("IPC00ASK000002");
        final Answers frontPage = new Answers();
        final Answers backPage = new Answers();
        // This callback is for the same command on another device, and it must stay silent when
        // front answers.
        UIHandler.getInstance().addCallback(GET_HDD, back, backPage);

        front.postAsync(new Command(front::remoteGetHddJni), GET_HDD, frontPage);
        TestApp.waitUntil("the answer", () -> !frontPage.calls.isEmpty());
        assertEquals(Collections.singletonList("success"), frontPage.calls);
        // handles records the object passed back with each call, and it must be the device that
        // asked.
        assertSame(front, frontPage.handles.get(0));
        assertTrue(backPage.calls.isEmpty());

        // Answered, the page no longer listens: the next answer goes to the next asker only.
        final Answers later = new Answers();
        front.postAsync(new Command(front::remoteGetHddJni), GET_HDD, later);
        TestApp.waitUntil("the second answer", () -> !later.calls.isEmpty());
        // Still one call: the first callback was dropped after its answer, so the second answer
        // went only to later.
        assertEquals(1, frontPage.calls.size());
        assertTrue(backPage.calls.isEmpty());
    }

    @Test
    public void aRequestTheDeviceTurnsDownReachesFailCallback() throws Exception {
        final Device device = TestApp.addDevice("IPC00REFUSE001");
        final Answers page = new Answers();
        // No FTP server is set, so the device's test of it fails.
        device.postAsync(new Command(device::testFtpConfig), BC_CMD_E.E_BC_CMD_FTP_TEST, page);
        TestApp.waitUntil("the answer", () -> !page.calls.isEmpty());
        assertEquals(Collections.singletonList("fail"), page.calls);
    }

    @Test
    public void noAnswerInTimeGivesOneTimeoutAndALateAnswerIsDropped() throws Exception {
        Device device = TestApp.addDevice("IPC00LATE00001");
        Answers page = new Answers();
        // Registered with a timeout of 5. After 4 seconds of looper time nothing has fired; after
        // 2 more, 6 in all, the timeout has fired.
        UIHandler.getInstance().addCallback(GET_HDD, device, page, true, 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(page.calls.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // An answer with result 0 posted now finds no callback left, so the record stays at the
        // single timeout entry.
        UIHandler.getInstance().postMessage(device, GET_HDD.getValue(), 0);
        TestApp.idle();
        assertEquals(Collections.singletonList("timeout"), page.calls);
    }

    /**
     * As a page asks again through its edited copy of the device: the answer comes once.
     */
    @Test
    public void askingAgainThroughACopyOfTheDeviceGivesOneAnswer() throws Exception {
        Device device = TestApp.addDevice("IPC00COPY00001");
        Answers page = new Answers();
        UIHandler.getInstance().addCallback(GET_HDD, device, page);
        // The same page is registered a second time through a clone of the device, and one posted
        // answer must still give only one call.
        UIHandler.getInstance().addCallback(GET_HDD, (Device) device.clone(), page);
        UIHandler.getInstance().postMessage(device, GET_HDD.getValue(), 0);
        TestApp.idle();
        assertEquals(Collections.singletonList("success"), page.calls);
    }

    /**
     * As the storage page listens: every device's answers, without timeout, until it leaves.
     */
    @Test
    public void aListenerForAllHearsEveryDeviceUntilRemoved() throws Exception {
        Device first = TestApp.addDevice("IPC00ALL000001");
        Device second = TestApp.addDevice("IPC00ALL000002");
        Answers page = new Answers();
        UIHandler.getInstance().addCallbackToAll(GET_HDD, page);
        // A minute of looper time passes first, to show that this listener has no timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        UIHandler.getInstance().postMessage(first, GET_HDD.getValue(), 0);
        UIHandler.getInstance().postMessage(second, GET_HDD.getValue(), 0);
        TestApp.idle();
        // The handles come back in the order the answers were posted.
        assertEquals(Arrays.<Object>asList(first, second), page.handles);

        UIHandler.getInstance().removeCallbackToAll(page);
        UIHandler.getInstance().postMessage(first, GET_HDD.getValue(), 0);
        TestApp.idle();
        // Still two calls after removal, so the third answer was not delivered.
        assertEquals(2, page.calls.size());
    }
}
