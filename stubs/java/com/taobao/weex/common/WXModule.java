// Stand-in for the Weex renderer (not served by Maven Central): a plain stand-in that renders nothing; only the members this app calls.
package com.taobao.weex.common;

import com.taobao.weex.WXSDKInstance;

/**
 * Base of the app's script-callable modules; mWXSDKInstance is the page that calls them.
 */
public abstract class WXModule {

    public WXSDKInstance mWXSDKInstance;
}
