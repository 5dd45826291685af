/*
 * Builds a JSON snapshot of running third-party apps and the memory they use. collectRunningApps
 * makes an instance and calls buildAppList, which groups processes by package name. It reads the
 * activity manager's running processes first, then its started services, and scans /proc only if
 * both give nothing. A shared map from package name to AppEntry keeps one entry per package while
 * pids from each source build up in it, and a parallel list keeps the order in which entries first
 * appeared. Entries are then filtered through the package manager and given a summed PSS figure
 * before being written as {"apps":[{"pkg","mem"}, ...]}.
 */
package com.baidu.tvshield.environment;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Debug;
import android.os.Process;

import com.baidu.tvshield.util.ErrorLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 文件描述：应用信息收集类
 */
public class RunningAppCollector {

    /**
     * 收集正在运行的应用程序
     */
    public static JSONObject collectRunningApps(final Context context) {
        // Stays null only if building the JSON throws; a normal run always returns an object
        // holding an "apps" array, possibly empty.
        JSONObject result = null;
        try {
            JSONArray jarray = new JSONArray();
            RunningAppCollector collector = new RunningAppCollector();

            List<AppEntry> apps = collector.buildAppList(context);
            // buildAppList returns null after an internal failure and an empty list when nothing
            // was found; both produce an empty array.
            if (apps != null && apps.size() > 0) {
                for (AppEntry app : apps) {
                    JSONObject jobj = new JSONObject();

                    jobj.put("pkg", app.packageName);
                    // The summed total PSS in kilobytes, or 0 when no activity manager could be
                    // obtained.
                    jobj.put("mem", app.memory);
                    jarray.put(jobj);
                }
            }

            result = new JSONObject();
            result.put("apps", jarray);
        } catch (Throwable e) {
            ErrorLogger.logError(e);
        }
        return result;
    }

