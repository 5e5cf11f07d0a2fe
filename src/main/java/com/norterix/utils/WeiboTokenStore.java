/*
 * Stores a Weibo access token's uid, token and expiry time in a named SharedPreferences file; a
 * null context or token writes nothing.
 */
package com.norterix.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

public class WeiboTokenStore {
    public static void saveToken(Context context, Oauth2AccessToken savedToken) {
        if (context != null) {
            if (savedToken != null) {
                SharedPreferences pref = context.getSharedPreferences("com_weibo_sdk_android", 32768);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("uid", savedToken.getUid());
                editor.putString("access_token", savedToken.getToken());
                editor.putLong("expires_in", savedToken.getExpiresTime());
                // commit writes synchronously on the calling thread before it returns.
                editor.commit();
            }
        }
    }
}
