/*
 * Drives the History list screens end to end under Robolectric, against the local HistoryServer
 * that serve() starts once per class. Each test opens the first home cell, whose Tab shows its
 * Events list, and then switches to July 20 through the date header. The tests check the row order
 * that follows from the server's year sort, the Oldest and Newest toggles, the Births and Deaths
 * tabs, the per-row Options actions, the list menu, an empty day and a refused connection. Lists
 * fill from downloads that end asynchronously, so every action that loads is followed by
 * Screens.awaitDownload before rows are read.
 */
package com.garsatro.thisdayinhistory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.MenuItem;
import android.widget.GridView;
import android.widget.TabHost;
import android.widget.TextView;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * The two rows expected for July 20; in the default newest-first order Viking, 1976, comes
     * before Apollo, 1969.
     */
    static final String VIKING = "1976 - The Viking 1 lander touches down on Mars";
    static final String APOLLO = "1969 - Apollo 11 lands on the Moon; Neil Armstrong and Buzz Aldrin walk on its surface";

    @BeforeClass
    public static void serve() throws Exception {
        Screens.serve();
    }

    /**
     * Shared with TabTest: opens home cell 0, lets pickDate wait out today's list, then switches
     * to July 20; month 6 is July because the picker counts months from 0.
     */
    static History worldEventsOfJuly20() throws Exception {
        History events = Screens.current(Screens.openCategory(Screens.startMain(), 0));
        Screens.pickDate(events, 2001, 6, 20);
        return events;
    }

    @Test
    public void pickedDayListsEventsNewestFirst() throws Exception {
        History events = worldEventsOfJuly20();
        // HistoryServer sorts by year descending unless o is 2, so 1976 precedes 1969; the header
        // pads the date with three spaces inside the arrows.
        assertEquals(List.of(VIKING, APOLLO), Screens.rows(events));
        assertEquals("<   July 20   >", ((TextView) events.findViewById(R.id.TextViewDate)).getText().toString());
    }

    @Test
    public void oldestAndNewestReorderAndMoveHighlight() throws Exception {
        History events = worldEventsOfJuly20();
        // Each toggle starts a fresh download, hence the wait before reading rows; the chosen icon
        // gets a GradientDrawable background and the other falls back to a ColorDrawable.
        events.findViewById(R.id.OldestIcon).performClick();
        Screens.awaitDownload();
        assertEquals(APOLLO, Screens.rows(events).get(0));
        assertTrue(events.findViewById(R.id.OldestIcon).getBackground() instanceof GradientDrawable);
        assertTrue(events.findViewById(R.id.NewestIcon).getBackground() instanceof ColorDrawable);

        events.findViewById(R.id.NewestIcon).performClick();
        Screens.awaitDownload();
        assertEquals(VIKING, Screens.rows(events).get(0));
        assertTrue(events.findViewById(R.id.NewestIcon).getBackground() instanceof GradientDrawable);
        assertTrue(events.findViewById(R.id.OldestIcon).getBackground() instanceof ColorDrawable);
    }

    @Test
    public void birthsAndDeathsTabsListTheirOwnDay() throws Exception {
        History events = worldEventsOfJuly20();
        // The tab host lives in the parent Tab activity, not in the list; setting tab 1 or 2
        // starts that tab's History, which loads its own rows for July 20, as the expected births
        // and deaths show.
        TabHost tabHost = ((Tab) events.getParent()).findViewById(android.R.id.tabhost);
        tabHost.setCurrentTab(1);
        // Read again after each switch, since the Tab's current child changes with the tab.
        History births = Screens.current((Tab) events.getParent());
        Screens.awaitDownload();
        assertEquals(List.of("1919 - Edmund Hillary, New Zealand mountaineer", "1304 - Petrarch, Italian poet"),
                Screens.rows(births));
        tabHost.setCurrentTab(2);
        History deaths = Screens.current((Tab) events.getParent());
        Screens.awaitDownload();
        assertEquals(List.of("1973 - Bruce Lee, martial artist and actor", "1937 - Guglielmo Marconi, Italian inventor of radio"),
                Screens.rows(deaths));
    }

    /**
     * Taps a row, which opens the Options list, clicks the entry titled action and returns the
     * next intent queued, null when the action starts nothing; getNextStartedActivity removes what
     * it returns, so each call sees only its own intent, and a title that matches no entry clicks
     * nothing.
     */
    private static Intent tapItemAction(History list, int row, String action) {
        GridView grid = list.findViewById(R.id.GridView02);
        grid.performItemClick(grid.getChildAt(row), row, row);
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Options", shadowOf(options).getTitle().toString());
        for (int i = 0; i < shadowOf(options).getAdapter().getCount(); i++) {
            if (((MenuItem) shadowOf(options).getAdapter().getItem(i)).getTitle().equals(action)) {
                shadowOf(options).clickOnItem(i);
            }
        }
        return shadowOf(list).getNextStartedActivity();
    }

    @Test
    public void itemActionsShareCopyAndSearchTheTappedItem() throws Exception {
        History events = worldEventsOfJuly20();
        Intent share = tapItemAction(events, 0, "Share");
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser wraps the send intent in EXTRA_INTENT; its text is the row, a space and the
        // app's link.
        assertEquals(VIKING + " http://history-app.example/thisdayinhistory",
                share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));

        // Copy starts no activity, so null comes back; it writes the bare row to the clipboard and
        // shows a toast.
        assertNull(tapItemAction(events, 0, "Copy"));
        assertEquals(VIKING, clipboardText(events));
        assertEquals("Text copied to clipboard.", ShadowToast.getTextOfLatestToast());

        Intent google = tapItemAction(events, 0, "Search On Google");
        assertEquals(Intent.ACTION_VIEW, google.getAction());
        // The row text travels as the q query parameter of the search link.
        assertEquals(VIKING, google.getData().getQueryParameter("q"));
    }

    private static String clipboardText(Activity activity) {
        // Text of the first item of the primary clip; with nothing copied getPrimaryClip gives
        // null and this throws NullPointerException.
        return activity.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void listMenuCopiesSharesRatesAndLeaves() throws Exception {
        History events = worldEventsOfJuly20();
        Tab tab = (Tab) events.getParent();
        shadowOf(events).clickMenuItem(R.id.ic_menu_copy);
        // The menu's Copy takes every row, each followed by a newline, unlike the row action,
        // which copies one title without one.
        assertEquals(VIKING + "\n" + APOLLO + "\n", clipboardText(events));
        shadowOf(events).clickMenuItem(R.id.ic_menu_share);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(events).getNextStartedActivity().getAction());
        shadowOf(events).clickMenuItem(R.id.ic_menu_more);
        assertEquals("http://history-app.example/moreapps-thisdayinhistory", shadowOf(events).getNextStartedActivity().getDataString());
        shadowOf(events).clickMenuItem(R.id.ic_menu_rate);
        // Rate shows a dialog and starts nothing, so the next intent read belongs to the search
        // item.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        shadowOf(events).clickMenuItem(R.id.ic_menu_search);
        assertEquals(Search.class.getName(), shadowOf(events).getNextStartedActivity().getComponent().getClassName());
        // The list's finish() reaches its parent Tab through HostActivity, so the whole category
        // screen closes when Search opens.
        assertTrue(tab.isFinishing());

        // A new screen is needed because the first one is finishing; Home finishes its parent Tab
        // the same way.
        History other = worldEventsOfJuly20();
        shadowOf(other).clickMenuItem(R.id.ic_menu_home);
        assertTrue(other.getParent().isFinishing());
    }

    @Test
    public void dayWithoutItemsSaysSo() throws Exception {
        History events = Screens.current(Screens.openCategory(Screens.startMain(), 0));
        // January 2 has no items in the server's data, so no rows come back and a toast names the
        // date.
        Screens.pickDate(events, 2001, 0, 2);
        assertEquals(0, Screens.rows(events).size());
        assertEquals("No results for January 2, please try change date.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreachableServerIsRetriedThenReported() throws Exception {
        String port = System.getProperty("http.proxyPort");
        // The app's HTTP goes through the proxy port that the build names; with port 1 no listener
        // answers, so every connection fails.
        System.setProperty("http.proxyPort", "1");
        try {
            Screens.openCategory(Screens.startMain(), 0);
            Screens.awaitDownload();
            assertEquals("Connection to the server is not possible. Please try again later.", ShadowToast.getTextOfLatestToast());
        } finally {
            // Restored in finally so that later tests reach the server again; setProperty throws
            // on a null value, so the property must have been set.
            System.setProperty("http.proxyPort", port);
        }
    }
}
