package com.garsatro.thisdayinhistory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.widget.TabHost;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    @BeforeClass
    public static void serve() throws Exception {
        Screens.serve();
    }

    private static History worldEventsOfJuly20() throws Exception {
        History events = Screens.current(Screens.openCategory(Screens.startMain(), 0));
        Screens.pickDate(events, 2001, 6, 20);
        return events;
    }

    @Test
    public void pickedDayListsEventsNewestFirst() throws Exception {
        History events = worldEventsOfJuly20();
        assertEquals(List.of("1976 - The Viking 1 lander touches down on Mars",
                "1969 - Apollo 11 lands on the Moon; Neil Armstrong and Buzz Aldrin walk on its surface"),
                Screens.rows(events));
        assertEquals("<   July 20   >", ((android.widget.TextView) events.findViewById(R.id.TextViewDate)).getText().toString());
    }

    @Test
    public void oldestAndNewestReorderAndMoveHighlight() throws Exception {
        History events = worldEventsOfJuly20();
        events.findViewById(R.id.OldestIcon).performClick();
        Screens.awaitDownload();
        assertTrue(Screens.rows(events).get(0).startsWith("1969 - "));
        assertTrue(events.findViewById(R.id.NewestIcon).getBackground() instanceof ColorDrawable);
        assertTrue(!(events.findViewById(R.id.OldestIcon).getBackground() instanceof ColorDrawable));

        events.findViewById(R.id.NewestIcon).performClick();
        Screens.awaitDownload();
        assertTrue(Screens.rows(events).get(0).startsWith("1976 - "));
        assertTrue(events.findViewById(R.id.OldestIcon).getBackground() instanceof ColorDrawable);
    }

    @Test
    public void birthsAndDeathsTabsListTheirOwnDay() throws Exception {
        History events = worldEventsOfJuly20();
        TabHost tabHost = ((Tab) events.getParent()).findViewById(android.R.id.tabhost);
        tabHost.setCurrentTab(1);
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

    @Test
    public void dayWithoutItemsSaysSo() throws Exception {
        History events = Screens.current(Screens.openCategory(Screens.startMain(), 0));
        Screens.pickDate(events, 2001, 0, 2);
        assertEquals(0, Screens.rows(events).size());
        assertEquals("No results for January 2, please try change date.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreachableServerIsRetriedThenReported() throws Exception {
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1");
        try {
            Screens.openCategory(Screens.startMain(), 0);
            Screens.awaitDownload();
            assertEquals("Connection to the server is not possible. Please try again later.", ShadowToast.getTextOfLatestToast());
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }
}
