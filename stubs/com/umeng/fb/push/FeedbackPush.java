// Stand-in for Umeng feedback's FeedbackPush: whether developer replies would be pushed; no push server.
package com.umeng.fb.push;

import android.content.Context;

public class FeedbackPush {

    private static FeedbackPush instance;

    private final Context context;

    private FeedbackPush(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized FeedbackPush getInstance(Context context) {
        if (instance == null) {
            instance = new FeedbackPush(context);
        }
        return instance;
    }

    /** Turns reply pushes on or off (kept in the feedback preferences). */
    public void init(boolean enabled) {
        context.getSharedPreferences("umeng_fb", Context.MODE_PRIVATE).edit()
                .putBoolean("push_enabled", enabled).commit();
    }
}
