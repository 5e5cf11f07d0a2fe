// Stand-in for the old Umeng social (share) SDK (not served by Maven Central): plain; only the members this app calls.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

    private final UMSsoHandler ssoHandler = new UMSsoHandler();

    /** The share service's one sso handler, whatever the request code. */
    public UMSsoHandler getSsoHandler(int requestCode) {
        return ssoHandler;
    }
}
