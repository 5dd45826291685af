/*
 * Wraps a Context in an IdentityMarker implementation; no code here ever reads the stored context.
 */
package com.baidu.tvshield.core.util;

import android.content.Context;

public class ContextHolder implements IdentityMarker {
    private Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }

}
