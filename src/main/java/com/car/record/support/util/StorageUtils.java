/*
 * Returns free bytes on the external storage directory as block size times available blocks.
 */
package com.car.record.support.util;

import android.os.Environment;
import android.os.StatFs;

public class StorageUtils {
	public static long getAvailableBytes() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		long bs = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return bs * availableBlocks;
	}
}
