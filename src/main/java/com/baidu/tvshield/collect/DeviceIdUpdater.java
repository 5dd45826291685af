package com.baidu.tvshield.collect;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.tvshield.core.storage2.IdStore;
import com.baidu.tvshield.core.util.DeviceIdentity;
import com.baidu.tvshield.core.util.DeviceReportUtil;

/**
 * The daily refresh of the stored device id.
 */
public class DeviceIdUpdater {
    private Context context;

    public DeviceIdUpdater(Context context) {
        this.context = context;
    }

    /**
     * Keeps the device id (a new UUID when there is none yet) in each of its places, and as the
     * cached id.
     */
    public void refreshDeviceId() {
        try {
            String id = DeviceIdentity.getDeviceId(this.context);
            if (TextUtils.isEmpty(id)) {
                id = DeviceIdentity.getOrCreateUuid(this.context);
            }
            DeviceIdentity.saveId(this.context, id);
            DeviceIdentity.storeId(this.context, id);
            new IdStore(this.context).setDailyScheduled(true);
        } catch (Throwable e) {
            DeviceReportUtil.logException(e);
        }
    }
}
