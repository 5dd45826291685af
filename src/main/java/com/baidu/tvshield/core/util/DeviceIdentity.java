/*
 * Keeps device identifiers in three places at once: the IdStore preferences, a Settings.System
 * entry, and a file under external storage. Readers try them in that order and keep the first
 * non-empty value. Writers update all three, but the settings and file writes are skipped when
 * PermissionChecker.hasPermissions returns false. Most methods catch Throwable, pass it to
 * DeviceReportUtil.logException, and return an empty string or nothing. getIdBits and
 * getIdStatusCode pack presence and agreement checks into a base-2 number, resolveId classifies
 * which sources hold a value, and buildReport gathers old-style and current lookups into JSON.
 */
package com.baidu.tvshield.core.util;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import com.baidu.tvshield.collect.ConfigSwitch;
import com.baidu.tvshield.core.storage2.IdStore;
import com.baidu.tvshield.device.DeviceInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.math.BigInteger;
import java.util.UUID;

import org.json.JSONObject;

/**
 * All members are static and nothing is held in fields; each call builds a fresh IdStore from the
 * given Context.
 */
public class DeviceIdentity {

    /**
     * 获取设备标识符
     */
    public static String getDeviceId(Context context) {
        String deviceId = null;

        try {
            // The isOreoOrLater check picks which IdStore slot is read, so ids saved under one API
            // level are not seen under the other.
            if (DeviceInfo.isOreoOrLater()) {
                deviceId = new IdStore(context).getDeviceIdOreo();
            } else {
                deviceId = new IdStore(context).getDeviceId();
            }

            // Falls back to Settings.System only when the store gave null or empty;
            // TextUtils.isEmpty treats both alike.
            if (TextUtils.isEmpty(deviceId)) {
                if (DeviceInfo.isOreoOrLater()) {
                    deviceId = getSetting(context, "");
                } else {
                    deviceId = getSetting(context, "");
                }
            }

            // The last resort is the external-storage file, which readIdFile returns trimmed, or
            // empty if it is missing or unreadable.
            if (TextUtils.isEmpty(deviceId)) {
                if (DeviceInfo.isOreoOrLater()) {
                    deviceId = readIdFile(context, "");
                } else {
                    deviceId = readIdFile(context, "");
                }
            }
        } catch (Throwable t) {
            DeviceReportUtil.logException(t);
            // Any failure, including one from IdStore, yields an empty string instead of a partial
            // result.
            return "";
        }

        // Never null here: when the store and setting are both empty, the value comes from
        // readIdFile, which always returns a non-null string.
        return deviceId;
    }

    /**
     * 从系统设置或文件读取ID
     */
    public static String getStoredId(Context context) {
        // Same fallback as getDeviceId, but IdStore is skipped and only the setting, then the
        // file, are read.
        String deviceId = null;

        try {
            deviceId = getSetting(context, "");
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = readIdFile(context, "");
            }
        } catch (Throwable t) {
            DeviceReportUtil.logException(t);
            return "";
        }

