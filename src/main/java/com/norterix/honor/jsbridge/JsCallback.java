/*
 * Carries one String; BridgeWebView quotes it into the script that reaches the page.
 */
package com.norterix.honor.jsbridge;

/**
 * 网页与原生之间的一次应答。
 */
public interface JsCallback {

    void onCallBack(String data);
}
