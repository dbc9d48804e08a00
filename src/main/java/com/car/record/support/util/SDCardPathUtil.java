/*
 * Resolves where the app keeps its recorded files: a base folder named by APP_DIR_NAME under the
 * internal or the external storage root, with media and picture subfolders beneath it. getSavePath
 * reads the stored choice, picks the root with more free space when none is stored, checks the
 * result against the current roots and writes it back. The roots come from Dev_MountInfo through
 * the shared appContext, so setContext must run before any lookup. Below Honeycomb the roots are
 * skipped and the external mount state decides.
 */
package com.car.record.support.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.car.record.support.manager.PreferenceManager;

public class SDCardPathUtil {

    private static final String APP_DIR_NAME = "/1LuPai/";

    private static final String PREF_KEY_SAVE_PATH = "data_save_path";

    private static Context appContext;

    public static void setContext(Context context) {
        appContext = context;
    }

    public static void clearContext() {
        appContext = null;
    }

    /**
     * 获取媒体文件夹
     */
    public static String getMediaPath() {
        String basePath = getSavePath();
        return basePath != null ? basePath + "media/" : null;
    }

    /**
     * 获取图片文件夹
     */
    public static String getPicPath() {
        String basePath = getSavePath();
        return basePath != null ? basePath + "pic/" : null;
    }
    
    /**
     * Returns the base folder with a trailing slash, an empty string when no context is set, or
     * null when neither the chosen path nor the external fallback lies under a known root. Each
     * call rewrites the preference with the path it settles on.
     */
    public static String getSavePath() {
        if (appContext == null) return "";
        
        String savePath;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            savePath = PreferenceManager.getString(PREF_KEY_SAVE_PATH, "");
            if (StringEx.isEmpty(savePath)) {
                // 未设置时选择可用空间较大的存储
                if(SDCardPathUtil.getAvailableSpaceGb(getInternalStoragePath()) > SDCardPathUtil.getAvailableSpaceGb(getExternalStoragePath())) {
                    savePath = SDCardPathUtil.getInternalStoragePath() + APP_DIR_NAME;
                }else{
                    savePath = SDCardPathUtil.getExternalStoragePath() + APP_DIR_NAME;
                }
            }
        } else {
            savePath = getLegacyStoragePath() + APP_DIR_NAME;
        }

        // A stored path no longer matches a root once that storage is gone, so external is tried
        // next and null tells callers that nothing is usable.
        if (isPathOnStorage(savePath)) {
            PreferenceManager.putString(PREF_KEY_SAVE_PATH, savePath);
        } else {
            savePath = getExternalStoragePath() + APP_DIR_NAME;
            if (isPathOnStorage(savePath)) {
                PreferenceManager.putString(PREF_KEY_SAVE_PATH, savePath);
            } else {
                savePath = null;
            }
        }

        return savePath;
    }

    /**
     * Stores the choice unchecked; the next getSavePath validates it and may overwrite it.
     */
    public static void setSavePath(boolean isInternal) {
        String savePath = isInternal ? getInternalStoragePath() + APP_DIR_NAME : getExternalStoragePath() + APP_DIR_NAME;
        PreferenceManager.putString(PREF_KEY_SAVE_PATH, savePath);
    }


    /**
     * 存在任意一个即可
     */
    public static boolean isStorageAvailable() {
        boolean res;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            String internalStoragePath = SDCardPathUtil.getInternalStoragePath();
            String externalStoragePath = SDCardPathUtil.getExternalStoragePath();
            res = !(TextUtils.isEmpty(internalStoragePath) && TextUtils.isEmpty(externalStoragePath));
        } else {
            res = isExternalStorageMounted();
        }
        return res;
    }

    /**
     * True when path starts with a non-empty internal or external root, so path must not be null
     * once a root is known. Below Honeycomb the path is ignored and only the mount state is
     * returned.
     */
    public static boolean isPathOnStorage(String path) {
        boolean res;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	String internalStoragePath = SDCardPathUtil.getInternalStoragePath();
        	String externalStoragePath = SDCardPathUtil.getExternalStoragePath();
            res = !((TextUtils.isEmpty(internalStoragePath) || !path.startsWith(internalStoragePath)) && 
            		(TextUtils.isEmpty(externalStoragePath) || !path.startsWith(externalStoragePath)));
        } else {
            res = isExternalStorageMounted();
        }
        return res;
    }

    public static boolean isSavePathOnInternal() {
        boolean res = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	// Goes through getSavePath, so this check also rewrites the stored preference.
        	String savePath = getSavePath();
        	String internalPath = getInternalStoragePath();
        	res = savePath != null && savePath.startsWith(internalPath);
        }
        return res;
    }

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equalsIgnoreCase(Environment.getExternalStorageState());
    }

    /**
     * True only when the save path checks as internal while the internal root lookup is empty and
     * the external one is not.
     */
    public static boolean isExternalOnly() {
        boolean res = false;
        if (isSavePathOnInternal()) {
        	String internalPath = getInternalStoragePath();
        	String externalPath = getExternalStoragePath();
            res = TextUtils.isEmpty(internalPath) && !TextUtils.isEmpty(externalPath);
        }
        return res;
    }

    private static String getLegacyStoragePath() {
        // When external storage is not mounted the legacy save path becomes APP_DIR_NAME alone.
        return isExternalStorageReady() ? Environment.getExternalStorageDirectory().getPath() : "";
    }

    private static boolean isExternalStorageReady() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Returns an empty string, never null, when no mount info or path is found, so callers test
     * for emptiness.
     */
    public static String getExternalStoragePath() {
    	String path = "";
    	Dev_MountInfo.DevInfo devInfo = Dev_MountInfo.getInstance().getExternalInfo(appContext);
    	if(devInfo != null && !TextUtils.isEmpty(devInfo.getPath())){
    		path = devInfo.getPath();
    	}
    	return path;
    }

    public static String getInternalStoragePath() {
    	String path = "";
    	Dev_MountInfo.DevInfo devInfo = Dev_MountInfo.getInstance().getInternalInfo(appContext);
    	if(devInfo != null && !TextUtils.isEmpty(devInfo.getPath())){
    		path = devInfo.getPath();
    	}
    	return path;
    }

    /**
     * Measures the whole root that path starts with, checking internal first. Bytes are divided by
     * 1024 twice as integers before the float division: a 4096-byte block size with 1,000,000 free
     * blocks gives 4,096,000,000 bytes, 3906 whole MB, about 3.81 GB. Returns 0 for an empty or
     * unmatched path or on any exception.
     */
    public static double getAvailableSpaceGb(String path) {
        double space = 0d;
        try {
            if(!TextUtils.isEmpty(path)){
                String internalPath = getInternalStoragePath();
                String externalPath = getExternalStoragePath();
                if (!TextUtils.isEmpty(internalPath)&& path.startsWith(internalPath)) {
                    StatFs stats = new StatFs(internalPath);
                    long bs = stats.getBlockSize();
                    long availableBytes = bs * stats.getAvailableBlocks();
                    space = availableBytes / 1024 / 1024 / 1024f;
                }else if(!TextUtils.isEmpty(externalPath) && path.startsWith(externalPath)){
                    StatFs stats = new StatFs(externalPath);
                    long bs = stats.getBlockSize();
                    long availableBytes = bs * stats.getAvailableBlocks();
                    space = availableBytes / 1024 / 1024 / 1024f;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return space;
    }
}
