// Stand-in for the Alipay SDK (billing and sign-in): plain, pays nothing and signs nobody in; only the members this app calls.
package com.alipay.sdk.auth;

/**
 * The app's Alipay sign-in request; the stand-in keeps nothing of it, as it signs nobody in.
 */
public class APAuthInfo {

    public APAuthInfo(String pid, String appId, String rsaKey, String target) {
    }
}
