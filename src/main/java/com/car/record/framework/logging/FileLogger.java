/*
 * Writes log lines to a file on external storage, each prefixed with its time, opening and closing
 * the file for every line.
 */
package com.car.record.framework.logging;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends each line, with its time, to <external storage><dir><name>.log (the developer console
 * lists /sensor/log/).
 */
public class FileLogger extends Logger {
    private final File file;
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    public FileLogger(String dir, String name) {
        super(name);
        // dir is joined as is, so it must begin and end with a slash: "/sensor/log/" and "gps"
        // give <storage>/sensor/log/gps.log.
        file = new File(Environment.getExternalStorageDirectory().getPath() + dir + name + ".log");
    }

    @Override
    protected synchronized void write(int priority, String line) {
        Writer writer = null;
        try {
            // Recreates the folders on each write in case they were removed.
            file.getParentFile().mkdirs();
            writer = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
            writer.write(timeFormat.format(new Date()) + "\t" + line + "\n");
        } catch (IOException e) {
            android.util.Log.e("FileLogger", "cannot write " + file, e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
