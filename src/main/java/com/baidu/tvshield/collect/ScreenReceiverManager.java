package com.baidu.tvshield.collect;

import android.content.IntentFilter;

import com.baidu.tvshield.ac.FI;
import com.baidu.tvshield.core.util.ReceiverConstants;
import com.baidu.tvshield.core.util.ShieldConfig;

public class ScreenReceiverManager {
    private static ScreenReceiverManager instance = null;
    private IntentFilter offFilter;
    private IntentFilter onFilter;
    private boolean registered = false;

    private ScreenReceiverManager() {
    }

    public static synchronized ScreenReceiverManager getInstance() {
        if (instance == null) {
            instance = new ScreenReceiverManager();
        }
        return instance;
    }

    public synchronized void unregisterScreenReceivers() {
        if (this.registered) {
            this.registered = false;
            FI featureObj = null;
            try {
                // The host singleton is resolved by reflection
                Class cls = Class.forName("com.baidu.tvshield.ac.F");
                featureObj = (FI) cls.getDeclaredMethod("getInstance").invoke(cls);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (featureObj != null) {
                if (this.onFilter != null) {
                    featureObj.ur(ShieldConfig.packageName, this.onFilter, ReceiverConstants.receiverClassName, "doScreenChange");
                }
                if (this.offFilter != null) {
                    featureObj.ur(ShieldConfig.packageName, this.offFilter, ReceiverConstants.receiverClassName, "doScreenChange");
                }
            }
        }
    }
}
