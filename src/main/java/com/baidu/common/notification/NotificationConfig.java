package com.baidu.common.notification;

import android.annotation.SuppressLint;

public class NotificationConfig {

    @SuppressLint("StaticFieldLeak")
    private static NotificationConfig instance;
    /**
     * Both default to empty, so reports carry empty ids until assigned.
     */
    public static String appName = "";
    public static String appId = "";

}
