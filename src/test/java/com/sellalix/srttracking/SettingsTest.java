/*
 * Checks the settings screen: it shows the current language, time format and version, and its logo
 * opens the store page. Choosing 12-hour stores 1 and restarts, so times then read in 12-hour
 * form.
 */
package com.sellalix.srttracking;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import java.util.List;

import org.junit.Test;

/** Job 14: settings. */
public class SettingsTest extends AppTestBase {

    @Test
    public void showsCurrentSettingsAndVersionAndTwelveHourTimesAfterTheRestart() {
        startApp();
        menu(R.id.menu_ic_setting);
        assertEquals("Settings", activity.getTitle().toString());
        // English comes from the language that startApp stores.
        assertEquals("English", text(content().getView(), R.id.btn_current_language));
        assertEquals("24-hour", text(content().getView(), R.id.btn_current_timeformat));
        assertEquals("1.0.5R4.4(2024-11-01)", text(content().getView(), R.id.btn_about_program));

        click(R.id.iv_app_logo);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.sellalix.srttracking", store.getDataString());

        click(R.id.btn_current_timeformat);
        pick("app.time_format", "12-Hour");
        assertEquals(1, prefs().getInt("app.time_format", 0));
        assertTrue(activity.isFinishing());
        assertNotNull(shadowOf(activity).getNextStartedActivity());

        // Launch starts the activity again, as the restart would, now reading the stored format.
        launch();
        searchRoute("Bangkok", "Ayutthaya");
        List<View> rows = rows(find(R.id.lv_content));
        assertEquals("8:45 am", text(rows.get(0), R.id.tv_leave_time));
        // Row 3 is train 9, whose 18:10 departure reads 6:10 pm: hours past noon drop by twelve,
        // with no leading zero.
        assertEquals("6:10 pm", text(rows.get(3), R.id.tv_leave_time));
        assertEquals("7:35 pm", text(rows.get(3), R.id.tv_reach_time));
    }
}