    /**
     * 创建应用程序列表
     */
    private List<AppEntry> buildAppList(Context context) {
        List<AppEntry> result = null;
        try {
            // The map finds an existing entry for a package in any of the three sources; the list
            // keeps first-seen order, so output follows the process list first and then the
            // services.
            HashMap<String, AppEntry> map = new HashMap<String, AppEntry>();
            List<AppEntry> apps = new ArrayList<AppEntry>();

            addFromProcesses(context, map, apps);
            addFromServices(context, map, apps);

            // The /proc scan is only a fallback, used when neither the process list nor the
            // service list produced any entry.
            if ((apps == null) || (apps.size() == 0)) {
                addFromProcFs(context, map, apps);
            }

            if ((apps == null) || (apps.size() == 0)) {
                // Returns the empty list here, not null, so the caller writes an empty array.
                return apps;
            }

            ActivityManager am = getActivityManager(context);

            PackageManager pm = getPackageManagerSafe(context);

            result = new ArrayList<AppEntry>();
            for (AppEntry app : apps) {
                // Without a package manager the loop breaks on its first pass, leaving the result
                // empty.
                if (pm != null) {
                    PackageInfo pi = null;
                    try {
                        pi = pm.getPackageInfo(app.packageName, 0);
                    } catch (NameNotFoundException e) {
                        e.printStackTrace();
                        // Packages the package manager cannot resolve are dropped from the result.
                        continue;
                    }

                    // FLAG_SYSTEM is bit 0, so this test is true exactly when the system flag is
                    // set, and system apps are left out.
                    if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1) {
                        continue;
                    }

                    if (am != null) {
                        // Without an activity manager the entry keeps memory 0 but is still
                        // listed.
                        app.memory = getProcessPssTotal(am, app.pids);
                    }

                    result.add(app);
                } else {
                    break;
                }
            }
        } catch (Throwable e) {
            ErrorLogger.logError(e);
        }
        return result;
    }

    private void addFromProcesses(Context context, HashMap<String, AppEntry> map,
                                  List<AppEntry> apps) {
        try {
            ActivityManager activityManager = getActivityManager(context);

            List<RunningAppProcessInfo> processes = getRunningProcesses(activityManager);
            if (processes == null || processes.size() <= 0) {
                return;
            }

            AppEntry app;
            for (RunningAppProcessInfo process : processes) {
                // Processes running under a system uid, below the first application uid, are
                // skipped.
                if (process.uid < Process.FIRST_APPLICATION_UID) {
                    continue;
                }

                String packageName = resolveProcessPackage(process);

                app = map.get(packageName);
                if (app == null) {
                    app = new AppEntry();
                    app.packageName = packageName;
                }

                if (!app.pids.contains(process.pid)) {
                    app.pids.add(process.pid);
                }

                // Putting an already-mapped entry again changes nothing; the contains check below
                // stops the same entry from entering the list twice, comparing by identity since
                // AppEntry has no equals.
                map.put(packageName, app);

                if (!apps.contains(app)) {
                    apps.add(app);
                }
            }
        } catch (Throwable e) {
            ErrorLogger.logError(e);
        }
    }

    private void addFromServices(Context context, HashMap<String, AppEntry> map,
                                 List<AppEntry> apps) {
        try {
            ActivityManager activityManager = getActivityManager(context);
            // Asks for at most 100 services.
            List<RunningServiceInfo> services = getRunningServices(activityManager, 100);
            if (services == null || services.size() <= 0) {
                return;
            }

            AppEntry app;
            for (RunningServiceInfo service : services) {
                if (!service.started) {
                    continue;
                }

                // Only started services that are not restarting and run under an application uid
                // count.
                if ((service.restarting <= 0) && (service.uid >= Process.FIRST_APPLICATION_UID)) {
                    // The package comes from the service's component name, not from the process.
                    String packageName = service.service.getPackageName();

                    app = map.get(packageName);
                    if (app == null) {
                        app = new AppEntry();
                        app.packageName = packageName;
                    }

                    if (!app.pids.contains(service.pid)) {
                        app.pids.add(service.pid);
                    }

                    map.put(packageName, app);

                    if (!apps.contains(app)) {
                        apps.add(app);
                    }
                }
            }
        } catch (Throwable e) {
            ErrorLogger.logError(e);
        }
    }

    private void addFromProcFs(Context context, HashMap<String, AppEntry> map,
                               List<AppEntry> apps) {
        try {
            ArrayList<ProcessEntry> procs = listProcPackages(context);

            if ((procs == null) || (procs.size() <= 0)) {
                return;
            }

            AppEntry app;
            for (ProcessEntry entry : procs) {
                if (entry.uid < Process.FIRST_APPLICATION_UID) {
                    continue;
                }

                app = map.get(entry.packageName);
                if (app == null) {
                    app = new AppEntry();
                    app.packageName = entry.packageName;
                }

                if (!app.pids.contains(entry.pid)) {
                    app.pids.add(entry.pid);
                }

                map.put(entry.packageName, app);

                if (!apps.contains(app)) {
                    apps.add(app);
                }
            }
        } catch (Throwable e) {
            ErrorLogger.logError(e);
        }
    }

    private ArrayList<ProcessEntry> listProcPackages(Context context) {
        ArrayList<ProcessEntry> result = null;
        try {
            result = new ArrayList<ProcessEntry>();

            File procDir = new File("/proc");
            // Each numeric directory under /proc is one process.
            File[] procFiles = procDir.listFiles();
            for (File file : procFiles) {
                if (!file.isDirectory()) {
                    continue;
                }

                try {
                    // Non-numeric names such as "self" throw here; the inner handler logs the
                    // error and moves on to the next entry.
                    int pid = Integer.parseInt(file.getName());

                    String pidStat = readFileText(
                            String.format(Locale.ENGLISH, "/proc/%d/stat", pid));
                    if (pidStat == null) {
                        continue;
                    }

                    // The first space-separated field of the stat file is compared with the
                    // directory's pid, and entries where they differ are skipped.
                    int ppid = Integer.parseInt(pidStat.split(" ")[0]);
                    if (pid != ppid) {
                        continue;
                    }

                    String pidStatus = readFileText(
                            String.format(Locale.ENGLISH, "/proc/%d/status", pid));
                    if (pidStatus == null) {
                        continue;
                    }

                    int uid = -1;
                    // The uid comes from the first "Uid:" line, whose first value is the real uid;
                    // it stays -1 when no such line exists.
                    String[] status = pidStatus.split("\n");
                    for (String line : status) {
                        String[] tokens = line.trim().split("\\s+");
                        if ("Uid:".equals(tokens[0])) {
                            uid = Integer.parseInt(tokens[1]);
                            break;
                        }
                    }
                    PackageManager pm = getPackageManagerSafe(context);
                    String[] packages = null;
                    if (pm != null) {
                        packages = pm.getPackagesForUid(uid);
                    }
                    // Only uids that map to exactly one package are kept, so processes with shared
                    // uids, or with uid -1, are dropped.
                    if (packages != null && (packages.length == 1) && (uid >= Process.FIRST_APPLICATION_UID)) {
                        ProcessEntry process = new ProcessEntry(pid, uid, packages[0]);
                        result.add(process);
                    }
                } catch (Throwable e) {
                    ErrorLogger.logError(e);
                }
            }
        } catch (Throwable e) {
            ErrorLogger.logError(e);
        }
        return result;
    }

    private List<RunningAppProcessInfo> getRunningProcesses(ActivityManager am) {
        List<RunningAppProcessInfo> result = null;
        try {
            if (am != null) {
                result = am.getRunningAppProcesses();
            }
        } catch (Throwable e) {
            ErrorLogger.logError(e);
        }

        // Never returns null, so callers only need the size check.
        if (result == null) {
            result = new ArrayList<RunningAppProcessInfo>();
        }

        return result;
    }

    private List<RunningServiceInfo> getRunningServices(ActivityManager am, int count) {
        List<RunningServiceInfo> result = null;
        try {
            if (am != null) {
                result = am.getRunningServices(count);
            }
        } catch (Throwable e) {
            ErrorLogger.logError(e);
        }

        if (result == null) {
            result = new ArrayList<RunningServiceInfo>();
        }

        return result;
    }

    /**
     * A pkgList entry equal to the process name wins; otherwise the last entry is used, and the
     * process name is kept only when pkgList is null or empty. Example: process "com.a:remote"
     * with pkgList ["com.a"] gives "com.a".
     */
    private String resolveProcessPackage(RunningAppProcessInfo appProcess) {
        String result = appProcess.processName;
        String pkg = null;
        String[] packages = appProcess.pkgList;
        if (packages != null) {
            for (String name : packages) {
                pkg = name;
                if (name.equals(result)) {
                    break;
                }
            }
        }

        if (pkg != null) {
            result = pkg;
        }

        return result;
    }

    /**
     * Joins lines with '\n' and adds no trailing newline; returns null when the file cannot be
     * opened or read, which the /proc scan treats as a skipped process.
     */
    private String readFileText(String filePath) {
        FileInputStream fis = null;

        try {
            fis = new FileInputStream(filePath);

            BufferedReader reader = new BufferedReader(new InputStreamReader(fis, "UTF-8"));

            StringBuilder builder = new StringBuilder();
            boolean firstLine = true;

            String line;
            while ((line = reader.readLine()) != null) {
                if (firstLine) {
                    firstLine = false;
                } else {
                    builder.append('\n');
                }
                builder.append(line);
            }
            return builder.toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }

        return null;
    }

    /**
     * Any failure is swallowed and null returned; callers check for null.
     */
    private PackageManager getPackageManagerSafe(Context context) {
        PackageManager result = null;
        try {
            result = context.getPackageManager();
        } catch (Throwable e) {
        }
        return result;
    }

    private ActivityManager getActivityManager(Context context) {
        ActivityManager am = null;
        try {
            am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        } catch (Throwable e) {
        }

        return am;
    }

    /*
    *  获取进程内存占用总数
    *
    *  @param pids 进程id
    *  @return kb
    * */
    private int getProcessPssTotal(ActivityManager am, List<Integer> pids) {
        // Copies the pids into an int array and sums the total PSS reported for each. Example:
        // pids [1200, 1305] reporting 3000 and 500 KB give 3500.
        int pss = 0;
        if (pids != null) {
            int[] kbs;
            int size = pids.size();

            int[] pidArr = new int[pids.size()];
            for (int i = 0; i < size; i++) {
                pidArr[i] = pids.get(i);
            }

            kbs = getProcessPss(am, pidArr);

            for (int i = 0; i < kbs.length; i++) {
                pss += kbs[i];
            }
        }

        return pss;
    }

    private int[] getProcessPss(ActivityManager am, int pids[]) {
        // One MemoryInfo comes back per pid, in the same order; a null or empty result sums to 0.
        Debug.MemoryInfo[] mis = am.getProcessMemoryInfo(pids);
        if (mis == null || mis.length == 0) {
            return new int[0];
        }
        int[] pss = new int[mis.length];
        for (int i = 0; i < mis.length; i++) {
            pss[i] = mis[i].getTotalPss();
        }

        return pss;
    }


    /**
     * One /proc process with its uid and the single package that uid maps to.
     */
    private static class ProcessEntry {
        int pid;
        int uid;
        String packageName;

        public ProcessEntry(int pid, int uid, String packageName) {
            this.pid = pid;
            this.uid = uid;
            this.packageName = packageName;
        }
    }

    /**
     * One package; its pids list holds no duplicates because every add is guarded by a contains
     * check.
     */
    public static class AppEntry {
        public String packageName;
        public int memory;
        public ArrayList<Integer> pids = new ArrayList<Integer>();
    }
}
