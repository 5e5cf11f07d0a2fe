// Stand-in for the QQ connect SDK (sign-in): plain, refuses every sign-in; only the members this app calls.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

public class UserInfo {

    public UserInfo(Context context, QQToken token) {
    }

    /** QQ is not reachable: reports an error to the listener on the main looper. */
    public void getUserInfo(IUiListener listener) {
        Tencent.refuse(listener);
    }
}
