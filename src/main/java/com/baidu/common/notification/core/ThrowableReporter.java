package com.baidu.common.notification.core;

import android.content.Context;

import com.baidu.common.notification.util.Logger;
import com.baidu.common.notification.util.NotificationSender;

import org.json.JSONObject;

public class ThrowableReporter {
	private static int reportCount = 0;

	/**
	 * Sends the message and one stack frame per line as ins_err under click type 100. A null
	 * message appears as "null". If building the JSON fails, jo stays null and the report goes out
	 * without error text.
	 */
	static void reportThrowable(Context context, Throwable cause,
								int messageId, int pullType, long pullId, boolean ispush) {
		StackTraceElement[] errors = cause.getStackTrace();

		StringBuilder bd = new StringBuilder("");
		bd.append(cause.getMessage());
		bd.append('\n');
		for (StackTraceElement element : errors) {
			bd.append(element.toString());
			bd.append('\n');
		}

		JSONObject jo = null;
		try {
			jo = new JSONObject();
			jo.put("ins_err", bd.toString());
		} catch (Throwable t) {
			NotificationSender.reportError(t);
		}

		Logger.log("reportNotificationThrowable" + bd.toString());
		NotificationSender.report(context, pullType, pullId, String.valueOf(messageId),
				100, jo, ispush);
	}
}
