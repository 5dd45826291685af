/*
 * Collects bytes in a growable list and copies them out as an array; shorts are written
 * big-endian, and longToBytes fills one shared eight-byte buffer.
 */
package com.baidu.tvshield.jsbridge;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class ByteBuilder {

    private ArrayList<Byte> bytes = new ArrayList<Byte>();
    private static ByteBuffer longBuffer = ByteBuffer.allocate(Long.SIZE / Byte.SIZE);

    public ByteBuilder(byte... bytesA) {
        appendBytes(bytesA);
    }

    public byte[] appendBytes(byte... bytesA) {
        for (byte b : bytesA) {
            bytes.add(b);
        }
        return bytesA;
    }

    /**
     * The high byte goes first, so 0x1234 appends 0x12 and then 0x34.
     */
    public ArrayList<Byte> appendShort(Short num) {
        bytes.add((byte) ((num >> 8) & 0xff));
        bytes.add((byte) (num & 0xff));
        return bytes;
    }

    public byte[] toByteArray() {
        byte[] byteArray = new byte[bytes.size()];
        for (int i = 0; i < bytes.size(); i++) {
            byteArray[i] = bytes.get(i);
        }
        return byteArray;
    }

    /**
     * Returns the backing array of the shared static buffer, so each call overwrites the array
     * handed out by the previous call.
     */
    public static byte[] longToBytes(long x) {
        longBuffer.putLong(0, x);
        return longBuffer.array();
    }
}
