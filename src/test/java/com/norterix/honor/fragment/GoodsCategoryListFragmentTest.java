/*
 * Robolectric tests of MainActivity's category tab against the local test shop, which the @After
 * hook stops. openCategoryTab builds the activity, switches to the second bottom tab and runs the
 * main looper, and waitForRows polls until the category rows exist. The first test checks the
 * levels and the intents that a child, the banner and the search box start. The second starts and
 * at once stops the shop so the first load fails, then restarts it and retries.
 */
package com.norterix.honor.fragment;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norterix.honor.R;
import com.norterix.honor.TestShop;
import com.norterix.honor.activity.CategoryResultAndSearchResultActivity;
import com.norterix.honor.activity.MainActivity;
import com.norterix.honor.activity.SearchActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.norterix.honor.cartfour.CartScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The category tab of MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class GoodsCategoryListFragmentTest {

    @After
    public void stopShop() {
        TestShop.stop();
    }

    private static MainActivity openCategoryTab() {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.bottom_bar_linear2).performClick();
        // Idling the main looper runs the tab switch and its posted work before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static void waitForRows(final MainActivity main) {
        // Each poll advances the main looper by 20 ms so posted work runs, and ends once the first
        // section row exists.
        TestShop.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return main.findViewById(R.id.categoryline_section1) != null;
        });
    }

    @Test
    public void tabOneShowsTheLevelsAndOpensResultsAndSearch() {
        TestShop.start();
        MainActivity main = openCategoryTab();
        waitForRows(main);
        // currentIndex 1 is the tab opened through bottom_bar_linear2.
        assertEquals(1, main.currentIndex);
        RecyclerView first = (RecyclerView) main.findViewById(R.id.firstclass_ids);
        assertEquals(3, first.getAdapter().getItemCount());
        assertEquals("苹果梨", text(main.getWindow().getDecorView(), R.id.categoryline_section1_title));

        // Another first level shows its own groups on the right.
        first.getChildAt(1).performClick();
        // 50 ms of looper time lets the right pane redraw for the second first level.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals("米面粮油", text(main.getWindow().getDecorView(), R.id.layout_category_title));

        // A child opens the result list of its category.
        main.findViewById(R.id.categoryline_section1).performClick();
        Intent result = shadowOf(main).getNextStartedActivity();
        assertEquals(CategoryResultAndSearchResultActivity.class.getName(), result.getComponent().getClassName());
        // getBooleanExtra defaults to true here, so the assertion passes only if categoryID is
        // sent and false.
        assertEquals("c211", result.getStringExtra("category_result_category_id"));
        assertFalse(result.getBooleanExtra("categoryID", true));

        // The banner goes through its link (type 2: a category), the search box to the search page.
        RecyclerView second = (RecyclerView) main.findViewById(R.id.sencodeclass_ids);
        // The first item of the second-level list is the banner; its link of type 2 opens the
        // results for c21.
        second.getChildAt(0).performClick();
        assertEquals("c21", shadowOf(main).getNextStartedActivity().getStringExtra("category_result_category_id"));
        main.findViewById(R.id.category_edit_text).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFailedLoadShowsTheRetryViewAndRetryLoads() {
        TestShop.start();
        // Stopping right after starting leaves no server, so the tab's first load fails.
        TestShop.stop();
        final MainActivity main = openCategoryTab();
        TestShop.waitUntil(() -> main.findViewById(R.id.category_loadfailed).getVisibility() == View.VISIBLE);
        assertTrue(ShadowToast.showedToast(main.getString(R.string.server_error_2)));
        assertEquals(View.GONE, main.findViewById(R.id.category_loadsuccess).getVisibility());

        TestShop.start();
        // The failed view is itself the retry button.
        main.findViewById(R.id.category_loadfailed).performClick();
        waitForRows(main);
        assertEquals(View.GONE, main.findViewById(R.id.category_loadfailed).getVisibility());
        assertTrue(main.findViewById(R.id.category_loadsuccess).isShown());
    }
}
