package com.car.record.framework.logging;

/**
 * App-wide log calls, written to android.util.Log under one tag.
 */
public class Log {
    private static final String TAG = "CarRecord";

    public static void d(String msg) {
        android.util.Log.d(TAG, msg);
    }

    public static void e(String msg) {
        android.util.Log.e(TAG, msg);
    }

    public static void e(Throwable e) {
        android.util.Log.e(TAG, e.toString(), e);
    }

    public static void w(String msg) {
        android.util.Log.w(TAG, msg);
    }

    public static void info(String msg) {
        android.util.Log.i(TAG, msg);
    }

    public static void debug(String msg, Object... args) {
        android.util.Log.d(TAG, format(msg, args));
    }

    /**
     * Fills "{}" placeholders in order; a message without them is taken as a String.format
     * pattern. No arguments leaves the message as it is.
     */
    static String format(String msg, Object[] args) {
        if (args == null || args.length == 0) {
            return msg;
        }
        if (!msg.contains("{}")) {
            return String.format(msg, args);
        }
        StringBuilder sb = new StringBuilder();
        int start = 0;
        int i = 0;
        int pos;
        while (i < args.length && (pos = msg.indexOf("{}", start)) >= 0) {
            sb.append(msg, start, pos).append(args[i++]);
            start = pos + 2;
        }
        return sb.append(msg.substring(start)).toString();
    }
}
