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
    }

    private void printReports(String what) {
        for (String report : Report.getInstance(app).getReports()) {
            System.out.println(what + " -> Report: " + report);
        }
        Report.getInstance(app).clear();
    }
}
