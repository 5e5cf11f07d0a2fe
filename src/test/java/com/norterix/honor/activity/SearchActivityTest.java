/*
 * Robolectric tests for the search page, opened the way the category tab opens it, with the test
 * shop started for suggestions and stopped after each test. Typing fetches suggestions into a
 * RecyclerView. Tapping a suggestion, or the editor's search action, starts the
 * category-and-search result screen with the keyword and finishes the search page.
 * waitForSuggestions and assertSearchOpened are the shared wait and check.
 */
package com.norterix.honor.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.norterix.honor.R;
import com.norterix.honor.TestShop;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The search page with suggestions as the user types. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    private SearchActivity search;
    private EditText edit;
    private RecyclerView suggestions;

    @Before
    public void openSearch() {
        TestShop.start();
        // As the category tab's search box opens it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
        // setup runs create, start and resume, so the views looked up below already exist.
        search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        edit = (EditText) search.findViewById(R.id.search_fragment_edit);
        suggestions = (RecyclerView) search.findViewById(R.id.search_fragment_suggestions);
    }

    @After
    public void stopShop() {
        TestShop.stop();
    }

    private void waitForSuggestions() {
        // Suggestions arrive asynchronously, so the test waits for the adapter count first.
        TestShop.waitUntil(() -> suggestions.getAdapter().getItemCount() > 0);
        TestShop.settle();
        // Settling and then idling the main looper for 50 ms lets the RecyclerView lay out its
        // rows, so getChildAt returns them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private void assertSearchOpened(String keyword) {
        // getNextStartedActivity removes the intent it returns, so each started search can be
        // checked only once.
        Intent result = shadowOf(search).getNextStartedActivity();
        assertEquals(CategoryResultAndSearchResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(keyword, result.getStringExtra("sousuoguanjianci"));
        assertTrue(result.getBooleanExtra("categoryID", false));
        // Starting the result screen also finishes the search page.
        assertTrue(search.isFinishing());
    }

    @Test
    public void typingShowsSuggestionsAndATapSearchesIt() {
        edit.setText("苹果");
        waitForSuggestions();
        TextView first = (TextView) suggestions.getChildAt(0);
        assertEquals("烟台红富士苹果", first.getText().toString());

        // Clearing the box clears them; a tap on one searches it.
        edit.setText("");
        // Emptying the box clears the adapter at once, with no wait.
        assertEquals(0, suggestions.getAdapter().getItemCount());
        edit.setText("香梨");
        waitForSuggestions();
        first = (TextView) suggestions.getChildAt(0);
        assertEquals("库尔勒香梨", first.getText().toString());
        first.performClick();
        assertSearchOpened("库尔勒香梨");
    }

    @Test
    public void submitSearchesTheTypedWordButNotAnEmptyOne() {
        // The box is empty, so the search action only shows the empty-keyword toast: nothing
        // starts and the page stays open.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(search.getString(R.string.catalog_search_keyword_empty), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(search).getNextStartedActivity());
        assertFalse(search.isFinishing());

        // The spaces around the word are trimmed before the keyword is sent, as the next check
        // shows.
        edit.setText(" 牛奶 ");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertSearchOpened("牛奶");
    }
}
