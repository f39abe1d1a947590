/* Stand-in for mPaaS scan's MPRecognizeType (the Alipay mPaaS scan SDK is not served here). */
package com.alipay.android.phone.scancode.export.adapter;

import com.google.zxing.BarcodeFormat;

import java.util.Arrays;
import java.util.List;

public enum MPRecognizeType {
    QR_CODE(BarcodeFormat.QR_CODE),
    BAR_CODE(BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E,
            BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODABAR,
            BarcodeFormat.ITF),
    DM_CODE(BarcodeFormat.DATA_MATRIX),
    PDF417_CODE(BarcodeFormat.PDF_417);

    final List<BarcodeFormat> formats;

    MPRecognizeType(BarcodeFormat... formats) {
        this.formats = Arrays.asList(formats);
    }
}
