/*
 * Robolectric tests of the goods details screen UIGoodDetailsFour against the shop server, run on
 * a 1600dp-tall screen. open() starts the screen through startDetails from a plain Activity,
 * builds it from the recorded Intent and waits until its main view shows. waitFor, inSheet and
 * pickArea poll with TestShop.waitUntil and advance the main looper, because server answers,
 * timers and sheets all arrive later. The tests cover spec switching and quantity limits, the cart
 * and its badge, the promotion and delivery-place sheets, sold-out and unknown goods, buy now and
 * the comment list.
 */
package com.norterix.honor.gooddetailsfour;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.norterix.entity.Session;
import com.norterix.entity.model.ECart;
import com.norterix.honor.R;
import com.norterix.honor.TestShop;
import com.norterix.honor.activity.MainActivity;
import com.norterix.honor.activity.SettlementActivity;
import com.norterix.honor.login.UILogin;
import com.norterix.net.ApiClient2;
import com.norterix.utils.AddressParser;
import com.norterix.utils.ApiResponse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The goods details, opened as a row of the result list opens them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class UIGoodDetailsFourTest {
    /**
     * The screen under test, set by open() or directly by a test; the helpers below find their
     * views in it.
     */
    private UIGoodDetailsFour details;

    @After
    public void stopShop() {
        TestShop.stop();
    }

    private void open(String commodityId) {
        // A bare Activity plays the result list; its shadow records the Intent startDetails sends,
        // and that Intent builds the real screen.
        Activity row = Robolectric.buildActivity(Activity.class).create().get();
        UIGoodDetailsFour.startDetails(row, commodityId);
        details = Robolectric.buildActivity(UIGoodDetailsFour.class, shadowOf(row).getNextStartedActivity()).setup().get();
        // open() treats the main view becoming visible as the sign that the details have arrived.
        waitFor(() -> details.findViewById(R.id.activity_four_good_details_main).isShown());
    }

    /** Waits for the answer, then lets the screen's timers and layout run. */
    private static void waitFor(Callable<Boolean> done) {
        TestShop.waitUntil(done);
        TestShop.settle();
        // Idling advances the main looper's clock by one second, so posts delayed up to that time
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private String text(int id) {
        return ((TextView) details.findViewById(id)).getText().toString();
    }

    /**
     * With times 0 nothing is clicked.
     */
    private void click(int id, int times) {
        for (int i = 0; i < times; i++) {
            details.findViewById(id).performClick();
        }
    }

    /**
     * Typing straight into the field skips the +/- buttons, so out-of-range values reach the add
     * button's own checks.
     */
    private void addToCart(String count) {
        ((EditText) details.findViewById(R.id.cart_item_tv_count_status)).setText(count);
        click(R.id.addToCart, 1);
        // The idle lets the toast, alert or badge change appear before the caller checks it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void aSpecSwitchReloadsAndTheQuantityStaysInItsLimits() {
        TestShop.start();
        // Goods 1001 has two specs, and the second one belongs to other goods.
        open("1001");
        assertEquals("烟台红富士苹果", text(R.id.activity_four_gooddetails_title));
        assertEquals("脆甜多汁", text(R.id.activity_four_gooddetails_sub_title));
        assertEquals("12.80", text(R.id.activity_four_gooddetails_price));

        // The other spec reloads the details with its goods.
        FlexboxLayout specs = (FlexboxLayout) details.findViewById(R.id.activity_four_good_details_flex);
        assertEquals(2, specs.getChildCount());
        specs.getChildAt(1).performClick();
        // The reload is detected by the subtitle changing, not by a fixed delay.
        waitFor(() -> "家庭装".equals(text(R.id.activity_four_gooddetails_sub_title)));
        assertEquals("55.00", text(R.id.activity_four_gooddetails_price));
        specs = (FlexboxLayout) details.findViewById(R.id.activity_four_good_details_flex);
        assertTrue(specs.getChildAt(1).findViewById(R.id.item_spec_tv).isSelected());
        // The selected spec carries no click listener, so tapping it again cannot start another
        // reload.
        assertFalse(specs.getChildAt(1).hasOnClickListeners());

        // 1..MaxCount (10 for this spec): the buttons stop at either end.
        assertEquals("1", text(R.id.cart_item_tv_count_status));
        assertFalse(details.findViewById(R.id.imgReduce_cart_item).isEnabled());
        click(R.id.imgAdd_cart_item, 9);
        assertEquals("10", text(R.id.cart_item_tv_count_status));
        assertFalse(details.findViewById(R.id.imgAdd_cart_item).isEnabled());
        assertTrue(details.findViewById(R.id.imgReduce_cart_item).isEnabled());
        click(R.id.imgReduce_cart_item, 9);
        assertEquals("1", text(R.id.cart_item_tv_count_status));
        assertFalse(details.findViewById(R.id.imgReduce_cart_item).isEnabled());
    }

    @Test
    public void addingToTheCartRaisesTheBadgeWithinTheLimits() throws Exception {
        TestShop.start();
        // The cart needs a logged-in session.
        TestShop.login("test", "123456");
        open("1002");
        TextView badge = (TextView) details.findViewById(R.id.activity_four_good_details_txt5CartNum_bottom_bar);
        addToCart("3");
        assertTrue(badge.isShown());
        assertEquals("3", badge.getText().toString());
        // the shop's cart is synced in the background
        TestShop.settle();
        // Syncing an empty local ECart reads back the server's cart without overwriting it; the
        // first goods of its first promotion group hold the amount 3 the screen sent.
        ECart shop = AddressParser.parseCart(new ApiResponse(ApiClient2.syncCart(new ECart())));
        assertEquals("3", shop.getPromotionGroups().get(0).getCommoditys().get(0).getCommodityAmount());

        // More than MaxCount in the cart, nothing (also a cleared field), or more than 20 at once: refused.
        addToCart("8");
        // Worked case: 3 already in the cart plus 8 makes 11, above MaxCount 10, so a toast
        // refuses it.
        assertEquals("最多购买10份", ShadowToast.getTextOfLatestToast());
        addToCart("");
        // An empty field and "0" both get the not-less-than-one toast.
        assertEquals(details.getString(R.string.cart_notlessthanone), ShadowToast.getTextOfLatestToast());
        addToCart("0");
        assertEquals(details.getString(R.string.cart_notlessthanone), ShadowToast.getTextOfLatestToast());
        addToCart("25");
        // Unlike the other refusals, 25 at once is answered with an alert, not a toast, and its
        // message names 10.
        assertEquals("最多购买10件", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // None of the refused adds changed the badge from 3.
        assertEquals("3", badge.getText().toString());

        // The cart icon switches MainActivity to the cart tab.
        click(R.id.img5Cart_bottom_bar, 1);
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the newest recorded broadcast is read; -1 would mean it carried no ActivityCode.
        assertEquals(3, broadcasts.get(broadcasts.size() - 1).getIntExtra("ActivityCode", -1));
        assertEquals(MainActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void thePromotionSheetListsThePromotionAndOpensItsGoods() {
        TestShop.start();
        open("1001");
        click(R.id.activity_four_details_promotion_layout, 1);
        // inSheet waits until the list has an adapter, so its rows exist when counted.
        ViewGroup list = (ViewGroup) inSheet(R.id.fragment_good_detail_promotion_list);
        assertEquals(1, list.getChildCount());
        // Goods 1001 has one promotion, P100, whose type and name fill the single row.
        assertEquals("水果满59减10", ((TextView) list.findViewById(R.id.item_good_detail_promotion_type_tv)).getText().toString());
        assertEquals("满59元减10元", ((TextView) list.findViewById(R.id.item_good_detail_promotion_name)).getText().toString());
        list.getChildAt(0).performClick();
        // The row starts a screen with the promotion's id as the promotionId extra.
        assertEquals("P100", shadowOf(details).getNextStartedActivity().getStringExtra("promotionId"));
    }

    @Test
    public void soldOutGoodsCanNeitherBeAddedNorBought() {
        TestShop.start();
        // Goods 1005 has no stock.
        open("1005");
        TextView add = (TextView) details.findViewById(R.id.addToCart);
        assertEquals(details.getString(R.string.good_detail_good_wuhuo), add.getText().toString());
        assertFalse(add.isEnabled());
        assertFalse(details.findViewById(R.id.buy_at_now).isShown());
        assertEquals("无货", text(R.id.activity_four_good_details_stock_tv));
    }

    @Test
    public void unknownGoodsShowTheShopsMessageAndClose() {
        TestShop.start();
        Activity row = Robolectric.buildActivity(Activity.class).create().get();
        UIGoodDetailsFour.startDetails(row, "none");
        details = Robolectric.buildActivity(UIGoodDetailsFour.class, shadowOf(row).getNextStartedActivity()).setup().get();
        // For the unknown id the toast carries the server's message; the screen then finishes on
        // its own within the two seconds idled below.
        TestShop.waitUntil(() -> "商品不存在或已下架".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(details.isFinishing());
    }

    /** The open sheet's view of that id, once it shows (a list once it has its rows). */
    private static View inSheet(final int id) {
        // A one-element array lets the lambda hand the view out, since a captured local can't be
        // reassigned.
        final View[] found = new View[1];
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            found[0] = ShadowDialog.getLatestDialog().findViewById(id);
            // A ListView counts as found only once it has an adapter; any other view counts as
            // soon as it exists.
            return found[0] != null && (!(found[0] instanceof ListView) || ((ListView) found[0]).getAdapter() != null);
        });
        return found[0];
    }

    /** Picks the row with that name in the open sheet's area list once it shows. */
    private void pickArea(final String name) {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            View selector = ShadowDialog.getLatestDialog().findViewById(R.id.fragment_good_detail_selected_other_location_address_selector);
            // The area list is the selector's second child; until the selector exists, list stays
            // null and the loop does not run.
            ListView list = selector == null ? null : (ListView) ((ViewGroup) selector).getChildAt(1);
            for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                if (name.equals(list.getAdapter().getItem(i))) {
                    // Clicking with a null view and position and id i gives the sheet's item
                    // listener the row index; returning true ends the wait.
                    list.performItemClick(null, i, i);
                    return true;
                }
            }
            // False keeps waitFor polling until a list holding that name appears.
            return false;
        });
    }

    @Test
    public void aNewPlaceReloadsTheDetailsForIt() {
        TestShop.start();
        open("1001");
        assertEquals("配送至 北京市", text(R.id.activity_four_good_details_location_tv));

        // Without delivery addresses the sheet offers province, city and district.
        click(R.id.activity_four_gooddetails_date, 1);
        // Each pick loads the next level, so each call waits for its own list before clicking.
        pickArea("四川省");
        pickArea("成都市");
        pickArea("武侯区");
        waitFor(() -> "配送至 成都市".equals(text(R.id.activity_four_good_details_location_tv)));
        // The picked city and district ids are stored in the Session: 510100 and 510107.
        assertEquals("510100", Session.getInstance().getCityId());
        assertEquals("510107", Session.getInstance().getDistrictId());
        // Chengdu is no delivery site: the goods can't be sent there.
        assertTrue(details.findViewById(R.id.activity_four_good_details_cant_delivery).isShown());
        assertFalse(details.findViewById(R.id.addToCart).isEnabled());
        assertEquals("该地区暂不配送", text(R.id.activity_four_good_details_stock_tv));
    }

    @Test
    public void aUserPicksOneOfTheirDeliveryAreasOrAnother() {
        TestShop.start();
        TestShop.login("test", "123456");
        // The city id set before open() decides the first place the screen shows.
        Session.getInstance().setCityId("440100");
        open("1001");
        assertEquals("配送至 广州市", text(R.id.activity_four_good_details_location_tv));
        click(R.id.activity_four_gooddetails_date, 1);
        ListView areas = (ListView) inSheet(R.id.fragment_good_detail_delivery_location_list);
        // For a logged-in user the sheet first lists their delivery addresses, each as city and
        // district.
        assertEquals("北京市 朝阳区", areas.getAdapter().getItem(0));
        areas.performItemClick(null, 0, 0);
        waitFor(() -> "配送至 北京市".equals(text(R.id.activity_four_good_details_location_tv)));
        // Picking that address stores its district id 110105 in the Session.
        assertEquals("110105", Session.getInstance().getDistrictId());

        // "Other areas" goes on to the province, city and district picker in the same sheet.
        click(R.id.activity_four_gooddetails_date, 1);
        inSheet(R.id.fragment_good_detail_delivery_location_other).performClick();
        // A municipality is the city, its second level the district; the place is delivered to.
        pickArea("上海");
        pickArea("上海市");
        pickArea("徐汇区");
        waitFor(() -> "配送至 上海市".equals(text(R.id.activity_four_good_details_location_tv)));
        assertEquals("310000", Session.getInstance().getCityId());
        assertEquals("310100", Session.getInstance().getDistrictId());
        // Unlike Chengdu, this place is delivered to, so the add button stays enabled.
        assertTrue(details.findViewById(R.id.addToCart).isEnabled());
    }

    @Test
    public void buyNowAsksForALoginThenReachesTheSettlement() throws Exception {
        TestShop.start();
        open("1001");
        // Logged out, buy now starts UILogin instead of the settlement.
        click(R.id.buy_at_now, 1);
        assertEquals(UILogin.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());

        TestShop.login("test", "123456");
        ((EditText) details.findViewById(R.id.cart_item_tv_count_status)).setText("2");
        click(R.id.buy_at_now, 1);
        assertEquals(SettlementActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        // The order is handed over through the Session's order info, holding the goods id and the
        // typed count 2 as strings.
        assertEquals("1001", Session.getInstance().getOrderInfo().getCommoditys().get(0).getCommodityId());
        assertEquals("2", Session.getInstance().getOrderInfo().getCommoditys().get(0).getCommodityAmount());
    }

    @Test
    public void theCommentsShowAndOpenTheFullList() {
        TestShop.start();
        open("1001");
        // The title is the comment label followed by the count in brackets.
        assertEquals(details.getString(R.string.good_detail_comment) + "(2)", text(R.id.activity_four_good_details_appraise_title));
        RecyclerView shown = (RecyclerView) details.findViewById(R.id.fragment_appraise_recyclerView);
        assertEquals(2, shown.getAdapter().getItemCount());

        click(R.id.activity_four_good_details_appraise, 1);
        Intent all = shadowOf(details).getNextStartedActivity();
        // recreated, as after a rotation: one list, of the same goods
        final UserCommentActivity comments = Robolectric.buildActivity(UserCommentActivity.class, all).setup().recreate().get();
        // The recreated screen loads again, so the test waits for its list to exist.
        waitFor(() -> comments.findViewById(R.id.fragment_appraise_recyclerView) != null);
        assertEquals("用户评价", ((TextView) comments.findViewById(R.id.txt_titmain)).getText().toString());
        RecyclerView list = (RecyclerView) comments.findViewById(R.id.fragment_appraise_recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        // After the recreation the frame holds a single child, so the list was not added twice.
        assertEquals(1, ((ViewGroup) comments.findViewById(R.id.activity_four_cart_frame)).getChildCount());
        TextView user = (TextView) list.getChildAt(0).findViewById(R.id.item_appraire1_user);
        assertEquals("lily", user.getText().toString());
        // the row shows the whole name and all five stars
        assertTrue(user.getWidth() >= user.getPaint().measureText("lily"));
        View stars = list.getChildAt(0).findViewById(R.id.item_appraire_ratingbar1);
        int width = stars.getWidth();
        // measure(0, 0) asks for the unconstrained size, so the measured width is the whole row of
        // stars; equal widths mean the layout cut none of them off.
        stars.measure(0, 0);
        assertEquals(stars.getMeasuredWidth(), width);
    }
}
