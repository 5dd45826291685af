package com.baidu.tvshield.core.util;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.tvshield.core.storage2.PrefsStore;
import com.baidu.tvshield.engine.net.HttpRequester;

import org.json.JSONObject;

/**
 * Talks to the report server: posts the id report and asks for the device's id. The tokens the
 * server hands back are kept in PrefsStore.
 */
public class ConfigSync {
    /** The report server's URL (a setting of the host app). */
    public static String serverUrl = "";
    /** The id queryInfo gave, cached by DeviceReportUtil.getDeviceId. */
    public static String cachedValue = null;

    /**
     * Posts the report; the server's answer is {"code", "token", "rt"}. Returns the server's code
     * (0 done, -100 try again), or -1 when there is no answer. The token of a done report is kept
     * as xytk2 with its time as xytkrt2.
     */
    public static int reportResult(Context context, String report, int actState) {
        try {
            JSONObject answer = post(context, serverUrl + "?act_st=" + actState, report);
            if (answer == null) {
                return -1;
            }
            int code = answer.optInt("code", -1);
            String token = answer.optString("token");
            if (code == 0 && !TextUtils.isEmpty(token)) {
                PrefsStore store = new PrefsStore(context);
                store.setXytk2(token);
                store.setXytkrt2(answer.optString("rt"));
            }
            return code;
        } catch (Throwable e) {
            DeviceReportUtil.logException(e);
        }
        return -1;
    }

    /**
     * Asks the server for the device's id; the token that comes with it is kept as xytk with its
     * time as xytkrt. Returns "" when there is none.
     */
    public static String queryInfo(Context context) {
        try {
            JSONObject query = new JSONObject();
            query.put("zid", MobileIdHelper.getDeviceId(context));
            query.put("pkg", context.getPackageName());
            JSONObject answer = post(context, serverUrl, query.toString());
            if (answer != null && answer.optInt("code", -1) == 0) {
                PrefsStore store = new PrefsStore(context);
                store.setXytk(answer.optString("token"));
                store.setXytkrt(answer.optString("rt"));
                return answer.optString("id");
            }
        } catch (Throwable e) {
            DeviceReportUtil.logException(e);
        }
        return "";
    }

    private static JSONObject post(Context context, String url, String body) throws Exception {
        String answer = new HttpRequester(context, null).postBytes(url, body.getBytes("UTF-8"), null);
        return TextUtils.isEmpty(answer) ? null : new JSONObject(answer);
    }
}
