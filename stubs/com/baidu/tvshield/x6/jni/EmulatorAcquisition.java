/*
 * Stand-in for the native emulator-detection engine (a JNI library that cannot be had). It computes
 * in Java from android.os.Build and its input, and does the ciphers with the JDK's.
 */
package com.baidu.tvshield.x6.jni;

import android.content.Context;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class EmulatorAcquisition {
    /** True when the native library failed to load; this Java engine is always there. */
    public static boolean nativeUnavailable = false;
    private final Context context;

    public EmulatorAcquisition(Context context) {
        this.context = context;
    }

    /** The emulator verdict and the build facts it rests on, as JSON. */
    public String bqp() throws JSONException {
        JSONObject info = new JSONObject();
        info.put("fingerprint", Build.FINGERPRINT);
        info.put("hardware", Build.HARDWARE);
        info.put("product", Build.PRODUCT);
        info.put("model", Build.MODEL);
        info.put("package", context.getPackageName());
        info.put("emulator", isEmulator() ? 1 : 0);
        return info.toString();
    }

    /** The verdict for a device id, in the given format version. */
    public String cpp(String id, int version) throws JSONException {
        JSONObject info = new JSONObject();
        info.put("id", id);
        info.put("v", version);
        info.put("emulator", isEmulator() ? 1 : 0);
        return info.toString();
    }

    private static boolean isEmulator() {
        String all = (Build.FINGERPRINT + " " + Build.HARDWARE + " " + Build.PRODUCT + " " + Build.MODEL).toLowerCase();
        return all.contains("generic") || all.contains("goldfish") || all.contains("ranchu")
                || all.contains("sdk") || all.contains("emulator") || all.contains("robolectric");
    }

    public static byte[] ac(byte[] data, byte[] key) throws Exception {
        return crypt("AES", Cipher.ENCRYPT_MODE, data, key);
    }

    public static byte[] dc(byte[] data, byte[] key) throws Exception {
        return crypt("AES", Cipher.DECRYPT_MODE, data, key);
    }

    public static byte[] ar(byte[] data, byte[] key) throws Exception {
        return crypt("ARCFOUR", Cipher.DECRYPT_MODE, data, key);
    }

    public static byte[] dr(byte[] data, byte[] key) throws Exception {
        return crypt("ARCFOUR", Cipher.ENCRYPT_MODE, data, key);
    }

    private static byte[] crypt(String algorithm, int mode, byte[] data, byte[] key) throws Exception {
        Cipher cipher = Cipher.getInstance(algorithm.equals("AES") ? "AES/ECB/PKCS5Padding" : algorithm);
        cipher.init(mode, new SecretKeySpec(key, algorithm));
        return cipher.doFinal(data);
    }
}
