/*
 * Gathers installed packages, compares them with app records cached in a local database, and
 * reports new, changed, removed or all apps as JSON batches through ErrorLogger. scheduleInit
 * posts runInit on the background handler after a delay read from prefs. runInit checks policy and
 * option gates and fills the shared static packageNames set; startCollect then takes the
 * collecting flag, and collectByMode waits for CPU and RAM levels before calling collectPackages.
 * In first or full mode, collectPackages reports the whole list at once; otherwise it queues
 * per-app changes in pendingEntries, which queueRecord sends in batches of ten. scanAppsAsync is a
 * separate path: it rebuilds the list from packageNames, reports non-system apps and schedules its
 * own rescan alarm.
 */
package com.baidu.tvshield.x0.policy;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Process;
import android.text.TextUtils;
import android.util.Pair;

import com.baidu.tvshield.x0.EngineImpl;
import com.baidu.tvshield.x0.MyApplication;
import com.baidu.tvshield.database.DnsCacheDatabase;
import com.baidu.tvshield.core.storage.ShieldPrefs;
import com.baidu.tvshield.util.AlarmScheduler;
import com.baidu.tvshield.x0.util.AppRecord;
import com.baidu.tvshield.util.BackgroundThread;
import com.baidu.tvshield.util.DeviceStats;
import com.baidu.tvshield.util.ErrorLogger;
import com.baidu.tvshield.util.ErrorReporter;
import com.baidu.tvshield.util.Log2;
import com.baidu.tvshield.util.ReportRequest;
import com.baidu.tvshield.executor.PriorityTask;
import com.baidu.tvshield.executor.TaskExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lazily created singleton. Per-run state such as pendingEntries, hasPending and collecting lives
 * on the instance, while packageNames is static and shared with the static listInstalledApps.
 */
public final class AppScanner {

    /**
     * Process name cached on first use by buildJson and reused as field "25" in every later
     * record.
     */
    public static String processTag = "";
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile AppScanner instance;
    /**
     * Names that scanAppsAsync re-queries, filled by loadCachedKeys and runInit. All additions and
     * the iteration in listInstalledApps lock on this set itself, so it must not be reassigned.
     */
    private static Set<String> packageNames = new HashSet<>();
    private ShieldPrefs settings;
    /**
     * Guards against overlapping collections. startCollect claims it by compare-and-set,
     * collectPackages sets it again itself, and failed resource checks and collectPackages' exits
     * clear it.
     */
    private AtomicBoolean collecting = new AtomicBoolean(false);
    /**
     * True once any entry has been queued in the current run. queueRecord reads it so an empty
     * flush reports status 3 only when nothing was queued at all. collectPackages resets it after
     * its final flush.
     */
    private boolean hasPending = false;
    /**
     * Both values come from loadLimits and are written as fields "22" and "23" when PolicyHelper
     * reports the feature enabled.
     */
    private int scanLevel = 0;
    private int scanFlag = 0;
    /**
     * Duration of the last getInstalledPackages call in collectPackages. Because it is a field, a
     * fetch that throws keeps the previous value, and that value still drives the over-5000 ms
     * check.
     */
    private long listFetchMillis = 0;
    /**
     * Time taken by listInstalledApps plus self-removal in scanAppsAsync, compared with the
     * scan-warn threshold to pick the next alarm interval.
     */
    private long lastQueryMillis = 0;
    /**
     * Shared request header for all reports except scanAppsAsync's. ensureReportInfo refreshes it
     * before reporting.
     */
    private ReportRequest reportInfo;
    /**
     * Queued (app, type) pairs. The capacity of 10 matches the flush size in queueRecord.
     */
    private ArrayList<Pair<AppInfo2, String>> pendingEntries = new ArrayList<>(10);
    private Context appContext;

    /**
     * loadLimits and the request fill run before settings is assigned, so nothing in this
     * constructor may use settings before the last line.
     */
    private AppScanner(Context context) {
        this.appContext = context;
        reportInfo = new ReportRequest();
        loadLimits();
        ErrorReporter.fillReportRequest(appContext, "plc06", 6, reportInfo);
        settings = new ShieldPrefs(context);
    }

    /**
     * Rebuilds the request if it is null and refills it on every call, so each report uses freshly
     * filled values. Failures are only logged, so callers still send whatever the request holds.
     */
    private void ensureReportInfo() {
        try {
            if (reportInfo == null)
                reportInfo = new ReportRequest();
            ErrorReporter.fillReportRequest(appContext, "plc06", 6, reportInfo);
        } catch (Throwable t) {
            ErrorLogger.logError(t);
        }
    }

    /**
     * Only the context passed on the very first call is kept; contexts passed later are ignored.
     */
    public static AppScanner getInstance(Context ctx) {
        if (instance == null) {
            synchronized (AppScanner.class) {
                if (instance == null) {
                    instance = new AppScanner(ctx);
                }
            }
        }
        return instance;
    }

