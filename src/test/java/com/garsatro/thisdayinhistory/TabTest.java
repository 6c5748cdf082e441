/*
 * Tests the Tab screen that hosts a category's Events, Births and Deaths lists, and its speaker
 * icon that reads the current list aloud through TextToSpeech. The child lists run as activities
 * inside the Tab through the host shadows, so tab switches start real History subclasses whose
 * parent is the Tab. The speaker's state shows as the icon's drawable: speech_on while speaking,
 * back to speech_off at a stop tap or when a watcher thread's message arrives, which the tests
 * await by polling the main looper.
 */
package com.garsatro.thisdayinhistory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import java.util.Calendar;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class TabTest {

    @BeforeClass
    public static void serve() throws Exception {
        Screens.serve();
    }

    @Test
    public void categoryOpensTabsOfTodayWithEventsBirthsAndDeaths() {
        // Cell 3 opens USA History, index 3 in HistoryServer's region order.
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
        // The local activity manager gives each child the Tab as its parent, which finish() and
        // getParent() calls depend on.
        assertSame(tab, events.getParent());
        Calendar today = Calendar.getInstance();
        TextView header = events.findViewById(R.id.TextViewDate);
        // The month name comes from History.MONTHS by the zero-based Calendar.MONTH: July 20 reads
        // "<   July 20   >".
        assertEquals("<   " + History.MONTHS[today.get(Calendar.MONTH)] + " " + today.get(Calendar.DAY_OF_MONTH) + "   >",
                header.getText().toString());

        tabHost.setCurrentTab(1);
        assertTrue(Screens.current(tab) instanceof Births);
        tabHost.setCurrentTab(2);
        assertTrue(Screens.current(tab) instanceof Deaths);
    }

    /**
     * Resource id of the drawable that the speaker icon shows, read through its shadow.
     */
    private static int shownIcon(Tab tab) {
        ImageView icon = tab.findViewById(R.id.speechIcon);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    /** Idles until the watcher thread's message resets the speaker icon, in a bounded wait. */
    private static void awaitSpeakerOff(Tab tab) throws InterruptedException {
        // Up to 500 rounds of 10 ms, idling each round so the watcher's posted message runs; the
        // assert then fails if the icon never reset.
        for (int i = 0; i < 500 && shownIcon(tab) != R.drawable.speech_off; i++) {
            Thread.sleep(10);
            Screens.idle();
        }
        assertEquals(R.drawable.speech_off, shownIcon(tab));
    }

    @Test
    public void speakerReadsListAloudAndStopsOnSecondTap() throws Exception {
        Tab tab = (Tab) HistoryTest.worldEventsOfJuly20().getParent();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();

        tab.findViewById(R.id.speechIcon).performClick();
        // The whole list goes to the engine as one text, each row followed by a blank line.
        assertEquals(HistoryTest.VIKING + "\n\n" + HistoryTest.APOLLO + "\n\n", shadowOf(tts).getLastSpokenText());
        assertEquals(R.drawable.speech_on, shownIcon(tab));
        // speech_on right after the tap; the off state only comes through the main looper.
        awaitSpeakerOff(tab);

        // A tap while speaking stops the engine and resets the icon at once, without waiting for
        // the watcher.
        tab.findViewById(R.id.speechIcon).performClick();
        tab.findViewById(R.id.speechIcon).performClick();
        assertTrue(shadowOf(tts).isStopped());
        assertEquals(R.drawable.speech_off, shownIcon(tab));

        Screens.pickDate(Screens.current(tab), 2001, 0, 2);
        // An empty day speaks the fixed text "No results" instead of an empty string.
        tab.findViewById(R.id.speechIcon).performClick();
        assertEquals("No results", shadowOf(tts).getLastSpokenText());
    }

    @Test
    public void speakerSpeaksAgainAfterStopAndLetsGoWhenClosed() throws Exception {
        ActivityController<Tab> screen = Screens.openCategoryScreen(Screens.startMain(), 0);
        Tab tab = screen.get();
        Screens.awaitDownload();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // As an engine that failed to start, or one shut down: no completion ever comes.
        tts.setOnUtteranceProgressListener(null);
        View speaker = tab.findViewById(R.id.speechIcon);

        // Taps one to three go speak, stop, speak, so the engine receives two texts.
        speaker.performClick();
        speaker.performClick();
        speaker.performClick();
        assertEquals(2, shadowOf(tts).getSpokenTextList().size());
        speaker.performClick(); // stop: both watcher threads end and reset the icon
        // The sleep gives both watcher threads time to post their resets, and idle runs them
        // before the next tap.
        Thread.sleep(100);
        Screens.idle();

        speaker.performClick();
        Thread.sleep(100);
        Screens.idle();
        // The fifth tap's speech_on survives the wait, so no reset from the stopped watchers
        // arrives after it.
        assertEquals(R.drawable.speech_on, shownIcon(tab));
        // Destroying the Tab lets its watcher end and reset the icon even though no completion
        // ever comes.
        screen.destroy();
        awaitSpeakerOff(tab);
    }
}
