/*
 * Stand-in for the outside mobile-id library (not served by any registry). It reads the ids from
 * TelephonyManager and Settings; an id the app may not read is "".
 */
package com.baidu.sec.mobileid;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class MobileId {

    /** The device id: the Android id, or "" when there is none. */
    public static String getDefaultDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** IMEI of slots 0 and 1, MEID, subscriber id, SIM serial and the Android id. */
    public static String[] getDeviceId(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String[] ids = new String[6];
        for (int i = 0; i < 5; i++) {
            try {
                switch (i) {
                    case 0: ids[i] = tm.getImei(0); break;
                    case 1: ids[i] = tm.getImei(1); break;
                    case 2: ids[i] = tm.getMeid(); break;
                    case 3: ids[i] = tm.getSubscriberId(); break;
                    default: ids[i] = tm.getSimSerialNumber(); break;
                }
            } catch (Throwable e) {
                ids[i] = null;
            }
            if (ids[i] == null) {
                ids[i] = "";
            }
        }
        ids[5] = getDefaultDeviceId(context);
        return ids;
    }

    public static int getSimCount(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getActiveModemCount();
    }
}
