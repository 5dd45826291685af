package com.baidu.tvshield.engine2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.BroadcastReceiver;

import com.baidu.tvshield.engine.config.PolicyStore;
import com.baidu.tvshield.x30.monitor.X30Fixture;
import com.baidu.tvshield.x30.receiver.Receiver;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class EngineImplTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;

    @Before
    public void setUp() throws Exception {
        X30Fixture.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /** With plc100 on, init starts the monitor (receiver, daily alarm, record); unload stops it. */
    @Test
    public void initStartsMonitorAndUnloadStopsIt() throws Exception {
        X30Fixture.setPolicy100(app, "{\"1\":1}");
        X30Fixture.installApp(app, "com.example.game", tmp.getRoot());
        EngineImpl engine = EngineImpl.getInstance(app);
        engine.setSecurityVerifyInfo("ak1", "sk1");
        engine.setPkgNameVersion("com.baidu.tvshield.x30", "1.0.8");

        assertTrue(engine.init(0, false));
        X30Fixture.idleBackground();
        assertTrue(hasReceiver());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager()).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals(Receiver.ACTION_DAILY, shadowOf(alarm.operation).getSavedIntent().getAction());
        assertEquals("{\"com.example.game\":\"\"}", new PolicyStore(app).getRecordData());

        engine.unload();
        assertFalse(hasReceiver());
        assertTrue(shadowOf(alarmManager()).getScheduledAlarms().isEmpty());
    }

    /** plc100 off or missing: init starts nothing. */
    @Test
    public void initWithPolicyOffStartsNothing() {
        EngineImpl.getInstance(app).init(0, false);
        X30Fixture.setPolicy100(app, "{\"1\":0}");
        EngineImpl.getInstance(app).init(0, false);

        assertFalse(hasReceiver());
        assertTrue(shadowOf(alarmManager()).getScheduledAlarms().isEmpty());
    }

    private AlarmManager alarmManager() {
        return (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    private boolean hasReceiver() {
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            BroadcastReceiver receiver = wrapper.getBroadcastReceiver();
            if (receiver instanceof Receiver) {
                return true;
            }
        }
        return false;
    }
}
