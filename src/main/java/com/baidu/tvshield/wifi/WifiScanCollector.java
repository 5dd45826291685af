/*
 * Builds a JSON array describing nearby Wi-Fi access points from the platform's scan results. A
 * caller gets the connected AP from getApInfo and passes it to collectScanResults. That method
 * checks permissions and then hands off to fillScanResults, which gives the entry matching the
 * connected AP's BSSID that AP's own fields and gives other entries blank placeholders. Failures
 * are logged through ErrorLogger rather than thrown, so collectScanResults always returns an
 * array, possibly empty.
 */
package com.baidu.tvshield.wifi;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.baidu.tvshield.util.ErrorLogger;
import com.baidu.tvshield.util.PermissionUtils;
import com.baidu.tvshield.core.verify.TdidClient;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WifiScanCollector {

  /**
   * Created on the first getInstance call and never replaced afterwards.
   */
  private static WifiScanCollector instance;
  private Context context;

  private WifiScanCollector(Context appContext) {
    this.context = appContext;
  }

  /**
   * The context from the first call is kept; arguments on later calls are ignored.
   */
  public static WifiScanCollector getInstance(Context appContext) {
    if (instance == null) {
      instance = new WifiScanCollector(appContext);
    }
    return instance;
  }

  /**
   * wifi扫描ap列表
   */
  public void fillScanResults(NetworkInfoData ap, JSONArray scanapinfos) {
    // Appends to the caller's scanapinfos without clearing it; a failure outside the loop is
    // logged and keeps whatever entries were already appended.
    try {
      WifiManager wifiMan = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
      String deviceToken = ErrorLogger.getDeviceKey(this.context);
      List<ScanResult> scan_result = wifiMan.getScanResults();

      String filterbssid = null;
      if (ap != null && ap.bssid != null) {
        // Quotes are stripped so the value can be compared with ScanResult.BSSID; a null ap or
        // bssid leaves the filter null.
        filterbssid = ap.bssid.replace("\"", "");
      }

      //如果wifi没有打开则报错
      if (wifiMan.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
        // Only logged; execution still goes on to read the scan results.
        ErrorLogger.logCode(this.context, "494", "");
      }

      //如果当前扫描结果为空，则报错
      if (scan_result == null || scan_result.size() == 0) {
        // Returns without touching scanapinfos.
        ErrorLogger.logCode(this.context, "495", "");
        return;
      }
      for (int i = 0; i < scan_result.size(); i++) {
        // Per-entry guard: a failing result is dropped and the loop continues, e.g. a null BSSID
        // throws at equals when a filter is set.
        try {
          JSONObject scanobject = new JSONObject();
          // With an empty filter the short-circuit skips equals, so every result takes the
          // placeholder branch.
          if (TextUtils.isEmpty(filterbssid) || !scan_result.get(i).BSSID.equals(filterbssid)) {
            scanobject.put("2", "0");
            scanobject.put("0", scan_result.get(i).SSID);
            scanobject.put("1", scan_result.get(i).BSSID);
            scanobject.put("3", deviceToken);
            scanobject.put("4", " ");
            scanobject.put("5", " ");
            scanobject.put("6", " ");
            // Stored as -96 minus the dBm level: a level of -60 gives "36", a level of -100 gives
            // "-4".
            scanobject
                .put("7", Integer.toString((-96 - scan_result.get(i).level)));

            String frequency_str = Integer.toString(scan_result.get(i).frequency);
            scanobject.put("8", " ");
            scanobject.put("9", frequency_str);

            // Keys 10 through 28 inclusive get a single space, so placeholder entries carry keys 0
            // to 28.
            for (int scanapindex = 10; scanapindex <= 28; scanapindex++) {
              scanobject.put(String.valueOf(scanapindex), " ");
            }
            scanapinfos.put(scanobject);
          } else {
            // 当前连接的AP
            scanobject.put("0", scan_result.get(i).SSID);
            scanobject.put("1", scan_result.get(i).BSSID);
            scanobject.put("2", "1");
            scanobject.put("3", deviceToken);
            // ap cannot be null here, because filterbssid is only set from a non-null ap.
            scanobject.put("4", Integer.toString(ap.column4));
            scanobject.put("5", ap.column5);
            scanobject.put("6", ap.column6);
            scanobject.put("7", ap.signalLevel);

            scanobject.put("8", Integer.toString(ap.column8));
            scanobject.put("9", Integer.toString(ap.frequency));

            scanobject.put("10", Integer.toString(ap.column10));
            scanobject.put("11", ap.column11);
            scanobject.put("12", ap.column12);

            scanobject.put("13", Integer.toString(ap.column13));
            scanobject.put("14", Integer.toString(ap.column14));
            scanobject.put("15", Integer.toString(ap.column15));
            scanobject.put("16", ap.column16);
            scanobject.put("17", ap.column17);
            scanobject.put("18", ap.column18);
            scanobject.put("19", ErrorLogger.getDeviceKey(this.context));
            // A new client is built for each matching entry; key 20 is "1" only when
            // fetchRedirectLocation returns a non-empty value, which key 21 then carries.
            TdidClient client = new TdidClient(context, null);
            String tdid = client.fetchRedirectLocation();
            if (TextUtils.isEmpty(tdid)) {
              scanobject.put("20", "0");
              scanobject.put("21", "");
            } else {
              scanobject.put("20", "1");
              scanobject.put("21", tdid);
            }
            scanobject.put("23", ap.column23);
            scanobject.put("24", ap.column24);
            scanobject.put("25", ap.column25);
            scanobject.put("26", ap.column26);
            scanobject.put("27", ap.column27);
            scanobject.put("28", ap.column28);
            scanapinfos.put(scanobject);
          }
        } catch (Throwable e) {
          // 单条扫描结果出错时跳过
        }
      }
    } catch (Throwable e) {
      ErrorLogger.logException(e);
    }
  }


  /**
   * Returns null when any of the three network permissions is missing or when the lookup throws.
   */
  public NetworkInfoData getApInfo() {
    try {
      boolean hasPermission = PermissionUtils.hasPermissions(this.context, new String[]{
          "android.permission.INTERNET",
          "android.permission.ACCESS_NETWORK_STATE",
          "android.permission.ACCESS_WIFI_STATE"});
      if (!hasPermission) {
        return null;
      }
      return NetworkInfoUtils.getWifiNetworkInfo(this.context);
    } catch (Throwable e) {
      ErrorLogger.logException(e);
      return null;
    }
  }

  /**
   * The ap is passed on unchanged; the array stays empty when the base permissions are missing.
   */
  public JSONArray collectScanResults(NetworkInfoData ap) {
    JSONArray scanapinfos = new JSONArray();
    try {
      boolean hasPermission = PermissionUtils.hasPermissions(this.context, new String[]{
          "android.permission.INTERNET",
          "android.permission.ACCESS_NETWORK_STATE",
          "android.permission.ACCESS_WIFI_STATE"});
      if (!hasPermission) {
        ErrorLogger.logCode(this.context, "405", "");
        return scanapinfos;
      }
      PackageInfo packageInfo = this.context.getPackageManager()
          .getPackageInfo(this.context.getPackageName(), 512);
      // For targets of Android M or later, either fine or coarse location is also needed; for
      // older targets hasPermission keeps its true value from the first check.
      if (packageInfo.applicationInfo.targetSdkVersion >= Build.VERSION_CODES.M) {
        hasPermission =
            PermissionUtils.hasPermissions(this.context,
                new String[]{"android.permission.ACCESS_FINE_LOCATION"})
                || PermissionUtils
                .hasPermissions(this.context,
                    new String[]{"android.permission.ACCESS_COARSE_LOCATION"});
        // A missing location permission logs 406 here and then 408 below, so one call records both
        // codes.
        if (!hasPermission) {
          ErrorLogger.logCode(this.context, "406", "");
        }
      }

      if (hasPermission) {
        ErrorLogger.logCode(this.context, "407", "");
        fillScanResults(ap, scanapinfos);
      } else {
        ErrorLogger.logCode(this.context, "408", "");
      }
    } catch (Throwable e) {
      ErrorLogger.logException(e);
    }
    return scanapinfos;
  }

}
