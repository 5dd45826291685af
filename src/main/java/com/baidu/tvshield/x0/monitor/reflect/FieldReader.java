package com.baidu.tvshield.x0.monitor.reflect;

import com.baidu.tvshield.util.ErrorLogger;

import java.lang.reflect.Field;

public class FieldReader {
    public static Object getFieldValue(Object obj, String fieldName) throws Exception {
        // Looks the field up from the object's runtime class, not from the declared type of the
        // reference.
        return readDeclaredField(obj, obj.getClass(), fieldName);
    }

    /**
     * Reads a field declared on the given class or, failing that, on its direct superclass.
     * Returns null if the field cannot be read.
     */
    public static Object readDeclaredField(Object obj, Class cls, String fieldName) throws Exception {
        Object value = null;
        try {
            Field field;
            try {
                field = cls.getDeclaredField(fieldName);
            } catch (NoSuchFieldException e) {
                // Only one superclass level is searched. A miss there or a null superclass is
                // caught below, and the result is null.
                field = cls.getSuperclass().getDeclaredField(fieldName);
            }
            field.setAccessible(true);
            value = field.get(obj);
            field.setAccessible(false);
        } catch (Throwable th) {
            ErrorLogger.log(th);
        }
        return value;
    }
}
