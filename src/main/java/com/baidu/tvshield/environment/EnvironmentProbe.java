/*
 * Gathers device and process facts and returns them as strings, numbers or lists. The facts cover
 * memory and storage sizes, CPU text, input methods and mock location state. Most of the checks
 * look for signs that Xposed or Substrate hooking code is installed, loaded or active. The checks
 * read /proc files, query the package manager, or reach platform internals through reflection.
 * Each public method catches every Throwable, logs most failures through ErrorLogger, and falls
 * back to an empty, zero or null result. Several probes are combined: getHookBitmask ORs single
 * checks into one number, getHookStatus joins two class checks with the caller uid, and the memory
 * label runs from measured MB through a rounding table. The only shared state is the static
 * knownPackages list, filled from the decrypted package config and read by
 * getSuspiciousPackageNames.
 */
package com.baidu.tvshield.environment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.baidu.tvshield.x0.policy.AppScanner;
import com.baidu.tvshield.util.CipherHelper;
import com.baidu.tvshield.util.ErrorLogger;
import com.baidu.tvshield.util.ReceiverConfig;

import dalvik.system.BaseDexClassLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;

/**
 * Every member is static, and all formatSize calls share the two DecimalFormat fields.
 */
public class EnvironmentProbe {
    /**
     * Picked by formatSize when whole numbers are asked for, so a value of 1.6 prints as "2".
     */
    private static DecimalFormat integerFormat = new DecimalFormat("#0");
    /**
     * Allows at most one decimal digit and drops a zero fraction, so 2.0 prints as "2" and 1.5
     * prints as "1.5".
     */
    private static DecimalFormat decimalFormat = new DecimalFormat("#0.#");
    /**
     * Holds path fragments read from the decrypted package config. loadKnownPackages fills it only
     * while it is empty, and getSuspiciousPackageNames matches mapped APK paths against it by
     * substring.
     */
    private static List<String> knownPackages;

    private static void logError(Throwable t) {
        ErrorLogger.log(t);
    }

    static {
        knownPackages = new ArrayList();
    }

    /**
     * Rounds total RAM to a bucket before labelling it. A whole number of GB prints as "4 GB", a
     * bucket under 1024 MB goes through formatMemory (768 gives "768 MB"), and any other multiple
     * of 512 prints with one decimal (3584 gives "3.5 GB"). A bucket of 0, from unknown memory or
     * a size outside the table, returns null. String.format uses the default locale, so the
     * decimal separator can be a comma.
     */
    @SuppressLint({"DefaultLocale"})
    public static String getTotalMemoryText(Context context) {
        String memoryText = null;
        try {
            long totalMemoryMb = getTotalMemoryMb(context);
            int memoryBucket = getMemoryBucket(totalMemoryMb);
            if (memoryBucket <= 0) {
                return null;
            }
            if (memoryBucket % 1024 == 0) {
                memoryText = String.format("%d %s", new Object[]{Integer.valueOf(memoryBucket / 1024), "GB"});
            } else if (memoryBucket < 1024 || memoryBucket % 512 != 0) {
                memoryText = formatMemory(context, (long) memoryBucket);
            } else {
                memoryText = String.format("%.1f %s", new Object[]{Float.valueOf(((float) memoryBucket) / 1024.0f), "GB"});
            }
            return memoryText;
        } catch (Throwable th) {
            logError(th);
            return memoryText;
        }
    }

    @SuppressLint({"DefaultLocale"})
    public static String formatMemory(Context context, Long bytes) {
        // Formats the value with an MB unit. From 10240 up it switches to GB with two decimals, so
        // 12288 gives "12.00 GB" and 768 gives "768 MB". A null argument throws at longValue, and
        // the catch returns an empty string.
        try {
            String memoryText = String.format("%d %s", new Object[]{bytes, "MB"});
            if (bytes.longValue() >= 10240) {
                return String.format("%.2f %s", new Object[]{Float.valueOf(((float) bytes.longValue()) / 1024.0f), "GB"});
            }
            return memoryText;
        } catch (Throwable th) {
            ErrorLogger.log(th);
            return "";
        }
    }

    /** Rounds the measured total memory in MB to a common RAM size in MB, or 0. */
    @SuppressLint({"DefaultLocale"})
    private static int getMemoryBucket(long totalMemoryMb) {
        // When isBlackBerry holds, the board-name prefixes fix the result before any measurement
        // is used. A board matching none of the prefixes falls through to the measured table
        // below.
        try {
            if (isBlackBerry()) {
                String upperBoard = Build.BOARD.trim().toUpperCase();
                if (upperBoard.startsWith("SQW100-")) {
                    return 3072;
                }
                if (upperBoard.startsWith("SQC100-") || upperBoard.startsWith("SQK100-") || upperBoard.startsWith("SQN100-") || upperBoard.startsWith("SQR100-") || upperBoard.startsWith("STA100-") || upperBoard.startsWith("STK100-") || upperBoard.startsWith("STL100-") || upperBoard.startsWith("STR100-")) {
                    return 2048;
                }
                if (upperBoard.startsWith("STJ100-")) {
                    return 1536;
                }
            }
            // Each nested test returns its bucket when memoryGb lies strictly inside that window.
            // For example, 3.7 GB is inside (3.49, 4.0) and gives 4096, 2.9 GB is inside (2.5,
            // 3.0) and gives 3072, and 6000 MB (about 5.86 GB) gives 6144. Some values reach the
            // innermost branch and return 0: values on a window edge, values in a gap such as 4.0
            // to 4.49 GB, values at or above 10 GB, and values at or below 0.25 GB.
            float memoryGb = ((float) totalMemoryMb) / 1024.0f;
            if (memoryGb <= 9.49f || memoryGb >= 10.0f) {
                if (memoryGb <= 8.49f || memoryGb >= 9.0f) {
                    if (memoryGb <= 7.49f || memoryGb >= 8.0f) {
                        if (memoryGb <= 6.49f || memoryGb >= 7.0f) {
                            if (memoryGb <= 5.49f || memoryGb >= 6.0f) {
                                if (memoryGb <= 4.49f || memoryGb >= 5.0f) {
                                    if (memoryGb <= 3.49f || memoryGb >= 4.0f) {
                                        if (memoryGb <= 3.0f || memoryGb >= 3.5f) {
                                            if (memoryGb <= 2.5f || memoryGb >= 3.0f) {
                                                if (memoryGb <= 2.0f || memoryGb >= 2.5f) {
                                                    if (memoryGb <= 1.5f || memoryGb >= 2.0f) {
                                                        if (memoryGb <= 1.0f || memoryGb >= 1.5f) {
                                                            if (memoryGb <= 0.75f || memoryGb >= 1.0f) {
                                                                if (memoryGb <= 0.5f || memoryGb >= 0.75f) {
                                                                    if (memoryGb <= 0.25f || memoryGb >= 0.5f) {
                                                                        return 0;
                                                                    }
                                                                    return 512;
                                                                }
                                                                return 768;
                                                            }
                                                            return 1024;
                                                        }
                                                        return 1536;
                                                    }
                                                    return 2048;
                                                }
                                                return 2560;
                                            }
                                            return 3072;
                                        }
                                        return 3584;
                                    }
                                    return 4096;
                                }
                                return 5120;
                            }
                            return 6144;
                        }
                        return 7168;
                    }
                    return 8192;
                }
                return 9216;
            }
            return 10240;
        } catch (Throwable th) {
            logError(th);
            return 0;
        }
    }

