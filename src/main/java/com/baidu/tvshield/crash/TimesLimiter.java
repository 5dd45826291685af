/*
 * Counts engine loads in ShieldPrefs against a stored maximum and sets the enable state.
 */
package com.baidu.tvshield.crash;

import android.content.Context;

import com.baidu.tvshield.core.storage.ShieldPrefs;

/**
 * Sec实例化次数控制
 */
public class TimesLimiter {

    private ShieldPrefs settings;

    /**
     * Mode 0 counts one more load, sets the state to 1 and reports while the count is still within
     * max; other modes only check. Example: with max 3, a stored 3 becomes 4, nothing is reported
     * and the result is true.
     */
    public boolean checkAndIncrement(Context ctx, int mode) {
        settings = new ShieldPrefs(ctx);
        int max = settings.getLsMaxFT();
        if (mode == 0) {
            int times = settings.getLoadSFT() + 1;
            settings.setLoadSFT(times);
            settings.setLsEnST(1);
            if (times <= max) {
                ShieldHelper.reportCount(ctx,times);
            }
        }
        return settings.getLoadSFT() > max;
    }

    /**
     * Reuses the prefs from checkAndIncrement when that ran first.
     */
    public void setState(Context ctx, int state) {
        if (settings == null) {
            settings = new ShieldPrefs(ctx);
        }
        settings.setLsEnST(state);
    }

}
