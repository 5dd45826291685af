/*
 * Computes a 64-bit CRC over a string whose chars are each fed as two bytes, low byte first. The
 * 256-entry lookup table is built once at class load. crcHex returns the result as unpadded
 * lowercase hex.
 */
package com.baidu.tvshield.core.util;

public class Crc64 {

    /**
     * CRC64 查找表
     */
    private static long[] crcTable = new long[256];

    static {
        // Each entry starts as the byte value and is shifted right eight times, XORing in the
        // constant whenever the dropped low bit is 1; entry 0 therefore stays 0.
        for (int i = 0; i < 256; i++) {
            long fe = i;
            for (int j = 0; j < 8; j++) {
                fe = 0 != (fe & 1) ? (fe >> 1) ^ -7661587058870466123L : fe >> 1;

            }
            crcTable[i] = fe;
        }
    }

    private static long crcOfString(String str) {
        // A null or empty string short-circuits to 0, which crcHex turns into "0".
        return null == str || str.length() == 0 ? 0 : crcOfBytes(toBytes(str));
    }

    private static long crcOfBytes(byte[] byteArr) {
        if (null == byteArr) {
            return 0;
        }
        long crc64 = 0xffffffffffffffffL;
        for (byte b : byteArr) {
            crc64 = crcTable[(int) (((crc64) ^ b) & 0xff)] ^ (crc64 >> 8);
        }
        return crc64;
    }

    public static byte[] toBytes(String data) {
        if (null == data) {
            return "".getBytes();
        }
        byte[] buffer = new byte[data.length() * 2];
        int k = 0;
        for (char c : data.toCharArray()) {
            // For example, 'A' (0x41) becomes bytes 0x41, 0x00.
            buffer[k++] = (byte) (c & 0xff);
            buffer[k++] = (byte) (c >> 8);
        }
        return buffer;
    }

    /**
     * crc64 of string as hex
     */
    public static String crcHex(final String str) {
        return Long.toHexString(crcOfString(str));
    }

}
