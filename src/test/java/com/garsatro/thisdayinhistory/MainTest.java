/*
 * Tests the launcher Main under Robolectric: its nine-cell category grid and the Tab intent each
 * cell queues, the options menu that Main and Search share, and the rate prompt raised on the
 * third and sixth starts. The prompt's schedule lives in default shared preferences, numStartsApp
 * counting starts and showRateDialogOnStart switching the prompt off. startMainTimes moves that
 * count forward by restarting Main and waiting for each start to be stored before looking for a
 * dialog.
 */
package com.garsatro.thisdayinhistory;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @Test
    public void launcherShowsNineCategoriesAndOpensTabForCell() {
        Main main = Screens.startMain();
        GridView grid = main.findViewById(R.id.GridView01);
        // All nine cells, one per category, are laid out as child views.
        assertEquals(9, grid.getChildCount());
        // Passing cell 0's view as convertView checks that the adapter rebinds a recycled view:
        // position 5 must show germany_history, not cell 0's icon.
        View reused = grid.getAdapter().getView(5, grid.getChildAt(0), grid);
        assertEquals(R.drawable.germany_history, shadowOf(((ImageView) reused.findViewById(R.id.icon_image)).getDrawable()).getCreatedFromResId());

        // Robolectric records the Tab intent that the tap queues instead of starting the screen.
        grid.performItemClick(grid.getChildAt(4), 4, 4);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(Tab.class.getName(), started.getComponent().getClassName());
        // Cell 4 carries historyID 13, which HistoryServer reads as region (13 - 1) / 3 = 4, UK,
        // and kind (13 - 1) % 3 = 0, events.
        assertEquals(13, started.getIntExtra("historyID", 0));
    }

    /**
     * Clicks each shared menu item in turn; getNextStartedActivity removes each intent it returns,
     * and Rate and About start nothing, so each read gets the intent of the click just before it.
     */
    private static void assertMenuActions(Activity screen) {
        shadowOf(screen).clickMenuItem(R.id.ic_menu_share);
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("This Day In History"));
        shadowOf(screen).clickMenuItem(R.id.ic_menu_rate);
        assertEquals("Rate This Day In History app", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        shadowOf(screen).clickMenuItem(R.id.ic_menu_more);
        assertEquals("http://history-app.example/moreapps-thisdayinhistory", shadowOf(screen).getNextStartedActivity().getDataString());
        shadowOf(screen).clickMenuItem(R.id.ic_menu_feedback);
        Intent mail = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"info@history-app.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Feedback This Day In History v1.32", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        shadowOf(screen).clickMenuItem(R.id.ic_menu_about);
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        // About opens a MyDialog of type about, titled with Main's app name and showing the same
        // version as the feedback subject.
        assertTrue(about instanceof MyDialog && about.isShowing());
        assertEquals("This Day In History", shadowOf(about).getTitle().toString());
        assertEquals("Version 1.32", shadowOf(about).getMessage().toString());
    }

    @Test
    public void homeAndSearchMenusShareRateMailAndShowAbout() {
        assertMenuActions(Screens.startMain());
        Search search = SearchTest.openSearch();
        assertMenuActions(search);
        // Search's menu is inflated into a RoboMenu to read its first item: titled Home but with
        // the search item's id, and clicking that id finishes Search instead of opening another.
        Menu menu = new RoboMenu(search);
        search.onCreateOptionsMenu(menu);
        assertEquals("Home", menu.getItem(0).getTitle().toString());
        assertEquals(R.id.ic_menu_search, menu.getItem(0).getItemId());
        shadowOf(search).clickMenuItem(R.id.ic_menu_search);
        assertTrue(search.isFinishing());
    }

    /**
     * Starts Main once for each start from the stored numStartsApp plus one up to starts, so calls
     * in one test add up: a stored 3 with starts 6 runs starts 4, 5 and 6, and a count already at
     * starts runs none. Each start waits up to 500 rounds of 10 ms for the stored count to reach
     * it, then idles the main looper so a prompt can show; the result is the latest alert dialog,
     * null when none has shown in this test.
     */
    private static AlertDialog startMainTimes(int starts) throws InterruptedException {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        for (int start = settings.getInt("numStartsApp", 0) + 1; start <= starts; start++) {
            Screens.startMain();
            for (int i = 0; i < 500 && settings.getInt("numStartsApp", 0) < start; i++) {
                Thread.sleep(10);
            }
            Screens.idle();
        }
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void everyThirdStartAsksToRateUntilRatedOrRefused() throws Exception {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Starts 1 and 2 raise no prompt; the third one does.
        assertNull(startMainTimes(2));
        AlertDialog prompt = startMainTimes(3);
        assertTrue(prompt.isShowing());
        // Accepting opens the store page for this package and sets showRateDialogOnStart to false.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertEquals("market://details?id=com.garsatro.thisdayinhistory",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        assertFalse(settings.getBoolean("showRateDialogOnStart", true));

        // Switching the prompt back on lets the count carry on from 3; the sixth start, the next
        // multiple of three, prompts again, and declining switches it off too.
        settings.edit().putBoolean("showRateDialogOnStart", true).commit();
        prompt = startMainTimes(6);
        assertTrue(prompt.isShowing());
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.idle();
        assertFalse(settings.getBoolean("showRateDialogOnStart", true));
    }
}
