package com.baidu.common.notification.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.baidu.common.notification.util.NotificationPrefs;
import com.baidu.tvshield.ac.F;
import com.baidu.tvshield.rp.Report;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationRetransServiceTest {
    private Application app;

    /** A plug-in the host holds; records each message it is called with. */
    public static class Plugin {
        public final List<String> calls = new ArrayList<>();

        public void onShare(String msg) {
            calls.add("onShare " + msg);
        }

        public void onPushNotifyClicked(String msg) {
            calls.add("onPushNotifyClicked " + msg);
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Field instance = NotificationPrefs.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Report.getInstance(app).clear();
    }

    private Intent click(int actionType, int msgId) {
        return new Intent().putExtra("action_type", actionType).putExtra("message_id", msgId)
                .putExtra("message_type", 2).putExtra("type", 1).putExtra("id", 99L);
    }

    private JSONObject onlyReport() throws Exception {
        List<String> reports = Report.getInstance(app).getReports();
        assertEquals(1, reports.size());
        return new JSONObject(reports.get(0)).getJSONObject("Module_section");
    }

    @Test
    public void opensExportedActivityAndReportsInstallInfo() throws Exception {
        ActivityInfo info = new ActivityInfo();
        info.packageName = app.getPackageName();
        info.name = "com.example.Target";
        info.exported = true;
        shadowOf(app.getPackageManager()).addOrUpdateActivity(info);
        ComponentName target = new ComponentName(info.packageName, info.name);

        new NotificationRetransService().doRetrans(app, click(0, 7).putExtra("is_push", false)
                .putExtra("real_intent", new Intent().setComponent(target))
                .putExtra("ins_t", "1").putExtra("ins_d", "http://t").putExtra("ins_p", "com.x"));

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(target, started.getComponent());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        JSONObject m = onlyReport();
        assertEquals("7", m.getString("101"));
        assertEquals(2, m.getInt("102"));
        assertEquals(99, m.getLong("6"));
        assertEquals(1, m.getInt("103"));
        assertEquals("com.x", m.getString("105"));
    }

    @Test
    public void dismissKeepsIgnoreIdAndDropsAliveIdOnDisk() throws Exception {
        NotificationPrefs.getInstance(app).addAliveId(7);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(7, new Notification.Builder(app, "c").build());

        new NotificationRetransService().doRetrans(app, click(3, 7).putExtra("is_push", false));

        // The file is what the other processes of MODE_MULTI_PROCESS read.
        String disk = new String(Files.readAllBytes(new File(app.getDataDir(), "shared_prefs/pspkmc.xml").toPath()));
        assertTrue(disk.matches("(?s).*<set name=\"ignoreid\">\\s*<string>7</string>.*"));
        assertTrue(disk.contains("<set name=\"alive\" />"));
        assertEquals(0, shadowOf(nm).size());
        assertEquals("7", onlyReport().getString("101"));
    }

    @Test
    public void callsPluginMethodThroughHost() throws Exception {
        Plugin plugin = new Plugin();
        F.getInstance().putPlugin(3, plugin);

        new NotificationRetransService().doRetrans(app, click(5, 7).putExtra("plugin_id", "3")
                .putExtra("method_name", "onShare").putExtra("message_body", "{\"share_params\":{\"k\":1}}"));

        assertEquals(2, plugin.calls.size());
        JSONObject msg = new JSONObject(plugin.calls.get(0).substring("onShare ".length()));
        assertEquals(7, msg.getInt("msgId"));
        assertEquals(1, msg.getJSONObject("push_share_params").getInt("k"));
        assertTrue(plugin.calls.get(1).startsWith("onPushNotifyClicked "));
        JSONObject m = onlyReport();
        assertEquals(99, m.getLong("2"));
        assertTrue(m.getString("4").startsWith("5|"));
    }

    @Test
    public void badActionTypeOrMessageIdSendsNothing() {
        new NotificationRetransService().doRetrans(app, click(-1, 7));
        Intent noMessageId = click(3, 7);
        noMessageId.removeExtra("message_id");
        new NotificationRetransService().doRetrans(app, noMessageId);

        assertTrue(Report.getInstance(app).getReports().isEmpty());
    }
}
