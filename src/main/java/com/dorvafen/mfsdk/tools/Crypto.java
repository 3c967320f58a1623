/*
 * Builds request signatures. The values of a parameter map are joined in sorted key order, a key
 * string is appended, and the result is hashed with MD5 and returned as lowercase hex. signRequest
 * takes its key from the native makeKey(), so the static block must load the "mfsdk" library
 * first; signWithFixedKey appends a constant instead.
 */
package com.dorvafen.mfsdk.tools;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Map;

/**
 * 加密工具
 */
public class Crypto {

    static {
        System.loadLibrary("mfsdk");
    }

    // 用与计算请求参数的MD5
    public static native String makeKey();

    public static final String md5Hex(String value) {
        char hexDigits[] = {
                '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'A', 'B', 'C', 'D', 'E', 'F'
        };
        try {
            byte[] strTemp = value.getBytes();
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(strTemp);
            byte[] md = mdTemp.digest();
            // Each byte becomes two hex digits, so a 16-byte digest gives 32 uppercase characters.
            // The & 0xf masks drop sign bits: byte 0xA5 gives "A5". Returns null if hashing
            // throws.
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
   }

    public static String signRequest(Map<String, Object> requestParams) {
        // These keys are removed from the caller's own map, so they are neither signed nor left in
        // it.
        requestParams.remove("$change");
        requestParams.remove("serialVersionUID");
        String signatureParamsJoin = "";
        Object[] keys = requestParams.keySet().toArray();
        Arrays.sort(keys);
        for (int x = 0; x < keys.length; x++) {
            // Only values are joined, with no separators: {b=2, a=1} gives "12".
            signatureParamsJoin += requestParams.get(keys[x]);
        }
        return md5Hex(signatureParamsJoin + makeKey()).toLowerCase();
    }

    // MD5
    public static String signWithFixedKey(Map<String, Object> requestParams) {
        String signatureParamsJoin = "";
        Object[] keys = requestParams.keySet().toArray();
        Arrays.sort(keys);
        for (int x = 0; x < keys.length; x++) {
            signatureParamsJoin += requestParams.get(keys[x]);
        }
        return md5Hex(signatureParamsJoin + "SIGN_KEY_PLACEHOLDER").toLowerCase();
    }

}
