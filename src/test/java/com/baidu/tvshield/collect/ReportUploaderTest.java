package com.baidu.tvshield.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.baidu.tvshield.core.X6Fixture;
import com.baidu.tvshield.core.storage2.PrefsStore;
import com.baidu.tvshield.x6.ReportServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReportUploaderTest {
    private Application app;
    private ReportServer server;
    private PrefsStore prefs;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        X6Fixture.reset(app);
        server = X6Fixture.startServer();
        prefs = new PrefsStore(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Sends an id report with the given tokens kept and returns the token it carried. */
    private String tokenSent(String tk, String rt, String tk2, String rt2) throws Exception {
        prefs.setXytk(tk);
        prefs.setXytkrt(rt);
        prefs.setXytk2(tk2);
        prefs.setXytkrt2(rt2);
        int n = server.getReceived().size();
        new ReportUploader(app, 1).report();
        return server.await(n + 1, 5000).get(n).getJSONArray("module_section").getJSONObject(0).getString("token");
    }

    /** The token choice: the second token when only it has a time or its time is newer, else the first. */
    @Test
    public void secondTokenWhenOnlyOrNewer() throws Exception {
        assertEquals("tk1", tokenSent("tk1", "100", "", ""));
        assertEquals("tk2", tokenSent("tk1", "", "tk2", "200"));
        assertEquals("tk2", tokenSent("tk1", "100", "tk2", "200"));
        assertEquals("tk1", tokenSent("tk1", "300", "tk2", "200"));
        assertEquals("tk1", tokenSent("tk1", "100", "", "200"));
    }

    /** A -100 answer is tried again, three attempts in all; only a done report leaves a token. */
    @Test
    public void retriesWhileServerSaysTryAgain() throws Exception {
        server.setBusy(3);
        new ReportUploader(app, 1).report();
        assertEquals(3, server.getReceived().size());
        assertEquals("", prefs.getXytk2());

        server.setBusy(1);
        new ReportUploader(app, 1).report();
        List<JSONObject> received = server.getReceived();
        assertEquals(5, received.size());
        assertFalse(prefs.getXytk2().isEmpty());
    }
}
