/*
 * Reads the name from the view itself by following its c field and then that object's z field;
 * typeTag is "4".
 */
package com.baidu.tvshield.x0.hook.view;

import android.app.Activity;
import android.view.View;

import com.baidu.tvshield.x0.monitor.reflect.FieldReader;
import com.baidu.tvshield.util.ErrorLogger;

import java.lang.reflect.Field;

public class FieldScanResolver extends AdResolver {
    public FieldScanResolver()
    {
        super();
        typeTag = "4";
    }

    @Override
    public void resolve(View view, Activity activity) {
        super.resolve(view, activity);
        try {
            // Makes every field declared on the view's class accessible first; a failure here is
            // logged and the read below still runs.
            Field[] viewFieldArr = view.getClass().getDeclaredFields();
            for (Field field:viewFieldArr) {
                field.setAccessible(true);
            }
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }


        try {
            // A missing field or a value of the wrong type throws, is logged, and leaves
            // resolvedName unchanged.
            Object l1 = FieldReader.getFieldValue(view, "c");
            Object l2 = FieldReader.getFieldValue(l1, "z");
            resolvedName = (String)l2;
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }

    }
}
