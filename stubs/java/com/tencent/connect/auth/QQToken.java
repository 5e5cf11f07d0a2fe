// Stand-in for the QQ connect SDK (sign-in): plain, refuses every sign-in; only the members this app calls.
package com.tencent.connect.auth;

/**
 * A QQ session: access token, when it expires, and the user's open id.
 */
public class QQToken {

    private String accessToken;
    private long expiresAt;
    private String openId;

    /** expiresIn: seconds from now. */
    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        this.expiresAt = accessToken == null ? 0 : System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
    }

    public boolean isSessionValid() {
        return accessToken != null && accessToken.length() > 0 && System.currentTimeMillis() < expiresAt;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }
}
