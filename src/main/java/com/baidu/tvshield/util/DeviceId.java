package com.baidu.tvshield.util;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import com.baidu.tvshield.x0.EngineImpl;
import com.baidu.tvshield.x0.MyApplication;
import com.baidu.tvshield.core.storage.PrefStore;
import com.baidu.tvshield.core.storage.ShieldPrefs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.security.MessageDigest;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Generates and retrieves the device identifier (ZID).
 * <p>
 * A newly generated device ID is an MD5-based ID and the reversed IMEI,
 * separated by a pipe character. It is kept in {@link PrefStore}, both in
 * plain form and encrypted and Base64-encoded.
 * </p>
 * <p>
 * Also provides methods to read Settings-based device IDs and CUID file fallbacks,
 * as well as MD5 hashing utilities.
 * </p>
 */
public final class DeviceId {

    /**
     * Returns the device ID (ZID), generating and storing a new one if none exists.
     *
     * @param context the application context
     * @return the device ID string, never null
     */
    public static String getDeviceId(Context context) {
        try {
            // Check for a stored device ID
            String storedId = ErrorLogger.getStoredId(context);
            if (!TextUtils.isEmpty(storedId)) {
                return storedId;
            }
        } catch (Throwable e) {
            try {
                ErrorLogger.logError(e);
            } catch (Throwable t) {
                ErrorLogger.logError(t);
                return "";
            }
        }

        try {
            PrefStore prefStore = new PrefStore(context);
            // The lookup order is the encrypted value, then the plain token, then a newly
            // generated ID. A value that fails to decrypt falls through to the token.
            String encodedId = prefStore.getXyusec();

            if (!TextUtils.isEmpty(encodedId)) {
                try {
                    byte[] encrypted = Base64.decode(encodedId, Base64.URL_SAFE | Base64.NO_WRAP);
                    byte[] decrypted = AesCipher.decrypt("PLACEHOLDER_KEY_".getBytes(), encrypted, true);
                    return new String(decrypted, "UTF-8");
                } catch (Throwable e) {
                    ErrorLogger.logError(e);
                }
            }

            String decodedId = prefStore.getToken();
            if (!TextUtils.isEmpty(decodedId)) {
                // A plain token without an encrypted copy gets that copy written back, so the next
                // call takes the decrypt path.
                byte[] encrypted = AesCipher.encrypt("PLACEHOLDER_KEY_".getBytes(), decodedId.getBytes("UTF-8"));
                prefStore.setXyusec(new String(Base64.encode(encrypted, Base64.URL_SAFE | Base64.NO_WRAP), "UTF-8"));
                return decodedId;
            }

            // Generate new device ID
            String aid = generateId(context);
            String imei = getImei(context);
            // Without an IMEI, "0" is used, so the ID always has two parts. IMEI 12345 gives
            // "aid|54321"; no IMEI gives "aid|0".
            if (TextUtils.isEmpty(imei)) {
                imei = "0";
            }
            StringBuffer reversedImei = new StringBuffer(imei);
            reversedImei.reverse();

            String deviceId = aid + "|" + reversedImei.toString();
            byte[] encrypted = AesCipher.encrypt("PLACEHOLDER_KEY_".getBytes(), deviceId.getBytes("UTF-8"));
            String encoded = new String(Base64.encode(encrypted, Base64.URL_SAFE | Base64.NO_WRAP), "UTF-8");

            // Both forms are written from the same ID, so the token and the decrypted value agree.
            prefStore.setToken(deviceId);
            prefStore.setXyusec(encoded);

            // reportInfo calls getDeviceId again. It must run after both writes so that call
            // returns the stored ID instead of generating another.
            reportInfo(context);
            return deviceId;
        } catch (Throwable e) {
            ErrorLogger.logError(e);
        }
        return "";
    }

    /**
     * Collects all identifier components and sends a report.
     *
     * @param context the application context
     */
    public static void refresh(Context context, PrefStore prefStore) {
        try {
            reportInfo(context);
        } catch (Throwable e) {
            ErrorLogger.logError(e);
        }
    }

