/*
 * Covers the list of a promotion's goods. One test holds back the shop's first answer until the
 * screen is paused, and checks that the page still lists its goods after resume. The other reaches
 * the list from the cart's promotion group. It then walks the tip bar, adding to the cart, a sort
 * tab, the category drawer and filter bar, and the cart button. Each test starts the shop itself,
 * and only the second logs in, because it needs a cart.
 */
package com.norterix.honor.activity;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.norterix.honor.R;
import com.norterix.honor.TestShop;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static com.norterix.honor.TestShop.login;
import static com.norterix.honor.cartfour.CartScreens.add;
import static com.norterix.honor.cartfour.CartScreens.cartTab;
import static com.norterix.honor.cartfour.CartScreens.click;
import static com.norterix.honor.cartfour.CartScreens.next;
import static com.norterix.honor.cartfour.CartScreens.text;
import static com.norterix.honor.cartfour.CartScreens.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Goods of a promotion: opened from a promotion group of the cart; tip bar, sort, category filter, add. */
@RunWith(RobolectricTestRunner.class)
public class PromotionListActivityTest {

    @After
    public void stop() {
        // Runs after each test and pairs the shop start made inside that test.
        TestShop.stop();
    }

    @Test
    public void aFirstPageLeftWhileLoadingIsListedOnReturn() {
        TestShop.start();
        // The shop's first answer comes only once the user has left.
        CountDownLatch away = new CountDownLatch(1);
        // Each answer to the promotion goods request waits on the latch, for up to ten seconds,
        // then passes its text on unchanged. This holds the first page back until after the screen
        // is paused.
        TestShop.answers("norterix.mapi.v4.promotion.commoditylist.get", text -> {
            try {
                away.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // An interrupt fails the answer instead of letting it through early.
                throw new IllegalStateException(e);
            }
            return text;
        });
        // A created Activity plays the cart, and it only needs to record the start.
        Activity cart = Robolectric.buildActivity(Activity.class).create().get();
        PromotionListActivity.startWithPromotionId(cart, "P100");
        ActivityController<PromotionListActivity> controller =
                Robolectric.buildActivity(PromotionListActivity.class, shadowOf(cart).getNextStartedActivity()).setup();
        // The answer is released and settled while the screen is paused. After resume, the five
        // goods of that page must be listed rather than dropped.
        controller.pause();
        away.countDown();
        TestShop.settle();
        controller.resume();
        TestShop.settle();
        assertEquals(5, views(controller.get(), R.id.item_category_and_search_result).size());
    }

    @Test
    public void promotionGoodsAreSortedFilteredAndAdded() {
        TestShop.start();
        login("test", "123456");
        // One of 1001 at 12.80 in the logged-in cart gives the cart a promotion group to open.
        add("1001", 1, 12.8f);
        MainActivity main = cartTab();
        click(main, R.id.item_cart_promotion_group_promotion_linear, 0);
        PromotionListActivity list = next(main, PromotionListActivity.class);
        // 12.80 bought plus 46.20 still to buy makes the 59.00 the promotion sets for its 10.00
        // off.
        assertEquals("已购12.80元，再买46.20元可减10.00元", text(list, R.id.activity_promotion_promotion_liner_tv));
        assertEquals(5, views(list, R.id.item_category_and_search_result).size());

        // Adding the first goods raises the cart count to 2 and the bought amount to 25.60, which
        // is twice 12.80.
        click(list, R.id.item_category_and_search_result_add_cart_btn, 0);
        assertEquals("2", text(list, R.id.activity_promotion_list_cart_num));
        assertTrue(text(list, R.id.activity_promotion_promotion_liner_tv).startsWith("已购25.60元"));

        ((TabLayout) list.findViewById(R.id.activity_promotion_list_tabLayout)).getTabAt(2).select();
        // The third tab re-sorts the list. settle lets the reload finish before the names are read
        // in view order.
        TestShop.settle();
        assertEquals("烟台红富士苹果\n库尔勒香梨\n赣南脐橙\n烟台红富士苹果\n泰国金枕榴莲\n", names(list));

        DrawerLayout drawer = list.findViewById(R.id.activity_promotion_list_drawer_layout);
        // After the category button, the drawer is opened and closed without animation around the
        // pick. The second category leaves one goods and shows the filter bar.
        click(list, R.id.activity_promotion_list_category_btn, 0);
        drawer.openDrawer(Gravity.RIGHT, false);
        click(list, R.id.item_promotion_category_tv, 1);
        drawer.closeDrawer(Gravity.RIGHT, false);
        TestShop.settle();
        assertTrue(list.findViewById(R.id.activity_promotion_list_filter_layout).isShown());
        assertEquals("赣南脐橙\n", names(list));

        // Clearing the filter hides the bar and lists all five goods again.
        click(list, R.id.activity_promotion_list_filter_clear_btn, 0);
        assertFalse(list.findViewById(R.id.activity_promotion_list_filter_layout).isShown());
        assertEquals(5, views(list, R.id.item_category_and_search_result).size());

        // The cart button opens the cart, whose settle button counts the two items. Its back
        // button then finishes it.
        click(list, R.id.activity_promotion_list_cart_btn, 0);
        BackCartActivity cart = next(list, BackCartActivity.class);
        assertEquals("去结算(2)", text(cart, R.id.btnGoSettle_cart));
        click(cart, R.id.imgview_back, 0);
        assertTrue(cart.isFinishing());
    }

    /**
     * Joins the shown names in view order, each followed by a newline, so one comparison checks
     * both names and order. A list with no rows gives an empty string.
     */
    private static String names(PromotionListActivity list) {
        StringBuilder names = new StringBuilder();
        for (View name : views(list, R.id.item_category_and_search_result_name)) {
            names.append(((TextView) name).getText()).append('\n');
        }
        return names.toString();
    }
}
