/*
 * Checks when the rating dialog appears at start. Each launch adds one to the stored launch count,
 * and the tenth shows the dialog, as does an install date eight or more days old. Later resets the
 * count, and Rate opens the store page and stops further prompts.
 */
package com.sellalix.srttracking;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;

import org.joda.time.DateTime;
import org.junit.Test;

/** Job 15: the rating dialog. */
public class RateItTest extends AppTestBase {

    /**
     * Searches all fragments rather than a tag, returning null when no rating dialog fragment
     * exists.
     */
    private AlertDialog rateDialog() {
        for (Fragment f : activity.getFragmentManager().getFragments())
            if (f instanceof RateItDialogFragment) return (AlertDialog) ((RateItDialogFragment) f).getDialog();
        return null;
    }

    @Test
    public void tenthLaunchAsksLaterRestartsTheCountersAndRateStopsAsking() {
        // A count of 8 plus one launch is 9, with no dialog; the next launch makes 10.
        prefs().edit().putInt("app.launch_time", 8).commit();
        startApp();
        assertNull("9th launch", rateDialog());
        startApp();
        AlertDialog dialog = rateDialog();
        assertNotNull("10th launch", dialog);

        clickButton(dialog, DialogInterface.BUTTON_NEUTRAL);
        // Later stores 0 and a false rate flag, so the following launch, at count 1, stays quiet.
        assertEquals(0, prefs().getInt("app.launch_time", -1));
        assertFalse(prefs().getBoolean("app.rate_it", true));
        startApp();
        assertNull(rateDialog());

        prefs().edit().putInt("app.launch_time", 9).commit();
        startApp();
        clickButton(rateDialog(), DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.sellalix.srttracking", store.getDataString());
        assertTrue(prefs().getBoolean("app.rate_it", false));
        startApp();
        assertNull(rateDialog());
    }

    @Test
    public void asksFromTheEighthDayAfterInstall() {
        prefs().edit().putString("app.installed_date", DateTime.now().minusDays(7).toString()).commit();
        startApp();
        assertNull(rateDialog());
        prefs().edit().putString("app.installed_date", DateTime.now().minusDays(8).toString()).commit();
        startApp();
        assertNotNull(rateDialog());
    }
}
