/*
 * Checks the fare dialog opened from the first route result: it shows the train, the two stations
 * with their distance and one fare table per class, and once the sites are stopped it shows only
 * the not-found text.
 */
package com.sellalix.srttracking;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Job 5: a route result's ticket price, against the railway sites' stand-in. */
public class TicketTest extends SitesTestBase {

    private View openTicket() {
        rows(find(R.id.lv_content)).get(0).findViewById(R.id.tv_ticket).performClick();
        idle();
        View dialog = ((TicketDialog) activity.getFragmentManager().findFragmentByTag("TICKET_PRICE")).getView();
        // Fares are fetched in the background, so this waits until either the fare layout or the
        // not-found message is shown, then returns the dialog view for the caller to check.
        waitFor(() -> shown(dialog, R.id.lo_ticket) || shown(dialog, R.id.tv_notfound_msg));
        return dialog;
    }

    @Test
    public void showsTheTrainAndOneFareTablePerClassOrTheErrorText() {
        startApp();
        searchRoute("Bangkok", "Ayutthaya");
        View dialog = openTicket();

        assertEquals("75 Express Bangkok - Nong Khai", text(dialog, R.id.tv_train_no) + " "
                + text(dialog, R.id.tv_train_type) + " " + text(dialog, R.id.tv_train_name));
        assertEquals("Bangkok Ayutthaya 71", text(dialog, R.id.tv_from_station) + " "
                + text(dialog, R.id.tv_to_station) + " " + text(dialog, R.id.tv_distance));
        assertFalse(shown(dialog, R.id.tv_notfound_msg));
        LinearLayout tables = dialog.findViewById(R.id.lo_ticket);
        List<String> fares = new ArrayList<>();
        for (int i = 0; i < tables.getChildCount(); i++) {
            // Only TableLayout children are fare tables; other children of the layout are skipped.
            if (!(tables.getChildAt(i) instanceof TableLayout)) continue;
            TableLayout table = (TableLayout) tables.getChildAt(i);
            fares.add(text(table, R.id.tv_ticket_class));
            fares.addAll(table(table, 0, R.id.tv_tcol_1, R.id.tv_tcol_2));
        }
        // The served page rounds the child fare up from half the adult one: (213 + 1) / 2 = 107
        // and (121 + 1) / 2 = 61.
        assertEquals(List.of("Second class seat, air-conditioned", "Adult 213", "Child 107",
                "Third class", "Adult 121", "Child 61"), fares);

        dialog.findViewById(R.id.btn_close).performClick();
        idle();
        assertNull(activity.getFragmentManager().findFragmentByTag("TICKET_PRICE"));
        sites.stop();
        dialog = openTicket();
        assertTrue(shown(dialog, R.id.tv_notfound_msg));
        assertFalse(shown(dialog, R.id.lo_ticket));
    }
}
