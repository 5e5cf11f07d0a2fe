package com.norterix.honor.activity;

import android.support.design.widget.TabLayout;
import android.widget.TextView;

import com.norterix.honor.R;
import com.norterix.honor.TestShop;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.norterix.honor.TestShop.login;
import static com.norterix.honor.cartfour.CartScreens.add;
import static com.norterix.honor.cartfour.CartScreens.cartTab;
import static com.norterix.honor.cartfour.CartScreens.click;
import static com.norterix.honor.cartfour.CartScreens.next;
import static com.norterix.honor.cartfour.CartScreens.reopenCartTab;
import static com.norterix.honor.cartfour.CartScreens.text;
import static com.norterix.honor.cartfour.CartScreens.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Add-on goods: opened from the cart's free-shipping tip with the amount still missing. */
@RunWith(RobolectricTestRunner.class)
public class AddOnItemsActivityTest {

    @After
    public void stop() {
        TestShop.stop();
    }

    @Test
    public void addOnsBySalesOrPriceFillTheCart() {
        TestShop.start();
        login("test", "123456");
        add("1001", 1, 12.8f);
        add("1013", 3, 79f);
        MainActivity main = cartTab();
        // 每日坚果 at its limit of 3, unchecked: not counted towards free shipping
        click(main, R.id.item_cart_common_and_swap_checkbox, 0);
        assertEquals("再买86.20元即可免运费", text(main, R.id.fragment_cart_coudan));
        click(main, R.id.layout_cart_baoyou, 0);
        AddOnItemsActivity addOns = next(main, AddOnItemsActivity.class);
        assertEquals("还差¥86.20元包邮", text(addOns, R.id.fragment_cart_coudan));
        // 销量: the best seller first
        assertEquals("天然矿泉水", text(addOns, R.id.item_category_and_search_result_name));
        click(addOns, R.id.item_category_and_search_result_add_cart_btn, 0);
        assertEquals("还差¥56.30元包邮", text(addOns, R.id.fragment_cart_coudan));
        assertEquals("5", text(addOns, R.id.activity_addonitem_list_cart_btn_num));
        // the app itself refuses 每日坚果, and closes its loading dialog
        click(addOns, R.id.item_category_and_search_result_add_cart_btn, 2);
        assertEquals("已达购买上限", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        TabLayout tabs = addOns.findViewById(R.id.addonitem_tab);
        tabs.getTabAt(1).select();
        TestShop.settle();
        assertEquals("有机菠菜", text(addOns, R.id.item_category_and_search_result_name));
        tabs.getTabAt(1).select();
        TestShop.settle();
        assertEquals("赤霞珠干红葡萄酒", text(addOns, R.id.item_category_and_search_result_name));
        click(addOns, R.id.item_category_and_search_result_add_cart_btn, 0);
        assertEquals("已包邮", text(addOns, R.id.fragment_cart_coudan));
        // the third 泰国金枕榴莲 is over its limit of 2: the app itself refuses it
        assertEquals("泰国金枕榴莲", ((TextView) views(addOns, R.id.item_category_and_search_result_name).get(2)).getText().toString());
        for (int i = 0; i < 3; i++)
            click(addOns, R.id.item_category_and_search_result_add_cart_btn, 2);
        assertEquals("已达购买上限", ShadowToast.getTextOfLatestToast());
        // a cheaper add-on after that: the shipping stays free
        tabs.getTabAt(1).select();
        TestShop.settle();
        assertEquals("有机菠菜", text(addOns, R.id.item_category_and_search_result_name));
        click(addOns, R.id.item_category_and_search_result_add_cart_btn, 0);
        assertEquals("已包邮", text(addOns, R.id.fragment_cart_coudan));

        // back in the cart the shipping is free: the tip leads nowhere
        reopenCartTab(main);
        assertEquals("已满99.00元免运费", text(main, R.id.fragment_cart_coudan));
        assertFalse(main.findViewById(R.id.layout_cart_baoyou).isClickable());

        // with the shop out of reach an add closes its loading dialog and says why
        TestShop.stop();
        click(addOns, R.id.item_category_and_search_result_add_cart_btn, 1);
        TestShop.waitUntil(() -> "网络连接失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
