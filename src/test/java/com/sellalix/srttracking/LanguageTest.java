/*
 * Checks both ways the language preference is set. The first-launch dialog, tagged with the
 * preference key, saves the pick and restarts MainActivity when it differs from the running
 * language. The Settings button reopens the same dialog and, when the pick matches, only saves it.
 */
package com.sellalix.srttracking;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

/** Job 2: the first-launch language dialog and the Settings language button. */
public class LanguageTest extends AppTestBase {

    @Test
    public void pickingAnotherLanguageSavesItRestartsAndReadsThaiNames() {
        // Uses launch rather than startApp, so no language is stored and the dialog appears.
        launch();
        pick("app.language", "ภาษาไทย");

        assertEquals("th", prefs().getString("app.language", null));
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());

        launch();
        // the restarted screen reads its strings in Thai (the platform's own, as the app has none)
        assertEquals("ยกเลิก", activity.getString(android.R.string.cancel));
        searchRoute("Bangkok", "Ayutthaya");
        assertEquals("กรุงเทพ - อยุธยา", activity.getTitle().toString());
    }

    @Test
    public void pickingTheCurrentLanguageFromSettingsOnlySavesIt() {
        startApp();
        // Removing the key after start shows that picking English writes it again without a
        // restart.
        prefs().edit().remove("app.language").commit();
        menu(R.id.menu_ic_setting);
        click(R.id.btn_current_language);
        pick("app.language", "English");

        assertEquals("en", prefs().getString("app.language", null));
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