    /**
     * Returns the ID from the CUID file joined with the reversed IMEI: {@code cuid|imeiReversed}.
     *
     * @param context the application context
     * @return the composite device ID, or empty string on error
     */
    public static String getCompositeId(Context context) {
        String deviceId = "";
        try {
            // The setting, or the IMEI when the setting is empty, only selects the entry in the
            // CUID file. It is not part of the result.
            String settingsId = Settings.System.getString(context.getContentResolver(), "bd_setting_i");
            if (TextUtils.isEmpty(settingsId)) {
                settingsId = getImei(context);
            }
            deviceId = settingsId;
        } catch (Throwable e) {
            return "";
        }

        String imei = getImei(context);
        if (TextUtils.isEmpty(imei)) {
            imei = "0";
        }
        StringBuffer reversed = new StringBuffer(imei);
        reversed.reverse();

        String cuid = readCuidFile(deviceId);
        if (!TextUtils.isEmpty(cuid)) {
            return cuid + "|" + reversed.toString();
        }
        // Without a matching CUID entry the result is empty, even when an IMEI exists.
        return "";
    }

    /**
     * Returns the device ID stored in system settings, joined with the reversed IMEI.
     *
     * @param context the application context
     * @return the Settings device ID, or empty string on error
     */
    public static String getSettingsId(Context context) {
        String settingsId = "";
        try {
            String androidId = getAndroidId(context);
            String imei = "";

            try {
                imei = Settings.System.getString(context.getContentResolver(), "bd_setting_i");
                if (TextUtils.isEmpty(imei)) {
                    imei = getImei(context);
                }
            } catch (Throwable e) {
                ErrorLogger.logError(e);
            }

            // Check the device id setting first, then the MD5-keyed setting
            settingsId = Settings.System.getString(context.getContentResolver(), "com.baidu.deviceid");
            if (TextUtils.isEmpty(settingsId)) {
                // Fallback key: the uppercase MD5 hex of "com.baidu" + IMEI + Android ID.
                String key = md5Hex(("com.baidu" + imei + androidId).getBytes(), true);
                settingsId = Settings.System.getString(context.getContentResolver(), key);
            }

            // Only null returns empty here. An empty setting is still joined, which gives, for
            // example, "|0".
            if (settingsId == null) {
                return "";
            }

            String imeiForReversal = getImei(context);
            if (TextUtils.isEmpty(imeiForReversal)) {
                imeiForReversal = "0";
            }
            StringBuffer reversed = new StringBuffer(imeiForReversal);
            reversed.reverse();
            settingsId = settingsId + "|" + reversed.toString();
            return settingsId;
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * Generates a new AID as an MD5 hex digest of
     * IMEI + Android ID + UUID.
     *
     * @param context the application context
     * @return the generated AID string, or empty string on error
     */
    public static String generateId(Context context) {
        String imei = "";
        String androidId = "";
        try {
            imei = getImei(context);
            androidId = getAndroidId(context);
        } catch (Throwable e) {
            ErrorLogger.logError(e);
        }

        // The random UUID makes every call return a different value on the same device. The result
        // cannot be recomputed later and has to be stored.
        String uuid = UUID.randomUUID().toString();
        String source = imei + androidId + uuid;
        String result = md5Hex(source.getBytes(), true);

        if (TextUtils.isEmpty(result)) {
            return "";
        }
        return result;
    }

    /**
     * Returns the IMEI using the MobileIdHelper utility.
     *
     * @param context the application context
     * @return the IMEI string
     */
    public static String getImei(Context context) {
        String imei = "";
        try {
            imei = MobileIdHelper.getDefaultDeviceId(context);
            if (TextUtils.isEmpty(imei)) {
                imei = "";
            }
        } catch (Throwable e) {
            ErrorLogger.logError(e);
        }
        return imei;
    }

    /**
     * Returns the Android ID (secure setting ANDROID_ID value).
     *
     * @param context the application context
     * @return the Android ID, or empty string on error
     */
    public static String getAndroidId(Context context) {
        String androidId = "";
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(androidId)) {
                androidId = "";
            }
        } catch (Throwable e) {
            ErrorLogger.logError(e);
        }
        return androidId;
    }

