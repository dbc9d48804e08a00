// Stand-in for Umeng's UmengUpdateAgent: an update check that never finds an update.
package com.umeng.update;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class UmengUpdateAgent {

    private static boolean updateOnlyWifi = true;
    private static boolean updateAutoPopup = true;

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
        updateOnlyWifi = onlyWifi;
    }

    /** Whether a found update would be shown in a dialog. */
    public static void setUpdateAutoPopup(boolean autoPopup) {
        updateAutoPopup = autoPopup;
    }

    /** Skipped off Wi-Fi when only Wi-Fi is allowed; otherwise finds no newer version. */
    public static void update(Context context) {
        if (updateOnlyWifi) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || info.getType() != ConnectivityManager.TYPE_WIFI) {
                Log.d("UmengUpdateAgent", "not on Wi-Fi, no update check");
                return;
            }
        }
        Log.d("UmengUpdateAgent", "no update for " + context.getPackageName() + " (popup " + updateAutoPopup + ")");
    }
}
