/*
 * Robolectric tests that take a refund through the app against a test shop that is started and
 * signed in before each test and stopped after it. Each test places an order through OrdersShop
 * and opens it from the order list's details screen. It then drives the refund screen through its
 * reason page, its ways page and the result screen. Most tests call the helpers in this order:
 * details waits for the refund button, refund waits for the loading mask to go, and page finds a
 * refund page by fragment tag and counts a hidden page as absent. The last two tests check when no
 * refund is offered and how the shop's refusals appear.
 */
package com.norterix.honor.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norterix.honor.R;
import com.norterix.honor.TestShop;
import com.norterix.honor.UIOrderDetails;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.norterix.honor.activity.OrderListActivityTest.open;
import static com.norterix.honor.activity.OrderListActivityTest.orders;
import static com.norterix.honor.activity.OrderListActivityTest.row;
import static com.norterix.honor.activity.OrderListActivityTest.text;
import static com.norterix.honor.cartfour.CartScreens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RefundActivityTest {

    @Before
    public void shop() {
        TestShop.start();
        // Orders and refunds are placed for the signed-in account, so every test needs this login.
        TestShop.login("test", "123456");
    }

    @After
    public void stop() {
        // Stopping the shop after each test keeps one test's orders out of the next.
        TestShop.stop();
    }

    /** The order's details, opened by a tap on its row in the order list, once shown. */
    private static UIOrderDetails details() {
        OrderListActivity list = open(0);
        // orders(list, 0, 2) comes from OrderListActivityTest, and the row at child index 1 is
        // tapped, so the order must be placed before this helper is called.
        orders(list, 0, 2).getChildAt(1).performClick();
        final UIOrderDetails details = next(list, UIOrderDetails.class);
        // The refund button becomes visible only after the details have loaded, so waiting on it
        // makes the button safe to read and click.
        TestShop.waitUntil(() -> details.findViewById(R.id.order_details_refund).getVisibility() == View.VISIBLE);
        return details;
    }

    /** The refund page once the ways and reasons have arrived. */
    private static RefundActivity refund(Activity from) {
        final RefundActivity refund = next(from, RefundActivity.class);
        // The mask covers the page until the refund ways and reasons arrive; in the last test it
        // stays visible when the shop refuses.
        TestShop.waitUntil(() -> refund.findViewById(R.id.refundapply_mask).getVisibility() == View.GONE);
        return refund;
    }

    private static View page(RefundActivity refund, String tag) {
        Fragment page = refund.getSupportFragmentManager().findFragmentByTag(tag);
        // Returns null both for a page never added and for one hidden by a page switch, so a null
        // check tells which page shows; otherwise it returns the page's root view for finding
        // widgets.
        return page == null || page.isHidden() ? null : page.getView();
    }

    @Test
    public void aRefundRequestGoesFromTheOrderToItsResult() throws Exception {
        // Places an order for commodity 1001 with count 1; the third test passes false instead and
        // then pays the order separately.
        OrdersShop.order(true, "1001", "1");
        UIOrderDetails details = details();
        assertEquals("申请退款", text(details.findViewById(R.id.order_details_refund)));
        details.findViewById(R.id.order_details_refund).performClick();
        RefundActivity refund = refund(details);
        ((ViewGroup) page(refund, "page0").findViewById(R.id.refundreason_group)).getChildAt(1).performClick();
        page(refund, "page0").findViewById(R.id.refundreason_next).performClick();
        // settle lets the switch to the ways page finish before the title is read.
        TestShop.settle();
        assertEquals("退款方式", text(refund.findViewById(R.id.txt_titmain)));
        page(refund, "page1").findViewById(R.id.params_next).performClick();

        RefundResultActivity result = next(refund, RefundResultActivity.class);
        // Submitting from the ways page opens the result and finishes the refund screen, so back
        // from the result does not return to it.
        assertTrue(refund.isFinishing());
        assertEquals("退款成功", text(result.findViewById(R.id.txt_titmain)));
        ViewGroup info = (ViewGroup) result.findViewById(R.id.refundresult_block1);
        // Child index 4 of the first info block is the reason row, and its value is the reason
        // picked at child index 1 of the reason group.
        assertEquals("拍错了/多拍了", text(info.getChildAt(4).findViewById(R.id.refundbaseinfo_value)));
        result.findViewById(R.id.refundresult_next).performClick();
        assertTrue(result.isFinishing());
    }

    @Test
    public void theRefundWaysComeOnlyAfterAReasonAndBackLeadsToTheReasons() throws Exception {
        OrdersShop.order(true, "1001", "1");
        UIOrderDetails details = details();
        details.findViewById(R.id.order_details_refund).performClick();
        RefundActivity refund = refund(details);
        page(refund, "page0").findViewById(R.id.refundreason_next).performClick();
        // Next without a reason only shows this toast, and the ways page is never added, so its
        // tag finds no fragment at all.
        assertEquals("请选择退款原因", ShadowToast.getTextOfLatestToast());
        assertNull(refund.getSupportFragmentManager().findFragmentByTag("page1"));
        ((ViewGroup) page(refund, "page0").findViewById(R.id.refundreason_group)).getChildAt(0).performClick();
        page(refund, "page0").findViewById(R.id.refundreason_next).performClick();
        TestShop.settle();
        // Once a reason is chosen, the reason page is hidden rather than removed, which is why
        // page returns null for it.
        assertTrue(page(refund, "page0") == null && page(refund, "page1") != null);
        // Back from the ways page returns to the reasons: the title changes back and the ways page
        // is hidden in turn.
        refund.onBackPressed();
        TestShop.settle();
        assertEquals("退款原因", text(refund.findViewById(R.id.txt_titmain)));
        assertTrue(page(refund, "page0") != null && page(refund, "page1") == null);
    }

    @Test
    public void aRefundBackToThePaymentIsFollowedFromTheOrderList() throws Exception {
        String orderId = OrdersShop.order(false, "1004", "1");
        // This order is placed unpaid and then paid, so its refund goes back to the payment and
        // its result reads as processing instead of success.
        OrdersShop.pay(orderId);
        UIOrderDetails details = details();
        details.findViewById(R.id.order_details_refund).performClick();
        RefundActivity refund = refund(details);
        ((ViewGroup) page(refund, "page0").findViewById(R.id.refundreason_group)).getChildAt(0).performClick();
        page(refund, "page0").findViewById(R.id.refundreason_next).performClick();
        TestShop.settle();
        ViewGroup ways = (ViewGroup) page(refund, "page1").findViewById(R.id.total_content);
        assertEquals("原路退回", text(ways.getChildAt(0).findViewById(R.id.refundparams_content)));
        ways.getChildAt(0).performClick();
        // Tapping the back-to-payment way opens a confirm dialog that says where the money goes.
        assertEquals("退回至原支付账户", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_message)).getText().toString());
        page(refund, "page1").findViewById(R.id.params_next).performClick();
        assertEquals("退款处理中", text(next(refund, RefundResultActivity.class).findViewById(R.id.txt_titmain)));

        OrderListActivity list = open(0);
        // After the refund the order's row in the list shows a refund button, which reopens the
        // result page for that order.
        View refundButton = row(orders(list, 0, 2), 0, R.id.order_refund_btn);
        assertEquals(View.VISIBLE, refundButton.getVisibility());
        refundButton.performClick();
        final RefundResultActivity result = next(list, RefundResultActivity.class);
        // The result block becomes visible only after the refund record has loaded.
        TestShop.waitUntil(() -> result.findViewById(R.id.refundresult_result).getVisibility() == View.VISIBLE);
        assertEquals("退款处理中", text(result.findViewById(R.id.txt_titmain)));
        result.findViewById(R.id.refundresult_next).performClick();
        // From a refund result, the next button leads to the order details.
        next(result, UIOrderDetails.class);
    }

    @Test
    public void anUnpaidCashOnDeliveryOrderOffersNoRefund() throws Exception {
        // The order is added by a raw call to the order add API with offline payment selected, so
        // it stays an unpaid cash-on-delivery order.
        OrdersShop.call("norterix.mapi.v3.order.add", "{\"Commoditys\":[{\"CommodityId\":\"1001\",\"Count\":1}],"
                + "\"IsSelectedOfflinePay\":\"1\",\"Payments\":[{\"PaymentId\":\"9\"}]}");
        OrderListActivity list = open(0);
        orders(list, 0, 2).getChildAt(1).performClick();
        final UIOrderDetails details = next(list, UIOrderDetails.class);
        // The wait is on the state text because the refund button's visibility is set only after
        // the details load.
        TestShop.waitUntil(() -> "货到付款".equals(text(details.findViewById(R.id.order_details_state))));
        assertEquals(View.GONE, details.findViewById(R.id.order_details_refund).getVisibility());
    }

    @Test
    public void whatTheShopRefusesShowsItsMessage() throws Exception {
        final String orderId = OrdersShop.order(false, "1003", "1");
        // A plain activity starts the screens here, so the static starters are exercised without
        // the order screens.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        RefundResultActivity.startResultPage(from, false, orderId);
        final RefundResultActivity result = next(from, RefundResultActivity.class);
        // The order has no refund record, so the shop's message arrives as a toast and the result
        // block stays hidden.
        TestShop.waitUntil(() -> "该订单没有退款记录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, result.findViewById(R.id.refundresult_result).getVisibility());
        RefundActivity.startRefund(from, orderId, true);
        final RefundActivity refund = next(from, RefundActivity.class);
        TestShop.waitUntil(() -> "订单待付款，不能申请退款".equals(ShadowToast.getTextOfLatestToast()));
        // For an unpaid order the shop refuses the refund: its message shows as a toast and the
        // mask stays over the page.
        assertEquals(View.VISIBLE, refund.findViewById(R.id.refundapply_mask).getVisibility());
    }
}
