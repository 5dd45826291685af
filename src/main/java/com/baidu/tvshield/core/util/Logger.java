/*
 * Gates log output by the static logLevel. Errors pass at levels -1 to 1, with their stack trace
 * appended. Info messages pass at -1 to 2. A failure while formatting is handed to
 * DeviceReportUtil rather than thrown.
 */
package com.baidu.tvshield.core.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;

public class Logger {

    /**
     * 最低日志等级
     */
    public static int logLevel = -1;

    /**
     * 是否输出调试信息
     */
    public static boolean debugEnabled;

    private static int writeCount;

    static ThreadLocal<StringBuilder> builders = new ThreadLocal<>();

    /**
     * 输出错误信息
     */
    public static void logError(String message, Throwable error) {
        try {
            // The cases fall through to the single write, so any level from -1 to 1 logs the
            // error; every other value skips it.
            switch (logLevel) {
                case -1:
                case 0:
                case 1:
                    write(1, message + "\n" + stackTraceOf(error));
            }
        } catch (Throwable t) {
            DeviceReportUtil.logException(t);
        }
    }

    /**
     * 输出调试信息
     */
    public static void logInfo(String message) {
        try {
            // The same pattern one level wider: at level 2, info still passes while errors are
            // already suppressed.
            switch (logLevel) {
                case -1:
                case 0:
                case 1:
                case 2:
                    write(2, message);
            }
        } catch (Throwable t) {
            DeviceReportUtil.logException(t);
        }
    }

    /**
     * 获取堆栈跟踪信息
     */
    public static String stackTraceOf(Throwable throwable) {
        try {
            if (throwable == null) return "";
            // Walks the cause chain, and if any link is an UnknownHostException, the whole trace
            // is replaced by an empty string.
            for (Throwable e = throwable; e != null; e = e.getCause()) {
                if (e instanceof UnknownHostException) {
                    return "";
                }
            }
            StringWriter output = new StringWriter();
            // A null result is handled above, so the trace is rendered into the StringWriter only
            // for a real throwable.
            throwable.printStackTrace(new PrintWriter(output));
            return output.toString();

        } catch (Throwable t) {
            DeviceReportUtil.logException(t);
        }

        return "";
    }

    private static void write(int level, String message) {
    }

    public static void logThrowable(Throwable t) {
    }

}
