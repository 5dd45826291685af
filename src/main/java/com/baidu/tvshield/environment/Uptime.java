/*
 * Turns the time since boot into text. SystemClock.elapsedRealtime counts time spent in deep
 * sleep, and the total is split into days plus hours, minutes and seconds.
 */
package com.baidu.tvshield.environment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.SystemClock;

import com.baidu.tvshield.util.ErrorLogger;

public class Uptime {
    private static void logError(Throwable th) {
        ErrorLogger.log(th);
    }

    @SuppressLint({"DefaultLocale"})
    public static String formatUptime(Context context) {
        try {
            long seconds = SystemClock.elapsedRealtime() / 1000;
            long days = seconds / 86400;
            long hours = (seconds % 86400) / 3600;
            long minutes = ((seconds % 86400) % 3600) / 60;
            // Only the remainder after whole days goes to the format call, so the hours stay below
            // 24.
            String uptime = String.format(
                    "", Long.valueOf(hours), Long.valueOf(minutes),
                    Long.valueOf(((seconds % 86400) % 3600) % 60));
            // No day prefix is added under one day. Exactly one day uses the singular form, and
            // two or more use "N days, ".
            if (days > 0) {
                if (days == 1) {
                    uptime = new StringBuilder("1 day, ")
                            .append(uptime).toString();
                } else {
                    uptime = new StringBuilder()
                            .append(days).append(" days, ")
                            .append(uptime).toString();
                }
            }
            return uptime;
        } catch (Throwable th) {
            logError(th);
            return null;
        }
    }
}
