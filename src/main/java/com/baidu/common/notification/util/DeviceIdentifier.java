package com.baidu.common.notification.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.baidu.sec.mobileid.MobileId;

public final class DeviceIdentifier {
	/**
	 * A stored id always wins. Otherwise the id is derived once, saved and reused. An empty result
	 * is never saved, so the next call retries.
	 */
	private static String buildDeviceId(Context context) {
		String mobileId = "";
		String androidId = "";
		try {
			NotificationPrefs prefs = NotificationPrefs.getInstance(context);
			String savedId = prefs.getStoredDeviceId();
			if (!TextUtils.isEmpty(savedId)) {
				return savedId;
			}
			mobileId = getMobileId(context);
			Logger.log("getIMEI:" + mobileId);

			androidId = getAndroidId(context);
			Logger.log("getAndroidId:" + androidId);

			if (TextUtils.isEmpty(mobileId) && TextUtils.isEmpty(androidId)) {
				return "";
			}

			// Either part may be empty; "" and "abc" give ":abc". Every byte is XORed with 0xF6
			// before MD5, so changing this step yields different ids than those already stored.
			String imeiAndAndroidId = mobileId + ":" + androidId;
			byte[] beforeMd5Array = imeiAndAndroidId.getBytes();
			for (int i = 0; i < beforeMd5Array.length; i++) {
				beforeMd5Array[i] = (byte) (beforeMd5Array[i] ^ 0xF6);
			}
			String deviceId = HexUtil.md5Hex(beforeMd5Array);
			if (TextUtils.isEmpty(deviceId)) {
				return "";
			}

			prefs.saveStoredDeviceId(deviceId);
			return deviceId;
		} catch (Throwable t) {
			NotificationSender.reportError(t);
		}

		return "";
	}

	public static String getDeviceId(Context context) {
		try {
			String devId = buildDeviceId(context);
			// The prefix is added even when the id is empty, giving "5|".
			return "5|" + devId;
		} catch (Throwable t) {
			NotificationSender.reportError(t);
		}

		return "";
	}

	public static String getMobileId(Context context) {
		try {
			return MobileId.getDefaultDeviceId(context);
		} catch (Throwable e) {
			NotificationSender.reportError(e);
		}

		return "";
	}

	private static String getAndroidId(Context context) {
		String androidID = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		return TextUtils.isEmpty(androidID) ? "" : androidID;
	}
}
