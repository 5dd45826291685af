/*
 * Looks up a default device id from MobileId, skipping the lookup for one specific package name.
 */
package com.baidu.tvshield.rule;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.sec.mobileid.MobileId;

public class DeviceIdUtil {
	public static String getDeviceId(Context context) {
		String did = "";
		try {
			// For that package, or when the lookup returns empty, the empty string is returned;
			// only a thrown error yields null.
			if (!"com.baidu.input_huawei".equals(context.getPackageName())) {
				did = MobileId.getDefaultDeviceId(context);
				if (!TextUtils.isEmpty(did))
					return did;
			}
			return did;
		} catch (Throwable t) {
			DebugLog.logError(t);
		}
		return null;
	}
}
