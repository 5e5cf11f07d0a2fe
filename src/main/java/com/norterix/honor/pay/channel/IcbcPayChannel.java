/*
 * Both methods take the same PayParams type; what they do depends entirely on the implementation.
 */
package com.norterix.honor.pay.channel;

import com.norterix.honor.pay.PayParams;

/**
 * 工行e支付渠道：检查客户端并调起支付
 */
public interface IcbcPayChannel {
    boolean isAppInstalled(PayParams params);

    void launchIcbcIm(PayParams params);
}
