/*
 * Callback that receives a forwarded sensor reading and may throw any Exception.
 */
package com.baidu.tvshield.environment;

import android.hardware.SensorEvent;

public interface SensorListener {

    /**
     * 接收传感器数据
     */
    public void onSensorEvent(SensorEvent event) throws Exception;
}
