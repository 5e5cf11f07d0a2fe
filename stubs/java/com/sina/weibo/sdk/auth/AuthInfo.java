// Stand-in for the old Weibo SDK (sign-in; the served 11.x has another API): plain, refuses every sign-in; only the members this app calls.
package com.sina.weibo.sdk.auth;

import android.content.Context;

/**
 * The app's Weibo sign-in request; the stand-in keeps nothing of it, as it signs nobody in.
 */
public class AuthInfo {

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
