package com.norterix.honor;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UIOrderSucceeTest {

    @Before
    public void setUp() {
        TestShop.start();
        CheckoutFlow.login("test", "123456");
    }

    @After
    public void tearDown() {
        TestShop.stop();
    }

    /** J14: the cashier starts the order's payment by itself; each channel's stand-in answers unpaid or not installed, and the user is told. */
    @Test
    public void eachChannelTellsTheUser() {
        String[][] channels = {
                {"微信支付", "调用微信支付失败，请确定您是否已安装微信"},
                {"支付宝", "未安装支付宝"},
                {"苏宁支付", "未安装苏宁易付宝"},
                {"农行掌银", "没安装农行掌银，或已安装农行掌银版本不支持"},
                {"工行e支付", "没有安装工银融e联，或已安装工银融e联版本不支持"}};
        for (final String[] channel : channels) {
            Intent cashier = CheckoutFlow.placeOrder("1003", 1, channel[0]);
            final UIOrderSuccee activity = Robolectric.buildActivity(UIOrderSuccee.class, cashier).setup().get();
            TestShop.waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    CheckoutFlow.advance(200);
                    return channel[1].equals(ShadowToast.getTextOfLatestToast());
                }
            });
            assertEquals(channel[0], CheckoutFlow.text(activity, R.id.ordersucess_txtpayment));
        }
    }
}
