/*
 * Checks the very first start and the database install. A launch with empty preferences shows
 * route search with the language dialog, records the launch count and install date, and suggests
 * only active stations. The bundled database file is copied when the stored version does not match
 * Constants.DATABASE_VERSION and is left alone otherwise.
 */
package com.sellalix.srttracking;

import static org.junit.Assert.*;

import android.database.sqlite.SQLiteDatabase;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Jobs 1 (start) and 17 (database install). */
public class StartTest extends AppTestBase {

    @Test
    public void firstStartShowsRouteSearchWithLanguageDialogAndSuggestsActiveStations() {
        launch();

        assertEquals("Route search", activity.getTitle().toString());
        assertTrue(content() instanceof RouteSearchFragment);
        for (int id : new int[]{R.id.atv_from, R.id.atv_to, R.id.btn_search, R.id.btn_category, R.id.btn_tracking})
            assertTrue(shown(activity.getWindow().getDecorView(), id));
        assertNotNull(find(R.id.ads_frame));
        assertNotNull(activity.getFragmentManager().findFragmentByTag("app.language"));
        assertEquals(1, prefs().getInt("app.launch_time", 0));
        assertFalse(prefs().getString("app.installed_date", "").isEmpty());

        AutoCompleteTextView from = find(R.id.atv_from);
        filter((android.widget.Filterable) from.getAdapter(), "bang");
        // Suggestions come in the typed language: 'bang' gives English names, and the Thai keyword
        // gives the Thai name.
        assertEquals(List.of("Bangkok", "Bang Sue"), items(from.getAdapter()));
        filter((android.widget.Filterable) from.getAdapter(), "เชียง");
        assertEquals(List.of("เชียงใหม่"), items(from.getAdapter()));
        // Sam Sen is in the database but not active
        filter((android.widget.Filterable) from.getAdapter(), "sam sen");
        assertEquals(0, from.getAdapter().getCount());
    }

    @Test
    public void databaseIsCopiedOnFirstStartAndAgainOnlyWhenItsVersionDiffers() {
        startApp();
        File db = RuntimeEnvironment.getApplication().getDatabasePath(Constants.DATABASE_NAME);
        assertTrue(db.exists());
        assertEquals(Constants.DATABASE_VERSION, prefs().getInt(Constants.DATABASE_VERSION_TAG, 0));

        // A table created directly in the file marks this copy, so a fresh copy is detectable by
        // its absence.
        mark(db);
        restart();
        assertTrue("same version: kept", hasMark(db));

        // A stored version of 3, different from the current one, forces a new copy on the next
        // start, and the tag is set back.
        prefs().edit().putInt(Constants.DATABASE_VERSION_TAG, 3).commit();
        restart();
        assertFalse("other version: copied again", hasMark(db));
        assertEquals(Constants.DATABASE_VERSION, prefs().getInt(Constants.DATABASE_VERSION_TAG, 0));
    }

    /**
     * Tears the activity down and clears the shared helper and locale as a new process would, then
     * starts again so the install check runs anew.
     */
    private void restart() {
        controller.pause().stop().destroy();
        try { resetProcessState(); } catch (Exception e) { throw new RuntimeException(e); }
        startApp();
    }

    private static void mark(File db) {
        SQLiteDatabase d = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        d.execSQL("CREATE TABLE mark (x INTEGER)");
        d.close();
    }

    /**
     * Opens the file read-only and reports whether sqlite_master lists a table named mark; the
     * database is closed even when the query fails.
     */
    private static boolean hasMark(File db) {
        SQLiteDatabase d = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (android.database.Cursor c = d.rawQuery("SELECT name FROM sqlite_master WHERE name='mark'", null)) {
            return c.moveToFirst();
        } finally {
            d.close();
        }
    }

    static List<String> items(ListAdapter adapter) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) items.add(adapter.getItem(i).toString());
        return items;
    }
}
