/*
 * Collects hardware facts for reporting: whether an NFC adapter exists, and identity attributes of
 * eMMC block devices read from sysfs. getStorageDevices drives the storage path: listMmcBlocks
 * picks matching names under /sys/block, getDiskInfo builds one DeviceRecord per name, and
 * readBlockAttribute reads the first line of each attribute file. Every method catches Throwable
 * and hands it to DeviceReportUtil.logException, so callers get a default value (false, an empty
 * or partial list, an empty string) instead of an exception.
 */
package com.baidu.tvshield.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.text.TextUtils;

import com.baidu.tvshield.core.util.DeviceReportUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HardwareInfo {

    /**
     * Returns true only when the NFC manager yields a non-null default adapter; if
     * getSystemService returns null, the adapter lookup throws NullPointerException, which is
     * logged and leaves the result false.
     */
    @SuppressLint("NewApi")
    public static boolean hasNfc(Context context) {
        boolean hasNfc = false;
        try {
            NfcManager nfcManager = (NfcManager) context.getSystemService(Context.NFC_SERVICE);
            NfcAdapter nfcAdapter = nfcManager.getDefaultAdapter();
            if (nfcAdapter != null) {
                hasNfc = true;
            }
        } catch (Throwable t) {
            DeviceReportUtil.logException(t);
        }
        return hasNfc;
    }

    /**
     * 获取存储设备
     */
    public static List<DeviceRecord> getStorageDevices(Context context) {
        List<DeviceRecord> deviceList = new ArrayList<DeviceRecord>();
        try {
            List<String> storages = listMmcBlocks(context);
            if (storages != null && storages.size() > 0) {
                for (int i = 0; i < storages.size(); i++) {
                    String block = storages.get(i);
                    // getDiskInfo returns null only when building the record throws, so such
                    // blocks are skipped rather than added as blank entries.
                    DeviceRecord device = getDiskInfo(context, block);
                    if (device != null) {
                        deviceList.add(device);
                    }
                }
            }
        } catch (Throwable t) {
            DeviceReportUtil.logException(t);
        }
        return deviceList;
    }

    /**
     * 获取存储设备详细信息
     */
    private static DeviceRecord getDiskInfo(Context context, String block) {
        try {
            DeviceRecord info = new DeviceRecord();
            // Each field falls back to an empty string when its sysfs file is absent, empty or
            // unreadable, so a record is still added even if some or all fields are blank.
            info.cid = readBlockAttribute(context, block, "cid");
            info.name = readBlockAttribute(context, block, "name");
            info.serial = readBlockAttribute(context, block, "serial");
            info.type = readBlockAttribute(context, block, "type");
            info.date = readBlockAttribute(context, block, "date");
            return info;
        } catch (Throwable t) {
            DeviceReportUtil.logException(t);
        }
        return null;
    }

    /**
     * 读取设备文件
     */
    private static String readBlockAttribute(Context context, String block, String attr) {
        FileReader fis = null;
        BufferedReader reader = null;
        try {
            // Path shape: block "mmcblk0" with attr "cid" gives /sys/block/mmcblk0/device/cid.
            File file = new File("/sys/block/" + block + "/device/" + attr);
            if (file != null && file.exists()) {
                fis = new FileReader(file);
                reader = new BufferedReader(fis);
                if (reader != null) {
                    // Only the first line is read and trimmed; a null or empty first line falls
                    // through to the empty-string return at the end.
                    String val = reader.readLine();
                    if (!TextUtils.isEmpty(val)) {
                        return val.trim();
                    }
                }
            }
        } catch (Throwable t) {
            DeviceReportUtil.logException(t);
        } finally {
            // Closing the BufferedReader also closes the FileReader it wraps, which is why only
            // reader is closed here.
            if (reader != null) {
                try {
                    reader.close();
                } catch (Throwable t) {
                    DeviceReportUtil.logException(t);
                }
            }
        }
        return "";
    }

    /**
     * 获取存储设备资源名称,放入List中
     */
    private static List<String> listMmcBlocks(Context context) {
        List<String> list = new ArrayList<String>();
        try {
            File blocks = new File("/sys/block/");
            if (blocks != null && blocks.exists()) {
                File files[] = blocks.listFiles();
                if (files != null) {
                    for (File block : files) {
                        String name = block.getName();
                        // matches() requires the whole name to fit the pattern, so "mmcblk0" is
                        // kept while "mmcblk0p1" and "mmcblk10" are dropped.
                        Pattern pattern = Pattern.compile("mmcblk[0-9]");
                        Matcher matcher = pattern.matcher(name);
                        if (matcher.matches()) {
                            list.add(name);
                        }
                    }
                }
            }
        } catch (Throwable t) {
            DeviceReportUtil.logException(t);
        }
        return list;
    }
}
