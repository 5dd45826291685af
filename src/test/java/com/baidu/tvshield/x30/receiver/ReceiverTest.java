package com.baidu.tvshield.x30.receiver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.baidu.tvshield.engine2.EngineImpl;
import com.baidu.tvshield.x30.UploadServer;
import com.baidu.tvshield.x30.monitor.MonitorService;
import com.baidu.tvshield.x30.monitor.X30Fixture;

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
public class ReceiverTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;
    private UploadServer server;

    @Before
    public void setUp() throws Exception {
        X30Fixture.reset();
        app = RuntimeEnvironment.getApplication();
        server = new UploadServer();
        MonitorService.uploadUrl = server.getUrl();
    }

    @After
    public void tearDown() {
        EngineImpl.getInstance(app).unload();
        server.stop();
    }

    /** The daily broadcast uploads the apps recorded at start, the push one an app installed since. */
    @Test
    public void dailyAndPushUploadRecordedApkSplits() throws Exception {
        File game = X30Fixture.installApp(app, "com.example.game", tmp.getRoot());
        X30Fixture.setPolicy100(app, "{\"1\":1}");
        EngineImpl.getInstance(app).init(0, false);

        send(new Intent(Receiver.ACTION_DAILY));
        assertTrue(server.await(3, 5000));
        assertArrayEquals(Files.readAllBytes(game.toPath()), server.getApk("com.example.game"));

        File maps = X30Fixture.installApp(app, "com.example.maps", tmp.getRoot());
        send(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.fromParts("package", "com.example.maps", null)));
        send(new Intent(Receiver.ACTION_DO_PUSH_THINGS));
        assertTrue(server.await(6, 5000));
        assertArrayEquals(Files.readAllBytes(maps.toPath()), server.getApk("com.example.maps"));
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent.setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
