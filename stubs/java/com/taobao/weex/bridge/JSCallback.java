// Stand-in for the Weex renderer (not served by Maven Central): a plain stand-in that renders nothing; only the members this app calls.
package com.taobao.weex.bridge;

/**
 * A script function handed to a module; invoke calls it with one value.
 */
public interface JSCallback {

    void invoke(Object data);
}
