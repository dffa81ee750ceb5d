/*
 * Keeps one process-wide camera controller that scanner screens set up with init and reach through
 * get. openDriver opens the camera once, picks a preview size and focus mode, and binds the
 * surface. startPreview must follow before requestPreviewFrame does anything, and closeDriver
 * stops and releases the camera. The previewing flag lets start and stop be called repeatedly
 * without touching the camera twice, and getFramingRect needs only the display metrics.
 */
package com.evterel.common.qrcode.zxing.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * Owns the back camera for the scanner: opens it in portrait, runs the preview, hands out single
 * preview frames and switches the torch. The framing rect is worked out from the screen, so it is
 * known before the camera opens.
 */
public final class CameraManager {

    /**
     * Created once by init and kept for the process; get returns null until then.
     */
    private static CameraManager cameraManager;

    private final Context context;
    private Camera camera;
    private boolean previewing;

    private CameraManager(Context context) {
        // The application context is stored so the singleton holds no activity.
        this.context = context.getApplicationContext();
    }

    public static void init(Context context) {
        // Later calls keep the first instance, whatever context they pass.
        if (cameraManager == null) {
            cameraManager = new CameraManager(context);
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        // When the camera is already open, only the preview surface is rebound.
        if (camera == null) {
            try {
                camera = Camera.open();
            } catch (RuntimeException e) {
                throw new IOException("camera unavailable", e);
            }
            // Camera.open returns null on devices without a back-facing camera, and that case is
            // reported as an IOException like an open failure.
            if (camera == null) {
                throw new IOException("no back camera");
            }
            configure();
        }
        camera.setPreviewDisplay(holder);
    }

    private void configure() {
        Camera.Parameters parameters = camera.getParameters();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The preview runs in landscape; pick the size closest to the screen turned on its side.
        int wanted = Math.max(metrics.widthPixels, metrics.heightPixels) * Math.min(metrics.widthPixels, metrics.heightPixels);
        // Picks the supported size whose area is nearest the screen's area. For a 1080x1920
        // screen, wanted is 2,073,600, so 1920x1080 matches exactly. On a tie the earlier listed
        // size is kept because the comparison is strict.
        Camera.Size best = null;
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                if (best == null || Math.abs(size.width * size.height - wanted) < Math.abs(best.width * best.height - wanted)) {
                    best = size;
                }
            }
        }
        if (best != null) {
            parameters.setPreviewSize(best.width, best.height);
        }
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        camera.setParameters(parameters);
        // Turns the landscape sensor image upright on the portrait screen.
        camera.setDisplayOrientation(90);
    }

    public void closeDriver() {
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            // The pending one-shot callback is cleared first, so no frame is delivered after
            // stopping.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * The next preview frame goes to the callback once.
     */
    public void requestPreviewFrame(Camera.PreviewCallback callback) {
        // Without a running preview the request is dropped, so callers must have called
        // startPreview.
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(callback);
        }
    }

    public void setTorch(boolean on) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> flashModes = parameters.getSupportedFlashModes();
        String mode = on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
        // A mode the camera does not list is ignored, and the torch stays as it was.
        if (flashModes != null && flashModes.contains(mode)) {
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }

    /**
     * The square the user aims the code into: 5/8 of the screen's shorter side, centred and moved by
     * the offsets.
     */
    public Rect getFramingRect(int offsetX, int offsetY) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        if (metrics.widthPixels <= 0 || metrics.heightPixels <= 0) {
            return null;
        }
        // For 1080x1920 pixels: size is 675, left is (1080-675)/2 = 202 and top is (1920-675)/2 =
        // 622, before the offsets are added.
        int size = Math.min(metrics.widthPixels, metrics.heightPixels) * 5 / 8;
        int left = (metrics.widthPixels - size) / 2 + offsetX;
        int top = (metrics.heightPixels - size) / 2 + offsetY;
        return new Rect(left, top, left + size, top + size);
    }
}
