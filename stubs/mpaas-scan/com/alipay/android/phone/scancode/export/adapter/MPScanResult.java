/* Stand-in for mPaaS scan's MPScanResult (the Alipay mPaaS scan SDK is not served here): the text of
 * a recognised code. */
package com.alipay.android.phone.scancode.export.adapter;

public class MPScanResult {

    private final String text;

    public MPScanResult(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
