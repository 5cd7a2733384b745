/*
 * Drives the timetable screen reached from a route search for train 75. The first test walks from
 * the stop list to a station's arrival and departure tables, to another train and back to
 * stations, with each tap reloading the same fragment in place. The second toggles favorites with
 * the round button, where trains and stations use separate preference keys. The static tap helper
 * finds a table cell by its text and clicks it.
 */
package com.sellalix.srttracking;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Jobs 9 (route timetable), 10 (station timetable) and 11 (favorite toggle). */
public class TimetableTest extends AppTestBase {

    /** Opens train 75's timetable from the route search, as a user does. */
    private void openExpress75() {
        startApp();
        searchRoute("Bangkok", "Khon Kaen");
        // Tapping the train name of the first result opens its timetable; idle lets the new
        // fragment settle before the test reads it.
        rows(find(R.id.lv_content)).get(0).findViewById(R.id.tv_train_name).performClick();
        idle();
    }

    @Test
    public void routeShowsItsStopsInOrderAndTappingReloadsStationsAndTrainsInPlace() {
        openExpress75();
        TimetableFragment timetable = (TimetableFragment) content();
        View view = timetable.getView();
        assertEquals("Timetable", activity.getTitle().toString());
        assertEquals("75", text(view, R.id.tv_top_route_no));
        assertEquals("Express", text(view, R.id.tv_top_train_type));
        assertEquals(ContextCompat.getColor(activity, R.color.type_express), ((TextView) view.findViewById(R.id.tv_top_train_type)).getCurrentTextColor());
        assertEquals("Bangkok - Nong Khai", text(view, R.id.tv_top_route_name));
        assertEquals("- Diesel railcar", text(view, R.id.tv_train_remark));
        assertFalse(shown(view, R.id.tv_free_train));
        // Each stop row reads as number, station, arrival and departure joined by spaces, with -
        // for a time the stop lacks: the first stop has no arrival and the last no departure.
        List<String> stops = table(view, R.id.table_content_route, R.id.tv_no, R.id.tv_items, R.id.tv_reach_time, R.id.tv_leave_time);
        assertEquals(11, stops.size());
        assertEquals("1 Bangkok - 8:45", stops.get(0));
        assertEquals("9 Khon Kaen 16:00 16:03", stops.get(8));
        assertEquals("11 Nong Khai 18:20 -", stops.get(10));

        tap(view, R.id.table_content_route, "Khon Kaen");
        // Tapping a station keeps the same fragment instance, so the view must be fetched again
        // after each tap.
        assertSame(timetable, content());
        view = timetable.getView();
        assertFalse(shown(view, R.id.table_content_route));
        assertEquals("Khon Kaen", text(view, R.id.tv_top_station_name_1));
        assertEquals("ขอนแก่น", text(view, R.id.tv_top_station_name_2));
        assertEquals(List.of("133 Bangkok 5:00", "76 Nong Khai 9:55", "75 Bangkok 16:00", "134 Nong Khai 21:20"),
                table(view, R.id.table_station_arrival, R.id.tv_train_no, R.id.tv_items, R.id.tv_time));
        assertEquals(List.of("133 Nong Khai 5:05", "76 Bangkok 9:58", "75 Nong Khai 16:03", "134 Bangkok 21:25"),
                table(view, R.id.table_station_departure, R.id.tv_train_no, R.id.tv_items, R.id.tv_time));

        tap(view, R.id.table_station_departure, "134");
        view = timetable.getView();
        assertEquals("134", text(view, R.id.tv_top_route_no));
        assertEquals("Rapid", text(view, R.id.tv_top_train_type));
        TableLayout stopsOf134 = view.findViewById(R.id.table_content_route);
        for (int i = 0; i < stopsOf134.getChildCount(); i++) {
            assertNull("no stop of a train opened from a station is highlighted", stopsOf134.getChildAt(i).getBackground());
        }

        tap(view, R.id.table_content_route, "Saraburi");
        view = timetable.getView();
        // In a station table tap tries the station cell before the train number, so this opens
        // Nong Khai as a station, not a train.
        tap(view, R.id.table_station_arrival, "Nong Khai");
        assertEquals("Nong Khai", text(timetable.getView(), R.id.tv_top_station_name_1));
    }

    @Test
    public void roundButtonTogglesOnlyTheRouteOrStationShown() {
        openExpress75();
        TimetableFragment timetable = (TimetableFragment) content();

        click(R.id.fab_favorite);
        assertEquals("Added to favorites", ShadowToast.getTextOfLatestToast());
        // Favorites are stored as strings, one key for trains and one for stations; after the
        // first toggle the train key holds "9".
        assertEquals("9", prefs().getString("app.favorite.trains", ""));
        assertIcon(R.drawable.ic_favorite_checked);

        tap(timetable.getView(), R.id.table_content_route, "Khon Kaen");
        assertIcon(R.drawable.ic_favorite_unchecked);
        click(R.id.fab_favorite);
        // Adding the station fills only the station key; the train key keeps its earlier value.
        assertEquals("22", prefs().getString("app.favorite.stations", ""));
        assertEquals("9", prefs().getString("app.favorite.trains", ""));
        assertIcon(R.drawable.ic_favorite_checked);
        click(R.id.fab_favorite);
        assertEquals("Removed from favorites", ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs().getString("app.favorite.stations", ""));
        assertEquals("9", prefs().getString("app.favorite.trains", ""));

        // Tapping train 75 reopens its route, which is still a favorite, so the icon starts
        // checked and the next toggle empties the train key.
        tap(timetable.getView(), R.id.table_station_arrival, "75");
        assertIcon(R.drawable.ic_favorite_checked);
        click(R.id.fab_favorite);
        assertEquals("", prefs().getString("app.favorite.trains", ""));
        assertEquals("", prefs().getString("app.favorite.stations", ""));
        assertIcon(R.drawable.ic_favorite_unchecked);
    }

    private void assertIcon(int drawable) {
        FloatingActionButton fab = find(R.id.fab_favorite);
        // The icon is identified by the resource id Robolectric records the drawable was created
        // from.
        assertEquals(drawable, shadowOf(fab.getDrawable()).getCreatedFromResId());
    }

    /** Taps the first cell in a table that reads text. */
    static void tap(View view, int tableId, String text) {
        TableLayout table = view.findViewById(tableId);
        // Rows are scanned top to bottom and, within a row, tv_items is tried before tv_train_no,
        // so the first matching cell wins; rows lacking both ids are passed over.
        for (int i = 0; i < table.getChildCount(); i++) {
            View row = table.getChildAt(i);
            for (int id : new int[]{R.id.tv_items, R.id.tv_train_no}) {
                TextView cell = row.findViewById(id);
                if (cell != null && cell.getText().toString().equals(text)) {
                    cell.performClick();
                    idle();
                    return;
                }
            }
        }
        // No matching cell fails the test, naming the text sought.
        throw new AssertionError(text + " not in the table");
    }
}
