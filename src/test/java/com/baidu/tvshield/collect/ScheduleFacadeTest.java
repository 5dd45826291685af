package com.baidu.tvshield.collect;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.baidu.tvshield.core.X6Fixture;
import com.baidu.tvshield.core.storage2.IdStore;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScheduleFacadeTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        X6Fixture.reset(app);
        X6Fixture.setDevice(app, "a1b2c3d4e5f60718", "460011234567890", "89860012345678901234");
    }

    /** Device-fact reports (module item with key "0") the host received so far. */
    private int factReports() throws Exception {
        X6Fixture.awaitIdle();
        int n = 0;
        for (JSONObject r : X6Fixture.reports(app)) {
            n += X6Fixture.module(r).has("0") ? 1 : 0;
        }
        return n;
    }

    /** The date-key rule: an unforced report goes once per day, a forced one always. */
    @Test
    public void unforcedReportOncePerDateKey() throws Exception {
        ScheduleFacade facade = ScheduleFacade.getInstance(app);
        facade.scheduleReport(1, false, false);
        assertEquals(1, factReports());
        facade.scheduleReport(1, false, false);
        assertEquals(1, factReports());
        facade.scheduleReport(1, true, false);
        assertEquals(2, factReports());
        new IdStore(app).setLastDateKey("2001011");
        facade.scheduleReport(1, false, false);
        assertEquals(3, factReports());
    }
}
