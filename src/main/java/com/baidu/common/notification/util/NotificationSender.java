package com.baidu.common.notification.util;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.common.notification.NotificationConfig;
import com.baidu.tvshield.ac.FI;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationSender {

    private static String[] manufacturers = new String[]{
            "HUAWEI", //华为
            "LENOVO", //联想
            "ZTE", //中兴
            "HTC", //HTC
            "vivo", //vivo
            "nubia", //nubia
            "LGE", //LGE
            "asus", //华硕
            "motorola", //摩托罗拉
            "GiONEE", //金立
            "HMD Global Oy", //HMD
            "OnePlus", //一加
            "samsung", //三星
    };

    public static void reportError(Throwable e) {
        Logger.logThrowable(e);
    }

    /**
     * A null or empty channel drops the report silently. Any failure while building or sending
     * goes to reportError and never reaches the caller.
     */
    public static void send(Context context, String channel, Map<String, Object> map, boolean mfr_notification) {
        if (TextUtils.isEmpty(channel)) {
            return;
        }
        try {
            String buff = buildPayload(channel, map, mfr_notification);
            ReportSender.sendReport(context, buff);
        } catch (Throwable t) {
            reportError(t);
        }
    }

    private static String buildPayload(String channel,
                                       Map<String, Object> map, boolean mfr_notification)
            throws JSONException {
        // The payload holds Common_section with numeric string keys and Module_section built from
        // the caller's map. For example, a push report adds "12":"2" to Common_section.
        JSONObject jsonObj = new JSONObject();
        // Common_section
        JSONObject jsonSecCommon = new JSONObject();
        jsonSecCommon.put("0", System.currentTimeMillis());
        jsonSecCommon.put("1", "");
        jsonSecCommon.put("2", "");
        jsonSecCommon.put("3", NotificationConfig.appId);
        jsonSecCommon.put("4", 0);
        jsonSecCommon.put("5", 0);
        jsonSecCommon.put("6", 1);
        jsonSecCommon.put("7", 0);
        jsonSecCommon.put("8", "tvshield_notificationJar");
        jsonSecCommon.put("9", "1.3.0");
        jsonSecCommon.put("10", channel);
        if (mfr_notification) {
            jsonSecCommon.put("12", "2");
        }
        jsonObj.put("Common_section", jsonSecCommon);
        // Module_section
        if (map != null && map.size() > 0) {
            JSONObject jsonModuleSection = new JSONObject(map);
            jsonObj.put("Module_section", jsonModuleSection);
        } else {
            jsonObj.put("Module_section", new JSONObject());
        }
        return jsonObj.toString();
    }

    /**
     * Install fields are copied only when ins_tar, ins_type and ins_pkg are all present. A
     * non-numeric ins_type becomes -1. ins_err is copied on its own. The same map is changed and
     * returned.
     */
    private static Map<String, Object> addInstallInfo(Map<String, Object> map, JSONObject jsonObj) {
        if (map == null || jsonObj == null || jsonObj.length() <= 0) {
            return map;
        }

        if (jsonObj.has("ins_tar") && jsonObj.has("ins_type") && jsonObj.has("ins_pkg")) {
            map.put("103", jsonObj.optInt("ins_type", -1));
            map.put("104", jsonObj.optString("ins_tar"));
            map.put("105", jsonObj.optString("ins_pkg"));
        }
        if (jsonObj.has("ins_err")) {
            map.put("999", jsonObj.optString("ins_err"));
        }

        return map;
    }

    public static void report(final Context context, int pullType, long pullId, String msgId, int clickType, JSONObject installInfo, boolean ispush) {
        // A null or empty msgId, or a negative clickType, sends no report.
        if (msgId == null || msgId.equals("") || clickType < 0) {
            Logger.logError("Id or layoutType error.");
            return;
        }

        Map<String, Object> map = new HashMap<>();
        map.put("1", NotificationConfig.appId);
        String channel = null;
        // Push and pull use different channels and keys. Push sends the device id under "4". Pull
        // sends an empty "4" and moves id and type to "6" and "5".
        if (ispush) {
            channel = "1025110";
            map.put("2", pullId);
            map.put("3", pullType);
            map.put("4", DeviceIdentifier.getDeviceId(context));
        } else {
            channel = "1025113";
            map.put("6", pullId);//拉起的消息id
            map.put("5", pullType);//拉起类型
            map.put("4", ""); //机型信息（设备标识id）
        }

        map.put("101", msgId);
        map.put("102", clickType);
        map = addInstallInfo(map, installInfo);

        send(context.getApplicationContext(), channel, map, ispush);
    }

    /**
     * Ids are separated by '|'; "3|7" calls plugin 3, then plugin 7. A non-numeric or empty
     * segment throws NumberFormatException out of the loop, skipping the remaining ids.
     */
    public static synchronized void dispatchToPlugins(String message, String plugin_ids, String methodName) {
        if (plugin_ids == null || plugin_ids.equals("")) {
            return;
        }
        String[] idArray = plugin_ids.split("\\|");

        for (String str : idArray) {
            callPlugin(Integer.valueOf(str), methodName, message);
        }

    }

    private static void callPlugin(int pluginId, String methodName, String msg) {
        try {
            // The factory is looked up by reflection on every call. Any failure is reported and
            // affects only this plugin.
            Class<?> factoryClass = Class.forName("com.baidu.tvshield.ac.F");
            FI instance = (FI) factoryClass.getDeclaredMethod("getInstance").invoke(factoryClass);
            instance.cmsi(pluginId, methodName, new Class[]{String.class}, new Object[]{msg});
            Logger.log("Send Message to plugin=" + pluginId + " method=" + methodName + " message=" + msg);
        } catch (Throwable e) {
            reportError(e);
        }
    }
}
