/* Stand-in for Speedata's ScanDecode (the Speedata scanner SDK is not served here). There is no
 * scan engine: initService("true") switches the scanner on, and getBarCode registers the listener
 * that gets each code.
 *
 * How a test (or a run) feeds a scanned code: ScanDecode.simulateScan("the code") hands it to the
 * scanner that registered a listener last and is switched on, as the scan key would:
 * getBarcodeByte(bytes) and then getBarcode(text), on the calling thread. It returns false when no
 * such scanner exists. */
package com.scandecode;

import android.content.Context;

import com.scandecode.inf.ScanInterface;

import java.nio.charset.StandardCharsets;

public class ScanDecode implements ScanInterface {

    private static ScanDecode current;

    private boolean open;
    private OnScanListener listener;

    public ScanDecode(Context context) {
    }

    public static boolean simulateScan(String code) {
        ScanDecode target;
        synchronized (ScanDecode.class) {
            target = current;
        }
        if (target == null || !target.open || target.listener == null) {
            return false;
        }
        target.listener.getBarcodeByte(code.getBytes(StandardCharsets.UTF_8));
        target.listener.getBarcode(code);
        return true;
    }

    @Override
    public void initService(String openScanner) {
        open = Boolean.parseBoolean(openScanner);
    }

    @Override
    public void getBarCode(OnScanListener listener) {
        this.listener = listener;
        synchronized (ScanDecode.class) {
            current = this;
        }
    }
}
