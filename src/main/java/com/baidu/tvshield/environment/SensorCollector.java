/*
 * Listens to device sensors and passes at most one event per type to a single SensorListener, for
 * proximity, orientation, magnetic field, gravity, accelerometer and step counter. The constructor
 * fetches the sensor manager and the device's sensor list, and registerSensor must then be called
 * for each wanted type. Reporting any of those types calls unregister, which detaches this
 * listener from every sensor it was registered for, so the first reported event ends collection
 * until registerSensor is called again. The per-type flags are never reset, so a type is reported
 * at most once per instance.
 */
package com.baidu.tvshield.environment;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.baidu.tvshield.util.ErrorLogger;

import java.util.List;

/**
 * 文件描述：传感器收集类
 */
public class SensorCollector implements SensorEventListener {
    private SensorManager sensorManager;
    private SensorListener listener;
    private List<Sensor> sensorList;

    /**
     * Set once a type's first event has been delivered; later events of that type are ignored.
     */
    private boolean proximityReported = false;
    private boolean orientationReported = false;
    private boolean magneticReported = false;
    private boolean gravityReported = false;
    private boolean accelerometerReported = false;
    private boolean stepCounterReported = false;

    /**
     * If the sensor service is unavailable, sensorList stays null and registerSensor does nothing.
     */
    public SensorCollector(Context ctx, SensorListener singleListener) {
        sensorManager = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
        this.listener = singleListener;
        if (sensorManager != null) {
            // Sensor.TYPE_ALL lists every sensor on the device.
            sensorList = sensorManager.getSensorList(Sensor.TYPE_ALL);
        }
    }

    /**
     * 注册手机自带传感器监听器
     */
    public void registerSensor(int sensorType) {
        try {
            if (sensorList != null && sensorList.size() > 0) {
                // Registration happens only if the device lists a sensor of the requested type;
                // the default sensor of that type is registered at UI rate.
                for (Sensor sensor : sensorList) {

                    if (sensor.getType() == sensorType) {

                        if (sensorManager != null) {

                            sensorManager.registerListener(
                                    this,
                                    sensorManager.getDefaultSensor(sensor.getType()),
                                    SensorManager.SENSOR_DELAY_UI);
                        }
                        // Stops at the first match, so a type is registered once even when several
                        // sensors share it.
                        break;

                    }
                }
            }
        } catch (Throwable e) {
            ErrorLogger.logError(e);
        }
    }

    /**
     * Accuracy changes are ignored.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        try {

            // With no listener, events are dropped without setting any flag.
            if ((event == null) || (listener == null)) {
                return;
            }

            switch (event.sensor.getType()) {
                case Sensor.TYPE_PROXIMITY:
                    if (!proximityReported) {
                        listener.onSensorEvent(event);
                        proximityReported = true;
                        // unregisterListener(this) removes this listener from all sensors, not
                        // only the proximity one.
                        unregister();
                    }
                    break;
                case Sensor.TYPE_ORIENTATION:
                    if (!orientationReported) {
                        listener.onSensorEvent(event);
                        orientationReported = true;
                        unregister();
                    }
                    break;
                case Sensor.TYPE_MAGNETIC_FIELD:
                    if (!magneticReported) {
                        listener.onSensorEvent(event);
                        magneticReported = true;
                        unregister();
                    }
                    break;
                case Sensor.TYPE_GRAVITY:
                    if (!gravityReported) {
                        listener.onSensorEvent(event);
                        gravityReported = true;
                        unregister();
                    }
                    break;
                case Sensor.TYPE_ACCELEROMETER:
                    if (!accelerometerReported) {
                        listener.onSensorEvent(event);
                        accelerometerReported = true;
                        unregister();
                    }
                    break;
                case Sensor.TYPE_STEP_COUNTER:
                    if (!stepCounterReported) {
                        listener.onSensorEvent(event);
                        stepCounterReported = true;
                        unregister();
                    }
                // Event types not handled above are ignored.
                default:
                    break;
            }
        } catch (Throwable e) {
            ErrorLogger.logError(e);
        }
    }

    /**
     * Errors are logged rather than thrown, so callers need no handling.
     */
    public void unregister() {
        try {
            if (sensorManager != null) {
                sensorManager.unregisterListener(this);
            }
        } catch (Throwable e) {
            ErrorLogger.logError(e);
        }
    }
}
