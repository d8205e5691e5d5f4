/*
 * Converts between raw bytes and hex text, and delegates hex-to-character decoding to
 * Test.convertHexToString.
 */
package com.solribex.app.bluetooth;

import com.solribex.app.Utils.Test;

/**
 * 字节与十六进制字符串的转换
 */
public class ConvertData {

    /**
     * 每个字节两位小写十六进制，例如 {0x02, 0x4c} 得 "024c"；isSpace 为 true 时字节之间以空格隔开："02 4c"。
     */
    public static String bytesToHexString(byte[] src, boolean isSpace) {
        // A null array and an empty array both give null, not an empty string.
        if (src == null || src.length == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < src.length; i++) {
            if (isSpace && i > 0) {
                sb.append(' ');
            }
            // The & 0xff step first lifts a negative byte into 0-255, so (byte) 0xFC prints "fc"
            // instead of the sign-extended "fffffffc".
            sb.append(String.format("%02x", src[i] & 0xff));
        }
        return sb.toString();
    }

    /**
     * 十六进制字符串转字符，例如 "4c" 得 "L"
     */
    public static String hexStr2Str(String hexStr) {
        return Test.convertHexToString(hexStr);
    }
}
