/*
 * Reads battery and charging state for the reporting code, mostly from the sticky battery
 * broadcast that getBatteryIntent fetches on every call. Capacity comes from a hidden framework
 * class through reflection, and USB state from a sysfs file. Each getter catches any Throwable,
 * passes it to ErrorLogger and returns a fallback instead of throwing: null for most strings, ""
 * for getUsbOnline, false for isCharging and -1 for health. Results are plain text or small codes
 * that DeviceReporter puts into its JSON reports.
 */
package com.baidu.tvshield.environment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.baidu.tvshield.util.ErrorLogger;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class BatteryInfo {
    /**
     * Works out the charge percentage from the "level" and "scale" extras, e.g. level 45 and scale
     * 100 give "45%". If no battery broadcast is available the result is "0%", not null.
     */
    public static String getBatteryLevel(Context context) {
        try {
            int level = 0;
            Intent batteryIntent = getBatteryIntent(context);
            if (batteryIntent != null) {
                // Float division avoids integer truncation before scaling; the int cast then drops
                // the fraction, so 2/3 gives 66, not 67.
                level = (int) ((((float) batteryIntent.getIntExtra("level", -1)) / ((float) batteryIntent.getIntExtra("scale", -1))) * 100.0f);
            }
            return level + "%";
        } catch (Throwable th) {
            logError(th);
            return null;
        }
    }

    /**
     * A "plugged" value above zero means some power source is attached. A null battery intent
     * throws inside the try, so the method returns false.
     */
    public static boolean isCharging(Context context) {
        try {
            if (getBatteryIntent(context).getIntExtra("plugged", -1) > 0) {
                return true;
            }
            return false;
        } catch (Throwable th) {
            logError(th);
            return false;
        }
    }

    /**
     * Unplugged (0) and a missing extra (-1) both give "", while a failure gives null.
     */
    public static String getChargerType(Context context) {
        try {
            switch (getBatteryIntent(context).getIntExtra("plugged", -1)) {
                case BatteryManager.BATTERY_PLUGGED_AC:
                    return "AC charger";
                case BatteryManager.BATTERY_PLUGGED_USB:
                    return "USB charger";
                case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                    return "Wireless charger";
                default:
                    return "";
            }
        } catch (Throwable th) {
            logError(th);
            return null;
        }
    }

    // Maps the battery health extra to the reported health code.
    public static int getBatteryHealth(Context context) {
        // The starting value 1 is only kept for BATTERY_HEALTH_COLD, whose case leaves it
        // unchanged. Every value without a case, including BATTERY_HEALTH_UNKNOWN, becomes 6.
        int i = 1;
        try {
            switch (getBatteryIntent(context).getIntExtra("health", -1)) {
                case BatteryManager.BATTERY_HEALTH_GOOD:
                    i = 3;
                    break;
                case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                    i = 4;
                    break;
                case BatteryManager.BATTERY_HEALTH_DEAD:
                    i = 2;
                    break;
                case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                    i = 5;
                    break;
                case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                    i = 6;
                    break;
                case BatteryManager.BATTERY_HEALTH_COLD:
                    break;
                default:
                    i = 6;
                    break;
            }
            return i;
        } catch (Throwable th) {
            logError(th);
            return -1;
        }
    }

    /**
     * Registering a null receiver does not subscribe to anything. It only returns the last sticky
     * ACTION_BATTERY_CHANGED intent, which can be null.
     */
    private static Intent getBatteryIntent(Context context) {
        return context.registerReceiver(null, new IntentFilter(
                "android.intent.action.BATTERY_CHANGED"));
    }

    /**
     * PowerProfile is an internal framework class, so it is reached by reflection. A missing class
     * or method, or a blocked call, lands in the catch and gives null.
     */
    public static String getBatteryCapacity(Context context) {
        try {
            Object powerProfile = Class.forName("com.android.internal.os.PowerProfile").getConstructor(new Class[]{Context.class}).
                    newInstance(new Object[]{context});
            // getAveragePower("battery.capacity") returns a double that is rounded to a whole
            // number, e.g. 3000.4 becomes "3000".
            long mBatteryCapacity = Math.round((Double) Class.forName("com.android.internal.os.PowerProfile").getMethod("getAveragePower", new Class[]{String.class}).invoke(
                    powerProfile, new Object[]{"battery.capacity"}));
            return mBatteryCapacity + "";
        } catch (Throwable th) {
            logError(th);
            return null;
        }
    }

    public static String getBatteryTemperature(Context context) {
        try {
            // The temperature extra is in tenths of a degree Celsius, so 315 becomes "31.5"; a
            // missing extra gives "0.0".
            return getBatteryIntent(context).getIntExtra("temperature", 0) / 10.0f + "";
        } catch (Throwable th) {
            logError(th);
            return null;
        }
    }

    public static String getBatteryVoltage(Context context) {
        try {
            // The voltage extra is in millivolts, so 4200 becomes "4.2" volts.
            return String.valueOf(getBatteryIntent(context).getIntExtra("voltage", 0) / 1000.0f);
        } catch (Throwable th) {
            logError(th);
            return null;
        }
    }

    private static void logError(Throwable th) {
        ErrorLogger.log(th);
    }

    /**
     * Returns only the first line of the sysfs file. A missing or unreadable file gives "".
     */
    public static String getUsbOnline() {
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(
                    new FileInputStream("/sys/class/power_supply/usb/online")), 1000);
            return bufferedReader.readLine();
        } catch (Throwable th) {
            ErrorLogger.log(th);
            return "";
        } finally {
            // Closing happens in finally so the stream is released on both the success path and
            // the error path.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Throwable th) {
                    ErrorLogger.log(th);
                }
            }
        }
    }
}
