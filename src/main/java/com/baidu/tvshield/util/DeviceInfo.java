/*
 * Gathers device and network identifiers as strings: a hashed device ID persisted in ShieldPrefs,
 * IMEI and Android ID, Wi-Fi MAC/BSSID/SSID, the first non-loopback IPv4 address, the default
 * browser package, a MAC address cached in a static field, and a JSON summary of input devices.
 * Most methods catch Throwable, log it and return "", so callers should treat "" as unavailable;
 * getMacFromInetAddress, getEth0Mac and getCachedMacAddress can also yield null. getDeviceId
 * builds on getImei and getAndroidId. getCachedMacAddress tries getMacFromInetAddress, getWlan0Mac
 * and getEth0Mac in turn.
 */
package com.baidu.tvshield.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.InputDevice;

import com.baidu.tvshield.environment.EnvironmentProbe;
import com.baidu.tvshield.core.storage.ShieldPrefs;

import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DeviceInfo {
    /**
     * Holds the first non-empty result of getCachedMacAddress for the life of the process. While it
     * is null or empty, every call retries all sources.
     */
    private static String cachedMacAddress;

    /**
     * A value already saved in ShieldPrefs is returned first, at any SDK level. Without one, above
     * API 25 it returns "" and saves nothing. Otherwise it joins the two IDs as "imei:androidId",
     * masks and hashes them, and saves the result. If one ID is missing, its side is empty, e.g.
     * ":abc".
     */
    public static String getDeviceId(Context context) {
        try {
            ShieldPrefs shieldPrefs = new ShieldPrefs(context);
            String savedSgud = shieldPrefs.getSgud();
            if (!TextUtils.isEmpty(savedSgud)) {
                return savedSgud;
            }
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                return "";
            }
            String imei = getImei(context);
            String androidId = getAndroidId(context);
            if (TextUtils.isEmpty(imei) && TextUtils.isEmpty(androidId)) {
                return "";
            }
            // XOR-mask the IMEI/Android ID pair before hashing
            byte[] data = (imei + ":" + androidId).getBytes();
            // Each byte is promoted to int, XORed and cast back, e.g. 0x31 ^ 0xF6 = 0xC7.
            // getBytes() uses the platform default charset.
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) (data[i] ^ 246);
            }
            String h = HashUtils.md5Hex(data);
            if (TextUtils.isEmpty(h)) {
                return "";
            }
            // Only a non-empty hash is saved, so a failed hash leaves the next call to recompute.
            shieldPrefs.setSgud(h);
            return h;
        } catch (Throwable th) {
            ErrorLogger.log(th);
            return "";
        }
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Reads the settings key report_setting_imei first. Only when that is empty does it ask
     * MobileIdHelper, then tries to write the result back under the same key so later calls find
     * it. A null from MobileIdHelper becomes "".
     */
    public static String getImei(Context context) {
        try {
            String deviceId = Settings.System.getString(context.getContentResolver(), "report_setting_imei");
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = MobileIdHelper.getDefaultDeviceId(context);
                if (!TextUtils.isEmpty(deviceId)) {
                    // A failed write, e.g. without settings-write permission, keeps the ID just
                    // fetched.
                    try {
                        Settings.System.putString(context.getContentResolver(), "report_setting_imei", deviceId);
                    } catch (Throwable writeError) {
                        ErrorLogger.log(writeError);
                    }
                } else {
                    deviceId = "";
                }
            }
            return deviceId;
        } catch (Throwable th) {
            ErrorLogger.log(th);
            return "";
        }
    }

    /**
     * Turns a null Settings.Secure value into "". Unlike most methods here, it catches nothing, so
     * exceptions reach the caller.
     */
    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), "android_id");
        if (TextUtils.isEmpty(id)) {
            return "";
        }
        return id;
    }

    /**
     * Returns "" inside one specific package without touching Wi-Fi; getCachedMacAddress and
     * MobileIdHelper check the same package name.
     */
    public static String getWifiMacAddress(Context context) {
        try {
            if ("com.baidu.input_huawei".equals(context.getPackageName())) {
                return "";
            }
            WifiInfo info = ((WifiManager) context.getSystemService("wifi")).getConnectionInfo();
            if (info != null) {
                return info.getMacAddress();
            }
            return "";
        } catch (Throwable th) {
            ErrorLogger.log(th);
            return "";
        }
    }

    /**
     * There is no package-name check here. A null WifiManager throws, the catch logs it and the
     * method returns "".
     */
    public static String getBssid(Context context) {
        try {
            WifiInfo info = ((WifiManager) context.getSystemService("wifi")).getConnectionInfo();
            if (info != null) {
                return info.getBSSID();
            }
            return "";
        } catch (Throwable th) {
            ErrorLogger.log(th);
            return "";
        }
    }

    public static String getSsid(Context context) {
        try {
            WifiInfo info = ((WifiManager) context.getSystemService("wifi")).getConnectionInfo();
            if (info != null) {
                return info.getSSID();
            }
            return "";
        } catch (Throwable th) {
            ErrorLogger.log(th);
            return "";
        }
    }

    /**
     * Returns the first address that is IPv4 and not loopback, in interface enumeration order.
     * Errors are printed with printStackTrace rather than logged through ErrorLogger.
     */
    public static String getIpAddress() {
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface intf = en.nextElement();
                Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && (inetAddress instanceof Inet4Address)) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
            return "";
        } catch (Throwable th) {
            th.printStackTrace();
            return "";
        }
    }

    public static String getDefaultBrowserPackage(Context context) {
        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.addCategory("android.intent.category.BROWSABLE");
            intent.addCategory("android.intent.category.DEFAULT");
            intent.setDataAndType(Uri.parse("http://"), null);
            ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, 0);
            if (resolveInfo == null || resolveInfo.activityInfo == null) {
                return "";
            }
            return resolveInfo.activityInfo.packageName;
        } catch (Throwable th) {
            ErrorLogger.log(th);
            return "";
        }
    }

    /**
     * The package-name check runs before the cache, so that package always gets "". Each later
     * source runs only while the cache is still null or empty. The result is not normalized: the
     * inet and wlan0 values keep their own case, and only the eth0 value is upper-cased.
     */
    @SuppressLint({"DefaultLocale"})
    public static String getCachedMacAddress(Context context) {
        try {
            if ("com.baidu.input_huawei".equals(context.getPackageName())) {
                return "";
            }
            if (!TextUtils.isEmpty(cachedMacAddress)) {
                return cachedMacAddress;
            }
            if (EnvironmentProbe.isOreoOrNewer()) {
                cachedMacAddress = getMacFromInetAddress();
            }
            if (TextUtils.isEmpty(cachedMacAddress)) {
                cachedMacAddress = getWlan0Mac();
            }
            if (TextUtils.isEmpty(cachedMacAddress)) {
                try {
                    // Keeps 17 characters, the length of six two-digit hex bytes plus five colons.
                    // A null or shorter string throws here; the inner catch logs it and the final
                    // source is tried.
                    cachedMacAddress = getEth0Mac().toUpperCase().substring(0, 17);
                } catch (Throwable th) {
                    ErrorLogger.log(th);
                }
            }
            if (TextUtils.isEmpty(cachedMacAddress)) {
                cachedMacAddress = getMacFromInetAddress();
            }
        } catch (Throwable th2) {
            ErrorLogger.log(th2);
        }
        return cachedMacAddress;
    }

    /**
     * Runs cat in a child process and returns the first line trimmed, or "" if the process or the
     * read fails. The child process is destroyed afterwards.
     */
    public static String getWlan0Mac() {
        String strMacAddr = "";
        InputStreamReader inputStreamReader = null;
        LineNumberReader lineNumberReader = null;
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address");
            inputStreamReader = new InputStreamReader(process.getInputStream());
            lineNumberReader = new LineNumberReader(inputStreamReader);
            // Only the first line holds the address
            String line = lineNumberReader.readLine();
            if (line != null) {
                strMacAddr = line.trim();
            }
        } catch (Throwable th) {
            ErrorLogger.log(th);
        } finally {
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (Throwable th2) {
                    ErrorLogger.log(th2);
                }
            }
            if (lineNumberReader != null) {
                try {
                    lineNumberReader.close();
                } catch (IOException th3) {
                    ErrorLogger.log(th3);
                }
            }
            if (process != null) {
                // Destroying the child process here ends the cat process whether or not the read
                // succeeded.
                process.destroy();
            }
        }
        return strMacAddr;
    }

    /**
     * Returns "" when the file can't be opened, or the null from readStream when reading fails.
     * The reader is closed on both the success and the failure path.
     */
    public static String getEth0Mac() {
        String eth0Mac = "";
        FileReader addrFileReader = null;
        try {
            addrFileReader = new FileReader("/sys/class/net/eth0/address");
            if (addrFileReader != null) {
                eth0Mac = readStream(addrFileReader);
            }
            if (addrFileReader != null) {
                try {
                    addrFileReader.close();
                } catch (Throwable th) {
                    ErrorLogger.log(th);
                }
            }
        } catch (Throwable th2) {
            ErrorLogger.log(th2);
            if (addrFileReader != null) {
                try {
                    addrFileReader.close();
                } catch (Throwable th3) {
                    ErrorLogger.log(th3);
                }
            }
        }
        return eth0Mac;
    }

    /**
     * Reads 4096-char chunks until read returns -1. It does not close the reader; that stays with
     * the caller.
     */
    private static String readStream(Reader reader) {
        try {
            StringBuilder buffer = new StringBuilder();
            char[] tmp = new char[4096];
            for (int read = reader.read(tmp); read >= 0; read = reader.read(tmp)) {
                buffer.append(tmp, 0, read);
            }
            return buffer.toString();
        } catch (Throwable th) {
            ErrorLogger.log(th);
            return null;
        }
    }

    /**
     * Formats the hardware address of the interface owning findLocalInetAddress's address as
     * lowercase hex pairs joined by colons, e.g. {0x0A, 0xFF} becomes "0a:ff". It returns null
     * when no address is found or when an exception is caught, such as a null hardware address.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static String getMacFromInetAddress() {
        String mac = null;
        try {
            InetAddress inetAddress = findLocalInetAddress();
            if (inetAddress != null) {
                byte[] mac2 = NetworkInterface.getByInetAddress(inetAddress).getHardwareAddress();
                StringBuffer buf = new StringBuffer();
                for (int i = 0; i < mac2.length; i++) {
                    if (i != 0) {
                        buf.append(':');
                    }
                    // & 255 maps a signed byte to 0..255, so -1 prints "ff" rather than
                    // "ffffffff". A single digit gets a leading zero, e.g. 10 becomes "0a".
                    String s = Integer.toHexString(mac2[i] & 255);
                    if (s.length() == 1) {
                        s = "0" + s;
                    }
                    buf.append(s);
                }
                mac = buf.toString();
            }
        } catch (Throwable th) {
            ErrorLogger.log(th);
            return mac;
        }
        return mac;
    }

    /**
     * Picks the first address that is not loopback and whose text has no colon, which excludes
     * IPv6 text. Resetting to null after each rejected address keeps a rejected last address from
     * being returned, and the outer break stops at the first interface with a match.
     */
    private static InetAddress findLocalInetAddress() {
        InetAddress returnAddress = null;
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                Enumeration<InetAddress> enumIpAddr = en.nextElement().getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    returnAddress = enumIpAddr.nextElement();
                    if (!returnAddress.isLoopbackAddress() && returnAddress.getHostAddress().indexOf(":") == -1) {
                        break;
                    }
                    returnAddress = null;
                }
                if (returnAddress != null) {
                    break;
                }
            }
            return returnAddress;
        } catch (Throwable th) {
            ErrorLogger.log(th);
            return returnAddress;
        }
    }

    /**
     * Builds one JSON object per device: "0" is the name, "1" is the virtual flag as 1/0 (API
     * 16+), "2" is the vendor ID (API 19+) and "3" is the sources bitmask. "4" is read from
     * toString: 1 for built-in, 2 for external, else 0. It returns "" on API 8 and below or on
     * error.
     */
    public static String getInputDevicesInfo() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            return "";
        }
        try {
            int[] deviceIds = InputDevice.getDeviceIds();
            JSONArray arr = new JSONArray();
            if (arr == null) {
                return "";
            }
            for (int i = 0; i < deviceIds.length; i++) {
                InputDevice device = InputDevice.getDevice(deviceIds[i]);
                if (device != null) {
                    JSONObject object = new JSONObject();
                    object.put("0", device.getName());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        object.put("1", device.isVirtual() ? 1 : 0);
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        object.put("2", device.getVendorId());
                    }
                    object.put("3", device.getSources());
                    String deviceInfo = device.toString();
                    if (deviceInfo.indexOf("Location: built-in") > 0) {
                        object.put("4", 1);
                    } else if (deviceInfo.indexOf("Location: external") > 0) {
                        object.put("4", 2);
                    } else {
                        object.put("4", 0);
                    }
                    arr.put(object);
                }
            }
            // Removes every run of three spaces from the JSON text, including any inside device
            // names.
            return arr.toString().replace("   ", "");
        } catch (Exception e) {
            ErrorLogger.log(e);
            return "";
        }
    }
}
