/*
 * Reaches into the platform class android.webkit.WebViewFactory by reflection: one method reads
 * the provider it hands out, and the other writes its sProviderInstance field so a caller can put
 * a different provider object in place.
 */
package com.baidu.tvshield.monitor;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class WebViewProviderHelper {
    public static Object getWebViewProvider() throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        Class<?> factory = Class.forName("android.webkit.WebViewFactory");
        Method getProvider = factory.getDeclaredMethod("getProvider");
        // getProvider is not public, so access checks are turned off before the static call with a
        // null receiver.
        getProvider.setAccessible(true);
        return getProvider.invoke(null);
    }

    public static void setWebViewProviderInstance(Object obj) throws ClassNotFoundException, NoSuchFieldException, IllegalAccessException {
        Class<?> factory = Class.forName("android.webkit.WebViewFactory");
        Field sProviderInstance = factory.getDeclaredField("sProviderInstance");
        sProviderInstance.setAccessible(true);
        sProviderInstance.set("sProviderInstance", obj);
    }
}
