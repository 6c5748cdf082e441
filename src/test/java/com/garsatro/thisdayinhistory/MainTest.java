package com.garsatro.thisdayinhistory;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @Test
    public void launcherShowsNineCategoriesAndOpensTabForCell() {
        Main main = Screens.startMain();
        GridView grid = main.findViewById(R.id.GridView01);
        assertEquals(9, grid.getChildCount());

        grid.performItemClick(grid.getChildAt(4), 4, 4);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(Tab.class.getName(), started.getComponent().getClassName());
        assertEquals(13, started.getIntExtra("historyID", 0));
    }
}
