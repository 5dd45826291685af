/*
 * Decides when AppScanner collections run. checkCollectTimes runs an incremental collection when
 * the time since the last one reaches the interval from PolicyHelper. It runs a full collection
 * when the time since the last full one reaches a day count stored in ShieldPrefs. A full run
 * schedules the next one through AlarmScheduler, and a full run not yet due gets an alarm for the
 * remaining time. A day count of 0 turns off full collection and its alarms. The single instance
 * keeps the first Context it receives.
 */
package com.baidu.tvshield.x0.policy;

import android.content.Context;

import com.baidu.tvshield.core.storage.ShieldPrefs;
import com.baidu.tvshield.util.AlarmScheduler;
import com.baidu.tvshield.util.ErrorLogger;
import com.baidu.tvshield.util.Log2;

public class ScanScheduler {
    private static volatile ScanScheduler instance = null;
    private AppScanner collector;
    private Context context;
    private ShieldPrefs settings;

    public static ScanScheduler getInstance(Context context) {
        if (instance == null) {
            synchronized (ScanScheduler.class) {
                if (instance == null) {
                    instance = new ScanScheduler(context);
                }
            }
        }
        return instance;
    }

    private ScanScheduler(Context context) {
        this.context = context;
        this.collector = AppScanner.getInstance(context);
        this.settings = new ShieldPrefs(context);
    }

    public void runFullCollect() {
        try {
            // true selects the full mode of scheduleInit. runIncrementCollect passes false and
            // sets no alarm.
            this.collector.scheduleInit(true);
            setFullCollectAlarm();
        } catch (Throwable th) {
            ErrorLogger.log(th);
        }
    }

    public void runIncrementCollect() {
        try {
            this.collector.scheduleInit(false);
        } catch (Throwable th) {
            ErrorLogger.log(th);
        }
    }

    public void checkCollectTimes() {
        try {
            long currentTimeMillis = System.currentTimeMillis();
            long alLastCltTime = this.settings.getAlLastCltTime();
            long intervalMillis = PolicyHelper.getIntervalMillis(this.context);
            long elapsed = currentTimeMillis - alLastCltTime;
            Log2.debug("IncremCollector collectDelay: " + elapsed);
            // Example: last collection at 1000 ms, now 5000 ms, interval 3000 ms. Elapsed is 4000,
            // which is at least 3000, so an incremental collection runs.
            if (elapsed >= intervalMillis) {
                runIncrementCollect();
            } else {
                Log2.debug("IncrementCollect gap:" + (intervalMillis - elapsed));
            }
            // Full collection interval is configured in days; 0 disables it
            int fuColDlyTms = this.settings.getFuColDlyTms();
            // The cast to long comes before the multiplication so large day counts do not overflow
            // int. For example, 2 days gives 172800000 ms.
            long fullIntervalMillis = ((long) fuColDlyTms) * 1000 * 60 * 60 * 24;
            // Reads the clock again instead of reusing the time taken above.
            elapsed = System.currentTimeMillis() - this.settings.getFlLCltTime();
            Log2.debug("FullCollector switch: " + fuColDlyTms + " collectDelay: " + elapsed);
            if (fuColDlyTms == 0) {
                Log2.debug("FullCollector switch is close");
            } else if (elapsed >= fullIntervalMillis) {
                runFullCollect();
            } else {
                long remainingMillis = fullIntervalMillis - elapsed;
                Log2.debug("FullCollector gap:" + remainingMillis);
                // Example: a 2-day interval with 1 day elapsed sets the alarm 86400000 ms from
                // now.
                AlarmScheduler.scheduleFullCollect(this.context, remainingMillis);
            }
        } catch (Throwable th) {
            ErrorLogger.log(th);
        }
    }

    private void setFullCollectAlarm() {
        int fuColDlyTms = this.settings.getFuColDlyTms();
        if (fuColDlyTms != 0) {
            Log2.debug("FullCollector setAlarm Days: " + fuColDlyTms);
            // The next full run is a whole interval from now. For example, 3 days gives 259200000
            // ms.
            AlarmScheduler.scheduleFullCollect(this.context, ((long) fuColDlyTms) * 1000 * 60 * 60 * 24);
        }
    }
}
