/*
 * Gathers device attributes and tamper signals: a rounded RAM label, hardware serials, names of
 * foreign APKs mapped into this process, hook and native-method probes, a wallpaper thumbnail
 * hash, free storage blocks, an emulator string and boot time. Nearly every method catches its own
 * failures, logs them through DeviceReportUtil and returns a neutral value such as null, 0, "" or
 * false instead of throwing. Memory flows from getTotalMemory through getMemoryTier to
 * getMemorySize. The /proc maps parsing in getLoadedApkPaths feeds both hasXposedModule and
 * getAppPackageGroups. getDetectionResult combines getPhoneServiceClassName, getHookClassNames and
 * the caller uid, and the only shared mutable state is the keywords list that loadKeywords fills
 * lazily.
 */
package com.baidu.tvshield.device;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.baidu.tvshield.x6.jni.EmulatorAcquisition;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;

public class DeviceInfo {
    private static DecimalFormat intFormat;
    private static DecimalFormat decimalFormat;
    /**
     * Filled by loadKeywords from a JSON array and read by getAppPackageGroups; while it stays
     * empty, each getAppPackageGroups call retries the load.
     */
    private static List<String> keywords;

    static {
        DeviceInfo.intFormat = new DecimalFormat("#0");
        DeviceInfo.decimalFormat = new DecimalFormat("#0.#");
        DeviceInfo.keywords = new ArrayList<String>();
    }

    /**
     * Turns the tier into a label. Multiples of 1024 print as whole gigabytes (4096 gives "4 GB").
     * Half-gigabyte multiples from 1024 up print one decimal (1536 gives "1.5 GB"). The remaining
     * tiers, 512 and 768, fall through to formatMemory ("768 MB"). Tier 0, reached at or below
     * 0.25 GB or when both memory sources fail, gives null. String.format uses the default locale,
     * so the decimal separator follows it.
     */
    @SuppressLint({ "DefaultLocale" })
    public static String getMemorySize(final Context context) {
        try {
            final int memTier = getMemoryTier(getTotalMemory(context));
            if (memTier <= 0) {
                return null;
            }
            if (memTier % 1024 == 0) {
                return String.format("%d %s", memTier / 1024, "GB");
            }
            if (memTier >= 1024 && memTier % 512 == 0) {
                return String.format("%.1f %s", memTier / 1024.0f, "GB");
            }
            return formatMemory(context, Long.valueOf(memTier));
        }
        catch (Throwable t) {
            logError(t);
            return null;
        }
    }

    private static void logError(Throwable e) {
        com.baidu.tvshield.core.util.DeviceReportUtil.logException(e);
    }

    @SuppressLint({ "DefaultLocale" })
    public static String formatMemory(Context context, Long memSize) {
        try {
            if (memSize < 10240L) {
                return String.format("%d %s", memSize, "MB");
            }
            return String.format("%.2f %s", memSize / 1024.0f, "GB");
        }
        catch (Throwable t) {
            com.baidu.tvshield.core.util.DeviceReportUtil.logException(t);
        }
        return "";
    }

    @SuppressLint({ "DefaultLocale" })
    private static int getMemoryTier(final long memoryInMB) {
        try {
            if (isBlackBerry()) {
                final String board = Build.BOARD.trim().toUpperCase();
                if (board.startsWith("SQW100-")) {
                    return 3072;
                }
                if (board.startsWith("SQC100-") || board.startsWith("SQK100-") || board.startsWith("SQN100-") || board.startsWith("SQR100-") || board.startsWith("STA100-") || board.startsWith("STK100-") || board.startsWith("STL100-") || board.startsWith("STR100-")) {
                    return 2048;
                }
                if (board.startsWith("STJ100-")) {
                    return 1536;
                }
            }
            final float memoryInGB = memoryInMB / 1024.0f;
            if (memoryInGB > 9.49f) {
                return Math.round(memoryInGB) * 1024;
            }
            if (memoryInGB > 8.49f && memoryInGB <= 9.49f) {
                return 9216;
            }
            if (memoryInGB > 7.49f && memoryInGB <= 8.49f) {
                return 8192;
            }
            if (memoryInGB > 6.49f && memoryInGB <= 7.49f) {
                return 7168;
            }
            if (memoryInGB > 5.49f && memoryInGB <= 6.49f) {
                return 6144;
            }
            if (memoryInGB > 4.49f && memoryInGB <= 5.49f) {
                return 5120;
            }
            // This band is tested first and starts at 3.49, so a total in (3.49, 3.5] GB yields
            // 4096 and the 3584 tier is only reached for (3.0, 3.49].
            if (memoryInGB > 3.49f && memoryInGB <= 4.49f) {
                return 4096;
            }
            if (memoryInGB > 3.0f && memoryInGB <= 3.5f) {
                return 3584;
            }
            if (memoryInGB > 2.5f && memoryInGB <= 3.0f) {
                return 3072;
            }
            if (memoryInGB > 2.0f && memoryInGB <= 2.5f) {
                return 2560;
            }
            if (memoryInGB > 1.5f && memoryInGB <= 2.0f) {
                return 2048;
            }
            if (memoryInGB > 1.0f && memoryInGB <= 1.5f) {
                return 1536;
            }
            if (memoryInGB > 0.75f && memoryInGB <= 1.0f) {
                return 1024;
            }
            if (memoryInGB > 0.5f && memoryInGB <= 0.75f) {
                return 768;
            }
            if (memoryInGB > 0.25f && memoryInGB <= 0.5f) {
                return 512;
            }
        }
        catch (Throwable th) {
            logError(th);
        }
        // Totals at or below 0.25 GB, zero or negative match no band and end here as 0, which
        // getMemorySize treats as unknown.
        return 0;
    }

