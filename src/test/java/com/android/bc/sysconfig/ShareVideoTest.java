/*
 * Checks that the share-video page loads its submit page in a WebView and answers the page's
 * JavaScript bridge calls, using a local cloud server started once for the class. The test writes
 * a small file into the cache directory and opens ShareVideoFragment over the main fragment with
 * that path and usage "submit". It then calls the bridge's native callHandler by reflection, as
 * the page's script would. The reply is read back from the last JavaScript the WebView evaluated
 * and parsed to confirm the upload's name and size. A second bridge call must close the page.
 */
package com.android.bc.sysconfig;

import static com.android.bc.TestApp.idle;
import static com.android.bc.TestApp.top;
import static com.android.bc.TestApp.waitUntil;
import static com.android.bc.sysconfig.SysConfigTestHelper.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.bc.MainActivity;
import com.android.bc.R;
import com.android.bc.TestApp;
import com.android.bc.URLRequest.client.HttpClientFactory;
import com.android.bc.cloudserver.CloudServer;
import com.android.bc.deviceconfig.MainFragment;
import com.android.bc.deviceconfig.ShareVideoFragment;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ShareVideoTest {
    private static CloudServer sServer;

    @BeforeClass
    public static void startCloud() throws Exception {
        sServer = TestApp.startCloud();
    }

    @AfterClass
    public static void stopCloud() {
        // Removes the cloud URL system property before stopping the server, so nothing that runs
        // later in the JVM keeps the address of a stopped server.
        System.clearProperty(HttpClientFactory.CLOUD_URL_PROPERTY);
        sServer.stop();
    }

    @Test
    public void thePageUploadsTheVideoAndGetsTheAnswer() throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            // Eight bytes are written, which is the size the upload must report below.
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // idle lets the main thread finish the activity's start-up before a fragment is pushed
        // onto it.
        idle();
        ShareVideoFragment share = new ShareVideoFragment();
        Bundle args = new Bundle();
        args.putString("usage", "submit");
        args.putString(ShareVideoFragment.SHARE_PATH, video.getPath());
        share.setArguments(args);
        mainFragment(main).goToSubFragment(share);
        idle();

        final ShadowWebView web = shadowOf((android.webkit.WebView) share.getView().findViewById(R.id.webView));
        // The URL is passed as the assertion message, so a failure shows what was actually loaded.
        assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().contains("/submit-videos/?name="));
        assertEquals("reolink_internal_staff=yes", web.getLastAdditionalHttpHeaders().get("Cookie"));

        // What the page's WebViewJavascriptBridge.callHandler('getSubmitVideo', '', cb) does.
        callFromPage(web, "getSubmitVideo", "", "cb_1");
        // The answer arrives later, so the test waits until the WebView has evaluated any script
        // at all.
        waitUntil("the answer goes back to the page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return web.getLastEvaluatedJavascript() != null;
            }
        });
        String js = web.getLastEvaluatedJavascript();
        String prefix = "WebViewJavascriptBridge._handleResponse(\"cb_1\",";
        assertTrue(js, js.startsWith(prefix));
        // Drops the prefix and the two characters that close the call, leaving the JSON argument.
        // Wrapping it as the value of field a lets JSONObject parse it and getString unquote it.
        // The answer is itself JSON, and its data field holds a further JSON string describing the
        // uploaded file.
        String answer = new JSONObject("{\"a\":" + js.substring(prefix.length(), js.length() - 2) + "}").getString("a");
        JSONObject uploaded = new JSONObject(new JSONObject(answer).getString("data"));
        assertEquals("clip.mp4", uploaded.getString("name"));
        assertEquals(8, uploaded.getInt("size"));

        // giveUpSubmitVideo, with empty data and no callback ID, must remove the share fragment
        // and leave MainFragment on top.
        callFromPage(web, "giveUpSubmitVideo", "", "");
        idle();
        assertFalse(share.isAdded());
        assertTrue(top(main) instanceof MainFragment);
    }

    /**
     * Returns the first MainFragment among the activity's fragments; the share page is pushed
     * through its goToSubFragment. It fails the test if there is none.
     */
    private static MainFragment mainFragment(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MainFragment) {
                return (MainFragment) fragment;
            }
        }
        throw new AssertionError("no main fragment");
    }

    /**
     * Looks up the object registered as the BridgeWebViewNative JavaScript interface and invokes
     * its three-string callHandler, the entry point the page's script reaches. setAccessible lets
     * the reflective call through even if the class isn't public. idle then runs whatever the
     * handler posted to the main thread.
     */
    private static void callFromPage(ShadowWebView web, String handler, String data, String callbackId) throws Exception {
        Object bridge = web.getJavascriptInterface("BridgeWebViewNative");
        Method method = bridge.getClass().getMethod("callHandler", String.class, String.class, String.class);
        method.setAccessible(true);
        method.invoke(bridge, handler, data, callbackId);
        idle();
    }
}
