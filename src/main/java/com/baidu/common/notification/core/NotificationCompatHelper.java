package com.baidu.common.notification.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.baidu.common.notification.util.Logger;
import com.baidu.common.notification.util.NotificationPrefs;

public class NotificationCompatHelper {

	static class Builder {
        private Context context;
        private int id;
        private Notification notification;
	}

	private static final String HEIGHT_VERSION_NOTIFICATION_CLAZZ = "android.app.Notification$Builder";
	private static final String NOTIFICATION_CHANNEL_CLASS = "android.app.NotificationChannel";
	private static final String CREATE_NOTIFICATION_CHANNEL = "createNotificationChannel";
	private static final String GET_NOTIFICATION_CHANNEL = "getNotificationChannel";
	private static final String CHANNEL_SET_COLOR_METHOD = "setLightColor";
	private static final String CHANNEL_SET_LOCK_SCREEN_METHOD = "setLockscreenVisibility";
	private Notification mNotification;
	private Builder mBuilder;

	/**
	 * A null builder leaves the helper inert: notifyManager returns at once and getNotification
	 * gives null.
	 */
	private NotificationCompatHelper(Builder builder) {
		this.mBuilder = builder;
		mNotification = mBuilder == null ? null : mBuilder.notification;
	}

	public void notifyManager(){
		if (mBuilder == null) return;
		NotificationManager notificationManager = (NotificationManager) mBuilder.context.getSystemService(Context.NOTIFICATION_SERVICE);
		if(notificationManager == null || mBuilder.notification == null){
			Logger.logError("Notification build failed");
			return;
		}

		// The id is recorded as alive before posting, so it stays recorded even if notify throws.
		// Action type 3 in NotificationRetransService removes it.
		NotificationPrefs prefs = NotificationPrefs.getInstance(mBuilder.context);
		prefs.addAliveId(mBuilder.id);

		notificationManager.notify(mBuilder.id, mBuilder.notification);
		Logger.log("Build notification complete id=" + mBuilder.id);
	}

	public Notification getNotification(){
		return mNotification;
	}
}
