package com.baidu.tvshield.x0.monitor.reflect;

import com.baidu.tvshield.util.ErrorLogger;

import java.lang.reflect.Field;

public class FieldReader {
    public static Object getFieldValue(Object obj, String str) throws Exception {
        // Looks the field up from the object's runtime class, not from the declared type of the
        // reference.
        return readDeclaredField(obj, obj.getClass(), str);
    }

    /**
     * Reads a field declared on the given class or, failing that, on its direct superclass.
     * Returns null if the field cannot be read.
     */
    public static Object readDeclaredField(Object obj, Class cls, String str) throws Exception {
        Object obj2 = null;
        try {
            Field field;
            try {
                field = cls.getDeclaredField(str);
            } catch (NoSuchFieldException e) {
                // Only one superclass level is searched. A miss there or a null superclass is
                // caught below, and the result is null.
                field = cls.getSuperclass().getDeclaredField(str);
            }
            field.setAccessible(true);
            obj2 = field.get(obj);
            field.setAccessible(false);
        } catch (Throwable th) {
            ErrorLogger.log(th);
        }
        return obj2;
    }
}
