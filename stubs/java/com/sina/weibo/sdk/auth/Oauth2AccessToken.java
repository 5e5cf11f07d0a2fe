// Stand-in for the old Weibo SDK (sign-in; the served 11.x has another API): plain, refuses every sign-in; only the members this app calls.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

/**
 * A Weibo session read from a sign-in result: uid, access_token and expires_in (seconds from
 * now).
 */
public class Oauth2AccessToken {

    private final String uid;
    private final String token;
    private final long expiresTime;

    private Oauth2AccessToken(String uid, String token, long expiresTime) {
        this.uid = uid;
        this.token = token;
        this.expiresTime = expiresTime;
    }

    public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        long expiresIn = Long.parseLong(bundle.getString("expires_in", "0"));
        return new Oauth2AccessToken(bundle.getString("uid", ""), bundle.getString("access_token", ""),
                System.currentTimeMillis() + expiresIn * 1000);
    }

    public boolean isSessionValid() {
        return token.length() > 0 && System.currentTimeMillis() < expiresTime;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public long getExpiresTime() {
        return expiresTime;
    }
}
