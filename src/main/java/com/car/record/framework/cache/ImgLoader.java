/*
 * Sets up the Universal Image Loader singleton lazily, once per process, with shared default
 * display options, and hands out option builders derived from those defaults.
 */
package com.car.record.framework.cache;

import android.graphics.Bitmap;

import com.car.record.MyApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

public class ImgLoader {

    private static ImageLoader imageLoader;
    private static DisplayImageOptions displayOptions;

    public static ImageLoader getImageLoader() {
        if (imageLoader != null) {
            return imageLoader;
        }

        initDisplayOptions();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(MyApplication.appContext)
            .imageDownloader(new BaseImageDownloader(MyApplication.appContext))
            .defaultDisplayImageOptions(displayOptions)
            .memoryCacheSizePercentage(15)
            .build();

        imageLoader = ImageLoader.getInstance();

        // Reached only on the first call, since the static field short-circuits later ones.
        imageLoader.init(config);
        return imageLoader;
    }

    private static void initDisplayOptions() {
        if (displayOptions == null) {
            displayOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .resetViewBeforeLoading(false)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        }
    }

    public static DisplayImageOptions.Builder newDisplayOptionsBuilder() {
        initDisplayOptions();
        // Cloning gives each caller its own builder, so per-call changes never alter the shared
        // defaults.
        return new DisplayImageOptions.Builder().cloneFrom(displayOptions);
    }
}
