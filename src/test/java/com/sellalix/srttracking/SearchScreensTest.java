/*
 * Covers the category dialog's two search screens. Train search applies its keyword, system, line
 * and type filters together on a background filter, so each change is awaited. Station search
 * lists only active stations sorted by English name and filters on either name. A tap on a result
 * opens the timetable for that train or station.
 */
package com.sellalix.srttracking;

import static org.junit.Assert.*;

import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Jobs 6 (category menu), 7 (train search) and 8 (station search). */
public class SearchScreensTest extends AppTestBase {

    @Test
    public void trainSearchNarrowsByKeywordLineAndTypeTogetherAndOpensTheTappedRoute() {
        startApp();
        click(R.id.btn_category);
        pick("app.category_menu", "Find train");
        assertTrue(content() instanceof TrainSearchFragment);
        assertEquals("Find trains", activity.getTitle().toString());

        ListView list = find(R.id.lv_content);
        assertEquals(12, list.getAdapter().getCount());
        Spinner lines = find(R.id.spn_lines);
        Spinner types = find(R.id.spn_types);
        assertEquals("All lines", lines.getSelectedItem());
        assertEquals(List.of("All types", "Ordinary", "Local", "Commuter", "Rapid", "Express", "Special Express"), entries(types));

        type(R.id.et_keyword, "chiang");
        // Filtering finishes off the main thread, so waitFor polls until the count changes; the
        // keyword stays in force while the spinners change below.
        waitFor(() -> list.getAdapter().getCount() == 4);
        // Position 2 of the types list is Local, which leaves 2 of the 4 matches.
        types.setSelection(2);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(List.of("408", "407"), column(list, R.id.tv_train_no));
        lines.setSelection(2);
        waitFor(() -> list.getAdapter().getCount() == 0);
        lines.setSelection(1);
        // The keyword can hold part of a Thai route name, here matching one train.
        type(R.id.et_keyword, "เชียงใหม่ - นคร");
        waitFor(() -> list.getAdapter().getCount() == 1);

        tapRow(list, 0);
        assertTrue(content() instanceof TimetableFragment);
        assertEquals("408", text(content().getView(), R.id.tv_top_route_no));
    }

    @Test
    public void trainSearchOffersTheLinesAndTypesOfTheChosenSystemAndListsItsRoutes() {
        SQLiteDatabase db = DatabaseHelper.getsInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // Rows go in through the shared helper before start, so the app reads them: 13 routes
        // instead of 12.
        db.execSQL("INSERT INTO systems VALUES (?, ?, ?)", new Object[] {2, "Airport Rail Link", "แอร์พอร์ตเรลลิงก์"});
        db.execSQL("INSERT INTO train_line VALUES (?, ?, ?, ?)", new Object[] {3, "City Line", "ซิตี้ไลน์", 2});
        db.execSQL("INSERT INTO train_type VALUES (?, ?, ?, ?)", new Object[] {7, "City", "ซิตี้", 2});
        db.execSQL("INSERT INTO routes VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[] {14, 999, "Phaya Thai - Suvarnabhumi", "พญาไท - สุวรรณภูมิ", 7, 3, 1, 0, "", ""});
        startApp();
        click(R.id.btn_category);
        pick("app.category_menu", "Find train");
        ListView list = find(R.id.lv_content);
        Spinner systems = find(R.id.spn_systems);
        assertEquals(13, list.getAdapter().getCount());

        systems.setSelection(2);
        // Idling lets the system spinner's listener refill the line and type spinners before they
        // are read; neither list then holds an "All" entry.
        idle();
        assertEquals(List.of("City Line"), entries(find(R.id.spn_lines)));
        assertEquals(List.of("City"), entries(find(R.id.spn_types)));
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(List.of("999"), column(list, R.id.tv_train_no));
    }

    @Test
    public void stationSearchListsActiveStationsByNameFiltersBothNamesAndOpensTheTappedStation() {
        startApp();
        click(R.id.btn_category);
        pick("app.category_menu", "Find stations");
        assertTrue(content() instanceof StationSearchFragment);

        ListView list = find(R.id.lv_content);
        List<String> names = column(list, R.id.tv_station_name_1);
        assertEquals(23, names.size());
        // A space sorts before a letter here, so 'Ban Phachi' precedes 'Bang Sue', which precedes
        // 'Bangkok'.
        assertEquals(List.of("Ayutthaya", "Ban Phachi", "Bang Sue", "Bangkok"), names.subList(0, 4));
        assertFalse(names.contains("Sam Sen"));

        type(R.id.et_keyword, "เชียง");
        waitFor(() -> list.getAdapter().getCount() == 1);
        // Upper-case input matches mid-word, so KHON finds Nakhon as well as Khon Kaen.
        type(R.id.et_keyword, "KHON");
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals(List.of("Khon Kaen", "Nakhon Ratchasima", "Nakhon Sawan"), column(list, R.id.tv_station_name_1));

        // Position 1 of the filtered list is Nakhon Ratchasima.
        tapRow(list, 1);
        assertTrue(content() instanceof TimetableFragment);
        assertEquals("Nakhon Ratchasima", text(content().getView(), R.id.tv_top_station_name_1));
        assertEquals("นครราชสีมา", text(content().getView(), R.id.tv_top_station_name_2));
    }

    /**
     * Reads every spinner entry as the adapter's item object, which the tests compare with strings
     * by equality.
     */
    static List<Object> entries(Spinner spinner) {
        List<Object> values = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) values.add(spinner.getItemAtPosition(i));
        return values;
    }
}
