/*
 * Robolectric tests for CouponList4AllActivity with the test shop started and the test user logged
 * in before each test. One opens the list from the account tab's coupon entry, checks the tabs by
 * coupon state and follows a coupon to the goods it covers; the other opens it from the cart,
 * picks a coupon and checks that the cart drops it once the subtotal falls below its threshold.
 */
package com.norterix.honor.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;

import com.norterix.entity.Session;
import com.norterix.honor.R;
import com.norterix.honor.TestShop;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.norterix.honor.AccountSteps.accountTab;
import static com.norterix.honor.AccountSteps.tap;
import static com.norterix.honor.TestShop.login;
import static com.norterix.honor.cartfour.CartScreens.add;
import static com.norterix.honor.cartfour.CartScreens.cartTab;
import static com.norterix.honor.cartfour.CartScreens.click;
import static com.norterix.honor.cartfour.CartScreens.next;
import static com.norterix.honor.cartfour.CartScreens.reopenCartTab;
import static com.norterix.honor.cartfour.CartScreens.text;
import static com.norterix.honor.cartfour.CartScreens.texts;
import static com.norterix.honor.cartfour.CartScreens.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Coupon lists: mine, from the account tab, and chosen for the cart (for the settlement: SettlementActivityTest). */
@RunWith(RobolectricTestRunner.class)
public class CouponList4AllActivityTest {

    /**
     * Logging in before each test makes the account coupons and the cart's coupons belong to the
     * same user.
     */
    @Before
    public void start() {
        TestShop.start();
        login("test", "123456");
    }

    @After
    public void stop() {
        TestShop.stop();
    }

    @Test
    public void myCouponsByStateLeadToTheirGoods() {
        Activity main = accountTab().get();
        // tap returns the intent the account entry started, so the list opens with the same extras
        // the app sends.
        CouponList4AllActivity mine = Robolectric.buildActivity(CouponList4AllActivity.class,
                tap(main, R.id.activity_my_account_coupon)).setup().get();
        TestShop.settle();
        assertEquals("使用说明", text(mine, R.id.txtview_set));
        assertEquals(3, views(mine, R.id.base_container).size());
        TabLayout tabs = mine.findViewById(R.id.coupon_list_tabs);
        tabs.getTabAt(1).select();
        TestShop.settle();
        // The coupon text carries a trailing newline, so the exact string includes it.
        assertTrue(texts(mine).contains("全场满200减20\n"));
        assertEquals("已使用", text(mine, R.id.used_mark));
        // Back on tab 0 before the click, so base_container 0 is the coupon with id K10.
        tabs.getTabAt(0).select();
        click(mine, R.id.base_container, 0);
        Intent goods = shadowOf(mine).getNextStartedActivity();
        assertEquals(PromotionListActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals("K10", goods.getStringExtra("couponId"));
    }

    @Test
    public void couponChosenForTheCartCountsUntilTheCartFallsShort() {
        // Two goods, 69.9 and 89, make a subtotal of 158.9.
        add("1009", 1, 69.9f);
        add("1011", 1, 89f);
        MainActivity main = cartTab();
        assertEquals("¥15.00", text(main, R.id.fragment_cart_preferential));
        click(main, R.id.item_cart_coupon_change, 0);
        CouponList4AllActivity coupons = next(main, CouponList4AllActivity.class);
        click(coupons, R.id.base_container, 0);
        // Picking a coupon finishes the list at once; reopenCartTab refreshes the cart, where the
        // discount rises from 15.00 to 25.00, the coupon's 10 added.
        assertTrue(coupons.isFinishing());
        reopenCartTab(main);
        assertEquals("¥25.00", text(main, R.id.fragment_cart_preferential));

        // Either goods left alone is under 100, so the 满100减10 coupon no longer applies: the cart
        // says so, clears its coupon and shows 0.00.
        click(main, R.id.item_item_cart_delete, 1);
        assertEquals("优惠券全场满100减10不满足使用条件，已取消使用", ShadowToast.getTextOfLatestToast());
        assertNull(Session.getInstance().getCart().getCoupon());
        assertEquals("¥0.00", text(main, R.id.fragment_cart_preferential));
    }
}
