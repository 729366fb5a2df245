/*
 * Renders ZXing bit matrices into ARGB bitmaps, black where a module is set and white elsewhere.
 * The QR method sizes its output from a dp length and overwrites a centered square with pixels
 * copied from the logo. It relies on the high error-correction level to keep the code readable
 * despite that square. The barcode method enforces minimum sizes and returns null instead of
 * throwing when encoding fails.
 */
package com.hk1949.gdp.widget;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.hk1949.gdp.utils.DensityUtil;

import java.util.Hashtable;

/**
 * 生成订单等用的条形码和带中心 logo 的二维码（ZXing）。
 */
public class GenerateCode {

    /**
     * 二维码中心 logo 的半边长（像素）。logo 须先缩放为 2 * IMAGE_HALFWIDTH 见方。
     */
    public static final int IMAGE_HALFWIDTH = (int) DensityUtil.fromDpToPx(20);

    /**
     * Passed as ZXing's character-set hint so non-ASCII content is encoded as UTF-8 bytes.
     */
    private static final String CHARSET = "utf-8";

    /**
     * 300dp 见方的二维码，容错级别 H，中心 2 * IMAGE_HALFWIDTH 见方的区域画 logo。
     */
    public static Bitmap createTwoDimenCodeBitmap(String content, Bitmap logo) throws WriterException {
        Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        hints.put(EncodeHintType.CHARACTER_SET, CHARSET);
        // A quiet zone of one module instead of the default, so the code fills more of the bitmap.
        hints.put(EncodeHintType.MARGIN, 1);
        int length = (int) DensityUtil.fromDpToPx(300);
        BitMatrix matrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, length, length, hints);
        // The matrix can come back larger than requested, so the bitmap follows the matrix's real
        // size, not length.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int halfW = width / 2;
        int halfH = height / 2;
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // The strict bounds cover 2 * IMAGE_HALFWIDTH - 1 pixels each way: with width 900
                // and IMAGE_HALFWIDTH 60, x runs from 391 to 509.
                if (logo != null && x > halfW - IMAGE_HALFWIDTH && x < halfW + IMAGE_HALFWIDTH
                        && y > halfH - IMAGE_HALFWIDTH && y < halfH + IMAGE_HALFWIDTH) {
                    // Shifts view coordinates into the logo, so in that example x 391 reads logo
                    // column 1; a logo smaller than 2 * IMAGE_HALFWIDTH would be read past its
                    // edge.
                    pixels[y * width + x] = logo.getPixel(x - halfW + IMAGE_HALFWIDTH, y - halfH + IMAGE_HALFWIDTH);
                } else {
                    // Row-major index y * width + x matches the stride width passed to setPixels
                    // below.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * CODE_128 条形码，宽高至少 200 x 50 像素。编码失败时为 null。
     */
    public static Bitmap getBarcode(String content, int width, int height) {
        // Raises sizes that are too small: 150 x 40 becomes 200 x 50.
        width = Math.max(width, 200);
        height = Math.max(height, 50);
        try {
            Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
            hints.put(EncodeHintType.CHARACTER_SET, CHARSET);
            BitMatrix matrix = new MultiFormatWriter().encode(content, BarcodeFormat.CODE_128, width, height, hints);
            int w = matrix.getWidth();
            int h = matrix.getHeight();
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }
}
