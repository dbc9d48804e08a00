package com.car.record.support.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The storage roots: internal (the primary shared storage) and external (a removable card).
 */
public class Dev_MountInfo {
    private static final Dev_MountInfo instance = new Dev_MountInfo();

    public static Dev_MountInfo getInstance() {
        return instance;
    }

    /**
     * The primary shared storage when it is built in and mounted, else null.
     */
    public DevInfo getInternalInfo(Context context) {
        if (Environment.isExternalStorageRemovable()
                || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        return new DevInfo(Environment.getExternalStorageDirectory().getPath());
    }

    /**
     * The first mounted removable volume, found from the app's files folders
     * (<root>/Android/data/<package>/files), else null.
     */
    public DevInfo getExternalInfo(Context context) {
        if (context == null) {
            return null;
        }
        for (File dir : context.getExternalFilesDirs(null)) {
            if (dir != null && Environment.isExternalStorageRemovable(dir)
                    && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir))) {
                String path = dir.getPath();
                int end = path.indexOf("/Android/data/");
                return new DevInfo(end > 0 ? path.substring(0, end) : path);
            }
        }
        return null;
    }

    public static class DevInfo {
        private final String path;

        DevInfo(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }
    }
}
