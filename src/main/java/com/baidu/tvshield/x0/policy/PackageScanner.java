/*
 * Runs a cloud scan of installed non-system apps. doScan lists packages on a worker thread with a
 * 60-second limit and wraps each in an AppInfo2. It keeps those whose systemApp is not 1 and hands
 * them to VirusScanner as the device list, with a null system list. scan runs this at once if
 * allowed and if no other scan holds scanLock. scheduleScan runs it once a minute later and waits
 * for the lock. Both first refresh enabled from policy plc12 and three permissions. The single
 * instance keeps the first Context it receives and shares one ReportRequest between the policy
 * check and the virus scanner.
 */
package com.baidu.tvshield.x0.policy;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.baidu.tvshield.scan.VirusScanner;
import com.baidu.tvshield.util.ErrorLogger;
import com.baidu.tvshield.util.ErrorReporter;
import com.baidu.tvshield.util.Log2;
import com.baidu.tvshield.util.PermissionUtils;
import com.baidu.tvshield.util.ReportRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.ReentrantLock;

public final class PackageScanner {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile PackageScanner instance = null;
    /**
     * One static lock for every caller, so at most one scan() runs at a time. The timer task in
     * scheduleScan waits for it before calling doScan.
     */
    public static ReentrantLock scanLock = new ReentrantLock();
    private Context context;
    private boolean enabled = false;
    private ReportRequest reportRequest;

    private PackageScanner(Context context) {
        this.context = context;
        this.reportRequest = new ReportRequest();
    }

    /**
     * Later calls ignore their context and return the instance built with the first one.
     */
    public static PackageScanner getInstance(Context context) {
        if (instance == null) {
            synchronized (PackageScanner.class) {
                if (instance == null) {
                    instance = new PackageScanner(context);
                }
            }
        }
        return instance;
    }

    public boolean isEnabled() {
        checkPermissions();
        return this.enabled;
    }

    /**
     * enabled becomes false when the policy is off or any permission is missing. If an exception
     * is thrown, enabled keeps its previous value.
     */
    public void checkPermissions() {
        try {
            if (this.reportRequest == null) {
                this.reportRequest = new ReportRequest();
            }
            // && short-circuits, so permissions are checked only when the policy is on.
            this.enabled = ErrorReporter.isPolicyEnabled(this.context, "plc12", 12, this.reportRequest) && PermissionUtils.hasPermissions(this.context, new String[]{
                    "android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE",
                    "android.permission.READ_PHONE_STATE"});
        } catch (Throwable th) {
            ErrorLogger.log(th);
        }
    }

    public void scan() {
        boolean locked;
        try {
            checkPermissions();
            if (this.enabled) {
                // tryLock does not wait. If a scan from scan() or the timer task is already
                // running, this call returns without scanning.
                locked = scanLock.tryLock();
            } else {
                locked = false;
            }
            if (locked) {
                try {
                    doScan();
                } finally {
                    // Unlocks only on the path that took the lock, since unlocking a ReentrantLock
                    // the thread does not hold throws IllegalMonitorStateException.
                    scanLock.unlock();
                }
            }
        } catch (Throwable th) {
            ErrorLogger.log(th);
        }
    }

    private void report(ArrayList<AppInfo2> systemList, ArrayList<AppInfo2> deviceList) {
        try {
            // doScan passes null as systemList, so only the non-system apps reach the scanner.
            VirusScanner.getInstance(context).scan(systemList, this.reportRequest, deviceList);
        } catch (Throwable th) {
            ErrorLogger.log(th);
        }
    }

    public void scheduleScan() {
        boolean allowed = false;
        try {
            if (this.reportRequest == null) {
                this.reportRequest = new ReportRequest();
            }
            String[] permissions = new String[]{
                    "android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE",
                    "android.permission.READ_PHONE_STATE"};
            if (ErrorReporter.isPolicyEnabled(this.context, "plc12", 12, this.reportRequest) && PermissionUtils.hasPermissions(
                    this.context, permissions)) {
                allowed = true;
            }
            this.enabled = allowed;
            if (this.enabled) {
                // One-shot run 60000 ms (one minute) later, on a new Timer thread per call that
                // ends once the task has run. Enabled is not rechecked when the task fires.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    public void run() {
                        try {
                            // Unlike scan's tryLock, lock() blocks, so a delayed run waits for an
                            // ongoing scan to finish and then scans anyway.
                            scanLock.lock();
                            try {
                                PackageScanner.this.doScan();
                            } finally {
                                scanLock.unlock();
                            }
                        } catch (Throwable th) {
                            ErrorLogger.log(th);
                        } finally {
                            timer.cancel();
                        }
                    }
                }, 60000);
            }
        } catch (Throwable th) {
            ErrorLogger.log(th);
        }
    }

    private void doScan() {
        List packages;
        try {
            final PackageManager packageManager = this.context.getPackageManager();
            // A new single-thread executor is created for each scan and shut down on every branch
            // below.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            FutureTask futureTask = new FutureTask(new Callable<List<PackageInfo>>() {
                public List<PackageInfo> call() throws Exception {
                    return listPackages();
                }

                public List<PackageInfo> listPackages() {
                    try {
                        return AppScanner.listInstalledApps(PackageScanner.this.context, packageManager,
                                PackageManager.GET_PERMISSIONS | PackageManager.GET_DISABLED_COMPONENTS);
                    } catch (Throwable th) {
                        // A failed listing returns null, which doScan treats like a timeout: no
                        // report is made.
                        return null;
                    }
                }
            });
            try {
                executor.execute(futureTask);
                // Waits at most 60000 ms. On timeout the task is cancelled with interruption and
                // packages is set to null.
                packages = (List) futureTask.get(60000, TimeUnit.MILLISECONDS);
                futureTask.cancel(true);
                executor.shutdown();
            } catch (TimeoutException e) {
                futureTask.cancel(true);
                executor.shutdown();
                packages = null;
            } catch (Throwable th) {
                futureTask.cancel(true);
                executor.shutdown();
                packages = null;
            }
            // A missing or empty package list ends the scan without a report.
            if (packages != null && packages.size() != 0) {
                long startTime = System.currentTimeMillis();
                @SuppressWarnings("unchecked")
                ArrayList<AppInfo2> apps = new ArrayList();
                for (PackageInfo packageInfo : (List<PackageInfo>) packages) {
                    try {
                        // false makes getFileHash and getFileDigest compute hashes on these
                        // records. A package whose record cannot be built is skipped silently.
                        AppInfo2 app = new AppInfo2(packageInfo, this.context, false);
                        if (app.systemApp != 1) {
                            apps.add(app);
                        }
                    } catch (Throwable th) {
                    }
                }
                // Time spent building the records, including one certificate lookup per package.
                Log2.debug("cloud time=" + (System.currentTimeMillis() - startTime));
                report(null, apps);
                // Total time from before the records were built until the report call returns.
                Log2.debug("cloudScan time=" + (System.currentTimeMillis() - startTime));
            }
        } catch (Throwable th) {
            ErrorLogger.log(th);
        }
    }
}
