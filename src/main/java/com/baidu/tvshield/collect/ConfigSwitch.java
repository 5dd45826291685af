package com.baidu.tvshield.collect;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.tvshield.core.storage2.IdStore;
import com.baidu.tvshield.core.storage2.PrefsStore;
import com.baidu.tvshield.core.util.DeviceReportUtil;

/**
 * Policy values of the x6 plug-in (the switches themselves are read with
 * DeviceReportUtil.getBooleanConfig).
 */
public class ConfigSwitch {
    /** Policy key of the upload interval in hours, a plain number. */
    public static final String uploadHoursKey = "x6_upload_hours";

    /**
     * Hours between two uploads (callers multiply by one hour): the policy value, else 12.
     */
    public static int getUploadHours(Context context) {
        try {
            String value = new PrefsStore(context).getPolicyValue(uploadHoursKey);
            if (!TextUtils.isEmpty(value) && Integer.parseInt(value) > 0) {
                return Integer.parseInt(value);
            }
        } catch (Throwable e) {
            DeviceReportUtil.logException(e);
        }
        return 12;
    }

    /**
     * True when the policy holds the alarm switch and it is off.
     */
    public static boolean hasDisabledSwitch(Context context) {
        try {
            return !TextUtils.isEmpty(new PrefsStore(context).getPolicyValue(IdStore.switchKey))
                    && !DeviceReportUtil.getBooleanConfig(context, IdStore.switchKey, false);
        } catch (Throwable e) {
            DeviceReportUtil.logException(e);
        }
        return false;
    }
}
