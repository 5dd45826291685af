/*
 * Stand-in for the host framework's plug-in manager (outside code, not in this repository). It does
 * plainly what the host does for the plug-ins: keeps their switches, registers real receivers that
 * call a named method, encrypts with the JDK's ciphers and calls methods of the plug-ins it holds.
 */
package com.baidu.tvshield.ac;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class F implements FI {
    private static final F instance = new F();
    private final Map<String, Boolean> switches = new HashMap<>();
    private final Map<IntentFilter, BroadcastReceiver> receivers = new HashMap<>();
    private final Map<Integer, Object> plugins = new HashMap<>();
    private Context context;

    public static F getInstance() {
        return instance;
    }

    /** Host side: the application context the receivers are registered on. */
    public synchronized void attach(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Host side: a loaded plug-in object under its id. */
    public synchronized void putPlugin(int pluginId, Object plugin) {
        plugins.put(pluginId, plugin);
    }

    /** Host side: the switch of a plug-in, null while never set. */
    public synchronized Boolean getSwitch(String packageName) {
        return switches.get(packageName);
    }

    @Override
    public synchronized void sp(String packageName, boolean on) {
        switches.put(packageName, on);
    }

    @Override
    public synchronized void r(String packageName, IntentFilter filter, final String className, final String method) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    Class<?> cls = Class.forName(className);
                    cls.getMethod(method, Context.class, Intent.class)
                            .invoke(cls.getDeclaredConstructor().newInstance(), context, intent);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        };
        context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        receivers.put(filter, receiver);
    }

    @Override
    public synchronized void ur(String packageName, IntentFilter filter, String className, String method) {
        BroadcastReceiver receiver = receivers.remove(filter);
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
    }

    @Override
    public String gzd(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Override
    public byte[] ae(byte[] data, byte[] key) {
        return crypt("AES/ECB/PKCS5Padding", "AES", Cipher.ENCRYPT_MODE, data, key);
    }

    @Override
    public byte[] ad(byte[] data, byte[] key) {
        return crypt("AES/ECB/PKCS5Padding", "AES", Cipher.DECRYPT_MODE, data, key);
    }

    @Override
    public byte[] re(byte[] data, byte[] key) {
        return crypt("ARCFOUR", "ARCFOUR", Cipher.ENCRYPT_MODE, data, key);
    }

    @Override
    public byte[] rd(byte[] data, byte[] key) {
        return crypt("ARCFOUR", "ARCFOUR", Cipher.DECRYPT_MODE, data, key);
    }

    private static byte[] crypt(String transformation, String algorithm, int mode, byte[] data, byte[] key) {
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(mode, new SecretKeySpec(key, algorithm));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public Object cmsi(int pluginId, String method, Class<?>[] types, Object[] args) {
        Object plugin;
        synchronized (this) {
            plugin = plugins.get(pluginId);
        }
        if (plugin == null) {
            throw new IllegalArgumentException("no plug-in " + pluginId);
        }
        try {
            Method m = plugin.getClass().getMethod(method, types);
            return m.invoke(plugin, args);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
