package com.baidu.common.notification.util;

import java.security.MessageDigest;

public final class HexUtil {

    private final static String[] hexDigits = { "0", "1", "2", "3", "4", "5",
            "6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };

    /**
     * Converts a signed byte to two lowercase hex digits: -1 becomes 255, giving "ff"; 10 gives
     * "0a".
     */
    private static String byteToHex(byte b) {
        int n = b;
        if (n < 0) {
            n = 256 + n;
        }
        int d1 = n / 16;
        int d2 = n % 16;
        return hexDigits[d1] + hexDigits[d2];
    }

    public static String bytesToHex(byte[] src) {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < src.length; i++) {
            result.append(byteToHex(src[i]));
        }
        return result.toString();
    }

    /**
     * Null or empty input returns null, not a digest. Null is also returned if MD5 fails; callers
     * treat null as empty.
     */
    public static String md5Hex(byte[] src) {
        if (src == null || src.length <= 0) {
            return null;
        }

        String result = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] md5Bytes = messageDigest.digest(src);
            result = bytesToHex(md5Bytes);
        } catch (Throwable t) {
            NotificationSender.reportError(t);
        }
        return result;
    }
}
