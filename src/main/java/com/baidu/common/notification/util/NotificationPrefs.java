package com.baidu.common.notification.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.HashSet;
import java.util.Set;

/**
 * Process-wide singleton over two preference files. If the constructor fails, the fields stay
 * null. The add and remove methods catch the resulting exception, but the device id accessors do
 * not.
 */
public class NotificationPrefs {
	private static final String PREF_NAME = "pspkmc";

	private static final String KEY_IGNORE_ID = "ignoreid";
	private static final String KEY_ALIVE = "alive";

	private static final String PREF_CFG_NAME = "leroadcfg";

	private static final String KEY_DEVICE_ID = "sgud";

	private static volatile NotificationPrefs instance = null;
	private SharedPreferences prefs = null;
	private SharedPreferences.Editor prefsEditor = null;

	private SharedPreferences cfgPrefs = null;
	private SharedPreferences.Editor cfgEditor = null;

	private Set<String> ignoreIds = null;
	private Set<String> aliveIds = null;

	private NotificationPrefs(Context context) {
		try{
			prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_MULTI_PROCESS);

			prefsEditor = prefs.edit();
			ignoreIds = new HashSet<String>();
			aliveIds = new HashSet<String>();

			cfgPrefs = context.getSharedPreferences(PREF_CFG_NAME, Context.MODE_MULTI_PROCESS);
			cfgEditor = cfgPrefs.edit();
		}catch(Throwable t){
			NotificationSender.reportError(t);
		}
	}

	/**
	 * An empty string means no id has been stored yet.
	 */
	public String getStoredDeviceId(){
		return prefs.getString(KEY_DEVICE_ID, "");
	}

	public void saveStoredDeviceId(String deviceId){
		prefsEditor.putString(KEY_DEVICE_ID, deviceId);
		// commit writes synchronously, so the id is on disk before this returns.
		prefsEditor.commit();
	}


	/**
	 * Double-checked creation. Holding only the application context keeps no Activity alive.
	 */
	public static NotificationPrefs getInstance(Context context) {
		if (instance == null) {
			synchronized (NotificationPrefs.class) {
				if (instance == null) {
					instance = new NotificationPrefs(context.getApplicationContext());
				}
			}
		}

		return instance;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void addIgnoreId(long id) {
		try {
			ignoreIds = new HashSet<String>(prefs.getStringSet(KEY_IGNORE_ID, new HashSet<String>()));
			// Ids are stored as decimal strings, so 42 becomes "42". Adding an existing id leaves
			// the set unchanged.
			ignoreIds.add(String.valueOf(id));

			prefsEditor.putStringSet(KEY_IGNORE_ID, ignoreIds);
			prefsEditor.commit();
		} catch (Throwable t) {
			NotificationSender.reportError(t);
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void addAliveId(int id) {
		try {
			aliveIds = new HashSet<String>(prefs.getStringSet(KEY_ALIVE, new HashSet<String>()));
			aliveIds.add(String.valueOf(id));
			prefsEditor.putStringSet(KEY_ALIVE, aliveIds);
			prefsEditor.commit();
		} catch (Throwable t) {
			NotificationSender.reportError(t);
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void removeAliveId(int msgId) {
		try {
			aliveIds = new HashSet<String>(prefs.getStringSet(KEY_ALIVE, new HashSet<String>()));
			if(aliveIds.contains(String.valueOf(msgId))){
				aliveIds.remove(String.valueOf(msgId));
			}
			// The set is rewritten even when the id was absent.
			prefsEditor.putStringSet(KEY_ALIVE, aliveIds);
			prefsEditor.commit();
		} catch (Throwable t) {
			NotificationSender.reportError(t);
		}
	}
}
