// Stand-in for the Weex renderer (not served by Maven Central): a plain stand-in that renders nothing; only the members this app calls.
package com.taobao.weex.appfram.storage;

import java.util.Map;

public interface IWXStorageAdapter {

    void getItem(String key, OnResultReceivedListener listener);

    void close();

    interface OnResultReceivedListener {

        void onReceived(Map<String, Object> data);
    }
}
