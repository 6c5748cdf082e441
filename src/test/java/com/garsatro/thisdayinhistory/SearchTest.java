/*
 * Tests the Search screen reached from Main's menu: a word and a category spinner position go in,
 * the Search button queues a Tab intent, and the test builds that Tab to check the result list
 * fetched from the HistoryServer that serve() starts. Input shorter than three characters is
 * refused before any intent is queued.
 */
package com.garsatro.thisdayinhistory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @BeforeClass
    public static void serve() throws Exception {
        Screens.serve();
    }

    /**
     * Shared with MainTest: the Search screen is built from the intent that Main's search item
     * queued.
     */
    static Search openSearch() {
        Main main = Screens.startMain();
        shadowOf(main).clickMenuItem(R.id.ic_menu_search);
        return Robolectric.buildActivity(Search.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /**
     * Fills the form, taps Search and returns the queued intent, null when the input was refused.
     */
    private static Intent search(Search search, String text, int category) {
        ((EditText) search.findViewById(R.id.editTextHistory)).setText(text);
        ((Spinner) search.findViewById(R.id.spinner)).setSelection(category);
        search.findViewById(R.id.SearchButton).performClick();
        return shadowOf(search).getNextStartedActivity();
    }

    @Test
    public void wordInCategoryListsMatchesWithoutTabStrip() throws Exception {
        // Position 5 picks deaths: the Tab's title reads Deaths and both rows are deaths.
        Intent results = search(openSearch(), "president", 5);
        Tab tab = Robolectric.buildActivity(Tab.class, results).setup().get();
        assertEquals("Deaths", tab.getTitle().toString());
        // A result list needs no tab switching, so all three indicators are GONE.
        for (int i = 0; i < 3; i++) {
            assertEquals(View.GONE, tab.getTabWidget().getChildAt(i).getVisibility());
        }
        History list = Screens.current(tab);
        Screens.awaitDownload();
        assertEquals("Search result for: president", ((TextView) list.findViewById(R.id.TextViewDate)).getText().toString());
        // Newest first, 1831 before 1826, as in the day lists.
        assertEquals(List.of("1831 - James Monroe, 5th President of the United States",
                "1826 - Thomas Jefferson, 3rd President of the United States"), Screens.rows(list));
    }

    @Test
    public void searchWithoutResultsSaysSoAndCloses() throws Exception {
        // No item matches, so once the download ends the Tab shows a toast and finishes itself.
        Tab tab = Robolectric.buildActivity(Tab.class, search(openSearch(), "moon", 2)).setup().get();
        Screens.awaitDownload();
        assertEquals("Sorry your search returned no results, please try again.", ShadowToast.getTextOfLatestToast());
        assertTrue(tab.isFinishing());
    }

    @Test
    public void emptyOrShortInputIsRefused() {
        Search search = openSearch();
        // An empty word is refused with no intent queued; two letters are refused as well, three
        // being the minimum.
        assertNull(search(search, "", 0));
        assertEquals("Please type some text.", ShadowToast.getTextOfLatestToast());
        assertNull(search(search, "ab", 0));
        assertEquals("Please type word with minimum tree characters.", ShadowToast.getTextOfLatestToast());
    }
}
