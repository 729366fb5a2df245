/*
 * Shrinks a picture to fit within 1080x1920 and writes it as a JPEG into the cache folder
 * compressed/. The output path is returned even when reading or writing failed, so callers must
 * check that the file exists.
 */
package com.hk1949.gdp.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 上传前压缩图片。
 */
public class BitmapCompressUtil {

    private static final float MAX_WIDTH = 1080f;
    private static final float MAX_HEIGHT = 1920f;
    private static final int QUALITY = 80;

    /**
     * 把 path 处的图片缩到 1080x1920 以内，以 JPEG 写到缓存目录 compressed/ 下。
     *
     * @return 压缩后文件的路径；图片读不出或写不成时该文件不存在
     */
    public static String getCompressedBitmapPath(Context context, String path) {
        File dir = new File(context.getCacheDir(), "compressed");
        // The output name depends only on the source file's name, e.g. /a/x.png gives
        // compressed_x.png.jpg.
        File dest = new File(dir, "compressed_" + new File(path).getName() + ".jpg");
        // Deleting first means a failed read below leaves no older file at the returned path.
        dest.delete();
        Bitmap bitmap = PictureHelper.getBitmapFromPath(context, path, MAX_WIDTH, MAX_HEIGHT);
        if (bitmap == null) {
            return dest.getAbsolutePath();
        }
        dir.mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(dest);
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
        } catch (IOException e) {
            dest.delete();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        return dest.getAbsolutePath();
    }
}
