// Stand-in for the old Umeng social (share) SDK (not served by Maven Central): plain; only the members this app calls.
package com.umeng.socialize.sso;

import android.content.Intent;

public class UMSsoHandler {

    /** No platform sign-in is ever started, so no result needs handing on. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
