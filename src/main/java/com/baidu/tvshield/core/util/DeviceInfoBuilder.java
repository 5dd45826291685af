package com.baidu.tvshield.core.util;

import android.content.Context;

import com.baidu.tvshield.collect.DeviceInfo;
import com.baidu.tvshield.device.SystemInfo;

public class DeviceInfoBuilder {

    /**
     * Returns null on failure.
     */
    public static DeviceInfo buildDeviceInfo(Context context) {
        try {
            DeviceInfo info = new DeviceInfo();
            info.adId = SystemInfo.getAndroidId(context);
            info.imei = MobileIdHelper.getDeviceIds(context)[0];
            return info;
        } catch (Throwable e) {
            DeviceReportUtil.logException(e);
        }
        return null;
    }
}
