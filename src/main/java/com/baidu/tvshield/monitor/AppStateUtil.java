package com.baidu.tvshield.monitor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.baidu.tvshield.x0.util.DeviceInfo;
import com.baidu.tvshield.util.ErrorLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class AppStateUtil {
    /**
     * Accepts dot- or colon-separated segments, each a letter followed by letters, digits or
     * underscores, e.g. com.example.app or com.example.app:remote. The bracket class also admits
     * '|' as a separator.
     */
    private static final Pattern PROCESS_NAME_PATTERN = Pattern.compile("^([A-Za-z]{1}[A-Za-z0-9_]*[\\.|:])*[A-Za-z][A-Za-z0-9_]*$");

    /**
     * 生成上报需要携带的基本信息
     *
     * @param context 上下文
     * @param type    数据类型
     * @param result  1-成功；其他-失败
     * @return 上报数据
     */
    public static JSONObject buildInfoJson(Context context, int type, int result) {
        try {
            // 公共基本数据信息
            JSONObject deviceInfo = new JSONObject();
            // Keys 0 to 4: brand, model, OS version, app version, and SDK level as a string.
            deviceInfo.put("0", DeviceInfo.getBrand());
            deviceInfo.put("1", DeviceInfo.getModel());
            deviceInfo.put("2", DeviceInfo.getOsVersion());
            deviceInfo.put("3", DeviceInfo.getAppVersion());
            deviceInfo.put("4", "" + android.os.Build.VERSION.SDK_INT);

            // 封装到p节点
            JSONObject baseInfo = new JSONObject();
            baseInfo.put("p", deviceInfo);

            // Only type 2 carries a result; other types get the device block alone.
            if (type == 2) {
                // 类型2时附带结果
                if (result == 1) {
                    baseInfo.put("r", "SUCC");
                } else {
                    baseInfo.put("r", "FAIL");
                }
            }
            return baseInfo;
        } catch (Throwable th) {
            ErrorLogger.log(th);
        }
        // Null on failure; callers must check.
        return null;
    }

    /**
     * 判断应用是否在前台
     */
    public static boolean isForegroundProcess(Context context) {
        try {
            // API 14及以上使用activity回调
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                return ActivityTracker.isActive();
            }

            if (context == null) {
                return false;
            }

            String s = getProcessOomAdj(context, context.getPackageName());
            int i = Integer.parseInt(s);
            // "-1" (process not found) gives false; only 0 and 1 count as foreground. A
            // non-numeric value throws and also ends as false.
            return (i == 1 || i == 0);
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }
        return false;
    }

    /**
     * 获取指定进程的oom_adj值
     *
     * @param context 上下文
     * @param pkgName 进程名
     * @return oom_adj值，找不到时返回"-1"
     */
    public static String getProcessOomAdj(Context context, String pkgName) {
        try {
            File pidDirectory = new File("/proc");
            //add null check to avoid Exception
            File[] arr = pidDirectory.listFiles();
            if (arr != null && arr.length > 0) {
                // Only /proc entries that are directories named by a number are processes; others
                // are skipped.
                for (File file : arr) {
                    if (file != null && file.isDirectory()) {
                        int pidInt;
                        try {
                            pidInt = Integer.parseInt(file.getName());
                        } catch (Throwable th) {
                            continue;
                        }

                        String currentProcessName = readProcessName(pidInt);
                        // A name must match the pattern, have a data directory of that name, and
                        // equal pkgName ignoring case. The first such process in listing order
                        // wins.
                        if (!TextUtils.isEmpty(currentProcessName) && PROCESS_NAME_PATTERN.matcher(currentProcessName).matches()) {
                            File dataDir = new File("data/data/", currentProcessName);
                            if (dataDir.exists() && currentProcessName.equalsIgnoreCase(pkgName)) {
                                return readFileText(String.format("proc/%d/oom_adj", pidInt));
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }
        return "-1";
    }

    private static String readProcessName(int pid) {
        String processName = null;
        try {
            // trim also strips the NUL bytes that end cmdline, since String.trim removes every
            // char up to U+0020.
            processName = readFileText(String.format("proc/%d/cmdline", pid)).trim();
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }
        if (!TextUtils.isEmpty(processName)) {
            processName = stripProcessSuffix(processName);
        }
        return processName;
    }

    /**
     * Joins lines with \n and adds no trailing newline: lines a and b give "a\nb". An empty file
     * gives "".
     */
    private static String readFileText(String fileName) throws IOException {
        BufferedReader bufferedReader = null;
        try {
            StringBuilder stringBuilder = new StringBuilder();
            String line;
            String lineEnding = "";
            bufferedReader = new BufferedReader(new FileReader(fileName));
            for (line = bufferedReader.readLine(); line != null; line = bufferedReader.readLine()) {
                stringBuilder.append(lineEnding).append(line);
                lineEnding = "\n";
            }
            return stringBuilder.toString();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * "app:remote" gives "app" and a name with no colon comes back unchanged. "app:" splits to one
     * part and "a:b:c" to three, and both give null, as does an empty name.
     */
    private static String stripProcessSuffix(String processName) {
        try {
            if (TextUtils.isEmpty(processName)) {
                return null;
            }

            if (!processName.contains(":")) {
                return processName;
            }

            String[] split = processName.split(":");
            if (split.length == 2) {
                // 取前面的进程名称（主进程可能的包名），作为比较对象的进程名称
                return split[0];
            }
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }
        return null;
    }

    /**
     * API 27及以下版本，检测是否有未stopped的activity；API 27以上版本不再判断activity，直接返回true
     * <p>
     * 通过反射获取android.app.ActivityThread的成员变量mActivities（HashMap或ArrayMap），
     * 再读取android.app.ActivityThread.ActivityClientRecord的成员变量stopped来判断activity状态。
     *
     * @return true，API 27以上版本、有未stopped的activity或无法判断；false，所有activity都已stopped
     */
    public static boolean hasRunningActivity() {
        boolean hasRunningInForeground = true; // 默认为true，无法判断时按前台处理
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
                // android P及之后版本，不再做前台Activity限制
                return true;
            }

            // Every step below is reflection on a hidden class. Any failure falls through to the
            // default of true.
            Class activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread")
                    .invoke(activityThreadClass);
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);

            Class activityClientRecordClass = null;
            // Nested record class found by name substring. If none is found, the result stays at
            // the default.
            for (final Class clz : activityThreadClass.getDeclaredClasses()) {
                if (clz.getName().contains("ActivityClientRecord")) {
                    activityClientRecordClass = clz;
                    break;
                }
            }

            Map activities = null;
            // mActivities is a HashMap before API 19 and an ArrayMap from 19 on; both are read as
            // Maps.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                activities = (HashMap) activitiesField.get(activityThread);
            } else {
                activities = (ArrayMap) activitiesField.get(activityThread);
            }

            // 反射获取android.app.ActivityThread.ActivityClientRecord的成员变量stopped是否是true，来判断app是否在前台显示
            if (activityClientRecordClass != null) {
                for (Object activityRecord : activities.values()) {
                    Field stopped = activityClientRecordClass.getDeclaredField("stopped");
                    stopped.setAccessible(true);
                    if (!(boolean) stopped.get(activityRecord)) {
                        return true;
                    }
                }
                // Reached only when every record is stopped, including when there are none.
                hasRunningInForeground = false;
            }
        } catch (Throwable th) {
            ErrorLogger.log(th);
        }
        return hasRunningInForeground;
    }

    /**
     * API 27及以下版本，获取未stopped的activity；API 27以上版本不再判断activity，直接返回null
     * <p>
     * 通过反射获取android.app.ActivityThread的成员变量mActivities（HashMap或ArrayMap），
     * 再读取android.app.ActivityThread.ActivityClientRecord的成员变量stopped来判断activity状态。
     *
     * @return 未stopped的activity；API 27以上版本、没有这样的activity或出错时返回null
     */
    public static Activity getRunningActivity() {
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
                // android P及之后版本，不再做前台Activity限制
                return null;
            }

            Class activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread")
                    .invoke(activityThreadClass);
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);

            Class activityClientRecordClass = null;
            for (final Class clz : activityThreadClass.getDeclaredClasses()) {
                if (clz.getName().contains("ActivityClientRecord")) {
                    activityClientRecordClass = clz;
                    break;
                }
            }

            Map activities = null;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                activities = (HashMap) activitiesField.get(activityThread);
            } else {
                activities = (ArrayMap) activitiesField.get(activityThread);
            }

            // 反射获取android.app.ActivityThread.ActivityClientRecord的成员变量stopped是否是true，来判断app是否在前台显示
            if (activityClientRecordClass != null) {
                // Returns the first record that is not stopped, in map iteration order.
                for (Object activityRecord : activities.values()) {
                    Field stopped = activityClientRecordClass.getDeclaredField("stopped");
                    stopped.setAccessible(true);
                    if (!(boolean) stopped.get(activityRecord)) {
                        // app在前台显示时，获取activity实例
                        Field activityField = activityClientRecordClass.getDeclaredField("activity");
                        activityField.setAccessible(true);
                        return (Activity) activityField.get(activityRecord);
                    }
                }
            }
        } catch (Throwable th) {
            ErrorLogger.log(th);
        }
        return null;
    }

    /**
     * Like hasRunningActivity but checks paused, so true needs a resumed activity rather than just
     * a started one. Above API 27 it is always true.
     */
    public static boolean hasResumedActivity() {
        boolean hasRunningInForeground = true; // 默认为true，无法判断时按前台处理
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
                // android P及之后版本，不再做前台Activity限制
                return true;
            }

            Class activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread")
                    .invoke(activityThreadClass);
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);

            Class activityClientRecordClass = null;
            for (final Class clz : activityThreadClass.getDeclaredClasses()) {
                if (clz.getName().contains("ActivityClientRecord")) {
                    activityClientRecordClass = clz;
                    break;
                }
            }

            Map activities = null;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                activities = (HashMap) activitiesField.get(activityThread);
            } else {
                activities = (ArrayMap) activitiesField.get(activityThread);
            }

            // 反射获取android.app.ActivityThread.ActivityClientRecord的成员变量paused是否是true，来判断activity是否处于resumed状态
            if (activityClientRecordClass != null) {
                for (Object activityRecord : activities.values()) {
                    Field paused = activityClientRecordClass.getDeclaredField("paused");
                    paused.setAccessible(true);
                    if (!(boolean) paused.get(activityRecord)) {
                        return true;
                    }
                }
                // Every record is paused, or there are none.
                hasRunningInForeground = false;
            }
        } catch (Throwable th) {
            ErrorLogger.log(th);
        }
        return hasRunningInForeground;
    }

    /**
     * 获取当前未paused的activity
     */
    public static Activity getResumedActivity() {
        try {
            // Above API 27 this returns null, while the has checks return true there.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
                // android P及之后版本，不再做前台Activity限制
                return null;
            }

            Class activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread")
                    .invoke(activityThreadClass);
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);

            Class activityClientRecordClass = null;
            for (final Class clz : activityThreadClass.getDeclaredClasses()) {
                if (clz.getName().contains("ActivityClientRecord")) {
                    activityClientRecordClass = clz;
                    break;
                }
            }

            Map activities = null;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                activities = (HashMap) activitiesField.get(activityThread);
            } else {
                activities = (ArrayMap) activitiesField.get(activityThread);
            }

            // 反射获取android.app.ActivityThread.ActivityClientRecord的成员变量paused是否是true，来判断activity是否处于resumed状态
            if (activityClientRecordClass != null) {
                for (Object activityRecord : activities.values()) {
                    Field paused = activityClientRecordClass.getDeclaredField("paused");
                    paused.setAccessible(true);
                    if (!(boolean) paused.get(activityRecord)) {
                        // 获取activity实例
                        Field activityField = activityClientRecordClass.getDeclaredField("activity");
                        activityField.setAccessible(true);
                        return (Activity) activityField.get(activityRecord);
                    }
                }
            }
        } catch (Throwable th) {
            ErrorLogger.log(th);
        }
        return null;
    }

    /**
     * 注册Activity的生命周期回调函数
     */
    public static void registerLifecycle(Application app) {
        try {
            ActivityTracker.registerCallbacks(app);
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }
    }
}
