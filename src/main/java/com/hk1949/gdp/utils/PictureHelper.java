/*
 * Decodes image files at reduced size and scales or crops bitmaps. getBitmapFromPath reads only
 * the bounds first, gets a fitting scale from fitScale, and decodes at the largest power-of-two
 * sample size not above the scale's inverse. getBitmapFromPath2 then rescales that result exactly
 * into the bound. The other methods work on a Bitmap already in memory and build their result with
 * createBitmap or createScaledBitmap.
 */
package com.hk1949.gdp.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

/**
 * 图片的读取、缩放和裁剪。
 */
public class PictureHelper {

    /**
     * 读出图片并按 2 的幂降采样：边界为长边 max(maxWidth, maxHeight)、短边 min(maxWidth, maxHeight)（横竖图都适用），
     * 取仍不小于边界的最大采样率，所以结果最多是边界的两倍。读不出时为 null。
     */
    public static Bitmap getBitmapFromPath(Context context, String path, float maxWidth, float maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decoding with inJustDecodeBounds fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A missing or undecodable file leaves the sizes non-positive, so null is returned.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        float scale = fitScale(options.outWidth, options.outHeight, maxWidth, maxHeight);
        int sampleSize = 1;
        // Example, 4000x3000 into 1280x720: fitScale gives min(0.32, 0.24) = 0.24, and 1/0.24 ≈
        // 4.17, so sampleSize stops at 4 and the decode is 1000x750.
        while (sampleSize * 2 <= 1 / scale) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 与 getBitmapFromPath 的边界相同，但降采样后再精确缩放到边界以内（保持宽高比）。读不出时为 null。
     */
    public static Bitmap getBitmapFromPath2(Context context, String path, float maxWidth, float maxHeight) {
        Bitmap bitmap = getBitmapFromPath(context, path, maxWidth, maxHeight);
        if (bitmap == null) {
            return null;
        }
        // Continuing the example, 1000x750 gives min(1.28, 0.96) = 0.96, so the result is 960x720.
        float scale = fitScale(bitmap.getWidth(), bitmap.getHeight(), maxWidth, maxHeight);
        // An image already inside the bound is returned as decoded and is never enlarged.
        if (scale >= 1) {
            return bitmap;
        }
        // Math.max(1, ...) keeps a very thin image from rounding a side to 0, a size
        // createScaledBitmap cannot take.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /**
     * 等比放大或缩小到刚好盖住 width x height，再取中间的 width x height。
     */
    public static Bitmap getCropImageByScale(Bitmap bitmap, int width, int height) {
        // The larger ratio makes both sides reach the target. For example, 400x300 cropped to
        // 200x200 scales by max(0.5, 0.667) to 267x200, then keeps x 33 to 233.
        float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        // Math.max stops rounding from leaving a side one pixel short of the crop size, which
        // would make createBitmap throw.
        int scaledWidth = Math.max(width, Math.round(bitmap.getWidth() * scale));
        int scaledHeight = Math.max(height, Math.round(bitmap.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
        return Bitmap.createBitmap(scaled, (scaledWidth - width) / 2, (scaledHeight - height) / 2, width, height);
    }

    /**
     * 取图片的右半边，缩放到 width x height。
     */
    public static Bitmap getHalfImageFromRight(Bitmap bitmap, int width, int height) {
        int half = bitmap.getWidth() / 2;
        // For an odd width the middle column goes to the right half: width 5 gives half 2 and a
        // crop from x 2 of width 3.
        Bitmap right = Bitmap.createBitmap(bitmap, half, 0, Math.max(1, bitmap.getWidth() - half), bitmap.getHeight());
        return Bitmap.createScaledBitmap(right, width, height, true);
    }

    /**
     * 等比缩放到 width x height 以内（放大或缩小），用于在控件中完整显示。
     */
    public static Bitmap resizeImage(Bitmap bitmap, int width, int height) {
        // A non-positive target size returns the input bitmap unchanged.
        if (width <= 0 || height <= 0) {
            return bitmap;
        }
        // The smaller ratio fits both sides. For example, 400x300 into 200x200 scales by 0.5 to
        // 200x150; a ratio above 1 enlarges the image.
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 缩放到正好 width x height（不保持宽高比）。
     */
    public static Bitmap zoomImage(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * The long bound is matched to the long side and the short bound to the short side, so
     * orientation does not matter. The result is capped at 1, so images are never enlarged.
     */
    private static float fitScale(int width, int height, float maxWidth, float maxHeight) {
        float maxLong = Math.max(maxWidth, maxHeight);
        float maxShort = Math.min(maxWidth, maxHeight);
        int longSide = Math.max(width, height);
        int shortSide = Math.min(width, height);
        return Math.min(1f, Math.min(maxLong / longSide, maxShort / shortSide));
    }
}
