/*
 * Keeps one camera wrapper for the whole process, and its synchronized methods follow a fixed
 * lifecycle. openDriver binds the preview surface, startPreview and stopPreview toggle the
 * previewing flag, requestPreviewFrame registers a one-shot frame callback only while previewing,
 * and closeDriver stops the preview and then releases the camera. buildLuminanceSource does not
 * touch the camera; it only computes the centered square crop.
 */
package com.hk1949.zxing.camera;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * 扫码用的相机：打开后置相机，在 SurfaceHolder 上竖屏预览，按需取一帧预览数据；并按扫描框把一帧数据包装成
 * 供 ZXing 解码的亮度源。扫描框是帧中央、边长为短边 3/4 的正方形。
 */
public final class CameraManager {

    private static CameraManager cameraManager;

    private Camera camera;
    private boolean previewing;

    private CameraManager() {
    }

    /**
     * Lazily creates the single instance; synchronized so two threads cannot each build one.
     */
    public static synchronized CameraManager get() {
        if (cameraManager == null) {
            cameraManager = new CameraManager();
        }
        return cameraManager;
    }

    /**
     * 打开相机并把预览画面输出到 holder（竖屏，顺时针转 90 度）。
     */
    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            // With no argument, Camera.open returns the first back-facing camera, or null when the
            // device has none.
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("No camera");
            }
        }
        // Runs even when the camera was already open, so a later call rebinds preview to the new
        // holder.
        camera.setPreviewDisplay(holder);
        camera.setDisplayOrientation(90);
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            // Clears any pending one-shot request so no callback stays registered once preview
            // stops.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    public synchronized void closeDriver() {
        // Stopping first clears the callback and resets previewing before the camera is released.
        stopPreview();
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /**
     * 预览中时取下一帧，交给 callback（横屏的 YUV 数据和预览尺寸由 callback 从 camera 读取）。
     */
    public synchronized void requestPreviewFrame(Camera.PreviewCallback callback) {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(callback);
        }
    }

    /**
     * 把一帧（已转成竖屏的）亮度数据按扫描框裁剪。
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        // Example: a 1280x720 frame gives side 540, left 370 and top 90.
        int side = Math.min(width, height) * 3 / 4;
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        return new PlanarYUVLuminanceSource(data, width, height, left, top, side, side);
    }
}
