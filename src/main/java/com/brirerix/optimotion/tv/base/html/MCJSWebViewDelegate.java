package com.brirerix.optimotion.tv.base.html;

/**
 * Receives the messages a page sends through the "jsObj" bridge (jsObj.postMessage(name, data)).
 */
public interface MCJSWebViewDelegate {
    void onJsMessage(String name, String data);
}
