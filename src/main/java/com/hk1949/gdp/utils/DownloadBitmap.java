/*
 * Downloads an image over HTTP on a new background thread and decodes it subsampled to about the
 * screen width. The result or an error goes back through a Handler created on the thread that
 * called download. That caller thread must have a Looper, because the no-argument Handler
 * constructor needs one. The image bytes are buffered once and decoded twice: first for bounds,
 * then for pixels.
 */
package com.hk1949.gdp.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadBitmap {
    /**
     * Callback methods run on the thread that called download, never on the worker thread.
     */
    public interface DownLoadListener {
        public void getBitmap(Bitmap bitmap);

        public void error();
    }

    /**
     * 下载图片并按屏幕宽度缩放，结果在调用线程的Handler上回调
     */
    public static void download(final Context context,
                                final String imgURL, final DownLoadListener mDownLoadListener)
            throws IOException {
        // Created before the worker starts so that posted callbacks return to the caller's Looper.
        final Handler mHandler = new Handler();
        Thread mThread = new Thread() {
            public void run() {
                try {
                    Logger.test("download imgURL " + imgURL);
                    //-----------begin to scale
                    final BitmapFactory.Options opts = new BitmapFactory.Options();
                    // A malformed URL or URI throws here and ends in the error callback.
                    URL url = new URL(imgURL);
                    HttpGet get = new HttpGet(url.toURI());
                    HttpClient client = new DefaultHttpClient();
                    HttpResponse response = client.execute(get);
                    HttpEntity entity = response.getEntity();
                    //读取图片数据
                    final byte[] bytes = getBytes(new BufferedHttpEntity(entity).getContent());
                    //只是返回图片长、宽
                    opts.inJustDecodeBounds = true;
                    // Bounds-only pass: fills outWidth and outHeight without allocating pixels,
                    // and returns no bitmap.
                    BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
                    //获取屏幕宽度
                    DisplayMetrics metrics = ScreenUtil.getScreenMetrics((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
                    int rW = metrics.widthPixels;
                    //目标缩小倍数
                    int scale = (int) (opts.outWidth / (float) rW);
                    Logger.test("原始图片 尺寸（宽高 ）" + opts.outWidth + "*" + opts.outHeight);
                    Logger.e("目标缩放倍数  " + scale);
                    opts.inSampleSize = scale;
                    // Switches back to a real decode that allocates the subsampled bitmap.
                    opts.inJustDecodeBounds = false;
                    final Bitmap final_bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
                    Logger.test("实际图片 尺寸（宽高 ）" + final_bm.getWidth() + "*" + final_bm.getHeight());
                    //------------end to scale
                    mHandler.post(new Runnable() {
                        public void run() {
                            if (final_bm == null) {
                                mDownLoadListener.error();
                            } else {
                                mDownLoadListener.getBitmap(final_bm);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    if (mDownLoadListener != null) {
                        mHandler.post(new Runnable() {
                            public void run() {
                                mDownLoadListener.error();
                            }
                        });
                    }
                } catch (OutOfMemoryError e) {
                    System.gc();
                    e.printStackTrace();
                    if (mDownLoadListener != null) {
                        mHandler.post(new Runnable() {
                            public void run() {
                                mDownLoadListener.error();
                            }
                        });
                    }
                }
            }
        };

        mThread.start();
    }

    /**
     * Copies the stream in 2048-byte chunks until end of stream. An IOException partway returns
     * the bytes read so far, which may then fail to decode.
     */
    private static byte[] getBytes(InputStream is) {
        ByteArrayOutputStream outstream = new ByteArrayOutputStream();
        final byte[] data = new byte[2048];
        int len = 0;
        try {
            while ((len = is.read(data, 0, data.length)) != -1) {
                outstream.write(data, 0, len);
                outstream.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return outstream.toByteArray();
    }
}
