/*
 * Robolectric tests for CategoryResultAndSearchResultActivity, run against the local test shop on
 * a screen tall enough that every row is laid out. Each test builds the activity from the intent
 * its own static starters produce, waits for the first rows or the failure view, then reads prices
 * and names straight from the RecyclerView's child views. The fields controller, list and rows are
 * set by open (or inline in the pause test) and shared by every helper, so open must run before
 * row, texts, tapTab or priceArrow. Some tests rewrite or delay the shop's answers through
 * TestShop.answers to steer sorting, timing and prices.
 */
package com.norterix.honor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.github.jdsjlzx.util.RecyclerViewStateUtils;
import com.github.jdsjlzx.view.LoadingFooter;
import com.norterix.honor.R;
import com.norterix.honor.TestShop;
import com.norterix.honor.gooddetailsfour.UIGoodDetailsFour;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The result list of a category or a keyword (on a tall screen, so every row is laid out). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class CategoryResultAndSearchResultActivityTest {
    /**
     * Kept so a test can pause and resume the same instance or hand it a new intent, as a
     * singleTask screen would receive one.
     */
    private ActivityController<CategoryResultAndSearchResultActivity> controller;
    private CategoryResultAndSearchResultActivity list;
    private RecyclerView rows;

    @After
    public void stopShop() {
        TestShop.stop();
    }

    /** Opens the list with the intent its starter sends (the category tab, the search page). */
    private static Intent starterIntent(boolean search, String value) {
        // A throwaway plain Activity acts as the caller, so the intent can be captured from its
        // shadow and the list gets exactly the extras that startSearch or startCategory put in.
        Activity caller = Robolectric.buildActivity(Activity.class).create().get();
        if (search) {
            CategoryResultAndSearchResultActivity.startSearch(caller, value);
        } else {
            CategoryResultAndSearchResultActivity.startCategory(caller, value);
        }
        // Returns the intent the starter launched; Robolectric gives null here if nothing was
        // started.
        return shadowOf(caller).getNextStartedActivity();
    }

    private void open(boolean search, String value) {
        // setup runs the whole create-to-resume sequence, so the first page request is already
        // under way before waitForRows.
        controller = Robolectric.buildActivity(CategoryResultAndSearchResultActivity.class, starterIntent(search, value)).setup();
        list = controller.get();
        rows = (RecyclerView) list.findViewById(R.id.activity_category_and_search_result_recyclerView);
        waitForRows();
    }

    private void waitForRows() {
        // Stops on either goods in the inner adapter or a shown failure layout, so a failed first
        // page ends the wait instead of stalling; aFailedFirstPageOffersRetry depends on that
        // second condition.
        TestShop.waitUntil(() -> goods().getItemCount() > 0 || list.findViewById(R.id.activity_failed).isShown());
        TestShop.settle();
        // The short idle lets posted layout passes run, so the child views that row and texts read
        // exist.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** The list's own rows, without the load-more wrapper's header and footer. */
    private RecyclerView.Adapter goods() {
        // The inner adapter leaves out the load-more wrapper's header and footer, so counts such
        // as 20 and 22 below are goods only.
        return ((LRecyclerViewAdapter) rows.getAdapter()).getInnerAdapter();
    }

    /** The index-th goods row on screen. */
    private View row(int index) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Only children holding the goods item layout count down the index, and the
            // post-decrement means index 1 returns the second goods row; a footer child is
            // skipped, and null comes back when fewer goods rows are on screen.
            if (rows.getChildAt(i).findViewById(R.id.item_category_and_search_result) != null && index-- == 0) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    /** The user scrolls to the last row and lets go. */
    private void scrollToTheEnd() {
        // The position comes from the wrapper adapter, so the last position is the footer, not the
        // last goods row.
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        // After the scroll settles, the direct IDLE callback stands in for the finger lifting; the
        // paging test relies on it to ask for the next page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        ((LRecyclerView) rows).onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
    }

    private List<String> texts(int id) {
        List<String> out = new ArrayList<String>();
        // Only laid-out children are read, in screen order, which is why the tall-screen qualifier
        // matters: a row scrolled off would be missing from the list.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView text = (TextView) rows.getChildAt(i).findViewById(id);
            if (text != null) {
                out.add(text.getText().toString());
            }
        }
        return out;
    }

    /**
     * Clicks the tab's own view, the custom view's parent, so the activity's tab click handling
     * runs, then waits for the reloaded rows.
     */
    private void tapTab(int position) {
        TabLayout tabs = (TabLayout) list.findViewById(R.id.activity_category_and_search_result_tabLayout);
        ((View) tabs.getTabAt(position).getCustomView().getParent()).performClick();
        waitForRows();
    }

    private int priceArrow() {
        TabLayout tabs = (TabLayout) list.findViewById(R.id.activity_category_and_search_result_tabLayout);
        // Tab 2 is the price tab; its arrow icon shows the current price direction.
        ImageView icon = (ImageView) tabs.getTabAt(2).getCustomView().findViewById(R.id.item_tab_price_icon);
        // Identifies which mipmap the drawable was built from, so up, down and normal can be
        // compared by resource id.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aCategoryIsListedBySalesThenByPriceBothWays() {
        TestShop.start();
        open(false, "c111");
        // Sales order as the shop sends it, with prices unsorted.
        assertEquals(Arrays.asList("¥12.80", "¥55.00", "¥19.90"), texts(R.id.item_category_and_search_result_price));

        // First price tap sorts low to high with the up arrow; the second flips to high to low
        // with the down arrow; tab 1 then resets the arrow to normal.
        tapTab(2);
        assertEquals(Arrays.asList("¥12.80", "¥19.90", "¥55.00"), texts(R.id.item_category_and_search_result_price));
        assertEquals(R.mipmap.up, priceArrow());
        tapTab(2);
        assertEquals(Arrays.asList("¥55.00", "¥19.90", "¥12.80"), texts(R.id.item_category_and_search_result_price));
        assertEquals(R.mipmap.down, priceArrow());
        tapTab(1);
        assertEquals(Arrays.asList("库尔勒香梨", "烟台红富士苹果", "烟台红富士苹果"), texts(R.id.item_category_and_search_result_name));
        assertEquals(R.mipmap.normal, priceArrow());

        // Price again starts low to high.
        tapTab(2);
        assertEquals("¥12.80", texts(R.id.item_category_and_search_result_price).get(0));
    }

    @Test
    public void aListTheShopSortsByPriceIsShownInThatDirection() {
        TestShop.start();
        // Rewrites the answer's Sort value from 5 to 3; the list then opens high to low with the
        // down arrow, so its starting direction follows the value the shop returns.
        TestShop.answers("norterix.mapi.v4.commodity.list.get", text -> text.replace("\"Sort\":\"5\"", "\"Sort\":\"3\""));
        open(false, "c111");
        assertEquals(Arrays.asList("¥55.00", "¥19.90", "¥12.80"), texts(R.id.item_category_and_search_result_price));
        assertEquals(R.mipmap.down, priceArrow());
    }

    @Test
    public void scrollingLoadsTheNextPageUntilTheLast() {
        TestShop.start();
        open(false, "c221");
        // The first page holds 20 goods; one scroll brings the last page of 2, for 22, and the
        // footer returns to Normal.
        assertEquals(20, goods().getItemCount());
        scrollToTheEnd();
        waitForRows();
        assertEquals(22, goods().getItemCount());
        assertEquals(LoadingFooter.State.Normal, RecyclerViewStateUtils.getFooterViewState(rows));

        // On the last page a further scroll only shows the end.
        scrollToTheEnd();
        // On the last page the footer moves to TheEnd, and after settling the count is still 22,
        // so no further page was added.
        assertEquals(LoadingFooter.State.TheEnd, RecyclerViewStateUtils.getFooterViewState(rows));
        TestShop.settle();
        assertEquals(22, goods().getItemCount());
    }

    @Test
    public void aFirstPageLeftWhileLoadingIsListedOnReturn() {
        TestShop.start();
        // The latch holds the shop's answer back, so the response arrives only after the screen is
        // paused.
        CountDownLatch away = new CountDownLatch(1);
        TestShop.answers("norterix.mapi.v4.commodity.list.get", text -> {
            try {
                // The wait gives up after 10 seconds and the answer goes out anyway, so a missed
                // countDown slows the test rather than hanging it.
                away.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            return text;
        });
        controller = Robolectric.buildActivity(CategoryResultAndSearchResultActivity.class, starterIntent(false, "c111")).setup();
        list = controller.get();
        rows = (RecyclerView) list.findViewById(R.id.activity_category_and_search_result_recyclerView);
        // The user leaves while the first page is on its way, and comes back.
        controller.pause();
        // Released after pause: the first page lands while the screen is in the background, and
        // resume must still list its 3 goods.
        away.countDown();
        TestShop.settle();
        controller.resume();
        waitForRows();
        assertEquals(3, texts(R.id.item_category_and_search_result_name).size());
    }

    @Test
    public void plusAddsToTheCartAndARowOpensItsDetails() {
        TestShop.start();
        open(false, "c113");
        // The sold-out banana comes first (best seller); its "+" adds nothing.
        assertEquals(Arrays.asList("海南香蕉", "泰国金枕榴莲"), texts(R.id.item_category_and_search_result_name));
        View soldOut = row(0);
        assertTrue(soldOut.findViewById(R.id.item_category_and_search_result_state).isShown());
        // The sold-out row's "+" is clicked and the looper idles a second; the badge staying GONE
        // shows nothing was added.
        soldOut.findViewById(R.id.item_category_and_search_result_add_cart_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView badge = (TextView) list.findViewById(R.id.activity_category_and_search_result_cart_num);
        assertEquals(View.GONE, badge.getVisibility());

        // The second row, 泰国金枕榴莲, is added once, which shows the badge with "1".
        row(1).findViewById(R.id.item_category_and_search_result_add_cart_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(badge.isShown());
        assertEquals("1", badge.getText().toString());

        // Tapping the row itself, not its "+", opens the details page for commodity 1006.
        row(1).performClick();
        Intent details = shadowOf(list).getNextStartedActivity();
        assertEquals(UIGoodDetailsFour.class.getName(), details.getComponent().getClassName());
        assertEquals("1006", details.getStringExtra("CommodityId"));
    }

    @Test
    public void aSearchWithoutGoodsShowsTheMessageAndGuessYouLike() {
        TestShop.start();
        open(true, "不存在的东西");
        // Each poll idles the main looper 20 ms, so work posted after the empty result can run and
        // inflate the guess-you-like grid.
        TestShop.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return list.findViewById(R.id.item_cart_guess_gv) != null;
        });
        assertEquals(Arrays.asList("没有搜索到“不存在的东西”相关商品，换个商品试试吧"), texts(R.id.item_commodity_and_category_search_tv));
        RecyclerView guess = (RecyclerView) list.findViewById(R.id.item_cart_guess_gv);
        assertTrue(guess.getAdapter().getItemCount() > 0);
        assertEquals(View.GONE, list.findViewById(R.id.relayEmpty_cart).getVisibility());
    }

    @Test
    public void aGuessedGoodsWithoutAPriceIsNotAdded() {
        TestShop.start();
        // Every CommodityPrice in the guess answer is emptied; tapping that goods' cart button
        // then leaves the badge GONE.
        TestShop.answers("norterix.mapi.v3.commodity.guessyoulike.get", text -> text.replaceAll("\"CommodityPrice\":\"[^\"]*\"", "\"CommodityPrice\":\"\""));
        open(true, "不存在的东西");
        TestShop.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return list.findViewById(R.id.item_cart_guess_goods_cartbtn) != null;
        });
        list.findViewById(R.id.item_cart_guess_goods_cartbtn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, list.findViewById(R.id.activity_category_and_search_result_cart_num).getVisibility());
    }

    @Test
    public void aNewSearchFromTheSearchBoxReplacesTheList() {
        TestShop.start();
        open(false, "c111");
        tapTab(2);
        // The search box opens the search page rather than editing in place; the new keyword comes
        // back through newIntent.
        list.findViewById(R.id.search_edit_text).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        // The search page sends the keyword to this same screen (singleTask): it starts over.
        controller.newIntent(starterIntent(true, "牛奶"));
        waitForRows();
        assertEquals("牛奶", ((TextView) list.findViewById(R.id.search_edit_text)).getText().toString());
        // 价格 was chosen: the answer that selects 销量 again is not listed beside its reload
        assertEquals(2, goods().getItemCount());
        for (String name : texts(R.id.item_category_and_search_result_name)) {
            assertTrue(name, name.contains("牛奶"));
        }
    }

    @Test
    public void aSortedSearchReachingTheOpenListKeepsItsSort() {
        TestShop.start();
        open(false, "c111");
        // A shop page asks for 牛奶 by price, low to high, while the list is open.
        Activity page = Robolectric.buildActivity(Activity.class).create().get();
        // Sort 2 asks for price low to high, and the list replaced through newIntent shows 35.00
        // before 65.00.
        CategoryResultAndSearchResultActivity.startSearchSorted(page, "牛奶", 2);
        controller.newIntent(shadowOf(page).getNextStartedActivity());
        waitForRows();
        assertEquals(Arrays.asList("¥35.00", "¥65.00"), texts(R.id.item_category_and_search_result_price));
    }

    @Test
    public void aFailedFirstPageOffersRetry() {
        TestShop.start();
        // Stopping the shop before opening makes the first page fail, so waitForRows returns on
        // the failure view.
        TestShop.stop();
        open(false, "c111");
        assertTrue(list.findViewById(R.id.activity_failed).isShown());

        TestShop.start();
        list.findViewById(R.id.failed_refresh).performClick();
        waitForRows();
        assertEquals(View.GONE, list.findViewById(R.id.activity_failed).getVisibility());
        assertEquals(3, texts(R.id.item_category_and_search_result_name).size());
        // Retry reloads in place: the 3 rows come back and no activity is started.
        assertNull(shadowOf(list).getNextStartedActivity());
    }
}
