package com.garsatro.thisdayinhistory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import java.util.Calendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TabTest {

    @Test
    public void categoryOpensTabsOfTodayWithEventsBirthsAndDeaths() {
        Tab tab = Screens.openCategory(Screens.startMain(), 3);
        assertEquals("USA History", tab.getTitle().toString());

        TabHost tabHost = tab.findViewById(android.R.id.tabhost);
        TabWidget tabs = tabHost.getTabWidget();
        assertEquals(3, tabs.getChildCount());
        String[] labels = {"Events", "Births", "Deaths"};
        for (int i = 0; i < 3; i++) {
            TextView label = tabs.getChildAt(i).findViewById(android.R.id.title);
            assertEquals(labels[i], label.getText().toString());
            assertEquals(Color.parseColor("#57f4c6"), label.getCurrentTextColor());
        }

        History events = Screens.current(tab);
        assertTrue(events instanceof Events);
        assertSame(tab, events.getParent());
        Calendar today = Calendar.getInstance();
        TextView header = events.findViewById(R.id.TextViewDate);
        assertEquals("<   " + History.MONTHS[today.get(Calendar.MONTH)] + " " + today.get(Calendar.DAY_OF_MONTH) + "   >",
                header.getText().toString());

        tabHost.setCurrentTab(1);
        assertTrue(Screens.current(tab) instanceof Births);
        tabHost.setCurrentTab(2);
        assertTrue(Screens.current(tab) instanceof Deaths);
    }
}
