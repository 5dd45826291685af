/*
 * Reads network settings from system properties. The proxy host comes from the JVM's properties,
 * and the DNS servers come from Android's net.dnsN properties, which are merged into one string.
 */
package com.baidu.tvshield.environment;

import android.os.SystemProperties;
import android.text.TextUtils;

import com.baidu.tvshield.util.ErrorLogger;

import java.util.ArrayList;

public class NetworkUtil {
    /**
     * Returns null both when http.proxyHost is unset and when it is empty.
     */
    public static String getProxyHost() {
        try {
            String property = System.getProperties().getProperty("http.proxyHost");
            if (TextUtils.isEmpty(property)) {
                return null;
            }
            return property;
        } catch (Throwable th) {
            ErrorLogger.log(th);
            return null;
        }
    }

    public static String getDnsServers() {
        try {
            String str;
            ArrayList<String> arrayList = new ArrayList<>();
            for (String str2 : new String[]{"net.dns1", "net.dns2", "net.dns3", "net.dns4"}) {
                // SystemProperties is a hidden Android API and is reached directly here.
                str = SystemProperties.get(str2);
                if (!(TextUtils.isEmpty(str) || arrayList.contains(str))) {
                    arrayList.add(str);
                }
            }
            if (arrayList == null) {
                return null;
            }
            StringBuffer stringBuffer = new StringBuffer();
            for (int i = 0; i < arrayList.size(); i++) {
                stringBuffer.append(arrayList.get(i));
                if (i != arrayList.size() - 1) {
                    stringBuffer.append(";");
                }
            }
            return stringBuffer.toString();
        } catch (Throwable th) {
            ErrorLogger.log(th);
            return null;
        }
    }
}
