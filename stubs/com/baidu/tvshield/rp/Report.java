/*
 * Stand-in for the host framework's report channel (outside code, not in this repository). It keeps
 * each report it is given, in order, so that the host example and the tests can read them.
 */
package com.baidu.tvshield.rp;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Report {
    private static Report instance;
    private final List<String> reports = new ArrayList<>();

    public static synchronized Report getInstance(Context context) {
        if (instance == null) {
            instance = new Report();
        }
        return instance;
    }

    /** A report sent at once. */
    public void s(String report) {
        keep(report);
    }

    /** A report sent in real time. */
    public void sr(String report) {
        keep(report);
    }

    private synchronized void keep(String report) {
        reports.add(report);
        notifyAll();
    }

    /** Host side: the reports taken so far. */
    public synchronized List<String> getReports() {
        return new ArrayList<>(reports);
    }

    /** Host side: waits up to timeoutMillis until at least count reports are kept, then returns them. */
    public synchronized List<String> await(int count, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (reports.size() < count && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        return getReports();
    }

    /** Host side: forgets the reports taken so far. */
    public synchronized void clear() {
        reports.clear();
    }
}
