package com.baidu.tvshield.collect;

import android.content.Context;

public class ContextHolder {
    private static ContextHolder instance = null;
    private Context context;

    private ContextHolder(Context context) {
        this.context = context;
    }

    public static synchronized ContextHolder getInstance(Context context) {
        if (instance == null) {
            instance = new ContextHolder(context);
        }
        return instance;
    }

    public synchronized void release() {
    }
}
