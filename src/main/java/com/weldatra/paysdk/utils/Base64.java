package com.weldatra.paysdk.utils;

public class Base64 {

    /**
     * The bytes of a Base64 text; no bytes when the text is not Base64.
     */
    public static byte[] decode(String str) {
        try {
            return java.util.Base64.getDecoder().decode(str.trim());
        } catch (IllegalArgumentException e) {
            MCLog.e("Base64", "not Base64: " + str);
            return new byte[0];
        }
    }
}
