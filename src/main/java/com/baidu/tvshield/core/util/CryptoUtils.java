/*
 * Static helpers for random strings, AES and RC4 encryption and decryption, and a CRC32 hex
 * checksum. Each cipher method first checks its inputs and then tries a Java implementation
 * (AesUtil or Rc4Cipher). Only if that call throws, or returns null or an empty array, does it
 * call the matching EmulatorAcquisition native method, and that call is skipped when
 * EmulatorAcquisition.nativeUnavailable is set. Failures are logged through DeviceReportUtil and
 * never thrown to the caller, so a null result means the input was empty or both paths failed.
 */
package com.baidu.tvshield.core.util;

import android.text.TextUtils;

import com.baidu.tvshield.x6.jni.EmulatorAcquisition;

import java.util.Locale;
import java.util.Random;
import java.util.zip.CRC32;

public class CryptoUtils {

    /**
     * Picks each character uniformly from the 62 letters and digits in the literal below, using a
     * new Random for each call; a length of 0 or less returns an empty string.
     */
    public static String randomString(int length) {
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for (int j = 0; j < length; j++) {
            int index = random.nextInt(62);
            sb.append("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".charAt(index));
        }
        return sb.toString();
    }

    /**
     * Tries the Java implementation first and falls back to the native one
     * when it yields nothing.
     */
    public static byte[] encryptAes(byte[] data, byte[] key) {
        byte[] rt = null;

        // A null or empty key or data returns null before either implementation is tried.
        if (key == null || key.length <= 0 || data == null || data.length <= 0) {
            return null;
        }
        try {
            rt = AesUtil.encrypt(key, data);

            if (rt != null && rt.length > 0) {
                return rt;
            }
        } catch (Throwable e) {
            DeviceReportUtil.logException(e);
        }
        // Reached when the Java call threw or returned nothing; if native code is unavailable, rt
        // is returned as the Java call left it, which is null or an empty array.
        if (!EmulatorAcquisition.nativeUnavailable) {
            try {
                rt = EmulatorAcquisition.ac(data, key);
            } catch (Throwable e) {
                DeviceReportUtil.logException(e);
            }
        }
        return rt;
    }

    public static byte[] decryptAes(byte[] data, byte[] key) {
        byte[] rt = null;
        if (key == null || key.length <= 0 || data == null || data.length <= 0) {
            return null;
        }
        try {
            rt = AesUtil.decrypt(key, data, true);

            if (rt != null && rt.length > 0) {
                return rt;
            }
        } catch (Throwable e) {
            DeviceReportUtil.logException(e);
        }
        if (!EmulatorAcquisition.nativeUnavailable) {
            try {
                rt = EmulatorAcquisition.dc(data, key);
            } catch (Throwable e) {
                DeviceReportUtil.logException(e);
            }
        }
        return rt;
    }

    public static byte[] decryptRc4(byte[] data, byte[] key) {
        byte[] rt = null;

        if (key == null || key.length <= 0 || data == null || data.length <= 0) {
            return null;
        }
        try {
            // Rc4Cipher takes the data first and the key second, unlike AesUtil, so keep the
            // argument order that each callee expects.
            rt = Rc4Cipher.decrypt(data, key);

            if (rt != null && rt.length > 0) {
                return rt;
            }
        } catch (Throwable e) {
            DeviceReportUtil.logException(e);
        }
        if (!EmulatorAcquisition.nativeUnavailable) {
            try {
                rt = EmulatorAcquisition.ar(data, key);
            } catch (Throwable e) {
                DeviceReportUtil.logException(e);
            }
        }
        return rt;
    }

    public static byte[] encryptRc4(byte[] data, byte[] key) {
        byte[] rt = null;

        if (key == null || key.length <= 0 || data == null || data.length <= 0) {
            return null;
        }
        try {
            rt = Rc4Cipher.encrypt(data, key);

            if (rt != null && rt.length > 0) {
                return rt;
            }
        } catch (Throwable e) {
            DeviceReportUtil.logException(e);
        }
        if (!EmulatorAcquisition.nativeUnavailable) {
            try {
                rt = EmulatorAcquisition.dr(data, key);
            } catch (Throwable e) {
                DeviceReportUtil.logException(e);
            }
        }
        return rt;
    }

    /**
     * Returns the CRC32 of the string's default-charset bytes as lowercase hex without leading
     * zeros, so a checksum of 0x0000ABCD gives "abcd"; null or empty input and any failure give an
     * empty string.
     */
    public static String crc32Hex(String input) {
        try {
            if (TextUtils.isEmpty(input)) {
                return "";
            }
            CRC32 crc32 = new CRC32();
            crc32.update(input.getBytes());
            long value = crc32.getValue();
            return Long.toHexString(value).toLowerCase(Locale.getDefault());
        } catch (Throwable e) {
            DeviceReportUtil.logException(e);
        }
        return "";
    }
}
