/*
 * Exercises the app's process-wide hooks: the connectivity receiver behind NetUtil, the default
 * uncaught-exception handler and the default EventBus. Both crash tests read the first file under
 * crashDir, so each expects that directory to hold only the log written by its own failure.
 */
package com.car.record.app;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.car.record.TestEnv;
import com.car.record.support.util.NetUtil;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The connectivity flag follows the broadcasts, an uncaught exception is written where the
 * console lists crash logs, and a bus subscriber's exception goes the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class AppServicesJobTest {

    /**
     * Where the crash handler's logs are expected, under the external storage that setUp mounts
     * before each test.
     */
    private final File crashDir = new File(Environment.getExternalStorageDirectory(), "1LuPai/LOG_CRASH");

    @Before
    public void setUp() {
        TestEnv.mountStorage();
    }

    @Test
    public void connectivityFlagFollowsBroadcast() throws Exception {
        Intent lost = new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true);
        RuntimeEnvironment.getApplication().sendBroadcast(lost);
        // The condition is always false, so this only idles the main looper for about 50 ms,
        // letting the receiver handle the broadcast; the false result is ignored.
        TestEnv.waitFor(() -> false, 50);
        assertFalse(NetUtil.isNetworkAvailable());
        // Without EXTRA_NO_CONNECTIVITY, the same action counts as connected again.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestEnv.waitFor(() -> false, 50);
        assertTrue(NetUtil.isNetworkAvailable());
    }

    @Test
    public void uncaughtExceptionIsWrittenToCrashLog() throws Exception {
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("worker broke");
        }, "worker");
        worker.start();
        // The uncaught handler runs on the worker before the thread ends, and join returns only
        // after it ends, so the log exists by the time the directory is listed.
        worker.join();
        assertEquals(1, crashDir.listFiles().length);
        String log = new String(Files.readAllBytes(crashDir.listFiles()[0].toPath()), "UTF-8");
        assertTrue(log.contains("thread: worker"));
        assertTrue(log.contains("IllegalStateException: worker broke"));
    }

    public static class Subscriber {
        public void onEvent(String event) {
            throw new IllegalArgumentException("subscriber broke on " + event);
        }
    }

    @Test
    public void subscriberExceptionGoesToDefaultHandler() throws Exception {
        Subscriber subscriber = new Subscriber();
        EventBus.getDefault().register(subscriber);
        try {
            EventBus.getDefault().post("ping");
        } finally {
            // Unregistered in finally, so the throwing subscriber never stays on the shared
            // default bus, even when post throws.
            EventBus.getDefault().unregister(subscriber);
        }
        String log = new String(Files.readAllBytes(crashDir.listFiles()[0].toPath()), "UTF-8");
        assertTrue(log.contains("IllegalArgumentException: subscriber broke on ping"));
    }
}
