package com.norterix.net.ehttp;

import android.os.Looper;

/**
 * Which thread a request is started from.
 */
class RequestEnvironment {
    static boolean isOnMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    static boolean isOnBackgroundThread() {
        return !isOnMainThread();
    }
}
