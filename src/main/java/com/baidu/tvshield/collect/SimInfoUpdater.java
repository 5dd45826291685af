package com.baidu.tvshield.collect;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.tvshield.core.storage2.IdStore;
import com.baidu.tvshield.core.util.DeviceReportUtil;
import com.baidu.tvshield.core.util.ShieldConfig;
import com.baidu.tvshield.device.NetworkInfoHelper;
import com.baidu.tvshield.rule.HashUtil;

import org.json.JSONObject;

/**
 * Compares the SIM's hashed ids with the ones kept, reports a change and keeps the new ones.
 */
public class SimInfoUpdater {
    private Context context;

    public SimInfoUpdater(Context context) {
        this.context = context;
    }

    /**
     * An id that cannot be read now, or was never kept, counts as no change.
     */
    public void updateSimInfo() {
        try {
            IdStore idStore = new IdStore(this.context);
            String oldSubId = idStore.getSubscriberId();
            String oldSerial = idStore.getSimSerialNumber();
            String subId = HashUtil.md5String(NetworkInfoHelper.getSubscriberId(this.context));
            String serial = HashUtil.md5String(NetworkInfoHelper.getSimSerialNumber(this.context));
            boolean subChanged = !TextUtils.isEmpty(oldSubId) && !TextUtils.isEmpty(subId) && !oldSubId.equals(subId);
            boolean serialChanged = !TextUtils.isEmpty(oldSerial) && !TextUtils.isEmpty(serial) && !oldSerial.equals(serial);
            if (subChanged || serialChanged) {
                JSONObject change = new JSONObject();
                change.put("0", oldSubId);
                change.put("1", subId);
                change.put("2", oldSerial);
                change.put("3", serial);
                DeviceReportUtil.reportModuleData(this.context, ShieldConfig.appId, change);
            }
            DeviceReportUtil.saveDeviceIds(this.context);
        } catch (Throwable e) {
            DeviceReportUtil.logException(e);
        }
    }
}
