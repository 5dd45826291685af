/*
 * Hex-encoding and message-digest helpers. md5Hex, fileDigest and digest each obtain a
 * MessageDigest by name. md5Hex encodes through the HEX_DIGITS table via bytesToHex, while
 * fileDigest uses toHexChars, which has its own lowercase table. Errors are logged or printed and
 * usually become null; bytesToHex instead returns whatever it built before failing.
 */
package com.baidu.tvshield.core.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;

public final class DigestUtils {

    private static final String[] HEX_DIGITS = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "", "", "", "", "", "" };

    /**
     * Widens the signed byte to 0..255 (-1 becomes 255), then indexes the table with the high and
     * low nibble, so 255 uses index 15 twice.
     */
    private static String byteToHex(byte b) {
        int n = b;
        if (n < 0)
            n += 256;
        int d1 = n / 16;
        int d2 = n % 16;
        return HEX_DIGITS[d1] + HEX_DIGITS[d2];
    }

    /**
     * A null array makes the loop throw, which is logged and returns an empty string.
     */
    public static String bytesToHex(byte[] b) {
        StringBuffer buffer = new StringBuffer();
        try {
            for (int i = 0; i < b.length; i++) {
                buffer.append(byteToHex(b[i]));
            }
        } catch (Throwable t) {
            DeviceReportUtil.logException(t);
        }

        return buffer.toString();
    }

    /**
     * Null or empty input returns null. If the digest lookup or hashing throws, the stack trace is
     * printed and the unhashed copy of the input is returned, because resultString already holds
     * it.
     */
    public static String md5Hex(String origin) {
        if (TextUtils.isEmpty(origin)) {
            return null;
        } else {
            String resultString = null;
            try {
                resultString = new String(origin);
                MessageDigest md = MessageDigest.getInstance("");
                resultString = bytesToHex(md.digest(resultString.getBytes()));
            } catch (Throwable t) {
                t.printStackTrace();
            }
            return resultString;
        }
    }


    /**
     * Streams the file through the digest in 8 KB blocks and returns lowercase hex. A null or
     * missing file returns null, as does any read or digest failure, and the stream is closed in
     * finally.
     */
    public static String fileDigest(File file) {
        if (file != null && file.exists()) {
            MessageDigest md5 = null;
            FileInputStream in = null;
            String digest = null;
            try {
                md5 = MessageDigest.getInstance("");
                byte[] buffer = new byte[8192];
                int len;
                in = new FileInputStream(file);
                while ((len = in.read(buffer)) != -1) {
                    md5.update(buffer, 0, len);
                }
                byte[] bytes = md5.digest();
                digest = toHexChars(bytes);
            } catch (Throwable t) {
                t.printStackTrace();
                digest = null;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return digest;
        }
        return null;
    }

    public static String toHexChars(byte[] md) {
        char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
        char[] str = new char[md.length * 2];
        int k = 0;
        for (int i = 0; i < md.length; i++) {
            byte byte0 = md[i];
            // The shift promotes a negative byte to int with sign extension, but masking with 0xf
            // keeps just the high nibble; 0xAB gives 'a' and then 'b'.
            str[k++] = hexDigits[byte0 >>> 4 & 0xf];
            str[k++] = hexDigits[byte0 & 0xf];
        }
        return new String(str);
    }

    /**
     * Null or empty input returns null without hashing, and a failure is logged and also returns
     * null.
     */
    public static byte[] digest(byte[] input) {
        byte[] result = null;
        try {
            if (input != null && input.length > 0) {
                MessageDigest digestb = MessageDigest.getInstance("");
                result = digestb.digest(input);

            }
        } catch (Throwable e) {
            DeviceReportUtil.logException(e);
            result = null;
        }
        return result;
    }

}
