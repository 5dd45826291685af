/*
 * Reads three device settings as ints, each catching Throwable and logging it through ErrorLogger.
 * Their error values differ: volume and brightness return -1, while orientation returns 1.
 */
package com.baidu.tvshield.util;

import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.provider.Settings;

public class SystemSettings {
    public static int getSystemVolume(Context context) {
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService("audio");
            if (audioManager != null) {
                // Reports the ring stream volume. A null AudioManager gives 0, which is distinct
                // from the -1 returned on an exception.
                return audioManager.getStreamVolume(AudioManager.STREAM_RING);
            }
            return 0;
        } catch (Throwable th) {
            ErrorLogger.log(th);
            return -1;
        }
    }

    public static int getScreenBrightness(Context context) {
        try {
            // getInt without a default throws when the setting is missing, so that case also
            // returns -1.
            return Settings.System.getInt(context.getContentResolver(), "screen_brightness");
        } catch (Throwable th) {
            ErrorLogger.log(th);
            return -1;
        }
    }

    /**
     * Landscape maps to 0 and portrait to 1. Any other orientation value, and any error, also give
     * 1.
     */
    public static int getScreenOrientation(Context context) {
        try {
            int orientation = context.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                return 0;
            }
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                return 1;
            }
        } catch (Throwable th) {
            ErrorLogger.log(th);
        }
        return 1;
    }
}
