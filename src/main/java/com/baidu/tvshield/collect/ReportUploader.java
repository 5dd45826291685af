package com.baidu.tvshield.collect;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.baidu.tvshield.core.storage2.IdStore;
import com.baidu.tvshield.core.storage2.PrefsStore;
import com.baidu.tvshield.core.util.ConfigSync;
import com.baidu.tvshield.core.util.CryptoUtils;
import com.baidu.tvshield.core.util.MobileIdHelper;
import com.baidu.tvshield.core.util.DeviceIdentity;
import com.baidu.tvshield.core.util.DeviceInfoBuilder;
import com.baidu.tvshield.core.util.DeviceReportUtil;
import com.baidu.tvshield.core.util.ShieldConfig;

import org.json.JSONObject;

public class ReportUploader {
    private Context context;
    private PrefsStore store;
    private int channel;
    private int actState;

    public ReportUploader(Context context, int channel) {
        this(context, channel, 0);
    }

    public ReportUploader(Context context, int channel, int actState) {
        this.context = context;
        this.channel = channel;
        this.actState = actState;
        this.store = new PrefsStore(this.context);
    }

    public void report() {
        JSONObject report;
        try {
            synchronized (ReportUploader.class) {
                DeviceInfo devInfo = DeviceInfoBuilder.buildDeviceInfo(this.context);
                if (devInfo != null) {
                    String magic = DeviceIdentity.getDeviceId(this.context);
                    String token = this.store.getXytk();
                    String xytk2 = this.store.getXytk2();
                    String xytkrt = this.store.getXytkrt();
                    String xytkrt2 = this.store.getXytkrt2();
                    // Use the second token when only it has a timestamp or its timestamp is newer
                    if (!TextUtils.isEmpty(xytkrt) || TextUtils.isEmpty(xytkrt2)) {
                        if (!TextUtils.isEmpty(xytkrt) && !TextUtils.isEmpty(xytkrt2)) {
                            try {
                                long rt_when_write = Long.valueOf(xytkrt).longValue();
                                long rt_when_report = Long.valueOf(xytkrt2).longValue();
                                if (rt_when_report > rt_when_write && !TextUtils.isEmpty(xytk2)) {
                                    token = xytk2;
                                }
                            } catch (Throwable th) {
                                DeviceReportUtil.logException(th);
                            }
                        }
                    } else if (!TextUtils.isEmpty(xytk2)) {
                        token = xytk2;
                    }
                    String mz = MobileIdHelper.getDeviceId(this.context);
                    JSONObject jSONObj = new JSONObject();
                    jSONObj.put("token", token);
                    jSONObj.put("magic", magic);
                    jSONObj.put("token_rt", this.store.getXytkrt());
                    IdStore idStore = new IdStore(this.context);
                    boolean bRenew = idStore.isRenewed();
                    idStore.setChannel(this.channel);
                    String oldAdId;
                    String oldImei;
                    String newAdId;
                    String newImei;
                    if (bRenew) {
                        oldAdId = CryptoUtils.crc32Hex(devInfo.adId);
                        oldImei = CryptoUtils.crc32Hex(devInfo.imei);
                        newAdId = CryptoUtils.crc32Hex(devInfo.adId);
                        newImei = CryptoUtils.crc32Hex(devInfo.imei);
                    } else {
                        oldAdId = idStore.getAdOld();
                        oldImei = idStore.getImOld();
                        newAdId = CryptoUtils.crc32Hex(devInfo.adId);
                        newImei = CryptoUtils.crc32Hex(devInfo.imei);
                    }
                    String zid = MobileIdHelper.getDeviceId(this.context);
                    jSONObj.put("mz", mz);
                    jSONObj.put("ds", DeviceIdentity.resolveId(this.context));
                    jSONObj.put("zid", zid);
                    jSONObj.put("ad_old", TextUtils.isEmpty(oldAdId) ? "0" : oldAdId);
                    jSONObj.put("im_old", TextUtils.isEmpty(oldImei) ? "0" : oldImei);
                    jSONObj.put("ad_new", TextUtils.isEmpty(newAdId) ? "0" : newAdId);
                    jSONObj.put("im_new", TextUtils.isEmpty(newImei) ? "0" : newImei);
                    jSONObj.put("act_st", String.valueOf(this.actState));
                    jSONObj.put("chn_st", DeviceReportUtil.getBooleanConfig(this.context, "plc95", false) ? "1" : "0");
                    jSONObj.put("os_ver", String.valueOf(Build.VERSION.SDK_INT));
                    long nowTime = System.currentTimeMillis();
                    JSONObject reasonObj = new JSONObject();
                    reasonObj.put("1", idStore.getChannel());
                    reasonObj.put("2", idStore.getRecordedType());
                    reasonObj.put("3", nowTime);
                    reasonObj.put("4", idStore.getLastTime());
                    idStore.setLastTime(nowTime);
                    jSONObj.put("reason", reasonObj);
                    if (jSONObj != null && (report = DeviceReportUtil.buildReportJson(this.context, jSONObj, ShieldConfig.reportModuleId)) != null) {
                        // Retry while the result is -100, at most three attempts in total
                        int sendResult = ConfigSync.reportResult(this.context, report.toString(), this.actState);
                        int i = 1;
                        while (sendResult == -100 && i < 3) {
                            Thread.sleep(2000);
                            sendResult = ConfigSync.reportResult(this.context, report.toString(), this.actState);
                            i++;
                        }
                        if (sendResult == -100 && DeviceReportUtil.isNetworkConnected(this.context)) {
                            ContextHolder.getInstance(this.context).release();
                        }
                    }
                }
            }
        } catch (Throwable ex) {
            DeviceReportUtil.logException(ex);
        }
        ScheduleFacade.busy = false;
    }
}
