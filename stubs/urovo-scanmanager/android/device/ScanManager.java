/* Stand-in for Urovo's android.device.ScanManager (part of Urovo's device firmware, not served
 * here). There is no scan engine; the parameters the app reads are the intent output's action
 * (id 200000, "android.intent.ACTION_DECODE_DATA") and its string extra's name (id 200002,
 * "barcode_string").
 *
 * How a test (or a run) feeds a scanned code: ScanManager.simulateScan(context, "the code") sends,
 * when a scanner is open in intent output mode (0), the broadcast a Urovo device sends: that
 * action with the extras "barcode" (byte[]), "length" (int), "barcodeType" (byte) and
 * "barcode_string". It returns false when no scanner is open in that mode. */
package android.device;

import android.content.Context;
import android.content.Intent;

import java.nio.charset.StandardCharsets;

public class ScanManager {

    private static final int ACTION_NAME = 200000;
    private static final int DATA_STRING_TAG = 200002;

    private static final String ACTION = "android.intent.ACTION_DECODE_DATA";
    private static final String STRING_TAG = "barcode_string";

    private static ScanManager opened;

    private int outputMode = 0;

    public static boolean simulateScan(Context context, String code) {
        synchronized (ScanManager.class) {
            if (opened == null || opened.outputMode != 0) {
                return false;
            }
        }
        byte[] bytes = code.getBytes(StandardCharsets.UTF_8);
        Intent intent = new Intent(ACTION);
        intent.putExtra("barcode", bytes);
        intent.putExtra("length", bytes.length);
        intent.putExtra("barcodeType", (byte) 0);
        intent.putExtra(STRING_TAG, code);
        context.sendBroadcast(intent);
        return true;
    }

    public boolean openScanner() {
        synchronized (ScanManager.class) {
            opened = this;
        }
        return true;
    }

    public boolean switchOutputMode(int mode) {
        outputMode = mode;
        return true;
    }

    public String[] getParameterString(int[] ids) {
        String[] values = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == ACTION_NAME) {
                values[i] = ACTION;
            } else if (ids[i] == DATA_STRING_TAG) {
                values[i] = STRING_TAG;
            }
        }
        return values;
    }

    /** Stops scanning: codes fed after this are not sent until openScanner is called again. */
    public boolean stopDecode() {
        synchronized (ScanManager.class) {
            if (opened == this) {
                opened = null;
            }
        }
        return true;
    }
}
