package com.norterix.honor;

/**
 * 民生银行网页支付：加载 PayUrl
 */
public class UIWebCMBC extends UIWebPay {
}
