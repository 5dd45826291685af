/*
 * Stand-in for the host framework's plug-in contract (the host app is outside code and not in this
 * repository). Members as the plug-ins call them.
 */
package com.baidu.tvshield.ac;

import android.content.Context;
import android.content.IntentFilter;

public interface FI {
    /** Turns the named plug-in on or off. */
    void sp(String packageName, boolean on);

    /** Registers a receiver that, for each broadcast matching the filter, calls method(Context, Intent) of the named class. */
    void r(String packageName, IntentFilter filter, String className, String method);

    /** Unregisters what r registered for the same filter. */
    void ur(String packageName, IntentFilter filter, String className, String method);

    /** The host's id of this device. */
    String gzd(Context context);

    byte[] ae(byte[] data, byte[] key);

    byte[] ad(byte[] data, byte[] key);

    byte[] re(byte[] data, byte[] key);

    byte[] rd(byte[] data, byte[] key);

    /** Calls the named method of the plug-in the host holds under the id. */
    Object cmsi(int pluginId, String method, Class<?>[] types, Object[] args);
}
