/*
 * Static helpers for a reporting SDK: they gather device, app and network facts, wrap them in JSON
 * envelopes and pass the text to a report class that is loaded by name at runtime.
 * reportModuleType, reportModuleData and buildReportJson each build a common block around module
 * data. That block holds the time, the app key, the network type, a name/version pair split from
 * TvShieldManager.VERSION and a module tag. initSdk runs the startup sequence: it refreshes the
 * id, stores hashed SIM identifiers once, sets up report schedules and queries the server. Most
 * methods catch Throwable, log it through logException, and return "", false, -1 or a partly
 * filled result instead of throwing, so callers must read those values as unknown.
 */
package com.baidu.tvshield.core.util;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import com.baidu.tvshield.ac.FI;
import com.baidu.tvshield.core.TvShieldManager;
import com.baidu.tvshield.collect.ScheduleFacade;
import com.baidu.tvshield.device.NetworkInfoHelper;
import com.baidu.tvshield.device.SensorInfoHelper;
import com.baidu.tvshield.core.storage2.IdStore;
import com.baidu.tvshield.core.storage2.PrefsStore;
import com.baidu.tvshield.rule.HashUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceReportUtil {

    //network type: 1:wifi, 2:other, 0:no active network

    private static Resources resources = null;

    /**
     * Maps the active network to the code listed above, for example an active mobile connection
     * gives 2. It does not check whether that network is connected, and unlike isNetworkConnected
     * it has no try block, so a failing system service call reaches the caller.
     */
    public static int getNetworkType(Context context) {
        int networktype = 0;
        ConnectivityManager connectivitymanager = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
        NetworkInfo networkinfo = connectivitymanager.getActiveNetworkInfo();
        if (networkinfo != null) {
            networktype = 2;
            if (networkinfo.getType() == (ConnectivityManager.TYPE_WIFI))
                networktype = 1;

        }
        return networktype;
    }

    /**
     * Same lookup as getNetworkType but returns a boolean. No active network gives false.
     */
    public static boolean isWifi(Context context) {
        ConnectivityManager connectivitymanager = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
        NetworkInfo networkinfo = connectivitymanager.getActiveNetworkInfo();
        if (networkinfo == null)
            return false;
        return ConnectivityManager.TYPE_WIFI == networkinfo.getType();
    }

    /**
     * Unlike the two methods above, it requires the active network to be connected, and any
     * failure is logged and read as not connected.
     */
    public static boolean isNetworkConnected(Context context) {
        try {
            ConnectivityManager connectivitymanager = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
            NetworkInfo networkinfo = connectivitymanager.getActiveNetworkInfo();
            if (networkinfo != null)
                return networkinfo.isConnected();
        } catch (Throwable throwable) {
            logException(throwable);
        }
        return false;
    }


    /**
     * Never returns null, so the value can go straight into JSON fields. An unset key becomes "".
     */
    public static String getAppKey() {
        return TvShieldManager.appKey != null ? TvShieldManager.appKey : "";
    }

    public static String getAppSecret() {
        return TvShieldManager.appSecret != null ? TvShieldManager.appSecret : "";
    }

    /**
     * Sends a one-item report whose Module_section is a JSON array holding only the module type,
     * device id (990) and a version (989). Returns -1 only when building the JSON throws, because
     * sendReport returns 0 in every case.
     */
    public static int reportModuleType(Context context, String moduleTag, int moduleType) {
        int ret = -1;

        try {
            JSONObject mItem = new JSONObject();
            mItem.put("type", moduleType);
            mItem.put("990", DeviceIdentity.getDeviceId(context));
            mItem.put("989", getTvhVersion(context));

            JSONObject jsonObject = new JSONObject();
            JSONObject jsonObjectCommon = new JSONObject();
            String currentTimeMillis = Long.toString(System.currentTimeMillis());
            // Keys 0 to 10 form the common section; several slots are filled with fixed blanks or
            // zeros.
            jsonObjectCommon.put("0", currentTimeMillis);//currentTimeMillis
            jsonObjectCommon.put("1", "");
            jsonObjectCommon.put("2", "");
            jsonObjectCommon.put("3", getAppKey());
            jsonObjectCommon.put("4", 0);
            jsonObjectCommon.put("5", 0);
            jsonObjectCommon.put("6", getNetworkType(context));
            jsonObjectCommon.put("7", 0);
            String rpVersion = TvShieldManager.VERSION;

            if (TextUtils.isEmpty(rpVersion)) {
                jsonObjectCommon.put("8", "tvshield_x6");
                jsonObjectCommon.put("9", "0");
            } else {
                // The VERSION string is split on "/": "abc/1.2" gives 8="abc" and 9="1.2"; "1.2"
                // gives the default name and 9="1.2"; "a/b/c" falls through to the default name
                // and "0". String.split drops trailing empty parts, so "abc/" gives 9="abc" and
                // "/" gives an empty array, which takes the last branch.
                String[] subString = rpVersion.split("/");
                if (subString != null && subString.length == 2) {
                    jsonObjectCommon.put("8", subString[0]);
                    jsonObjectCommon.put("9", subString[1]);

                } else if (subString != null && subString.length == 1) {
                    jsonObjectCommon.put("8", "tvshield_x6");
                    jsonObjectCommon.put("9", subString[0]);
                } else {
                    jsonObjectCommon.put("8", "tvshield_x6");
                    jsonObjectCommon.put("9", "0");
                }
            }
            jsonObjectCommon.put("10", moduleTag);

            jsonObject.put("Common_section", jsonObjectCommon);
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(mItem);
            jsonObject.put("Module_section", jsonArray);
            ret = sendReport(context, jsonObject.toString());
        } catch (Throwable throwable) {
            logException(throwable);
        }
        return ret;
    }

    /**
     * Unlike reportModuleType, the caller's object becomes Module_section directly, not inside an
     * array. It is also changed in place, since 990 and 989 are added to it before sending.
     */
    public static int reportModuleData(Context context, String moduleTag, JSONObject jsonObject) {
        int ret = -1;
        try {
            JSONObject jsonObjectTmp = new JSONObject();
            JSONObject jsonObjectCommon = new JSONObject();
            String currentTimeMillis = Long.toString(System.currentTimeMillis());
            jsonObjectCommon.put("0", currentTimeMillis);
            jsonObjectCommon.put("1", "");
            jsonObjectCommon.put("2", "");
            jsonObjectCommon.put("3", getAppKey());
            jsonObjectCommon.put("4", 0);
            jsonObjectCommon.put("5", 0);
            jsonObjectCommon.put("6", getNetworkType(context));
            jsonObjectCommon.put("7", 0);
            String rpVersion = TvShieldManager.VERSION;

            if (TextUtils.isEmpty(rpVersion)) {
                jsonObjectCommon.put("8", "tvshield_x6");
                jsonObjectCommon.put("9", "0");
            } else {
                String[] subString = rpVersion.split("/");
                if (subString != null && subString.length == 2) {
                    jsonObjectCommon.put("8", subString[0]);
                    jsonObjectCommon.put("9", subString[1]);
                } else if (subString != null && subString.length == 1) {
                    jsonObjectCommon.put("8", "tvshield_x6");
                    jsonObjectCommon.put("9", subString[0]);
                } else {
                    jsonObjectCommon.put("8", "tvshield_x6");
                    jsonObjectCommon.put("9", "0");
                }
            }
            jsonObjectCommon.put("10", moduleTag);

            jsonObjectTmp.put("Common_section", jsonObjectCommon);
            // Added after the common section is built. A later failure leaves the caller's object
            // already holding these keys.
            jsonObject.put("990", DeviceIdentity.getDeviceId(context));
            jsonObject.put("989", getTvhVersion(context));
            jsonObjectTmp.put("Module_section", jsonObject);

            ret = sendReport(context, jsonObjectTmp.toString());
        } catch (Throwable throwable) {

            logException(throwable);
        }
        return ret;
    }

    /**
     * Builds a report envelope and returns it without sending it. It uses a different key layout:
     * version name and number go in 9 and 10, and the module data sits in an array under lowercase
     * "module_section". If a put throws partway through, the partly filled object is still
     * returned.
     */
    public static JSONObject buildReportJson(Context context, JSONObject jsonObject, String moduleTag) {

        final JSONObject mInfoJson = new JSONObject();
        final long currentTimeMillis = System.currentTimeMillis();
        try {
            String appName = "";
            String appPkgName = "";
            String appVer = "";

            // A lookup failure here is logged and leaves "" for the app name or version, so the
            // rest of the envelope is still built.
            try {
                appPkgName = context.getPackageName();
                PackageInfo packageinfo = context.getPackageManager().getPackageInfo(appPkgName, 0);
                appVer = packageinfo.versionName;
                appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();

            } catch (Exception e) {
                logException(e);
            }


            mInfoJson.put("1", appName);
            mInfoJson.put("2", context.getPackageName());
            mInfoJson.put("3", appVer);
            mInfoJson.put("4", MobileIdHelper.getDeviceId(context));
            mInfoJson.put("5", moduleTag);
            mInfoJson.put("6", currentTimeMillis);
            mInfoJson.put("7", "");
            mInfoJson.put("8", getAppKey());
            String rpVersion = TvShieldManager.VERSION;
            if (TextUtils.isEmpty(rpVersion)) {
                mInfoJson.put("9", "tvshield_x6");
                mInfoJson.put("10", "0");
            } else {
                String[] subString = rpVersion.split("/");
                if (subString != null && subString.length == 2) {
                    mInfoJson.put("9", subString[0]);
                    mInfoJson.put("10", subString[1]);
                } else if (subString != null && subString.length == 1) {
                    mInfoJson.put("9", "tvshield_x6");
                    mInfoJson.put("10", subString[0]);
                } else {
                    mInfoJson.put("9", "tvshield_x6");
                    mInfoJson.put("10", "0");
                }
            }

            // Keys 11 to 13 copy stored preference values, with the boolean flag written as 1 or
            // 0.
            PrefsStore prefsStore = new PrefsStore(context);
            mInfoJson.put("11", prefsStore.getReACv());
            mInfoJson.put("12", prefsStore.getReALc());
            mInfoJson.put("13", prefsStore.isHacEnabled() ? 1 : 0);
            mInfoJson.put("14", getNetworkType(context));

            // This adds keys 990 and 989 to the caller's object. Key "4" above comes from
            // MobileIdHelper and 990 from DeviceIdentity. Both are kept, so do not merge them
            // without checking what each returns.
            jsonObject.put("990", DeviceIdentity.getDeviceId(context));
            jsonObject.put("989", getTvhVersion(context));


            JSONArray jsonArray = new JSONArray();
            jsonArray.put(jsonObject);
            mInfoJson.put("module_section", jsonArray);

        } catch (Exception localException) {
            logException(localException);
        }

        return mInfoJson;
    }


    /**
     * Reaches the report class only through reflection, so this class compiles and runs even if
     * that class is absent. In that case the ClassNotFoundException is logged and nothing is sent.
     * getInstance is static, so the receiver passed to invoke is ignored. The payload string is
     * then passed to the instance's one-letter method, and its result is discarded. The return
     * value is 0 on every path.
     */
    public static int sendReport(Context context, String str) {
        try {
            Class<?> cls1 = Class.forName("com.baidu.tvshield.rp.Report");
            Method method = cls1.getDeclaredMethod("getInstance", Context.class);
            Object report = method.invoke(cls1, context);
            if (report != null) {
                method = cls1.getDeclaredMethod("s", String.class);
                method.invoke(report, str);
            }
        } catch (Throwable throwable) {
            logException(throwable);
        }

        return 0;
    }

    /**
     * Returns "" when the package lookup fails.
     */
    public static String getAppVersionName(Context context) {
        String appVer = "";
        try {
            appVer = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Throwable throwable) {
            logException(throwable);
        }
        return appVer;
    }

    public static void logException(Throwable th) {
        Logger.logThrowable(th);
    }

    /**
     * Concatenates the first string, the decimal timestamp and the second string before hashing.
     * For example, "a", "b" and 123 hash the text "a123b", so the order of the arguments matters.
     */
    public static String hashWithTimestamp(String str, String str2, long timestamp) throws UnsupportedEncodingException {
        return HashUtil.md5String(str + timestamp + str2);
    }

    /**
     * Base64-decodes a stored constant with DEFAULT flags and AES-decrypts it. Any failure returns
     * "" without logging, unlike decryptConstantH.
     */
    public static String decryptConstantB(Context context) {
        byte[] decodeFile = new byte[0];
        try {
            decodeFile = Base64.decode(ShieldConfig.fallbackName, Base64.DEFAULT);
            byte[] decryptFlag = CryptoUtils.decryptAes(decodeFile, "PLACEHOLDER_KEY_".getBytes());
            return new String(decryptFlag);
        } catch (Throwable throwable) {
        }
        return "";
    }


    /**
     * Same steps as decryptConstantB, but decodes with NO_WRAP and logs failures.
     */
    public static String decryptConstantH(Context context) {
        byte[] decodeFlag = new byte[0];
        try {
            decodeFlag = Base64.decode(ShieldConfig.cipherBlobH, Base64.NO_WRAP);
            byte[] decryptFlag = CryptoUtils.decryptAes(decodeFlag, "PLACEHOLDER_KEY_".getBytes());
            return new String(decryptFlag);
        } catch (Throwable throwable) {
            logException(throwable);
        }
        return "";
    }

    /**
     * Stores only MD5 hashes of the subscriber id and SIM serial, and skips each one that is
     * empty. Errors are caught here, so callers cannot tell whether anything was saved.
     */
    public static void saveDeviceIds(Context context) {

        try {
            String subId = NetworkInfoHelper.getSubscriberId(context);
            String simSerial = NetworkInfoHelper.getSimSerialNumber(context);
            IdStore idStore = new IdStore(context);
            if (!TextUtils.isEmpty(subId)) {
                idStore.setSubscriberId(HashUtil.md5String(subId));
            }
            if (!TextUtils.isEmpty(simSerial)) {
                idStore.setSimSerialNumber(HashUtil.md5String(simSerial));
            }
        } catch (Throwable throwable) {
            logException(throwable);
        }
    }

    /**
     * The steps run in a fixed order, and an exception at any step skips all later ones.
     */
    public static void initSdk(Context context, IdentityMarker identityMarker) {
        try {
            DeviceIdentity.refreshId(context);
            IdStore idStore = new IdStore(context);
            // An immediate report is requested only when the store says this is not the first run.
            if (idStore.isFirstRun() == false) {
                ScheduleFacade.getInstance(context).scheduleReportNow(3);
            }

            // The saved flag is set even if saveDeviceIds failed internally, because that method
            // swallows its own errors. As a result the ids are attempted only once per stored
            // state.
            if (idStore.isDeviceSaved() == false) {
                saveDeviceIds(context);
                idStore.markDeviceSaved(true);
            }
            ScheduleFacade.getInstance(context).scheduleReport(1,false,false);
            SocketIdFetcher.queryServer(context);

            // The daily schedule is requested only while the store reports it as not yet
            // scheduled.
            if (idStore.isDailyScheduled() == false) {
                ScheduleFacade.getInstance(context).scheduleDaily();
            }

            SensorInfoHelper.clearDuplicateSensors(context);

        } catch (Throwable throwable) {
            logException(throwable);
        }
    }


    /**
     * Calls a public static getVersion(Context) through reflection, which is why invoke receives a
     * null target. An empty or null result, or any failure, leaves "".
     */
    public static String getTvhVersion(Context context) {
        String tvhVersion = "";
        try {
            Class<?> cls1 = Class.forName("com.baidu.tvshield.ac.TVH");
            Method method = cls1.getMethod("getVersion", Context.class);
            if (method != null) {
                method.setAccessible(true);
                String version = (String) method.invoke(null, context);
                if (!TextUtils.isEmpty(version)) {
                    tvhVersion = version;
                }
            }
        } catch (Throwable localError) {
            logException(localError);
        }
        return tvhVersion;
    }


    /**
     * Returns the path even when mkdirs fails, because its result is not checked. The path is ""
     * only when an exception is thrown.
     */
    public static String getStorageDir(Context context) {
        try {
            File dir = new File(context.getFilesDir(), ShieldConfig.packageName);
            if (dir.exists() == false) {
                dir.mkdirs();
            }
            return dir.getAbsolutePath();
        } catch (Throwable throwable) {
            logException(throwable);
        }
        return "";
    }

    /**
     * Year, zero-based MONTH and the day padded to two digits, so day 11 of month index 1 gives the
     * year followed by "111" and day 1 of month index 11 the year followed by "1101".
     */
    public static String getDateKey() {
        try {
            Calendar calendar = Calendar.getInstance();
            StringBuilder sb = new StringBuilder();
            sb.append(calendar.get(Calendar.YEAR));
            sb.append(calendar.get(Calendar.MONTH));
            sb.append(String.format(Locale.US, "%02d", calendar.get(Calendar.DATE)));
            return sb.toString();
        } catch (Throwable throwable) {
            logException(throwable);
        }
        return "";
    }

    /**
     * Same Base64-then-AES decoding as decryptConstantB, but for a string from the caller.
     * Failures return "" without logging.
     */
    public static String decryptBase64(Context context, String info) {
        byte[] decodeFile = new byte[0];

        try {
            decodeFile = Base64.decode(info, Base64.DEFAULT);
            byte[] decryptFlag = CryptoUtils.decryptAes(decodeFile, "PLACEHOLDER_KEY_".getBytes());
            return new String(decryptFlag);
        } catch (Throwable th) {
            return "";
        }
    }

    /**
     * Reports under tag "1001133". A null checksum throws at the replaceAll call, which is caught,
     * so nothing is sent.
     */
    public static void reportCpuInfo(Context context, int len, String checksum, String soPath) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("0", Integer.toString(len));
            // Tabs and newlines become ";" so the checksum stays on one line. For example,
            // "a\tb\nc" becomes "a;b;c".
            jsonObject.put("1", checksum.replaceAll("\t", ";").replaceAll("\n", ";"));

            // an empty ABI string also counts as arm
            boolean v7a = false;
            // CPU_ABI2 is checked only when the primary ABI did not match; an empty CPU_ABI2 is no
            // arm ABI, so an x86 device without one is not reported as arm.
            if (TextUtils.isEmpty(Build.CPU_ABI) || (Build.CPU_ABI.contains("armeabi"))) {
                v7a = true;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                if ((!TextUtils.isEmpty(Build.CPU_ABI2)) && (Build.CPU_ABI2.contains("armeabi"))) {
                    v7a = true;
                }
            }
            // Set independently of the arm flag, so with a primary ABI of armeabi and an x86
            // secondary ABI both flags can be true.
            boolean x86cpu = false;
            if ((!TextUtils.isEmpty(Build.CPU_ABI)) && (Build.CPU_ABI.contains("x86"))) {
                x86cpu = true;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                if ((!TextUtils.isEmpty(Build.CPU_ABI2)) && (Build.CPU_ABI2.contains("x86"))) {
                    x86cpu = true;
                }
            }
            jsonObject.put("2",v7a);
            jsonObject.put("3",x86cpu);
            // Key 4 is always present, with a single space standing for no path.
            if (!TextUtils.isEmpty(soPath)) {
                jsonObject.put("4", soPath);
            } else {
                jsonObject.put("4", " ");
            }
            File file = null;
            // Keys 5 and 6 are written only when a path was given. A missing file gets 5=false and
            // a space for its hash.
            if (!TextUtils.isEmpty(soPath)) {
                file = new File(soPath);
                boolean exist = file.exists();
                jsonObject.put("5",exist);
                if (exist) {
                    jsonObject.put("6", HashUtil.md5File(file));
                } else {
                    jsonObject.put("6", " ");
                }
            }
            String moduleTag = "1001133";
            reportModuleData(context, moduleTag, jsonObject);

        } catch (Throwable localError) {
            logException(localError);
        }
    }

    /**
     * Returns "" for null input, and also when any cause in the chain is an UnknownHostException,
     * so lookup failures produce no stack text.
     */
    public static  String getStackTraceText(Throwable th) {
        try {
            if (th == null) {
                return "";
            }

            for (Throwable cause = th; cause != null; cause = cause.getCause()) {
                if (cause instanceof UnknownHostException) {
                    return "";
                }
            }

            StringWriter stringWriter = new StringWriter();

            PrintWriter printWriter = new PrintWriter(stringWriter);

            th.printStackTrace(printWriter);

            String string = stringWriter.toString();

            printWriter.close();

            return string;
        } catch (Throwable localError) {
            logException(localError);
            return "";
        }
    }

    /**
     * Reads a stored policy value as JSON and returns true only when its field "1" equals 1. The
     * default is used only when the value is empty or parsing fails. A valid JSON value that lacks
     * "1" returns false, because optInt yields 0.
     */
    public static boolean getBooleanConfig(final Context context, String configKey, boolean defValue) {
        try {
            PrefsStore instance = new PrefsStore(context);
            String valueStr = instance.getPolicyValue(configKey);
            if (!TextUtils.isEmpty(valueStr)) {
                JSONObject jsonObject = new JSONObject(valueStr);
                return jsonObject.optInt("1") == 1;
            }
        } catch (Throwable localError) {
            logException(localError);
        }
        return defValue;
    }

    /**
     * Keeps the result in ConfigSync.cachedValue, so the server or store is queried only while
     * that value is empty. An empty result is queried again on the next call. After a failure,
     * whatever is already cached is returned.
     */
    public static String getDeviceId(Context context) {
        try {
            if (!TextUtils.isEmpty(ConfigSync.cachedValue)) {
                return ConfigSync.cachedValue;
            }
            ConfigSync.cachedValue = ConfigSync.queryInfo(context);
        } catch (Throwable localError) {
            logException(localError);
        }
        return ConfigSync.cachedValue;
    }


    /**
     * A missing adapter throws a NullPointerException, which is caught, so the result is "".
     */
    public static String getBluetoothAddress(Context context) {
        String address = "";
        try {
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                address = mBluetoothAdapter.getAddress();
            } else {
                //6.0及以上通过反射获取
                Field field = mBluetoothAdapter.getClass().getDeclaredField("mService");
                field.setAccessible(true);
                Object bluetoothManagerService = field.get(mBluetoothAdapter);
                if (bluetoothManagerService != null) {
                    Method method = bluetoothManagerService.getClass().getMethod("getAddress");
                    address = (String) method.invoke(bluetoothManagerService);
                }
                //上面的方式获取不到，再依靠系统接口获取
                if (TextUtils.isEmpty(address)) {
                    address = Settings.Secure.getString(context.getContentResolver(), "bluetooth_address");
                }
            }
        } catch (Exception e) {
            logException(e);
        }

        return address;
    }

    /**
     * Loads the class by name, gets an instance from its static no-argument getInstance, casts it
     * to FI and returns what its method yields for the context. A null instance or any failure
     * gives "".
     */
    public static String getSecurityInfo(Context context) {
        try {
            Class<?> cls1 = Class.forName("com.baidu.tvshield.ac.F");
            Method method = cls1.getDeclaredMethod("getInstance");
            FI host = (FI) method.invoke(cls1);
            return host != null ? host.gzd(context) : "";
        } catch (Throwable localThrowable) {
            logException(localThrowable);
        }
        return "";
    }

    /**
     * Splitting "com.baidu.tvshield.x6" on dots gives four parts, so the third part, "tvshield",
     * is returned.
     */
    public static String getModuleTag() {
        String moduleName = "";
        try {
            String[] moduleSplits = "com.baidu.tvshield.x6".split("\\.");
            if (moduleSplits != null && moduleSplits.length > 3) {
                moduleName = moduleSplits[2];
            }
            return moduleName;
        } catch (Throwable localThrowable) {
            logException(localThrowable);
        }
        return moduleName;
    }

    /**
     * Uses Process.is64Bit from API 23 on. On older versions it scans this process's memory map
     * and reports 64-bit only when the 64-bit libc from /system/lib64 is mapped.
     */
    public static boolean is64BitProcess() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            return Process.is64Bit();
        } else {
            int pid = Process.myPid();
            // Built from this process's own pid, so only mappings of the current process are read.
            String maps_path = "/proc/" + pid + "/maps";
            File maps = new File(maps_path);
            if (maps != null && maps.exists() && !maps.isDirectory()) {
                BufferedReader mapsBr = null;
                try {
                    mapsBr = new BufferedReader(new FileReader(maps));
                    for (String line = null; (line = mapsBr.readLine()) != null; ) {
                        //maps的每一行格式
                        //1d4b2000-1d5b8000 r--p 00000000 179:19 4495     /data/dalvik-cache/arm/system@app@Maps@Maps.apk@classes.dex
                        if (line.contains("/system/lib64/libc.so")) {
                            return true;
                        }
                    }
                    return false;
                } catch (Throwable localThrowable) {
                    logException(localThrowable);
                    return false;
                } finally {
                    if (mapsBr != null) {
                        try {
                            mapsBr.close();
                        } catch (IOException localIOException) {
                            logException(localIOException);
                        }
                    }
                }
            }
            return false;
        }
    }
}
