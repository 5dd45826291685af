/*
 * Builds the signed HTTP requests for the two cloud calls, each returned as a two-element array of
 * URL and form body, the shape BaseEngine.postForm insists on. Both builders read the app key and
 * secret from CommonConst, take the current time in seconds as a timestamp, and sign with the MD5
 * of appKey + timestamp + body + appSecret. The key, timestamp and signature travel in the query
 * string and the body as the form field. The base URL is resolved once into a static field shared
 * by all instances.
 */
package com.baidu.security.scansdk.network.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.security.scansdk.common.CommonConst;
import com.baidu.security.scansdk.common.FeatureConfig;
import com.baidu.security.scansdk.common.MD5Util;
import com.baidu.security.scansdk.model.AppInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestBuilder {

    /**
     * Set lazily by the first getServerUrl call and kept afterwards, so later changes to
     * FeatureConfig.ONLINE have no effect.
     */
    private static String serverUrl;
    private Context context;

    private RequestBuilder(Context context) {
        this.context = context;
    }

    /**
     * Returns a new builder on every call; instances share only the static serverUrl.
     */
    public final static synchronized RequestBuilder getInstance(Context context) {
        return new RequestBuilder(context);
    }

    /**
     * get server url
     * @return server url
     */
    public String getServerUrl() {
        if (serverUrl == null) {
            initServerUrl();
        }
        // Only reached if the configured online server is null.
        if (serverUrl == null) {
            return "http://cloud.scan.example/"; // default online
        }
        return serverUrl;
    }

    private void initServerUrl() {
        if (FeatureConfig.ONLINE) {
            serverUrl = FeatureConfig.ONLINESERVER;
        } else {
            serverUrl = "http://qa.scan.example:8080/";
        }
    }

    /**
     * build scan requset
     * @param appInfoList applist
     * @return request url and form body
     * @throws Exception e
     */
    public String[] buildScanRequest(List<AppInfo> appInfoList) throws Exception {
        // The timestamp is in Unix seconds, and the same value goes into both the URL and the
        // signature.
        String timestamp = String.valueOf(new Date().getTime() / 1000);
        String appKey = CommonConst.getAppKey(context);
        String appSecret = CommonConst.getAppSecret(context);
        // Fails before any request is built; CloudScanEngine reports this as 1005.
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret)) {
            throw new IllegalArgumentException();
        }

        // json data
        JSONObject data = new JSONObject();
        // Groups apps by signing-certificate SHA-1. The JSON maps each SHA-1 to an array of
        // [package, md5, version, versionName] arrays, so two apps signed with one certificate
        // share a key with two entries.
        Map<String, List<AppInfo>> map = new HashMap<String, List<AppInfo>>();

        // catagory
        for (int i = 0; i < appInfoList.size(); i++) {
            AppInfo appInfo = appInfoList.get(i);
            // A null signature is replaced in the caller's AppInfo so the app is grouped rather
            // than dropped. After this, the null check below always passes.
            if (TextUtils.isEmpty(appInfo.sigSHA1) && appInfo.sigSHA1 == null) {
                appInfo.sigSHA1 = "";
            }
            if (appInfo.sigSHA1 != null) {
                List<AppInfo> apps = map.get(appInfo.sigSHA1);
                if (apps == null) {
                    List<AppInfo> newApps = new ArrayList<AppInfo>();
                    newApps.add(appInfo);
                    map.put(appInfo.sigSHA1, newApps);
                } else {
                    apps.add(appInfo);
                }
            }
        }

        // json
        for(String sha1 : map.keySet()) {
             List<AppInfo> apps = map.get(sha1);
             JSONArray appsJson = new JSONArray();
             for(AppInfo appInfo : apps) {
                 JSONArray list = new JSONArray();
                 // Apps without a package name or md5 are left out and so get no verdict; a group
                 // left empty is omitted entirely.
                 if(!TextUtils.isEmpty(appInfo.appPackName) && !TextUtils.isEmpty(appInfo.md5)) {
                     list.put(appInfo.appPackName);
                     list.put(appInfo.md5);
                     list.put(appInfo.apkVersion + "");
                     list.put(appInfo.apkVersionName);
                     appsJson.put(list);
                 }
             }
            if(appsJson.length() > 0) {
                data.put(sha1, appsJson);
            }
        }
        // HashMap order makes the key order in the JSON unpredictable, but the signature is
        // computed over this exact string, so it matches what is sent.
        String json = data.toString();

        // sign
        String sign = MD5Util.getMD5(appKey + timestamp + "param=" + json + appSecret);

        return new String[]{getServerUrl() + "v2/security/scan"
                + "?appkey=" + appKey + "&timestamp=" + timestamp + "&sign=" + sign,
                    "param=" + json};
    }

    /**
     * build virus request
     * @param virusNames virus names
     * @return request url and form body
     * @throws Exception
     */
    public String[] buildVirusRequest(List<String> virusNames) throws Exception {
        String timestamp = String.valueOf(new Date().getTime() / 1000);
        String appKey = CommonConst.getAppKey(context);
        String appSecret = CommonConst.getAppSecret(context);
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret)) {
            throw new IllegalArgumentException();
        }

        // json list
        JSONArray data = new JSONArray();

        // Names are sent in list order.
        for (int i = 0; i < virusNames.size(); i++) {
            String virusName = virusNames.get(i);
            data.put(virusName);
        }

        // sign
        String sign = MD5Util.getMD5(appKey + timestamp + "names=" + data.toString() + appSecret);

        return new String[]{getServerUrl() + "v1/security/viruses"
                + "?appkey=" + appKey + "&timestamp=" + timestamp + "&sign=" + sign,
                "names=" + data.toString()};
    }
}
