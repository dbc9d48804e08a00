/*
 * Per-class logger: each instance tags its lines with the caller's simple class name, and every
 * level goes through write, which hands priority, tag and text to android.util.Log.println. debug
 * and log share Log.format, so "{}" placeholders and String.format patterns work as they do in
 * Log.
 */
package com.car.record.framework.logging;

/**
 * A named logger; lines go to android.util.Log tagged with the class name.
 */
public class Logger {
    private final String tag;

    protected Logger(String tag) {
        this.tag = tag;
    }

    public static Logger getLogger(Class<?> clazz) {
        return new Logger(clazz.getSimpleName());
    }

    public void debug(String msg, Object... args) {
        write(android.util.Log.DEBUG, Log.format(msg, args));
    }

    public void info(String msg) {
        write(android.util.Log.INFO, msg);
    }

    public void error(Throwable e) {
        write(android.util.Log.ERROR, android.util.Log.getStackTraceString(e));
    }

    public void log(String msg, Object... args) {
        write(android.util.Log.INFO, Log.format(msg, args));
    }

    /**
     * All public methods route here, so a subclass that overrides write redirects every level at
     * once.
     */
    protected void write(int priority, String line) {
        android.util.Log.println(priority, tag, line);
    }
}
