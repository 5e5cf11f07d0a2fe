// Stand-in for the Weex renderer (not served by Maven Central): a plain stand-in that renders nothing; only the members this app calls.
package com.taobao.weex;

import com.taobao.weex.common.WXModule;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the modules the app registers by name; a page's script reaches them through
 * WXSDKInstance.callModule.
 */
public class WXSDKEngine {

    private static final Map<String, Class<? extends WXModule>> MODULES = new HashMap<String, Class<? extends WXModule>>();

    public static boolean registerModule(String moduleName, Class<? extends WXModule> moduleClass) {
        MODULES.put(moduleName, moduleClass);
        return true;
    }

    static Class<? extends WXModule> getModule(String moduleName) {
        return MODULES.get(moduleName);
    }
}
