// Stand-in for the old Umeng social (share) SDK (not served by Maven Central): plain; only the members this app calls.
package com.umeng.socialize.controller;

public class UMServiceFactory {

    public static UMSocialService getUMSocialService(String descriptor) {
        return new UMSocialService();
    }
}
