/*
 * File filter used for pruning: it accepts regular files whose full path contains no ".png"
 * anywhere. So /m/a.mp4 passes, while /m/a.png, /m/x.png.mp4 and directories are rejected.
 */
package com.car.record.business.record;

import java.io.File;
import java.io.FileFilter;

class OldFileFilter
		implements FileFilter {
    final CleanupListener outer;

    OldFileFilter(CleanupListener listener) {
        this.outer = listener;
    }

    //文件过滤器
    @Override
    public boolean accept(File f) {
        String str;
        boolean res = false;

        if (!(f.isDirectory()))
        {
            str = f.toString();
            if (str.lastIndexOf(".png") == -1)
                res = true;
        }

        return res;
    }
}
