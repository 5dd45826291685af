package com.baidu.tvshield.x6.recv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.baidu.tvshield.ac.F;
import com.baidu.tvshield.core.X6Fixture;
import com.baidu.tvshield.core.storage2.IdStore;
import com.baidu.tvshield.core.util.ReceiverConstants;
import com.baidu.tvshield.core.util.ShieldConfig;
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
public class MyReceiverTest {
    private Application app;
    private ReportServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        X6Fixture.reset(app);
        X6Fixture.setDevice(app, "a1b2c3d4e5f60718", "460011234567890", "89860012345678901234");
        server = X6Fixture.startServer();
    }

    @After
    public void tearDown() throws Exception {
        X6Fixture.awaitIdle();
        server.stop();
    }

    /** The host's part: it registers the handler method for the action and the broadcast comes. */
    private void broadcast(String action, String method) {
        F.getInstance().r(ShieldConfig.packageName, new IntentFilter(action), ReceiverConstants.receiverClassName, method);
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The host service's fallback for an alarm: doAlarmWork with the action in "inner_action". */
    private void alarm(String action) throws Exception {
        Intent intent = new Intent("com.baidu.action.SOFIRE.VIEW").putExtra("inner_action", action);
        Class<?> cls = Class.forName(ReceiverConstants.receiverClassName);
        cls.getMethod("doAlarmWork", Context.class, Intent.class).invoke(cls.getDeclaredConstructor().newInstance(), app, intent);
        X6Fixture.awaitIdle();
    }

    /** Module tag "10" and module item of each report, in order. */
    private List<String> sent() throws Exception {
        List<String> list = new ArrayList<>();
        for (JSONObject r : X6Fixture.reports(app)) {
            JSONObject m = X6Fixture.module(r);
            list.add(r.getJSONObject("Common_section").getString("10") + ":" + (m.has("type") ? "type" + m.get("type") : m.get("0") + "/" + m.get("1")));
        }
        return list;
    }

    /** Each of the five alarms of scheduleAlarms runs its work. */
    @Test
    public void alarmsRunTheirWork() throws Exception {
        alarm("com.baidu.tvshield.x6.alarm.work.60.MINITUE");
        assertEquals("[1001131:type2, 1001131:1/1]", sent().toString());
        alarm("com.baidu.tvshield.x6.alarm.work");
        assertEquals("[1001131:type2, 1001131:1/1, 1001131:type2]", sent().toString());
        alarm("com.baidu.tvshield.x6.alarm.work.pull.policy");
        assertFalse(new IdStore(app).getDeviceIdOreo().isEmpty());
        alarm("com.baidu.tvshield.x6.al.for.hours");
        assertEquals(1, server.await(1, 5000).get(0).getJSONArray("module_section").getJSONObject(0).getJSONObject("reason").getInt("1"));
        new IdStore(app).setSubscriberId("0123456789abcdef0123456789abcdef");
        alarm("com.baidu.tvshield.x6.loc.one.h");
        assertEquals("1001130:0123456789abcdef0123456789abcdef/" + new IdStore(app).getSubscriberId(), sent().get(3));
    }

    /** The network, SIM and screen broadcasts the host forwards reach their work. */
    @Test
    public void hostBroadcastsRunTheirWork() throws Exception {
        broadcast("android.net.conn.CONNECTIVITY_CHANGE", "doNetChanged");
        X6Fixture.awaitIdle();
        assertEquals("[1001131:type2, 1001131:1/0]", sent().toString());
        broadcast(Intent.ACTION_SCREEN_ON, "doScreenChange");
        X6Fixture.awaitIdle();
        assertEquals(3, sent().size());
        new IdStore(app).setSimSerialNumber("0123456789abcdef0123456789abcdef");
        broadcast(TelephonyManager.ACTION_SIM_CARD_STATE_CHANGED, "doSimCardChange");
        X6Fixture.awaitIdle();
        JSONObject change = X6Fixture.module(X6Fixture.reports(app).get(3));
        assertEquals("0123456789abcdef0123456789abcdef", change.getString("2"));
        assertEquals(new IdStore(app).getSimSerialNumber(), change.getString("3"));
    }
}
