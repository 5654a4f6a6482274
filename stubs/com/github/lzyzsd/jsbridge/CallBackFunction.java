// Stand-in for the JsBridge library (com.github.lzyzsd.jsbridge): the way a handler's answer goes back to the page.
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}
