// Stand-in for Umeng push (an outside push service): plain, registers no device; only the members this app calls.
package com.umeng.message;

import android.content.Context;

public class PushAgent {

    private static final PushAgent INSTANCE = new PushAgent();

    public static PushAgent getInstance(Context context) {
        return INSTANCE;
    }

    /** The device is never registered for push, so its id is empty. */
    public String getRegistrationId() {
        return "";
    }
}
