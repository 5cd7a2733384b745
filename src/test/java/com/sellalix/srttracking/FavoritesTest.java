/*
 * Drives the favorites screen from stored preference strings: comma-separated trains and stations
 * are read at start and shown in a two-group expandable list. A tapped child opens that train's or
 * station's timetable through the back stack. An empty trains string with no stations stored must
 * show only the not-found message.
 */
package com.sellalix.srttracking;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import org.junit.Test;

/** Job 12: the favorites screen. */
public class FavoritesTest extends AppTestBase {

    @Test
    public void listsStoredTrainsAndStationsInTwoGroupsAndOpensTheirTimetables() {
        // From the stored '9,1', the assertions below expect train 75 as the first child and train
        // 9 as the second, so the displayed order does not follow the stored string.
        prefs().edit().putString("app.favorite.trains", "9,1").putString("app.favorite.stations", "22").commit();
        startApp();
        menu(R.id.menu_ic_favorite);
        assertEquals("Favorite", activity.getTitle().toString());

        ExpandableListView list = find(R.id.elv_favorite);
        ExpandableListAdapter groups = list.getExpandableListAdapter();
        assertEquals(2, groups.getGroupCount());
        assertEquals("Trains", groups.getGroup(0));
        assertEquals("Stations", groups.getGroup(1));
        View express = groups.getChildView(0, 0, false, null, list);
        assertEquals("75 Express Bangkok - Nong Khai", text(express, R.id.tv_train_no) + " "
                + text(express, R.id.tv_train_type) + " " + text(express, R.id.tv_train_name));
        assertEquals("9", text(groups.getChildView(0, 1, false, null, list), R.id.tv_train_no));
        View station = groups.getChildView(1, 0, false, null, list);
        assertEquals("Khon Kaen", text(station, R.id.tv_station_name_1));
        assertEquals("ขอนแก่น", text(station, R.id.tv_station_name_2));

        // flat positions: 0 Trains, 1 train 75, 2 train 9, 3 Stations, 4 Khon Kaen
        list.performItemClick(station, 4, 0);
        idle();
        assertTrue(content() instanceof TimetableFragment);
        assertEquals("Khon Kaen", text(content().getView(), R.id.tv_top_station_name_1));

        // Popping returns to favorites and rebuilds its views, so the list is looked up again
        // before the second tap.
        pressBack();
        list = find(R.id.elv_favorite);
        // Flat position 1 is the first train child, train 75.
        list.performItemClick(express, 1, 0);
        idle();
        assertEquals("75", text(content().getView(), R.id.tv_top_route_no));
    }

    @Test
    public void withNoneStoredShowsTheNotFoundText() {
        prefs().edit().putString("app.favorite.trains", "").commit();
        startApp();
        menu(R.id.menu_ic_favorite);
        assertTrue(shown(content().getView(), R.id.tv_not_found_msg));
        assertFalse(shown(content().getView(), R.id.elv_favorite));
    }
}
