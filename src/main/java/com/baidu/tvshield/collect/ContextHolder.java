/*
 * Keeps one process-wide instance that holds the Context passed on the first getInstance call.
 * Later calls return that same instance and ignore their argument. release has an empty body.
 */
package com.baidu.tvshield.collect;

import android.content.Context;

public class ContextHolder {
    private static ContextHolder instance = null;
    private Context context;

    private ContextHolder(Context context) {
        this.context = context;
    }

    /**
     * The method lock and the inner block both lock ContextHolder.class, which is reentrant, so
     * only one instance is ever created even when first calls race.
     */
    public static synchronized ContextHolder getInstance(Context context) {
        ContextHolder contextHolder;
        synchronized (ContextHolder.class) {
            if (instance == null) {
                instance = new ContextHolder(context);
            }
            contextHolder = instance;
        }
        return contextHolder;
    }

    public synchronized void release() {
    }
}
