package com.baidu.common.notification.core;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;

import com.baidu.common.notification.util.Logger;
import com.baidu.common.notification.util.NotificationPrefs;
import com.baidu.common.notification.util.NotificationSender;

import org.json.JSONObject;

public class NotificationRetransService {
	static final String ACTION_TYPE = "action_type";
	static final String ID = "id";
	static final String MESSAGE_ID = "message_id";
	static final String MESSAGE_TYPE = "message_type";
	static final String REAL_INTENT = "real_intent";
	static final String IS_PUSH = "is_push";

	static final String TYPE = "type";
	static final String CLEAR = "clear";
	static final String CHANNEL = "channel";
	static final String MSG_CONTENT = "msg_content";
	static final String PLUGIN_ID = "plugin_id";
	static final String MESSAGE_BODY = "message_body";

	static final String CLICK_EXP = "click_exception";
	static final String CLICK_TYPE = "clickType";
	static final String PULL_TYPE = "pull_type";
	static final String PULL_ID = "pull_id";
	static final String MSG_ID = "msgId";

	static final String PUSH_TYPE = "push_type";
	static final String PUSH_ID = "push_id";
	static final String PUSH_CHANNEL = "push_channel";
	static final String PUSH_STRATEGY_PARAMS = "push_strategy_params";
	static final String PUSH_SHARE_PARAMS = "push_share_params";
	static final String METHOD_RETRANS = "doRetrans";

	/**
	 * Missing extras default to -1, while is_push and clear default to true. A negative action
	 * type or message id returns before any clearing or reporting.
	 */
	public void doRetrans(Context context, Intent intent) {
		boolean isPush = intent.getBooleanExtra(IS_PUSH, true);
		int actionType = intent.getIntExtra(ACTION_TYPE, -1);
		int msgId = intent.getIntExtra(MESSAGE_ID, -1);
		int type = intent.getIntExtra(TYPE, -1);
		long id = intent.getLongExtra(ID, -1);
		int channel = intent.getIntExtra(CHANNEL, -1);
		String msgContent = intent.getStringExtra(MSG_CONTENT);
		boolean isClear = intent.getBooleanExtra(CLEAR, true);

		if (actionType < 0 || msgId < 0) {
			Logger.logError("ActionType or messageId error");
			return;
		}

		Logger.log("Do action reTransform. Action type=" + actionType);

		String pluginIds = intent.getStringExtra(PLUGIN_ID);
		String messageBody = intent.getStringExtra(MESSAGE_BODY);
		JSONObject jsonObject = null;

		JSONObject addParam = new JSONObject();
		try {
			int clickException = 0;
			jsonObject = new JSONObject();
			if (isPush) {
				// The push path requires message_body to be JSON. A null or malformed body throws
				// into the catch, and the finally block still clears and reports.
				JSONObject messageBodyJO = new JSONObject(messageBody);

				jsonObject.put(MSG_ID, msgId)
						.put(CLICK_TYPE, actionType)
						.put(MSG_CONTENT, TextUtils.isEmpty(msgContent) ? "" : msgContent)
						.put(PUSH_TYPE, type)
						.put(PUSH_ID, id)
						.put(PUSH_CHANNEL, channel)
						.put(PUSH_STRATEGY_PARAMS, messageBodyJO.optJSONObject("strategy_params"))
						.put(PUSH_SHARE_PARAMS, messageBodyJO.optJSONObject("share_params"));
			} else {
				jsonObject.put(MSG_ID, msgId)
						.put(CLICK_TYPE, actionType)
						.put(MSG_CONTENT, TextUtils.isEmpty(msgContent) ? "" : msgContent)
						.put(PULL_TYPE, type)
						.put(PULL_ID, id);
			}

			// The listed types may launch the carried intent. 3 dismisses, 5 calls the named
			// plugin method, and 10 and 20 do nothing extra. Any other type throws and is reported
			// as an error. Every accepted type then notifies plugins through onPushNotifyClicked.
			switch (actionType) {
				// actions that may open the carried intent
				case 0:
				case 1:
				case 2:
				case 4:
				case 6:
				case 7:
				case 8:
				case 9:
					switch (actionType) {
						// actions that carry install info
						case 0:
						case 4:
						case 6:
							// Extras are renamed to the keys addInstallInfo expects. A missing
							// extra puts null, which leaves the key out, so no install fields are
							// copied.
							addParam.put("ins_type", intent.getStringExtra("ins_t"));
							addParam.put("ins_tar", intent.getStringExtra("ins_d"));
							addParam.put("ins_pkg", intent.getStringExtra("ins_p"));
							break;
					}

					Intent realIntent = intent.getParcelableExtra(REAL_INTENT);
					if (realIntent != null) {
						try {
							// Grant flags are cleared so launching does not pass this app's URI
							// access to the target. NEW_TASK is needed because the context may not
							// be an Activity.
							realIntent.setFlags(realIntent.getFlags()
									& ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
									| Intent.FLAG_GRANT_WRITE_URI_PERMISSION
									| Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
									| Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
							realIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							ActivityInfo targetInfo = realIntent.resolveActivityInfo(
									context.getPackageManager(), 0);
							// Only a resolved, exported activity is started. Otherwise
							// clickException becomes 1.
							if (targetInfo != null && targetInfo.exported) {
								context.startActivity(realIntent);
							} else {
								Logger.logError("Target activity not available");
								clickException = 1;
							}
						} catch (Throwable e) {
							NotificationSender.reportError(e);
							clickException = 1;
						}
					}
					break;
				case 3:
					NotificationPrefs prefs = NotificationPrefs.getInstance(context);
					prefs.addIgnoreId(msgId);
					prefs.removeAliveId(msgId);
					break;
				case 5:
					String methodName = intent.getStringExtra("method_name");
					Logger.log("method=" + methodName);
					NotificationSender.dispatchToPlugins(jsonObject.toString(),
							pluginIds, methodName);

					break;
				case 10:
				case 20:
					break;
				default:
					throw new IllegalArgumentException("Action type error " + actionType);
			}

			// 1 means the launch failed or was refused; 0 otherwise, including when there was no
			// intent.
			jsonObject.put(CLICK_EXP, clickException);
			NotificationSender.dispatchToPlugins(jsonObject.toString(),
				pluginIds, "onPushNotifyClicked");

		} catch (Throwable t) {
			NotificationSender.reportError(t);
			ThrowableReporter.reportThrowable(context, t, msgId, type, id,isPush);
		} finally {
			// Runs on every path past validation. The click report is sent even after an
			// exception, which also triggered a separate error report.
			if (isClear) {
				cleanNotification(context, msgId);
			}
			NotificationSender.report(context, type, id, String.valueOf(msgId),
					intent.getIntExtra(MESSAGE_TYPE, -1), addParam, isPush);
		}
	}

	private void cleanNotification(Context context, int msgId) {
		NotificationManager nm =
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(msgId);
	}
}
