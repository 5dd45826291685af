/*
 * Maps the daily action to MonitorService.handleAction(0) and the push action to handleAction(1).
 * A null intent, an empty action or any other action does nothing.
 */
package com.baidu.tvshield.x30.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.tvshield.rule.DebugLog;
import com.baidu.tvshield.x30.monitor.MonitorService;

public class Receiver extends BroadcastReceiver {

	public static final String ACTION_DAILY = "com.baidu.tvshield.x30.a_d_l";

	public static final String ACTION_DO_PUSH_THINGS = "com.baidu.tvshield.x30.a_p_t";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null)
			return;
		// Any throwable from the monitor service is logged here, so it never leaves onReceive.
		try {
			String action = intent.getAction();
			if (TextUtils.isEmpty(action))
				return;
			if (ACTION_DAILY.equals(action)) {
				MonitorService.getInstance(context).handleAction(0);
			} else if (ACTION_DO_PUSH_THINGS.equals(action)) {
				MonitorService.getInstance(context).handleAction(1);
			}

		} catch (Throwable t) {
			DebugLog.logError(t);
		}

	}

}
