package com.android.bc.account;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.android.bc.MainActivity;
import com.android.bc.R;
import com.android.bc.TestApp;
import com.android.bc.URLRequest.account.DeviceAuthRequest;
import com.android.bc.URLRequest.account.PasswordTokenRequest;
import com.android.bc.URLRequest.account.RegisterRequest;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.cloudserver.CloudServer;
import com.android.bc.component.BCFragment;
import com.android.bc.component.CommonEditText;
import com.android.bc.global.GlobalApplication;
import com.android.bc.util.Utility;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Shared steps of the cloud tests: the cloud stand-in on this machine, waiting for answers that
 * come through OkHttp's threads, and an account made and logged in through the app's requests.
 */
public class CloudTestHelper {

    public static CloudServer startServer() throws Exception {
        CloudServer server = TestApp.startCloud();
        // A login of an earlier test lives on in the singleton.
        AccountManager.getInstance().setToken(null);
        AccountManager.getInstance().setCloudBean(null);
        AccountManager.getInstance().setFacebookToken(null);
        shadowOf(Looper.getMainLooper()).idle();
        return server;
    }

    /**
     * Registers through RegisterRequest, optionally follows the mail's verification link, and
     * logs in with PasswordTokenRequest as the login screen does.
     */
    public static void registerAndLogin(CloudServer server, String email, String password, boolean verified) throws Exception {
        final boolean[] done = new boolean[1];
        new RegisterRequest(email, password, new Done(done)).sendRequestAsync();
        TestApp.waitUntil("the answer", () -> done[0]);
        if (verified) {
            assertTrue(server.verifyEmail(email, server.lastCode(email)));
        }
        done[0] = false;
        new PasswordTokenRequest(email, password, new BaseRequest.Delegate() {
            @Override
            public void onConfirm(String response) {
                AccountManager.getInstance().setToken(new Gson().fromJson(response, AccountManager.TokenBean.class));
                AccountManager.getInstance().setType(0);
                // Kept by the login screen for the next login and a password change.
                Utility.setShareFileData(GlobalApplication.getInstance(), "SHARE_FILE_KEY_ACCOUNT_USER_NAME", email);
                done[0] = true;
            }

            @Override
            public void onReject(int errorCode, String message) {
                throw new AssertionError(message);
            }
        }).sendRequestAsync();
        TestApp.waitUntil("the answer", () -> done[0]);
        done[0] = false;
        AccountManager.getInstance().refreshAccount(new AccountManager.RefreshAccountDelegate() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onFail() {
                throw new AssertionError("refresh failed");
            }
        });
        TestApp.waitUntil("the answer", () -> done[0]);
    }

    /**
     * The error line under a CommonEditText, or "" when it is hidden.
     */
    public static String errorHint(View root, int id) {
        ViewGroup edit = (ViewGroup) root.findViewById(id);
        android.widget.TextView hint = (android.widget.TextView) edit.findViewById(com.android.bc.R.id.tv_register_password_hint);
        return hint.getVisibility() == View.VISIBLE ? hint.getText().toString() : "";
    }

    /**
     * Binds a camera to the logged-in account the way the cloud sees it: the app asks for a
     * device code (DeviceAuthRequest) and the camera hands it in with its uid.
     */
    public static void bindDeviceOnCloud(CloudServer server, final String uid, String title) throws Exception {
        String code = deviceCode(uid);
        JsonObject body = new JsonObject();
        body.addProperty("uid", uid);
        body.addProperty("code", code);
        body.addProperty("title", title);
        Response response = new OkHttpClient().newCall(new Request.Builder().url(server.getBaseUrl() + "/v1.0/devices/bind/")
                .post(RequestBody.create(MediaType.get("application/json"), body.toString())).build()).execute();
        assertTrue(response.isSuccessful());
        response.close();
    }

    /**
     * The code that the cloud gives the app for a camera to bind with (DeviceAuthRequest).
     */
    public static String deviceCode(String uid) throws Exception {
        final String[] code = new String[1];
        new DeviceAuthRequest(uid, new BaseRequest.Delegate() {
            @Override
            public void onConfirm(String response) {
                code[0] = new Gson().fromJson(response, JsonObject.class).get("code").getAsString();
            }

            @Override
            public void onReject(int errorCode, String message) {
                throw new AssertionError(message);
            }
        }).sendRequestAsync();
        TestApp.waitUntil("the answer", () -> code[0] != null);
        return code[0];
    }

    /**
     * On the main screen, switches to the cloud tab as the tab's own switch does (this build hides
     * the tab) and taps its cloud storage card.
     */
    public static void tapCloudCard(MainActivity main) {
        ReflectionHelpers.callInstanceMethod(main.getSupportFragmentManager().getFragments().get(0), "goCloudFragment");
        TestApp.idle();
        main.findViewById(R.id.cloud_card).performClick();
        TestApp.idle();
    }

    /**
     * Shows a screen as the bottom one of a bare activity; its sub-screens go on top of it.
     */
    public static FragmentActivity openScreen(BCFragment fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BCFragment.addFragmentToContainer(activity.getSupportFragmentManager(), android.R.id.content, fragment);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Taps a row of a list after laying the screen out.
     */
    public static void clickRow(View root, RecyclerView list, int position) {
        TestApp.layout(root);
        list.scrollToPosition(position);
        TestApp.layout(root);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static class Done implements BaseRequest.Delegate {
        private final boolean[] mDone;

        Done(boolean[] done) {
            mDone = done;
        }

        @Override
        public void onConfirm(String response) {
            mDone[0] = true;
        }

        @Override
        public void onReject(int errorCode, String message) {
            throw new AssertionError(errorCode + " " + message);
        }
    }
}
