/*
 * Reads identifying details of the software environment: the Android ID from secure settings, the
 * default locale's language, and runtime and library versions from system properties. Each getter
 * catches Throwable, logs it through logError and returns null, so callers see null for failures.
 */
package com.baidu.tvshield.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;

import com.baidu.tvshield.core.util.DeviceReportUtil;

import java.util.Locale;

public class SystemInfo {

    /**
     * Single funnel so every getter reports failures to DeviceReportUtil in the same way.
     */
    private static void logError(Throwable t) {
        DeviceReportUtil.logException(t);
    }
    
    public static String getAndroidId(Context context) {
        try {
            // Settings.Secure.getString returns null when the "android_id" entry is absent, so
            // null here can mean either absence or a logged failure.
            return Settings.Secure.getString(context.getContentResolver(), "android_id");
        } catch (Throwable t) {
            logError(t);
            return null;
        }
    }

    public static String getLanguage() {
        try {
            Locale locale = Locale.getDefault();
            return locale.getLanguage();
        } catch (Throwable t) {
            logError(t);
            return null;
        }
    }

    public static String getJavaRuntime() {
        String name = null;
        String version = null;
        try {
            // Missing properties are not checked: string concatenation turns null into the text
            // "null", so two absent properties yield "null null" rather than null.
            version = System.getProperty("java.runtime.version");
            name = System.getProperty("java.runtime.name");
        } catch (Throwable t) {
            logError(t);
            return null;
        }
        return name + " " + version;
    }

    @SuppressLint("DefaultLocale")
    public static String getVmInfo() {
        String name = null;
        String version = null;
        try {
            version = System.getProperty("java.vm.version");
            name = System.getProperty("java.vm.name");
            // A null version makes startsWith throw, which is caught and gives null. Example:
            // version "2.1.0" with name "Dalvik" is reported as "ART 2.1.0", while "1.6.0" stays
            // "Dalvik 1.6.0".
            if (version.startsWith("2.") && name.equalsIgnoreCase("DALVIK")) {
                name = "ART";
            }
        } catch (Throwable t) {
            logError(t);
            return null;
        }
        return name + " " + version;
    }

    public static String getOpenSslVersion() {
        String version = null;
        try {
            // Unlike the concatenating getters, a missing property is returned as null directly,
            // the same value as a failure, so callers cannot tell the two apart; the three getters
            // below behave alike.
            version = System.getProperty("android.openssl.version");
        } catch (Throwable t) {
            logError(t);
            return null;
        }
        return version;
    }

    public static String getZlibVersion() {
        String version = null;
        try {
            version = System.getProperty("android.zlib.version");
        } catch (Throwable t) {
            logError(t);
            return null;
        }
        return version;
    }

    public static String getIcuCldrVersion() {
        String version = null;
        try {
            version = System.getProperty("android.icu.cldr.version");
        } catch (Throwable t) {
            logError(t);
            return null;
        }
        return version;
    }

    public static String getIcuLibraryVersion() {
        String version = null;
        try {
            version = System.getProperty("android.icu.library.version");
        } catch (Throwable t) {
            logError(t);
            return null;
        }
        return version;
    }

}
