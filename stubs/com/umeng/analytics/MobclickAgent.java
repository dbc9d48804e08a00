// Stand-in for Umeng analytics' MobclickAgent: records nothing, only logs the page session it would have reported.
package com.umeng.analytics;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    private static long resumedAt;

    /** The page's time since onResume. */
    public static void onPause(Context context) {
        Log.d(TAG, "pause " + context.getClass().getSimpleName() + " after "
                + (SystemClock.elapsedRealtime() - resumedAt) + " ms");
    }

    public static void onResume(Context context) {
        resumedAt = SystemClock.elapsedRealtime();
        Log.d(TAG, "resume " + context.getClass().getSimpleName());
    }

    /** There is no online configuration to fetch. */
    public static void updateOnlineConfig(Context context) {
        Log.d(TAG, "online config: none for " + context.getPackageName());
    }

    public static void onKillProcess(Context context) {
        Log.d(TAG, "process of " + context.getPackageName() + " ends");
    }
}
