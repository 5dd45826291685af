/*
 * Checks whether the current process holds every permission in a given list.
 */
package com.baidu.tvshield.core.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionChecker {

    /**
     * Stops at the first denied permission. A null array counts as all granted, and any exception,
     * such as one caused by a null entry, counts as not granted.
     */
    public static boolean hasPermissions(Context cxt, String[] permissions) {
        boolean has = true;
        if (permissions != null) {
            try {
                for (String per : permissions) {
                    if (cxt.checkPermission(per, android.os.Process.myPid(), android.os.Process.myUid()) == PackageManager.PERMISSION_DENIED) {
                        has = false;
                        break;
                    }
                }
            } catch (Throwable t) {
                DeviceReportUtil.logException(t);
                has = false;
            }
        }
        return has;
    }
}
