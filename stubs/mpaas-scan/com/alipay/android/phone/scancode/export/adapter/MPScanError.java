/* Stand-in for mPaaS scan's MPScanError (the Alipay mPaaS scan SDK is not served here): why the
 * camera could not be used. */
package com.alipay.android.phone.scancode.export.adapter;

public class MPScanError {

    private final String msg;

    public MPScanError(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
