package com.baidu.tvshield.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.baidu.tvshield.database.DnsCacheDatabase;
import com.baidu.tvshield.dnscache.DnsConfigStore;
import com.baidu.tvshield.core.storage.ShieldPrefs;
import com.baidu.tvshield.core.tdid.ConfigReader;

/**
 * Schedules the timed actions.
 * <p>
 * Each action is stored in the database with its next trigger time and a type.
 * A stored trigger time is kept when the action is scheduled again, unless a
 * forced reschedule is running or it is older than {@link ShieldPrefs#getSAlTriT()}.
 * </p>
 */
public class AlarmScheduler {
    /**
     * Read by scheduleAlarm. It is set only for the calls made inside rescheduleAll, so calls from
     * elsewhere keep stored trigger times.
     */
    private static boolean forceMode = false;

    /**
     * Sets the wakeup alarm broadcast, replacing a pending one.
     *
     * @param context the application context
     * @param intervalMs the delay from now in milliseconds
     */
    public static void setWakeupAlarm(Context context, long intervalMs) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("com.baidu.tvshield.x0.alarm.action");
        intent.setPackage(context.getPackageName());

        // Request code 100 with this action and package identifies the PendingIntent.
        // cancelWakeupAlarm builds an identical one so that it matches.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 100,
            intent, PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            // Cancelling first leaves at most one pending wakeup. A failed cancel is logged and
            // the new alarm is still set.
            alarmManager.cancel(pendingIntent);
        } catch (Throwable e) {
            ErrorLogger.logError(e);
        }
        // RTC_WAKEUP uses wall-clock time, so changing the system clock moves the trigger.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + intervalMs, pendingIntent);
    }

    /**
     * Cancels the wakeup alarm.
     *
     * @param context the application context
     */
    public static void cancelWakeupAlarm(Context context) {
        try {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent("com.baidu.tvshield.x0.alarm.action");
            intent.setPackage(context.getPackageName());
            alarmManager.cancel(PendingIntent.getBroadcast(context, 100, intent,
                PendingIntent.FLAG_UPDATE_CURRENT));
        } catch (Throwable e) {
            ErrorLogger.logError(e);
        }
    }

    /**
     * Cancels the TDID detection alarm.
     *
     * @param context the application context
     */
    public static void cancelTdidDetect(Context context) {
        try {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent("com.baidu.tvshield.x0.tdid.detect.action");
            intent.setPackage(context.getPackageName());
            // Request code 101 keeps this PendingIntent apart from the wakeup alarm, which uses
            // 100.
            alarmManager.cancel(PendingIntent.getBroadcast(context, 101, intent,
                PendingIntent.FLAG_UPDATE_CURRENT));
        } catch (Throwable e) {
            ErrorLogger.logError(e);
        }
    }

    /**
     * Re-schedules all alarms based on the current configuration.
     *
     * @param context the application context
     * @param forceReset if {@code true}, stored trigger times are replaced by current time + interval
     */
    public static void rescheduleAll(Context context, boolean forceReset) {
        // Holds for every schedule call below and is cleared after the last one.
        forceMode = forceReset;

        ShieldPrefs prefs = new ShieldPrefs(context);
        scheduleHeartbeat(context);
        scheduleWatchdog(context, prefs);
        scheduleReportRp(context, prefs);
        scheduleCollect(context, prefs);
        scheduleRptAlarm(context, prefs);
        scheduleEnvCheck(context, prefs);
        schedulePing(context, prefs);
        scheduleGcCheck(context, prefs);
        scheduleFingerprint(context, prefs);
        scheduleZidCheck(context, prefs);
        schedulePpTimer(context, prefs);
        scheduleDailyEnv(context);
        scheduleDaily(context);
        scheduleFph(context, prefs);
        scheduleUploadArpt(context);
        scheduleUploadZidLog(context);
        scheduleTdidCheck(context);

        forceMode = false;
    }

    /**
     * Stores and schedules a named alarm in the database.
     *
     * @param context the application context
     * @param action the alarm action string constant
     * @param intervalMs the delay from now in milliseconds
     * @param type the alarm type
     */
    public static void scheduleAlarm(Context context, String action, long intervalMs, int type) {
        try {
            // Example: an intervalMs of 3600000 at time T gives T + 1 h. A stored record may
            // override this value below.
            long triggerTime = System.currentTimeMillis() + intervalMs;

            // Build the record to save
            AlarmRecord probe = new AlarmRecord();
            probe.action = action;
            probe.triggerTime = triggerTime;
            probe.type = type;

            // Check if a record already exists for this action
            AlarmRecord existing = DnsCacheDatabase.getInstance(context).findAlarmRecord(action);

            if (existing != null) {
                long alTriT = existing.triggerTime;
                long lastScheduled = new ShieldPrefs(context).getSAlTriT();

                // A stored time is kept unless force mode is on or it is older than getSAlTriT().
                // With a threshold of 4000, a stored 5000 is kept and a stored 3000 is replaced by
                // now + interval.
                if (!forceMode && alTriT >= lastScheduled) {
                    // Keep the stored trigger time unless force mode is on
                    probe.triggerTime = alTriT;
                }
            }

            // The record is saved whether or not the stored time was kept. Its type always comes
            // from this call.
            DnsCacheDatabase.getInstance(context).saveAlarmRecord(probe);
        } catch (Throwable e) {
            ErrorLogger.logError(e);
        }
    }

    /** Schedules the {@code ha_h} alarm. */
    public static void scheduleHeartbeat(Context context) {
        DnsConfigStore settings = new DnsConfigStore(context);
        long intervalMs = settings.getAliveInterval();
        scheduleAlarm(context, "com.baidu.tvshield.x0.action.ha_h", intervalMs, 1);
    }

    /** Schedules the {@code wf} alarm. */
    public static void scheduleWatchdog(Context context, ShieldPrefs prefs) {
        ShieldPrefs p = prefs != null ? prefs : new ShieldPrefs(context);
        // The pref is in minutes, so 30 becomes 1,800,000 ms. The long literal keeps the product
        // in long arithmetic.
        long intervalMs = p.getAlWfAlI() * 60000L;
        scheduleAlarm(context, "com.baidu.tvshield.x0.wf.action", intervalMs, 1);
    }

    /** Schedules the {@code rp} alarm. */
    public static void scheduleReportRp(Context context, ShieldPrefs prefs) {
        ShieldPrefs p = prefs != null ? prefs : new ShieldPrefs(context);
        // The pref is in hours, so 6 becomes 21,600,000 ms.
        long intervalMs = p.getPlc45Setting() * 3600000L;
        scheduleAlarm(context, "com.baidu.tvshield.x0.rp.action", intervalMs, 1);
    }

    /** Schedules the {@code ca} alarm; the interval depends on the collection state. */
    public static void scheduleCollect(Context context, ShieldPrefs prefs) {
        ShieldPrefs p = prefs != null ? prefs : new ShieldPrefs(context);
        long intervalMs;
        // States 1 and 2 each have their own interval. Any other state picks an interval by
        // getAlCltACount() (1, 2 or other). All values are in minutes.
        int collectState = p.getAlCltState();
        if (collectState == 1) {
            intervalMs = p.getAlCltStateAItl() * 60 * 1000;
        } else if (collectState == 2) {
            intervalMs = p.getAlCltStateDisaItl() * 60 * 1000;
        } else {
            int note = p.getAlCltACount();
            if (note == 1) {
                intervalMs = p.getAlAFItl() * 60 * 1000;
            } else if (note == 2) {
                intervalMs = p.getAlASItl() * 60 * 1000;
            } else {
                intervalMs = p.getAlAAtimeItl() * 60 * 1000;
            }
        }
        scheduleAlarm(context, "com.baidu.tvshield.x0.ca.action", intervalMs, 1);
    }

    /** Schedules the {@code rpt.act} alarm. */
    public static void scheduleRptAlarm(Context context, ShieldPrefs prefs) {
        ShieldPrefs p = prefs != null ? prefs : new ShieldPrefs(context);
        long intervalMs = p.getRAItl() * 3600000L;
        scheduleAlarm(context, "com.baidu.tvshield.x0.action.rpt.act", intervalMs, 1);
    }

    /** Schedules the {@code env} alarm. */
    public static void scheduleEnvCheck(Context context, ShieldPrefs prefs) {
        ShieldPrefs p = prefs != null ? prefs : new ShieldPrefs(context);
        long intervalMs = p.getAlEvAlI() * 60000L;
        scheduleAlarm(context, "com.baidu.tvshield.x0.env.action", intervalMs, 1);
    }

    /** Schedules the {@code pt} alarm. */
    public static void schedulePing(Context context, ShieldPrefs prefs) {
        ShieldPrefs p = prefs != null ? prefs : new ShieldPrefs(context);
        long intervalMs = p.getPlc62Setting() * 3600000L;
        scheduleAlarm(context, "com.baidu.tvshield.x0.pt.action", intervalMs, 1);
    }

    /** Schedules the {@code gc.ck} alarm. */
    public static void scheduleGcCheck(Context context, ShieldPrefs prefs) {
        ShieldPrefs p = prefs != null ? prefs : new ShieldPrefs(context);
        long intervalMs = p.getPlc85Setting() * 3600000L;
        scheduleAlarm(context, "com.baidu.tvshield.x0.action.gc.ck", intervalMs, 1);
    }

    /** Schedules the {@code fpr} alarm. */
    public static void scheduleFingerprint(Context context, ShieldPrefs prefs) {
        ShieldPrefs p = prefs != null ? prefs : new ShieldPrefs(context);
        long intervalMs = p.getAlFpAlI() * 60000L;
        scheduleAlarm(context, "com.baidu.tvshield.x0.fpr.action", intervalMs, 1);
    }

    /** Schedules the {@code zid.cv} alarm. */
    public static void scheduleZidCheck(Context context, ShieldPrefs prefs) {
        ShieldPrefs p = prefs != null ? prefs : new ShieldPrefs(context);
        long intervalMs = p.getXgzCvUpIn() * 60000L;
        scheduleAlarm(context, "com.baidu.tvshield.x0.zid.cv.action", intervalMs, 1);
    }

    /** Schedules the {@code timer.pp} alarm. */
    public static void schedulePpTimer(Context context, ShieldPrefs prefs) {
        ShieldPrefs p = prefs != null ? prefs : new ShieldPrefs(context);
        long intervalMs = p.getPlPPItl() * 60000L;
        // This is the only alarm in this class stored with type 0.
        scheduleAlarm(context, "com.baidu.tvshield.x0.timer.pp.action", intervalMs, 0);
    }

    /** Schedules the {@code denv} alarm (24-hour interval). */
    public static void scheduleDailyEnv(Context context) {
        long intervalMs = AlarmManager.INTERVAL_DAY; // 24 hours
        scheduleAlarm(context, "com.baidu.tvshield.x0.denv.action", intervalMs, 1);
    }

    /** Schedules the {@code dy} alarm (24-hour interval). */
    public static void scheduleDaily(Context context) {
        long intervalMs = AlarmManager.INTERVAL_DAY; // 24 hours
        // This is the only alarm in this class stored with type 2.
        scheduleAlarm(context, "com.baidu.tvshield.x0.dy.action", intervalMs, 2);
    }

    /** Schedules the {@code fph} alarm. */
    public static void scheduleFph(Context context, ShieldPrefs prefs) {
        ShieldPrefs p = prefs != null ? prefs : new ShieldPrefs(context);
        long intervalMs = p.getAlUdAlI() * 60000L;
        scheduleAlarm(context, "com.baidu.tvshield.x0.fph.action", intervalMs, 1);
    }

    /** Schedules the {@code up.arpt} alarm; the interval comes from plc88, 12 hours by default. */
    public static void scheduleUploadArpt(Context context) {
        ReportRequest config = new ReportRequest();
        ErrorLogger.fetchPlcConfig(context, "plc88", config);
        // An unset interval of 0 falls back to 12 hours, which is 43,200,000 ms.
        int intervalHours = config.intervalHours != 0 ? config.intervalHours : 12;
        long intervalMs = intervalHours * 3600000L;
        scheduleAlarm(context, "com.baidu.tvshield.x0.up.arpt.action", intervalMs, 1);
    }

    /** Schedules the {@code up.zidlog} alarm; the interval comes from plc89, 12 hours by default. */
    public static void scheduleUploadZidLog(Context context) {
        ReportRequest config = new ReportRequest();
        ErrorLogger.fetchPlcConfig(context, "plc89", config);
        int intervalHours = config.intervalHours != 0 ? config.intervalHours : 12;
        long intervalMs = intervalHours * 3600000L;
        scheduleAlarm(context, "com.baidu.tvshield.x0.up.zidlog.action", intervalMs, 1);
    }

    /** Schedules the TDID check alarm; 60 minutes when no interval is configured. */
    public static void scheduleTdidCheck(Context context) {
        // The value is used as minutes here. A value of 0 falls back to 60, which is 3,600,000 ms.
        int intervalMinutes = ConfigReader.getDurationSeconds(context);
        if (intervalMinutes == 0) {
            intervalMinutes = 60;
        }
        long intervalMs = intervalMinutes * 60000L;
        scheduleAlarm(context, "com.baidu.tvshield.x0.tdid.check.action", intervalMs, 1);
    }

    /** Cancels the full app collection alarm. */
    public static void cancelFullCollect(Context context) {
        try {
            // Cancelling only deletes the stored record; no AlarmManager call is made.
            DnsCacheDatabase.getInstance(context).deleteAlarmRecord("com.baidu.tvshield.x0.timer.full.collect.applist");
        } catch (Throwable e) {
            ErrorLogger.logError(e);
        }
    }

    /** Schedules the full app collection alarm. */
    public static void scheduleFullCollect(Context context, long delayMs) {
        try {
            scheduleAlarm(context, "com.baidu.tvshield.x0.timer.full.collect.applist", delayMs, 1);
        } catch (Throwable e) {
            ErrorLogger.logError(e);
        }
    }

    /** Schedules the native app collection alarm. No-op if the interval is not positive. */
    public static void scheduleNativeCollect(Context context, long intervalMs) {
        // A zero or negative interval leaves any stored record unchanged.
        if (intervalMs <= 0) {
            return;
        }
        try {
            scheduleAlarm(context, "com.baidu.tvshield.x0.timer.native.app.collect", intervalMs, 1);
        } catch (Throwable e) {
            ErrorLogger.logError(e);
        }
    }

    /** Cancels the {@code adc.p} alarm. */
    public static void cancelAdcPush(Context context) {
        try {
            DnsCacheDatabase.getInstance(context).deleteAlarmRecord("com.baidu.tvshield.x0.action.adc.p");
        } catch (Throwable e) {
            ErrorLogger.logError(e);
        }
    }

    /** Schedules the {@code adc.p} alarm. */
    public static void scheduleAdcPush(Context context, long intervalMs) {
        try {
            scheduleAlarm(context, "com.baidu.tvshield.x0.action.adc.p", intervalMs, 1);
        } catch (Throwable e) {
            ErrorLogger.logError(e);
        }
    }
}
