/* Stand-in for mPaaS scan's MPImageGrayListener (the Alipay mPaaS scan SDK is not served here): the
 * brightness of the camera image, which this stand-in does not measure. */
package com.alipay.android.phone.scancode.export.listener;

public interface MPImageGrayListener {
    void onGetImageGray(int gray);
}
