/*
 * Base type for strategies that pull an ad name out of a view or its activity; subclasses set
 * typeTag and fill resolvedName.
 */
package com.baidu.tvshield.x0.hook.view;

import android.app.Activity;
import android.view.View;

public class AdResolver {
    protected String resolvedName;
    protected String typeTag;
    public AdResolver() {
    }

    public String getResolvedName() {
        return resolvedName;
    }

    public String getTypeTag() {
        return typeTag;
    }

    /**
     * Does nothing here, so resolvedName stays null unless a subclass sets it.
     */
    public void resolve(View view, Activity activity)
    {
    }
}
