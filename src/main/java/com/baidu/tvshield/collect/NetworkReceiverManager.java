package com.baidu.tvshield.collect;

import android.content.IntentFilter;

import com.baidu.tvshield.ac.FI;
import com.baidu.tvshield.core.util.ReceiverConstants;
import com.baidu.tvshield.core.util.ShieldConfig;

public class NetworkReceiverManager {
    private static NetworkReceiverManager instance = null;
    private IntentFilter netFilter;
    private boolean netRegistered = false;
    private IntentFilter simFilter;
    private boolean simRegistered = false;

    private NetworkReceiverManager() {
    }

    public static synchronized NetworkReceiverManager getInstance() {
        if (instance == null) {
            instance = new NetworkReceiverManager();
        }
        return instance;
    }

    public synchronized void unregisterNetReceiver() {
        if (this.netRegistered) {
            this.netRegistered = false;
            FI featureObj = null;
            try {
                // The host singleton is resolved by reflection
                Class cls = Class.forName("com.baidu.tvshield.ac.F");
                featureObj = (FI) cls.getDeclaredMethod("getInstance").invoke(cls);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (featureObj != null) {
                featureObj.ur(ShieldConfig.packageName, this.netFilter, ReceiverConstants.receiverClassName, "doNetChanged");
            }
        }
    }

    public synchronized void unregisterSimReceiver() {
        if (this.simRegistered) {
            this.simRegistered = false;
            FI featureObj = null;
            try {
                Class cls = Class.forName("com.baidu.tvshield.ac.F");
                featureObj = (FI) cls.getDeclaredMethod("getInstance").invoke(cls);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (featureObj != null) {
                featureObj.ur(ShieldConfig.packageName, this.simFilter, ReceiverConstants.receiverClassName, "doSimCardChange");
            }
        }
    }
}
