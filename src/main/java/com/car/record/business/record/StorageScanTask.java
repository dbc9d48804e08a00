/*
 * Background work for the pruning DataTask: it returns the size of the media folder from
 * FileUtil.getFolderSize. CleanupListener casts the result to Double, so call must yield a Double.
 */
package com.car.record.business.record;

import com.car.record.framework.data.DataTask;
import com.car.record.support.util.FileUtil;
import com.car.record.support.util.SDCardPathUtil;

import java.io.File;

class StorageScanTask
		implements DataTask.DataTaskDoInBackground {
    final BaseMediaRecordFragment fragment;

    StorageScanTask(BaseMediaRecordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Object call() {
        String path = SDCardPathUtil.getMediaPath();
        File sdcardDir = new File(path);
        return FileUtil.getFolderSize(sdcardDir);
    }
}
