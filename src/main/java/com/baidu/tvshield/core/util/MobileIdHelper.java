/*
 * Thin wrappers around the MobileId library that log any Throwable through DeviceReportUtil and
 * return a fallback value instead of failing.
 */
package com.baidu.tvshield.core.util;

import android.content.Context;

import com.baidu.sec.mobileid.MobileId;

public class MobileIdHelper {

    /**
     * Returns an empty string when the package name equals the literal below, and null if
     * getPackageName or the library call throws.
     */
    public static String getDeviceId(Context context) {
        try {
            String pkgName = context.getPackageName();
            if ("".equals(pkgName)) {
                return "";
            }
            return MobileId.getDefaultDeviceId(context);
        } catch (Throwable t) {
            DeviceReportUtil.logException(t);
        }
        return null;
    }

    /**
     * The package-name check and any failure both return a new array of six empty strings, so in
     * those cases the caller never gets null.
     */
    public static String[] getDeviceIds(Context context) {
        try {
            String pkgName = context.getPackageName();
            if ("".equals(pkgName)) {
                return new String[]{"", "", "", "", "", ""};
            }
            return MobileId.getDeviceId(context);
        } catch (Throwable e) {
            DeviceReportUtil.logException(e);
        }
        return new String[]{"", "", "", "", "", ""};
    }

    /**
     * Returns 1 when the library call throws.
     */
    public static int getSimCount(Context context) {
        try {
            return MobileId.getSimCount(context);
        } catch (Throwable t) {
            DeviceReportUtil.logException(t);
        }
        return 1;
    }
}
