// Stand-in for the Weex renderer (not served by Maven Central): a plain stand-in that renders nothing; only the members this app calls.
package com.taobao.weex;

import com.taobao.weex.appfram.storage.IWXStorageAdapter;

public class WXSDKManager {

    private static final WXSDKManager INSTANCE = new WXSDKManager();

    public static WXSDKManager getInstance() {
        return INSTANCE;
    }

    /** No page storage is set up in this stand-in. */
    public IWXStorageAdapter getIWXStorageAdapter() {
        return null;
    }
}
