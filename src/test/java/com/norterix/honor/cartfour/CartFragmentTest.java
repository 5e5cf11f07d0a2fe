/*
 * Robolectric tests of the cart tab against the local test shop, which @Before starts and @After
 * stops. Most tests sign in, put goods in the cart through CartScreens.add, open MainActivity on
 * the cart tab, then click views by id and index and assert the total, the settle button's count
 * and the latest toast. CartScreens.click settles the shop's pending work after each click, so
 * each assertion sees the reloaded cart. The stock helper edits the running shop's goods map by
 * reflection to change stock between steps.
 */
package com.norterix.honor.cartfour;

import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonObject;
import com.norterix.entity.Session;
import com.norterix.honor.R;
import com.norterix.honor.TestShop;
import com.norterix.honor.activity.MainActivity;
import com.norterix.honor.fragment.WaitDialogFragment;
import com.norterix.honor.login.UILogin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.Map;

import shopserver.ShopServer;

import static com.norterix.honor.TestShop.login;
import static com.norterix.honor.cartfour.CartScreens.add;
import static com.norterix.honor.cartfour.CartScreens.cartTab;
import static com.norterix.honor.cartfour.CartScreens.click;
import static com.norterix.honor.cartfour.CartScreens.text;
import static com.norterix.honor.cartfour.CartScreens.texts;
import static com.norterix.honor.cartfour.CartScreens.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cart tab: lines, quantities, checks, deletes, codes, settle. */
@RunWith(RobolectricTestRunner.class)
public class CartFragmentTest {
    /**
     * Kept so stock can reach the running store.
     */
    private ShopServer shop;

    @Before
    public void start() {
        shop = TestShop.start();
    }

    @After
    public void stop() {
        TestShop.stop();
        // the queue's wait window (3 s of the wall clock) is the process's: the next test starts without it
        ReflectionHelpers.setStaticField(WaitDialogFragment.class, "lastShownTime", 0L);
    }

    /** Signed in, 2 apples (12.80) and 1 rice (69.90) in the cart: the cart tab. */
    private static MainActivity applesAndRice() {
        login("test", "123456");
        // Fixture figures: 2 × 12.80 + 69.90 = 95.50 over 3 units, as the first assertions expect.
        add("1001", 2, 12.8f);
        add("1009", 1, 69.9f);
        return cartTab();
    }

