package com.baidu.tvshield.x6.recv;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.tvshield.collect.ScheduleFacade;
import com.baidu.tvshield.core.util.DeviceReportUtil;

/**
 * The handler the host calls by reflection (public no-arg constructor, methods (Context, Intent))
 * for the broadcasts and alarms it forwards to the x6 plug-in.
 */
public class MyReceiver {

    public MyReceiver() {
    }

    /**
     * The alarms of TvShieldManager.scheduleAlarms. A broadcast alarm carries its action as the
     * intent's action, the host service's fallback in the extra "inner_action".
     */
    public void doAlarmWork(Context context, Intent intent) {
        try {
            String action = intent.getStringExtra("inner_action");
            if (TextUtils.isEmpty(action)) {
                action = intent.getAction();
            }
            ScheduleFacade facade = ScheduleFacade.getInstance(context);
            if ("com.baidu.tvshield.x6.alarm.work".equals(action)) {
                // every 6 h: the device report, once a day
                facade.scheduleReport(1, false, false);
            } else if ("com.baidu.tvshield.x6.alarm.work.pull.policy".equals(action)) {
                // every 24 h: the daily id refresh
                facade.scheduleDaily();
            } else if ("com.baidu.tvshield.x6.al.for.hours".equals(action)) {
                // every upload interval: the id report
                facade.scheduleReportNow(1);
            } else if ("com.baidu.tvshield.x6.loc.one.h".equals(action)) {
                // every hour: the local SIM check
                facade.scheduleCheck();
            } else if ("com.baidu.tvshield.x6.alarm.work.60.MINITUE".equals(action)) {
                // 5 min after start: the delayed device report
                facade.scheduleReport(1, false, true);
            }
        } catch (Throwable e) {
            DeviceReportUtil.logException(e);
        }
    }

    /**
     * A network that comes up sends the day's device report if it is still due.
     */
    public void doNetChanged(Context context, Intent intent) {
        try {
            if (DeviceReportUtil.isNetworkConnected(context) && !ScheduleFacade.pending) {
                ScheduleFacade.pending = true;
                ScheduleFacade.getInstance(context).scheduleReport(1, false, false);
            }
        } catch (Throwable e) {
            DeviceReportUtil.logException(e);
        }
    }

    public void doSimCardChange(Context context, Intent intent) {
        try {
            ScheduleFacade.getInstance(context).scheduleCheck();
        } catch (Throwable e) {
            DeviceReportUtil.logException(e);
        }
    }

    /**
     * A screen turned on sends the day's device report if it is still due.
     */
    public void doScreenChange(Context context, Intent intent) {
        try {
            if (Intent.ACTION_SCREEN_ON.equals(intent.getAction()) && !ScheduleFacade.pending) {
                ScheduleFacade.pending = true;
                ScheduleFacade.getInstance(context).scheduleReport(1, false, false);
            }
        } catch (Throwable e) {
            DeviceReportUtil.logException(e);
        }
    }
}
