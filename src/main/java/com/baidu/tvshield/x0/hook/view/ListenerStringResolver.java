/*
 * Reads the name directly from the c field of the view's mListener when the listener has the class
 * com.baidu.mobads.t; typeTag is "0".
 */
package com.baidu.tvshield.x0.hook.view;

import android.app.Activity;
import android.view.View;

import com.baidu.tvshield.x0.monitor.reflect.FieldReader;
import com.baidu.tvshield.util.ErrorLogger;

import java.lang.reflect.Field;

public class ListenerStringResolver extends AdResolver {
    public ListenerStringResolver() {
        super();
        typeTag = "0";
    }

    @Override
    public void resolve(View view, Activity activity) {
        super.resolve(view, activity);

        try {
            Field[] viewFieldArr = view.getClass().getDeclaredFields();
            for (Field field:viewFieldArr) {
                field.setAccessible(true);
            }
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }
        try {
            Object l1 = FieldReader.getFieldValue(view, "mListener");
            // A listener of any other class ends the method with resolvedName unchanged.
            if (!l1.getClass().getCanonicalName().equals("com.baidu.mobads.t"))
                return;
            Object l2 = FieldReader.getFieldValue(l1, "c");
            // A c value that is not a String throws ClassCastException, which is logged.
            resolvedName = (String)l2;
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }

    }
}
