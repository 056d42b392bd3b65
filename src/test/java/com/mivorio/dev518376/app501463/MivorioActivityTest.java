/*
 * Tests build the app's screens under Robolectric and check their shared behaviour through the
 * action bar, the log and the theme. The home gallery must show no up arrow, while another screen
 * shows one and navigates up to the gallery. Opening a screen must write one analytics line, and
 * each ad request appears as an AdLoader log line that logCount tallies. The ad tests advance the
 * main looper's virtual clock to fire the delayed load. A detail screen's theme attribute and
 * window colour are read back after creation.
 */
package com.mivorio.dev518376.app501463;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.app.ActionBar;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MivorioActivityTest {
    @Test
    public void homeShowsNoUpArrowAndAnotherScreenGoesUpToIt() {
        Gallery67397 home = Robolectric.buildActivity(Gallery67397.class).setup().get();
        assertFalse(isUpShown(home.getSupportActionBar()));
        assertEquals("Gallery", home.getSupportActionBar().getTitle().toString());

        Website646148 website = Robolectric.buildActivity(Website646148.class).setup().get();
        assertTrue(isUpShown(website.getSupportActionBar()));
        // Selecting android.R.id.home must be handled (true), and it starts an explicit intent for
        // the gallery rather than just finishing.
        assertTrue(website.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        Intent up = shadowOf(website).getNextStartedActivity();
        assertEquals(Gallery67397.class.getName(), up.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP makes the up intent return to a gallery already in the task
        // instead of stacking a new one on top, and finishing removes the website screen.
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(website.isFinishing());
    }

    @Test
    public void screenOpenIsLoggedAndTheDelayedAdLoadRunsOnceWhileShown() {
        Robolectric.buildActivity(Gallery67397.class).setup();
        assertEquals(1, logCount("Analytics", "Photo Index | Open | Gallery"));
        // onCreate asks for an ad once; the delayed load asks once more, and only once
        assertEquals(1, logCount("AdLoader", "Gallery67397"));
        // Counts are cumulative over the whole log: 2 after the first five seconds shows one
        // delayed request fired in that time, and 2 again after another five seconds shows no
        // repeat.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(2, logCount("AdLoader", "Gallery67397"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(2, logCount("AdLoader", "Gallery67397"));
    }

    @Test
    public void aScreenPausedBeforeTheDelayLoadsNoDelayedAd() {
        // Pausing right after setup, before any virtual time passes, must leave only the onCreate
        // request, so a count of 1 shows the pending load does not run once the screen is paused.
        Robolectric.buildActivity(Gallery67397.class).setup().pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, logCount("AdLoader", "Gallery67397"));
    }

    @Test
    public void detailScreenGetsThePinnedStyleItSwapsIn() {
        Gallery67397_Content detail = Robolectric.buildActivity(Gallery67397_Content.class).setup().get();
        // The default passed to getBoolean is true, so reading false shows the detail screen's
        // theme sets windowActionBarOverlay itself.
        TypedArray style = detail.getTheme().obtainStyledAttributes(new int[] {R.attr.windowActionBarOverlay});
        assertFalse(style.getBoolean(0, true));
        // A TypedArray from obtainStyledAttributes must be recycled once read.
        style.recycle();
        assertEquals(Color.BLACK, ParentResolver.getWindowColor(detail));
        assertTrue(isUpShown(detail.getSupportActionBar()));
    }

    private static boolean isUpShown(ActionBar actionBar) {
        return (actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }

    /**
     * Each log item counts at most once, however often the text occurs in its message; matching is
     * by substring, not equality.
     */
    private static int logCount(String tag, String text) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                count++;
            }
        }
        return count;
    }
}
