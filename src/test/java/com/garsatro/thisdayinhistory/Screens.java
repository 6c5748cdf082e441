/*
 * Helpers that drive the app as a user does under Robolectric: start Main from the launcher
 * intent, tap a home cell and build the Tab from the intent Main queued, fetch the History child
 * the Tab shows, pick a date and read the list rows. Robolectric records a started activity
 * without launching it, so each helper builds the next screen from what the previous one queued.
 * Downloads end asynchronously, so the helpers idle the main looper and poll; serve must run
 * before any screen that downloads.
 */
package com.garsatro.thisdayinhistory;

import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;
import com.garsatro.thisdayinhistory.server.HistoryServer;
import java.io.IOException;
import java.net.BindException;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Walks the app's screens as a user does, from its launcher on. */
final class Screens {

    private Screens() {
    }

    /** Starts the server stand-in on the port that the build's proxy setting names, once. */
    static void serve() throws IOException {
        try {
            // Integer.getInteger gives null when the property is unset, and unboxing it then
            // throws NullPointerException; a second call in the same JVM finds the port taken and
            // ends in BindException.
            HistoryServer.start(Integer.getInteger("http.proxyPort"));
        } catch (BindException alreadyServing) {
            // started by an earlier test class
        }
    }

    static Main startMain() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() runs the activity through create, start, resume and visible; idle then runs what
        // those steps posted to the main looper.
        Main main = Robolectric.buildActivity(Main.class, launch).setup().get();
        idle();
        return main;
    }

    /** Taps a home grid cell and starts the Tab screen with the intent that Main started. */
    static Tab openCategory(Main main, int cell) {
        return openCategoryScreen(main, cell).get();
    }

    /** As openCategory, keeping the Tab's controller so that a test can close the screen. */
    static ActivityController<Tab> openCategoryScreen(Main main, int cell) {
        GridView grid = main.findViewById(R.id.GridView01);
        grid.performItemClick(grid.getChildAt(cell), cell, cell);
        // getNextStartedActivity removes the intent it returns, so every openCategory needs its
        // own tap.
        return Robolectric.buildActivity(Tab.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    static History current(Tab tab) {
        // The current child is the one the Tab's local activity manager started last; the cast
        // throws ClassCastException if that is no History.
        return (History) tab.getLocalActivityManager().getCurrentActivity();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until no download's progress dialog shows, in a bounded wait. */
    static void awaitDownload() throws InterruptedException {
        idle();
        // Stops once the latest dialog of any kind is gone or hidden, or after 1000 rounds of 10
        // ms, about 10 s; a timeout doesn't fail, so the caller's asserts catch a slow download.
        for (int i = 0; i < 1000 && isShowing(ShadowDialog.getLatestDialog()); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    private static boolean isShowing(Dialog dialog) {
        return dialog != null && dialog.isShowing();
    }

    /** Picks a date through the header's date picker; month is zero-based, as the picker's. */
    static void pickDate(History list, int year, int month, int day) throws InterruptedException {
        // Waits out today's download first, so that only the picked day's download is left for the
        // final wait.
        awaitDownload();
        list.findViewById(R.id.TextViewDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate only moves the picker; the positive button hands the set date to the app's
        // listener, which then loads that day.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitDownload();
    }

    static List<String> rows(History list) {
        GridView grid = list.findViewById(R.id.GridView02);
        List<String> rows = new ArrayList<>();
        // An adapter not set yet gives an empty list; getView with no convertView builds each row
        // afresh, so rows can be read even if the grid hasn't laid them out.
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            TextView row = grid.getAdapter().getView(i, null, grid).findViewById(R.id.TextViewTitle);
            rows.add(row.getText().toString());
        }
        return rows;
    }
}
