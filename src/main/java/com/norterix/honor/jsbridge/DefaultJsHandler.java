/*
 * Ignores data and replies with fixed JSON whose Code is 0, unless the callback is null.
 */
package com.norterix.honor.jsbridge;

/**
 * 网页调用了未注册的方法时的处理：告诉网页没有这个方法。
 */
public class DefaultJsHandler implements BridgeHandler {

    @Override
    public void handle(String data, JsCallback callback) {
        if (callback != null) {
            callback.onCallBack("{\"Code\":0,\"Msg\":\"未找到对应的方法\"}");
        }
    }
}
