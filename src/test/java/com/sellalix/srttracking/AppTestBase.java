package com.sellalix.srttracking;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Shared steps for the app's tests: a clean start, and the taps and reads a user makes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void resetProcessState() throws Exception {
        // A new process: no shared database helper, and the device's own language.
        Field instance = DatabaseHelper.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        Locale.setDefault(Locale.US);
    }

    SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Starts the app as a returning English user, so no first-launch dialog is in the way. */
    MainActivity startApp() {
        if (!prefs().contains("app.language")) prefs().edit().putString("app.language", "en").commit();
        return launch();
    }

    MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for work finished on other threads. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    Fragment content() {
        return activity.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    @SuppressWarnings("unchecked")
    <T extends View> T find(int id) {
        return (T) activity.findViewById(id);
    }

    void click(int id) {
        ((View) find(id)).performClick();
        idle();
    }

    /**
     * Back, as the platform's Activity.onBackPressed handles it (Robolectric's shadow of that
     * method only finishes): the fragment back stack first, then the activity.
     */
    void pressBack() {
        if (!activity.getFragmentManager().popBackStackImmediate()) activity.finish();
        idle();
    }

    void menu(int itemId) {
        shadowOf(activity).clickMenuItem(itemId);
        idle();
    }

    /** Picks an entry of the list dialog shown under tag. */
    void pick(String tag, String entry) {
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        AlertDialog alert = (AlertDialog) dialog.getDialog();
        ListAdapter items = alert.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getItem(i).toString().equals(entry)) {
                shadowOf(alert).clickOnItem(i);
                idle();
                return;
            }
        }
        throw new AssertionError(entry + " is not offered");
    }

    /** Types both stations on the route search screen and taps Search. */
    void searchRoute(String from, String to) {
        ((TextView) find(R.id.atv_from)).setText(from);
        ((TextView) find(R.id.atv_to)).setText(to);
        click(R.id.btn_search);
    }

    /** Filters an adapter as typing does and waits for the result. */
    static void filter(android.widget.Filterable adapter, String keyword) {
        final boolean[] done = {false};
        adapter.getFilter().filter(keyword, count -> done[0] = true);
        waitFor(() -> done[0]);
    }

    /** The row views a list shows, built by its adapter. */
    static List<View> rows(ListView list) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add(list.getAdapter().getView(i, null, list));
        return rows;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static boolean shown(View parent, int id) {
        return parent.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static void clickButton(AlertDialog dialog, int which) {
        Button button = dialog.getButton(which);
        button.performClick();
        idle();
    }

    /** Types into a text field, as the keyboard does. */
    void type(int id, String text) {
        ((EditText) find(id)).setText(text);
    }

    /** Taps a list row, as the system hands the tap to the list. */
    static void tapRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        idle();
    }

    /** One text view's text from each row of a list. */
    static List<String> column(ListView list, int id) {
        List<String> values = new ArrayList<>();
        for (View row : rows(list)) values.add(text(row, id));
        return values;
    }

    /** The data rows of the table tableId (0: view itself), each as its cells' texts joined by spaces. */
    static List<String> table(View view, int tableId, int... cells) {
        TableLayout table = tableId == 0 ? (TableLayout) view : view.findViewById(tableId);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < table.getChildCount(); i++) {
            View row = table.getChildAt(i);
            if (row.findViewById(cells[0]) == null) continue;
            StringBuilder line = new StringBuilder();
            for (int id : cells) line.append(line.length() > 0 ? " " : "").append(text(row, id));
            rows.add(line.toString());
        }
        return rows;
    }
}
