package com.norterix.honor.activity;

import android.app.Dialog;
import android.content.Intent;

import com.norterix.entity.Session;
import com.norterix.entity.model.EProduct;
import com.norterix.honor.CheckoutFlow;
import com.norterix.honor.R;
import com.norterix.honor.TestShop;
import com.norterix.honor.UIOrderSuccee;
import com.norterix.net.ApiClient2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.concurrent.Callable;

import static com.norterix.honor.CheckoutFlow.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettlementActivityTest {

    @Before
    public void setUp() {
        TestShop.start();
        CheckoutFlow.login("test", "123456");
    }

    @After
    public void tearDown() {
        TestShop.stop();
    }

    /** J12: the cart's settle opens the settlement with the checked goods, the default address and the totals. */
    @Test
    public void cartSettleShowsSettlement() throws Exception {
        EProduct apple = new EProduct();
        apple.setCommodityId("1001");
        apple.setCount(2);
        ApiClient2.addToCart(Collections.singletonList(apple));
        MainActivity cart = Robolectric.buildActivity(MainActivity.class).setup().get();
        cart.onIndexClick(3);
        CheckoutFlow.waitForText(cart.getWindow().getDecorView(), R.id.btnGoSettle_cart, "去结算(2)");
        cart.findViewById(R.id.btnGoSettle_cart).performClick();
        Intent settle = CheckoutFlow.nextStarted(cart);
        assertEquals(SettlementActivity.class.getName(), settle.getComponent().getClassName());

        SettlementActivity settlement = Robolectric.buildActivity(SettlementActivity.class, settle).setup().get();
        CheckoutFlow.waitEnabled(settlement.findViewById(R.id.btnOK_settlement));
        assertEquals("张三", text(settlement, R.id.settlement_consignee_name));
        assertEquals("¥25.60", text(settlement, R.id.settlement_total_price_text));
        assertEquals("¥8.00", text(settlement, R.id.settlement_carriage_price_text));
        assertEquals("¥33.60", text(settlement, R.id.settlement_pay_price_bottom_text));
    }

    /** J13: submit opens the payment sheet; paying online creates the order and opens the cashier with it. */
    @Test
    public void submitCreatesOrderAndOpensCashier() {
        SettlementActivity settlement = CheckoutFlow.buyNow("1003", 3);
        Dialog sheet = CheckoutFlow.submit(settlement);
        assertEquals(text(settlement, R.id.settlement_pay_price_bottom_text), text(sheet, R.id.payment_deal_text));
        sheet.findViewById(R.id.payment_btn).performClick();
        Intent cashier = CheckoutFlow.nextStarted(settlement);
        assertEquals(UIOrderSuccee.class.getName(), cashier.getComponent().getClassName());
        assertTrue(cashier.getBooleanExtra("IS_FROM_SETTLEMENT", false));
        assertNotNull(cashier.getStringExtra("OrderId"));
        assertTrue(settlement.isFinishing());
        assertNull(Session.getInstance().getOrderInfo());
    }

    /** J30: the settlement's goods row opens OrderCommodityListActivity listing the order's goods. */
    @Test
    public void goodsRowListsTheOrderGoods() {
        SettlementActivity settlement = CheckoutFlow.buyNow("1003", 3);
        settlement.findViewById(R.id.settlement_product_layout).performClick();
        Intent list = CheckoutFlow.nextStarted(settlement);
        final OrderCommodityListActivity goods = Robolectric.buildActivity(OrderCommodityListActivity.class, list).setup().get();
        TestShop.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                CheckoutFlow.advance(100);
                return CheckoutFlow.shows(goods.getWindow().getDecorView(), "库尔勒香梨")
                        && CheckoutFlow.shows(goods.getWindow().getDecorView(), "× 3");
            }
        });
    }
}
