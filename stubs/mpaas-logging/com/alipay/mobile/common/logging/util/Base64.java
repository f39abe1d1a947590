/* Stand-in for mPaaS logging's Base64 util (the Alipay mPaaS SDK is not served here): standard
 * Base64 with padding and no line breaks. */
package com.alipay.mobile.common.logging.util;

public final class Base64 {

    private Base64() {
    }

    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }
}
