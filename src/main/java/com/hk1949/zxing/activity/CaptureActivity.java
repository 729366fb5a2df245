/*
 * Builds a full-screen SurfaceView with a hint and starts a DecodeThread limited to QR codes in
 * UTF-8. The camera opens only once the activity is resumed and the surface exists. Frames then
 * loop: requestFrame asks CameraManager for one preview frame, the preview callback passes it
 * through decodeFrame to the decode thread, and the reply on mHandler either finishes with the
 * text or requests the next frame. Closing the camera in onPause and stopping the thread in
 * onDestroy end the loop.
 */
package com.hk1949.zxing.activity;

import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.utils.DensityUtil;
import com.hk1949.zxing.camera.CameraManager;
import com.hk1949.zxing.decoding.DecodeThread;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 扫一扫：相机预览，每取到一帧就交给解码线程（DecodeHandler）解二维码，解不出再取下一帧；解出后以
 * RESULT_OK 返回，扫描内容放在 "Code" 中。帧从 decodeFrame() 进入解码，相机的预览回调也经由它。
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback {

    public static final String KEY_RESULT = "Code";

    private DecodeThread mDecodeThread;
    private SurfaceView mSurfaceView;
    /**
     * True between surfaceCreated and surfaceDestroyed; it decides whether onResume can open the
     * camera at once or must wait for the surface callback.
     */
    private boolean mHasSurface;

    /**
     * Bound to the main looper, so decode results are handled on the UI thread, where setResult
     * and finish run.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == R.id.decode_succeeded) {
                handleDecode((Result) msg.obj);
            } else if (msg.what == R.id.decode_failed) {
                requestFrame();
            }
        }
    };

    private final Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // The size is read from the camera on each frame, so the decoder gets the dimensions
            // of the data it is handed.
            Camera.Size size = camera.getParameters().getPreviewSize();
            decodeFrame(data, size.width, size.height);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        mSurfaceView = new SurfaceView(this);
        root.addView(mSurfaceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        TextView tvHint = new TextView(this);
        tvHint.setText("将二维码放入框内，即可自动扫描");
        tvHint.setTextColor(Color.WHITE);
        int padding = (int) DensityUtil.fromDpToPx(40);
        tvHint.setPadding(0, 0, 0, padding);
        root.addView(tvHint, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(root);

        Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
        Vector<BarcodeFormat> formats = new Vector<BarcodeFormat>();
        formats.add(BarcodeFormat.QR_CODE);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        mDecodeThread = new DecodeThread(this, hints);
        mDecodeThread.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mHasSurface) {
            initCamera(mSurfaceView.getHolder());
        } else {
            // The camera then opens from surfaceCreated once the surface exists.
            mSurfaceView.getHolder().addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera is released on every pause and opened again by onResume, through the surface
        // callback if needed.
        CameraManager.get().closeDriver();
    }

    @Override
    protected void onDestroy() {
        // Asks the decode thread to quit, waits up to 500 ms for it, then drops any queued results
        // so none are handled after destruction.
        Message.obtain(mDecodeThread.getHandler(), R.id.quit).sendToTarget();
        try {
            mDecodeThread.join(500);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of losing it.
            Thread.currentThread().interrupt();
        }
        mHandler.removeMessages(R.id.decode_succeeded);
        mHandler.removeMessages(R.id.decode_failed);
        super.onDestroy();
    }

    /**
     * 解码结果回到这个 Handler（主线程）。
     */
    public Handler getHandler() {
        return mHandler;
    }

    /**
     * 把一帧横屏的 YUV 预览数据交给解码线程。
     */
    public void decodeFrame(byte[] data, int width, int height) {
        // arg1 and arg2 carry the width and height, and obj carries the frame bytes.
        Message.obtain(mDecodeThread.getHandler(), R.id.decode, width, height, data).sendToTarget();
    }

    private void initCamera(SurfaceHolder holder) {
        try {
            CameraManager.get().openDriver(holder);
            CameraManager.get().startPreview();
            // This first request starts the decode loop; later requests come from decode_failed.
            requestFrame();
        } catch (IOException | RuntimeException e) {
            ToastFactory.showToast(this, "无法打开相机，请检查相机权限");
        }
    }

    private void requestFrame() {
        CameraManager.get().requestPreviewFrame(mPreviewCallback);
    }

    private void handleDecode(Result result) {
        Intent data = new Intent();
        data.putExtra(KEY_RESULT, result.getText());
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Guard so a repeated callback does not open the camera a second time.
        if (!mHasSurface) {
            mHasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHasSurface = false;
    }
}
