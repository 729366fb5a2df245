/*
 * Thin wrappers over the Universal Image Loader singleton, plus one option set used for photo
 * images. Display calls go straight to the shared loader.
 */
package com.hk1949.gdp.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.hk1949.gdp.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageLoaderUtil {

    /**
     * Returns the global singleton regardless of context; it must have been configured with init
     * before any display call.
     */
    public static ImageLoader getImageLoader(Context context) {
        return ImageLoader.getInstance();
    }

    /**
     * Builds a new option set on each call. It caches in memory and on disk and uses the same
     * placeholder for an empty URI, a failed load and a load in progress. It passes 1 as the
     * downloader extra, and RGB_565 halves pixel memory against ARGB_8888 by dropping alpha.
     */
    public static DisplayImageOptions getPhotoImageOption() {
        int default_background = R.drawable.default_shangpin;

        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageForEmptyUri(default_background)
                .showImageOnFail(default_background)
                .showImageOnLoading(default_background)
                .extraForDownloader(1)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * @param context
     * @param imageView
     * @param url
     * @param options
     * @param listener  listen load finish
     */
    public static void displayImage(Context context, ImageView imageView, String url, DisplayImageOptions options, ImageLoadingListener listener) {
        // listener receives the loader's start, complete, failure and cancel callbacks for this
        // request.
        getImageLoader(context).displayImage(url, imageView, options, listener);
    }

    /**
     * @param context
     * @param imageView
     * @param url
     * @param options
     */
    public static void displayImage(Context context, ImageView imageView, String url, DisplayImageOptions options) {
        getImageLoader(context).displayImage(url, imageView, options);
    }

}
