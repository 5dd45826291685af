package com.baidu.tvshield.core.util;

/**
 * Settings of the x6 plug-in. The encrypted blobs have no value to give here, so they stay empty
 * and the paths that decrypt them take their empty branch.
 */
public class ShieldConfig {
    /** The plug-in's package name; TvShieldManager.setOverrides replaces it. */
    public static String packageName = "com.baidu.tvshield.x6";
    /** Module tag of the plug-in's own reports (module types 1 and 15). */
    public static String appId = "1001130";
    /** Module tag of the scheduled device reports. */
    public static String scheduleModuleId = "1001131";
    /** Module tag of the id report that ReportUploader sends. */
    public static String reportModuleId = "1001132";
    public static String cipherKeyD = "";
    public static String fallbackName = "";
    public static String cipherBlobH = "";
}
