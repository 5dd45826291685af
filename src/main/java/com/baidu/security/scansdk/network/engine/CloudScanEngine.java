/*
 * Sends a list of apps to the cloud scan service and writes the verdicts back into those same
 * AppInfo objects. It also looks up threat descriptions by virus name. cloudScan gets a signed
 * request from RequestBuilder, posts it through the inherited postForm, parses the reply into each
 * matching app's level, malwareNames and malwareList, then saves every app to CloudScanCache. Its
 * failures go to the handler as what=1 messages with an error code. Cancellation, from an
 * InterruptedException or the shared CommonConst.CANCEL flag, goes as what=2 with 1007, and the
 * method returns null. queryThreats follows the same build, post and parse path but sends no
 * handler message of its own, and it caches each threat it parses.
 */
package com.baidu.security.scansdk.network.engine;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.baidu.security.scansdk.common.CommonConst;
import com.baidu.security.scansdk.common.FeatureConfig;
import com.baidu.security.scansdk.common.JsonUtil;
import com.baidu.security.scansdk.common.LoggerUtils;
import com.baidu.security.scansdk.db.CloudScanCache;
import com.baidu.security.scansdk.model.AppInfo;
import com.baidu.security.scansdk.model.ThreatDes;
import com.baidu.security.scansdk.network.protocol.RequestBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudScanEngine extends BaseEngine {

    private RequestBuilder requestBuilder;

    public CloudScanEngine(Context context, Handler handler) {
        super(context, handler);
        // Each engine gets its own builder, because getInstance returns a new one on every call.
        requestBuilder = RequestBuilder.getInstance(context);
    }


    /**
     * cloud scan
     * @param appinfoList apps to scan
     * @return the scanned apps, or null on error or cancel
     */
    public List<AppInfo> cloudScan(List<AppInfo> appinfoList) {
        LoggerUtils.v("avscan", "cloudscan");
        // The lock on the caller's list is held for the whole scan, because parsing mutates its
        // AppInfo entries and the same list object is returned; other code that synchronizes on
        // this list waits until the scan ends.
        synchronized (appinfoList) {
            String[] request = null;
            try {
                request = requestBuilder.buildScanRequest(appinfoList);
            } catch (Exception e) {
                // Any failure while building the request, including the IllegalArgumentException
                // thrown for a missing app key or secret, is reported as 1005 before any network
                // traffic.
                sendError(1005);
                return null;
            }

            String response = null;

            // post
            try {
                if (FeatureConfig.DEGUB) {
                    LoggerUtils.v("avscan", "request ==== " + request[0] + request[1]);
                }
                // postForm retries an IOException up to retryCount more times, so reaching the
                // IOException catch below means every attempt failed.
                response = postForm(request);
                if (FeatureConfig.DEGUB) {
                    LoggerUtils.v("avscan", "response ==== " + response);
                }
            } catch (IOException e) {
                if (FeatureConfig.DEGUB) {
                    LoggerUtils.v("avscan", "IOException ==== " + e.toString());
                }
                sendError(1004);
                return null;
            } catch (InterruptedException e) {
                if (FeatureConfig.DEGUB) {
                    LoggerUtils.v("avscan", "InterruptedException ==== " + e.toString());
                }
                // An interrupted post is treated as a cancel and reported with the same what=2 /
                // 1007 message that checkCancelled sends.
                sendMessage(2, 1007);
                return null;
            } catch (NetworkErrorException e) {
                if (FeatureConfig.DEGUB) {
                    LoggerUtils.v("avscan", "NetworkErrorException ==== " + e.toString());
                }
                int errCode;
                // The exception message is expected to carry a numeric error code: a message of
                // "403" is sent as sendError(403), while a non-numeric or null message makes
                // parseInt throw and falls back to 1004.
                try {
                    errCode = Integer.parseInt(e.getMessage());
                } catch (Exception e2) {
                    e2.printStackTrace();
                    errCode = 1004;
                }
                sendError(errCode);
                return null;
            } catch (Exception e) {
                if (FeatureConfig.DEGUB) {
                    LoggerUtils.v("avscan", "Exception ==== " + e.toString());
                }
                sendError(1004);
                return null;
            }

            // A null response returns null without notifying the handler.
            if (response != null) {
                // When parsing fails, parseCloudResult has already sent either 1004 or the cancel
                // message, so this branch only returns null.
                boolean sucess = parseCloudResult(response, appinfoList);
                if (sucess) {

                    // cloud cache
                    for (AppInfo appinfo : appinfoList) {
                        try {
                            // A cache failure for one app is ignored so the scan result is still
                            // returned. Every app in the list is saved, including apps the
                            // response did not mention.
                            CloudScanCache.getInstance(context).saveAppInfo(appinfo);
                        } catch (Exception ignore) {
                        }
                    }

                    // Returns the caller's own list instance, now updated in place.
                    return appinfoList;
                } else {
                    return null;
                }
            } else {
                return null;
            }
        }

    }

    /**
     * query threats
     *
     * @param virusNames virus names
     * @return threats
     */
    public List<ThreatDes> queryThreats(List<String> virusNames) {
        // All failures here are swallowed and return null; unlike cloudScan, no handler message is
        // sent.
        String response = null;

        try {
            String[] request = requestBuilder.buildVirusRequest(virusNames);
            if (FeatureConfig.DEGUB) {
                LoggerUtils.v("avscan", "request ==== " + request[0] + request[1]);
            }
            response = postForm(request);
            if (FeatureConfig.DEGUB) {
                LoggerUtils.v("avscan", "response ==== " + response);
            }

        } catch (NetworkErrorException e) {
            if (FeatureConfig.DEGUB) {
                LoggerUtils.v("avscan", "Exception ==== " + e.getMessage());
                e.printStackTrace();
            }
            return null;
        } catch (Exception e) {
            if (FeatureConfig.DEGUB) {
                LoggerUtils.v("avscan", "Exception ==== " + e.getMessage());
                e.printStackTrace();
            }
            return null;
        }

        if (response == null) {
            return null;
        }

        return parseThreatResult(response, virusNames);

    }


    /**
     * parse cloud scan result
     * @param result server response
     * @return false if cancelled or the response does not parse, otherwise true
     */
    private boolean parseCloudResult(String result, List<AppInfo> list) {
        try {
            // The scan response nests a "data" array of per-apk verdicts and a "viruses" array of
            // descriptions under a top-level "response" object. Any exception while reading them
            // reaches the outer catch, which reports 1004.
            JSONObject responseObject = (JSONObject) JsonUtil.getValByKey(result, "response");
            JSONArray data = JsonUtil.getJsonArray(responseObject, "data");

            // 1. clean the old data of AppInfo
            for (AppInfo appInfo : list) {
                // Clearing first keeps a rescan of the same objects from piling up names from
                // earlier scans. An app absent from data ends with empty lists but keeps its
                // previous appLevel, which is only set on a match.
                appInfo.malwareList.clear();
                appInfo.malwareNames.clear();
            }

            for (int i = 0; i < data.length(); i++) {
                JSONObject avData = data.getJSONObject(i);

                // Cancel is checked at every loop depth so a large response stops promptly.
                // checkCancelled clears the flag, so only the first check that sees it reports.
                if (checkCancelled()) {
                    return false;
                }

                String apkMd5 = JsonUtil.getJsonStr(avData, "apk_md5");
                int apkLevel;

                // get apk level
                String levelStr = JsonUtil.getJsonStr(avData, "level");
                // A missing or empty level becomes 0. A non-numeric level throws
                // NumberFormatException, which fails the whole parse with 1004.
                if (!TextUtils.isEmpty(levelStr)) {
                    apkLevel = Integer.valueOf(levelStr);
                } else {
                    apkLevel = 0;
                }

                JSONArray namesArray = JsonUtil.getJsonArray(avData, "names");
                for (AppInfo appInfo : list) {

                    if (checkCancelled()) {
                        return false;
                    }

                    // Apps are matched by md5, so every app sharing the verdict's md5 receives it;
                    // appInfo.md5 must be non-null here.
                    if (appInfo.md5.equals(apkMd5)) {
                        appInfo.appLevel = apkLevel;

                        for (int j = 0; j < namesArray.length(); j++) {

                            if (checkCancelled()) {
                                return false;
                            }

                            String name = namesArray.getString(j);

                            // The name is recorded even when no matching description is found
                            // below.
                            appInfo.malwareNames.add(name);

                            // A failure while describing one name is swallowed so the remaining
                            // names are still processed, whereas a cancel returns false straight
                            // away.
                            try {
                                // The viruses array is scanned again for each name, and only the
                                // first entry with an equal name is used because of the break
                                // below.
                                JSONArray viruses = JsonUtil.getJsonArray(responseObject, "viruses");
                                for (int k = 0; k < viruses.length(); k++) {

                                    if (checkCancelled()) {
                                        return false;
                                    }

                                    JSONObject virusData = viruses.getJSONObject(k);

                                    String vName = JsonUtil.getJsonStr(virusData, "name");

                                    if (vName.equals(name)) {
                                        String vDescription = JsonUtil.getJsonStr(virusData, "description");
                                        String vRating = JsonUtil.getJsonStr(virusData, "rating");
                                        JSONArray vRisk = JsonUtil.getJsonArray(virusData, "risk");
                                        JSONArray vPrivacy = JsonUtil.getJsonArray(virusData, "privacy");

                                        ThreatDes threat = new ThreatDes();
                                        threat.name = vName;
                                        threat.description = vDescription;
                                        threat.rating = vRating;
                                        threat.risk.clear();
                                        for (int m = 0; m < vRisk.length(); m++) {

                                            if (checkCancelled()) {
                                                return false;
                                            }

                                            threat.risk.add(vRisk.getString(m));
                                        }
                                        threat.privacy.clear();
                                        for (int l = 0; l < vPrivacy.length(); l++) {

                                            if (checkCancelled()) {
                                                return false;
                                            }

                                            threat.privacy.add(vPrivacy.getString(l));
                                        }
                                        appInfo.malwareList.add(threat);
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                                if (FeatureConfig.DEGUB) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    }
                }

            }
        } catch (Exception e) {
            if (FeatureConfig.DEGUB) {
                e.printStackTrace();
            }
            sendError(1004);
            return false;
        }
        // Also returns true when data is empty, leaving every app with cleared lists.
        return true;
    }

    /**
     * parse threat result
     *
     * @param result result
     * @return threats, or null if the response does not parse
     */
    private List<ThreatDes> parseThreatResult(String result, List<String> names) {
        // The threat response has "viruses" at the top level, unlike the scan response. Results
        // follow the order of the requested names. Names with no entry are simply absent, and
        // duplicate names or entries give duplicate threats because there is no break.
        List<ThreatDes> list = new ArrayList<ThreatDes>();
        try {
            JSONArray viruses = (JSONArray) JsonUtil.getValByKey(result, "viruses");
            for (String name : names) {
                for (int k = 0; k < viruses.length(); k++) {
                    try {
                        // A JSONException on one entry skips only that entry. Other exceptions,
                        // such as a null requested name failing equals, go to the outer catch and
                        // make the whole result null.
                        JSONObject virusData = viruses.getJSONObject(k);
                        String vName = JsonUtil.getJsonStr(virusData, "name");
                        if (name.equals(vName)) {
                            ThreatDes threat = new ThreatDes();

                            String vDescription = JsonUtil.getJsonStr(virusData, "description");
                            String vRating = JsonUtil.getJsonStr(virusData, "rating");
                            JSONArray vRisk = JsonUtil.getJsonArray(virusData, "risk");
                            JSONArray vPrivacy = JsonUtil.getJsonArray(virusData, "privacy");
                            threat.name = vName;
                            threat.description = vDescription;
                            threat.rating = vRating;
                            threat.risk.clear();
                            for (int m = 0; m < vRisk.length(); m++) {
                                threat.risk.add(vRisk.getString(m));
                            }
                            threat.privacy.clear();
                            for (int l = 0; l < vPrivacy.length(); l++) {
                                threat.privacy.add(vPrivacy.getString(l));
                            }

                            list.add(threat);

                            try {
                                // Each parsed threat is cached; cache failures are ignored.
                                CloudScanCache.getInstance(context).saveThreatDes(threat);
                            } catch (Exception ignore) {
                            }
                        }
                    } catch (JSONException e) {
                        if (FeatureConfig.DEGUB) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            if (FeatureConfig.DEGUB) {
                e.printStackTrace();
            }
            return null;
        }
        return list;
    }

    /**
     * Reads and resets the static flag shared with whatever code sets it, so a cancel request is
     * consumed by the first check. That check also posts what=2 with 1007.
     */
    private boolean checkCancelled(){
        if(CommonConst.CANCEL){
                CommonConst.CANCEL = false;
                sendMessage(2, 1007);
                return true;
        }
        return false;
    }
}
