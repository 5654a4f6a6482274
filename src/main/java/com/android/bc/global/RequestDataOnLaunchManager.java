/*
 * Keeps one shared instance that sends an asynchronous GET for the slider advert, with the
 * platform and the current language as parameters. The reply is parsed with gson into a
 * SliderAdvertiseBean and stored in a field, which getSliderAdvertiseResult hands to readers. A
 * reply that is rejected or fails to parse only logs and leaves the stored value as it was.
 */
package com.android.bc.global;

import android.content.Context;
import android.util.Log;

import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.URLRequest.base.GetRequest;
import com.android.bc.util.Utility;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * Fetches, once per start, what the server offers the side bar (the slider advert) and keeps it
 * for the navigation drawer; until it arrives the drawer uses what it stored on an earlier run.
 */
public class RequestDataOnLaunchManager {

    private static final String TAG = "RequestDataOnLaunchManager";

    private static volatile RequestDataOnLaunchManager sInstance;

    /**
     * Null until a reply parses. A later good reply replaces it; a failed or rejected one keeps
     * the previous value.
     */
    private SliderAdvertiseBean mSliderAdvertiseResult;

    public static RequestDataOnLaunchManager getInstance() {
        if (sInstance == null) {
            synchronized (RequestDataOnLaunchManager.class) {
                if (sInstance == null) {
                    sInstance = new RequestDataOnLaunchManager();
                }
            }
        }
        return sInstance;
    }

    public SliderAdvertiseBean getSliderAdvertiseResult() {
        return mSliderAdvertiseResult;
    }

    public void requestData(Context context) {
        final BaseRequest.Delegate delegate = new BaseRequest.Delegate() {
            @Override
            public void onConfirm(String response) {
                try {
                    // Any parse exception is caught here, so a malformed body costs only a log
                    // line and never reaches the request code.
                    mSliderAdvertiseResult = new Gson().fromJson(response, SliderAdvertiseBean.class);
                } catch (Exception e) {
                    Log.e(TAG, "(onConfirm) --- bad slider advert " + e.getMessage());
                }
            }

            @Override
            public void onReject(int errorCode, String message) {
                // A rejection is only logged and nothing is retried, so the field keeps whatever
                // an earlier reply stored.
                Log.d(TAG, "(onReject) --- slider advert " + errorCode + " " + message);
            }
        };
        new GetRequest() {
            @Override
            protected Map<String, String> getParamsMap() {
                Map<String, String> params = new HashMap<>();
                // A fixed platform value plus the current language; the bean's url map that comes
                // back is keyed by language.
                params.put("type", "android");
                params.put("lang", Utility.getCurrentLanguage());
                return params;
            }

            @Override
            protected String getUrl() {
                return "https://api.vendor.example/v1.0/slider/";
            }

            @Override
            protected Delegate getDelegate() {
                return delegate;
            }

            @Override
            protected Map<String, String> getHeadersMap() {
                // No extra headers are sent with this request.
                return null;
            }
        }.sendRequestAsync();
    }
}
