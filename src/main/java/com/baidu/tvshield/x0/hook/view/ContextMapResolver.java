/*
 * Finds the name of the ad slot tied to an activity by walking its ad context objects with
 * reflection. resolve first calls the base class. It then looks for a field declared on the
 * activity whose type is IXAdContext, and follows that object's "q" field and then its "a" field
 * to a map of slot contexts. From the first entry whose "f" value has the same class as the
 * activity, it stores the "z" value in resolvedName.
 */
package com.baidu.tvshield.x0.hook.view;

import android.app.Activity;
import android.view.View;

import com.baidu.tvshield.x0.monitor.reflect.FieldReader;
import com.baidu.tvshield.util.ErrorLogger;

import java.lang.reflect.Field;
import java.util.Map;

public class ContextMapResolver extends AdResolver {

    public ContextMapResolver()
    {
        super();
        // Tags the results of this resolver; each resolver in this package sets its own value in
        // its constructor.
        typeTag = "2";
    }

    @Override
    public void resolve(View view, Activity activity) {
        super.resolve(view, activity);
        Field adContextHolderField = null;
        try {
            // Only fields declared on the activity's own class are scanned, not inherited ones,
            // and the first field of the matching type wins.
            for (Field field:activity.getClass().getDeclaredFields()) {
                if (field.getType().getCanonicalName().equals("com.baidu.mobads.interfaces.IXAdContext")) {
                    adContextHolderField = field;
                    break;
                }
            }
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }
        // With no such field the activity holds no ad context, so resolvedName is left as it was.
        if (adContextHolderField == null) {
            return;
        }

        try {
            adContextHolderField.setAccessible(true);
            Map map = (Map) FieldReader.getFieldValue(
                    FieldReader.getFieldValue(adContextHolderField.get(activity), "q"),
                    "a");
            for (Object slotContextKey:map.keySet()) {

                Object slotContext = map.get(slotContextKey);
                // Both "f" and "z" are looked up against the superclass of the slot context's
                // runtime class, not the class itself.
                Object param = FieldReader.getFieldValue(
                        slotContext,
                        slotContext.getClass().getSuperclass(),
                        "f");

                // 找到属于当前activity的slot context
                if (param.getClass().getCanonicalName().equals(activity.getClass().getCanonicalName())) {
                    resolvedName = (String)FieldReader.getFieldValue(
                            slotContext,
                            slotContext.getClass().getSuperclass(),
                            "z");
                    return;
                }
            }
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }

    }
}
