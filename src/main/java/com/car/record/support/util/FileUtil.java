package com.car.record.support.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileUtil {

    /**
     * The app's cache folder on external storage when it is mounted, else the internal one.
     */
    public static File getDiskCacheDir(Context context) {
        File dir = isStorageReady() ? context.getExternalCacheDir() : null;
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir;
    }

    public static boolean isStorageReady() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Size of every file under the folder, in MB.
     */
    public static double getFolderSize(File file) {
        double size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += f.isDirectory() ? getFolderSize(f) : f.length() / 1024.0 / 1024.0;
            }
        }
        return size;
    }
}
