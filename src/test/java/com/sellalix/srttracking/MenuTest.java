/*
 * Checks that menu items replace the content with one back-stack entry per screen and ignore a
 * repeat of the screen already shown, and that Home clears the stack.
 */
package com.sellalix.srttracking;

import static org.junit.Assert.*;

import org.junit.Test;

/** Job 16: the action bar menu. */
public class MenuTest extends AppTestBase {

    @Test
    public void favoriteAndSettingsStackUpOnceAndHomeEmptiesTheBackStack() {
        startApp();
        menu(R.id.menu_ic_favorite);
        // The repeated tap must not add an entry, so the count stays 1.
        menu(R.id.menu_ic_favorite);
        assertTrue(content() instanceof FavoriteFragment);
        assertEquals(1, activity.getFragmentManager().getBackStackEntryCount());
        menu(R.id.menu_ic_setting);
        menu(R.id.menu_ic_setting);
        assertTrue(content() instanceof SettingFragment);
        assertEquals(2, activity.getFragmentManager().getBackStackEntryCount());

        pressBack();
        assertTrue(content() instanceof FavoriteFragment);

        menu(R.id.menu_ic_setting);
        // Home from settings drops both entries at once.
        menu(R.id.menu_ic_home);
        assertTrue(content() instanceof RouteSearchFragment);
        assertEquals("Route search", activity.getTitle().toString());
        assertEquals(0, activity.getFragmentManager().getBackStackEntryCount());
        // With an empty back stack, pressBack finishes the activity.
        pressBack();
        assertTrue(activity.isFinishing());
    }
}
