/*
 * Each of the six public methods wraps a byte-array encrypt or decrypt call in the same fallback
 * chain. It rejects a null or empty key and null data, then tries a Java cipher (AesCipher or
 * AlternateCipher). It falls back to a native ShieldHelper routine only when the Java result is
 * null, empty or an exception, and only while Engine.sInitLibFail is false. Exceptions are logged
 * through ErrorLogger and never thrown, so callers see failure only as a null or empty return. The
 * plain and Raw pairs share ShieldHelper.encryptBytes/decryptBytes as their fallback, while the
 * Alternate pair uses encryptArray/decryptArray.
 */
package com.baidu.tvshield.util;

import com.baidu.tvshield.crash.ShieldHelper;
import com.baidu.tvshield.x0.jni.Engine;

public class CipherHelper {
    /**
     * Empty data (length 0) returns null without calling either cipher, because output is still
     * null. AesCipher takes the key first, while ShieldHelper takes the data first.
     */
    public static byte[] encrypt(byte[] data, byte[] key) {
        if (key == null) {
            return null;
        }
        byte[] output = null;
        if (key.length <= 0) {
            return null;
        }
        if (data == null) {
            return null;
        }
        if (data.length > 0) {
            try {
                output = AesCipher.encrypt(key, data);
                // An empty array from AesCipher counts as failure, the same as null, and moves on
                // to the native fallback.
                if (output != null && output.length > 0) {
                    return output;
                }
            } catch (Throwable th) {
                ErrorLogger.log(th);
            }
            // If the native call is skipped or throws, output still holds whatever AesCipher
            // returned, so the method can return an empty array rather than null.
            if (!Engine.sInitLibFail) {
                try {
                    output = ShieldHelper.encryptBytes(data, key);
                } catch (Throwable th2) {
                    ErrorLogger.log(th2);
                }
            }
        }
        return output;
    }

    /**
     * Same fallback order as encrypt, decrypting through AesCipher with the flag set to
     * true.
     */
    public static byte[] decrypt(byte[] blob, byte[] key) {
        if (key == null) {
            return null;
        }
        byte[] plain = null;
        if (key.length <= 0) {
            return null;
        }
        if (blob == null) {
            return null;
        }
        if (blob.length > 0) {
            try {
                plain = AesCipher.decrypt(key, blob, true);
                // The plaintext must be non-empty to count as success, so a blob that decrypts to
                // zero bytes also goes to the native fallback.
                if (plain != null && plain.length > 0) {
                    return plain;
                }
            } catch (Throwable th) {
                ErrorLogger.log(th);
            }
            if (!Engine.sInitLibFail) {
                try {
                    plain = ShieldHelper.decryptBytes(blob, key);
                } catch (Throwable th2) {
                    ErrorLogger.log(th2);
                }
            }
        }
        return plain;
    }

    /**
     * Shares its native fallback with encrypt, so the two differ only when the Java path
     * succeeds.
     */
    public static byte[] encryptRaw(byte[] data, byte[] key) {
        if (key == null) {
            return null;
        }
        byte[] output = null;
        if (key.length <= 0) {
            return null;
        }
        if (data == null) {
            return null;
        }
        if (data.length > 0) {
            try {
                output = AesCipher.encryptRaw(key, data);
                if (output != null && output.length > 0) {
                    return output;
                }
            } catch (Throwable th) {
                ErrorLogger.log(th);
            }
            if (!Engine.sInitLibFail) {
                try {
                    // The fallback is the same native routine encrypt uses, not a raw-specific
                    // one.
                    output = ShieldHelper.encryptBytes(data, key);
                } catch (Throwable th2) {
                    ErrorLogger.log(th2);
                }
            }
        }
        return output;
    }

    /**
     * Same checks and fallback as decrypt; the only difference is the flag passed to
     * AesCipher.decrypt.
     */
    public static byte[] decryptRaw(byte[] blob, byte[] key) {
        if (key == null) {
            return null;
        }
        byte[] plain = null;
        if (key.length <= 0) {
            return null;
        }
        if (blob == null) {
            return null;
        }
        if (blob.length > 0) {
            try {
                // Same as decrypt except the flag is false.
                plain = AesCipher.decrypt(key, blob, false);
                if (plain != null && plain.length > 0) {
                    return plain;
                }
            } catch (Throwable th) {
                ErrorLogger.log(th);
            }
            if (!Engine.sInitLibFail) {
                try {
                    plain = ShieldHelper.decryptBytes(blob, key);
                } catch (Throwable th2) {
                    ErrorLogger.log(th2);
                }
            }
        }
        return plain;
    }

    /**
     * AlternateCipher and ShieldHelper.encryptArray both take the data first and the key second,
     * unlike AesCipher.
     */
    public static byte[] encryptAlternate(byte[] data, byte[] key) {
        if (key == null) {
            return null;
        }
        byte[] output = null;
        if (key.length <= 0) {
            return null;
        }
        if (data == null) {
            return null;
        }
        if (data.length > 0) {
            try {
                output = AlternateCipher.encrypt(data, key);
                if (output != null && output.length > 0) {
                    return output;
                }
            } catch (Throwable th) {
                ErrorLogger.log(th);
            }
            if (!Engine.sInitLibFail) {
                try {
                    output = ShieldHelper.encryptArray(data, key);
                } catch (Throwable th2) {
                    ErrorLogger.log(th2);
                }
            }
        }
        return output;
    }

    /**
     * Mirrors encryptAlternate: AlternateCipher.decrypt is tried first, then
     * ShieldHelper.decryptArray while the native library flag allows it.
     */
    public static byte[] decryptAlternate(byte[] blob, byte[] key) {
        if (key == null) {
            return null;
        }
        byte[] plain = null;
        if (key.length <= 0) {
            return null;
        }
        if (blob == null) {
            return null;
        }
        if (blob.length > 0) {
            try {
                plain = AlternateCipher.decrypt(blob, key);
                if (plain != null && plain.length > 0) {
                    return plain;
                }
            } catch (Throwable th) {
                ErrorLogger.log(th);
            }
            if (!Engine.sInitLibFail) {
                try {
                    plain = ShieldHelper.decryptArray(blob, key);
                } catch (Throwable th2) {
                    ErrorLogger.log(th2);
                }
            }
        }
        return plain;
    }
}
