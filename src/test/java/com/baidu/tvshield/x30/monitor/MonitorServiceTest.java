package com.baidu.tvshield.x30.monitor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.baidu.tvshield.engine.config.PolicyStore;
import com.baidu.tvshield.x30.UploadServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MonitorServiceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;
    private UploadServer server;
    private File apk;

    @Before
    public void setUp() throws Exception {
        X30Fixture.reset();
        app = RuntimeEnvironment.getApplication();
        server = new UploadServer();
        MonitorService.uploadUrl = server.getUrl();
        apk = X30Fixture.installApp(app, "com.example.game", tmp.getRoot());
        MonitorService.getInstance(app).start();
    }

    @After
    public void tearDown() {
        MonitorService.getInstance(app).stop();
        server.stop();
    }

    /** Without network nothing is posted and the app stays due. */
    @Test
    public void noNetworkKeepsRecord() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        MonitorService.getInstance(app).handleAction(1);
        X30Fixture.idleBackground();

        assertTrue(server.getPosts().isEmpty());
        assertEquals("{\"com.example.game\":\"\"}", new PolicyStore(app).getRecordData());
    }

    /** A failed upload stays due, counted as an attempt, and the next push uploads it. */
    @Test
    public void failedUploadIsKeptForRetry() throws Exception {
        UploadServer down = new UploadServer();
        down.stop();
        MonitorService.uploadUrl = down.getUrl();
        MonitorService.getInstance(app).handleAction(1);
        X30Fixture.idleBackground();

        PolicyStore store = new PolicyStore(app);
        assertEquals("{\"com.example.game\":\"\"}", store.getRecordData());
        assertEquals(1, store.getAttemptNum());
        assertTrue(store.getUploadFailTime() > 0);

        MonitorService.uploadUrl = server.getUrl();
        MonitorService.getInstance(app).handleAction(1);
        X30Fixture.idleBackground();

        assertArrayEquals(Files.readAllBytes(apk.toPath()), server.getApk("com.example.game"));
        assertEquals(0, store.getAttemptNum());
        assertTrue(store.getRecordData().matches("\\{\"com.example.game\":\"[0-9a-f]{32}\"\\}"));
    }
}
