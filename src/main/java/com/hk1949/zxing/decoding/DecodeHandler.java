/*
 * Runs on a worker thread's looper. It takes camera preview frames from messages, turns each a
 * quarter turn and tries to read a barcode from it with a reader set up from the given hints. A
 * decode message carries the frame bytes in obj, with the width in arg1 and the height in arg2; a
 * quit message stops the looper. Each attempt ends by posting either a success message with the
 * result and a greyscale bitmap, or a failure message, to the capture activity's handler.
 */
package com.hk1949.zxing.decoding;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.hk1949.gdp.R;
import com.hk1949.zxing.activity.CaptureActivity;
import com.hk1949.zxing.camera.CameraManager;
import com.hk1949.zxing.camera.PlanarYUVLuminanceSource;

import java.util.Hashtable;

final class DecodeHandler extends Handler {

    private static final String TAG = DecodeHandler.class.getSimpleName();

    private final CaptureActivity activity;
    private final MultiFormatReader multiFormatReader;

    DecodeHandler(CaptureActivity activity,
            Hashtable<DecodeHintType, Object> hints) {
        multiFormatReader = new MultiFormatReader();
        multiFormatReader.setHints(hints);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case R.id.decode:
                decode((byte[]) message.obj, message.arg1, message.arg2);
                break;
            case R.id.quit:
                // Quits the looper of the thread handling this message, so no later frames are
                // processed here.
                Looper.myLooper().quit();
                break;
        }
    }

    private void decode(byte[] data, int width, int height) {
        long start = System.currentTimeMillis();
        
        // 图像数据转换，预览时注意手机是竖屏还是横屏
        byte[] rotatedData = new byte[data.length];
        // Turns the frame a quarter turn clockwise: source pixel (x, y) lands in row x, column
        // height-1-y. With width 4 and height 2, the byte at (1, 0) goes to index 1*2+2-0-1 = 3.
        // Only width*height bytes, the luminance plane, are moved.
        for (int y = 0; y < height; y++) 
        {
        	 for (int x = 0; x < width; x++)
        	 {
				rotatedData[x * height + height - y - 1] = data[x + y * width];  
        	 }
        }
         // The rotated image is height wide and width tall, so the two sizes swap before the
         // luminance source is built.
         int tmp = width;
         width=height;
         height=tmp;
         data = rotatedData;     
         
        PlanarYUVLuminanceSource source = CameraManager.get()
            .buildLuminanceSource(data, width, height);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		Result rawResult = null;
		try {
			rawResult = multiFormatReader.decodeWithState(bitmap);
		} catch (ReaderException re) {
			// continue
        } finally {
        	// Clears the reader's per-frame state whether decoding worked or threw, so the next
        	// frame starts fresh.
        	multiFormatReader.reset();
        }

        if (rawResult != null) {
            long end = System.currentTimeMillis();
            Log.d(TAG, "Found barcode (" + (end - start) + " ms):\n" +
                rawResult.toString());
            Message message = Message.obtain(activity.getHandler(),
                R.id.decode_succeeded, rawResult);
            Bundle bundle = new Bundle();
            bundle.putParcelable("barcode_bitmap", 
                source.renderCroppedGreyscaleBitmap());
            message.setData(bundle);
            message.sendToTarget();
        } else {
        	 Message.obtain(activity.getHandler(), R.id.decode_failed)
        	 .sendToTarget();
        }
    }

}
