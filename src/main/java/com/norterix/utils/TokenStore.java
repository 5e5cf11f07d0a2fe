/*
 * Keeps the login token in a private SharedPreferences file named "token" under the key "tokenId".
 * saveToken writes it, getToken reads it with "" as the default when absent, and clearToken
 * overwrites it with "" and marks the session's token as expired.
 */
package com.norterix.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.norterix.entity.Session;

public class TokenStore {

    /**
     * 保存token
     **/
    public static void saveToken(String tokenId, Context context) {
        // Null or empty input returns early, so an existing stored token is kept rather than
        // cleared.
        if (null == tokenId || tokenId.equals("")) {
            return;
        }
        // commit writes synchronously.
        SharedPreferences.Editor sharedata = context.getSharedPreferences("token", Context.MODE_PRIVATE).edit();
        try {
            sharedata.putString("tokenId", tokenId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Committing in finally writes the editor even if putString throws.
            sharedata.commit();
        }
    }

    /**
     * 读取token
     **/
    public static String getToken(Context context) {
        return context.getSharedPreferences("token", Context.MODE_PRIVATE).getString("tokenId", "");
    }

    /**
     * 清除token
     */
    public static void clearToken(Context context) {
        SharedPreferences.Editor sharedata = context.getSharedPreferences("token", Context.MODE_PRIVATE).edit();
        sharedata.putString("tokenId", "");
        sharedata.commit();
        // The session flag is set only after the empty token has been committed.
        Session.getInstance().setTokenExpired(true);
    }
}
