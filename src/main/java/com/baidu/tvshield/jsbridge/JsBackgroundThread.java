/*
 * Lazily starts one background-priority HandlerThread and hands out a Handler bound to its looper,
 * so callers can post work off the main thread.
 */
package com.baidu.tvshield.jsbridge;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

public class JsBackgroundThread extends HandlerThread {
    private static JsBackgroundThread instance;
    private static Handler handler;

    private JsBackgroundThread() {
        super("JsBackgroundThread", Process.THREAD_PRIORITY_BACKGROUND);
    }

    private static void ensureStarted() {
        if (instance == null) {
            instance = new JsBackgroundThread();
            instance.start();
            handler = new Handler(instance.getLooper());
        }
    }

    /**
     * Locking on the class makes concurrent first calls start only one thread; getLooper blocks
     * until the started thread has its looper ready.
     */
    public static Handler getHandler() {
        synchronized (JsBackgroundThread.class) {
            ensureStarted();
            return handler;
        }
    }
}
