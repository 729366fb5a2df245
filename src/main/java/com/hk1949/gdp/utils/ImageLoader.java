package com.hk1949.gdp.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

/**
 * The app's short-hand over Universal Image Loader: display or load an image by URI, with ready
 * option sets. Universal Image Loader must have been initialised (BaseApplication does it).
 * A resource id of 0 means no placeholder.
 */
public class ImageLoader {

    private ImageLoader() {
    }

    private static com.nostra13.universalimageloader.core.ImageLoader loader() {
        return com.nostra13.universalimageloader.core.ImageLoader.getInstance();
    }

    public static void displayImage(String uri, ImageView imageView, DisplayImageOptions options) {
        loader().displayImage(uri, imageView, options);
    }

    /**
     * Same as displayImage(uri, imageView, getCommon(defaultResId)).
     */
    public static void displayImage(String uri, ImageView imageView, int defaultResId) {
        displayImage(uri, imageView, getCommon(defaultResId));
    }

    /**
     * Loads the image without a view; the listener gets the bitmap.
     */
    public static void loadImage(String uri, DisplayImageOptions options, ImageLoadingListener listener) {
        loader().loadImage(uri, options, listener);
    }

    /**
     * Path of the disk-cache file for this URI. The file exists only once the image has been
     * loaded; "" when the cache has no entry.
     */
    public static String getImagePath(String uri) {
        DiskCache diskCache = loader().getDiskCache();
        File file = diskCache == null ? null : diskCache.get(uri);
        return file == null ? "" : file.getAbsolutePath();
    }

    /**
     * Cached in memory and on disk, no placeholders.
     */
    public static DisplayImageOptions getCommon() {
        return base().build();
    }

    /**
     * The one image for loading, empty URI and failure.
     */
    public static DisplayImageOptions getCommon(int defaultResId) {
        return getCommon(defaultResId, defaultResId, defaultResId);
    }

    public static DisplayImageOptions getCommon(int loadingResId, int emptyResId, int failResId) {
        return placeholders(base(), loadingResId, emptyResId, failResId).build();
    }

    /**
     * With rounded corners of the given radius in pixels.
     */
    public static DisplayImageOptions getCommon(int loadingResId, int emptyResId, int failResId, int cornerRadiusPixels) {
        return placeholders(base(), loadingResId, emptyResId, failResId)
                .displayer(new RoundedBitmapDisplayer(cornerRadiusPixels))
                .build();
    }

    /**
     * Drawn as a circle, e.g. for avatars.
     */
    public static DisplayImageOptions getCircle(int defaultResId) {
        return placeholders(base(), defaultResId, defaultResId, defaultResId)
                .displayer(new CircleBitmapDisplayer())
                .build();
    }

    /**
     * For large pictures: decoded at full size with full colour, and not kept in the memory
     * cache.
     */
    public static DisplayImageOptions getBigCommon(int defaultResId) {
        return placeholders(new DisplayImageOptions.Builder(), defaultResId, defaultResId, defaultResId)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.NONE)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
    }

    private static DisplayImageOptions.Builder base() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565);
    }

    private static DisplayImageOptions.Builder placeholders(DisplayImageOptions.Builder builder,
                                                            int loadingResId, int emptyResId, int failResId) {
        return builder.showImageOnLoading(loadingResId)
                .showImageForEmptyUri(emptyResId)
                .showImageOnFail(failResId);
    }
}
