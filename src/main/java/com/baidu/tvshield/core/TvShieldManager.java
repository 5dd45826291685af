/*
 * Holds one process-wide manager that keeps the app key, secret, package name and version in
 * static fields and starts background work through start or resume. Both call registerTasks, which
 * sets periodic alarms, unregisters the network, SIM and screen receivers, and starts the shared
 * task executor. start also reports two module types, queues SDK init on that executor and asks
 * the schedule facade for a check. initialized is false after start and becomes true only in
 * resume. The remaining methods pass report requests to the schedule facade or return emulator and
 * device data, logging any throwable.
 */
package com.baidu.tvshield.core;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.tvshield.ac.FI;
import com.baidu.tvshield.collect.ConfigSwitch;
import com.baidu.tvshield.collect.NetworkReceiverManager;
import com.baidu.tvshield.collect.ScheduleFacade;
import com.baidu.tvshield.collect.ScreenReceiverManager;
import com.baidu.tvshield.device.DeviceInfo;
import com.baidu.tvshield.x6.jni.EmulatorAcquisition;
import com.baidu.tvshield.core.storage2.IdStore;
import com.baidu.tvshield.core.util.AlarmHelper;
import com.baidu.tvshield.core.util.ContextHolder;
import com.baidu.tvshield.core.util.DeviceReportUtil;
import com.baidu.tvshield.core.util.ShieldConfig;
import com.baidu.tvshield.core.util.async.PriorityTask;
import com.baidu.tvshield.core.util.async.TaskExecutor;

public class TvShieldManager {
    public static boolean initialized = false;
    public static String appKey;
    public static String appSecret;
    public static String VERSION = "3.4.3.5";
    /**
     * Created lazily by getInstance and never reset, so the context from the first call is the one
     * every later call uses.
     */
    private static TvShieldManager instance = null;
    private Context context = null;
    private boolean pending = false;

    private TvShieldManager(Context context) {
        this.context = context;
    }

    public static synchronized TvShieldManager getInstance(Context context) {
        if (instance == null) {
            instance = new TvShieldManager(context);
        }
        return instance;
    }

    /**
     * Loads F by name and calls its static getInstance by reflection, so a missing class or method
     * ends in the catch and is logged. The flag is stored under ShieldConfig.packageName as it is
     * at call time.
     */
    public void setSwitch(boolean on) {
        try {
            Class<?> f = Class.forName("com.baidu.tvshield.ac.F");
            FI fi = (FI) f.getDeclaredMethod("getInstance").invoke(f);
            fi.sp(ShieldConfig.packageName, on);
        } catch (Throwable e) {
            reportError(e);
        }
    }

    private void reportError(Throwable t) {
        DeviceReportUtil.logException(t);
    }

    public void setAppCredentials(String key, String secret) {
        appKey = key;
        appSecret = secret;
    }

    /**
     * A null or empty argument leaves the current package name or version unchanged.
     */
    public void setOverrides(String packageName, String version) {
        if (!TextUtils.isEmpty(packageName)) {
            ShieldConfig.packageName = packageName;
        }
        if (!TextUtils.isEmpty(version)) {
            VERSION = version;
        }
    }

    /**
     * Clears initialized before reporting module types 1 and 15. SDK init is queued on the task
     * executor, which registerTasks has just started. Returns true whenever it completes, since
     * failures inside registerTasks are caught and logged.
     */
    public synchronized boolean start(int stype, boolean debug) {
        initialized = false;
        DeviceReportUtil.reportModuleType(this.context, ShieldConfig.appId, 1);
        DeviceReportUtil.reportModuleType(this.context, ShieldConfig.appId, 15);
        registerTasks();
        TaskExecutor.getInstance().execute(new PriorityTask() {
            @Override
            public void execute() {
                DeviceReportUtil.initSdk(TvShieldManager.this.context, new ContextHolder(
                        TvShieldManager.this.context));
            }
        });
        ScheduleFacade.getInstance(this.context).scheduleCheck();
        return true;
    }

    public void triggerTask(int type) {
        ScheduleFacade.getInstance(this.context).scheduleReport(type, true, false);
    }

    /**
     * The type is recorded in IdStore before the facade schedules the report with the interval in
     * minutes.
     */
    public void scheduleTask(int type, int intervalInMinutes) {
        IdStore idStore = new IdStore(this.context);
        idStore.recordType(type);
        ScheduleFacade.getInstance(this.context).scheduleReportWithState(type, intervalInMinutes);
    }

    /**
     * Returns null when acquisition throws, whereas getDeviceInfo returns an empty string on
     * failure.
     */
    public String getEmulatorInfo() {
        String info = null;
        try {
            EmulatorAcquisition acquisition = new EmulatorAcquisition(this.context);
            info = acquisition.bqp();
        } catch (Throwable e) {
            DeviceReportUtil.logException(e);
            info = null;
        }
        return info;
    }

    public String getDeviceInfo() {
        String emulatorInfo = "";
        try {
            emulatorInfo = DeviceInfo.getEmulatorInfo(this.context);
        } catch (Throwable throwable) {
            DeviceReportUtil.logException(throwable);
        }
        return emulatorInfo;
    }

    public void onEvent(int param) {
    }

    /**
     * Registers the same alarms and executor as start, then sets initialized to true; a later
     * start clears it again.
     */
    public synchronized void resume() {
        registerTasks();
        initialized = true;
    }

    private void registerTasks() {
        // All steps share one try block, so a throw in scheduleAlarms skips the receiver
        // unregistrations and the executor start.
        try {
            scheduleAlarms();
            NetworkReceiverManager.getInstance().unregisterNetReceiver();
            NetworkReceiverManager.getInstance().unregisterSimReceiver();
            ScreenReceiverManager.getInstance().unregisterScreenReceivers();
            TaskExecutor.getInstance().start();
        } catch (Throwable e) {
            DeviceReportUtil.logException(e);
        }
    }

    private void scheduleAlarms() {
        // Intervals are in milliseconds: 21600000 is 6 hours, 86400000 is 24 hours and 3600000 is
        // 1 hour; setAlarm below is given 300000, which is 5 minutes.
        AlarmHelper.scheduleAlarm(this.context, 21600000L, "com.baidu.tvshield.x6.alarm.work", 10015,
                true, 0L, 2, 0L);
        AlarmHelper.scheduleAlarm(this.context, 86400000L,
                "com.baidu.tvshield.x6.alarm.work.pull.policy", 10017, true, 0L, 3, 0L);
        // The value from getUploadHours is multiplied by one hour, e.g. 4 gives 14400000 ms (4
        // h).
        AlarmHelper.scheduleAlarm(this.context,
                ConfigSwitch.getUploadHours(this.context) * 3600000L,
                "com.baidu.tvshield.x6.al.for.hours", 10020, true, 0L, 1, 0L);
        AlarmHelper.scheduleAlarm(this.context, 3600000L, "com.baidu.tvshield.x6.loc.one.h", 10022,
                true, 0L, 6, 0L);
        AlarmHelper.setAlarm(this.context, "com.baidu.tvshield.x6.alarm.work.60.MINITUE", 10019,
                true, 300000L);
    }
}
