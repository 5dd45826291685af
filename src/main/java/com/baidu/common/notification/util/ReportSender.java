package com.baidu.common.notification.util;

import android.content.Context;

import java.lang.reflect.Method;

public class ReportSender {
	/**
	 * The report is delivered by reflection. A null instance drops it. "sr" is tried first and "s"
	 * only if that fails. Every failure is logged and never thrown.
	 */
	public static void sendReport(Context context, String report) {
		try {
			Logger.log("report:" + report);
			Class<?> reportClass = Class.forName("com.baidu.tvshield.rp.Report");
			Method method = reportClass.getDeclaredMethod("getInstance", new Class[] { Context.class });
			Object reportInstance = method.invoke(reportClass, new Object[] { context });
			if (reportInstance == null) {
				return;
			}
			try {
				method = reportClass.getDeclaredMethod("sr", new Class[] { String.class });
				method.invoke(reportInstance, new Object[] { report });
			} catch (Throwable t) {
				Logger.logThrowable(t);
				try {
					if (reportInstance != null) {
						method = reportClass.getDeclaredMethod("s", new Class[] { String.class });
						method.invoke(reportInstance, new Object[] { report });
					}
				} catch (Throwable tt) {
					Logger.logThrowable(tt);
				}
			}
		} catch (Throwable e) {
			Logger.logThrowable(e);
		}
	}
}
