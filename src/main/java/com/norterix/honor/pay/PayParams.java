/*
 * Carries the values of one payment to a channel launcher: PaymentManager fills every field
 * through these setters before it hands the object to an IcbcPayChannel. Fields are set one at a
 * time, so the order of the setter calls does not matter; unset fields stay null except orderId
 * and amount.
 */
package com.norterix.honor.pay;

import android.app.Activity;

import java.util.Map;

public class PayParams {

    protected Activity activity;
    protected String orderId = "";
    /**
     * Integer string in hundredths, as PaymentManager computes it, e.g. "1234" for 12.34; it stays
     * "0" until set.
     */
    protected String amount = "0";
    protected String callbackData;
    protected String payUrl;
    protected String payWay;
    protected String payMethod;
    protected String paymentId;
    /**
     * Keeps the map reference passed in, so later changes to that map show through here.
     */
    protected Map<String, String> params;
    protected String payData;
    protected String channel;
    protected String paymentName;



    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setCallbackData(String callbackData) {
        this.callbackData = callbackData;
    }

    public void setPayUrl(String payUrl) {
        this.payUrl = payUrl;
    }

    public void setPayWay(String payWay) {
        this.payWay = payWay;
    }

    public void setPayMethod(String payMethod) {
        this.payMethod = payMethod;
    }

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public void setPayData(String payData) {
        this.payData = payData;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setPaymentName(String paymentName) {
        this.paymentName = paymentName;
    }
}
