package com.car.record;

import android.os.Environment;
import android.os.Looper;

import localserver.LocalServer;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared test set-up: one local server stand-in per JVM (the app reads its host once), mounted
 * external storage, and helpers to let the main looper and background work finish.
 */
public final class TestEnv {

    private TestEnv() {
    }

    /** Starts the server stand-in once per JVM and points the app and upload hosts at it. */
    public static synchronized String server() {
        String host = System.getProperty("car.record.api.host");
        if (host == null) {
            host = "127.0.0.1:" + LocalServer.start(0).port();
            System.setProperty("car.record.api.host", host);
            System.setProperty("car.record.upload.host", host);
        }
        return host;
    }

    /** Mounted external storage, and media (the beep, videos) that the host's player can play. */
    public static void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(10000, 0));
    }

    /** Idles the main looper until the condition holds or the time is up. */
    public static boolean waitFor(java.util.concurrent.Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.call();
    }
}
