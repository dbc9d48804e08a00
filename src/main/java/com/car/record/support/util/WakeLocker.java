/*
 * Creates one partial wake lock on first use and shares it through synchronized static methods.
 * Reference counting is off, so a single release ends the hold however many acquire calls came
 * before it. Calling release before any acquire finds no lock and does nothing.
 */
package com.car.record.support.util;

import android.content.Context;
import android.os.PowerManager;

/**
 * One app-wide wake lock that keeps the CPU running while a video records.
 */
public class WakeLocker {
    private static PowerManager.WakeLock wakeLock;

    private static synchronized PowerManager.WakeLock getLock(Context context) {
        if (wakeLock == null) {
            // The PowerManager comes from the application context, not from the caller's context,
            // because the lock lives in a static field.
            PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "CarRecord:record");
            // With counting off, two acquire calls followed by one release leave the lock free.
            wakeLock.setReferenceCounted(false);
        }
        return wakeLock;
    }

    public static synchronized void acquire(Context context) {
        getLock(context).acquire();
    }

    public static synchronized void release() {
        // isHeld is checked so that release on a lock that is not held does nothing.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    public static synchronized boolean isHeld(Context context) {
        return getLock(context).isHeld();
    }
}