        return deviceId;
    }

    /**
     * 保存设备标识符
     */
    public static void saveId(Context context, String id) {
        try {
            // An empty id is ignored, so stored copies are never overwritten with a blank value
            // here; clearing goes through clearSlot.
            if (TextUtils.isEmpty(id)) {
                return;
            }

            if (DeviceInfo.isOreoOrLater()) {
                new IdStore(context).setDeviceIdOreo(id);
                // putSetting and writeIdFile each check permission and log their own errors, so a
                // failed setting or file write does not undo the IdStore write that came first.
                putSetting(context, id, "");
                writeIdFile(context, id, "");
            } else {
                new IdStore(context).setDeviceId(id);
                putSetting(context, id, "");
                writeIdFile(context, id, "");
            }
        } catch (Throwable t) {
            DeviceReportUtil.logException(t);
        }
    }

    /**
     * 获取存储的设备标识符
     */
    public static String getCachedId(Context context) {
        String deviceId = null;

        try {
            // Reads the cached IdStore slot, with the same setting and file fallbacks as the other
            // getters and no API-level split.
            deviceId = new IdStore(context).getCachedId();
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = getSetting(context, "");
            }
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = readIdFile(context, "");
            }
        } catch (Throwable t) {
            DeviceReportUtil.logException(t);
            return "";
        }

        return deviceId;
    }

    /**
     * 存储ID到多个位置
     */
    public static void storeId(Context context, String id) {
        try {
            if (TextUtils.isEmpty(id)) {
                return;
            }

            // Counterpart of getCachedId: writes the cached IdStore slot, then the setting, then
            // the file.
            new IdStore(context).setCachedId(id);
            putSetting(context, id, "");
            writeIdFile(context, id, "");
        } catch (Throwable t) {
            DeviceReportUtil.logException(t);
        }
    }

    /**
     * 写入ID文件
     */
    private static void writeIdFile(Context context, String deviceId, String fileName) {
        // An empty id is skipped, and permission must be granted before external storage is
        // touched.
        if (TextUtils.isEmpty(deviceId)) return;

        try {
            if (!PermissionChecker.hasPermissions(context, new String[]{})) {
                return;
            }

            File targetFile = new File(Environment.getExternalStorageDirectory(), fileName);
            // Parent directories are created first so FileWriter does not fail on a missing
            // folder.
            new File(targetFile.getParent()).mkdirs();
            // append=false truncates the file, so it holds only the latest id, written without a
            // trailing newline.
            FileWriter fileWriter = new FileWriter(targetFile, false);
            fileWriter.write(deviceId);
            fileWriter.flush();
            fileWriter.close();
        } catch (Throwable t) {
            DeviceReportUtil.logException(t);
        }
    }

    /**
     * 获取文件时间戳
     */
    public static String getFileTimestamp() {
        // Returns the file's lastModified time in milliseconds as a decimal string, or empty when
        // the file does not exist or a call throws.
        String timestamp = "";

        try {
            String name;
            if (DeviceInfo.isOreoOrLater()) {
                name = "";
            } else {
                name = "";
            }

            File targetFile = new File(Environment.getExternalStorageDirectory(), name);

            if (targetFile != null && targetFile.exists()) {
                timestamp = String.valueOf(targetFile.lastModified());
            }
        } catch (Throwable t) {
            DeviceReportUtil.logException(t);
        }

        return timestamp;
    }

    /**
     * 读取ID文件
     */
    public static String readIdFile(Context context, String fileName) {
        // Unlike the writers, no permission check is made before reading; a file that cannot be
        // opened ends in the catch and gives an empty result, never null.
        String deviceId = "";

        try {
            File targetFile = new File(Environment.getExternalStorageDirectory(), fileName);

            if (targetFile != null && targetFile.exists()) {
                FileReader fileReader = new FileReader(targetFile);
                BufferedReader reader = new BufferedReader(fileReader);

                StringBuilder sb = new StringBuilder();
                String line;
                // Lines are joined without separators and then trimmed, so "abc\n" yields "abc"
                // and "ab\ncd" yields "abcd".
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();
                deviceId = sb.toString().trim();
            }
        } catch (Throwable t) {
            DeviceReportUtil.logException(t);
        }

        return deviceId;
    }

    /**
     * 存储设置
     */
    public static void putSetting(Context context, String value, String key) {
        // Parameters are value, then key. Empty values are ignored, so this cannot blank a
        // setting; clearSlot calls Settings.System.putString directly for that.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) return;

        // This permission check sits outside the try, so an exception thrown by it reaches the
        // caller's own catch.
        if (!PermissionChecker.hasPermissions(context, new String[]{})) {
            return;
        }

        try {
            Settings.System.putString(context.getContentResolver(), key, value);
        } catch (Throwable t) {
            DeviceReportUtil.logException(t);
        }
    }

    /**
     * 读取设置
     */
    public static String getSetting(Context context, String key) {
        String value = "";

        try {
            // Settings.System.getString returns null for an absent key, so this method can return
            // null; callers guard with TextUtils.isEmpty.
            value = Settings.System.getString(context.getContentResolver(), key);
        } catch (Throwable t) {
            DeviceReportUtil.logException(t);
        }

        return value;
    }

    /**
     * 获取ID存取状态
     */
    public static int[] getIdBits(Context context) {
        // Builds a binary string by appending one fragment per check, in fixed order: the setting
        // state (permission missing, empty, or present), IdStore slot presence, file state, the
        // IdStore flag, agreement of the first non-empty source with the others, the ConfigSwitch
        // state, then three pairwise comparisons. The string is parsed as base 2 and returned
        // together with its length, so leading zeros are not lost to the caller: "0011" gives {3,
        // 4}.
        try {
            StringBuilder idBits = new StringBuilder();

            String nameKey;
            if (DeviceInfo.isOreoOrLater()) {
                nameKey = "";
            } else {
                nameKey = "";
            }
            // The setting is read before the permission check and then classified by it, so the
            // first fragment reflects permission before content.
            String valueKey = getSetting(context, nameKey);
            if (!PermissionChecker.hasPermissions(context, new String[]{})) {
                idBits.append("");
            } else if (TextUtils.isEmpty(valueKey)) {
                idBits.append("");
            } else {
                idBits.append("");
            }

            IdStore store = new IdStore(context);
            String valuePreference;
            if (DeviceInfo.isOreoOrLater()) {
                valuePreference = store.getDeviceIdOreo();
            } else {
                valuePreference = store.getDeviceId();
            }
            if (TextUtils.isEmpty(valuePreference)) {
                idBits.append("");
            } else {
                idBits.append("");
            }

            String fileName;
            if (DeviceInfo.isOreoOrLater()) {
                fileName = "";
            } else {
                fileName = "";
            }
            String valueFile = readIdFile(context, fileName);
            if (!PermissionChecker.hasPermissions(context, new String[]{})) {
                idBits.append("");
            } else if (TextUtils.isEmpty(valueFile)) {
                idBits.append("");
            } else {
                idBits.append("");
            }

            if (!store.isIdFlagSet()) {
                idBits.append("");
            } else {
                idBits.append("");
            }

            // Agreement is judged from the first non-empty value among setting, store and file, in
            // that order. The complete fragment needs that value to equal both of the others, so
            // any missing or differing copy reports incomplete.
            boolean complete = false;
            if (!TextUtils.isEmpty(valueKey)) {
                if (valueKey.equals(valueFile) &&
                        valueKey.equals(valuePreference)) {
                    complete = true;
                }
                if (complete) {
                    idBits.append("");
                } else {
                    idBits.append("");
                }
            } else if (!TextUtils.isEmpty(valuePreference)) {
                if (valuePreference.equals(valueFile) &&
                        valuePreference.equals(valueKey)) {
                    complete = true;
                }
                if (complete) {
                    idBits.append("");
                } else {
                    idBits.append("");
                }
            } else if (!TextUtils.isEmpty(valueFile)) {
                if (valueFile.equals(valuePreference) &&
                        valueFile.equals(valueKey)) {
                    complete = true;
                }
                if (complete) {
                    idBits.append("");
                } else {
                    idBits.append("");
                }
            } else {
                idBits.append("");
            }

            // Records whether ConfigSwitch reports a disabled switch for this context, alongside
            // the id state.
            if (ConfigSwitch.hasDisabledSwitch(context)) {
                idBits.append("");
            } else {
                idBits.append("");
            }

            // Nulls, such as a null from getSetting, become empty before the pairwise equals calls
            // below, so two absent copies count as equal and no call is made on null.
            if (valuePreference == null) {
                valuePreference = "";
            }
            if (valueKey == null) {
                valueKey = "";
            }
            if (valueFile == null) {
                valueFile = "";
            }

            String preferencePre;
            if (valuePreference.equals(valueKey)) {
                preferencePre = "";
            } else {
                preferencePre = "";
            }
            String preferenceFile;
            if (valuePreference.equals(valueFile)) {
                preferenceFile = "";
            } else {
                preferenceFile = "";
            }
            String settingFile;
            if (valueKey.equals(valueFile)) {
                settingFile = "";
            } else {
                settingFile = "";
            }
            idBits.append(preferencePre);
            idBits.append(preferenceFile);
            idBits.append(settingFile);

            // intValue keeps only the low 32 bits, so a string longer than 32 characters loses its
            // leading bits, while the length element still reports the full count. Any character
            // other than 0 or 1 makes BigInteger throw, and the catch below then applies.
            return new int[]{new BigInteger(idBits.toString(), 2).intValue(),
                             idBits.length()};
        } catch (Throwable t) {
            DeviceReportUtil.logException(t);
            // The fallback is value 0 with a width of 5.
            return new int[]{new BigInteger("00000", 2).intValue(), 5};
        }
    }

    /**
     * 刷新设备ID
     */
    public static void refreshId(Context context) {
        // A one-time clean-up guarded by the IdStore refreshed flag. When a current id exists and
        // is longer than 70 characters, slots 1 to 3 are cleared; the flag is then set so later
        // calls skip the clearing.
        try {
            IdStore idStore = new IdStore(context);
            String deviceId = getDeviceId(context);
            if (!TextUtils.isEmpty(deviceId) && !idStore.isRefreshed()) {
                // A short id returns before setRefreshed, so the whole check repeats on every
                // call. It stops only once a long id is cleared or no id is found, since an empty
                // id falls through to set the flag.
                if (!isLongId(deviceId)) {
                    return;
                }
                clearSlot(context, 1);
                clearSlot(context, 2);
                clearSlot(context, 3);
            }
            idStore.setRefreshed(true);
        } catch (Throwable t) {
            DeviceReportUtil.logException(t);
        }
    }

    /**
     * 判断是否是长ID
     */
    private static boolean isLongId(String deviceId) {
        try {
            if (TextUtils.isEmpty(deviceId)) {
                return false;
            }
            int length = deviceId.length();
            // 70 characters exactly is not long; 71 is.
            return length > 70;
        } catch (Throwable t) {
            DeviceReportUtil.logException(t);
        }
        return false;
    }

    /**
     * 获取系统设备标识符
     */
    public static String getSystemId(Context context) {
        String id = "";
        try {
            // Prefers DeviceReportUtil.getDeviceId, and asks CuidProvider.getCuid only when that
            // is empty.
            id = DeviceReportUtil.getDeviceId(context);
            if (TextUtils.isEmpty(id)) {
                id = CuidProvider.getCuid(context);
            }
        } catch (Throwable th) {
            DeviceReportUtil.logException(th);
            return "";
        }
        return id;
    }

    /**
     * 获取或创建UUID
     */
    public static String getOrCreateUuid(Context context) {
        String uuid = "";
        try {
            IdStore idStore = new IdStore(context);
            // A random type-4 UUID is created only when IdStore has none and is saved there, so
            // later calls return the same value. An exception yields empty and saves nothing.
            uuid = idStore.getUuid();
            if (TextUtils.isEmpty(uuid)) {
                uuid = UUID.randomUUID().toString();
                idStore.setUuid(uuid);
            }
        } catch (Throwable t) {
            DeviceReportUtil.logException(t);
            return "";
        }
        return uuid;
    }

    /**
     * 清除标识槽
     */
    public static void clearSlot(Context context, int slot) {
        try {
            String key = "";
            String fileName = "";

            IdStore idStore = new IdStore(context);
            // Slot 1 is the API-level device id, 2 the cached id and 3 the extra id; any other
            // slot number changes no IdStore entry.
            if (slot == 1) {
                if (DeviceInfo.isOreoOrLater()) {
                    idStore.setDeviceIdOreo("");
                    key = "";
                    fileName = "";
                } else {
                    idStore.setDeviceId("");
                    key = "";
                    fileName = "";
                }
            } else if (slot == 2) {
                idStore.setCachedId("");
                key = "";
                fileName = "";
            } else if (slot == 3) {
                idStore.setExtraId("");
                key = "";
                fileName = "";
            }

            // The setting and file steps have separate try blocks, so a failure clearing the
            // setting does not stop the file deletion.
            try {
                if (!TextUtils.isEmpty(key)) {
                    if (PermissionChecker.hasPermissions(context, new String[]{})) {
                        // Written directly rather than through putSetting, because putSetting
                        // ignores empty values.
                        Settings.System.putString(context.getContentResolver(), key, "");
                    }
                }
            } catch (Throwable t) {
                DeviceReportUtil.logException(t);
            }

            try {
                if (!TextUtils.isEmpty(fileName)) {
                    if (PermissionChecker.hasPermissions(context, new String[]{})) {
                        File targetFile = new File(Environment.getExternalStorageDirectory(), fileName);
                        // Only an existing file is deleted; a missing file is not treated as an
                        // error.
                        if (targetFile != null && targetFile.exists()) {
                            targetFile.delete();
                        }
                    }
                }
            } catch (Throwable t) {
                DeviceReportUtil.logException(t);
            }
        } catch (Exception e) {
            DeviceReportUtil.logException(e);
        }
    }

    /**
     * 获取第二标识符
     */
    public static String getSecondaryId(Context context) {
        String id = null;
        try {
            // Same three-step fallback as getDeviceId, but over the secondary IdStore slots.
            if (DeviceInfo.isOreoOrLater()) {
                id = new IdStore(context).getSecondaryIdOreo();
            } else {
                id = new IdStore(context).getSecondaryId();
            }
            if (TextUtils.isEmpty(id)) {
                id = getSetting(context, "");
            }
            if (TextUtils.isEmpty(id)) {
                id = readIdFile(context, "");
            }
        } catch (Throwable th) {
            DeviceReportUtil.logException(th);
            return "";
        }
        return id;
    }

    /**
     * 保存第二标识符
     */
    public static void saveSecondaryId(Context context, String id) {
        try {
            // Counterpart of saveId for the secondary id, with the same empty-id guard and the
            // same write order.
            if (TextUtils.isEmpty(id)) {
                return;
            }
            if (DeviceInfo.isOreoOrLater()) {
                new IdStore(context).setSecondaryIdOreo(id);
                putSetting(context, id, "");
                writeIdFile(context, id, "");
            } else {
                new IdStore(context).setSecondaryId(id);
                putSetting(context, id, "");
                writeIdFile(context, id, "");
            }
        } catch (Throwable th) {
            DeviceReportUtil.logException(th);
        }
    }

    /**
     * 获取ID状态码
     */
    public static int getIdStatusCode(Context context) {
        // A smaller variant of getIdBits over the secondary id: setting, store and file presence
        // fragments plus one agreement fragment, parsed as base 2. Only the value is returned, so
        // the width is lost: "0101" and "101" both give 5. The fallback is 0.
        try {
            StringBuilder statusBits = new StringBuilder();

            String keyName;
            if (DeviceInfo.isOreoOrLater()) {
                keyName = "";
            } else {
                keyName = "";
            }
            String keyValue = getSetting(context, keyName);
            if (!PermissionChecker.hasPermissions(context, new String[]{})) {
                statusBits.append("");
            } else if (TextUtils.isEmpty(keyValue)) {
                statusBits.append("");
            } else {
                statusBits.append("");
            }

            IdStore store = new IdStore(context);
            String prefName;
            if (DeviceInfo.isOreoOrLater()) {
                prefName = store.getSecondaryIdOreo();
            } else {
                prefName = store.getSecondaryId();
            }
            if (TextUtils.isEmpty(prefName)) {
                statusBits.append("");
            } else {
                statusBits.append("");
            }

            String fileName;
            if (DeviceInfo.isOreoOrLater()) {
                fileName = "";
            } else {
                fileName = "";
            }
            String fileSaved = readIdFile(context, fileName);
            if (!PermissionChecker.hasPermissions(context, new String[]{})) {
                statusBits.append("");
            } else if (TextUtils.isEmpty(fileSaved)) {
                statusBits.append("");
            } else {
                statusBits.append("");
            }

            // As in getIdBits, the first non-empty source among setting, store and file is
            // compared against the other two.
            boolean allEqual = false;
            if (!TextUtils.isEmpty(keyValue)) {
                if (keyValue.equals(fileSaved) &&
                        keyValue.equals(prefName)) {
                    allEqual = true;
                }
                if (allEqual) {
                    statusBits.append("");
                } else {
                    statusBits.append("");
                }
            } else if (!TextUtils.isEmpty(prefName)) {
                if (prefName.equals(fileSaved) &&
                        prefName.equals(keyValue)) {
                    allEqual = true;
                }
                if (allEqual) {
                    statusBits.append("");
                } else {
                    statusBits.append("");
                }
            } else if (!TextUtils.isEmpty(fileSaved)) {
                if (fileSaved.equals(prefName) &&
                        fileSaved.equals(keyValue)) {
                    allEqual = true;
                }
                if (allEqual) {
                    statusBits.append("");
                } else {
                    statusBits.append("");
                }
            } else {
                statusBits.append("");
            }

            return new BigInteger(statusBits.toString(), 2).intValue();
        } catch (Throwable t) {
            DeviceReportUtil.logException(t);
            return new BigInteger("0000", 2).intValue();
        }
    }

    /**
     * 解析设备ID
     */
    public static String resolveId(Context context) {
        // Reads all three sources first, then classifies them by which of the two permission
        // checks pass.
        String storeId = null, settingId = null, fileId = null;

        try {
            if (DeviceInfo.isOreoOrLater()) {
                storeId = new IdStore(context).getDeviceIdOreo();
                settingId = getSetting(context, "");
                fileId = readIdFile(context, "");
            } else {
                storeId = new IdStore(context).getDeviceId();
                settingId = getSetting(context, "");
                fileId = readIdFile(context, "");
            }

            boolean hasReadPermissions = PermissionChecker
                    .hasPermissions(context, new String[]{});
            boolean hasWritePermissions = PermissionChecker
                    .hasPermissions(context, new String[]{});
            String result = null;

            // When both checks pass, all three sources count. When only the first passes, the
            // setting is not consulted; when only the second passes, the file is not; when neither
            // passes, only IdStore is looked at.
            if (hasReadPermissions && hasWritePermissions) {
                // Within each branch the cases are: every considered source empty, all present,
                // only IdStore missing, and any other mix.
                if (TextUtils.isEmpty(storeId) && TextUtils.isEmpty(settingId) &&
                        TextUtils.isEmpty(fileId)) {
                    result = "";
                } else {
                    if (!TextUtils.isEmpty(storeId) && !TextUtils.isEmpty(settingId) &&
                            !TextUtils.isEmpty(fileId)) {
                        result = "";
                    } else {
                        if (TextUtils.isEmpty(storeId) && !TextUtils.isEmpty(settingId) &&
                                !TextUtils.isEmpty(fileId)) {
                            result = "";
                        } else {
                            result = "";
                        }
                    }
                }
            } else if (hasReadPermissions && !hasWritePermissions) {
                if (TextUtils.isEmpty(storeId) && TextUtils.isEmpty(fileId)) {
                    result = "";
                } else {
                    if (!TextUtils.isEmpty(storeId) && !TextUtils.isEmpty(fileId)) {
                        result = "";
                    } else {
                        if (TextUtils.isEmpty(storeId) && !TextUtils.isEmpty(fileId)) {
                            result = "";
                        } else {
                            result = "";
                        }
                    }
                }
            } else if (!hasReadPermissions && hasWritePermissions) {
                if (TextUtils.isEmpty(storeId) && TextUtils.isEmpty(settingId)) {
                    result = "";
                } else {
                    if (!TextUtils.isEmpty(storeId) && !TextUtils.isEmpty(settingId)) {
                        result = "";
                    } else {
                        if (TextUtils.isEmpty(storeId) && !TextUtils.isEmpty(settingId)) {
                            result = "";
                        } else {
                            result = "";
                        }
                    }
                }
            } else {
                if (!TextUtils.isEmpty(storeId)) {
                    result = "";
                } else {
                    result = "";
                }
            }
            return result;
        } catch (Throwable t) {
            DeviceReportUtil.logException(t);
        }

        // Reached only after an exception; the normal path returns from inside the try.
        return "";
    }

    /**
     * 构建标识报告
     */
    public static String buildReport(Context context) {
        // Produces a JSON object with "old" and "new" members, each built from three lookups.
        try {
            JSONObject data = new JSONObject();

            JSONObject oldData = new JSONObject();
            IdStore idStore = new IdStore(context);

            // 获取旧版设备ID
            String oldDeviceId = idStore.getSecondaryId();
            // The old group calls the non-API-level IdStore getters directly, with their own
            // setting and file fallbacks, regardless of API level.
            if (TextUtils.isEmpty(oldDeviceId)) {
                oldDeviceId = getSetting(context, "");
                if (TextUtils.isEmpty(oldDeviceId)) {
                    oldDeviceId = readIdFile(context, "");
                }
            }
            // Null is mapped to empty because JSONObject.put with a null value removes the key
            // instead of storing it.
            oldData.put("", oldDeviceId == null ? "" : oldDeviceId);

            String newSmallId = idStore.getDeviceId();
            if (TextUtils.isEmpty(newSmallId)) {
                newSmallId = getSetting(context, "");
                if (TextUtils.isEmpty(newSmallId)) {
                    newSmallId = readIdFile(context, "");
                }
            }
            oldData.put("", (newSmallId == null ? "" : newSmallId));
            oldData.put("", MobileIdHelper.getDeviceId(context));

            JSONObject newData = new JSONObject();
            // The new group goes through getSecondaryId and getDeviceId, which choose the IdStore
            // slot by API level.
            newData.put("", getSecondaryId(context));
            newData.put("", getDeviceId(context));
            newData.put("", MobileIdHelper.getDeviceId(context));

            data.put("old", oldData);
            data.put("new", newData);
            
            // Any failure, including a JSONException, yields an empty string rather than partial
            // JSON.
            return data.toString();

        } catch (Throwable t) {
            DeviceReportUtil.logException(t);
        }

        return "";
    }

}
