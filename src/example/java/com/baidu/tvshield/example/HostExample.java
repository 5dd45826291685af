package com.baidu.tvshield.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.baidu.tvshield.ac.F;
import com.baidu.tvshield.core.TvShieldManager;
import com.baidu.tvshield.core.X6Fixture;
import com.baidu.tvshield.core.storage2.IdStore;
import com.baidu.tvshield.core.storage2.PrefsStore;
import com.baidu.tvshield.core.util.ReceiverConstants;
import com.baidu.tvshield.core.util.ShieldConfig;
import com.baidu.tvshield.x6.ReportServer;
import com.baidu.tvshield.x6.recv.MyReceiver;
import com.baidu.tvshield.engine.config.PolicyStore;
import com.baidu.tvshield.engine2.EngineImpl;
import com.baidu.tvshield.rp.Report;
import com.baidu.tvshield.x30.UploadServer;
import com.baidu.tvshield.x30.monitor.MonitorService;
import com.baidu.tvshield.x30.monitor.X30Fixture;
import com.baidu.tvshield.x30.receiver.Receiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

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
        X6Fixture.setDevice(app, "a1b2c3d4e5f60718", "460011234567890", "89860012345678901234");
        ReportServer server = X6Fixture.startServer();
        TvShieldManager manager = TvShieldManager.getInstance(app);

        // the app key and the name/version, carried into the reports below
        manager.setAppCredentials("x6-appkey", "x6-secret");
        manager.setOverrides("com.baidu.tvshield.x6", "tvshield_x6/3.4.3.6");
        manager.setOverrides("", null);
        System.out.println("setOverrides(\"\", null) keeps version " + TvShieldManager.VERSION);

        // a first start, then resume
        System.out.println("start(0, false) -> " + manager.start(0, false));
        X6Fixture.awaitIdle();
        printReports("start");
        IdStore ids = new IdStore(app);
        System.out.println("start: hashed SIM ids kept: " + ids.getSubscriberId() + " " + ids.getSimSerialNumber()
                + ", device id " + ids.getDeviceIdOreo());
        manager.resume();
        System.out.println("resume -> initialized " + TvShieldManager.initialized);

        // triggerTask: the device facts of type 2
        manager.triggerTask(2);
        X6Fixture.awaitIdle();
        printReports("triggerTask(2)");

        // scheduleTask: the id report to the report server, whose token is kept; once more while it is busy
        manager.scheduleTask(4, 1);
        server.await(1, 5000);
        X6Fixture.awaitIdle();
        PrefsStore prefs = new PrefsStore(app);
        System.out.println("scheduleTask: token kept: " + prefs.getXytk2() + " at " + prefs.getXytkrt2());
        server.setBusy(1);
        manager.scheduleTask(4, 1);
        server.await(3, 8000);
        X6Fixture.awaitIdle();
        for (org.json.JSONObject post : server.getReceived()) {
            System.out.println("scheduleTask: report server got: " + post);
        }
        System.out.println("scheduleTask: token kept: " + prefs.getXytk2() + " at " + prefs.getXytkrt2());

        // getEmulatorInfo, getDeviceInfo (emulator switch off, then on), setSwitch
        System.out.println("getEmulatorInfo -> " + manager.getEmulatorInfo());
        System.out.println("getDeviceInfo, switch off -> \"" + manager.getDeviceInfo() + "\"");
        X6Fixture.setPolicy(app, IdStore.emulatorSwitch, "{\"1\":1}");
        System.out.println("getDeviceInfo, switch on -> " + manager.getDeviceInfo());
        manager.setSwitch(true);
        System.out.println("setSwitch(true) -> host switch of " + ShieldConfig.packageName + ": "
                + F.getInstance().getSwitch(ShieldConfig.packageName));

        // the host forwards the five alarms and the SIM broadcast to MyReceiver
        ids.setSubscriberId("0123456789abcdef0123456789abcdef");
        MyReceiver receiver = new MyReceiver();
        for (String action : new String[] {"com.baidu.tvshield.x6.alarm.work.60.MINITUE",
                "com.baidu.tvshield.x6.alarm.work", "com.baidu.tvshield.x6.alarm.work.pull.policy",
                "com.baidu.tvshield.x6.al.for.hours", "com.baidu.tvshield.x6.loc.one.h"}) {
            receiver.doAlarmWork(app, new Intent("com.baidu.action.SOFIRE.VIEW").putExtra("inner_action", action));
            X6Fixture.awaitIdle();
            printReports("doAlarmWork " + action);
        }
        System.out.println("doAlarmWork pull.policy -> device id kept: " + ids.getDeviceIdOreo());
        System.out.println("doAlarmWork al.for.hours -> report server got: " + server.getReceived().get(server.getReceived().size() - 1));
        F.getInstance().r(ShieldConfig.packageName, new IntentFilter(TelephonyManager.ACTION_SIM_CARD_STATE_CHANGED),
                ReceiverConstants.receiverClassName, "doSimCardChange");
        ids.setSimSerialNumber("0123456789abcdef0123456789abcdef");
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_SIM_CARD_STATE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        X6Fixture.awaitIdle();
        printReports("SIM card broadcast");
        server.stop();
    }

    private void x30() throws Exception {
        System.out.println("== x30 app monitor ==");
        UploadServer server = new UploadServer();
        MonitorService.uploadUrl = server.getUrl();
        File dir = Files.createTempDirectory("x30").toFile();
        File game = X30Fixture.installApp(app, "com.example.game", dir);
        X30Fixture.setPolicy100(app, "{\"1\":1}");
        PolicyStore store = new PolicyStore(app);

        // init with plc100 on starts the monitor, unload (at the end) stops it
        EngineImpl engine = EngineImpl.getInstance(app);
        engine.setSecurityVerifyInfo("x30-appkey", "x30-seckey");
        engine.setPkgNameVersion("com.baidu.tvshield.x30", "1.0.8");
        System.out.println("init(0, false) -> " + engine.init(0, false));
        X30Fixture.idleBackground();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        System.out.println("init: daily alarms: " + shadowOf(alarms).getScheduledAlarms().size()
                + ", record: " + store.getRecordData());

        // the daily broadcast uploads the recorded app
        app.sendBroadcast(new Intent(Receiver.ACTION_DAILY).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("daily broadcast: all splits arrived -> " + server.await(3, 5000));
        // an app installed since, then the push broadcast uploads it at once
        File maps = X30Fixture.installApp(app, "com.example.maps", dir);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.fromParts("package", "com.example.maps", null))
                .setPackage(app.getPackageName()));
        app.sendBroadcast(new Intent(Receiver.ACTION_DO_PUSH_THINGS).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("push broadcast: all splits arrived -> " + server.await(6, 5000));
        X30Fixture.idleBackground();
        for (String post : server.getPosts()) {
            System.out.println("upload server got: " + post);
        }
        System.out.println("server holds com.example.game's APK whole -> "
                + Arrays.equals(Files.readAllBytes(game.toPath()), server.getApk("com.example.game")));
        System.out.println("server holds com.example.maps's APK whole -> "
                + Arrays.equals(Files.readAllBytes(maps.toPath()), server.getApk("com.example.maps")));
        System.out.println("record after the uploads: " + store.getRecordData() + ", attempts: " + store.getAttemptNum());

        engine.unload();
        System.out.println("unload -> daily alarms: " + shadowOf(alarms).getScheduledAlarms().size());
        server.stop();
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
