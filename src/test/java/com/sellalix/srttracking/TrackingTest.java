/*
 * Covers the live tracking screen: a disclaimer dialog gates it, then the fetched positions are
 * listed per train with station, time, stop count, delay label and progress. The test then filters
 * by keyword, opens a train's timetable, returns, recreates the activity and refreshes after the
 * sites are stopped, expecting the unavailable message.
 */
package com.sellalix.srttracking;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 13: live tracking, against the railway sites' stand-in. */
public class TrackingTest extends SitesTestBase {
    /**
     * The refresh button being shown is used as the sign that a load has finished, whether the
     * fetch succeeded or failed.
     */
    private void waitForPage() {
        waitFor(() -> shown(content().getView(), R.id.btn_refresh));
    }

    @Test
    public void afterTheDisclaimerListsEachTrainsPositionFiltersRefreshesAndOpensItsRoute() {
        startApp();
        click(R.id.btn_tracking);
        // Declining the disclaimer leaves the route search on screen, and the dialog appears again
        // on the next tap.
        clickButton(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(content() instanceof RouteSearchFragment);
        click(R.id.btn_tracking);
        AlertDialog disclaimer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Disclaimer", shadowOf(disclaimer).getTitle().toString());
        clickButton(disclaimer, DialogInterface.BUTTON_POSITIVE);
        assertTrue(content() instanceof TrackingFragment);
        assertEquals("Live tracking", activity.getTitle().toString());
        waitForPage();

        ListView list = find(R.id.lv_content);
        // 408 has not left yet and 997 is not in the timetable: neither is listed
        assertEquals(List.of("75", "201", "302", "10", "9"), column(list, R.id.tv_train_no));
        List<View> rows = rows(list);
        // Each expected row gives station, time, stop count, delay text, label drawable and
        // progress; the cancelled train shows no time and zero progress.
        assertRow(rows.get(0), "Nakhon Ratchasima", "13:45", "[8/11]", "10 min late", R.drawable.label_train_delay_warning, 52);
        assertRow(rows.get(1), "Bangkok", "9:25", "[1/10]", "On time", R.drawable.label_train_on_time, 0);
        assertRow(rows.get(2), "Bangkok", "8:35", "[destination]", "5 min late", R.drawable.label_train_at_destination, 100);
        assertRow(rows.get(3), "Chiang Mai", "", "[1/10]", "Cancelled", R.drawable.label_train_cancelled, 0);
        assertRow(rows.get(4), "Khun Tan", "5:55", "[through]", "On time", R.drawable.label_train_on_time, 92);
        assertEquals("Bangkok - Nong Khai", text(rows.get(0), R.id.tv_train_name));

        type(R.id.et_keyword, "chiang");
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Of the two rows left by the keyword, the second opens train 9's timetable.
        tapRow(list, 1);
        assertTrue(content() instanceof TimetableFragment);
        assertEquals("9", text(content().getView(), R.id.tv_top_route_no));

        pressBack();
        assertTrue(content() instanceof TrackingFragment);
        // a recreated screen fetches the list again
        activity = controller.recreate().get();
        waitForPage();
        assertTrue(shown(content().getView(), R.id.lv_content));
        // refresh fetches the page again, and the site is now unreachable
        sites.stop();
        click(R.id.btn_refresh);
        waitForPage();
        assertTrue(shown(content().getView(), R.id.tv_tracking_service_unavailable));
        // The keyword typed earlier is not kept by the recreated screen.
        assertEquals("", ((EditText) find(R.id.et_keyword)).getText().toString());
    }

    private static void assertRow(View row, String station, String time, String stops, String delay, int label, int progress) {
        assertEquals(station, text(row, R.id.tv_last_station));
        assertEquals(time, text(row, R.id.tv_last_time));
        assertEquals(stops, text(row, R.id.tv_stop_count));
        assertEquals(delay, text(row, R.id.tv_delay_time));
        // The delay label is checked by the resource id its background drawable was created from.
        assertEquals(label, shadowOf(row.findViewById(R.id.tv_delay_time).getBackground()).getCreatedFromResId());
        assertEquals(progress, ((ProgressBar) row.findViewById(R.id.pg_train_progress)).getProgress());
    }
}
