package com.norterix.honor.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.github.jdsjlzx.util.RecyclerViewStateUtils;
import com.github.jdsjlzx.view.LoadingFooter;
import com.norterix.entity.Session;
import com.norterix.entity.model.Commodity;
import com.norterix.honor.R;
import com.norterix.honor.TestShop;
import com.norterix.honor.UIOrderEdit;
import com.norterix.honor.UIOrderSuccee;
import com.norterix.honor.UIPublishComment;
import com.norterix.honor.UITrack;
import com.norterix.honor.adapter.OrderListViewPagerAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.norterix.honor.cartfour.CartScreens.next;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderListActivityTest {

    @Before
    public void shop() {
        TestShop.start();
        TestShop.login("test", "123456");
    }

    @After
    public void stop() {
        TestShop.stop();
    }

    /** The order list as the account page opens it, on the given tab. */
    static OrderListActivity open(int tab) {
        Activity account = Robolectric.buildActivity(Activity.class).setup().get();
        OrderListActivity.launch(account, tab);
        return next(account, OrderListActivity.class);
    }

    /** The list of a tab, laid out, once it shows the given number of orders. */
    static RecyclerView orders(OrderListActivity activity, final int tab, final int count) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.orderlist_vp);
        View page = ((OrderListViewPagerAdapter) pager.getAdapter()).getItem(tab).getView();
        final RecyclerView list = (RecyclerView) page.findViewById(R.id.recycler_list_order);
        TestShop.waitUntil(() -> ((LRecyclerViewAdapter) list.getAdapter()).getInnerAdapter().getItemCount() == count);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    /** A view of the order in row i (row 0 of the list is the refresh header). */
    static View row(RecyclerView list, int i, int id) {
        return list.getChildAt(i + 1).findViewById(id);
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void ordersShowUnderTheirTabsAndBuyAgainFillsTheCart() throws Exception {
        OrdersShop.order(true, "1001", "2");
        OrdersShop.order(false, "1003", "1");
        OrderListActivity activity = open(0);
        // the seed user's delivered order comes last
        RecyclerView all = orders(activity, 0, 3);
        assertEquals("待付款", text(row(all, 0, R.id.txtSerialtext_orderlist_item)));
        assertEquals(View.VISIBLE, row(all, 0, R.id.order_payment_btn).getVisibility());
        assertEquals("待收货", text(row(all, 1, R.id.txtSerialtext_orderlist_item)));
        assertEquals(View.GONE, row(all, 1, R.id.order_payment_btn).getVisibility());
        assertEquals("已完成", text(row(all, 2, R.id.txtSerialtext_orderlist_item)));
        row(all, 0, R.id.order_payment_btn).performClick();
        assertEquals(UIOrderSuccee.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // an unpaid order can be modified, a paid one not
        assertEquals(View.GONE, row(all, 1, R.id.order_modify_btn).getVisibility());
        row(all, 0, R.id.order_modify_btn).performClick();
        assertEquals(UIOrderEdit.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        row(all, 1, R.id.order_track_btn).performClick();
        assertEquals(UITrack.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.order_list_wait_payment).performClick();
        RecyclerView toPay = orders(activity, 1, 1);
        assertEquals(text(row(all, 0, R.id.txtSerialNum_orderlist_item)), text(row(toPay, 0, R.id.txtSerialNum_orderlist_item)));

        row(all, 1, R.id.order_buyagain_btn).performClick();
        next(activity, BackCartActivity.class);
        TestShop.waitUntil(() -> Session.getInstance().getCart() != null);
        Commodity line = Session.getInstance().getCart().getPromotionGroups().get(0).getCommoditys().get(0);
        assertEquals("1001", line.getCommodityId());
        assertEquals("2", line.getCommodityAmount());
        assertEquals("1", line.getSelected());
    }

    @Test
    public void eachTabAsksForItsKindAndAnEmptyOneShowsWhatAllBuy() throws Exception {
        OrdersShop.order(true, "1001", "1");
        OrderListActivity activity = open(2);
        assertEquals("待收货", text(row(orders(activity, 2, 1), 0, R.id.txtSerialtext_orderlist_item)));
        // 待评价: the seed user's delivered order, whose 评价 opens the comment page
        activity.findViewById(R.id.order_list_wait_appraised).performClick();
        View vote = row(orders(activity, 3, 1), 0, R.id.order_vote_btn);
        assertEquals("评价晒单", text(vote));
        vote.performClick();
        Intent comment = shadowOf(activity).getNextStartedActivity();
        assertEquals(UIPublishComment.class.getName(), comment.getComponent().getClassName());
        assertEquals("评价晒单", comment.getStringExtra("PageTitle"));

        activity.findViewById(R.id.order_list_wait_payment).performClick();
        final View page = ((OrderListViewPagerAdapter) ((ViewPager) activity.findViewById(R.id.orderlist_vp)).getAdapter()).getItem(1).getView();
        TestShop.waitUntil(() -> page.findViewById(R.id.list_empty_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.findViewById(R.id.recycler_list_order).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.alltobuy_title).getVisibility());
        assertEquals(6, ((RecyclerView) page.findViewById(R.id.item_cart_guess_gv)).getAdapter().getItemCount());
    }

    @Test
    public void moreOrdersComePageByPageUpToTheLast() throws Exception {
        for (int i = 0; i < 11; i++) {
            OrdersShop.order(false, "1003", "1");
        }
        OrderListActivity activity = open(1);
        RecyclerView list = orders(activity, 1, 10);
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        list = orders(activity, 1, 11);
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        assertEquals(LoadingFooter.State.TheEnd, RecyclerViewStateUtils.getFooterViewState(list));
    }

    @Test
    public void aListThatFailsToLoadOffersARetry() throws Exception {
        OrdersShop.order(true, "1001", "1");
        String token = Session.getInstance().getToken();
        Session.getInstance().setToken("");
        OrderListActivity activity = open(0);
        final View page = ((OrderListViewPagerAdapter) ((ViewPager) activity.findViewById(R.id.orderlist_vp)).getAdapter()).getItem(0).getView();
        TestShop.waitUntil(() -> page.findViewById(R.id.failed_refresh) != null);
        assertEquals("服务器开小差了，请稍后再试:1", ShadowToast.getTextOfLatestToast());
        Session.getInstance().setToken(token);
        page.findViewById(R.id.failed_refresh).performClick();
        orders(activity, 0, 2);
        assertEquals(View.GONE, ((View) page.findViewById(R.id.failed_refresh).getParent()).getVisibility());
    }
}
