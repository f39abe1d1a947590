/* Stand-in for mPaaS scan's MPScanner (the Alipay mPaaS scan SDK is not served here). Scanning
 * devices are not rebuilt: openCameraAndStartScan() opens the camera (android.hardware.Camera, also
 * what getCamera() returns) and calls onConfiguration and onStart, but no preview frames are
 * decoded and no preview is shown. scanFromBitmap() really decodes a picture with ZXing (served), for the recognise types
 * set.
 *
 * How a test (or a run) feeds a scanned code: MPScanner.simulateScan("the code") hands it to the
 * scanner that is scanning now, as the camera would: listener.onSuccess(result) on the calling
 * thread. It returns false when no scanner is scanning. */
package com.alipay.android.phone.scancode.export.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.view.TextureView;

import com.alipay.android.phone.scancode.export.listener.MPImageGrayListener;
import com.alipay.android.phone.scancode.export.listener.MPScanListener;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class MPScanner {

    private static MPScanner scanning;

    private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
    private MPScanListener listener;
    private Camera camera;
    private ToneGenerator tone;

    public MPScanner(Context context) {
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
    }

    /** Hands {@code code} to the scanner that is scanning now; false when none is. */
    public static boolean simulateScan(String code) {
        MPScanner target;
        synchronized (MPScanner.class) {
            target = scanning;
        }
        if (target == null || target.listener == null) {
            return false;
        }
        target.listener.onSuccess(new MPScanResult(code));
        return true;
    }

    public void setRecognizeType(MPRecognizeType... types) {
        List<BarcodeFormat> formats = new ArrayList<>();
        for (MPRecognizeType type : types) {
            formats.addAll(type.formats);
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
    }

    public void setMPScanListener(MPScanListener listener) {
        this.listener = listener;
    }

    /** No frames are read, so there is no brightness to report. */
    public void setMPImageGrayListener(MPImageGrayListener listener) {
    }

    /** No preview is shown, so the view stays as it is. */
    public void setDisplayView(TextureView view) {
    }

    /** No frames are decoded, so there is no region to limit. */
    public void setScanRegion(Rect region) {
    }

    public Camera getCamera() {
        return camera;
    }

    public void openCameraAndStartScan() {
        if (camera == null) {
            try {
                camera = Camera.open();
            } catch (RuntimeException e) {
                listener.onError(new MPScanError(String.valueOf(e.getMessage())));
                return;
            }
        }
        listener.onConfiguration();
        synchronized (MPScanner.class) {
            scanning = this;
        }
        listener.onStart();
    }

    public void closeCameraAndStopScan() {
        synchronized (MPScanner.class) {
            if (scanning == this) {
                scanning = null;
            }
        }
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /** Turns the camera's torch on or off, where the camera has one. */
    public void switchTorch() {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> modes = parameters.getSupportedFlashModes();
        if (modes == null || !modes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
            return;
        }
        boolean on = Camera.Parameters.FLASH_MODE_TORCH.equals(parameters.getFlashMode());
        parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_TORCH);
        camera.setParameters(parameters);
    }

    public synchronized void beep() {
        if (tone == null) {
            tone = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
        }
        tone.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
    }

    /** Decodes a code in {@code bitmap}; null when none is found. */
    public MPScanResult scanFromBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        try {
            Result result = new MultiFormatReader().decode(image, hints);
            return new MPScanResult(result.getText());
        } catch (NotFoundException e) {
            return null;
        }
    }

    public synchronized void release() {
        closeCameraAndStopScan();
        listener = null;
        if (tone != null) {
            tone.release();
            tone = null;
        }
    }
}
