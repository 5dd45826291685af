package com.baidu.tvshield.core;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.baidu.tvshield.ac.F;
import com.baidu.tvshield.collect.ContextHolder;
import com.baidu.tvshield.collect.ScheduleFacade;
import com.baidu.tvshield.core.util.ConfigSync;
import com.baidu.tvshield.core.util.ShieldConfig;
import com.baidu.tvshield.core.util.async.TaskExecutor;
import com.baidu.tvshield.rp.Report;
import com.baidu.tvshield.x6.ReportServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/** Test support of the x6 tests: the host's part (device, policy) and singleton resets. */
public final class X6Fixture {
    private X6Fixture() {
    }

    /**
     * Waits for the x6 background work of an earlier test, then drops the x6 singletons and statics
     * so a test starts from the application Robolectric made for it.
     */
    public static void reset(Application app) throws Exception {
        awaitIdle();
        for (Class<?> c : new Class<?>[] {TvShieldManager.class, ScheduleFacade.class, ContextHolder.class}) {
            Field field = c.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        TvShieldManager.initialized = false;
        TvShieldManager.appKey = null;
        TvShieldManager.appSecret = null;
        TvShieldManager.VERSION = "3.4.3.5";
        ShieldConfig.packageName = "com.baidu.tvshield.x6";
        ScheduleFacade.pending = false;
        ScheduleFacade.busy = false;
        ConfigSync.cachedValue = null;
        Report.getInstance(app).clear();
        F.getInstance().attach(app);
    }

    /** Starts the report server stand-in and points ConfigSync at it. */
    public static ReportServer startServer() throws Exception {
        ReportServer server = new ReportServer();
        ConfigSync.serverUrl = server.getUrl();
        return server;
    }

    /** The host's device: an Android id, a SIM the app may read, Wi-Fi's DHCP facts. */
    public static void setDevice(Application app, String androidId, String subscriberId, String simSerial) {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSubscriberId(subscriberId);
        shadowOf(tm).setSimSerialNumber(simSerial);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(new DhcpInfo());
    }

    /** The host writes a policy switch into its policy preferences. */
    public static void setPolicy(Context ctx, String key, String value) {
        ctx.getSharedPreferences("tvgzpfc", Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    /** Polls (at most 15 s) until the task executor has had nothing queued or running twice in a row. */
    public static void awaitIdle() throws Exception {
        Field field = TaskExecutor.class.getDeclaredField("pool");
        field.setAccessible(true);
        long end = System.currentTimeMillis() + 15000;
        int idle = 0;
        while (idle < 2 && System.currentTimeMillis() < end) {
            ThreadPoolExecutor pool = (ThreadPoolExecutor) field.get(TaskExecutor.getInstance());
            boolean now = pool == null || (pool.getQueue().isEmpty() && pool.getActiveCount() == 0);
            idle = now ? idle + 1 : 0;
            Thread.sleep(20);
        }
    }

    /** The reports the host Report received, as JSON. */
    public static List<JSONObject> reports(Context ctx) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (String s : Report.getInstance(ctx).getReports()) {
            list.add(new JSONObject(s));
        }
        return list;
    }

    /** The module item of a report: the single element of a type report's array, else the object. */
    public static JSONObject module(JSONObject report) throws Exception {
        Object m = report.get("Module_section");
        return m instanceof JSONArray ? ((JSONArray) m).getJSONObject(0) : (JSONObject) m;
    }
}
