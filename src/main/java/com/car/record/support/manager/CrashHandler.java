/*
 * Records each uncaught exception to a time-stamped file on external storage and then passes it
 * on. init puts the singleton in place as the default handler and remembers the default it
 * replaced. On a crash, uncaughtException writes the file through writeLog and then forwards to
 * that earlier handler, so the platform's own crash handling still runs.
 */
package com.car.record.support.manager;

import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes each uncaught exception to <external storage>/1LuPai/LOG_CRASH/crash-<time>.log (the
 * developer console's crash list), then hands it on to the handler that was there before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String LOG_CRASH_DIR = "/1LuPai/LOG_CRASH/";

    private static final CrashHandler instance = new CrashHandler();

    private Thread.UncaughtExceptionHandler previousHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init() {
        // The guard stops a second init from saving this handler as its own previous one, which
        // would make uncaughtException call itself without end.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            previousHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            writeLog(thread, ex);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // When init found no default handler, nothing further runs after the file is written.
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, ex);
        }
    }

    private void writeLog(Thread thread, Throwable ex) throws Exception {
        Date now = new Date();
        File dir = new File(Environment.getExternalStorageDirectory().getPath() + LOG_CRASH_DIR);
        dir.mkdirs();
        // Milliseconds are in the name (crash-yyyyMMdd-HHmmss-SSS.log), so two crashes within the
        // same second write separate files.
        String name = "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US).format(now) + ".log";
        PrintWriter writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(new File(dir, name)), "UTF-8"));
        try {
            writer.println("time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now));
            writer.println("thread: " + thread.getName());
            writer.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE);
            writer.println();
            ex.printStackTrace(writer);
        } finally {
            // Closing in finally flushes the buffered PrintWriter; without it, the stack trace may
            // never reach the file.
            writer.close();
        }
    }
}
