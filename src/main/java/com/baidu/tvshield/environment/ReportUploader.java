/*
 * Sends one combined device report. It takes the object built by DeviceReporter2, adds values
 * under the numeric keys 991 to 999 from several ID and info helpers, and turns the whole object
 * into a string. sendPayload wraps that string under key "0" in a one-element array and uploads it
 * through ErrorLogger.upload.
 */
package com.baidu.tvshield.environment;

import android.content.Context;

import com.baidu.tvshield.x0.util.DeviceExtras;
import com.baidu.tvshield.util.DeviceId;
import com.baidu.tvshield.util.DeviceInfo;
import com.baidu.tvshield.util.ErrorLogger;
import com.baidu.tvshield.util.ReportRequest;
import com.baidu.tvshield.x0.EngineImpl;
import com.baidu.tvshield.x0.MyApplication;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportUploader {
    private Context context;

    public ReportUploader(Context context) {
        this.context = context;
    }

    /**
     * Nothing is sent when buildReport returns null. If any of the extra lookups throws, the catch
     * skips the upload completely.
     */
    public void uploadDeviceInfo() {
        try {
            JSONObject jSONObject = new DeviceReporter2(context).buildReport();
            if (jSONObject != null) {
                jSONObject.put("991",
                        ErrorLogger.getValue991(context));
                jSONObject.put("992",
                        DeviceInfo.getValue992(context));
                jSONObject.put("993",
                        ErrorLogger.getValue993(context));
                jSONObject.put("994",
                        DeviceInfo.getValue994(context));
                jSONObject.put("995",
                        DeviceExtras.getValue995(context));
                jSONObject.put("997",
                        DeviceId.getValue997(context));
                jSONObject.put("998",
                        DeviceInfo.getValue998(context));
                jSONObject.put("999",
                        DeviceId.getValue999(context));
                // The report is sent as a single JSON string, not as nested JSON.
                sendPayload(jSONObject.toString());
            }
        } catch (Throwable th) {
            ErrorLogger.log(th);
        }
    }

    /**
     * Fills the same engine identifiers as DeviceReporter.sendReport and adds category and
     * subCategory. The payload is then [{"0": serialized report}].
     */
    private void sendPayload(String str) {
        try {
            ReportRequest reportRequest = new ReportRequest();
            reportRequest.category = "";
            reportRequest.subCategory = "";
            reportRequest.appKey = EngineImpl.sAppkey;
            reportRequest.type = 0;
            reportRequest.engineName = MyApplication.engineName;
            reportRequest.loadVersion = EngineImpl.sLoadVersion;
            JSONArray jSONArray = new JSONArray();
            jSONArray.put(new JSONObject().put("0", str));
            ErrorLogger.upload(context, reportRequest, jSONArray, "");
        } catch (Throwable th) {
            ErrorLogger.log(th);
        }
    }
}
