/*
 * Robolectric test that starts the app the way a launcher would. It resolves the launcher intent
 * against the manifest, builds the matching activity through its full setup, and then checks what
 * start-up left behind. The server starts once per class, and storage is mounted before the
 * activity is built. The page and drawer labels are printed before the assertions about
 * MyApplication's and MainActivity's start-up.
 */
package com.car.record;

import android.app.Fragment;
import android.content.Intent;
import android.content.Context;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.net.ConnectivityManager;

import com.car.record.business.po.EventStatusPo;
import com.car.record.business.po.LocationPo;
import com.car.record.business.po.VideoPo;

import com.car.record.business.record.VideoRecordFragment;
import com.car.record.support.manager.CrashHandler;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.Arrays;
import java.util.List;

import se.emilsjolander.sprinkles.Query;
import se.emilsjolander.sprinkles.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app starts as its host starts it - MyApplication from the manifest, then the launcher
 * activity through the launcher intent. Also the README's start command, which prints the page.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @BeforeClass
    public static void startServer() {
        // Runs once for the class, before any test method.
        TestEnv.server();
    }

    @Test
    public void launcherIntentBringsUpCapturePage() throws Exception {
        // Storage is mounted before buildActivity, so start-up sees storage as mounted.
        TestEnv.mountStorage();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0);
        // Exactly one activity of this package must answer MAIN with the LAUNCHER category. None
        // or two fail here, before any activity is built.
        assertEquals(1, found.size());
        String activityName = found.get(0).activityInfo.name;
        assertEquals(MainActivity.class.getName(), activityName);

        // setup() drives create, start, postCreate, resume and visible, as on a real launch, with
        // the launcher intent as the activity's intent.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                launcher.setClassName(RuntimeEnvironment.getApplication(), activityName)).setup().get();
        // The condition is never true, so this acts as a fixed 200 ms pause before the page is
        // inspected.
        TestEnv.waitFor(() -> false, 200);

        // content_frame holds the fragment of the page that is currently shown.
        Fragment page = activity.getFragmentManager().findFragmentById(R.id.content_frame);
        // The print comes before the asserts, so the output shows what started even when an assert
        // fails.
        System.out.println("Started " + activityName + ": page " + page.getClass().getSimpleName()
                + ", drawer " + activity.mineView.getText() + " | " + activity.discoverView.getText()
                + " | " + activity.captureView.getText() + " | " + activity.settingsView.getText());
        assertTrue(page instanceof VideoRecordFragment);
        assertTrue(activity.captureView.isSelected());

        // MyApplication: crash handler, database, receivers, push registration broadcast
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        for (Class<?> model : new Class<?>[]{VideoPo.class, EventStatusPo.class, LocationPo.class}) {
            // Each of the three model tables must answer a select with zero rows. This checks that
            // the database holds these tables and that they are empty at start-up.
            assertEquals(0, Query.many((Class) model, "select * from " + Utils.getTableName(model)).get().count());
        }
        List<String> receivers = new java.util.ArrayList<>();
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            // Only receivers registered for CONNECTIVITY_ACTION are collected, by simple class
            // name. The list becomes the failure message.
            if (wrapper.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION)) {
                receivers.add(wrapper.broadcastReceiver.getClass().getSimpleName());
            }
        }
        // containsAll lets other receivers on the same action be present.
        assertTrue(receivers.toString(), receivers.containsAll(Arrays.asList("ConnectivityReceiver", "AutoUploadManager")));
        // The application must have sent a broadcast with CALLBACK_RECEIVER_ACTION during
        // start-up.
        assertTrue(hasBroadcast(MyApplication.CALLBACK_RECEIVER_ACTION));
        // MainActivity: location started
        LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // A registered location listener shows that MainActivity asked for location updates.
        assertTrue(shadowOf(locations).getLocationUpdateListeners().size() > 0);
    }

    /**
     * Walks every broadcast the shadow application recorded and returns true on the first one with
     * a matching action.
     */
    private static boolean hasBroadcast(String action) {
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }
}
