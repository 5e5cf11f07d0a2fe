/*
 * Drives the order list screen end to end against the test shop. Each test seeds orders through
 * OrdersShop, opens the list on a tab through open, and waits through orders until that tab's list
 * holds the expected count and is laid out. It then reads or taps row views through row. Tabs are
 * addressed by pager index, 0 to 3. The tests rely on the list running newest first, with the seed
 * user's delivered order last. Screens that a tap starts are picked up with next or
 * CheckoutFlow.nextStarted, and effects on the shop are read back from Session or from those later
 * screens.
 */
package com.norterix.honor.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.github.jdsjlzx.util.RecyclerViewStateUtils;
import com.github.jdsjlzx.view.LoadingFooter;
import com.norterix.entity.Session;
import com.norterix.entity.model.Commodity;
import com.norterix.honor.AccountSteps;
import com.norterix.honor.CheckoutFlow;
import com.norterix.honor.R;
import com.norterix.honor.TestShop;
import com.norterix.honor.UIOrderDetails;
import com.norterix.honor.UIOrderEdit;
import com.norterix.honor.UIOrderSuccee;
import com.norterix.honor.UIPublishComment;
import com.norterix.honor.UITrack;
import com.norterix.honor.adapter.OrderListViewPagerAdapter;
import com.norterix.honor.gooddetailsfour.UserCommentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.norterix.honor.cartfour.CartScreens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderListActivityTest {

    /**
     * Every test runs against a freshly started shop with the seed user logged in. That user's
     * delivered order is what tabs 0 and 3 already hold before a test adds anything.
     */
    @Before
    public void shop() {
        TestShop.start();
        TestShop.login("test", "123456");
    }

    @After
    public void stop() {
        // Runs after each test, failing ones included, so every start in shop() is paired with a
        // stop.
        TestShop.stop();
    }

    /** The order list as the account page opens it, on the given tab. */
    static OrderListActivity open(int tab) {
        // A plain Activity plays the account page. setup() takes it through create, start and
        // resume so that it can start activities.
        Activity account = Robolectric.buildActivity(Activity.class).setup().get();
        OrderListActivity.launch(account, tab);
        // The list activity comes from what launch started on the account activity rather than
        // being built directly, so the intent that launch puts together is part of what is
        // covered.
        return next(account, OrderListActivity.class);
    }

    /** The list of a tab, laid out, once it shows the given number of orders. */
    static RecyclerView orders(OrderListActivity activity, final int tab, final int count) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.orderlist_vp);
        View page = ((OrderListViewPagerAdapter) pager.getAdapter()).getItem(tab).getView();
        final RecyclerView list = (RecyclerView) page.findViewById(R.id.recycler_list_order);
        // The page loads its orders asynchronously. The wait therefore compares the inner
        // adapter's count, which leaves out the header row that the LRecyclerViewAdapter wrapper
        // adds.
        TestShop.waitUntil(() -> ((LRecyclerViewAdapter) list.getAdapter()).getInnerAdapter().getItemCount() == count);
        // A RecyclerView creates its row views only when it is laid out, so the list is measured
        // and laid out by hand. The 4000-pixel height leaves room for every row the tests use (up
        // to eleven orders plus the header), so none of them is left out.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    /** A view of the order in row i (row 0 of the list is the refresh header). */
    static View row(RecyclerView list, int i, int id) {
        // Relies on orders having laid the list out first, and on each order taking exactly one
        // child after the header.
        return list.getChildAt(i + 1).findViewById(id);
    }

    /**
     * Only for views that are TextViews; buttons qualify, so their labels are read this way too.
     */
    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void ordersShowUnderTheirTabsAndBuyAgainFillsTheCart() throws Exception {
        // One order is paid from the balance and one is left to pay online. Together with the seed
        // order, the all tab then holds three.
        OrdersShop.order(true, "1001", "2");
        OrdersShop.order(false, "1003", "1");
        OrderListActivity activity = open(0);
        // the seed user's delivered order comes last
        RecyclerView all = orders(activity, 0, 3);
        // The list runs newest first. The unpaid 1003 order, placed last, heads the list with its
        // pay button showing, and the balance-paid 1001 order follows without one.
        assertEquals("待付款", text(row(all, 0, R.id.txtSerialtext_orderlist_item)));
        assertEquals(View.VISIBLE, row(all, 0, R.id.order_payment_btn).getVisibility());
        assertEquals("待收货", text(row(all, 1, R.id.txtSerialtext_orderlist_item)));
        assertEquals(View.GONE, row(all, 1, R.id.order_payment_btn).getVisibility());
        assertEquals("已完成", text(row(all, 2, R.id.txtSerialtext_orderlist_item)));
        // Paying from the list starts UIOrderSuccee for that order.
        row(all, 0, R.id.order_payment_btn).performClick();
        assertEquals(UIOrderSuccee.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // an unpaid order can be modified, a paid one not
        assertEquals(View.GONE, row(all, 1, R.id.order_modify_btn).getVisibility());
        assertEquals(View.VISIBLE, row(all, 0, R.id.order_modify_btn).getVisibility());

        // Tapping the tab header moves the pager to tab 1, which loads its own list. Its single
        // row must be the same unpaid order, matched by serial number.
        activity.findViewById(R.id.order_list_wait_payment).performClick();
        RecyclerView toPay = orders(activity, 1, 1);
        assertEquals(text(row(all, 0, R.id.txtSerialNum_orderlist_item)), text(row(toPay, 0, R.id.txtSerialNum_orderlist_item)));

        // Buy again on the paid 1001 order (count 2) opens the cart and refills Session's cart.
        // The first line of the first promotion group must carry that order's goods, its count and
        // a selected flag of 1.
        row(all, 1, R.id.order_buyagain_btn).performClick();
        next(activity, BackCartActivity.class);
        // The cart arrives from the shop after the cart screen opens, hence the wait on Session.
        TestShop.waitUntil(() -> Session.getInstance().getCart() != null);
        Commodity line = Session.getInstance().getCart().getPromotionGroups().get(0).getCommoditys().get(0);
        assertEquals("1001", line.getCommodityId());
        assertEquals("2", line.getCommodityAmount());
        assertEquals("1", line.getSelected());
    }

    @Test
    public void eachTabAsksForItsKindAndAnEmptyOneShowsWhatAllBuy() throws Exception {
        // One paid order and no unpaid one, so tab 2 shows it and tab 1 stays empty.
        OrdersShop.order(true, "1001", "1");
        OrderListActivity activity = open(2);
        assertEquals("待收货", text(row(orders(activity, 2, 1), 0, R.id.txtSerialtext_orderlist_item)));
        activity.findViewById(R.id.order_list_wait_payment).performClick();
        final View page = ((OrderListViewPagerAdapter) ((ViewPager) activity.findViewById(R.id.orderlist_vp)).getAdapter()).getItem(1).getView();
        // An empty tab hides its list and shows the empty layout, with a title and a guess grid
        // holding six items.
        TestShop.waitUntil(() -> page.findViewById(R.id.list_empty_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.findViewById(R.id.recycler_list_order).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.alltobuy_title).getVisibility());
        assertEquals(6, ((RecyclerView) page.findViewById(R.id.item_cart_guess_gv)).getAdapter().getItemCount());
    }

    @Test
    public void aCommentShowsOnTheGoodsAndTheOrderLeavesThoseToComment() throws Exception {
        // Tab 3 holds only the seed user's delivered order, and its vote button opens the comment
        // page.
        OrderListActivity activity = open(3);
        View vote = row(orders(activity, 3, 1), 0, R.id.order_vote_btn);
        assertEquals("评价晒单", text(vote));
        vote.performClick();
        UIPublishComment comment = next(activity, UIPublishComment.class);
        assertEquals("评价晒单", text(comment.findViewById(R.id.txt_titmain)));
        ((RatingBar) comment.findViewById(R.id.comment_rating)).setRating(4);
        ((EditText) comment.findViewById(R.id.comment_text)).setText("新鲜好吃");
        // The comment page finishes once the submit has gone through, so its finishing is the
        // signal to go on.
        comment.findViewById(R.id.comment_submit).performClick();
        TestShop.waitUntil(comment::isFinishing);

        // the seed order held 1014 and 1008: the comment is the first of 1014's
        UserCommentActivity.start(activity, "1014");
        UserCommentActivity comments = next(activity, UserCommentActivity.class);
        // The comment list is looked for only after the page has loaded it, hence the wait before
        // its first child is read.
        TestShop.waitUntil(() -> comments.findViewById(R.id.fragment_appraise_recyclerView) != null);
        View first = ((RecyclerView) comments.findViewById(R.id.fragment_appraise_recyclerView)).getChildAt(0);
        assertEquals("test", text(first.findViewById(R.id.item_appraire1_user)));
        assertEquals("新鲜好吃", text(first.findViewById(R.id.item_appraire1_details)));
        assertEquals(4f, ((RatingBar) first.findViewById(R.id.item_appraire_ratingbar1)).getRating(), 0);
        // Reopened, tab 3 loads again and must come back empty, because its only order now has a
        // comment.
        activity = open(3);
        final View page = ((OrderListViewPagerAdapter) ((ViewPager) activity.findViewById(R.id.orderlist_vp)).getAdapter()).getItem(3).getView();
        TestShop.waitUntil(() -> page.findViewById(R.id.list_empty_layout).getVisibility() == View.VISIBLE);
        // nor is it counted in the account centre
        assertEquals(View.GONE, AccountSteps.accountTab().get().findViewById(R.id.activity_my_account_head_main_pingjia_num).getVisibility());
    }

    @Test
    public void aPaidOrdersTrackListsItsStepsNewestFirst() throws Exception {
        // An online order paid through the payment notice, so its track has exactly two steps:
        // placed, then paid.
        String orderId = OrdersShop.order(false, "1004", "1");
        OrdersShop.pay(orderId);
        OrderListActivity activity = open(0);
        // With the seed order there are two rows, and row 0, the newest, is this order.
        row(orders(activity, 0, 2), 0, R.id.order_track_btn).performClick();
        UITrack track = next(activity, UITrack.class);
        ListAdapter steps = ((ListView) track.findViewById(R.id.track_steps)).getAdapter();
        // Steps run newest first, so the paid step ends the first item's text and the placed step
        // ends the second.
        assertEquals(2, steps.getCount());
        assertTrue(steps.getItem(0).toString().endsWith("已支付"));
        assertTrue(steps.getItem(1).toString().endsWith("已下单"));

        // refunded to the balance, the order still leads to its steps
        OrdersShop.call("norterix.mapi.v4.order.refund.create", "{\"OrderId\":\"" + orderId + "\",\"RefundType\":\"2\",\"Reason\":\"不想要了\"}");
        // Reopening makes the list reload after the refund. The track button must still show, and
        // the first step now reports the refund.
        activity = open(0);
        View toTrack = row(orders(activity, 0, 2), 0, R.id.order_track_btn);
        assertTrue(toTrack.isShown());
        toTrack.performClick();
        steps = ((ListView) next(activity, UITrack.class).findViewById(R.id.track_steps)).getAdapter();
        assertTrue(steps.getItem(0).toString().endsWith("退款已到账"));
    }

    @Test
    public void anUnpaidOrderGoesToTheAddressPickedOnItsModifyPage() throws Exception {
        // Adds a second address for the user, so the edit page has two to choose from.
        OrdersShop.call("norterix.mapi.user.address.add", "{\"Action\":\"1\",\"Consignee\":\"李四\",\"ConsigneeMobile\":\"13900000000\","
                + "\"ConsigneeAddress\":\"世纪大道1号\",\"ProvinceId\":\"310000\",\"CityId\":\"310100\",\"RegionId\":\"310115\",\"ConsigneeType\":\"1\"}");
        // Left unpaid, so the order offers modify.
        OrdersShop.order(false, "1003", "1");
        OrderListActivity activity = open(0);
        row(orders(activity, 0, 2), 0, R.id.order_modify_btn).performClick();
        UIOrderEdit edit = next(activity, UIOrderEdit.class);
        ListView addresses = (ListView) edit.findViewById(R.id.order_edit_addresses);
        // Both addresses are listed, and row 0, the one the order already uses, is checked.
        assertEquals(2, addresses.getCount());
        assertEquals(0, addresses.getCheckedItemPosition());
        assertTrue(text(edit.findViewById(R.id.order_edit_address)).startsWith("收货地址：张三"));
        // Checking row 1 and tapping set sends the change. settle lets the shop answer before the
        // toast and the address line are read.
        addresses.setItemChecked(1, true);
        edit.findViewById(R.id.txtview_set).performClick();
        TestShop.settle();
        assertEquals("收货地址已修改", ShadowToast.getTextOfLatestToast());
        // read back from the shop's order
        assertTrue(text(edit.findViewById(R.id.order_edit_address)).startsWith("收货地址：李四"));
        // After the order is read back, the checked row follows its new address.
        assertEquals(1, addresses.getCheckedItemPosition());
    }

    @Test
    public void whatTheShopRefusesOnTheOrderPagesShowsItsMessage() throws Exception {
        // a comment without text, and a second comment on the same order
        OrderListActivity activity = open(3);
        // The intent the vote button started is kept, so that two comment pages can be built for
        // the same order.
        row(orders(activity, 3, 1), 0, R.id.order_vote_btn).performClick();
        Intent toComment = CheckoutFlow.nextStarted(activity);
        UIPublishComment comment = Robolectric.buildActivity(UIPublishComment.class, toComment).setup().get();
        // Submitting with no text is refused with a toast.
        comment.findViewById(R.id.comment_submit).performClick();
        TestShop.settle();
        assertEquals("请填写评价内容", ShadowToast.getTextOfLatestToast());
        ((EditText) comment.findViewById(R.id.comment_text)).setText("好");
        // A one-character text is accepted, and this first comment marks the order as commented.
        comment.findViewById(R.id.comment_submit).performClick();
        TestShop.settle();
        // A fresh page for the same order is refused with the already-commented toast. Unlike an
        // accepted submit, this page stays open.
        comment = Robolectric.buildActivity(UIPublishComment.class, toComment).setup().get();
        ((EditText) comment.findViewById(R.id.comment_text)).setText("再评一次");
        comment.findViewById(R.id.comment_submit).performClick();
        TestShop.settle();
        assertEquals("该订单已评价", ShadowToast.getTextOfLatestToast());
        assertFalse(comment.isFinishing());

        // no address change once paid, no refund once delivered
        String delivered = toComment.getStringExtra("OrderId");
        // A balance-paid order is already awaiting receipt, so its address can no longer be
        // changed.
        String paid = OrdersShop.order(true, "1001", "1");
        // The edit page is built straight from an OrderId intent. settle lets it load before set
        // is tapped.
        UIOrderEdit edit = Robolectric.buildActivity(UIOrderEdit.class, new Intent().putExtra("OrderId", paid)).setup().get();
        TestShop.settle();
        edit.findViewById(R.id.txtview_set).performClick();
        TestShop.settle();
        assertEquals("订单待收货，不能修改收货地址", ShadowToast.getTextOfLatestToast());
        UIOrderDetails details = Robolectric.buildActivity(UIOrderDetails.class, new Intent().putExtra("OrderId", delivered)).setup().get();
        // The details page fills in the state asynchronously. Once it shows the completed state,
        // the refund button must be hidden.
        TestShop.waitUntil(() -> "已完成".equals(text(details.findViewById(R.id.order_details_state))));
        assertEquals(View.GONE, details.findViewById(R.id.order_details_refund).getVisibility());
        // Opening the refund page anyway for the completed order ends in the shop's refusal, shown
        // as a toast.
        RefundActivity.startRefund(details, delivered, true);
        next(details, RefundActivity.class);
        TestShop.waitUntil(() -> "订单已完成，不能申请退款".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void moreOrdersComePageByPageUpToTheLast() throws Exception {
        // Eleven unpaid orders, one more than the first page of ten holds, all listed on tab 1.
        for (int i = 0; i < 11; i++) {
            OrdersShop.order(false, "1003", "1");
        }
        OrderListActivity activity = open(1);
        RecyclerView list = orders(activity, 1, 10);
        // An idle scroll state makes the list ask for more, which brings the 11th order. The
        // second idle call, with all eleven shown, leaves the footer at TheEnd.
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        list = orders(activity, 1, 11);
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        assertEquals(LoadingFooter.State.TheEnd, RecyclerViewStateUtils.getFooterViewState(list));
    }

    @Test
    public void anEmptyLaterPageEndsTheList() throws Exception {
        String last = null;
        for (int i = 0; i < 11; i++) {
            last = OrdersShop.order(false, "1003", "1");
        }
        OrderListActivity activity = open(1);
        RecyclerView list = orders(activity, 1, 10);
        // one is paid meanwhile: the second page of the unpaid ones comes back empty
        OrdersShop.pay(last);
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        TestShop.settle();
        // An empty page ends the list in the same way as reaching the last order does.
        assertEquals(LoadingFooter.State.TheEnd, RecyclerViewStateUtils.getFooterViewState(list));
    }

    @Test
    public void aListThatFailsToLoadOffersARetry() throws Exception {
        OrdersShop.order(true, "1001", "1");
        // The token is kept so it can be restored. With an empty token, the list's first load
        // fails.
        String token = Session.getInstance().getToken();
        Session.getInstance().setToken("");
        OrderListActivity activity = open(0);
        final View page = ((OrderListViewPagerAdapter) ((ViewPager) activity.findViewById(R.id.orderlist_vp)).getAdapter()).getItem(0).getView();
        // The wait looks for the retry view, which must exist before it can be clicked.
        TestShop.waitUntil(() -> page.findViewById(R.id.failed_refresh) != null);
        assertEquals("服务器开小差了，请稍后再试:1", ShadowToast.getTextOfLatestToast());
        Session.getInstance().setToken(token);
        // With the token restored, retry reloads the tab, which then holds the new order and the
        // seed order.
        page.findViewById(R.id.failed_refresh).performClick();
        orders(activity, 0, 2);
        // Once the load succeeds, the retry view's parent container is hidden.
        assertEquals(View.GONE, ((View) page.findViewById(R.id.failed_refresh).getParent()).getVisibility());
    }
}
