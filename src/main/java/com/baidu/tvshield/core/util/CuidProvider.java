/*
 * Reads a persisted identifier from an encrypted file in the app's files directory and caches it
 * for the whole process. getCuid goes through getStore, which loads the file once using
 * double-checked locking on the static volatile cachedStore. Loading Base64-decodes the file text,
 * AES/CBC-decrypts it and parses the JSON into a CuidStore, whose getFullId joins the id and
 * suffix. Every failure goes to logError, which discards it, and yields null, which callers see as
 * an empty string. A null load result is not cached, so each later call reads the file again.
 */
package com.baidu.tvshield.core.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileReader;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class CuidProvider {

    /**
     * Application context captured per instance; readStore uses the context passed to it directly
     * and does not read this field.
     */
    private final Context appContext;
    private static volatile CuidStore cachedStore = null;

    private CuidProvider(Context context) {
        appContext = context.getApplicationContext();
    }

    private CuidStore readStore(Context context) {
        return CuidStore.loadFromContext(context);
    }

    /**
     * The volatile read skips the lock once a store is loaded, and the second check inside the
     * lock stops two threads from both reading the file; the lock is held on the CuidStore class
     * object.
     */
    private static CuidStore getStore(Context context) {
        if (cachedStore == null) {
            synchronized (CuidStore.class) {
                if (cachedStore == null) {
                    cachedStore = new CuidProvider(context).readStore(context);
                }

            }
        }
        return cachedStore;
    }

    public static String getCuid(Context context) {
        final CuidStore cuidStore = getStore(context);
        // Returns an empty string when no store could be loaded, and otherwise the id followed by
        // the suffix.
        return null == cuidStore ? "" : cuidStore.getFullId();
    }


    /**
     * Holds the parsed id, suffix and version code, and also hosts the static file, decryption and
     * parsing steps that build an instance.
     */
    static final class CuidStore {

        private int retries = 3;
        private String cuid;
        private String suffix;

        private int versionCode;

        public void setCuid(String cuid) {
            this.cuid = cuid;
        }

        public void setSuffix(String suffix) {
            this.suffix = suffix;
        }

        public void setVersionCode(int versionCode) {
            this.versionCode = versionCode;
        }

        /**
         * Standard Base64 decoder for A-Z, a-z, 0-9, '+', '/' and '=' padding that skips
         * whitespace and returns null on any other character.
         */
        static class Base64Decoder {

            private static final byte[] ALPHABET = {
                    'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J',
                    'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T',
                    'U', 'V', 'W', 'X', 'Y', 'Z', 'a', 'b', 'c', 'd',
                    'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n',
                    'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x',
                    'y', 'z', '0', '1', '2', '3', '4', '5', '6', '7',
                    '8', '9', '+', '/'
            };

            public static byte[] decode(byte[] data) {
                return decodeWithLength(data, data.length);
            }

            public static byte[] decodeWithLength(byte[] data, int length) {
                // The output is sized from the raw length, whitespace included, and trimmed at the
                // end; 8 input bytes allocate 6, and fewer than 4 bytes return an empty array.
                int capacity = length / 4 * 3;
                if (capacity == 0) {
                    return new byte[0];
                }
                byte[] binaryData = new byte[capacity];
                int numEqualSigns = 0;

                // skip trailing whitespace and count the trailing '=' padding
                while (true) {
                    byte last = data[length - 1];
                    if (last != '\n' && last != '\r' && last != ' ' && last != '\t') {
                        if (last != '=') {
                            break;
                        }
                        numEqualSigns++;
                    }
                    length--;
                }

                int caretCode = 0;
                int byteIndexToSave = 0;
                int numSignificantBytes = 0;
                for (int i = 0; i < length; i++) {
                    int value = data[i];
                    if (value == '\n' || value == '\r' || value == ' ' || value == '\t') {
                        continue;
                    }
                    // Maps each character to its 6-bit value: 'A'..'Z' become 0..25; 'a' minus 'G'
                    // is 26, so 'a'..'z' become 26..51; '0' plus 4 is 52, so digits become 52..61;
                    // '+' is 62 and '/' is 63.
                    if (value >= 'A' && value <= 'Z') {
                        value -= 'A';
                    } else if (value >= 'a' && value <= 'z') {
                        value -= 'G';
                    } else if (value >= '0' && value <= '9') {
                        value += 4;
                    } else if (value == '+') {
                        value = 62;
                    } else if (value == '/') {
                        value = 63;
                    } else {
                        return null;
                    }
                    // Shifts the accumulator left 6 bits and ORs in the new value; only the low 24
                    // bits are read by the masks below, so older bits shifted beyond them do not
                    // matter.
                    caretCode = (byte) value | caretCode << 6;
                    // every 4 characters accumulated give 3 bytes
                    if (numSignificantBytes % 4 == 3) {
                        binaryData[byteIndexToSave++] = (byte) ((caretCode & 0xFF0000) >> 16);
                        binaryData[byteIndexToSave++] = (byte) ((caretCode & 0xFF00) >> 8);
                        binaryData[byteIndexToSave++] = (byte) (caretCode & 0xFF);
                    }
                    numSignificantBytes++;
                }

                // Characters left after the last full group are realigned by shifting 6 bits per
                // '='. One '=' means 3 characters and 2 bytes; two mean 2 characters and 1 byte.
                // For "QQ==", caretCode is 16<<6|16 = 0x410, which shifted by 12 becomes 0x410000
                // and yields the single byte 0x41.
                if (numEqualSigns > 0) {
                    caretCode <<= 6 * numEqualSigns;
                    binaryData[byteIndexToSave++] = (byte) ((caretCode & 0xFF0000) >> 16);
                    if (numEqualSigns == 1) {
                        binaryData[byteIndexToSave++] = (byte) ((caretCode & 0xFF00) >> 8);
                    }
                }
                // Copies out only the bytes actually written, because whitespace and padding make
                // the allocated capacity an upper bound.
                byte[] temp = new byte[byteIndexToSave];
                System.arraycopy(binaryData, 0, temp, 0, byteIndexToSave);
                return temp;
            }
        }

        /**
         * Base64-decodes each segment and joins the results into one string using the platform
         * charset.
         */
        private static String decodeObfuscated(byte[]... segments) {
            StringBuilder joined = new StringBuilder();
            for (byte[] segment : segments) {
                joined.append(new String(Base64Decoder.decode(segment)));
            }
            return joined.toString();
        }

        /**
         * Both constants are computed when CuidStore is initialized and are passed to AesDecryptor
         * by decryptContent.
         */
        private static final String aesKey = decodeObfuscated(new byte[]{
        }, new byte[]{
        });

        private static final String aesIv = decodeObfuscated(new byte[]{
        }, new byte[]{
        });


        /**
         * Returns null when the file does not exist or any step throws; parse failures inside
         * parseStore also come back as null.
         */
        static CuidStore loadFromContext(Context context) {
            try {
                final File file = storeFile(context);
                if (file.exists()) {
                    final String gotString = readFile(file);
                    return parseStore(gotString);
                }
            } catch (Throwable e) {
                logError(e);
            }
            return null;
        }

        /**
         * Decrypts and then parses; a failed decryption yields an empty string, which parseJson
         * turns into null.
         */
        static CuidStore parseStore(String content) {
            return parseJson(decryptContent(content));
        }

        /**
         * Reads three fields whose names come from decodeKey. The suffix and version code are
         * optional, defaulting to "" and 0. The id is required: getString throws JSONException
         * when it is missing, and an empty id also returns null.
         */
        static CuidStore parseJson(String fileContent) {
            if (TextUtils.isEmpty(fileContent)) {
                return null;
            }
            try {
                final JSONObject object = new JSONObject(fileContent);
                final String suffixes = object.optString(decodeKey(""), "");
                final String id = object.getString(decodeKey(""));
                final int versionCode = object.optInt(decodeKey(""), 0);

                if (!TextUtils.isEmpty(id)) {
                    final CuidStore store = new CuidStore();
                    store.setCuid(id);
                    store.setSuffix(suffixes);
                    store.setVersionCode(versionCode);
                    return store;
                }
            } catch (JSONException e) {
                logError(e);
            }
            return null;
        }

        /**
         * Decodes a Base64 field name into a string using the platform charset.
         */
        static String decodeKey(String str) {
            return new String(Base64Decoder.decode(str.getBytes()));
        }

        /**
         * Base64-decodes the file text, AES-decrypts it and converts the bytes with the platform
         * charset. Empty input returns null, and any exception is logged and returns an empty
         * string.
         */
        static String decryptContent(String fileContent) {
            if (TextUtils.isEmpty(fileContent)) {
                return null;
            }
            String decrypted = "";
            try {
                byte[] ct = Base64Decoder.decode(fileContent.getBytes());
                byte[] decryptedBytes = AesDecryptor.decryptAes(aesKey, aesIv, ct);
                decrypted = new String(decryptedBytes);
            } catch (Exception e) {
                logError(e);
            }
            return decrypted;
        }

        /**
         * Uses a fixed file name inside Context.getFilesDir().
         */
        private static File storeFile(Context context) {
            return new File(context.getFilesDir(), "libcuid_v3.so");
        }

        /**
         * Read the content of a file into a string. Return null if any error
         * occurs during reading.
         */
        static String readFile(File file) {
            FileReader reader = null;
            try {
                reader = new FileReader(file);
                // Reads 8192-char chunks into a growable writer until read returns -1; FileReader
                // decodes with the platform default charset.
                char[] buffer = new char[8192];
                int count;
                final CharArrayWriter writer = new CharArrayWriter();
                while ((count = reader.read(buffer)) > 0) {
                    writer.write(buffer, 0, count);
                }
                return writer.toString();
            } catch (Exception e) {
                logError(e);
                return null;
            } finally {
                // Closing is attempted even after a read error, and a close failure is only
                // logged, so it does not change the returned value.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception e) {
                        logError(e);
                    }
                }
            }
        }

        /**
         * Appends the suffix to the id, first setting a null suffix field to an empty string;
         * parseJson only builds stores whose id is non-empty.
         */
        public String getFullId() {
            String sourceId = cuid;
            if (TextUtils.isEmpty(suffix)) {
                suffix = "";
            }
            sourceId += "";
            sourceId += suffix;
            return sourceId;
        }
    }

    /**
     * Has no body, so every error passed here is discarded.
     */
    private static void logError(Throwable throwable) {

    }

    /**
     * Decrypts AES in CBC mode with PKCS5 padding, building the key from the key parameter and the
     * IV from the iv parameter, both as platform-charset bytes; doFinal throws on a wrong key or
     * bad padding, and decryptContent catches that.
     */
    static class AesDecryptor {

        public static byte[] decryptAes(String iv, String key, byte[] ct) throws Exception {
            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(iv.getBytes()));
            return cipher.doFinal(ct);
        }
    }
}