    /**
     * Reads the CUID file from external storage and decrypts its contents.
     *
     * @param id the Settings-based device ID used to match CUID entries
     * @return the matching CUID string, or empty string if not found / error
     */
    private static String readCuidFile(String id) {
        String cuid = "";
        if (TextUtils.isEmpty(id)) {
            return cuid;
        }

        File cuidFile = new File(Environment.getExternalStorageDirectory(), "baidu/.cuid");

        BufferedReader reader = null;
        try {
            StringBuilder builder = new StringBuilder();
            reader = new BufferedReader(new FileReader(cuidFile));

            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                builder.append(line);
                builder.append("\r\n");
            }

            String keyId = "PLACEHOLDER_KEY_";
            // Lines are joined with CRLF before the Base64 decoding.
            byte[] decrypted = AesCipher.decrypt(keyId, keyId,
                Base64.decode(builder.toString().getBytes(), Base64.DEFAULT));

            String content = new String(decrypted);
            String[] parts = content.split("=");

            // The decrypted content must be exactly "id=cuid" with a matching id. A different id
            // or a second "=" gives an empty result.
            if (parts != null && parts.length == 2 && id.equals(parts[0])) {
                return parts[1];
            }

            return cuid;
        } catch (Throwable e) {
            return cuid;
        } finally {
            try {
                reader.close();
            } catch (Throwable e) {
                // ignore
            }
        }
    }

    /**
     * Computes the MD5 hex digest of the given bytes.
     *
     * @param data the input bytes
     * @param uppercase whether to output an uppercase hex string
     * @return the MD5 hex digest, or null on error
     */
    public static String md5Hex(byte[] data, boolean uppercase) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.reset();
            byte[] digest = md5.digest(data);
            // MD5 gives 16 bytes, which is 32 hex characters.
            return bytesToHex(digest, "", uppercase);
        } catch (Throwable e) {
            ErrorLogger.logError(e);
            return null;
        }
    }

    /**
     * Converts a byte array to a hex string.
     *
     * @param bytes the input bytes
     * @param separator the separator appended after each hex byte (e.g. "")
     * @param uppercase whether to use uppercase hex letters
     * @return the hex-encoded string
     */
    public static String bytesToHex(byte[] bytes, String separator, boolean uppercase) {
        StringBuilder sb = new StringBuilder();
        try {
            for (byte b : bytes) {
                // The mask maps negative bytes to 0..255, so -1 becomes "ff" rather than
                // "ffffffff".
                String hex = Integer.toHexString(b & 0xFF);
                if (uppercase) {
                    hex = hex.toUpperCase();
                }
                // Single-digit values are padded, so 0x0A becomes "0A" (uppercase) rather than
                // "A".
                if (hex.length() == 1) {
                    sb.append("0");
                }
                sb.append(hex);
                sb.append(separator);
            }
        } catch (Throwable e) {
            ErrorLogger.logError(e);
        }
        return sb.toString();
    }

    /**
     * Returns the fully-qualified device ID (Settings ID with composite fallback).
     *
     * @param context the application context
     * @return the device ID, or empty string on error
     */
    public static String getId(Context context) {
        try {
            // The Settings-based ID is used first. The CUID composite is used only when it is
            // empty.
            String settingsId = getSettingsId(context);
            if (TextUtils.isEmpty(settingsId)) {
                return getCompositeId(context);
            }
            return settingsId;
        } catch (Throwable e) {
            ErrorLogger.logError(e);
            return "";
        }
    }

    /**
     * Reports the old and new identifier values (zid, aid, imei, mac, rom)
     * as event 1003142.
     */
    private static void reportInfo(Context context) {
        try {
            ShieldPrefs prefs = new ShieldPrefs(context);
            String[] oldIds = prefs.getSecureStrings();

            // getSecureStrings must return at least five entries in this order: aid, imei, mac,
            // ROM name, ROM version.
            String aidOld = oldIds[0];
            String imeiOld = oldIds[1];
            String macOld = oldIds[2];
            String romNameOld = oldIds[3];
            String romVersionOld = oldIds[4];

            String imeiNew = prefs.getImei();
            String aidNew = prefs.getAid();
            String macNew = prefs.getMac();
            String romNameNew = prefs.getRomName();
            String romVersionNew = prefs.getRomVersion();

            // zidOld is read before getDeviceId, which may generate and store a new ID.
            String zidOld = new PrefStore(context).getDecodedToken();
            String zidNew = getDeviceId(context);

            JSONObject json = new JSONObject();
            json.put("zid_old", zidOld);
            json.put("aid_old", aidOld);
            json.put("imei_old", imeiOld);
            json.put("mac_old", macOld);
            json.put("rom_old", romNameOld + romVersionOld);
            json.put("zid_new", zidNew);
            json.put("aid_new", aidNew);
            json.put("imei_new", imeiNew);
            json.put("mac_new", macNew);
            json.put("rom_new", romNameNew + romVersionNew);

            ReportRequest item = new ReportRequest();
            item.appKey = EngineImpl.sAppkey;
            item.type = 0;
            item.engineName = MyApplication.engineName;
            item.loadVersion = EngineImpl.sLoadVersion;

            JSONArray array = new JSONArray();
            array.put(json);

            ErrorLogger.report(context, item, array, "1003142");
        } catch (Throwable e) {
            ErrorLogger.logError(e);
        }
    }
}
