/*
 * Offers two network checks. One asks ConnectivityManager about the active network at the time of
 * the call. The other returns a flag set through setNetworkAvailable, which reads false until the
 * first set. volatile makes a write on one thread visible to readers on others.
 */
package com.car.record.support.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {
    // Kept by MyApplication from the connectivity broadcasts.
    private static volatile boolean networkAvailable = false;

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and having no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable() {
        return networkAvailable;
    }

    public static void setNetworkAvailable(boolean available) {
        networkAvailable = available;
    }
}
