package com.baidu.tvshield.core.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.baidu.tvshield.x6.recv.MyReceiver;
import com.baidu.tvshield.core.storage2.IdStore;

public class AlarmHelper {
    public static boolean disabled = false;
    public static boolean enabled = false;

    public static void scheduleAlarm(Context context, long interval, String alarmAction, int reqCode, boolean cancel, long delay, int index, long baseDelay) {
        long totalDelay = delay + baseDelay;
        try {
            if (scheduleBroadcastAlarm(context, interval, alarmAction, reqCode, totalDelay, cancel)) {
                return;
            }
            AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            long now = System.currentTimeMillis();
            // Fallback: the alarm goes to the host service, which forwards it to MyReceiver.doAlarmWork
            Intent serviceIntent = new Intent("com.baidu.action.SOFIRE.VIEW");
            serviceIntent.setPackage(context.getPackageName());
            serviceIntent.addCategory("com.baidu.category.SOFIRE");
            serviceIntent.addCategory("android.intent.category.DEFAULT");
            serviceIntent.setClassName(context, "com.baidu.tvshield.TvshieldService");
            serviceIntent.putExtra("from_plugin_package", ShieldConfig.packageName);
            serviceIntent.putExtra("target_class", MyReceiver.class.getCanonicalName());
            serviceIntent.putExtra("target_method", "doAlarmWork");
            serviceIntent.putExtra("inner_action", alarmAction);
            PendingIntent pendingIntent = PendingIntent.getService(context, reqCode, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            if (cancel) {
                alarmMgr.cancel(pendingIntent);
                return;
            }
            alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, now + baseDelay + delay, interval, pendingIntent);
        } catch (Throwable e) {
            DeviceReportUtil.logException(e);
        }
    }

    public static boolean scheduleBroadcastAlarm(Context context, long interval, String alarmAction, int reqCode, long fullDelay, boolean cancel) {
        try {
            boolean permission = DeviceReportUtil.getBooleanConfig(context, IdStore.switchKey, false);
            if (disabled || !permission) {
                return false;
            }
            AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent alarmIntent = new Intent(alarmAction);
            alarmIntent.setPackage(context.getPackageName());
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, reqCode, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            if (cancel) {
                try {
                    alarmMgr.cancel(pendingIntent);
                    return true;
                } catch (Throwable e) {
                    DeviceReportUtil.logException(e);
                    return true;
                }
            }
            alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + fullDelay, interval, pendingIntent);
            return true;
        } catch (Throwable e2) {
            DeviceReportUtil.logException(e2);
            return false;
        }
    }

    public static void setAlarm(Context context, String alarmAction, int reqCode, boolean cancel, long delay) {
        try {
            if (setBroadcastAlarm(context, alarmAction, reqCode, delay, cancel)) {
                return;
            }
            AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            long now = System.currentTimeMillis();
            // Fallback: the alarm goes to the host service, which forwards it to MyReceiver.doAlarmWork
            Intent serviceIntent = new Intent("com.baidu.action.SOFIRE.VIEW");
            serviceIntent.setPackage(context.getPackageName());
            serviceIntent.addCategory("com.baidu.category.SOFIRE");
            serviceIntent.addCategory("android.intent.category.DEFAULT");
            serviceIntent.setClassName(context, "com.baidu.tvshield.TvshieldService");
            serviceIntent.putExtra("from_plugin_package", ShieldConfig.packageName);
            serviceIntent.putExtra("target_class", MyReceiver.class.getCanonicalName());
            serviceIntent.putExtra("target_method", "doAlarmWork");
            serviceIntent.putExtra("inner_action", alarmAction);
            PendingIntent pendingIntent = PendingIntent.getService(context, reqCode, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            if (cancel) {
                alarmMgr.cancel(pendingIntent);
                return;
            }
            alarmMgr.set(AlarmManager.RTC_WAKEUP, now + delay, pendingIntent);
        } catch (Throwable e) {
            DeviceReportUtil.logException(e);
        }
    }

    public static boolean setBroadcastAlarm(Context context, String alarmAction, int reqCode, long fullDelay, boolean cancel) {
        try {
            boolean permission = DeviceReportUtil.getBooleanConfig(context, IdStore.switchKey, false);
            if (disabled || !permission) {
                return false;
            }
            AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent alarmIntent = new Intent(alarmAction);
            alarmIntent.setPackage(context.getPackageName());
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, reqCode, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            if (cancel) {
                try {
                    alarmMgr.cancel(pendingIntent);
                    return true;
                } catch (Throwable e) {
                    DeviceReportUtil.logException(e);
                    return true;
                }
            }
            alarmMgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + fullDelay, pendingIntent);
            return true;
        } catch (Throwable e2) {
            DeviceReportUtil.logException(e2);
            return false;
        }
    }
}
