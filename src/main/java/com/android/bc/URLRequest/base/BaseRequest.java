package com.android.bc.URLRequest.base;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.bc.URLRequest.client.HttpClientFactory;
import com.android.bc.account.AccountManager;
import com.android.bc.global.GlobalApplication;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One cloud request. Subclasses name the URL, headers and body; the answer reaches the delegate on
 * the main thread: a 2xx body through onConfirm, anything else through onReject with the server's
 * error code ({"error":{"code":..,"message":..}}), or the HTTP status, or -1 when nothing came back.
 */
public abstract class BaseRequest {
    private static final String TAG = "BaseRequest";

    /**
     * Root of the cloud web site (plan shop, supported devices), moved with the cloud address
     * setting like every request.
     */
    public static final String URL_CLOUD = HttpClientFactory.toCloudUrl("https://cloud.vendor.example/");

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private Call mCall;
    private Delegate mDelegate;

    public interface Delegate {
        void onConfirm(String response);

        void onReject(int errorCode, String message);
    }

    protected abstract String getUrl();

    /**
     * Where the next answer goes; a request that wraps the caller's delegate overrides getDelegate.
     */
    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    protected Delegate getDelegate() {
        return mDelegate;
    }

    protected abstract Map<String, String> getHeadersMap();

    protected abstract Request buildRequest();

    /**
     * Headers that identify the logged-in user to the cloud.
     */
    protected Map<String, String> getHeaderWithToken() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + AccountManager.getInstance().getAccessToken());
        return headers;
    }

    protected Request.Builder newRequestBuilder(String url) {
        Request.Builder builder = new Request.Builder().url(url);
        Map<String, String> headers = getHeadersMap();
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
        }
        return builder;
    }

    /**
     * Blocks until the answer arrives, so it must not run on the main thread.
     */
    public Response sendRequestSync() throws IOException {
        return GlobalApplication.getInstance().getGlobalOkHttpClient().newCall(buildRequest()).execute();
    }

    /**
     * A request may be sent again; each send replaces the call that cancelTask stops.
     */
    public void sendRequestAsync() {
        final Call call = GlobalApplication.getInstance().getGlobalOkHttpClient().newCall(buildRequest());
        mCall = call;
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                Log.d(TAG, "(onFailure) --- " + call.request().url() + " " + e);
                deliver(call, false, -1, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call c, Response response) throws IOException {
                String body = response.body() == null ? "" : response.body().string();
                if (response.isSuccessful()) {
                    deliver(call, true, 0, body);
                    return;
                }
                int code = response.code();
                String message = response.message();
                try {
                    JSONObject error = new JSONObject(body).getJSONObject("error");
                    code = error.getInt("code");
                    message = error.optString("message", message);
                } catch (JSONException e) {
                    // not the cloud's error shape: the HTTP status stands
                }
                deliver(call, false, code, message);
            }
        });
    }

    /**
     * A cancelled call delivers nothing, even when its answer was already on the way.
     */
    public void cancelTask() {
        if (mCall != null) {
            mCall.cancel();
        }
    }

    private void deliver(final Call call, final boolean confirmed, final int code, final String content) {
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                Delegate delegate = getDelegate();
                if (call.isCanceled() || delegate == null) {
                    return;
                }
                if (confirmed) {
                    delegate.onConfirm(content);
                } else {
                    delegate.onReject(code, content);
                }
            }
        });
    }
}