    /**
     * Prefers the ActivityManager figure and reads /proc/meminfo only when that gives 0, as it
     * does below API 16 or with a null context; both sources return megabytes.
     */
    private static long getTotalMemory(final Context context) {
        try {
            final long totalMem = getActivityManagerMemory(context);
            if (totalMem > 0L) {
                return totalMem;
            }
            return readMemInfoTotal();
        }
        catch (Throwable th) {
            logError(th);
        }
        return 0L;
    }

    @SuppressLint({ "NewApi" })
    private static long getActivityManagerMemory(Context context) {
        try {
            if (context != null) {
                long totalMem = 0L;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
                    ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                    if ((activityManager != null) && (memoryInfo != null)) {
                        activityManager.getMemoryInfo(memoryInfo);
                        // totalMem is in bytes; integer division by 1048576 truncates to whole
                        // megabytes, e.g. 3,000,000,000 gives 2861.
                        totalMem = memoryInfo.totalMem / 1048576L;
                    }
                    return totalMem;
                }
            }
        } catch (Throwable t) {
            com.baidu.tvshield.core.util.DeviceReportUtil.logException(t);
        }
        return 0L;
    }

    @SuppressLint({ "DefaultLocale" })
    private static long readMemInfoTotal() {
        File file = new File("/proc/meminfo");
        long ramTotal = 0L;
        if ((file != null) && (file.exists())) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(file));
                if (reader != null) {
                    String line;
                    do {
                        line = reader.readLine();
                    } while ((line != null) && (!line.startsWith("MemTotal:")));
                    // substring(9) drops exactly the nine characters of "MemTotal:", and
                    // upper-casing lets " KB" match the lowercase "kB" unit.
                    line = line.substring(9).trim().toUpperCase();
                    int index = line.indexOf(" KB");
                    if (index > 0) {
                        long value = parseMemoryValue(line.substring(0, index));
                        // parseMemoryValue gives Long.MIN_VALUE for an unparsable number, so this
                        // check leaves the total at 0 in that case.
                        if (value > 0L) {
                            ramTotal = value / 1024L;
                        }
                    }
                }
            } catch (IOException e) {
                // a read failure keeps whatever total was parsed so far
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        if (com.baidu.tvshield.core.util.Logger.debugEnabled) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return ramTotal;
    }

    /**
     * Build.MANUFACTURER is read only from API 4 on; older releases get "", which isBlackBerry
     * treats as no match.
     */
    private static String getManufacturer() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.DONUT) {
                return Build.MANUFACTURER.trim();
            }
        } catch (Throwable t) {
            com.baidu.tvshield.core.util.DeviceReportUtil.logException(t);
        }
        return "";
    }

    @SuppressLint({ "DefaultLocale" })
    private static boolean isBlackBerry() {
        try {
            // The first comparison upper-cases the manufacturer; the second one is exact-case.
            if (!getManufacturer().toUpperCase().equals("BLACKBERRY")) if (!getManufacturer().equals("RIM")) return false;
            return true;
        } catch (Throwable t) {
            com.baidu.tvshield.core.util.DeviceReportUtil.logException(t);
        }
        return false;
    }

    private static long parseMemoryValue(String value) {
        // Long.MIN_VALUE marks failure; callers accept only a positive result.
        long result = Long.MIN_VALUE;
        try {
            result = Long.valueOf(value).longValue();
        } catch (NumberFormatException e) {
            com.baidu.tvshield.core.util.DeviceReportUtil.logException(e);
        }
        return result;
    }

    public static boolean hasPermission(Context context, String permission) {
        // checkCallingOrSelfPermission returns -1 when denied and 0 when granted, so anything but
        // -1 counts as granted. A null context throws here, since nothing is caught.
        return -1 != context.checkCallingOrSelfPermission(permission);
    }

    /**
     * Opens each foreign APK mapped into this process as a zip and returns true at the first one
     * carrying an assets/xposed_init entry. An empty path list or any failure gives false.
     */
    public static boolean hasXposedModule(Context context) {
        try {
            List<String> apkPaths = getLoadedApkPaths(context);
            if ((apkPaths != null) && (apkPaths.size() != 0)) {
                Iterator<String> iterator = apkPaths.iterator();
                while (iterator.hasNext()) {
                    boolean xposedInit = containsXposedInit(iterator.next());
                    if (xposedInit) {
                        return true;
                    }
                }
                return false;
            }
            return false;
        } catch (Throwable t) {
            logError(t);
        }
        return false;
    }

    /**
     * Reads this process's /proc/<pid>/maps, where a mapping line ends with the mapped file path.
     * Lines ending in ".apk" contribute their last space-separated token. Paths under /system,
     * paths containing this app's package name and duplicates are skipped, so the list holds other
     * APKs in first-seen order. A read failure returns what was collected so far, and the result
     * is never null.
     */
    private static List<String> getLoadedApkPaths(Context context) {
        List<String> apkPaths = new ArrayList<String>();
        BufferedReader reader = null;
        FileReader fileReader = null;
        try {
            String mapsPath = "/proc/" + android.os.Process.myPid() + "/maps";
            File file = new File(mapsPath);
            if ((file != null) && (file.exists())) {
                fileReader = new FileReader(file);
                reader = new BufferedReader(fileReader);
                if (reader != null) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        if (!line.endsWith(".apk"))
                            continue;
                        String[] parts = line.split(" ");
                        if ((parts != null) && (parts.length > 0)) {
                            line = parts[(parts.length - 1)];
                            // Dropping paths that contain the package name removes this app's own
                            // APK, and also any other path that happens to contain that string.
                            if ((!TextUtils.isEmpty(line)) && (!line.startsWith("/system")) && (!line.contains(context.getPackageName())) && (!apkPaths.contains(line))) {
                                apkPaths.add(line);
                            }

                        }
                    }
                }
            }
        } catch (Throwable t) {
            logError(t);
        } finally {
            try {
                if (fileReader != null)
                    fileReader.close();
            } catch (IOException e) {
                com.baidu.tvshield.core.util.DeviceReportUtil.logException(e);
            }
            try {
                if (reader != null)
                    reader.close();
            } catch (IOException e) {
                com.baidu.tvshield.core.util.DeviceReportUtil.logException(e);
            }
        }
        return apkPaths;
    }

    /**
     * Walks the file entries of the archive and stops at the first name ending in
     * assets/xposed_init at any depth, so "x/assets/xposed_init" also matches. A missing file or
     * unreadable archive gives false.
     */
    private static boolean containsXposedInit(String dexPath) {
        boolean found = false;
        ZipInputStream zipStream = null;
        try {
            File file = new File(dexPath);
            if ((file != null) && (file.exists())) {
                zipStream = new ZipInputStream(new FileInputStream(file));
                ZipEntry entry;
                while ((entry = zipStream.getNextEntry()) != null) {
                    if (entry.isDirectory())
                        continue;
                    String name = entry.getName();
                    Pattern pattern = Pattern.compile(".*(assets/xposed_init)$");
                    if (pattern.matcher(name).matches()) {
                        found = true;
                        break;
                    }
                }
            }
        } catch (IOException e) {
            com.baidu.tvshield.core.util.DeviceReportUtil.logException(e);
        } finally {
            try {
                if (zipStream != null)
                    zipStream.close();
            } catch (IOException e) {
                com.baidu.tvshield.core.util.DeviceReportUtil.logException(e);
            }
        }
        return found;
    }

    /**
     * Returns the trimmed first line of the USB gadget iSerial sysfs file, or null when the file
     * is absent, empty or unreadable.
     */
    public static String getUsbSerial(final Context context) {
        BufferedReader br = null;
        String serialNumber = null;
        try {
            final File file = new File("/sys/class/android_usb/android0/iSerial");
            if (file != null && file.exists()) {
                br = new BufferedReader(new FileReader(file));
                if (br != null) {
                    final String readLine = br.readLine();
                    if (!TextUtils.isEmpty(readLine)) {
                        serialNumber = readLine.trim();
                    }
                }
            }
        }
        catch (Throwable t) {
            com.baidu.tvshield.core.util.DeviceReportUtil.logException(t);
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            }
            catch (Throwable t2) {
                com.baidu.tvshield.core.util.DeviceReportUtil.logException(t2);
            }
        }
        return serialNumber;
    }

    @SuppressLint({ "MissingPermission" })
    @TargetApi(Build.VERSION_CODES.O)
    public static String getSerialNumber(final Context context) {
        String serialNumber = null;
        try {
            if (!isOreoOrLater()) {
                serialNumber = getUsbSerial(context);
            }
            else {
                if (!hasPermission(context, "android.permission.READ_PHONE_STATE")) {
                    return null;
                }
                serialNumber = Build.getSerial();
            }
        }
        catch (Throwable t) {
            com.baidu.tvshield.core.util.DeviceReportUtil.logException(t);
        }
        return serialNumber;
    }

    public static boolean isOreoOrLater() {
        try {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
        }
        catch (Throwable t) {
            com.baidu.tvshield.core.util.DeviceReportUtil.logException(t);
            return false;
        }
    }

    /**
     * Returns [keywordMatches, others] built from the foreign APK paths. A path's name is its last
     * segment containing ".apk", cut at ".apk" and then at the first '-'. So
     * "/data/app/com.example.tool-1.apk" gives "com.example.tool", while
     * "/data/app/com.example.tool-2/base.apk" gives "base". A path goes to the first list when its
     * full text contains any loaded keyword. Returns null when no foreign APKs are mapped, or on
     * failure.
     */
    public static List<List<String>> getAppPackageGroups(final Context context) {
        try {
            loadKeywords(context);
            final List<List<String>> list = new ArrayList<List<String>>();
            final List<String> matchedNames = new ArrayList<String>();
            final List<String> otherNames = new ArrayList<String>();
            final List<String> loadedApkPaths = getLoadedApkPaths(context);
            if (loadedApkPaths == null || loadedApkPaths.size() == 0) {
                return null;
            }
            for (final String apkPath : loadedApkPaths) {
                String apkName = "";
                // Paths without '/' keep an empty name and are skipped further down.
                if (apkPath.contains("/")) {
                    final String[] split = apkPath.split("/");
                    if (split != null && split.length > 0) {
                        for (String part : split) {
                            if (part.contains(".apk")) {
                                apkName = part.substring(0, part.indexOf(".apk"));
                                if (apkName.contains("-")) {
                                    apkName = apkName.substring(0, apkName.indexOf("-"));
                                }
                            }
                        }
                    }
                }
                boolean matchesKeyword = false;
                for (final String keyword : DeviceInfo.keywords) {
                    if (apkPath.contains(keyword)) {
                        matchesKeyword = true;
                        break;
                    }
                }
                if (TextUtils.isEmpty(apkName)) {
                    continue;
                }
                if (matchesKeyword) {
                    // Only the matched list is de-duplicated by name; two different paths yielding
                    // the same name both land in the second list.
                    if (matchedNames.contains(apkName)) {
                        continue;
                    }
                    matchedNames.add(apkName);
                }
                else {
                    otherNames.add(apkName);
                }
            }
            list.add(matchedNames);
            list.add(otherNames);
            return list;
        }
        catch (Throwable t) {
            com.baidu.tvshield.core.util.DeviceReportUtil.logException(t);
            return null;
        }
    }

    /**
     * Loads only while the list is empty, so the first non-empty result stays for the life of the
     * process, and an empty or failed load is retried on the next call. The array text comes from
     * DeviceReportUtil.decryptConstantH, and each element is added once as a string.
     */
    private static void loadKeywords(final Context context) {
        try {
            if (DeviceInfo.keywords != null && DeviceInfo.keywords.size() == 0) {
                final String keywordsJson = com.baidu.tvshield.core.util.DeviceReportUtil.decryptConstantH(context);
                if (!TextUtils.isEmpty(keywordsJson)) {
                    final JSONArray jsonArray = new JSONArray(keywordsJson);
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); ++i) {
                            if (!DeviceInfo.keywords.contains(jsonArray.get(i))) {
                                DeviceInfo.keywords.add(jsonArray.getString(i));
                            }
                        }
                    }
                }
            }
        }
        catch (Throwable t) {
            com.baidu.tvshield.core.util.DeviceReportUtil.logException(t);
        }
    }

    /**
     * Slot 0 gets the class name of ActivityThread's mInstrumentation object, and slot 1 the class
     * of the object that ActivityManagerNative.getDefault returns, both by reflection on the main
     * looper. When config "plc94" is true, or a lookup throws, the affected slots stay null. The
     * caller must be off the main thread for the message to run during the 500 ms wait; otherwise
     * it is removed unrun and both slots come back null.
     */
    private static String[] getHookClassNames(final Context context) {
        final String[] tempNames = new String[2];
        try {
            if (com.baidu.tvshield.core.util.DeviceReportUtil.getBooleanConfig(context, "plc94", false)) {
                return tempNames;
            }
            // The reflective lookups run on the main looper; the result is read after a short wait
            final Handler handler = new Handler(context.getMainLooper()) {
                @Override
                public void handleMessage(final Message message) {
                    // Locking the array pairs with the synchronized copy at the end, so the copy
                    // never sees a lookup half done.
                    synchronized (tempNames) {
                        try {
                            final Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
                            final Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
                            final Field declaredField = activityThreadClass.getDeclaredField("mInstrumentation");
                            declaredField.setAccessible(true);
                            tempNames[0] = declaredField.get(activityThread).getClass().getCanonicalName();
                            final Method declaredMethod = Class.forName("android.app.ActivityManagerNative").getDeclaredMethod("getDefault");
                            declaredMethod.setAccessible(true);
                            tempNames[1] = declaredMethod.invoke(null).getClass().getCanonicalName();
                        }
                        catch (Throwable t) {
                            com.baidu.tvshield.core.util.DeviceReportUtil.logException(t);
                        }
                    }
                    super.handleMessage(message);
                }
            };
            // The result is whatever the main looper filled in within 500 ms. The pending message
            // is then removed, and a copy is returned, taken after a lookup already running has
            // finished, so a late run cannot write into the array after it has been returned.
            handler.sendEmptyMessage(1);
            Thread.sleep(500L);
            handler.removeCallbacksAndMessages(null);
        }
        catch (Throwable t) {
            com.baidu.tvshield.core.util.DeviceReportUtil.logException(t);
        }
        synchronized (tempNames) {
            return tempNames.clone();
        }
    }

    /**
     * Fetches the "phone" binder from the hidden ServiceManager by reflection and returns its
     * class name, which isHookedBinder compares with the stock proxy class; any failure gives
     * null.
     */
    private static String getPhoneServiceClassName() {
        try {
            final Class<?> serviceManagerClass = Class.forName("android.os.ServiceManager");
            final Object phoneService = serviceManagerClass.getMethod("getService", String.class).invoke(serviceManagerClass.newInstance(), "phone");
            return phoneService.getClass().getCanonicalName();
        }
        catch (Throwable t) {
            com.baidu.tvshield.core.util.DeviceReportUtil.logException(t);
        }
        return null;
    }

    /**
     * True when either slot holds a class name other than the stock one for that slot. Null slots
     * count as unmodified, so the all-null result of a skipped or timed-out lookup reads as not
     * hooked.
     */
    private static boolean isHooked(final String[] array) {
        if (array == null) {
            return false;
        }
        try {
            return (array[0] != null && !array[0].equals("android.app.Instrumentation")) || (array[1] != null && !array[1].equals("android.app.ActivityManagerProxy"));
        }
        catch (Throwable t) {
            com.baidu.tvshield.core.util.DeviceReportUtil.logException(t);
            return false;
        }
    }

    /**
     * A null or empty name counts as not hooked; any name other than android.os.BinderProxy counts
     * as hooked.
     */
    private static boolean isHookedBinder(final String s) {
        try {
            if (TextUtils.isEmpty(s)) {
                return false;
            }
            return !s.equals("android.os.BinderProxy");
        }
        catch (Throwable t) {
            com.baidu.tvshield.core.util.DeviceReportUtil.logException(t);
            return false;
        }
    }

    /**
     * Combines the two hook checks with the number of digits in the calling uid. Both hooks with a
     * uid under six digits (e.g. 10123) give 1. A uid of six or more digits (e.g. 110123) gives 3
     * with both hooks and 2 otherwise. Under six digits without both hooks, or any failure, gives
     * 0.
     */
    public static int getDetectionResult(final Context context) {
        try {
            final String phoneServiceClassName = getPhoneServiceClassName();
            final String[] hookClassNames = getHookClassNames(context);
            // If getCallingUid throws, uid 0 has one digit and falls into the under-six group.
            int callingUid = 0;
            try {
                callingUid = Binder.getCallingUid();
            }
            catch (Throwable t) {
                com.baidu.tvshield.core.util.DeviceReportUtil.logException(t);
            }
            final int length = String.valueOf(callingUid).length();
            if (isHooked(hookClassNames) && isHookedBinder(phoneServiceClassName) && length < 6) {
                return 1;
            }
            if ((!isHooked(hookClassNames) || !isHookedBinder(phoneServiceClassName)) && length >= 6) {
                return 2;
            }
            if (isHooked(hookClassNames) && isHookedBinder(phoneServiceClassName) && length >= 6) {
                return 3;
            }
        }
        catch (Throwable t2) {
            com.baidu.tvshield.core.util.DeviceReportUtil.logException(t2);
        }
        return 0;
    }

    /**
     * Returns the number of free blocks on the data partition as text, not bytes, or "0" on
     * failure.
     */
    public static String getAvailableBlocks() {
        try {
            return String.valueOf(new StatFs(Environment.getDataDirectory().getPath()).getAvailableBlocks());
        }
        catch (Throwable t) {
            com.baidu.tvshield.core.util.DeviceReportUtil.logException(t);
            return "0";
        }
    }

    /**
     * PNG is lossless, so the quality value 100 has no effect. A null bitmap or any encoding
     * failure gives an empty array.
     */
    public static byte[] bitmapToPng(final Bitmap bitmap) {
        try {
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            return byteArrayOutputStream.toByteArray();
        }
        catch (Throwable t) {
            com.baidu.tvshield.core.util.DeviceReportUtil.logException(t);
            return new byte[0];
        }
    }

    @SuppressLint({ "NewApi" })
    public static String getWallpaperHash(final Context context) {
        String s = null;
        try {
            final WallpaperManager instance = WallpaperManager.getInstance(context);
            s = com.baidu.tvshield.core.util.Crc64.crcHex(Arrays.toString(bitmapToPng(ThumbnailUtils.extractThumbnail(((BitmapDrawable)instance.getDrawable()).getBitmap(), 50, 50))));
            try {
                // Dropping the manager's reference to the loaded wallpaper lets the full-size
                // bitmap be released; the call exists from API 14, and its failure does not
                // discard the computed hash.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    instance.forgetLoadedWallpaper();
                }
            }
            catch (Throwable t2) {
                com.baidu.tvshield.core.util.DeviceReportUtil.logException(t2);
            }
            return s;
        }
        catch (Throwable t) {
            com.baidu.tvshield.core.util.DeviceReportUtil.logException(t);
            return s;
        }
    }

    /**
     * Builds a four-character bit string with one bit per probed method, set when reflection
     * reports that method as native. The order is TelephonyManager's getDeviceId,
     * getSimSerialNumber and getSubscriberId, then Settings.Secure.getString, with the first as
     * the most significant bit. So "1010" gives 10, and results range from 0 to 15. A probe that
     * throws appends 0, keeping four digits.
     */
    public static int getNativeFlags(final Context context) {
        final StringBuilder sb = new StringBuilder();
        try {
            final TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            Class<?> cls = null;
            try {
                // A null TelephonyManager throws here and leaves cls null, so the next two probes
                // skip the lookup and also append 0.
                cls = telephonyManager.getClass();
                Method method = null;
                if (cls != null) {
                    method = cls.getMethod("getDeviceId");
                }
                if (method != null && Modifier.isNative(method.getModifiers())) {
                    sb.append("1");
                }
                else {
                    sb.append("0");
                }
            }
            catch (Throwable t) {
                sb.append("0");
                com.baidu.tvshield.core.util.DeviceReportUtil.logException(t);
            }
            try {
                Method method2 = null;
                if (cls != null) {
                    method2 = cls.getMethod("getSimSerialNumber");
                }
                if (method2 != null && Modifier.isNative(method2.getModifiers())) {
                    sb.append("1");
                }
                else {
                    sb.append("0");
                }
            }
            catch (Throwable t2) {
                sb.append("0");
                com.baidu.tvshield.core.util.DeviceReportUtil.logException(t2);
            }
            try {
                Method method3 = null;
                if (cls != null) {
                    method3 = cls.getMethod("getSubscriberId");
                }
                if (method3 != null && Modifier.isNative(method3.getModifiers())) {
                    sb.append("1");
                }
                else {
                    sb.append("0");
                }
            }
            catch (Throwable t3) {
                sb.append("0");
                com.baidu.tvshield.core.util.DeviceReportUtil.logException(t3);
            }
            try {
                final Method method4 = Settings.Secure.class.getMethod("getString", ContentResolver.class, String.class);
                if (method4 != null && Modifier.isNative(method4.getModifiers())) {
                    sb.append("1");
                }
                else {
                    sb.append("0");
                }
            }
            catch (Throwable t4) {
                sb.append("0");
                com.baidu.tvshield.core.util.DeviceReportUtil.logException(t4);
            }
            // Parses the string in base 2; the fallback below parses "0000" the same way and gives
            // 0.
            return new BigInteger(sb.toString(), 2).intValue();
        }
        catch (Throwable t5) {
            com.baidu.tvshield.core.util.DeviceReportUtil.logException(t5);
            return new BigInteger("0000", 2).intValue();
        }
    }

    /**
     * Runs the native EmulatorAcquisition probe with the cached device id only when the
     * IdStore.emulatorSwitch config flag is true. Otherwise, or when the probe gives an empty
     * result, the method returns "".
     */
    public static String getEmulatorInfo(final Context context) {
        String cpp = "";
        try {
            if (com.baidu.tvshield.core.util.DeviceReportUtil.getBooleanConfig(context, com.baidu.tvshield.core.storage2.IdStore.emulatorSwitch, false)) {
                final String cachedId = com.baidu.tvshield.core.util.DeviceIdentity.getCachedId(context);
                final EmulatorAcquisition emulatorAcquisition = new EmulatorAcquisition(context);
                cpp = emulatorAcquisition.cpp(cachedId, 2);
                if (TextUtils.isEmpty(cpp)) {
                    return "";
                }
            }
        }
        catch (Throwable t) {
            com.baidu.tvshield.core.util.DeviceReportUtil.logException(t);
        }
        return cpp;
    }

    /**
     * Runs cat on /proc/uptime, whose first field is seconds since boot, and subtracts that from
     * the current wall clock. For "12345.67 54321.00" that is 12345.67 s, so the result is now
     * minus 12345670 ms. Any failure returns -1; with no output, upTime stays 0 and the result is
     * simply now.
     */
    public static long getBootTimeMillis() {
        DataInputStream dataStream = null;
        BufferedReader reader = null;
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("cat /proc/uptime");
            dataStream = new DataInputStream(process.getInputStream());
            reader = new BufferedReader(new InputStreamReader(dataStream));

            double upTime = 0.0;
            String line;
            while ((line = reader.readLine()) != null) {
                // Runs of one to six spaces collapse to a single ';', so split(";") puts the
                // uptime field first; if several lines are read, the last one wins.
                line = line.replace("      ", ";").replace("     ", ";").replace("    ", ";").replace("   ", ";").replace("  ", ";").replace(" ", ";");

                String[] ss = line.split(";");
                if ((ss != null) && (ss.length != 0)) {
                    upTime = Double.valueOf(ss[0]).doubleValue();
                }
            }
            return System.currentTimeMillis() - (long) (upTime * 1000.0D);

        } catch (Throwable exception) {
            com.baidu.tvshield.core.util.DeviceReportUtil.logException(exception);
            return -1L;
        } finally {
            try {
                if (dataStream != null)
                    dataStream.close();
            } catch (IOException e) {
                com.baidu.tvshield.core.util.DeviceReportUtil.logException(e);
            }
            try {
                if (reader != null)
                    reader.close();
            } catch (IOException e) {
                com.baidu.tvshield.core.util.DeviceReportUtil.logException(e);
            }
            // Destroying the child process in finally releases it even when reading or parsing
            // fails.
            if (process != null)
                process.destroy();
        }
    }
}
