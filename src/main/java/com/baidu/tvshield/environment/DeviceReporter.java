/*
 * Builds JSON snapshots of device state and sends each one through ErrorLogger.upload.
 * reportDeviceInfo and reportAll each check ErrorLogger.isEnabled twice, once with true and once
 * with false. The true check gates a one-shot snapshot built from the BatteryInfo, MemoryUtil,
 * EnvironmentProbe, NetworkInfoUtils and similar helpers. The false check gates sensor listeners
 * that send a new report from each sensor callback. Every report goes through sendReport, which
 * wraps the single object in an array and tags it with the engine's static identifiers.
 */
package com.baidu.tvshield.environment;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.text.TextUtils;

import com.baidu.tvshield.crash.ShieldHelper;
import com.baidu.tvshield.util.DeviceStats;
import com.baidu.tvshield.util.ErrorLogger;
import com.baidu.tvshield.util.ReportRequest;
import com.baidu.tvshield.util.SystemSettings;
import com.baidu.tvshield.wifi.NetworkInfoUtils;
import com.baidu.tvshield.x0.EngineImpl;
import com.baidu.tvshield.x0.MyApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceReporter {
    /**
     * The one context shared by every helper call, sensor registration and upload made by this
     * instance.
     */
    private final Context context;

    public DeviceReporter(Context context) {
        this.context = context;
    }

    public void reportDeviceInfo() {
        try {
            // The true and false flags pick two separate switches, so a snapshot and the sensor
            // reports can be turned on independently.
            if (ErrorLogger.isEnabled(context, "", true)) {
                sendReport(buildDeviceInfo(), "");
            }
            if (ErrorLogger.isEnabled(context, "", false)) {
                // Registration only starts the listeners; their data is sent later, from the
                // callbacks, one upload per event.
                reportProximity("");
                reportStepCounter("");
            }
        } catch (Throwable th) {
            ErrorLogger.log(th);
        }
    }

    public void reportUptime() {
        try {
            if (ErrorLogger.isEnabled(context, "", false)) {
                // Sends the result of EnvironmentSnapshot.collect as one report, gated only by the
                // false-flag switch.
                sendReport(EnvironmentSnapshot.collect(context), "");
            }
        } catch (Throwable th) {
            ErrorLogger.log(th);
        }
    }

    public void reportAll() {
        try {
            if (ErrorLogger.isEnabled(context, "", true)) {
                sendReport(buildBatteryInfo(), "");
            }
            if (ErrorLogger.isEnabled(context, "", false)) {
                reportOrientation("");
                reportMagnetic("");
                reportGravity("");
                reportAccelerometer("");
            }
        } catch (Throwable th) {
            ErrorLogger.log(th);
        }
    }

    /**
     * Every report is sent as a one-element JSONArray. The request carries the app key, engine
     * name and load version from static fields, so these must be set before any report is sent.
     * Upload failures are logged and never reach the caller.
     */
    private void sendReport(JSONObject jsonObject, String str) {
        try {
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(jsonObject);

            ReportRequest reportRequest = new ReportRequest();
            reportRequest.appKey = EngineImpl.sAppkey;
            // Every report from this class uses type 0.
            reportRequest.type = 0;
            reportRequest.engineName = MyApplication.engineName;
            reportRequest.loadVersion = EngineImpl.sLoadVersion;

            ErrorLogger.upload(context, reportRequest, jsonArray, str);
        } catch (Throwable th) {
            ErrorLogger.log(th);
        }
    }

    /**
     * Fields are filled in order inside one try. If a getter throws, the rest are skipped and the
     * partly filled object is still returned.
     */
    private JSONObject buildDeviceInfo() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("", String.valueOf(SystemSettings.getSystemVolume(context)));
            jsonObject.put("", EnvironmentProbe.getTotalMemoryText(context));
            // getMemoryInfo is called twice, so used and free come from two separate heap
            // readings.
            jsonObject.put("", MemoryUtil.getMemoryInfo().used);
            jsonObject.put("", MemoryUtil.getMemoryInfo().free);
            jsonObject.put("", EnvironmentProbe.getTotalStorage());
            jsonObject.put("", EnvironmentProbe.getAvailableStorage());
            jsonObject.put("", SystemSettings.getScreenBrightness(context));
            jsonObject.put("", Uptime.formatUptime(context));
            jsonObject.put("", BatteryInfo.getChargerType(context));
            jsonObject.put("", BatteryInfo.getBatteryLevel(context));
            jsonObject.put("", BatteryInfo.getBatteryTemperature(context));
            jsonObject.put("", BatteryInfo.getBatteryVoltage(context));
            jsonObject.put("", DeviceStats.getStats());
        } catch (Throwable th) {
            ErrorLogger.log(th);
        }
        return jsonObject;
    }

    /**
     * Charging is sent as 1 when plugged in and 2 otherwise. Health and capacity keep
     * BatteryInfo's own codes and fallbacks.
     */
    private JSONObject buildBatteryInfo() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("", BatteryInfo.isCharging(context) ? 1 : 2);
            jsonObject.put("", BatteryInfo.getBatteryHealth(context));
            jsonObject.put("", BatteryInfo.getBatteryCapacity(context));
            jsonObject.put("", Uptime.formatUptime(context));
            jsonObject.put("", NetworkInfoUtils.getConnectionInfo(context));
            jsonObject.put("", NetworkInfoUtils.getNetworkInfo(context));
            jsonObject.put("", NetworkInfoUtils.getLinkInfo(context));
            jsonObject.put("", NetworkInfoUtils.getAdapterInfo(context));
            jsonObject.put("", NetworkUtil.getDnsServers());
            // The native call's string result is used only when non-empty and is parsed as JSON. A
            // parse failure is caught by the outer catch and keeps the fields already added.
            String str = (String) ShieldHelper.getInstance(context).invokeNative(1114120, "", null, null);
            if (!TextUtils.isEmpty(str)) {
                JSONObject jsonObject2 = new JSONObject(str);
                if (jsonObject2 != null) {
                    // This inner try lets a missing field in the native result be logged without
                    // dropping the rest of the object.
                    try {
                        jsonObject.put("", jsonObject2.getString(""));
                    } catch (Throwable th) {
                        ErrorLogger.log(th);
                    }
                }
            }
        } catch (Throwable th2) {
            ErrorLogger.log(th2);
        }
        return jsonObject;
    }

    /**
     * The outer try covers only creating and registering the collector. An exception thrown later
     * inside onSensorEvent is not caught here.
     */
    private void reportProximity(final String str) {
        try {
            new SensorCollector(context, new SensorListener() {
                @Override
                public void onSensorEvent(SensorEvent sensorEvent) throws JSONException {
                    JSONObject jsonObject = new JSONObject();
                    // The proximity reading is sent along with the sensor's vendor string.
                    jsonObject.put("", sensorEvent.values[0]);
                    jsonObject.put("", sensorEvent.sensor.getVendor());
                    sendReport(jsonObject, str);
                }
            }).registerSensor(Sensor.TYPE_PROXIMITY);
        } catch (Throwable th) {
            ErrorLogger.log(th);
        }
    }

    private void reportOrientation(final String str) {
        try {
            new SensorCollector(context, new SensorListener() {
                @Override
                public void onSensorEvent(SensorEvent sensorEvent) throws JSONException {
                    JSONObject jsonObject = new JSONObject();
                    // Only the first three values of each event are read; the same pattern repeats
                    // for the magnetic, gravity and accelerometer sensors below.
                    jsonObject.put("", sensorEvent.values[0]);
                    jsonObject.put("", sensorEvent.values[1]);
                    jsonObject.put("", sensorEvent.values[2]);
                    sendReport(jsonObject, str);
                }
            }).registerSensor(Sensor.TYPE_ORIENTATION);
        } catch (Throwable th) {
            ErrorLogger.log(th);
        }
    }

    private void reportMagnetic(final String str) {
        try {
            new SensorCollector(context, new SensorListener() {
                @Override
                public void onSensorEvent(SensorEvent sensorEvent) throws JSONException {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("", sensorEvent.values[0]);
                    jsonObject.put("", sensorEvent.values[1]);
                    jsonObject.put("", sensorEvent.values[2]);
                    sendReport(jsonObject, str);
                }
            }).registerSensor(Sensor.TYPE_MAGNETIC_FIELD);
        } catch (Throwable th) {
            ErrorLogger.log(th);
        }
    }

    private void reportGravity(final String str) {
        try {
            new SensorCollector(context, new SensorListener() {
                @Override
                public void onSensorEvent(SensorEvent sensorEvent) throws JSONException {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("", sensorEvent.values[0]);
                    jsonObject.put("", sensorEvent.values[1]);
                    jsonObject.put("", sensorEvent.values[2]);
                    sendReport(jsonObject, str);
                }
            }).registerSensor(Sensor.TYPE_GRAVITY);
        } catch (Throwable th) {
            ErrorLogger.log(th);
        }
    }

    private void reportAccelerometer(final String str) {
        try {
            new SensorCollector(context, new SensorListener() {
                @Override
                public void onSensorEvent(SensorEvent sensorEvent) throws JSONException {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("", sensorEvent.values[0]);
                    jsonObject.put("", sensorEvent.values[1]);
                    jsonObject.put("", sensorEvent.values[2]);
                    sendReport(jsonObject, str);
                }
            }).registerSensor(Sensor.TYPE_ACCELEROMETER);
        } catch (Throwable th) {
            ErrorLogger.log(th);
        }
    }

    private void reportStepCounter(final String str) {
        try {
            new SensorCollector(context, new SensorListener() {
                @Override
                public void onSensorEvent(SensorEvent sensorEvent) throws Exception {
                    JSONObject jsonObject = new JSONObject();
                    // The step counter reports a single cumulative value in values[0].
                    jsonObject.put("", sensorEvent.values[0]);
                    sendReport(jsonObject, str);
                }
            }).registerSensor(Sensor.TYPE_STEP_COUNTER);
        } catch (Throwable th) {
            ErrorLogger.log(th);
        }
    }
}
