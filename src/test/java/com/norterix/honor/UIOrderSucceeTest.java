/*
 * Checks the cashier screen that follows a placed order; setUp starts a fresh shop and signs in
 * before every test. For each payment channel, an order is placed with that channel. The screen
 * must start the payment on its own, end with that channel's toast and show the channel's name.
 * Web payment instead hands the order's pay URL to UIWebPay.
 */
package com.norterix.honor;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UIOrderSucceeTest {

    @Before
    public void setUp() {
        TestShop.start();
        TestShop.login("test", "123456");
    }

    @After
    public void tearDown() {
        TestShop.stop();
    }

    /** The cashier starts the order's payment by itself; each channel's stand-in answers unpaid or not installed, and the user is told. */
    @Test
    public void eachChannelTellsTheUser() {
        String[][] channels = {
                {"微信支付", "调用微信支付失败，请确定您是否已安装微信"},
                {"支付宝", "未安装支付宝"},
                {"银联支付", "未安装银联支付控件"},
                {"翼支付", "未安装翼支付"},
                {"苏宁支付", "未安装苏宁易付宝"},
                {"农行掌银", "没安装农行掌银，或已安装农行掌银版本不支持"},
                {"工行e支付", "没有安装工银融e联，或已安装工银融e联版本不支持"}};
        // All expected toasts differ, so a toast left over from the previous channel can never end
        // the next channel's wait.
        for (final String[] channel : channels) {
            Intent cashier = CheckoutFlow.placeOrder("1003", 1, channel[0]);
            final UIOrderSuccee activity = Robolectric.buildActivity(UIOrderSuccee.class, cashier).setup().get();
            // The checkout flow is advanced on every poll, not once, so the wait keeps driving the
            // payment along until the channel's toast appears.
            TestShop.waitUntil(() -> {
                CheckoutFlow.advance(200);
                return channel[1].equals(ShadowToast.getTextOfLatestToast());
            });
            // After the toast, the payment row still names the channel the order was placed with.
            assertEquals(channel[0], AccountSteps.text(activity, R.id.ordersucess_txtpayment));
        }
    }

    /** Web payment: a payment paid on the web opens UIWebPay on the order's pay page. */
    @Test
    public void webPaymentOpensThePayPage() {
        Intent cashier = CheckoutFlow.placeOrder("1003", 1, "网银支付");
        UIOrderSuccee activity = Robolectric.buildActivity(UIOrderSuccee.class, cashier).setup().get();
        Intent web = CheckoutFlow.nextStarted(activity);
        assertEquals(UIWebPay.class.getName(), web.getComponent().getClassName());
        UIWebPay page = Robolectric.buildActivity(UIWebPay.class, web).setup().get();
        // The page's WebView loads exactly the PayUrl extra, and that URL contains the placed
        // order's id.
        assertEquals(web.getStringExtra("PayUrl"), shadowOf((WebView) page.findViewById(R.id.web_pay_webview)).getLastLoadedUrl());
        assertTrue(web.getStringExtra("PayUrl").contains(cashier.getStringExtra("OrderId")));
    }
}
