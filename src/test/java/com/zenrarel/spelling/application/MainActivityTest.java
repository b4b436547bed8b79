/*
 * Robolectric tests of MainActivity's navigation: the tab bar and ViewPager2, the drawer entries,
 * the back key with the drawer open, and the toolbar's settings control. Each test launches a
 * fresh activity through Screens.launch and, after any animated change, calls settle so that the
 * drawer and pager have reached their end state before the page index and the toolbar title are
 * compared with the expected ones.
 */
package com.zenrarel.spelling.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import ads.AdsManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Lets the drawer's and the pager's animations run to their end, drawing a frame. */
    private static void settle(MainActivity activity) {
        // A second of looper time lets the animations finish; computeScroll then drives the
        // drawer's settling one more step, and the last idle runs whatever that posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startShowsFourTabsAndTabsChangePageAndTitle() {
        MainActivity activity = Screens.launch();
        // A rewarded ad must count as available straight after launch.
        assertTrue(AdsManager.isRewardedAvailable());
        TabLayout tabs = activity.findViewById(R.id.tabs_layout);
        ViewPager2 pager = activity.findViewById(R.id.pager);
        TextView title = activity.findViewById(R.id.toolbar_text);
        // Four tabs, where tab 1 is labelled Grammar and tab 3 has an icon.
        assertEquals(4, tabs.getTabCount());
        assertEquals("Grammar", tabs.getTabAt(1).getText().toString());
        assertNotNull(tabs.getTabAt(3).getIcon());

        tabs.getTabAt(2).select();
        settle(activity);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(activity.getString(R.string.toolbar_title_translator), title.getText().toString());
    }

    @Test
    public void drawerEntriesCloseItAndOpenTheirPage() {
        MainActivity activity = Screens.launch();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        ViewPager2 pager = activity.findViewById(R.id.pager);
        TextView title = activity.findViewById(R.id.toolbar_text);
        // Each row holds a drawer entry id, the pager index it must show and the expected title;
        // the pronunciation entry comes last so the pager has left page 0 before returning there
        // is checked.
        int[][] entries = {
                {R.id.navigation_drawer_grammar_check, 1, R.string.toolbar_title_grammar},
                {R.id.navigation_drawer_translator, 2, R.string.toolbar_title_translator},
                {R.id.navigation_drawer_speech_recognizer, 3, R.string.toolbar_title_recognizer},
                {R.id.navigation_drawer_pronunciation_check, 0, R.string.toolbar_title_main},
        };
        for (int[] entry : entries) {
            // The drawer is opened by the menu control on each pass, because choosing an entry
            // closes it.
            activity.findViewById(R.id.navigation_drawer_menu).performClick();
            settle(activity);
            assertTrue(drawer.isOpen());
            activity.findViewById(entry[0]).performClick();
            settle(activity);
            assertFalse(drawer.isOpen());
            assertEquals(entry[1], pager.getCurrentItem());
            assertEquals(activity.getString(entry[2]), title.getText().toString());
        }
    }

    @Test
    public void backClosesTheDrawerThenLeaves() {
        MainActivity activity = Screens.launch();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opened without animation, so the first back press sees it open at once.
        drawer.openDrawer(GravityCompat.START, false);
        // The first back press only closes the drawer; the second finishes the activity.
        activity.onBackPressed();
        settle(activity);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void toolbarMenuOpensSettingsAndBackReturns() {
        MainActivity activity = Screens.launch();
        activity.findViewById(R.id.toolbar_menu).performClick();
        assertEquals(ActivitySettings.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The started intent is only recorded, not run, so the settings screen is built separately
        // to test its back control.
        ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        settings.findViewById(R.id.btn_top_back).performClick();
        assertTrue(settings.isFinishing());
    }
}
