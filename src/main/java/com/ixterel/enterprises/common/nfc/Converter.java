package com.ixterel.enterprises.common.nfc;

/**
 * NFC 数据转换
 */
public class Converter {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * 字节数组前 length 个字节转为大写十六进制字符串（无分隔符）
     */
    public static String getHexString(byte[] data, int length) {
        StringBuilder sb = new StringBuilder(length * 2);
        for (int i = 0; i < length && i < data.length; i++) {
            sb.append(HEX[(data[i] >> 4) & 0x0F]);
            sb.append(HEX[data[i] & 0x0F]);
        }
        return sb.toString();
    }
}
