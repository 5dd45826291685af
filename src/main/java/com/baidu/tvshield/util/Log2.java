package com.baidu.tvshield.util;

import android.text.TextUtils;

/**
 * Logging stub. Messages are passed on while {@code level} is -1, 0 or 1,
 * but are not written anywhere.
 */
public class Log2 {
    /** The log level; -1, 0 and 1 pass messages on. */
    public static int level = -1;

    @SuppressWarnings("unused")
    private static int counter = 0;

    static ThreadLocal<StringBuilder> builders = new ThreadLocal<StringBuilder>();

    /**
     * Discards the message.
     */
    private static void write(int priority, String message) {
        // Empty messages return here. Non-empty ones are dropped as well, because nothing is
        // written.
        if (TextUtils.isEmpty(message)) {
            return;
        }
    }

    /**
     * Passes a message on when {@code level} is -1, 0 or 1.
     */
    public static void debug(String message) {
        // A level outside -1 to 1 skips write entirely.
        switch (level) {
            case -1:
            case 0:
            case 1:
                write(1, message);
                break;
        }
    }
}
