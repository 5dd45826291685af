/*
 * Reads the ad name from the listener held by a view. After the base class call it makes every
 * field declared on the view's runtime class accessible, then reads "mListener". Only when that
 * listener's class is com.baidu.mobads.p does it follow "a" and then "c", and store the
 * superclass-declared "z" String in resolvedName.
 */
package com.baidu.tvshield.x0.hook.view;

import android.app.Activity;
import android.view.View;

import com.baidu.tvshield.x0.monitor.reflect.FieldReader;
import com.baidu.tvshield.util.ErrorLogger;

import java.lang.reflect.Field;

public class ListenerResolver extends AdResolver {
    public ListenerResolver() {
        super();
        typeTag = "3";
    }

    @Override
    public void resolve(View view, Activity activity) {
        super.resolve(view, activity);

        try {
            Field[] viewFieldArr = view.getClass().getDeclaredFields();
            for (Field field:viewFieldArr) {
                // A failure here is logged but does not stop the lookup below.
                field.setAccessible(true);
            }
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }
        try {
            Object l1 = FieldReader.getFieldValue(view, "mListener");
            // Any other listener type leaves resolvedName untouched; a null listener throws and is
            // logged.
            if (!l1.getClass().getCanonicalName().equals("com.baidu.mobads.p"))
                return;
            Object mA = FieldReader.getFieldValue(l1, "a");
            Object l2 = FieldReader.getFieldValue(mA, "c");
            resolvedName = (String) FieldReader.readDeclaredField(
                    l2,
                    l2.getClass().getSuperclass(),
                    "z");
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }



    }
}
