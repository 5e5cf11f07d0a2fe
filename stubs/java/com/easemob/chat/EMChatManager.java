// Stand-in for the Easemob 2.x chat SDK (not served by Maven Central): plain; only the members this app calls.
package com.easemob.chat;

import com.easemob.EMCallBack;

/**
 * No chat session is ever open, so logging out always succeeds at once.
 */
public class EMChatManager {

    private static final EMChatManager INSTANCE = new EMChatManager();

    public static EMChatManager getInstance() {
        return INSTANCE;
    }

    public void logout(EMCallBack callback) {
        callback.onSuccess();
    }
}
