// Stand-in for Umeng analytics (an outside analytics service): plain, sends nothing; only the members this app calls.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    /** Analytics are not collected by the stand-in. */
    public static void onEvent(Context context, String eventId) {
    }
}
