// Stand-in for the Alipay SDK (billing and sign-in): plain, pays nothing and signs nobody in; only the members this app calls.
package com.alipay.sdk.auth;

import android.app.Activity;

public class AlipaySDK {

    /** Sign-in through Alipay is refused: nothing opens and no account comes back. */
    public static void auth(Activity activity, APAuthInfo info) {
    }
}
