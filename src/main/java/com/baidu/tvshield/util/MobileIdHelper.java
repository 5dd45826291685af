/*
 * Wraps MobileId calls so any Throwable is logged and replaced with a fallback value, and skips
 * the two identifier lookups for one specific package name. The fallbacks differ: null for the
 * default ID, six empty strings for the array, and 1 for the SIM count.
 */
package com.baidu.tvshield.util;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.sec.mobileid.MobileId;

public class MobileIdHelper {
    public static String getDefaultDeviceId(Context context) {
        try {
            if ("com.baidu.input_huawei".equals(context.getPackageName())) {
                return "";
            }
            // Both branches return the same value, so a null or empty ID from MobileId is passed
            // through as is.
            String defaultDeviceId = MobileId.getDefaultDeviceId(context);
            if (!TextUtils.isEmpty(defaultDeviceId)) {
                return defaultDeviceId;
            }
            return defaultDeviceId;
        } catch (Throwable th) {
            ErrorLogger.log(th);
            return null;
        }
    }

    public static String[] getDeviceIdArray(Context context) {
        try {
            if (!"com.baidu.input_huawei".equals(context.getPackageName())) {
                return MobileId.getDeviceId(context);
            }
        } catch (Throwable th) {
            ErrorLogger.log(th);
        }
        return new String[]{"", "", "", "", "", ""};
    }

    /**
     * There is no package-name check here, unlike the two identifier methods.
     */
    public static int getSimCount(Context context) {
        try {
            return MobileId.getSimCount(context);
        } catch (Throwable th) {
            ErrorLogger.log(th);
            return 1;
        }
    }
}