    @Test
    public void cartTabShowsLinesAndChangesThem() {
        MainActivity main = applesAndRice();
        assertTrue(texts(main).contains("烟台红富士苹果\n"));
        assertEquals("¥95.50", text(main, R.id.fragment_cart_good_price));
        assertEquals("去结算(3)", text(main, R.id.btnGoSettle_cart));

        // One more apple: 3 × 12.80 + 69.90 = 108.30 over 4 units.
        click(main, R.id.imgAdd_cart_item, 0);
        assertEquals("¥108.30", text(main, R.id.fragment_cart_good_price));
        assertEquals("去结算(4)", text(main, R.id.btnGoSettle_cart));

        // swiped left, the row opens by its 删除's 72dp
        View row = (View) views(main, R.id.item_item_cart_delete).get(1).getParent();
        // A DOWN at x = 400 then a MOVE to x = 0 drags the row 400 px left, far more than the
        // delete button is wide, yet the scroll is expected to stop at exactly 72dp.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE})
            row.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, action == MotionEvent.ACTION_DOWN ? 400 : 0, 10, 0));
        assertEquals(Math.round(72 * main.getResources().getDisplayMetrics().density), row.getScrollX());
        // Index 1 is the rice row just opened; removing it leaves 3 × 12.80 = 38.40.
        click(main, R.id.item_item_cart_delete, 1);
        assertFalse(texts(main).contains("五常稻花香大米\n满减"));
        assertEquals("¥38.40", text(main, R.id.fragment_cart_good_price));
    }

    @Test
    public void checksAndSelectAllDecideWhatIsTotalled() {
        MainActivity main = applesAndRice();
        // Unchecking the apples leaves only the rice: 69.90 and one unit.
        click(main, R.id.cart_item_checkbox, 0);
        assertEquals("¥69.90", text(main, R.id.fragment_cart_good_price));
        assertEquals("去结算(1)", text(main, R.id.btnGoSettle_cart));
        // The first select-all click checks both lines again, back to 95.50.
        click(main, R.id.cart_cb_all, 0);
        assertEquals("¥95.50", text(main, R.id.fragment_cart_good_price));
        // A second click unchecks every line, giving 0.00, and settling with nothing checked is
        // refused with a toast.
        click(main, R.id.cart_cb_all, 0);
        assertEquals("¥0.00", text(main, R.id.fragment_cart_good_price));
        click(main, R.id.btnGoSettle_cart, 0);
        assertEquals("您还没有选择商品哦", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editModeDeletesTheMarkedLines() {
        MainActivity main = applesAndRice();
        // In edit mode the settle button deletes; pressed with nothing marked, it only toasts.
        click(main, R.id.txtview_set, 0);
        click(main, R.id.btnGoSettle_cart, 0);
        assertEquals("请选择要删除的商品", ShadowToast.getTextOfLatestToast());
        click(main, R.id.cart_item_checkbox, 1);
        assertEquals("删除(1)", text(main, R.id.btnGoSettle_cart));
        click(main, R.id.btnGoSettle_cart, 0);
        // The delete waits for the confirm dialog; settle lets the shop's reply reload the cart
        // before the checks.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_ok).performClick();
        TestShop.settle();
        assertEquals("编辑", text(main, R.id.txtview_set));
        assertEquals(1, views(main, R.id.cart_item_checkbox).size());
        // With the rice gone, edit mode has ended and 2 × 12.80 = 25.60 remains.
        assertEquals("¥25.60", text(main, R.id.fragment_cart_good_price));
    }

    @Test
    public void invalidLinesAreSetApartAndCleared() {
        login("test", "123456");
        add("1001", 1, 12.8f);
        // The banana is listed among the invalid lines and left out of the total, which is the
        // apples' 12.80 alone.
        add("1005", 1, 9.9f);
        MainActivity main = cartTab();
        assertTrue(texts(main).contains("海南香蕉\n"));
        assertEquals("¥12.80", text(main, R.id.fragment_cart_good_price));
        click(main, R.id.item_cart_failure_layout_delete_btn, 0);
        // Clearing removes every invalid row, so no button of that kind stays shown.
        assertEquals(0, views(main, R.id.item_cart_failure_layout_delete_btn).size());
        assertFalse(texts(main).contains("海南香蕉\n"));
    }

    @Test
    public void aGuessedGoodsWithoutAPriceIsNotAdded() {
        // The guess-you-like reply is rewritten to empty every CommodityPrice value before the
        // cart tab asks for it.
        TestShop.answers("norterix.mapi.v3.commodity.guessyoulike.get",
                text -> text.replaceAll("\"CommodityPrice\":\"[^\"]*\"", "\"CommodityPrice\":\"\""));
        MainActivity main = applesAndRice();
        click(main, R.id.item_cart_guess_goods_cartbtn, 0);
        // The count stays at 3, so the guessed goods without a price was not added.
        assertEquals("去结算(3)", text(main, R.id.btnGoSettle_cart));
    }

    @Test
    public void loggedOutCartAsksToLogIn() {
        // No login: the goods stay in the local cart, the sync hint shows, and settling starts
        // UILogin instead.
        add("1001", 2, 12.8f);
        MainActivity main = cartTab();
        assertTrue(main.findViewById(R.id.synchro_cart_hint).isShown());
        assertEquals("¥25.60", text(main, R.id.fragment_cart_good_price));
        click(main, R.id.btnGoSettle_cart, 0);
        assertEquals(UILogin.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void stockShortBlocksSettleAndTheStockCheckReloads() throws Exception {
        login("test", "123456");
        // Two durians are in the cart against a stock of 1, set before the cart tab loads.
        add("1006", 2, 128f);
        stock("1006", 1);
        MainActivity main = cartTab();
        assertEquals("泰国金枕榴莲库存不足，仅剩1件", ShadowToast.getTextOfLatestToast());
        assertFalse(main.findViewById(R.id.btnGoSettle_cart).isEnabled());

        // Raising the stock to 5 and reopening the tab reloads the cart and enables settling.
        stock("1006", 5);
        CartScreens.reopenCartTab(main);
        assertTrue(main.findViewById(R.id.btnGoSettle_cart).isEnabled());
        // Dropping the stock back to 1 without a reload shows that the settle click checks stock
        // again.
        stock("1006", 1);
        click(main, R.id.btnGoSettle_cart, 0);
        assertEquals("泰国金枕榴莲库存不足，仅剩1件", ShadowToast.getTextOfLatestToast());
        assertFalse(main.findViewById(R.id.btnGoSettle_cart).isEnabled());
    }

    @Test
    public void flashSaleQueueShowsTheWaitDialog() {
        login("lily", "abc123");
        // lily takes the flash-sale goods first; clearing the session's cart before the next login
        // keeps her line out of test's cart, so test waits with one person ahead.
        add("1013", 1, 59f);
        Session.getInstance().setCart(null);
        login("test", "123456");
        add("1013", 1, 59f);
        MainActivity main = cartTab();
        // The wait dialog is found by its fragment tag.
        DialogFragment wait = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("cart is waiting...");
        assertEquals("秒杀商品抢购火爆，您前面还有1人在排队，请稍后再试",
                text(wait.getDialog().getWindow().getDecorView(), R.id.dialog_cart_wait_text_content));
        wait.getDialog().findViewById(R.id.dialog_cart_wait_cancel).performClick();
        TestShop.settle();
        // Cancelling the wait leaves the cart for tab 0.
        assertEquals(0, main.currentIndex);
    }

    @Test
    public void combosAndMemberGiftBagsFollowTheirRules() {
        login("lily", "abc123");
        MainActivity main = cartTab();
        assertTrue(texts(main).contains("早餐组合：纯牛奶+苏打饼干\n"));
        assertEquals("¥49.90", text(main, R.id.fragment_cart_good_price));
        // lily's cart already holds a combo at 49.90; one more makes 99.80.
        click(main, R.id.imgAdd_cart_item, 0);
        assertEquals("¥99.80", text(main, R.id.fragment_cart_good_price));

        // the bag taken first is kept
        click(main, R.id.item_cart_vip_gift_checkbox, 1);
        // Index 1 is checked first, then index 0; the toast names the bag kept, and the count
        // stays at 4.
        click(main, R.id.item_cart_vip_gift_checkbox, 0);
        assertEquals("会员礼包每单只能选一个，已为您保留会员礼包·鲜榨橙汁", ShadowToast.getTextOfLatestToast());
        assertEquals("去结算(4)", text(main, R.id.btnGoSettle_cart));

        // After the combo's checkbox is clicked, settling is refused with the rule that a member
        // gift bag needs other goods.
        click(main, R.id.item_cart_package_checkBox, 0);
        click(main, R.id.btnGoSettle_cart, 0);
        assertEquals("会员礼包需与其他商品一起结算", ShadowToast.getTextOfLatestToast());

        // Deleting the first package leaves one package checkbox shown.
        click(main, R.id.item_cart_package_delete_btn, 0);
        assertEquals(1, views(main, R.id.item_cart_package_checkBox).size());

        // the bag whose goods are off sale has expired; its title's delete takes it out
        assertTrue(texts(main).contains("会员礼包·奶油碧根果"));
        click(main, R.id.item_cart_vip_gift_title_delete, 0);
        assertFalse(texts(main).contains("会员礼包·奶油碧根果"));
    }

    /** Sets a goods' stock in the shop, as other shoppers' orders would. */
    @SuppressWarnings("unchecked")
    private void stock(String id, int stock) throws Exception {
        // The store's private goods map, keyed by goods id, is reached by reflection; its JSON
        // entry is changed in place, so the shop's next answer carries the new stock. An id
        // missing from the map throws NullPointerException.
        Field goods = shop.store().getClass().getDeclaredField("goods");
        goods.setAccessible(true);
        ((Map<String, JsonObject>) goods.get(shop.store())).get(id).addProperty("Stock", stock);
    }
}