    /**
     * The first-time flag chooses which minute setting applies. For example, 5 minutes gives 5 ×
     * 60 × 1000 = 300000 ms. Zero or negative values leave the delay at 0, so runInit is posted to
     * run at once. runInit runs on the BackgroundThread handler, so its resource waits and sleeps
     * block that thread.
     */
    public void scheduleInit(final boolean fullCollect) {
        long delayMillis = 0;
        try {
            ShieldPrefs prefs = new ShieldPrefs(appContext);
            if (prefs.getGAFt()) {
                int mins = prefs.getAlFirstCltDlTime();
                if (mins > 0) {
                    delayMillis = mins * 60 * 1000;
                }
            } else {
                int mins = prefs.getAlNotFirstCltDlTime();
                if (mins > 0) {
                    delayMillis = mins * 60 * 1000;
                }
            }
            BackgroundThread.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    runInit(fullCollect);
                }
            }, delayMillis);
        } catch (Throwable t) {
            ErrorLogger.logError(t);
        }
    }

    /**
     * Synchronized, so two posted inits run one after the other instead of interleaving. The gates
     * come first, then the name set is filled, and only then is a collection attempted.
     */
    private synchronized void runInit(boolean isFullCollect) {
        try {
            Log2.debug("initInner isFullCollect:" + isFullCollect);
            ErrorLogger.recordEvent(appContext, "610", "");
            // When the feature is on and the recent-package report returns true, this run ends
            // before the skip check or any collection.
            if (PolicyHelper.isFeatureEnabled(appContext)) {
                if (PolicyHelper.reportRecentForeignPackage(appContext)) {
                    return;
                }
            }
            // A skipped run also clears the package stored by PolicyHelper.
            if (shouldSkip(settings)) {
                PolicyHelper.clearStoredPackage(appContext);
                return;
            }
            ErrorLogger.recordEvent(appContext, "619", "");
            // Cached hashes are decoded into packageNames first. The PackageManager listing below
            // is used only when the cache gave no names at all.
            loadCachedKeys(appContext);
            if (packageNames != null && packageNames.size() == 0) {
                PackageManager pm = appContext.getPackageManager();
                List<PackageInfo> pkgList = pm.getInstalledPackages(PackageManager.GET_PERMISSIONS | PackageManager.GET_DISABLED_COMPONENTS);
                synchronized (packageNames) {
                    for (PackageInfo pkg : pkgList) {
                        packageNames.add(pkg.packageName);
                    }
                }
            }
            startCollect(isFullCollect);
        } catch (Throwable t) {
            ErrorLogger.logError(t);
            ErrorLogger.recordEvent(appContext, "612", "");
        }
    }

    /**
     * Claims the collecting flag and picks threshold mode from the first-collection pref. Any
     * exception is logged without touching the flag.
     */
    private void startCollect(boolean isFullCollect) {
        try {
            ErrorLogger.recordEvent(appContext, "615", "");
            // Only one collection may run at a time. A resource check that fails and every exit
            // path in collectPackages clear this flag, but its early return when neither app
            // option is set leaves the flag as it was.
            if (!collecting.compareAndSet(false, true)) {
                return;
            }
            ErrorLogger.recordEvent(appContext, "620", "");
            // This pref stays true until a collectPackages run completes its non-full path, so
            // failed or early-ended runs keep using the first-collection thresholds.
            if (settings.getAlIsFirstClt()) {
                collectByMode(true, isFullCollect);
                ErrorLogger.recordEvent(appContext, "630", "");
            } else {
                collectByMode(false, isFullCollect);
                ErrorLogger.recordEvent(appContext, "631", "");
            }
        } catch (Throwable t) {
            ErrorLogger.logError(t);
        }
    }

    /**
     * Returns true (skip) when policy plc06 is disabled, when both app options are off, or on any
     * exception, so errors stop collection.
     */
    private boolean shouldSkip(ShieldPrefs prefs) {
        try {
            boolean isSecondApp = prefs.getAlIsSecondAppOp();
            boolean isPrimaryApp = prefs.getAlIsPrimaryAppOp();
            ErrorLogger.recordEvent(appContext, "130", "");
            if (!ErrorLogger.isPolicyEnabled(appContext, "plc06", false)) {
                ErrorLogger.recordEvent(appContext, "131", "");
                return true;
            }
            if (!isSecondApp && !isPrimaryApp) {
                ErrorLogger.recordEvent(appContext, "132", "");
                return true;
            }
            return false;
        } catch (Throwable t) {
            ErrorLogger.logError(t);
            return true;
        }
    }

    /**
     * The status values sent at the call sites shown here are: 0 when collectPackages throws, 1
     * when the resource wait fails, 2 for a null or empty list, and 3 when a final flush finds
     * nothing queued.
     */
    private void reportStatus(int status) {
        try {
            ensureReportInfo();
            ErrorLogger.sendStatus(appContext, reportInfo, "1001005", status);
        } catch (Throwable t) {
            ErrorLogger.logError(t);
        }
    }

    /**
     * Runs the matching resource wait and collects only if it succeeds. Each outcome is logged
     * with its own event code per mode.
     */
    private void collectByMode(boolean isFirstMode, boolean isFullCollect) {
        try {
            boolean resourceOk = false;
            if (isFirstMode) {
                ErrorLogger.recordEvent(appContext, "623", "");
                resourceOk = awaitPrimaryResources();
            } else {
                ErrorLogger.recordEvent(appContext, "627", "");
                resourceOk = awaitSecondaryResources();
            }
            if (resourceOk) {
                if (isFirstMode) {
                    ErrorLogger.recordEvent(appContext, "632", "");
                } else {
                    ErrorLogger.recordEvent(appContext, "634", "");
                }
                collectPackages(isFullCollect);
            } else {
                if (isFirstMode) {
                    ErrorLogger.recordEvent(appContext, "633", "");
                } else {
                    ErrorLogger.recordEvent(appContext, "635", "");
                }
                // A failed wait reports status 1 and releases the flag, so a later scheduled run
                // can try again.
                reportStatus(1);
                collecting.set(false);
            }
        } catch (Throwable t) {
            ErrorLogger.logError(t);
            ErrorLogger.recordEvent(appContext, "628", "");
        }
    }

    /**
     * Checks once, then up to maxRetry more times, sleeping retryInterval seconds after each
     * failed check. With maxRetry 3 and interval 10, there are at most 4 checks and 30 seconds
     * asleep before returning false. An interrupt or any other exception also returns false.
     */
    private boolean awaitPrimaryResources() {
        try {
            int cpuThreshold = settings.getAlFirstCltCpuAlCount();
            int ramThreshold = settings.getAlFirstCltRamAlCount();
            int maxRetry = settings.getAlFirstCltFailRtCount();
            int retryInterval = settings.getAlFirstCltFailRtCountItl();
            int cpuNow = DeviceStats.getCpuLevel();
            int ramNow = DeviceStats.getRamLevel(appContext);
            if (cpuNow >= cpuThreshold && ramNow >= ramThreshold) {
                return true;
            }
            for (int i = 0; i < maxRetry; i++) {
                cpuNow = DeviceStats.getCpuLevel();
                ramNow = DeviceStats.getRamLevel(appContext);
                if (cpuNow >= cpuThreshold && ramNow >= ramThreshold) {
                    return true;
                }
                Thread.sleep(retryInterval * 1000);
            }
        } catch (Throwable t) {
            ErrorLogger.logError(t);
        }
        return false;
    }

    /**
     * Same retry scheme as awaitPrimaryResources, using the not-first-collection thresholds and
     * retry settings.
     */
    private boolean awaitSecondaryResources() {
        try {
            int cpuThreshold = settings.getAlNotFirstCltCpuAlCount();
            int ramThreshold = settings.getAlNotAlFirstCltRamAlCount();
            int maxRetry = settings.getAlNotFirstCltFailRtCount();
            int retryInterval = settings.getAlNotFirstCltFailRtItl();
            int cpuNow = DeviceStats.getCpuLevel();
            int ramNow = DeviceStats.getRamLevel(appContext);
            if (cpuNow >= cpuThreshold && ramNow >= ramThreshold) {
                return true;
            }
            for (int i = 0; i < maxRetry; i++) {
                cpuNow = DeviceStats.getCpuLevel();
                ramNow = DeviceStats.getRamLevel(appContext);
                if (cpuNow >= cpuThreshold && ramNow >= ramThreshold) {
                    return true;
                }
                Thread.sleep(retryInterval * 1000);
            }
        } catch (Throwable t) {
            ErrorLogger.logError(t);
        }
        return false;
    }

    /**
     * Runs on the TaskExecutor, not on the background handler, and is gated by policy plc34, which
     * defaults to enabled. It does not use the collecting flag, so it can overlap a collection.
     */
    public void scanAppsAsync() {
        TaskExecutor.getInstance().execute(new PriorityTask() {
            @Override
            public void doRun() {
                try {
                    if (!ErrorLogger.isPolicyEnabled(appContext, "plc34", true)) {
                        return;
                    }
                } catch (Throwable t) {
                    ErrorLogger.logError(t);
                    return;
                }
                List<PackageInfo> pkgList = null;
                try {
                    try {
                        long queryStart = System.currentTimeMillis();
                        PackageManager pm = appContext.getPackageManager();
                        // The list comes from the cached packageNames, not from a full
                        // PackageManager listing. Names that no longer resolve are dropped inside
                        // listInstalledApps.
                        pkgList = AppScanner.listInstalledApps(appContext, pm, PackageManager.GET_DISABLED_COMPONENTS);
                        if (System.currentTimeMillis() - queryStart > 1000) {
                            //同步获取列表耗时过长
                            ErrorLogger.recordEvent(appContext, "1012", "");
                        }
                        //删除自身
                        Iterator<PackageInfo> iterator = pkgList.iterator();
                        // Only the first entry matching this app's own package is removed.
                        while (iterator.hasNext()) {
                            PackageInfo pkg = iterator.next();
                            if (pkg != null && pkg.packageName.equals(appContext.getPackageName())) {
                                iterator.remove();
                                break;
                            }
                        }

                        long queryEnd = System.currentTimeMillis();
                        lastQueryMillis = queryEnd - queryStart;

                    } catch (Throwable t) {
                        ErrorLogger.logError(t);
                    }
                    // An empty result resets the notify interval to 24 and schedules the rescan
                    // after getPaoOnWf hours. For example, 12 gives 12 × 3600000 = 43200000 ms.
                    if (pkgList == null || pkgList.size() == 0) {
                        int interval = settings
                                .getPaoOnWf();
                        settings.setPaoOnNtfsj(24);
                        AlarmScheduler.scheduleAlarm(appContext, "com.baidu.tvshield.x0.fals.action",
                                interval * 3600000L, 1);
                    } else {
                        // The threshold is in seconds and is compared in milliseconds. For
                        // example, 3 makes any query over 3000 ms count as slow.
                        int scanWarnSeconds = settings.getPaoOnOvtsj();

                        //设置重新扫描时间
                        if (lastQueryMillis > scanWarnSeconds * 1000) {
                            //本次获取列表耗时超过阈值
                            int ts = settings
                                    .getPaoOnNtfsj();
                            // The alarm uses the stored interval before advancing it. Successive
                            // slow runs therefore wait 24 h, then 72 h, then 168 h every time
                            // after. Any other stored value is used unchanged and not advanced. A
                            // fast run resets the interval to 24.
                            AlarmScheduler.scheduleAlarm(appContext, "com.baidu.tvshield.x0.fals.action",
                                    ts * 3600000L, 1);
                            if (ts == 72) {
                                settings.setPaoOnNtfsj(168);// 扫描时间一周
                            } else if (ts == 24) {
                                settings.setPaoOnNtfsj(72);  // 扫描时间3天
                            }
                        } else {
                            int val = settings
                                    .getPaoOnWf();
                            settings.setPaoOnNtfsj(24);
                            AlarmScheduler.scheduleAlarm(appContext, "com.baidu.tvshield.x0.fals.action",
                                    val * 3600000L, 1);
                        }
                        // Taken before the map loop but first advanced after it. The for-each
                        // below never modifies the list, so this iterator stays valid for the
                        // removals.
                        Iterator<PackageInfo> iterator = pkgList.iterator();

                        JSONArray jarray = new JSONArray();
                        // Every non-system package starts at 0, and fillAppResults may change the
                        // values. Field "3" reads this map for each package.
                        HashMap<String, Integer> resultMap = new HashMap<String, Integer>();
                        for (PackageInfo pkg : pkgList) {
                            if (pkg != null && !TextUtils.isEmpty(pkg.packageName) && (pkg.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                                resultMap.put(pkg.packageName, 0);  //默认都添加为白包
                            }
                        }
                        ErrorLogger.fillAppResults(appContext, resultMap);
                        while (iterator.hasNext()) {
                            // Each package has its own try. An exception, including a missing map
                            // value, skips only that package without logging.
                            try {
                                PackageInfo pkg = iterator.next();
                                if (pkg == null || TextUtils.isEmpty(pkg.packageName)) {
                                    iterator.remove();
                                } else {
                                    if ((pkg.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                                        iterator.remove();
                                    } else {
                                        JSONObject jobj = new JSONObject();
                                        jobj.put("0", pkg.packageName);
                                        // Field "1" is "1" when FLAG_STOPPED is set and "0"
                                        // otherwise.
                                        jobj.put("1", Integer.toString(((pkg.applicationInfo.flags & ApplicationInfo.FLAG_STOPPED) == 0) ? 0 : 1));
                                        jobj.put("2", TextUtils.isEmpty(pkg.versionName) ? "" : pkg.versionName);
                                        jobj.put("3", resultMap.get(pkg.packageName).toString());
                                        jarray.put(jobj);
                                    }
                                }
                            } catch (Throwable t) {
                            }
                        }
                        // Uses its own request with version 0 instead of the shared reportInfo.
                        ReportRequest repInfo = new ReportRequest();
                        repInfo.appKey = EngineImpl.sAppkey;
                        repInfo.version = 0;
                        repInfo.engineName = MyApplication.engineName;
                        repInfo.loadVersion = EngineImpl.sLoadVersion;
                        ErrorLogger.sendReport(appContext, repInfo, jarray, "1001138");

                    }
                } catch (Throwable t) {
                    ErrorLogger.logError(t);
                }
            }
        });
    }

    /**
     * Public and also reachable without startCollect, so it sets the collecting flag itself. Only
     * its early return for both options off leaves the flag untouched.
     */
    public void collectPackages(boolean isFullCollect) {
        try {
            boolean isSecondApp = settings.getAlIsSecondAppOp();
            boolean isPrimaryApp = settings.getAlIsPrimaryAppOp();
            if (!isSecondApp && !isPrimaryApp) {
                return;
            }
            ErrorLogger.recordEvent(appContext, "637", "");
            collecting.set(true);
            ErrorLogger.recordEvent(appContext, "638", "");
            List<PackageInfo> pkgList = null;
            try {
                long start = System.currentTimeMillis();
                PackageManager pm = appContext.getPackageManager();
                // Unlike scanAppsAsync, this is a full listing that includes permissions. It is
                // filtered right after by the app options.
                pkgList = pm.getInstalledPackages(PackageManager.GET_PERMISSIONS | PackageManager.GET_DISABLED_COMPONENTS);
                listFetchMillis = System.currentTimeMillis() - start;
                if (listFetchMillis > 1000) {
                    //同步获取列表耗时过长
                    ErrorLogger.recordEvent(appContext, "1012", "");
                }
                filterByFlags(pkgList, isSecondApp, isPrimaryApp);
                ErrorLogger.recordEvent(appContext, "640", "");
            } catch (Throwable t) {
                ErrorLogger.logError(t);
                ErrorLogger.recordEvent(appContext, "641", "");
            }

            ErrorLogger.recordEvent(appContext, "642", "");
            ensureReportInfo();
            // State 3 (slow) takes precedence over 2 (empty) and 1 (normal). The slow counter is
            // capped at 3: a stored 2 becomes 3, and 3 stays 3. A slow but non-empty list still
            // goes on to collection.
            if (listFetchMillis > 5000) {
                //列表获取耗时超过5秒
                settings.setAlCltState(3);
                int count = settings.getAlCltACount();
                if (count < 3) {
                    count++;
                    settings.setAlCltACount(count);
                }
            } else if (pkgList == null || pkgList.size() == 0) {
                //获取列表为空
                settings.setAlCltState(2);
            } else {
                settings.setAlCltState(1);
                countSystemApps(pkgList);
            }
            if (pkgList == null) {
                ErrorLogger.recordEvent(appContext, "122", "");
                reportStatus(2);
                collecting.set(false);
                return;
            }
            if (pkgList.size() == 0) {
                ErrorLogger.recordEvent(appContext, "123", "");
                reportStatus(2);
                collecting.set(false);
                return;
            }
            ErrorLogger.recordEvent(appContext, "643", "");
            boolean isFirstCltMode = settings.getAlIsFirstClt();
            boolean isSecondFinished = settings.getAlIsSecondFin();
            // Keyed by package hash. Every matched package is removed from this map, so whatever
            // is left after the loop is a cached app not seen this run.
            Map<String, AppRecord> cachedApps = DnsCacheDatabase.getInstance(appContext).getAppNameMap();
            ArrayList<AppInfo2> records = new ArrayList<>();
            boolean hasCachedApps = (cachedApps != null) && (cachedApps.size() > 0);
            Iterator<PackageInfo> iterator = pkgList.iterator();
            // -1 未确定，1 出现该情况，0 已有正常处理的包
            int pkgNameMissing = -1;
            // pkgNameMissing ends as 1 only if at least one package threw and none was skipped or
            // processed. pkgHashMissing ends as 1 only if some package was skipped with an empty
            // hash and none was fully processed.
            int pkgHashMissing = -1;
            while (iterator.hasNext()) {
                PackageInfo pkg = iterator.next();
                try {
                    AppInfo2 info = null;
                    if (isFirstCltMode || isFullCollect) {
                        info = new AppInfo2(pkg, appContext, true);
                    } else {
                        info = new AppInfo2(pkg, appContext, false);
                    }
                    // A package without a name or signature hash is skipped. It still counts as
                    // handled for the name flag.
                    if (TextUtils.isEmpty(info.packageName) || TextUtils.isEmpty(info.signatureHash)) {
                        if (TextUtils.isEmpty(info.packageHash) && pkgHashMissing == -1) {
                            pkgHashMissing = 1;
                        }
                        pkgNameMissing = 0;
                        continue;
                    }
                    // In incremental mode, a known app with the same signature is queued as "5"
                    // only when its cached score is not already 2. A changed signature is queued
                    // as "1", and an uncached app as "3", all with score 2. In first or full mode
                    // each is added to records instead.
                    if (hasCachedApps && cachedApps.containsKey(info.packageHash)) {
                        AppRecord cached = cachedApps.get(info.packageHash);
                        if (info.signatureHash.equals(cached.signatureHash)) {
                            if (isFirstCltMode || isFullCollect) {
                                records.add(info);
                            } else {
                                if (cached.score != 2) {
                                    queueRecord(info, "5", false, 2);
                                }
                            }
                            cachedApps.remove(info.packageHash);
                        } else {
                            if (isFirstCltMode || isFullCollect) {
                                records.add(info);
                            } else {
                                queueRecord(info, "1", false, 2);
                            }
                            cachedApps.remove(info.packageHash);
                        }
                    } else {
                        if (isFirstCltMode || isFullCollect) {
                            records.add(info);
                        } else {
                            queueRecord(info, "3", false, 2);
                        }
                    }
                    pkgHashMissing = 0;
                    pkgNameMissing = 0;
                } catch (Throwable t) {
                    if (pkgNameMissing == -1) {
                        pkgNameMissing = 1;
                    }
                }
            }
            if (pkgNameMissing == 1) {
                ErrorLogger.recordEvent(appContext, "125", "");
            }
            if (pkgHashMissing == 1) {
                ErrorLogger.recordEvent(appContext, "126", "");
            }
            Log2.debug(" cur is " + isFullCollect);
            // A full collection reports with type "6", stamps its time and returns. It skips the
            // removed-app pass, the final flush and the first-collection bookkeeping below.
            if (records.size() > 0) {
                if (isFullCollect) {
                    reportRecords(records, "6");
                    settings.setFlLCltTime(System.currentTimeMillis());
                    collecting.set(false);
                    return;
                } else if (isFirstCltMode) {
                    reportRecords(records, "0");
                }
            }
            ErrorLogger.recordEvent(appContext, "645", "");
            // Cached apps not matched above are queued as removed ("2") only if their decoded name
            // is non-empty and the package is truly not installed. This excludes apps dropped by
            // filterByFlags or skipped for an empty signature.
            if (cachedApps != null && cachedApps.size() > 0) {
                for (Map.Entry<String, AppRecord> entry : cachedApps.entrySet()) {
                    try {
                        AppRecord cached = entry.getValue();
                        AppInfo2 info = new AppInfo2();
                        info.packageName = ErrorLogger.decodePackageName(cached.packageHash);
                        info.packageHash = cached.packageHash;
                        if (TextUtils.isEmpty(info.packageName) || ErrorReporter.isPackageInstalled(appContext, info.packageName)) {
                            continue;
                        }
                        try {
                            queueRecord(info, "2", false, 2);
                        } catch (Throwable t) {
                        }
                    } catch (Throwable t) {
                    }
                }
            }
            // Only incremental mode flushes here. In first mode, entries queued by the removed-app
            // pass stay in pendingEntries until a later queueRecord call reaches ten or flushes.
            if (!isFirstCltMode) {
                queueRecord(null, null, true, 0);
            }
            // Clearing the first-collection pref switches later runs to the not-first thresholds
            // and to incremental comparison.
            hasPending = false;
            settings.setAlIsFirstClt(false);
            settings.setAlLastCltTime(System.currentTimeMillis());
            ErrorLogger.recordEvent(appContext, "646", "");
            if (!isFirstCltMode && !isSecondFinished) {
                settings.setAlIsSecondFin(true);
            }
            collecting.set(false);
            PolicyHelper.recordCheckTime(appContext);
        } catch (Throwable t) {
            // Any uncaught failure resets pending state, releases the flag and reports status 0.
            hasPending = false;
            ErrorLogger.logError(t);
            collecting.set(false);
            reportStatus(0);
        }
    }

    /**
     * Sends all records as one report. Only type "0" (first collection) also stores each app in
     * the database with score 1. Full-collection type "6" leaves the database unchanged.
     */
    private void reportRecords(ArrayList<AppInfo2> records, String type) {
        try {
            if (records == null || records.size() == 0)
                return;
            JSONArray results = new JSONArray();
            ensureReportInfo();
            for (int i = 0; i < records.size(); i++) {
                AppInfo2 info = records.get(i);
                if (info == null)
                    continue;
                JSONObject obj = buildJson(info, type, 1, "1");
                results.put(obj);
                if (type.equals("0")) {
                    DnsCacheDatabase.getInstance(appContext).saveTvRecord(info.packageHash, info.signatureHash, 1, -1, -1, -1);
                }
            }
            ErrorLogger.sendReport(appContext, reportInfo, results, "1001005");
        } catch (Throwable t) {
            ErrorLogger.logError(t);
        }
    }

    /**
     * The flush happens before the new entry is added, so pendingEntries never exceeds ten. With
     * ten queued, an eleventh call sends those ten and then queues the new one. A null info only
     * flushes. This relies on reportInfo already being filled, which collectPackages does before
     * queuing.
     */
    private void queueRecord(AppInfo2 info, String type, boolean flush, int score) {
        try {
            if (info != null) {
                info.score = score;
            }
            if (pendingEntries.size() == 10 || flush) {
                JSONArray batch = new JSONArray();
                for (Pair<AppInfo2, String> entry : pendingEntries) {
                    // Removed apps ("2") are deleted from the cached table by hash. Every other
                    // type is saved with the score set on it when queued.
                    if (entry.second.equals("2")) {
                        DnsCacheDatabase.getInstance(appContext).deleteRow(DnsCacheDatabase.tableTvBlackList, entry.first.packageHash);
                    } else {
                        DnsCacheDatabase.getInstance(appContext).saveTvRecord(entry.first.packageHash, entry.first.signatureHash, entry.first.score, -1, -1, -1);
                    }
                    batch.put(buildJson(entry.first, entry.second, 1, "1"));
                }
                if (pendingEntries.size() > 0) {
                    ErrorLogger.sendReport(appContext, reportInfo, batch, "1001005");
                } else if (pendingEntries.size() == 0 && !hasPending) {
                    try {
                        reportStatus(3);
                    } catch (Throwable t) {
                        ErrorLogger.logError(t);
                    }
                }
                pendingEntries.clear();
            }
            if (info != null) {
                hasPending = true;
                Pair<AppInfo2, String> item = Pair.create(info, type);
                pendingEntries.add(item);
            }
        } catch (Throwable t) {
            ErrorLogger.logError(t);
        }
    }

    /**
     * Entries that are null or have an empty name are always removed. With only the secondary
     * option on, it keeps only packages for which hasFlag2 is true; with only the primary option
     * on, it keeps only those for which it is false. An exception mid-loop leaves the list partly
     * filtered.
     */
    private void filterByFlags(List<PackageInfo> pkgList, boolean isSecondApp, boolean isPrimaryApp) {
        try {
            if (pkgList == null || pkgList.size() == 0) {
                return;
            }
            if (!isSecondApp && !isPrimaryApp) {
                return;
            }
            Iterator<PackageInfo> iterator = pkgList.iterator();
            while (iterator.hasNext()) {
                PackageInfo pkg = iterator.next();
                if (pkg == null || TextUtils.isEmpty(pkg.packageName)) {
                    iterator.remove();
                } else {
                    boolean hasFlag2 = ErrorLogger.hasFlag2(appContext, pkg.packageName);
                    if (!isSecondApp && hasFlag2) {
                        iterator.remove();
                    } else if (!isPrimaryApp && !hasFlag2) {
                        iterator.remove();
                    }
                }
            }
        } catch (Throwable t) {
            ErrorLogger.logError(t);
        }
    }

    /**
     * Type "2" records carry only name, mode and process tag, and skip the plc86 blanking. Other
     * types add optional blocks according to two prefs. On an exception the partly filled object
     * is still returned.
     */
    private JSONObject buildJson(AppInfo2 info, String type, int result, String bmode) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("0", type);
            if (type.equals("2")) {
                //获取不到app
                obj.put("1", info.packageName);
                obj.put("24", bmode);
                if (TextUtils.isEmpty(processTag)) {
                    processTag = ErrorLogger.getProcessName(Process.myPid(), true);
                }
                obj.put("25", processTag);
            } else {
                obj.put("1", info.packageName);//包名
                obj.put("3", info.versionCode);//版本号
                obj.put("4", info.systemApp);//app类型
                obj.put("13", info.versionName);//显示版本号
                obj.put("19", Integer.toString(result));
                obj.put("21", Long.toString(info.firstInstallTime));//安装时间
                obj.put("24", bmode);//检测模式
                if (settings.getApLiBlOp()) {
                    obj.put("2", info.getLabel());//看到的app名称
                    obj.put("14", info.isVerified() ? 1 : 0);
                    Pair<String, String> extras = info.getExtraInfo();
                    if (extras != null && !TextUtils.isEmpty(extras.first) && !TextUtils.isEmpty(extras.second)) {
                        obj.put("15", extras.first);
                        obj.put("16", extras.second);
                    }
                    obj.put("18", info.getPermissionFlagsString());
                }
                if (settings.getApLiGrOp()) {
                    obj.put("5", info.getFileHash());
                    String[] certs = info.getCertInfo();
                    // The first four entries of the certificate array map in order to fields "6"
                    // to "9".
                    obj.put("6", certs[0]);
                    obj.put("7", certs[1]);
                    obj.put("8", certs[2]);
                    obj.put("9", certs[3]);
                    obj.put("11", info.getStoppedFlag());
                    String permStr = info.getPermissionCodes();
                    if (!TextUtils.isEmpty(permStr)) {
                        obj.put("12", permStr);
                    } else {
                        obj.put("12", "");
                    }
                    obj.put("17", String.valueOf(info.isEnabled()));  //app是否可用
                    obj.put("20", info.getFileDigest());
                    if (PolicyHelper.isFeatureEnabled(appContext)) {
                        obj.put("22", scanLevel);   //当前扫描级别
                        obj.put("23", scanFlag);
                    }
                    if (TextUtils.isEmpty(processTag)) {
                        processTag = ErrorLogger.getProcessName(Process.myPid(), true);
                    }
                    obj.put("25", processTag);
                }
                //按配置清空证书等字段
                Map<String, Integer> filter = PolicyHelper.parseResultCodes(settings.readString("plc86"));
                // If "-1" maps to 0, all five certificate and extra fields are blanked. Otherwise
                // each of "6", "7", "8", "15" and "16" is blanked when its own value is 0.
                // Blanking writes the key even if the optional block never added it.
                if (filter.size() > 0) {
                    if (filter.get("-1").intValue() == 0) {
                        obj.put("6", "");
                        obj.put("7", "");
                        obj.put("8", "");
                        obj.put("15", "");
                        obj.put("16", "");
                    } else {
                        if (filter.get("6").intValue() == 0) {
                            obj.put("6", "");
                        }
                        if (filter.get("7").intValue() == 0) {
                            obj.put("7", "");
                        }
                        if (filter.get("8").intValue() == 0) {
                            obj.put("8", "");
                        }
                        if (filter.get("15").intValue() == 0) {
                            obj.put("15", "");
                        }
                        if (filter.get("16").intValue() == 0) {
                            obj.put("16", "");
                        }
                    }
                }
            }
        } catch (Throwable t) {
            ErrorLogger.logError(t);
        }
        return obj;
    }

    /**
     * The first status array sets both values. The second overrides each one only when its entry
     * equals 1. For example, first {0, 2} and second {1, 0} give level 1 and flag 2.
     */
    private void loadLimits() {
        int[] primaryStatus = PolicyHelper.queryInitStatus("com.baidu.tvshield.ac.TVH");
        int[] secondaryStatus = PolicyHelper.queryInitStatus("com.baidu.techain.ac.TH");
        if (primaryStatus != null && primaryStatus.length >= 2) {
            scanLevel = primaryStatus[0];
            scanFlag = primaryStatus[1];
        }
        if (secondaryStatus != null && secondaryStatus.length >= 2) {
            if (secondaryStatus[0] == 1) {
                scanLevel = secondaryStatus[0];
            }
            if (secondaryStatus[1] == 1) {
                scanFlag = secondaryStatus[1];
            }
        }
    }

    /**
     * Counts packages that have FLAG_SYSTEM or FLAG_UPDATED_SYSTEM_APP, comparing each masked
     * value with the flag's own value. Null entries are not counted, and any exception returns 0.
     */
    private int countSystemApps(List<PackageInfo> pkgList) {
        try {
            if (pkgList == null || pkgList.size() == 0)
                return 0;
            int count = 0;
            for (PackageInfo pkg : pkgList) {
                boolean isSystem = (pkg != null) && (((pkg.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1) || ((pkg.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 128));
                if (isSystem) {
                    count++;
                }
            }
            return count;
        } catch (Throwable t) {
        }
        return 0;
    }

    /**
     * Decodes each cached hash and adds the result to the shared set under its lock. Decoded names
     * are added as returned, with no emptiness check.
     */
    private void loadCachedKeys(Context ctx) {
        try {
            Map<String, AppRecord> cache = DnsCacheDatabase.getInstance(ctx).getAppNameMap();
            if (cache != null && cache.keySet().size() > 0) {
                Iterator<String> iterator = cache.keySet().iterator();
                while (iterator.hasNext()) {
                    String pkgHash = iterator.next();
                    String pkgName = ErrorLogger.decodePackageName(pkgHash);
                    synchronized (packageNames) {
                        packageNames.add(pkgName);
                    }
                }
            }
        } catch (Throwable t) {
            ErrorLogger.logError(t);
        }
    }

    /**
     * Falls back to the context's PackageManager and returns an empty list when neither is
     * available. Lookups run while holding the set's lock, so additions wait until the query ends.
     * Any exception other than a missing package is logged and discards the partial result.
     */
    public static List<PackageInfo> listInstalledApps(Context context, PackageManager pm, int flags) {
        try {
            if (pm == null && context != null) {
                pm = context.getPackageManager();
            }
            if (pm == null) {
                return new ArrayList<>();
            }
            List<PackageInfo> result = new ArrayList<>();
            synchronized (packageNames) {
                for (String name : packageNames) {
                    PackageInfo pkg;
                    try {
                        pkg = pm.getPackageInfo(name, flags);
                    } catch (PackageManager.NameNotFoundException e) {
                        // 已卸载的包跳过
                        continue;
                    }
                    if (pkg != null) {
                        result.add(pkg);
                    }
                }
            }
            return result;
        } catch (Throwable t) {
            ErrorLogger.logError(t);
        }
        return new ArrayList<>();
    }
}
