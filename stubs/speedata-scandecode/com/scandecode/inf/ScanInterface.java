/* Stand-in for Speedata's ScanInterface (the Speedata scanner SDK is not served here). */
package com.scandecode.inf;

public interface ScanInterface {

    void initService(String openScanner);

    void getBarCode(OnScanListener listener);

    interface OnScanListener {
        void getBarcode(String barcode);

        void getBarcodeByte(byte[] barcode);
    }
}
