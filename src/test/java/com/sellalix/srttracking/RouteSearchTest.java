/*
 * Exercises the route search flow. Two typed station names, matched in English or Thai regardless
 * of case, produce a result list of running trains ordered by departure, with derived arrival,
 * travel time and day-change marks. Bad input keeps the search screen and shows a toast, and
 * tapping a train name opens its timetable. A pair of served stations with no linking train still
 * opens the result screen, showing its not-found message.
 */
package com.sellalix.srttracking;

import static org.junit.Assert.*;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ListView;
import android.widget.TableLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3 (route search) and 4 (route result rows). */
public class RouteSearchTest extends AppTestBase {

    @Test
    public void listsTrainsBetweenTwoStationsByDepartureTime() {
        startApp();
        // Mixed-case input still matches, and the title uses the stored names.
        searchRoute("bangkok", "AYUTTHAYA");

        assertEquals("Bangkok - Ayutthaya", activity.getTitle().toString());
        List<View> rows = rows(find(R.id.lv_content));
        List<String> trains = new ArrayList<>();
        for (View row : rows) trains.add(text(row, R.id.tv_train_no) + " " + text(row, R.id.tv_leave_time));
        // special express 7 is not running (status 0)
        assertEquals(List.of("75 8:45", "201 9:25", "301 16:40", "9 18:10", "133 20:45"), trains);

        View express = rows.get(0);
        assertEquals("1", text(express, R.id.tv_plan_no));
        assertEquals("Bangkok - Nong Khai", text(express, R.id.tv_train_name));
        assertEquals("10:07", text(express, R.id.tv_reach_time));
        // Travel time is the gap from 8:45 to 10:07, which is 82 minutes, shown as 1 h 22 min.
        assertEquals("1 h 22 min", text(express, R.id.tv_travel_time));
        assertEquals("- Diesel railcar", text(express, R.id.tv_train_remark));
        assertTrue(shown(express, R.id.tv_train_remark));
        assertFalse(shown(express, R.id.tv_free_train));
        assertFalse(shown(express, R.id.tv_plus_day));
        assertTrue("ordinary 201 is free", shown(rows.get(1), R.id.tv_free_train));
    }

    @Test
    public void thaiNamesFindTheOvernightTrainMarkedPlusOneDay() {
        startApp();
        searchRoute("กรุงเทพ", "เชียงใหม่");

        List<View> rows = rows(find(R.id.lv_content));
        assertEquals(1, rows.size());
        assertEquals("9", text(rows.get(0), R.id.tv_train_no));
        // Train 9 leaves Bangkok at 18:10, as the previous test shows, so 6:55 falls on the next
        // day: 12 h 45 min, with the plus-day mark shown.
        assertEquals("6:55", text(rows.get(0), R.id.tv_reach_time));
        assertEquals("12 h 45 min", text(rows.get(0), R.id.tv_travel_time));
        assertTrue(shown(rows.get(0), R.id.tv_plus_day));
    }

    @Test
    public void emptyUnknownOrUnservedStationsToastAndUnlinkedStationsShowNotFound() {
        startApp();
        searchRoute("", "Ayutthaya");
        assertEquals("Please enter a known From and To station", ShadowToast.getTextOfLatestToast());
        searchRoute("Atlantis", "Ayutthaya");
        assertEquals("Please enter a known From and To station", ShadowToast.getTextOfLatestToast());
        // Sam Sen is a known station without any train; it gets its own message and leaves the
        // search screen in place.
        searchRoute("Sam Sen", "Ayutthaya");
        assertEquals("No train stops at the From station", ShadowToast.getTextOfLatestToast());
        assertTrue(content() instanceof RouteSearchFragment);

        // Both stations are served, but no train runs between them.
        searchRoute("Chiang Mai", "Nong Khai");
        assertTrue(content() instanceof RouteSearchResultFragment);
        assertTrue(shown(content().getView(), R.id.tv_not_found_msg));
    }

    @Test
    public void tappingATrainNameOpensItsTimetableWithBothStopsHighlighted() {
        startApp();
        searchRoute("Ayutthaya", "Lop Buri");
        ListView list = find(R.id.lv_content);
        View row = rows(list).get(0);
        assertEquals("201", text(row, R.id.tv_train_no));
        // The tap goes to the train-name text, not the row.
        row.findViewById(R.id.tv_train_name).performClick();
        idle();

        assertTrue(content() instanceof TimetableFragment);
        TableLayout stops = find(R.id.table_content_route);
        int highlight = ContextCompat.getColor(activity, R.color.highlight_row);
        List<String> highlighted = new ArrayList<>();
        // Starts at child 1, skipping the table's first child, and counts a stop as highlighted
        // only when its background is a plain color equal to highlight_row.
        for (int i = 1; i < stops.getChildCount(); i++) {
            View stop = stops.getChildAt(i);
            if (stop.getBackground() instanceof ColorDrawable && ((ColorDrawable) stop.getBackground()).getColor() == highlight)
                highlighted.add(text(stop, R.id.tv_items));
        }
        assertEquals(List.of("Ayutthaya", "Lop Buri"), highlighted);
    }
}
