package com.baidu.tvshield.example;

import android.app.Application;

import com.baidu.tvshield.ac.F;
import com.baidu.tvshield.rp.Report;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host app's part, run under Robolectric by `mvn -q -Pexample test`: it creates the plug-ins'
 * starts, calls their jobs and prints what came back and what the host stand-ins received. It checks
 * nothing; it is no test.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    private Application app;

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        F.getInstance().attach(app);
        x6();
        x30();
        notification();
    }

    private void x6() throws Exception {
        System.out.println("== x6 device-report plug-in ==");
    }

    private void x30() throws Exception {
        System.out.println("== x30 app monitor ==");
    }

    private void notification() throws Exception {
        System.out.println("== notification click handler ==");
        android.content.pm.ActivityInfo target = new android.content.pm.ActivityInfo();
        target.packageName = app.getPackageName();
        target.name = "com.example.NewsActivity";
        target.exported = true;
        org.robolectric.Shadows.shadowOf(app.getPackageManager()).addOrUpdateActivity(target);
        SharePlugin plugin = new SharePlugin();
        F.getInstance().putPlugin(3, plugin);
        com.baidu.common.notification.util.NotificationPrefs.getInstance(app).addAliveId(12);
        Object[][] clicks = {
                {"open activity", 0, 11, new android.content.Intent().setComponent(
                        new android.content.ComponentName(target.packageName, target.name))},
                {"dismiss", 3, 12, null},
                {"plug-in method", 5, 13, null},
                {"bad action type", -1, 14, null},
                {"bad message id", 3, -1, null}};
        for (Object[] click : clicks) {
            android.content.Intent intent = new android.content.Intent()
                    .putExtra("action_type", (Integer) click[1]).putExtra("message_id", (Integer) click[2])
                    .putExtra("message_type", 2).putExtra("type", 1).putExtra("id", 900L)
                    .putExtra("message_body", "{\"share_params\":{\"title\":\"news\"}}")
                    .putExtra("plugin_id", "3").putExtra("method_name", "onShare")
                    .putExtra("real_intent", (android.content.Intent) click[3]);
            new com.baidu.common.notification.core.NotificationRetransService().doRetrans(app, intent);
            System.out.println("doRetrans " + click[0] + ": started activity "
                    + org.robolectric.Shadows.shadowOf(app).getNextStartedActivity());
            for (String call : plugin.calls) {
                System.out.println("doRetrans " + click[0] + " -> plug-in 3: " + call);
            }
            plugin.calls.clear();
            printReports("doRetrans " + click[0]);
        }
        android.content.SharedPreferences prefs = app.getSharedPreferences("pspkmc", 0);
        System.out.println("ignore ids " + prefs.getStringSet("ignoreid", null)
                + ", alive ids " + prefs.getStringSet("alive", null));
    }

    /** A plug-in the host holds, whose methods a notification click calls through F.cmsi. */
    public static class SharePlugin {
        final java.util.List<String> calls = new java.util.ArrayList<>();

        public void onShare(String msg) {
            calls.add("onShare " + msg);
        }

        public void onPushNotifyClicked(String msg) {
            calls.add("onPushNotifyClicked " + msg);
        }
    }

    private void printReports(String what) {
        for (String report : Report.getInstance(app).getReports()) {
            System.out.println(what + " -> Report: " + report);
        }
        Report.getInstance(app).clear();
    }
}
