package com.evterel.common.qrcode;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.evterel.common.qrcode.common.QrUtils;
import com.evterel.common.qrcode.zxing.camera.CameraManager;
import com.evterel.common.qrcode.zxing.view.ViewfinderView;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.utils.ToastUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;

import java.io.IOException;

/**
 * Camera QR scanner base: the camera runs while the screen is resumed, preview frames are decoded
 * one at a time off the main thread, and the first code found goes to handleResult. Frames stop
 * after a result until restartPreview is called.
 */
public abstract class CaptureActivity extends RxBaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private boolean hasSurface;
    /**
     * True while a frame is being decoded or a result is being handled.
     */
    private boolean decoding;
    // a scanned result is being handled: a resume does not scan again until restartPreview
    private boolean resultPending;
    private boolean torchOn;
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public abstract SurfaceView getSurfaceView();

    public abstract ViewfinderView getViewFinderView();

    public abstract void handleResult(String result, BarcodeFormat barcodeFormat);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ViewfinderView reads the framing rect as soon as it draws, so the manager must exist
        // before the layout is set.
        CameraManager.init(getApplication());
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
        SurfaceHolder holder = getSurfaceView().getHolder();
        if (hasSurface) {
            initCamera(holder);
        } else {
            holder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        CameraManager.get().closeDriver();
        torchOn = false;
        decodeThread.quit();
        decodeThread = null;
        decodeHandler = null;
        mainHandler.removeCallbacksAndMessages(null);
        if (!hasSurface) {
            getSurfaceView().getHolder().removeCallback(this);
        }
        super.onPause();
    }

    private void initCamera(SurfaceHolder holder) {
        try {
            CameraManager.get().openDriver(holder);
        } catch (IOException e) {
            ToastUtil.showMessage(this, "相机打开失败,请检查相机权限");
            return;
        }
        CameraManager.get().startPreview();
        if (!resultPending) {
            restartPreview();
        }
    }

    /**
     * Scanning goes on with the next preview frame.
     */
    public void restartPreview() {
        decoding = false;
        resultPending = false;
        getViewFinderView().drawViewfinder();
        CameraManager.get().requestPreviewFrame(this);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (decodeHandler == null || decoding || data == null) {
            return;
        }
        decoding = true;
        Camera.Size size = camera.getParameters().getPreviewSize();
        int width = size.width;
        int height = size.height;
        Handler handler = decodeHandler;
        handler.post(() -> {
            Result result = QrUtils.decode(new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false));
            mainHandler.post(() -> {
                if (handler != decodeHandler) {
                    return; // decoded after the screen paused
                }
                if (result != null) {
                    handleDecode(result, null);
                } else {
                    decoding = false;
                    CameraManager.get().requestPreviewFrame(this);
                }
            });
        });
    }

    /**
     * A null result (a picture with no readable code) goes to handleFail.
     */
    public void handleDecode(Result result, Bitmap barcode) {
        if (result == null) {
            handleFail();
            return;
        }
        decoding = true;
        resultPending = true;
        handleResult(result.getText(), result.getBarcodeFormat());
    }

    protected void handleFail() {
        restartPreview();
    }

    public void toggleFlashLight() {
        torchOn = !torchOn;
        CameraManager.get().setTorch(torchOn);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }
}
