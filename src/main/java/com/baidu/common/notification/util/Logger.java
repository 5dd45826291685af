package com.baidu.common.notification.util;

public class Logger {

    /**
     * All three bodies are empty, so these calls never throw.
     */
    public static void log(String log) {
    }

    public static void logError(String log) {
    }

    public static void logThrowable(Throwable tr) {
    }
}
