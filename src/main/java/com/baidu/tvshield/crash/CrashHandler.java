/*
 * Catches uncaught exceptions process-wide and passes the stack trace to a ShieldCallback when it
 * mentions one of four marker strings. It then hands the exception on to whatever default handler
 * was set before install. install must run first with an enabled callback. It records the earlier
 * default handler, which uncaughtException uses for chaining and uninstall uses for restoring.
 */
package com.baidu.tvshield.crash;

import android.text.TextUtils;

import com.baidu.tvshield.util.ErrorLogger;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 捕获未捕获异常以处理Crash
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Eager singleton, so every caller shares the listener, the saved handler and the installed
     * flag.
     */
    private static CrashHandler instance = new CrashHandler();

    private ShieldCallback listener;

    private Thread.UncaughtExceptionHandler defaultHandler;

    private boolean installed;

    public static CrashHandler getInstance() {
        return instance;
    }

    public synchronized void install(ShieldCallback callback) {
        // The callback is replaced even when the method then returns early, for example on a
        // second call after a successful install.
        this.listener = callback;
        if (this.listener == null) {
            return;
        }
        if (!listener.isEnabled()) {
            return;
        }
        if (installed) {
            return;
        }
        // Registering twice would save this handler as its own predecessor, and uncaughtException
        // would then call itself without end.
        installed = true;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * installed stays true here, so a later install call returns early and does not register
     * again.
     */
    public synchronized void uninstall() {
        if (defaultHandler != null) {
            Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
            defaultHandler = null;
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            String stackTrace = stackTraceToString(throwable);
            // Only traces containing one of these substrings reach the callback. An empty trace
            // from a failed conversion is skipped.
            if (!TextUtils.isEmpty(stackTrace) && (
                    stackTrace.contains("tvshield") ||
                            stackTrace.contains("zlu") ||
                            stackTrace.contains("WebViewProvider") ||
                            stackTrace.contains("createWebView"))) {
                if (listener != null) {
                    listener.onCrash(stackTrace);
                }
            }
        } catch (Throwable throwable1) {
            ErrorLogger.log(throwable1);
        }
        // This runs outside the try, so the earlier handler still gets the exception even if the
        // callback throws.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        }
    }

    /**
     * Returns "" if printing the trace fails, which uncaughtException treats as nothing to report.
     */
    private String stackTraceToString(Throwable throwable) {
        PrintWriter printWriter = null;
        String result = "";
        try {
            StringWriter stringWriter = new StringWriter();
            printWriter = new PrintWriter(stringWriter);
            throwable.printStackTrace(printWriter);
            result = stringWriter.toString();
        } catch (Throwable throwable1) {
            result = "";
        } finally {
            if (printWriter != null) {
                printWriter.close();
            }
        }
        return result;
    }
}
