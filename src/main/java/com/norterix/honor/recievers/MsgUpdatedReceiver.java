/*
 * Hands every broadcast it receives to the listener passed in, without reading the intent, so the
 * filter it is registered with decides what triggers it.
 */
package com.norterix.honor.recievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 消息状态更新广播（com.norterix.honor.action.ACTION_MAINNEWS_UPDATED）的接收者。
 */
public class MsgUpdatedReceiver extends BroadcastReceiver {
    private MsgUpdatedListener listener;

    public MsgUpdatedReceiver(MsgUpdatedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The listener must be non-null.
        listener.onMsgUpdated();
    }

    public interface MsgUpdatedListener {
        void onMsgUpdated();
    }
}
