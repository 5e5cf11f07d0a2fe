package com.norterix.honor.activity;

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

import static com.norterix.honor.cartfour.CartScreens.add;
import static com.norterix.honor.cartfour.CartScreens.cartTab;
import static com.norterix.honor.cartfour.CartScreens.click;
import static com.norterix.honor.cartfour.CartScreens.login;
import static com.norterix.honor.cartfour.CartScreens.next;
import static com.norterix.honor.cartfour.CartScreens.text;
import static com.norterix.honor.cartfour.CartScreens.texts;
import static com.norterix.honor.cartfour.CartScreens.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Coupon lists (J11): mine, chosen for the cart, chosen for settlement. */
@RunWith(RobolectricTestRunner.class)
public class CouponList4AllActivityTest {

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
        CouponList4AllActivity mine = Robolectric.buildActivity(CouponList4AllActivity.class,
                new Intent().putExtra("mode", 0)).setup().get();
        TestShop.settle(2000);
        assertEquals("使用说明", text(mine, R.id.txtview_set));
        assertEquals(3, views(mine, R.id.base_container).size());
        TabLayout tabs = mine.findViewById(R.id.coupon_list_tabs);
        tabs.getTabAt(1).select();
        TestShop.settle(1500);
        assertTrue(texts(mine).contains("全场满200减20\n"));
        assertEquals("已使用", text(mine, R.id.used_mark));
        tabs.getTabAt(0).select();
        click(mine, R.id.base_container, 0);
        Intent goods = shadowOf(mine).getNextStartedActivity();
        assertEquals(PromotionListActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals("K10", goods.getStringExtra("couponId"));
    }

    @Test
    public void couponChosenForTheCartCountsUntilTheCartFallsShort() {
        add("1009", 1, 69.9f);
        add("1011", 1, 89f);
        MainActivity main = cartTab();
        assertEquals("¥15.00", text(main, R.id.fragment_cart_preferential));
        click(main, R.id.item_cart_coupon_change, 0);
        CouponList4AllActivity coupons = next(main, CouponList4AllActivity.class);
        click(coupons, R.id.base_container, 0);
        assertTrue(coupons.isFinishing());
        main.findViewById(R.id.bottom_bar_linear1).performClick();
        main.findViewById(R.id.bottom_bar_linear4).performClick();
        TestShop.settle(2000);
        assertEquals("¥25.00", text(main, R.id.fragment_cart_preferential));

        click(main, R.id.item_item_cart_delete, 1);
        assertEquals("优惠券全场满100减10不满足使用条件，已取消使用", ShadowToast.getTextOfLatestToast());
        assertEquals(null, Session.getInstance().getCart().getCoupon());
        assertEquals("¥0.00", text(main, R.id.fragment_cart_preferential));
    }

    @Test
    public void couponChosenForSettlementGoesBackToIt() {
        add("1014", 1, 65f);
        MainActivity main = cartTab();
        click(main, R.id.btnGoSettle_cart, 0);
        assertEquals(SettlementActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        CouponList4AllActivity.start(main, 2, "0");
        CouponList4AllActivity coupons = next(main, CouponList4AllActivity.class);
        assertTrue(texts(coupons).contains("纯牛奶立减8元\n"));
        ((TabLayout) coupons.findViewById(R.id.coupon_list_tabs)).getTabAt(1).select();
        TestShop.settle(1500);
        assertTrue(texts(coupons).contains("还差35.00元可用\n"));
        ((TabLayout) coupons.findViewById(R.id.coupon_list_tabs)).getTabAt(0).select();
        click(coupons, R.id.base_container, 0);
        assertEquals("K8M", Session.getInstance().getOrderInfo().getCoupon().getCouponCode());
        Intent back = shadowOf(coupons).getNextStartedActivity();
        assertEquals(SettlementActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
