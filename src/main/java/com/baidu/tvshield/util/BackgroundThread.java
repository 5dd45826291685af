package com.baidu.tvshield.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

/**
 * A lazily-initialized singleton {@link HandlerThread}
 * running at background priority.
 */
public class BackgroundThread extends HandlerThread {
    private static BackgroundThread instance;
    private static Handler handler;

    private BackgroundThread() {
        super("BackgroundThread", Process.THREAD_PRIORITY_BACKGROUND);
    }

    /**
     * Callers must hold the class lock, as getHandler does. start() must run before getLooper(),
     * which waits until the looper exists.
     */
    private static void init() {
        if (instance == null) {
            instance = new BackgroundThread();
            instance.start();
            handler = new Handler(instance.getLooper());
        }
    }

    /**
     * Returns the handler attached to the background thread's looper.
     *
     * @return the background thread's {@link Handler}
     */
    public static Handler getHandler() {
        // The lock makes concurrent first callers share one thread and one handler.
        synchronized (BackgroundThread.class) {
            init();
            return handler;
        }
    }
}
