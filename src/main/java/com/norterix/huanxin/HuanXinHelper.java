package com.norterix.huanxin;

import java.util.ArrayList;
import java.util.List;

/**
 * 环信客服消息：收到客服新消息时通知登记的监听（个人中心据此显示红点）。Easemob here is a stand-in
 * that delivers no messages, so the listeners only wait.
 */
public class HuanXinHelper {

    private static HuanXinHelper instance;
    private final List<SMSListener> smsListeners = new ArrayList<SMSListener>();

    public static synchronized HuanXinHelper getInstance() {
        if (instance == null) {
            instance = new HuanXinHelper();
        }
        return instance;
    }

    /**
     * A listener already added is not added again, so a page may add itself on every show.
     */
    public void addSMSListener(SMSListener listener) {
        if (!smsListeners.contains(listener)) {
            smsListeners.add(listener);
        }
    }

    public void removeSMSListener(SMSListener listener) {
        smsListeners.remove(listener);
    }

    public interface SMSListener {
        void call();
    }
}
