/*
 * Obtains an identifier from a bound service. fetchOpenId binds with the shared ServiceConnection,
 * sleeps one second on the calling thread, then unbinds. onServiceConnected stores the identifier
 * in the static openId, which fetchOpenId returns. The result is therefore null if no connection
 * arrived within the second, or a value left by an earlier call.
 */
package com.baidu.tvshield.core.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.misarel.aidl.IdentifierService;

public class OpenIdClient {

    public static String openId = null;

    /**
     * Shared by all calls; unbindService must receive the same instance that was passed to
     * bindService.
     */
    static ServiceConnection con = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                IdentifierService ids = IdentifierService.Stub.asInterface(service);
                openId = ids.getIdentifier();
            } catch (Throwable t) {
                DeviceReportUtil.logException(t);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * Binds the id service, waits a second for the result and unbinds again.
     */
    public static String fetchOpenId(Context cxt) {
        try {
            Intent intent = new Intent("com.uodis.opendevice.OPENIDS_SERVICE");
            intent.setPackage("");
            cxt.bindService(intent, con, Context.BIND_AUTO_CREATE);
            // Blocks the caller for one second; connection callbacks are delivered on the main
            // thread, so a call made from the main thread cannot receive the identifier during
            // this sleep.
            Thread.sleep(1 * 1000);
            cxt.unbindService(con);
        } catch (Throwable t) {
            // Any exception, including one from unbindService, returns an empty string rather than
            // null.
            DeviceReportUtil.logException(t);
            return "";
        }
        return openId;
    }

}
