/*
 * Implementations reply through the JsCallback rather than a return value, so a reply may come
 * later.
 */
package com.norterix.honor.jsbridge;

/**
 * 网页调用的原生方法：data 是网页传来的参数，callback 把结果交回网页。
 */
public interface BridgeHandler {

    void handle(String data, JsCallback callback);
}
