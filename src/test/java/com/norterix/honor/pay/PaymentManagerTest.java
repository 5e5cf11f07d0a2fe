/*
 * Tests that a web page's "gotopay" bridge call reaches payment and that the outcome goes back to
 * the page. The call is made through the JavaScript interface of the page's BridgeWebView, as the
 * page's script would make it. PayTask.pay decides the outcome from its static paid flag, so one
 * test covers both answers by setting the flag between two calls. Each test runs against a started
 * test shop with a logged-in user. tearDown clears the flag so a success answer cannot carry into
 * a later test.
 */
package com.norterix.honor.pay;

import android.content.Intent;

import com.alipay.sdk.app.PayTask;
import com.norterix.entity.Session;
import com.norterix.honor.CheckoutFlow;
import com.norterix.honor.R;
import com.norterix.honor.TestShop;
import com.norterix.honor.UIWebPage;
import com.norterix.honor.jsbridge.BridgeWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PaymentManagerTest {

    @Before
    public void setUp() {
        TestShop.start();
        TestShop.login("test", "123456");
    }

    @After
    public void tearDown() {
        // paid is static and outlives the test instance, so it is reset here before the shop
        // stops.
        PayTask.paid = false;
        TestShop.stop();
    }

    /** A web page's gotopay pays through PaymentManager: unpaid goes back to the page's callback, paid loads its return url. */
    @Test
    public void webPagePaymentReportsToThePage() {
        // The order id is read from the OrderId extra of the Intent that placeOrder returns.
        String orderId = CheckoutFlow.placeOrder("1003", 1, "支付宝").getStringExtra("OrderId");
        Intent intent = new Intent(Session.getInstance(), UIWebPage.class)
                .putExtra("PageUrl", Session.getInstance().getServerUrl() + "page/About.html");
        UIWebPage page = Robolectric.buildActivity(UIWebPage.class, intent).setup().get();
        // The shadow exposes the object registered under JS_INTERFACE, which lets the test call
        // handlers as the page's script does.
        final ShadowWebView web = shadowOf((BridgeWebView) page.findViewById(R.id.webpage_webview));
        BridgeWebView.NativeBridge bridge = (BridgeWebView.NativeBridge) web.getJavascriptInterface(BridgeWebView.JS_INTERFACE);

        // The callback id cb_1 is how the response is matched to this call.
        bridge.callHandler("gotopay", "{\"orderid\":\"" + orderId + "\",\"returnurl\":\"\"}", "cb_1");
        // The payment answers asynchronously, so the wait lasts until the last evaluated script is
        // the response to cb_1.
        TestShop.waitUntil(() -> {
            String script = web.getLastEvaluatedJavascript();
            return script != null && script.contains("_handleResponse(\"cb_1\"");
        });
        // With paid unset, PayTask.pay answers status 4000 with this text as memo, and the memo is
        // expected in the page's callback.
        assertTrue(web.getLastEvaluatedJavascript().contains("未安装支付宝"));

        // From here PayTask.pay answers status 9000.
        PayTask.paid = true;
        final String back = Session.getInstance().getServerUrl() + "page/Paid.html";
        bridge.callHandler("gotopay", "{\"orderid\":\"" + orderId + "\",\"returnurl\":\"" + back + "\"}", "cb_2");
        // On success the page loads the return url rather than answering cb_2, so the wait ends
        // when that url is the last one loaded.
        TestShop.waitUntil(() -> back.equals(web.getLastLoadedUrl()));
    }
}
