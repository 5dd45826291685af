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
    private static volatile PackageScanner instance = null;
    /**
     * One static lock for every caller, so at most one scan() runs at a time. The timer task in
     * scheduleScan waits for it before calling doScan.
     */
    public static ReentrantLock scanLock = new ReentrantLock();
    private Context context;
    private boolean enabled = false;
    private ReportRequest helper;

    private PackageScanner(Context context) {
        this.context = context;
        this.helper = new ReportRequest();
    }

    /**
     * Double-checked locking on a volatile field. The context from the first call is kept and
     * later contexts are ignored.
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

    public void checkPermissions() {
        try {
            if (this.helper == null) {
                this.helper = new ReportRequest();
            }
            // Requires both the "plc12" policy and all three permissions. If this throws, enabled
            // keeps its previous value.
            this.enabled = ErrorReporter.isPolicyEnabled(this.context, "plc12", 12, this.helper) && PermissionUtils.hasPermissions(this.context, new String[]{
                    "android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE",
                    "android.permission.READ_PHONE_STATE"});
        } catch (Throwable th) {
            ErrorLogger.log(th);
        }
    }

    public void scan() {
        boolean tryLock;
        boolean z = false;
        try {
            checkPermissions();
            if (this.enabled) {
                // tryLock does not wait. A call made while another scan holds the lock returns
                // without scanning.
                tryLock = scanLock.tryLock();
            } else {
                tryLock = z;
            }
            if (tryLock) {
                try {
                    doScan();
                } finally {
                    // Reached only after a successful tryLock. The finally block releases the lock
                    // even when doScan throws.
                    scanLock.unlock();
                }
            }
        } catch (Throwable th) {
            ErrorLogger.log(th);
        }
    }

    private void report(ArrayList<AppInfo2> arrayList, ArrayList<AppInfo2> arrayList2) {
        try {
            VirusScanner.getInstance(context).scan(arrayList, this.helper, arrayList2);
        } catch (Throwable th) {
            ErrorLogger.log(th);
        }
    }

    public void scheduleScan() {
        boolean z = false;
        try {
            if (this.helper == null) {
                this.helper = new ReportRequest();
            }
            String[] strArr = new String[]{
                    "android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE",
                    "android.permission.READ_PHONE_STATE"};
            if (ErrorReporter.isPolicyEnabled(this.context, "plc12", 12, this.helper) && PermissionUtils.hasPermissions(
                    this.context, strArr)) {
                z = true;
            }
            this.enabled = z;
            if (this.enabled) {
                // One-shot run 60000 ms (one minute) later, on a new Timer thread per call that
                // ends once the task has run. Enabled is not rechecked when the task fires.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    public void run() {
                        try {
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
        List listPackages;
        try {
            final PackageManager packageManager = this.context.getPackageManager();
            ExecutorService newSingleThreadExecutor = Executors.newSingleThreadExecutor();
            // The package listing runs on its own thread so the 60-second get() timeout can bound
            // it.
            FutureTask futureTask = new FutureTask(new Callable<List<PackageInfo>>() {
                public List<PackageInfo> call() throws Exception {
                    return listPackages();
                }

                public List<PackageInfo> listPackages() {
                    try {
                        // 4608 = GET_PERMISSIONS | GET_DISABLED_COMPONENTS
                        return AppScanner.listInstalledApps(PackageScanner.this.context, packageManager, 4608);
                    } catch (Throwable th) {
                        // Any failure yields null, which is handled like a timeout: nothing is
                        // reported.
                        return null;
                    }
                }
            });
            try {
                newSingleThreadExecutor.execute(futureTask);
                listPackages = (List) futureTask.get(60000, TimeUnit.MILLISECONDS);
                // Every exit path cancels with interrupt and shuts the executor down, so the
                // worker thread cannot outlive this call.
                futureTask.cancel(true);
                newSingleThreadExecutor.shutdown();
            } catch (TimeoutException e) {
                futureTask.cancel(true);
                newSingleThreadExecutor.shutdown();
                listPackages = null;
            } catch (Throwable th) {
                futureTask.cancel(true);
                newSingleThreadExecutor.shutdown();
                listPackages = null;
            }
            // A null or empty listing skips reporting entirely.
            if (listPackages != null && listPackages.size() != 0) {
                long currentTimeMillis = System.currentTimeMillis();
                @SuppressWarnings("unchecked")
                ArrayList<AppInfo2> arrayList = new ArrayList();
                for (PackageInfo packageInfo : (List<PackageInfo>) listPackages) {
                    try {
                        AppInfo2 t = new AppInfo2(packageInfo, this.context, false);
                        // System and updated-system apps are excluded. A package whose AppInfo2
                        // cannot be built is skipped silently.
                        if (t.systemApp != 1) {
                            arrayList.add(t);
                        }
                    } catch (Throwable th2) {
                    }
                }
                Log2.debug("cloud time=" + (System.currentTimeMillis() - currentTimeMillis));
                // Only the non-system list is passed, as the third argument. The first list is
                // null.
                report(null, arrayList);
                Log2.debug("cloudScan time=" + (System.currentTimeMillis() - currentTimeMillis));
            }
        } catch (Throwable th3) {
            ErrorLogger.log(th3);
        }
    }
}
