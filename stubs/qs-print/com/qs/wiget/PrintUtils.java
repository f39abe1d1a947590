/* Stand-in for the label printer SDK's PrintUtils (com.qs, not served here). No printer is
 * attached: every call is recorded, in order, as one line in an in-memory list that a test reads
 * with PrintUtils.getPrinted() (and empties with clearPrinted()). After each print job
 * (printQRCode, printBarCode, printText) the printer's answer is broadcast as a printer would, on
 * the main thread and after the caller has returned: action "com.qs.getmassage" with the int extra
 * "message" 0 (printed). Nothing is broadcast while no initPrintUtils(context) is in force.
 * createQRImage really draws the QR code with ZXing (served). */
package com.qs.wiget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public final class PrintUtils {

    public static final String ACTION_RESULT = "com.qs.getmassage";

    private static final List<String> printed = Collections.synchronizedList(new ArrayList<String>());
    private static Context context;

    private PrintUtils() {
    }

    public static List<String> getPrinted() {
        synchronized (printed) {
            return new ArrayList<>(printed);
        }
    }

    public static void clearPrinted() {
        printed.clear();
    }

    public static synchronized void initPrintUtils(Context ctx) {
        context = ctx.getApplicationContext();
        printed.add("initPrintUtils");
    }

    public static synchronized void closeCommonApi() {
        context = null;
        printed.add("closeCommonApi");
    }

    public static void send(byte[] data) {
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            hex.append(String.format("%02x", b));
        }
        printed.add("send " + hex);
    }

    public static void printQRCode(int mode, int width, int height, String content, boolean center, int offset, boolean feed) {
        printed.add("printQRCode " + mode + " " + width + "x" + height + " " + center + " " + offset + " " + feed + " " + content);
        answer();
    }

    public static void printBarCode(int mode, int width, int height, String content, boolean showText, int offset, boolean feed) {
        printed.add("printBarCode " + mode + " " + width + "x" + height + " " + showText + " " + offset + " " + feed + " " + content);
        answer();
    }

    public static void printText(int size, int align, String text, boolean bold) {
        printed.add("printText " + size + " " + align + " " + bold + " " + text);
        answer();
    }

    private static void answer() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Context target;
                synchronized (PrintUtils.class) {
                    target = context;
                }
                if (target != null) {
                    target.sendBroadcast(new Intent(ACTION_RESULT).putExtra("message", 0));
                }
            }
        });
    }

    /** A width x height QR code of {@code content} in black on white; null when it cannot be made. */
    public static Bitmap createQRImage(String content, int width, int height) {
        if (content == null || content.isEmpty() || width <= 0 || height <= 0) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
        } catch (WriterException e) {
            return null;
        }
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
