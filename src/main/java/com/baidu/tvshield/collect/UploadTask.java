package com.baidu.tvshield.collect;

import android.content.Context;

import com.baidu.tvshield.core.storage2.IdStore;
import com.baidu.tvshield.core.util.DeviceReportUtil;
import com.baidu.tvshield.core.util.ShieldConfig;
import com.baidu.tvshield.device.HardwareInfo;
import com.baidu.tvshield.device.NetworkInfoHelper;
import com.baidu.tvshield.device.ScreenInfo;
import com.baidu.tvshield.device.SensorInfoHelper;
import com.baidu.tvshield.device.SystemInfo;
import com.baidu.tvshield.device.WifiDetails;

import org.json.JSONObject;

/**
 * Collects the device facts and reports them under the schedule module; the report's date key is
 * kept so that ScheduleFacade.scheduleReport sends one unforced report a day.
 */
public class UploadTask {
    private Context context;
    private int type;
    private boolean isPd;

    public UploadTask(Context context, int type, boolean isPd) {
        this.context = context;
        this.type = type;
        this.isPd = isPd;
    }

    public void run() {
        try {
            WifiDetails wifi = NetworkInfoHelper.getWifiDetails(this.context);
            JSONObject facts = new JSONObject();
            facts.put("0", this.type);
            facts.put("1", this.isPd ? 1 : 0);
            facts.put("2", com.baidu.tvshield.device.DeviceInfo.getMemorySize(this.context));
            facts.put("3", ScreenInfo.getResolution(this.context));
            facts.put("4", ScreenInfo.getDensityDpi(this.context));
            facts.put("5", SystemInfo.getAndroidId(this.context));
            facts.put("6", SystemInfo.getLanguage());
            facts.put("7", HardwareInfo.hasNfc(this.context));
            facts.put("8", wifi.macAddress);
            facts.put("9", wifi.ssid);
            facts.put("10", SensorInfoHelper.digestSensorNames(SensorInfoHelper.getSensorVendors(this.context)));
            facts.put("11", DeviceReportUtil.getNetworkType(this.context));
            facts.put("12", com.baidu.tvshield.device.DeviceInfo.getEmulatorInfo(this.context));
            DeviceReportUtil.reportModuleData(this.context, ShieldConfig.scheduleModuleId, facts);
            new IdStore(this.context).setLastDateKey(DeviceReportUtil.getDateKey());
        } catch (Throwable e) {
            DeviceReportUtil.logException(e);
            DeviceReportUtil.reportModuleType(this.context, ShieldConfig.scheduleModuleId, 4);
        }
        ScheduleFacade.pending = false;
    }
}
