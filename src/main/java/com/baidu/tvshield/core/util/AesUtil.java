package com.baidu.tvshield.core.util;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {
    /** Encrypts the data and appends a digest of the plain data. */
    public static byte[] encrypt(byte[] key, byte[] data) {
        try {
            SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            byte[] iv = new byte[16];
            for (int n = 0; n < 16; n++) {
                iv[n] = 0;
            }
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(iv));
            byte[] encryptedData = cipher.doFinal(data);
            byte[] digestBytes = DigestUtils.digest(data);
            int encLen = encryptedData.length;
            byte[] aesEncodedData = new byte[(encLen + digestBytes.length)];
            System.arraycopy(encryptedData, 0, aesEncodedData, 0, encryptedData.length);
            System.arraycopy(digestBytes, 0, aesEncodedData, encLen, digestBytes.length);
            return aesEncodedData;
        } catch (Throwable ex) {
            DeviceReportUtil.logException(ex);
            return null;
        }
    }

    /** Decrypts the data, first dropping a trailing 16-byte digest when hasDigest is set. */
    public static byte[] decrypt(byte[] key, byte[] data, boolean hasDigest) {
        try {
            SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            byte[] iv = new byte[16];
            for (int n = 0; n < 16; n++) {
                iv[n] = 0;
            }
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(iv));
            if (hasDigest) {
                byte[] temp = new byte[(data.length - 16)];
                System.arraycopy(data, 0, temp, 0, data.length - 16);
                data = temp;
            }
            return cipher.doFinal(data);
        } catch (Throwable ex) {
            DeviceReportUtil.logException(ex);
            return null;
        }
    }

    public static byte[] encodeData(byte[] key, byte[] data) {
        return CryptoUtils.encryptAes(key, data);
    }

    public static byte[] decodeData(byte[] key, byte[] data) {
        return CryptoUtils.decryptAes(key, data);
    }

    public static byte[] decryptWithKey(String iv, String key, byte[] data) throws Throwable {
        SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(iv.getBytes()));
        return cipher.doFinal(data);
    }
}
