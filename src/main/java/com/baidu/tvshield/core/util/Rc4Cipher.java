package com.baidu.tvshield.core.util;

/**
 * RC4; encrypting and decrypting are the same operation.
 */
public class Rc4Cipher {

    public static byte[] encrypt(byte[] data, byte[] key) {
        return crypt(data, key);
    }

    public static byte[] decrypt(byte[] data, byte[] key) {
        return crypt(data, key);
    }

    private static byte[] crypt(byte[] data, byte[] key) {
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + (key[i % key.length] & 0xff)) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
        }
        byte[] out = new byte[data.length];
        for (int n = 0, i = 0, j = 0; n < data.length; n++) {
            i = (i + 1) & 0xff;
            j = (j + s[i]) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
            out[n] = (byte) (data[n] ^ s[(s[i] + s[j]) & 0xff]);
        }
        return out;
    }
}
