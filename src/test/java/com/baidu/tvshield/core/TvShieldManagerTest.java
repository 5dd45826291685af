package com.baidu.tvshield.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;

import com.baidu.tvshield.ac.F;
import com.baidu.tvshield.core.storage2.IdStore;
import com.baidu.tvshield.core.storage2.PrefsStore;
import com.baidu.tvshield.core.util.DeviceReportUtil;
import com.baidu.tvshield.rule.HashUtil;
import com.baidu.tvshield.x6.ReportServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TvShieldManagerTest {
    private Application app;
    private ReportServer server;
    private TvShieldManager manager;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        X6Fixture.reset(app);
        X6Fixture.setDevice(app, "a1b2c3d4e5f60718", "460011234567890", "89860012345678901234");
        server = X6Fixture.startServer();
        manager = TvShieldManager.getInstance(app);
    }

    @After
    public void tearDown() throws Exception {
        X6Fixture.awaitIdle();
        server.stop();
    }

    /** Module tag "10" and module item of each report, in order. */
    private List<String> sent() throws Exception {
        X6Fixture.awaitIdle();
        List<String> list = new ArrayList<>();
        for (JSONObject r : X6Fixture.reports(app)) {
            JSONObject m = X6Fixture.module(r);
            list.add(r.getJSONObject("Common_section").getString("10") + ":" + (m.has("type") ? "type" + m.get("type") : "facts" + m.get("0")));
        }
        return list;
    }

    /** A first start reports types 1 and 15, sends the type-1 device report, keeps the hashed SIM ids and the id, no id report. */
    @Test
    public void firstStartReportsModulesAndDeviceFacts() throws Exception {
        assertTrue(manager.start(0, false));
        assertEquals("[1001130:type1, 1001130:type15, 1001131:type2, 1001131:facts1]", sent().toString());
        JSONObject facts = X6Fixture.module(X6Fixture.reports(app).get(3));
        assertEquals("a1b2c3d4e5f60718", facts.getString("5"));
        IdStore store = new IdStore(app);
        assertEquals(HashUtil.md5String("460011234567890"), store.getSubscriberId());
        assertEquals(HashUtil.md5String("89860012345678901234"), store.getSimSerialNumber());
        assertFalse(store.getDeviceIdOreo().isEmpty());
        assertTrue(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
        assertTrue(server.getReceived().isEmpty());
    }

    /** A later start sends the type-3 id report and no second device report that day. */
    @Test
    public void laterStartSendsIdReportOnly() throws Exception {
        manager.start(0, false);
        X6Fixture.awaitIdle();
        X6Fixture.reset(app);
        TvShieldManager.getInstance(app).start(0, false);
        assertEquals("[1001130:type1, 1001130:type15, 1001131:type2]", sent().toString());
        JSONObject report = server.await(1, 5000).get(0).getJSONArray("module_section").getJSONObject(0);
        assertEquals(3, report.getJSONObject("reason").getInt("1"));
        assertEquals("a1b2c3d4e5f60718", report.getString("zid"));
    }

    /** Resume registers the tasks again and marks the plug-in initialized, which start had reset. */
    @Test
    public void resumeMarksInitialized() throws Exception {
        manager.start(0, false);
        assertFalse(TvShieldManager.initialized);
        manager.resume();
        assertTrue(TvShieldManager.initialized);
    }

    /** triggerTask sends the device facts of its type and records the day of the report. */
    @Test
    public void triggerTaskSendsDeviceFacts() throws Exception {
        manager.triggerTask(7);
        assertEquals("[1001131:type2, 1001131:facts7]", sent().toString());
        assertEquals("a1b2c3d4e5f60718", X6Fixture.module(X6Fixture.reports(app).get(1)).getString("5"));
        assertEquals(DeviceReportUtil.getDateKey(), new IdStore(app).getLastDateKey());
    }

    /** The memory size is the nearest whole GB above 3.5 GB, also between tiers and past 10 GB. */
    @Test
    public void deviceFactsRoundMemoryToWholeGb() throws Exception {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        for (long mb : new long[] {4300, 12200}) {
            info.totalMem = mb * 1048576L;
            shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
            manager.triggerTask(7);
            X6Fixture.awaitIdle();
        }
        assertEquals("4 GB", X6Fixture.module(X6Fixture.reports(app).get(1)).getString("2"));
        assertEquals("12 GB", X6Fixture.module(X6Fixture.reports(app).get(3)).getString("2"));
    }

    /** scheduleTask posts the id report with its type and state; the server's token is kept. */
    @Test
    public void scheduleTaskPostsIdReportAndKeepsToken() throws Exception {
        manager.scheduleTask(5, 2);
        JSONObject report = server.await(1, 5000).get(0).getJSONArray("module_section").getJSONObject(0);
        X6Fixture.awaitIdle();
        assertEquals("2", report.getString("act_st"));
        assertEquals(5, report.getJSONObject("reason").getInt("1"));
        assertEquals(5, report.getJSONObject("reason").getInt("2"));
        assertEquals("a1b2c3d4e5f60718", report.getString("zid"));
        PrefsStore prefs = new PrefsStore(app);
        assertEquals(32, prefs.getXytk2().length());
        assertFalse(prefs.getXytkrt2().isEmpty());
    }

    /** The emulator info comes from the native engine. */
    @Test
    public void emulatorInfoFromNativeEngine() throws Exception {
        JSONObject info = new JSONObject(manager.getEmulatorInfo());
        assertEquals(app.getPackageName(), info.getString("package"));
        assertTrue(info.has("emulator"));
    }

    /** getDeviceInfo and the emulator switch: "" while it is off, else the engine's verdict for the cached id. */
    @Test
    public void deviceInfoFollowsEmulatorSwitch() throws Exception {
        new IdStore(app).setCachedId("cached-7");
        assertEquals("", manager.getDeviceInfo());
        X6Fixture.setPolicy(app, IdStore.emulatorSwitch, "{\"1\":0}");
        assertEquals("", manager.getDeviceInfo());
        X6Fixture.setPolicy(app, IdStore.emulatorSwitch, "{\"1\":1}");
        JSONObject info = new JSONObject(manager.getDeviceInfo());
        assertEquals("cached-7", info.getString("id"));
        assertEquals(2, info.getInt("v"));
    }

    /** The switch reaches the host under the plug-in's package name. */
    @Test
    public void setSwitchReachesHost() {
        manager.setOverrides("com.example.switch", null);
        manager.setSwitch(true);
        assertEquals(Boolean.TRUE, F.getInstance().getSwitch("com.example.switch"));
        manager.setSwitch(false);
        assertEquals(Boolean.FALSE, F.getInstance().getSwitch("com.example.switch"));
    }

    /** The app key, name and version given go into the reports. */
    @Test
    public void credentialsAndOverridesGoIntoReports() throws Exception {
        manager.setAppCredentials("key-1", "secret-1");
        manager.setOverrides("com.example.x6", "shield/4.0.1");
        manager.start(0, false);
        manager.scheduleTask(1, 0);
        JSONObject common = X6Fixture.reports(app).get(0).getJSONObject("Common_section");
        assertEquals("key-1", common.getString("3"));
        assertEquals("shield", common.getString("8"));
        assertEquals("4.0.1", common.getString("9"));
        JSONObject idReport = server.await(1, 5000).get(0);
        assertEquals("key-1", idReport.getString("8"));
        assertEquals("4.0.1", idReport.getString("10"));
    }

    /** setOverrides: an empty or null argument keeps the value set before. */
    @Test
    public void emptyOverrideKeepsValue() throws Exception {
        manager.setOverrides("com.example.keep", "5.0");
        manager.setOverrides("", null);
        manager.setSwitch(true);
        assertEquals(Boolean.TRUE, F.getInstance().getSwitch("com.example.keep"));
        assertEquals("5.0", TvShieldManager.VERSION);
    }
}
