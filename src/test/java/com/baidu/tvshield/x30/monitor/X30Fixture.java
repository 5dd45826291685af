package com.baidu.tvshield.x30.monitor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.baidu.tvshield.engine2.AppMonitor;
import com.baidu.tvshield.engine2.EngineImpl;
import com.baidu.tvshield.rule.BackgroundLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Test support of the x30 tests: the host's part (policy, installed apps) and singleton resets. */
public final class X30Fixture {
    private X30Fixture() {
    }

    /** Drops the x30 singletons so a test starts from the application Robolectric made for it. */
    public static void reset() throws Exception {
        for (Object[] f : new Object[][] {{EngineImpl.class, "sInstance"}, {AppMonitor.class, "instance"},
                {MonitorService.class, "instance"}}) {
            Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** The host writes policy plc100 into its policy preferences. */
    public static void setPolicy100(Context ctx, String value) {
        ctx.getSharedPreferences("tvgzpfc", Context.MODE_PRIVATE).edit().putString("plc100", value).commit();
    }

    /** Installs a user app whose APK is a real zip of about 250 KB (three 100 KB splits). */
    public static File installApp(Context ctx, String pkgName, File dir) throws Exception {
        File apk = new File(dir, pkgName + ".apk");
        byte[] dex = new byte[250 * 1024];
        new Random(pkgName.hashCode()).nextBytes(dex);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(dex);
            zip.closeEntry();
        }
        PackageInfo info = new PackageInfo();
        info.packageName = pkgName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkgName;
        info.applicationInfo.sourceDir = apk.getPath();
        shadowOf(ctx.getPackageManager()).installPackage(info);
        return apk;
    }

    /** Runs what is queued on the monitor's background looper. */
    public static void idleBackground() {
        shadowOf(BackgroundLooper.getLooper()).idle();
    }
}
