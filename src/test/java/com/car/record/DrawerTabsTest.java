/*
 * Robolectric tests that drive MainActivity's tab labels, slide button, back key and new intents
 * the way a user would. Each test gets a fresh activity built through full setup with storage
 * mounted. page() reads the fragment in content_frame after a short pause. The drawer checks move
 * the main looper's clock and call computeScroll by hand, because the slide only advances frame by
 * frame.
 */
package com.car.record;

import android.app.Fragment;
import android.content.Intent;

import com.car.record.business.mine.MineVideoFragment;
import com.car.record.business.mine.SettingsFragment;
import com.car.record.business.record.VideoRecordFragment;
import com.car.record.business.search.SearchFragment;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The drawer, the four tabs, back and onNewIntent of MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerTabsTest {

    /**
     * The controller is kept so a test can deliver newIntent to the same activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @BeforeClass
    public static void startServer() {
        TestEnv.server();
    }

    @Before
    public void setUp() throws Exception {
        TestEnv.mountStorage();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // A fixed 100 ms pause after setup, since the condition is never true.
        TestEnv.waitFor(() -> false, 100);
    }

    /**
     * Pauses 50 ms before each read, so a page switch triggered by a click just before is checked
     * after that pause.
     */
    private Fragment page() throws Exception {
        TestEnv.waitFor(() -> false, 50);
        return activity.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Counts the four labels that are selected. Switching tabs must leave exactly one.
     */
    private int selectedLabels() {
        int n = 0;
        for (android.view.View v : new android.view.View[]{activity.mineView, activity.discoverView,
                activity.captureView, activity.settingsView}) {
            n += v.isSelected() ? 1 : 0;
        }
        return n;
    }

    @Test
    public void tabsSwitchThePageWithOneLabelSelected() throws Exception {
        activity.mineView.performClick();
        assertTrue(page() instanceof MineVideoFragment);
        assertTrue(activity.mineView.isSelected());
        assertEquals(1, selectedLabels());

        activity.discoverView.performClick();
        assertTrue(page() instanceof SearchFragment);
        assertTrue(activity.discoverView.isSelected());

        activity.settingsView.performClick();
        assertTrue(page() instanceof SettingsFragment);
        assertEquals(1, selectedLabels());

        Fragment settings = page();
        activity.settingsView.performClick();
        // Clicking the tab already shown must keep the same fragment. An identity check, not
        // instanceof, is what catches a rebuilt page.
        assertTrue("the shown tab is not rebuilt", settings == page());

        activity.captureView.performClick();
        assertTrue(page() instanceof VideoRecordFragment);
        assertTrue(activity.captureView.isSelected());
        assertEquals(1, selectedLabels());
    }

    /** Runs the drawer's slide as the host's frames would: the clock moves on, the pane scrolls. */
    private boolean drawerOpenAfterSlide() {
        // Forty steps of 16 ms, about 640 ms in all. Each step is followed by computeScroll, so
        // the pane's scroller advances the way a drawn frame would move it.
        for (int i = 0; i < 40; i++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper())
                    .idleFor(java.time.Duration.ofMillis(16));
            activity.mDrawerLayout.computeScroll();
        }
        return activity.mDrawerLayout.isOpen();
    }

    @Test
    public void slideButtonOpensAndClosesTheDrawerAndBackClosesItFirst() throws Exception {
        // The drawer starts closed.
        assertFalse(drawerOpenAfterSlide());

        activity.slideButton.performClick();
        assertTrue(drawerOpenAfterSlide());
        // The labels are enabled only while the drawer is open.
        assertTrue(activity.mineView.isEnabled());

        // Back with the drawer open closes it and must not finish the activity.
        activity.onBackPressed();
        assertFalse(drawerOpenAfterSlide());
        assertFalse("labels are off while the drawer is closed", activity.mineView.isEnabled());
        assertFalse(activity.isFinishing());

        activity.slideButton.performClick();
        assertTrue(drawerOpenAfterSlide());
        activity.slideButton.performClick();
        assertFalse(drawerOpenAfterSlide());
    }

    @Test
    public void backOnAnIdlePageLeavesTheApp() throws Exception {
        // terminated is static and lasts across tests in the same run, so it is reset before the
        // check.
        ShadowMyApplication.terminated = false;
        activity.onBackPressed();
        // Back with the drawer closed on the idle record page finishes the activity and must set
        // terminated.
        assertTrue(activity.isFinishing());
        assertTrue(ShadowMyApplication.terminated);
    }

    @Test
    public void newIntentWithTheSettingsKeyOpensSettings() throws Exception {
        // An unknown page value leaves the record page in place.
        controller.newIntent(new Intent().putExtra(MainActivity.SPECIFIED_PAGE_KEY, "other"));
        assertTrue(page() instanceof VideoRecordFragment);

        controller.newIntent(new Intent().putExtra(MainActivity.SPECIFIED_PAGE_KEY,
                MainActivity.SPECIFIED_PAGE_SETTING));
        // SPECIFIED_PAGE_SETTING switches to the settings page and selects its label.
        assertTrue(page() instanceof SettingsFragment);
        assertTrue(activity.settingsView.isSelected());
    }
}
