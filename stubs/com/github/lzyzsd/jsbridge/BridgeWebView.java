// Stand-in for the JsBridge library (com.github.lzyzsd.jsbridge): a WebView whose page calls registered Java handlers.
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Gives each loaded page the library's JavaScript object, so the page calls
 * WebViewJavascriptBridge.callHandler(name, data, responseCallback) as with the library. The call
 * reaches the Java handler registered under that name on the main thread; the handler's answer is
 * handed to responseCallback.
 */
public class BridgeWebView extends WebView {
    private static final String TAG = "BridgeWebView";
    /** Name of the Java object the page script talks to. */
    static final String JS_INTERFACE = "BridgeWebViewNative";

    private static final String BRIDGE_JS = "(function(){"
            + "if(window.WebViewJavascriptBridge){return;}"
            + "var callbacks={},seq=0;"
            + "window.WebViewJavascriptBridge={"
            + "callHandler:function(name,data,cb){var id='';"
            + "if(cb){id='cb_'+(++seq);callbacks[id]=cb;}"
            + "if(typeof data!=='string'){data=data==null?'':JSON.stringify(data);}"
            + JS_INTERFACE + ".callHandler(name,data,id);},"
            + "_handleResponse:function(id,data){var cb=callbacks[id];"
            + "if(cb){delete callbacks[id];cb(data);}}};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');"
            + "document.dispatchEvent(e);})();";

    private final Map<String, BridgeHandler> mHandlers = new HashMap<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new JsReceiver(), JS_INTERFACE);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                evaluateJavascript(BRIDGE_JS, null);
            }
        });
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) {
            mHandlers.put(handlerName, handler);
        }
    }

    /**
     * Called by the page's script, on the WebView's script thread.
     */
    class JsReceiver {
        @JavascriptInterface
        public void callHandler(final String handlerName, final String data, final String callbackId) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    BridgeHandler handler = mHandlers.get(handlerName);
                    if (handler == null) {
                        Log.e(TAG, "(callHandler) --- no handler named " + handlerName);
                        return;
                    }
                    handler.handler(data, new CallBackFunction() {
                        @Override
                        public void onCallBack(String answer) {
                            respond(callbackId, answer);
                        }
                    });
                }
            });
        }
    }

    /**
     * A call made without a response callback gets no answer.
     */
    private void respond(final String callbackId, final String answer) {
        if (callbackId == null || callbackId.isEmpty()) {
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                evaluateJavascript("WebViewJavascriptBridge._handleResponse(" + JSONObject.quote(callbackId)
                        + "," + JSONObject.quote(answer == null ? "" : answer) + ");", null);
            }
        });
    }
}
