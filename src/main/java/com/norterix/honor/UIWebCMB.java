package com.norterix.honor;

/**
 * 招商银行网页支付：加载 PayUrl
 */
public class UIWebCMB extends UIWebPay {
}
