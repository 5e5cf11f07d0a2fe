/*
 * Robolectric tests of the swap-goods screens against the local test shop: each test starts the
 * shop and signs in, and the @After hook stops it. The first test walks from the cart's gather row
 * to SwapListActivity and back to the cart. The other two build SwapListActivity or UISwapGoodList
 * directly, to check that adding is refused below the threshold or for a commodity whose State is
 * "2".
 */
package com.norterix.honor.activity;

import android.content.Intent;

import com.google.gson.Gson;
import com.norterix.entity.model.ActivityGroup;
import com.norterix.honor.R;
import com.norterix.honor.TestShop;
import com.norterix.honor.cartfour.UISwapGoodList;
import com.norterix.utils.CartManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
import static org.junit.Assert.assertTrue;

/** Swap goods: opened from the cart's 换购 row once the cart reaches the threshold. */
@RunWith(RobolectricTestRunner.class)
public class SwapListActivityTest {

    @After
    public void stop() {
        TestShop.stop();
    }

    @Test
    public void swapGoodsJoinTheCartAtTheirSwapPrice() {
        TestShop.start();
        login("test", "123456");
        // Eight apples at 12.80 make 102.40, enough for the gather row to open the swap list; the
        // final cart total is this plus the 1.00 swap price, 103.40.
        add("1001", 8, 12.8f);
        MainActivity main = cartTab();
        click(main, R.id.layout_gather_cart, 0);
        // next asserts that the cart asked for SwapListActivity and builds it from that intent,
        // because Robolectric does not start the asked-for screen by itself.
        SwapListActivity swap = next(main, SwapListActivity.class);
        assertTrue(texts(swap).contains("苏打饼干\n咸香酥脆\n换购\n¥1.00\n¥12.90\n"));
        click(swap, R.id.item_category_and_search_result_add_cart_btn, 0);
        // The badge counts units, so 8 apples plus one swap good reads 9.
        assertEquals("9", text(swap, R.id.activity_swap_list_cart_btn_num));

        click(swap, R.id.activity_swap_list_cart_btn, 0);
        // The cart button closes the swap list; the cart itself is reloaded by leaving and
        // reopening its tab.
        assertTrue(swap.isFinishing());
        reopenCartTab(main);
        assertTrue(texts(main).contains("苏打饼干\n换购商品\n¥1.00\n"));
        assertEquals("¥103.40", text(main, R.id.fragment_cart_good_price));
    }

    @Test
    public void belowTheThresholdSwapGoodsCannotBeAdded() {
        TestShop.start();
        login("test", "123456");
        // The static total is set before the activity is built, so the screen starts with a 50.00
        // amount while the cart holds nothing.
        SwapListActivity.totalMoney = 50f;
        SwapListActivity swap = Robolectric.buildActivity(SwapListActivity.class).setup().get();
        TestShop.settle();
        assertEquals(3, views(swap, R.id.item_category_and_search_result_state).size());
        click(swap, R.id.item_category_and_search_result_add_cart_btn, 0);
        // An empty badge means nothing entered the cart.
        assertEquals("", CartManager.getInstance().getCartBadgeText());
    }

    @Test
    public void anOfflineSwapProductIsNotAdded() {
        TestShop.start();
        login("test", "123456");
        add("1001", 1, 12.8f);
        // The group is parsed from JSON so the intent carries it in the server's shape; its only
        // commodity has State "2".
        ActivityGroup group = new Gson().fromJson("{\"Title\":\"换购\",\"Commoditys\":[{\"CommodityId\":\"2001\","
                + "\"CommodityName\":\"苏打饼干\",\"Price\":1.0,\"MaxCount\":5,\"State\":\"2\"}]}", ActivityGroup.class);
        UISwapGoodList list = Robolectric.buildActivity(UISwapGoodList.class,
                new Intent().putExtra("ActivityGroup", group)).setup().get();
        click(list, R.id.good_list_item_add_to_cart_iv, 0);
        // The badge still shows only the one apple added above.
        assertEquals("1", CartManager.getInstance().getCartBadgeText());
    }
}