    private static long getTotalMemoryMb(Context context) {
        // Prefers the ActivityManager total and reads /proc/meminfo only when that total is not
        // positive. If either source throws, the result ends as 0, which getMemoryBucket also
        // turns into 0.
        try {
            long memoryMb = getActivityManagerMemoryMb(context);
            if (memoryMb <= 0) {
                memoryMb = readMemInfoTotal();
            }
            return memoryMb;
        } catch (Throwable th) {
            logError(th);
            return 0;
        }
    }

    @SuppressLint({"NewApi"})
    private static long getActivityManagerMemoryMb(Context context) {
        ActivityManager.MemoryInfo mi;
        long memoryMb = 0;
        if (context != null) {
            try {
                // MemoryInfo.totalMem exists only from API 16 on. Older releases return 0 here, so
                // the caller falls back to /proc/meminfo.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    return 0;
                }
                ActivityManager am = (ActivityManager) context.getSystemService("activity");
                if (!(am == null || (mi = new ActivityManager.MemoryInfo()) == null)) {
                    am.getMemoryInfo(mi);
                    // totalMem is in bytes, so dividing by 1048576 gives whole MB; for example,
                    // 3221225472 bytes gives 3072.
                    memoryMb = mi.totalMem / 1048576;
                }
                return memoryMb;
            } catch (Throwable th) {
                ErrorLogger.log(th);
                return 0;
            }
        } else {
            return 0;
        }
    }

    @SuppressLint({"DefaultLocale"})
    private static long readMemInfoTotal() {
        // The value returned is in MB, because the kB figure from /proc/meminfo is divided by 1024
        // before it is stored here.
        long totalMemoryKb = 0;
        File memInfoFile = new File("/proc/meminfo");
        if (!(memInfoFile == null || !memInfoFile.exists())) {
            BufferedReader bufferedReader = null;
            try {
                bufferedReader = new BufferedReader(new FileReader(memInfoFile));
                if (bufferedReader != null) {
                    String line;
                    // Skips lines until it reaches MemTotal. A line such as "MemTotal:
                    // 3882000 kB" becomes "3882000 KB" after trimming and upper-casing. The number
                    // before " KB" parses to 3882000, and dividing by 1024 gives 3791. If no such
                    // line exists, line ends as null and substring throws; the last catch rethrows
                    // that, and getTotalMemoryMb answers 0.
                    do {
                        line = bufferedReader.readLine();
                    } while (line != null && !line.startsWith("MemTotal:"));
                    String content = line.substring("MemTotal:".length()).trim().toUpperCase();
                    int unitIndex = content.indexOf(" KB");
                    if (unitIndex > 0) {
                        // A number that does not parse comes back as Long.MIN_VALUE and fails the
                        // > 0 test, so the result stays 0.
                        long totalMemory = parseLongOrMin(content.substring(0, unitIndex));
                        if (totalMemory > 0) {
                            totalMemoryKb = totalMemory / 1024;
                        }
                    }
                }
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (IOException exception) {
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException closeError) {
                        closeError.printStackTrace();
                    }
                }
            } catch (Throwable th) {
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException closeError) {
                        closeError.printStackTrace();
                    }
                }
                // Any throwable other than IOException is rethrown after closing the reader. An
                // IOException instead closes the reader and lets the method return the value held
                // so far.
                throw th;
            }
        }
        return totalMemoryKb;
    }

    /**
     * Returns the first space-separated field of the first line of /proc/self/maps. In the maps
     * format, that field is the start-end address range of the first listed mapping, for example
     * "12c00000-32c00000". A missing, empty or unreadable file leaves the empty string.
     */
    public static String getSelfMapsBaseAddress() {
        String address = "";
        try {
            File mapsFile = new File("/proc/self/maps");
            if (mapsFile != null && mapsFile.exists() && !mapsFile.isDirectory()) {
                BufferedReader mapsReader = null;
                try {
                    mapsReader = new BufferedReader(new FileReader(mapsFile));
                    String firstLine = mapsReader.readLine();
                    if (!TextUtils.isEmpty(firstLine)) {
                        String[] lineParts = firstLine.split(" ");
                        if (lineParts != null && lineParts.length > 0) {
                            address = lineParts[0];
                        }
                    }
                } catch (Throwable th) {
                    ErrorLogger.log(th);
                } finally {
                    if (mapsReader != null) {
                        try {
                            mapsReader.close();
                        } catch (IOException e) {
                            ErrorLogger.log(e);
                        }
                    }
                }
            }
        } catch (Throwable th) {
            ErrorLogger.log(th);
        }
        return address;
    }

    private static String getManufacturer() {
        try {
            String manufacturer;
            // Build.MANUFACTURER is read only from API 4 on. Before that, or if reading it fails,
            // the manufacturer is empty.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.DONUT) {
                manufacturer = Build.MANUFACTURER.trim();
            } else {
                manufacturer = "";
            }
            return manufacturer;
        } catch (Throwable th) {
            ErrorLogger.log(th);
            return "";
        }
    }

    @SuppressLint({"DefaultLocale"})
    private static boolean isBlackBerry() {
        try {
            // The first comparison upper-cases the manufacturer, so any letter case matches. The
            // second comparison is exact and case-sensitive.
            if (getManufacturer().toUpperCase().equals("BLACKBERRY")) {
                return true;
            }
            return getManufacturer().equals("RIM");
        } catch (Throwable th) {
            ErrorLogger.log(th);
            return false;
        }
    }

    private static long parseLongOrMin(String valueString) {
        try {
            // Long.MIN_VALUE marks a number that would not parse, so callers can reject it with a
            // sign test, as readMemInfoTotal does with > 0.
            return Long.valueOf(valueString).longValue();
        } catch (NumberFormatException numberFormatException) {
            ErrorLogger.log(numberFormatException);
            return Long.MIN_VALUE;
        }
    }

    public static String getAvailableStorage() {
        try {
            // Computes free space on the data partition as block size times available blocks. For
            // example, 4096-byte blocks times 2621440 blocks is 10737418240 bytes, which
            // formatSize shows as "10G". Returns null on failure.
            StatFs statfs = new StatFs(Environment.getDataDirectory().getPath());
            return formatSize(statfs.getBlockSize() * ((long) statfs.getAvailableBlocks()), false);
        } catch (Throwable th) {
            logError(th);
            return null;
        }
    }

    public static String getTotalStorage() {
        try {
            // Works like getAvailableStorage, but multiplies by the count of all blocks, so the
            // result is the partition's full size.
            StatFs statfs = new StatFs(Environment.getDataDirectory().getPath());
            return formatSize(statfs.getBlockSize() * ((long) statfs.getBlockCount()), false);
        } catch (Throwable th) {
            logError(th);
            return null;
        }
    }

    public static String formatSize(long size, boolean useInteger) {
        String size_unit = null;
        try {
            DecimalFormat fmt = useInteger ? integerFormat : decimalFormat;
            // Picks the unit by binary thresholds. 1536 gives "1.5K", 1048576 gives "1M", and
            // 1610612736 gives "1.5G". Zero and negative sizes fail the first test and land in the
            // K branch, so 0 gives "0K".
            if (size < 1024 && size > 0) {
                size_unit = fmt.format((double) size) + "B";
            } else if (size < 1048576) {
                size_unit = fmt.format(((double) size) / 1024.0d) + "K";
            } else if (size < 1073741824) {
                size_unit = fmt.format(((double) size) / 1048576.0d) + "M";
            } else {
                size_unit = fmt.format(((double) size) / 1.073741824E9d) + "G";
            }
            return size_unit;
        } catch (Throwable th) {
            logError(th);
            return size_unit;
        }
    }

    /**
     * Returns true when any mapped non-system APK other than this app's own contains an entry
     * ending in assets/xposed_init. An empty list of mapped APKs returns false without opening any
     * file.
     */
    public static boolean hasXposedModuleInMaps(Context c) {
        try {
            List<String> apks = listMappedApkPaths(c);
            if (apks == null || apks.size() == 0) {
                return false;
            }
            for (String apk : apks) {
                if (containsXposedInit(apk)) {
                    return true;
                }
            }
            return false;
        } catch (Throwable th) {
            logError(th);
            return false;
        }
    }

    /** APK files mapped into this process, outside /system and other than this app's own. */
    private static List<String> listMappedApkPaths(Context context) {
        List<String> ret = new ArrayList<>();
        BufferedReader mapsReader = null;
        FileReader fileReader = null;
        try {
            // Reads the maps of this process through its pid. The filters keep lines that end in
            // .apk and do not name a path under /system. In such a line, the last space-separated
            // field is the file path.
            File maps = new File("/proc/" + android.os.Process.myPid() + "/maps");
            if (!(maps == null || !maps.exists())) {
                fileReader = new FileReader(maps);
                mapsReader = new BufferedReader(fileReader);
                if (mapsReader != null) {
                    while (true) {
                        String line = mapsReader.readLine();
                        if (line == null) {
                            break;
                        } else if (line.endsWith(".apk") && !line.contains(" /system/")) {
                            String[] lineParts = line.split(" ");
                            if (lineParts != null && lineParts.length > 0) {
                                String apk = lineParts[lineParts.length - 1];
                                // The own-package test is a substring match, so any path
                                // containing this app's package name is dropped. The contains
                                // check keeps each path once, even when the same APK is mapped
                                // several times.
                                if (!TextUtils.isEmpty(apk) && !apk.contains(context.getPackageName()) && !ret.contains(apk)) {
                                    ret.add(apk);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable th) {
            logError(th);
        } finally {
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException e) {
                    ErrorLogger.log(e);
                }
            }
            if (mapsReader != null) {
                try {
                    mapsReader.close();
                } catch (IOException e) {
                    ErrorLogger.log(e);
                }
            }
        }
        return ret;
    }

    private static boolean containsXposedInit(String file) {
        ZipInputStream zis = null;
        boolean found = false;
        try {
            File f = new File(file);
            if (!(f == null || !f.exists())) {
                zis = new ZipInputStream(new FileInputStream(f));
                while (true) {
                    ZipEntry zipEntry = zis.getNextEntry();
                    if (zipEntry == null) {
                        break;
                    } else if (!zipEntry.isDirectory()) {
                        // The pattern allows any prefix, so nested names such as
                        // lib/assets/xposed_init also match; the scan stops at the first match.
                        // Only IOException is caught in this method, so other errors reach the
                        // catch in hasXposedModuleInMaps.
                        if (Pattern.compile(".*(assets/xposed_init)$").matcher(zipEntry.getName()).matches()) {
                            found = true;
                            break;
                        }
                    }
                }
            }
        } catch (IOException exception) {
            ErrorLogger.log(exception);
        } finally {
            if (zis != null) {
                try {
                    zis.close();
                } catch (IOException e) {
                    ErrorLogger.log(e);
                }
            }
        }
        return found;
    }

    /**
     * Returns two class names: [0] is the class of ActivityThread.mInstrumentation, and [1] is the
     * class of the object from ActivityManagerNative.getDefault. An entry stays null when its
     * lookup fails. When the plc94 flag read through ErrorLogger is true, no reflection runs and
     * both entries stay null.
     */
    private static String[] getInstrumentationClassNames(final Context context) {
        final String[] ret = new String[2];
        try {
            if (ErrorLogger.readFlag(context, "plc94", false)) {
                return ret;
            }
            // The reflection runs in handleMessage on the main looper. It writes into the final
            // array that this thread returns after the wait.
            Handler h = new Handler(context.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
                        Object at = activityThreadClass.getMethod("currentActivityThread", new Class[0]).invoke(null, new Object[0]);
                        Field instrumentationField = activityThreadClass.getDeclaredField("mInstrumentation");
                        instrumentationField.setAccessible(true);
                        ret[0] = instrumentationField.get(at).getClass().getCanonicalName();
                        Method getMethod = Class.forName("android.app.ActivityManagerNative").getDeclaredMethod("getDefault", new Class[0]);
                        getMethod.setAccessible(true);
                        ret[1] = getMethod.invoke(null, new Object[0]).getClass().getCanonicalName();
                    } catch (Throwable th) {
                        ErrorLogger.log(th);
                    }
                    super.handleMessage(msg);
                }
            };
            h.sendEmptyMessage(1);
            // gives the main looper time to fill in the names
            Thread.sleep(500);
            // Drops the message if it has not been handled yet, so no work stays queued after the
            // method returns. Any name not filled in by then stays null.
            h.removeCallbacksAndMessages(null);
            return ret;
        } catch (Throwable th) {
            ErrorLogger.log(th);
            return ret;
        }
    }

    private static String getPhoneServiceClassName() {
        try {
            // Fetches the phone binder through ServiceManager.getService and returns its runtime
            // class name. getService is static, so reflection ignores the instance passed to
            // invoke, but newInstance still runs first and must succeed. Returns null on any
            // failure.
            Class<?> serviceManagerClass = Class.forName("android.os.ServiceManager");
            return serviceManagerClass.getMethod("getService", String.class).invoke(serviceManagerClass.newInstance(), "phone").getClass().getCanonicalName();
        } catch (Throwable th) {
            ErrorLogger.log(th);
            return null;
        }
    }

    private static boolean isInstrumentationHooked(String[] hookClassNames) {
        if (hookClassNames == null) {
            return false;
        }
        // Reports a hook when either name is present and differs from the stock class: [0] other
        // than android.app.Instrumentation, or [1] other than android.app.ActivityManagerProxy. A
        // null array or null entries count as not hooked, so a skipped or failed lookup gives
        // false.
        try {
            if (hookClassNames[0] != null && !hookClassNames[0].equals("android.app.Instrumentation")) {
                return true;
            }
            if (hookClassNames[1] == null || hookClassNames[1].equals("android.app.ActivityManagerProxy")) {
                return false;
            }
            return true;
        } catch (Throwable th) {
            ErrorLogger.log(th);
            return false;
        }
    }

    private static boolean isBinderProxyHooked(String serviceClassName) {
        // Any non-empty name other than android.os.BinderProxy counts as a hook. A null or empty
        // name, which comes from a failed lookup, counts as none.
        try {
            if (TextUtils.isEmpty(serviceClassName)) {
                return false;
            }
            if (!serviceClassName.equals("android.os.BinderProxy")) {
                return true;
            }
            return false;
        } catch (Throwable th) {
            ErrorLogger.log(th);
            return false;
        }
    }

    /**
     * Combines both class checks with the digit count of Binder.getCallingUid, which stays 0 if
     * that call throws. Both checks true with fewer than six digits gives 1; six or more digits
     * with at least one check false gives 2; both true with six or more digits gives 3; anything
     * else gives 0. So uid 10057 (five digits) can only give 1 or 0, and uid 1010057 (seven
     * digits) gives 2 or 3. Unless plc94 is set, the call waits about half a second in
     * getInstrumentationClassNames.
     */
    public static int getHookStatus(Context context) {
        try {
            String phoneJavaClass = getPhoneServiceClassName();
            String[] hookClassNames = getInstrumentationClassNames(context);
            int uid = 0;
            try {
                uid = Binder.getCallingUid();
            } catch (Throwable th) {
                ErrorLogger.log(th);
            }
            int uidLength = String.valueOf(uid).length();
            if (isInstrumentationHooked(hookClassNames) && isBinderProxyHooked(phoneJavaClass) && uidLength < 6) {
                return 1;
            }
            if ((!isInstrumentationHooked(hookClassNames) || !isBinderProxyHooked(phoneJavaClass)) && uidLength >= 6) {
                return 2;
            }
            if (isInstrumentationHooked(hookClassNames) && isBinderProxyHooked(phoneJavaClass) && uidLength >= 6) {
                return 3;
            }
            return 0;
        } catch (Throwable e) {
            ErrorLogger.log(e);
            return 0;
        }
    }

    public static String getXposedMethodSignatures(Context context) {
        Class<?> clazz;
        String signatures = "";
        // Reads the keys of the methodCache field of XposedHelpers and joins them, ending each
        // with "-". In each key, android becomes A, java becomes J, lang becomes L and exact
        // becomes E, so "java.lang.String#length" becomes "J.L.String#length-". Returns an empty
        // string when the class cannot be loaded or the field cannot be read.
        try {
            ClassLoader loader = ClassLoader.getSystemClassLoader();
            if (loader != null) {
                Method method = ClassLoader.class.getDeclaredMethod("loadClass", String.class, Boolean.TYPE);
                try {
                    clazz = loader.loadClass("de.robv.android.xposed.XposedHelpers");
                } catch (Throwable th) {
                    ErrorLogger.log(th);
                    clazz = null;
                }
                // If the plain loadClass failed, the protected loadClass(String, boolean) is made
                // accessible and called reflectively, with the resolve flag set to false.
                if (clazz == null && method != null) {
                    method.setAccessible(true);
                    clazz = (Class) method.invoke(loader, "de.robv.android.xposed.XposedHelpers", false);
                }
                if (clazz != null) {
                    for (Constructor<?> ctor : clazz.getDeclaredConstructors()) {
                        ctor.setAccessible(true);
                    }
                    Object real = clazz.newInstance();
                    if (real != null) {
                        Field field = real.getClass().getDeclaredField("methodCache");
                        field.setAccessible(true);
                        for (String key : (Set<String>) ((Map) field.get(real)).keySet()) {
                            // The length cap is checked before each append, so the result can
                            // exceed 3072 characters by the length of the last key added. Later
                            // keys are skipped, but the loop still visits every key.
                            if (signatures.length() < 3072) {
                                signatures = signatures + key.replace("android", "A").replace("java", "J").replace("lang", "L").replace("exact", "E");
                                signatures = signatures + "-";
                            }
                        }
                    }
                }
            }
        } catch (Throwable th) {
            ErrorLogger.log(th);
        }
        return signatures;
    }

    /** Each check appends one binary digit; the digits are returned as a decimal number. */
    public static String buildHookFingerprint(Context context) {
        // The ten digits run from most significant first. The first six record whether some
        // methodCache key names, in turn: StringBuilder, Method.getModifiers, TelephonyManager
        // getDeviceId, getSimSerialNumber, getSubscriberId, and Settings.Secure.getString. The
        // last four record whether reflection reports getDeviceId, getSimSerialNumber,
        // getSubscriberId and Settings.Secure.getString as native.
        boolean hasGetModifiers = false;
        boolean hasStringBuilder = false;
        boolean hasSecureString = false;
        boolean hasSubscriberId = false;
        boolean hasSimSerial = false;
        boolean hasDeviceId = false;
        StringBuilder flags = new StringBuilder();
        try {
            ClassLoader loader = ClassLoader.getSystemClassLoader();
            if (loader != null) {
                Method loadMethod = ClassLoader.class.getDeclaredMethod("loadClass", String.class, Boolean.TYPE);
                Class<?> cls = null;
                try {
                    cls = loader.loadClass("de.robv.android.xposed.XposedHelpers");
                } catch (Exception ignored) {
                    // falls back to the reflective loadClass below
                }
                if (cls == null && loadMethod != null) {
                    loadMethod.setAccessible(true);
                    try {
                        cls = (Class) loadMethod.invoke(loader, "de.robv.android.xposed.XposedHelpers", false);
                    } catch (Exception ignored) {
                        // not installed: the hook flags stay unset
                    }
                }
                if (cls != null) {
                    Object real = cls.newInstance();
                    if (real != null) {
                        Field field = real.getClass().getDeclaredField("methodCache");
                        field.setAccessible(true);
                        String keys = "";
                        for (String key : (Set<String>) ((Map) field.get(real)).keySet()) {
                            if (keys.length() < 160) {
                                keys = keys + key;
                            }
                            // Each key sets at most one flag: the first pattern it contains in
                            // this else-if chain.
                            if (key.contains("android.telephony.TelephonyManager#getDeviceId")) {
                                hasDeviceId = true;
                            } else if (key.contains("android.telephony.TelephonyManager#getSimSerialNumber")) {
                                hasSimSerial = true;
                            } else if (key.contains("android.telephony.TelephonyManager#getSubscriberId")) {
                                hasSubscriberId = true;
                            } else if (key.contains("android.provider.Settings$Secure#getString")) {
                                hasSecureString = true;
                            } else if (key.contains("java.lang.StringBuilder#")) {
                                hasStringBuilder = true;
                            } else if (key.contains("java.lang.reflect.Method#getModifiers")) {
                                hasGetModifiers = true;
                            }
                        }
                    }
                }
            }
            if (hasStringBuilder) {
                flags.append("1");
            } else {
                flags.append("0");
            }
            if (hasGetModifiers) {
                flags.append("1");
            } else {
                flags.append("0");
            }
            if (hasDeviceId) {
                flags.append("1");
            } else {
                flags.append("0");
            }
            if (hasSimSerial) {
                flags.append("1");
            } else {
                flags.append("0");
            }
            if (hasSubscriberId) {
                flags.append("1");
            } else {
                flags.append("0");
            }
            if (hasSecureString) {
                flags.append("1");
            } else {
                flags.append("0");
            }
            Class<?> managerClass = null;
            TelephonyManager phoneService = (TelephonyManager) context.getSystemService("phone");
            Method phoneMethod = null;
            // The three telephony probes share managerClass and phoneMethod. Each probe appends
            // exactly one digit, "0" from its own catch on failure, so the string always ends with
            // ten digits. A null phone service throws at getClass, and all three probes then
            // append "0".
            try {
                managerClass = phoneService.getClass();
                if (managerClass != null) {
                    phoneMethod = managerClass.getMethod("getDeviceId", new Class[0]);
                }
                if (phoneMethod == null || !Modifier.isNative(phoneMethod.getModifiers())) {
                    flags.append("0");
                } else {
                    flags.append("1");
                }
            } catch (Throwable deviceIdError) {
                flags.append("0");
                ErrorLogger.log(deviceIdError);
            }
            try {
                if (managerClass != null) {
                    phoneMethod = managerClass.getMethod("getSimSerialNumber", new Class[0]);
                }
                if (phoneMethod == null || !Modifier.isNative(phoneMethod.getModifiers())) {
                    flags.append("0");
                } else {
                    flags.append("1");
                }
            } catch (Throwable simError) {
                flags.append("0");
                ErrorLogger.log(simError);
            }
            try {
                if (managerClass != null) {
                    phoneMethod = managerClass.getMethod("getSubscriberId", new Class[0]);
                }
                if (phoneMethod == null || !Modifier.isNative(phoneMethod.getModifiers())) {
                    flags.append("0");
                } else {
                    flags.append("1");
                }
            } catch (Throwable subscriberError) {
                flags.append("0");
                ErrorLogger.log(subscriberError);
            }
            try {
                Method getString = Settings.Secure.class.getMethod("getString", ContentResolver.class, String.class);
                if (getString == null || !Modifier.isNative(getString.getModifiers())) {
                    flags.append("0");
                } else {
                    flags.append("1");
                }
            } catch (Throwable secureError) {
                flags.append("0");
                ErrorLogger.log(secureError);
            }
            // Reads the digits as a base-2 number and returns it in decimal. "1000000000" (only
            // the StringBuilder flag set) gives "512", and all zeros give "0". The outer failure
            // path also returns "0".
            return new BigInteger(flags.toString(), 2).toString();
        } catch (Throwable th) {
            ErrorLogger.log(th);
            return new BigInteger("0000", 2).toString();
        }
    }

    /**
     * Walks the package names held in ActivityThread.mPackages, in the map's own iteration order.
     * It returns the first name that passes the filters, is installed, and has a /data/data
     * directory this process can write. An empty string means no name matched or the reflection
     * failed.
     */
    public static String findWritablePackageDir(Context context) {
        try {
            Object thread = Class.forName("android.app.ActivityThread").getMethod("currentActivityThread", new Class[0]).invoke(null, new Object[0]);
            Field field = thread.getClass().getDeclaredField("mPackages");
            field.setAccessible(true);
            Map<?, ?> packages = (Map<?, ?>) field.get(thread);
            if (!(packages == null || packages.size() <= 0)) {
                Iterator<?> it = packages.keySet().iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    Object pack = it.next();
                    String ps = pack.toString();
                    // Skips names of one character or less, this app's own name, names ending in
                    // android.webview, and names with the fixed prefix.
                    if (pack.toString().length() > 1 && !ps.equals(context.getPackageName()) && !ps.endsWith("android.webview") && !ps.startsWith("com.baidu.")) {
                        // a package that is not installed is skipped
                        try {
                            context.getPackageManager().getApplicationInfo(pack.toString(), 0);
                        } catch (PackageManager.NameNotFoundException notInstalled) {
                            continue;
                        }
                        File f = new File("/data/data/" + pack.toString());
                        if (f.exists() && f.canWrite()) {
                            return pack.toString();
                        }
                    }
                }
            }
        } catch (Throwable th) {
            ErrorLogger.log(th);
        }
        return "";
    }

    /**
     * For each mapped APK path that contains one of the known fragments, every path segment
     * containing ".apk" yields a name: the text before ".apk", cut at the first "-". So
     * "/data/app/com.example.tool-1.apk" gives "com.example.tool", while
     * "/data/app/com.example.tool-2/base.apk" gives "base". Returns null when no APK is mapped,
     * and the same name can appear twice.
     */
    public static List<String> getSuspiciousPackageNames(Context context) {
        try {
            // Fills the shared fragment list if it is empty. If decryption yields nothing, no path
            // matches, and the result is an empty list rather than null.
            loadKnownPackages(context);
            ArrayList<String> packages = new ArrayList<>();
            List<String> apkPaths = listMappedApkPaths(context);
            if (apkPaths == null || apkPaths.size() == 0) {
                return null;
            }
            for (String path : apkPaths) {
                boolean found = false;
                Iterator<String> it = knownPackages.iterator();
                while (true) {
                    if (it.hasNext()) {
                        if (path.contains(it.next())) {
                            found = true;
                            break;
                        }
                    } else {
                        break;
                    }
                }
                if (found && path.contains("/")) {
                    String[] allParts = path.split("/");
                    if (allParts != null && allParts.length > 0) {
                        for (String part : allParts) {
                            if (part.contains(".apk")) {
                                String packageName = part.substring(0, part.indexOf(".apk"));
                                if (packageName.contains("-")) {
                                    packages.add(packageName.substring(0, packageName.indexOf("-")));
                                } else {
                                    packages.add(packageName);
                                }
                            }
                        }
                    }
                }
            }
            return packages;
        } catch (Throwable th) {
            ErrorLogger.log(th);
            return null;
        }
    }

    private static void loadKnownPackages(Context context) {
        try {
            // Loads only while the list is empty, so once the list holds entries, later calls keep
            // them unchanged. A name repeated in the JSON array is added once.
            if (knownPackages == null || knownPackages.size() == 0) {
                String configuredPackages = decryptConfig(context);
                if (!TextUtils.isEmpty(configuredPackages)) {
                    JSONArray packagesConfig = new JSONArray(configuredPackages);
                    if (packagesConfig != null && packagesConfig.length() > 0) {
                        for (int i = 0; i < packagesConfig.length(); i++) {
                            if (!(knownPackages == null || knownPackages.contains(packagesConfig.get(i)))) {
                                knownPackages.add(packagesConfig.getString(i));
                            }
                        }
                    }
                }
            }
        } catch (Throwable th) {
            ErrorLogger.log(th);
        }
    }

    public static String decryptConfig(Context context) {
        try {
            // Base64-decodes ReceiverConfig.encryptedPackageList without line wrapping, then
            // decrypts it with CipherHelper using the bytes of the literal key string. The result
            // becomes a String in the platform default charset. Any failure gives "", which
            // loadKnownPackages treats as no config.
            return new String(CipherHelper.decrypt(Base64.decode(ReceiverConfig.encryptedPackageList, Base64.NO_WRAP), "REPLACE_WITH_KEY".getBytes()));
        } catch (Throwable th) {
            ErrorLogger.log(th);
            return "";
        }
    }

    public static List<String> getConfiguredPackagesA(Context context) {
        // Returns the entries of the first configured package list that are installed, in the
        // list's order. The B, C and D methods do the same with the second, third and fourth
        // lists.
        try {
            List<String> installedPackages = ErrorLogger.getInstalledPackageNames(context);
            return filterInstalledPackages(ErrorLogger.getFirstPackageListJson(), installedPackages);
        } catch (Throwable th) {
            ErrorLogger.log(th);
            return null;
        }
    }

    public static List<String> getConfiguredPackagesB(Context context) {
        try {
            List<String> installedPackages = ErrorLogger.getInstalledPackageNames(context);
            return filterInstalledPackages(ErrorLogger.getSecondPackageListJson(), installedPackages);
        } catch (Throwable th) {
            ErrorLogger.log(th);
            return null;
        }
    }

    private static List<String> filterInstalledPackages(String packagesConfig, List<String> installedPackages) {
        try {
            // Keeps the JSON array's order and its duplicates, testing each name with
            // List.contains against the installed names. An empty config or a null installed list
            // gives null. A malformed array throws into the catch and also gives null.
            if (TextUtils.isEmpty(packagesConfig) || installedPackages == null) {
                return null;
            }
            JSONArray installedPackageNames = new JSONArray(packagesConfig);
            List<String> filteredPackages = new ArrayList<>();
            for (int i = 0; i < installedPackageNames.length(); i++) {
                String packageName = installedPackageNames.getString(i);
                if (installedPackages.contains(packageName)) {
                    filteredPackages.add(packageName);
                }
            }
            return filteredPackages;
        } catch (Throwable th) {
            ErrorLogger.log(th);
            return null;
        }
    }

    /**
     * Method.toString starts with the modifiers, so a native handleBindApplication(AppBindData)
     * prints "native" after the access modifier, and the method returns "1". A missing class or
     * method is printed to standard error and gives "0".
     */
    public static String isHandleBindNative() {
        try {
            try {
                Class handleClass = Class.forName("android.app.ActivityThread");
                if (handleClass != null) {
                    Class abClass = Class.forName("android.app.ActivityThread$AppBindData");
                    if (abClass != null) {
                        Method mudMethod = handleClass.getDeclaredMethod("handleBindApplication", abClass);
                        if (mudMethod != null) {
                            String mString = mudMethod.toString();
                            if (mString != null && mString.indexOf("native") > 0) {
                                return "1";
                            }
                        }
                    }
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e2) {
                e2.printStackTrace();
            }
        } catch (Throwable e3) {
            ErrorLogger.log(e3);
        }
        return "0";
    }

    public static String hasHookStackTrace() {
        try {
            // Scans the main thread's current frames from the top down and returns at the first
            // match. It returns "1" for XposedBridge.main, "2" for an invoked method in a class
            // starting with com.saurik.substrate.MS, and "0" if neither appears.
            Thread mainThread = Looper.getMainLooper().getThread();
            if (mainThread != null) {
                StackTraceElement[] frames = mainThread.getStackTrace();
                for (StackTraceElement fr : frames) {
                    if (fr.getClassName().equals("de.robv.android.xposed.XposedBridge") && fr.getMethodName().equals("main")) {
                        return "1";
                    }
                    if (fr.getClassName().startsWith("com.saurik.substrate.MS") && fr.getMethodName().equals("invoked")) {
                        return "2";
                    }
                }
            }
        } catch (Throwable th) {
            ErrorLogger.log(th);
        }
        return "0";
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @SuppressLint({"NewApi"})
    public static String hasXposedInClassPath() {
        try {
            ClassLoader loader = ClassLoader.getSystemClassLoader();
            // Finds BaseDexClassLoader's pathList field by scanning the class's declared fields.
            // Returns "1" when the text form of the system loader's path list mentions
            // XposedBridge; a loader that is not a BaseDexClassLoader gives "0".
            if (loader != null && (loader instanceof BaseDexClassLoader)) {
                for (Field f : BaseDexClassLoader.class.getDeclaredFields()) {
                    f.setAccessible(true);
                    if (f.getName().equals("pathList") && f.get(loader).toString().contains("XposedBridge")) {
                        return "1";
                    }
                }
            }
        } catch (Throwable th) {
            ErrorLogger.log(th);
        }
        return "0";
    }

    /** Bit 1: XposedBridge.jar mapped, bit 2: Substrate mapped. */
    public static String getMapsHookFlags() {
        // Collects into a set the last field of every maps line that ends in .so or .jar. Bits are
        // set only after the last line is read, so an exception while reading gives "0". With both
        // markers present, the result is "3".
        int flags = 0;
        try {
            String maps = "/proc/" + android.os.Process.myPid() + "/maps";
            Set<String> hookedLibs = new HashSet<>();
            BufferedReader reader = new BufferedReader(new FileReader(maps));
            while (true) {
                String line = reader.readLine();
                if (line != null) {
                    if (line.endsWith(".so") || line.endsWith(".jar")) {
                        // lastIndexOf(" ") + 1 keeps only the final field, which is the mapped
                        // file's path.
                        hookedLibs.add(line.substring(line.lastIndexOf(" ") + 1));
                    }
                } else {
                    for (String lib : hookedLibs) {
                        if (lib.contains("com.saurik.substrate")) {
                            flags |= 2;
                        }
                        if (lib.contains("XposedBridge.jar")) {
                            flags |= 1;
                        }
                    }
                    reader.close();
                    break;
                }
            }
        } catch (Throwable th) {
            ErrorLogger.log(th);
        }
        return String.valueOf(flags);
    }

    /**
     * Bit values: 1 = native handleBindApplication, 2 = installer APK on disk, 4 = an app with
     * xposedmodule metadata, 8 = writable /proc/cpuinfo, 16 = XposedHelpers loadable, 32 =
     * XposedBridge in the class path, 64 = XposedBridge.main on the main stack, 128 =
     * XposedBridge.jar mapped, 256 = Substrate mapped. For example, a loadable helper class plus a
     * mapped jar gives 16 | 128 = 144. A failure anywhere returns an empty string, not "0".
     */
    public static String getHookBitmask(Context context) {
        int flags = 0;
        try {
            if (isHandleBindNative().equals("1")) {
                flags = 1;
            }
            if (hasXposedInstallerApk().equals("1")) {
                flags |= 2;
            }
            if (hasXposedModuleMetadata(context).equals("1")) {
                flags |= 4;
            }
            if (isCpuinfoWritable().equals("1")) {
                flags |= 8;
            }
            if (hasXposedHelpersClass().equals("1")) {
                flags |= 16;
            }
            if (hasXposedInClassPath().equals("1")) {
                flags |= 32;
            }
            // Only the stack result "1" sets bit 64. The Substrate stack result "2" adds nothing
            // here.
            if (hasHookStackTrace().equals("1")) {
                flags |= 64;
            }
            String mapFlags = getMapsHookFlags();
            // Maps the two maps-scan bits onto 128 and 256, so "3" sets both of them.
            if (mapFlags.equals("3")) {
                flags = flags | 128 | 256;
            } else if (mapFlags.equals("1")) {
                flags |= 128;
            } else if (mapFlags.equals("2")) {
                flags |= 256;
            }
            return "" + flags;
        } catch (Throwable th) {
            ErrorLogger.log(th);
            return "";
        }
    }

    /**
     * Opens /proc/cpuinfo for writing and writes zero bytes. "1" means the open, write and close
     * all succeeded; any refusal is logged and gives "0".
     */
    public static String isCpuinfoWritable() {
        try {
            File cpuInfo = new File("/proc/cpuinfo");
            FileOutputStream fos = new FileOutputStream(cpuInfo);
            fos.write("".getBytes());
            fos.flush();
            fos.close();
            return "1";
        } catch (Throwable th) {
            ErrorLogger.log(th);
            return "0";
        }
    }

    public static String hasXposedHelpersClass() {
        try {
            ClassLoader loader = ClassLoader.getSystemClassLoader();
            if (loader != null) {
                try {
                    // A ClassNotFoundException from the plain load returns "0" at once. The
                    // reflective loadClass below therefore runs only when the plain load returns
                    // null, or when the loader is null, in which case the null check stops it.
                    if (loader.loadClass("de.robv.android.xposed.XposedHelpers") != null) {
                        return "1";
                    }
                } catch (ClassNotFoundException e) {
                    return "0";
                }
            }
            Method loadMethod = ClassLoader.class.getDeclaredMethod("loadClass", String.class, Boolean.TYPE);
            if (!(loadMethod == null || loader == null)) {
                loadMethod.setAccessible(true);
                if (loadMethod.invoke(loader, "de.robv.android.xposed.XposedHelpers", false) != null) {
                    return "1";
                }
            }
        } catch (Throwable th) {
            ErrorLogger.log(th);
        }
        return "0";
    }

    public static String hasXposedInstallerApk() {
        try {
            // Checks only two fixed file names under /data/app, with -1 and -2 suffixes. An
            // installer stored under any other path gives "0".
            File file = new File("/data/app/de.robv.android.xposed.installer" + "-1.apk");
            if (file != null && file.exists()) {
                return "1";
            }
            File file2 = new File("/data/app/de.robv.android.xposed.installer" + "-2.apk");
            if (file2 != null && file2.exists()) {
                return "1";
            }
        } catch (Throwable th) {
            ErrorLogger.log(th);
        }
        return "0";
    }

    public static String hasXposedModuleMetadata(Context context) {
        // Returns "1" when any app listed by AppScanner has metadata containing the key
        // xposedmodule. A null context or any failure gives "0".
        if (context != null) {
            try {
                PackageManager pm = context.getPackageManager();
                if (pm != null) {
                    for (PackageInfo pack : AppScanner.listInstalledApps(context, pm, PackageManager.GET_META_DATA)) {
                        ApplicationInfo info = pack.applicationInfo;
                        if (!(info == null || info.metaData == null || !info.metaData.containsKey("xposedmodule"))) {
                            return "1";
                        }
                    }
                }
            } catch (Throwable th) {
                ErrorLogger.log(th);
            }
        }
        return "0";
    }

    public static String getMockLocationReport(Context context) {
        int flags = 0;
        try {
            // Bit 2 means the mock_location setting is anything but "0". Bit 1 means at least one
            // other app requests ACCESS_MOCK_LOCATION, and those apps follow the number. So
            // setting on plus two apps gives "3;com.a;com.b", setting off with one app gives
            // "1;com.a", and neither gives "0".
            String apps = listMockLocationApps(context);
            if (isMockLocationEnabled(context)) {
                flags = 0 | 2;
            }
            if (apps.length() > 0) {
                return (flags | 1) + ";" + apps;
            }
            return String.valueOf(flags);
        } catch (Throwable th) {
            ErrorLogger.log(th);
            return "0";
        }
    }

    private static String listMockLocationApps(Context context) {
        String ret = "";
        try {
            // Joins with ";" the packages that request ACCESS_MOCK_LOCATION, leaving out this app
            // and one fixed package. If any package lookup throws, the whole list is lost and ""
            // is returned.
            PackageManager pm = context.getPackageManager();
            for (ApplicationInfo appInfo : pm.getInstalledApplications(PackageManager.GET_META_DATA)) {
                String[] requestedPermissions = pm.getPackageInfo(appInfo.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions;
                if (requestedPermissions != null) {
                    for (int i = 0; i < requestedPermissions.length; i++) {
                        if (requestedPermissions[i].equals("android.permission.ACCESS_MOCK_LOCATION") && !appInfo.packageName.equals(context.getPackageName()) && !appInfo.packageName.equals("com.kingroot.kinguser")) {
                            if (ret.length() > 0) {
                                ret = ret + ";";
                            }
                            ret = ret + appInfo.packageName;
                        }
                    }
                }
            }
            return ret;
        } catch (Throwable th) {
            ErrorLogger.log(th);
            return "";
        }
    }

    private static boolean isMockLocationEnabled(Context context) {
        try {
            // A missing setting makes getString return null; the equals call then throws, and the
            // catch answers false.
            return !Settings.Secure.getString(context.getContentResolver(), "mock_location").equals("0");
        } catch (Throwable th) {
            ErrorLogger.log(th);
            return false;
        }
    }

    public static List<String> getConfiguredPackagesC(Context context) {
        try {
            List<String> installedPackages = ErrorLogger.getInstalledPackageNames(context);
            return filterInstalledPackages(ErrorLogger.getThirdPackageListJson(), installedPackages);
        } catch (Throwable th) {
            ErrorLogger.log(th);
            return null;
        }
    }

    public static List<String> getConfiguredPackagesD(Context context) {
        try {
            List<String> installedPackages = ErrorLogger.getInstalledPackageNames(context);
            return filterInstalledPackages(ErrorLogger.getFourthPackageListJson(), installedPackages);
        } catch (Throwable th) {
            ErrorLogger.log(th);
            return null;
        }
    }

    public static String getScriptingPackages(Context context) {
        String packageNames = "";
        try {
            // Lists which of the two fixed package names are installed, each followed by ";". The
            // result is empty when neither is installed.
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                for (PackageInfo pack : AppScanner.listInstalledApps(context, pm, PackageManager.GET_META_DATA)) {
                    if (pack.packageName.equals("com.googlecode.pythonforandroid") || pack.packageName.equals("com.googlecode.android_scripting")) {
                        packageNames = packageNames + pack.packageName + ";";
                    }
                }
            }
            return packageNames;
        } catch (Throwable th) {
            ErrorLogger.log(th);
            return "";
        }
    }

    public static String readCpuModelName() {
        BufferedReader bufferedReader = null;
        try {
            File cpuInfo = new File("/proc/cpuinfo");
            // Returns the first line containing "model name", with every tab and space removed. So
            // "model name\t: Generic CPU 2.0" becomes "modelname:GenericCPU2.0". Returns null when
            // no line matches or the file cannot be read.
            InputStreamReader streamReader = new InputStreamReader(new FileInputStream(cpuInfo), "utf-8");
            bufferedReader = new BufferedReader(streamReader);
            while (true) {
                String line = bufferedReader.readLine();
                if (line == null) {
                    return null;
                }
                if (line.indexOf("model name") >= 0) {
                    return line.replaceAll("\t", "").replaceAll(" ", "").trim();
                }
            }
        } catch (Throwable th) {
            ErrorLogger.log(th);
            return null;
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Throwable closeError) {
                    ErrorLogger.log(closeError);
                }
            }
        }
    }

    /**
     * Two passes over installed apps build a flag number and a list of ";"-terminated entries. The
     * result is "flags;entries", or "" when no flag is set. The first pass checks the activity
     * names of non-system apps; the second compares signature digests and reuses the package names
     * recorded in the first pass.
     */
    public static String getSuspiciousPackageReport(Context context) {
        int flags = 0;
        String result = "";
        try {
            List<String> packageNames = new ArrayList<>();
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                for (PackageInfo pack : AppScanner.listInstalledApps(context, pm, PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA)) {
                    try {
                        ApplicationInfo info = pack.applicationInfo;
                        // skips system apps and packages without activities
                        if ((info == null || (ApplicationInfo.FLAG_SYSTEM & info.flags) <= 0) && pack.activities != null) {
                            int length = pack.activities.length;
                            int i = 0;
                            while (true) {
                                if (i >= length) {
                                    break;
                                }
                                // Records only the first matching activity in each package. A name
                                // with the fixed prefix sets bit 1, adds
                                // "package-activity-label;", and keeps the package for the
                                // signature pass. A name containing apkhooker sets bit 2 and adds
                                // "package-activity;".
                                ActivityInfo activity = pack.activities[i];
                                if (activity.name.startsWith("com.cyjh.elfin")) {
                                    String appName = null;
                                    if (info != null) {
                                        appName = String.valueOf(info.loadLabel(pm));
                                    }
                                    if (appName == null) {
                                        appName = "";
                                    }
                                    flags |= 1;
                                    packageNames.add(activity.packageName);
                                    result = result + activity.packageName + "-" + activity.name + "-" + appName + ";";
                                    break;
                                } else if (activity.name.contains("apkhooker")) {
                                    flags |= 2;
                                    result = result + activity.packageName + "-" + activity.name + ";";
                                    break;
                                } else {
                                    i++;
                                }
                            }
                            // flags |= 3 sets both bit 1 and bit 2 for this package name. It is
                            // still reached only for non-system packages that declare activities.
                            if (pack.packageName.equals("com.touchsprite.android")) {
                                flags |= 3;
                                result = result + pack.packageName + ";";
                            }
                        }
                    } catch (Exception e) {
                        ErrorLogger.log(e);
                    }
                }
                for (PackageInfo pack2 : AppScanner.listInstalledApps(context, pm, PackageManager.GET_SIGNATURES)) {
                    try {
                        // "SHA" selects SHA-1. All of a package's signatures feed one digest,
                        // which is formatted as 40 upper-case hex digits with leading zeros. A
                        // package whose signatures array is null throws inside this try and is
                        // skipped after logging.
                        MessageDigest md = MessageDigest.getInstance("SHA");
                        if (md != null) {
                            Signature[] s = pack2.signatures;
                            for (Signature sig : s) {
                                md.update(sig.toByteArray());
                            }
                            byte[] digest = md.digest();
                            if (digest != null) {
                                String signature = String.format("%040X", new BigInteger(1, digest));
                                // A match with the fixed digest sets bit 4 and adds the package
                                // name. Otherwise, a package recorded in the first pass is listed
                                // with its own digest, as "com.example.app-" followed by the 40
                                // hex digits and ";".
                                if (signature.equals("74D19E16E48CF87662DD4677733542351B8EB22C")) {
                                    flags |= 4;
                                    result = result + pack2.packageName + ";";
                                } else if (packageNames.contains(pack2.packageName)) {
                                    result = result + pack2.packageName + "-" + signature + ";";
                                }
                            }
                            md.reset();
                        }
                    } catch (Exception e) {
                        ErrorLogger.log(e);
                    }
                }
            }
            if (flags == 0) {
                return "";
            }
            return flags + ";" + result;
        } catch (Throwable th) {
            ErrorLogger.log(th);
            return "";
        }
    }

    /**
     * Builds up to three sections: "1-" with the default IME id, then "2-" with one
     * "package-settingsActivity-launchMode;" per enabled input method, then the "3-" section from
     * getInputMethodServices. For example:
     * "1-com.example.ime/.Svc;2-com.example.ime-com.example.ime.Settings-0;3-com.example.ime;". A
     * null default IME id shows as "null".
     */
    public static String getInputMethodInfo(Context context) {
        try {
            String methodInfo = "";
            if (context != null) {
                PackageManager pm = context.getPackageManager();
                String defaultMethod = Settings.Secure.getString(context.getContentResolver(), "default_input_method");
                if (defaultMethod == null) {
                    defaultMethod = "null";
                }
                methodInfo = methodInfo + "1-" + defaultMethod + ";";
                InputMethodManager inputMgr = (InputMethodManager) context.getSystemService("input_method");
                if (inputMgr != null) {
                    List<InputMethodInfo> enabledInputMethodList = inputMgr.getEnabledInputMethodList();
                    if (enabledInputMethodList != null) {
                        String enabled = "";
                        // Reset for each entry, so an entry whose settings activity cannot be
                        // looked up shows -1.
                        int launchMode = -1;
                        for (InputMethodInfo info : enabledInputMethodList) {
                            launchMode = -1;
                            String serviceName = info.getPackageName();
                            if (serviceName == null) {
                                serviceName = "null";
                            }
                            String activityName = info.getSettingsActivity();
                            if (activityName == null) {
                                activityName = "null";
                            }
                            // The launch mode is looked up only when both names are known. A
                            // settings activity the package manager cannot find throws
                            // NameNotFoundException, and the outer catch then returns "" for the
                            // whole method.
                            if (pm != null && !serviceName.equals("null") && !activityName.equals("null")) {
                                ActivityInfo activity = pm.getActivityInfo(new ComponentName(serviceName, activityName), 0);
                                if (activity != null) {
                                    // The value is the ActivityInfo launch mode constant, from 0
                                    // (standard) through 3 (singleInstance).
                                    launchMode = activity.launchMode;
                                }
                            }
                            enabled = enabled + serviceName + "-" + activityName + "-" + String.format("%d", new Object[]{Integer.valueOf(launchMode)}) + ";";
                        }
                        // The "2-" marker and the service section are appended only when the
                        // enabled list is non-null.
                        methodInfo = methodInfo + "2-" + enabled;
                        methodInfo = methodInfo + getInputMethodServices(context);
                    }
                }
            }
            return methodInfo;
        } catch (Throwable th) {
            ErrorLogger.log(th);
            return "";
        }
    }

    public static String getInputMethodServices(Context context) {
        String packageNames = "";
        try {
            // Lists each installed package that has a service protected by BIND_INPUT_METHOD. Each
            // package appears once, because the inner loop stops at its first such service. The
            // "3-" prefix is added only when something was found.
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                List<PackageInfo> pis = AppScanner.listInstalledApps(context, pm, PackageManager.GET_SERVICES);
                if (pis != null) {
                    for (PackageInfo pack : pis) {
                        if (pack.services != null) {
                            ServiceInfo[] serviceArr = pack.services;
                            int length = serviceArr.length;
                            int i = 0;
                            while (true) {
                                if (i >= length) {
                                    break;
                                }
                                ServiceInfo service = serviceArr[i];
                                if (service.permission != null && service.permission.equals("android.permission.BIND_INPUT_METHOD")) {
                                    packageNames = packageNames + pack.packageName;
                                    packageNames = packageNames + ";";
                                    break;
                                }
                                i++;
                            }
                        }
                    }
                }
            }
            if (!packageNames.equals("")) {
                packageNames = "3-" + packageNames;
            }
            return packageNames;
        } catch (Throwable th) {
            ErrorLogger.log(th);
            return "";
        }
    }

    public static String readCpuInfo() {
        // Copies the whole of /proc/cpuinfo in 1024-character chunks, decoded with the default
        // charset. A missing file gives "", and a read error returns whatever was read before it.
        StringBuilder cpuInfo = new StringBuilder();
        List<String> cpuInfoString = new ArrayList<>();
        try {
            char[] buffer = new char[1024];
            File cpuFile = new File("/proc/cpuinfo");
            if (cpuFile.exists()) {
                InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(cpuFile));
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                while (true) {
                    int read = bufferedReader.read(buffer);
                    if (read <= 0) {
                        break;
                    }
                    cpuInfo.append(buffer, 0, read);
                }
                bufferedReader.close();
                inputStreamReader.close();
            }
        } catch (Throwable th) {
            ErrorLogger.log(th);
        }
        return cpuInfo.toString();
    }

    public static boolean isOreoOrNewer() {
        try {
            // Returns true from API level 26 on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return true;
            }
            return false;
        } catch (Throwable th) {
            ErrorLogger.log(th);
            return false;
        }
    }
}
