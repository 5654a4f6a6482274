// Stand-in for the JsBridge library (com.github.lzyzsd.jsbridge): a Java handler that a page calls by name.
package com.github.lzyzsd.jsbridge;

/**
 * Answers one call of the page; the answer goes back through function.
 */
public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
