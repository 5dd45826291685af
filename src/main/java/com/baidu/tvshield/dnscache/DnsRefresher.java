/*
 * Runs one DNS check pass. It makes sure a host list is stored, resolves each listed host locally,
 * and compares the answers and the device's DNS servers with what was saved last time. Only when
 * something differs does it post the answers to a server and store the server's verdict. refresh
 * is the entry point and calls the private helpers in the order isDnsChanged, buildRequestJson,
 * resolveRecords, saveToCache. The thread's interrupt flag is checked after each lookup and after
 * the post, so a cancelled pass returns -868 or -870, and neither code is among the statuses that
 * get saved.
 */
package com.baidu.tvshield.dnscache;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.tvshield.dns.ErrorState;
import com.baidu.tvshield.dns.HostResolver;
import com.baidu.tvshield.dns.NetUtils;
import com.baidu.tvshield.net.EncryptedRequestSender;
import com.baidu.tvshield.util.DeviceId;
import com.baidu.tvshield.util.ErrorLogger;
import com.baidu.tvshield.executor.PriorityTask;
import com.baidu.tvshield.executor.TaskExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DnsRefresher {

    public static int refresh(final Context ctx, DnsConfigStore configStore, int mode) throws Throwable {
        // Mode 2 clears the stored records first. isDnsChanged then sees an empty cache and forces
        // a post.
        if (mode == 2) {
            DnsRecordStore.getInstance(ctx).clearRecords();
        }

        // The scheduler does not report -866.
        if (!NetUtils.isNetworkConnected(ctx)) {
            return -866;
        }

        final long curTime = System.currentTimeMillis();

        if (configStore.isHostListExpired()) {
            int result = configStore.fetchHostList(ctx, curTime);
            // Any host-list failure except -800 ends the pass with that code before the check
            // timestamp is touched.
            if (result != 0 && result != -800) {
                return result;
            }
        }

        // The check time is stored before the lookups, so a pass that fails later still waits out
        // the dc_hi interval. A pass that is not due returns -865, which the scheduler does not
        // report.
        if (configStore.isHostCheckDue()) {
            configStore.markHostCheck();
        } else {
            return -865;
        }

        List<String> hostList = configStore.getDomains("dc_hsd");
        if (hostList == null || hostList.size() <= 0) {
            return -867;
        }

        // The joined server list is what saveResult stores, and getSavedDnsServers splits it again
        // on the next pass for comparison.
        List<String> dnsList = HostResolver.getDnsServerList();
        String dnsServer = NetUtils.join(dnsList, ",");

        HashMap<String, List<String>> hostMap = new HashMap<String, List<String>>();
        JSONObject timeObj = new JSONObject();
        for (String curHost : hostList) {
            // timeObj maps each host to {"1": lookup time in ms, "2": joined IPs}. resolveRecords
            // later adds key "0" to it.
            long lookTime = System.currentTimeMillis();
            List<String> hostIps = HostResolver.resolveHostAddresses(curHost);
            JSONObject tempObj = new JSONObject();
            tempObj.put("1", System.currentTimeMillis() - lookTime);
            tempObj.put("2", NetUtils.join(hostIps, ","));
            timeObj.put(curHost, tempObj);
            if (Thread.currentThread().isInterrupted()) {
                return -868;
            }
            // Hosts whose lookup returns null are left out of hostMap, so they are neither
            // compared, sent nor cached.
            if (hostIps != null) {
                hostMap.put(curHost, hostIps);
            }
        }

        // The cache is keyed by network type, so answers are compared only with records saved
        // under the same type.
        int netType = NetUtils.getNetworkType(ctx);
        boolean resolveResult = isDnsChanged(ctx, configStore, dnsList, hostMap,
                DnsRecordStore.getInstance(ctx).loadRecords(netType));

        // When nothing changed, the pass returns the previously saved verdict, which defaults to
        // -899.
        int result = configStore.getLastResult();

        if (resolveResult && hostMap != null && hostMap.size() > 0) {
            String recordJsonStr = buildRequestJson(ctx, hostMap);
            result = resolveRecords(ctx, configStore, recordJsonStr, timeObj);
            // -869 is kept as it is; any other result after an interrupt becomes -870.
            if (Thread.currentThread().isInterrupted() && result != -869) {
                result = -870;
            }
            // Only these verdicts store the DNS servers and the new cache. Error codes leave both
            // as they were, so the next pass compares against the old state and retries.
            if (result == 0 || result == -863
                    || result == -864
                    || result == -860
                    || result == -861
                    || result == -862) {
                configStore.saveResult(result, dnsServer);
                saveToCache(ctx, configStore, hostMap, netType);
            }
        } else {
            if (Thread.currentThread().isInterrupted()) {
                result = -870;
            }
        }

        return result;
    }

    /**
     * Returns true when the server should be asked. It checks, in order: an empty cache; the DNS
     * servers differ from the saved ones; the match window has expired; a host's answers differ
     * from its cached answers.
     */
    private static boolean isDnsChanged(Context ctx, DnsConfigStore configStore,
                                        List<String> dnsList, HashMap<String, List<String>> hostMap,
                                        HashMap<String, List<String>> cacheMap) {
        try {
            if (cacheMap == null || cacheMap.size() == 0) {
                return true;
            }
            List<String> cacheDnsList = configStore.getSavedDnsServers();
            if (dnsList != null && dnsList.size() > 0) {
                if (cacheDnsList == null || cacheDnsList.size() == 0) {
                    return true;
                }
                // The lists are compared as sets through containsAll in both directions, so [A,B]
                // and [B,A] count as equal. When the current server list is empty, this comparison
                // is skipped.
                if (!dnsList.containsAll(cacheDnsList) || !cacheDnsList.containsAll(dnsList)) {
                    return true;
                }
            }

            if (configStore.isMatchExpired()) {
                return true;
            }

            for (Map.Entry<String, List<String>> entry : hostMap.entrySet()) {
                List<String> cacheList = cacheMap.get(entry.getKey());
                // A host with no cached entry does not count as a change.
                if (cacheList == null) {
                    continue;
                }
                List<String> ipList = entry.getValue();
                // In match-any mode, one shared address is enough. For example, cached [A,B] and
                // new [B,C] count as unchanged. In match-all mode, every new address must be
                // cached, so the same lists count as changed because C is missing.
                if (!configStore.isMatchAll()) {
                    boolean flag = false;
                    for (int i = 0; i < ipList.size(); i++) {
                        if (cacheList.contains(ipList.get(i))) {
                            flag = true;
                            break;
                        }
                    }
                    if (!flag) {
                        return true;
                    }
                } else {
                    if (!cacheList.containsAll(ipList)) {
                        return true;
                    }
                }
            }
        } catch (Throwable e) {
            // Any exception counts as a change, so the pass goes on to ask the server.
            ErrorLogger.log(e);
            return true;
        }

        return false;
    }

    /**
     * Builds {"zid": device id, "dnsip": [servers], "records": {host: [ips]}}, querying the DNS
     * server list again rather than reusing the caller's list. It returns an empty string on any
     * exception.
     */
    private static String buildRequestJson(Context ctx, HashMap<String, List<String>> hostMap) {
        try {
            JSONObject rootObj = new JSONObject();
            rootObj.put("zid", DeviceId.getDeviceId(ctx));

            List<String> dns = HostResolver.getDnsServerList();
            if (dns != null && dns.size() > 0) {
                JSONArray dnsArray = new JSONArray(dns);
                rootObj.put("dnsip", dnsArray);
            } else {
                JSONArray dnsArray = new JSONArray();
                rootObj.put("dnsip", dnsArray);
            }

            JSONObject recordObj = new JSONObject();
            for (Map.Entry<String, List<String>> entry : hostMap.entrySet()) {
                String key = entry.getKey();
                List<String> values = entry.getValue();
                JSONArray ips = new JSONArray(values);
                recordObj.put(key, ips);
            }

            rootObj.put("records", recordObj);

            return rootObj.toString();
        } catch (Throwable e) {
            ErrorLogger.log(e);
            return "";
        }
    }

    private static int resolveRecords(Context ctx, DnsConfigStore configStore, String record, JSONObject timeObj) {
        EncryptedRequestSender sender = new EncryptedRequestSender(ctx, null);
        String result = sender.postSecure(ctx, record);

        // An empty response passes through ErrorState's code. An unparsable response gives -873.
        if (TextUtils.isEmpty(result)) {
            return ErrorState.getErrorCode();
        }

        JSONObject resObj = null;
        try {
            resObj = new JSONObject(result);
        } catch (Throwable e) {
            ErrorLogger.log(e);
            return -873;
        }

        // The response's matchall and timeout values are stored first. If they are invalid, that
        // code (-871 to -873) is returned and nothing else is read.
        int res = configStore.saveMatchConfig(resObj);
        if (res != 0) {
            return res;
        }
        int recordStatus;
        try {
            JSONObject recordObj = resObj.getJSONObject("records");
            List<Integer> recordList = new ArrayList<Integer>();
            if (recordObj != null && recordObj.length() > 0) {
                Iterator<String> iter = recordObj.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    int kv = recordObj.getInt(key);
                    // Hosts marked 1 or -1 get that value under "0" in their timing entry.
                    // Distinct values are collected, and 1 takes precedence over -1: for example,
                    // {0,-1,1} gives -861 and {0,-1} gives -864.
                    if (kv == 1 || kv == -1) {
                        JSONObject tempObj = timeObj.optJSONObject(key);
                        if (tempObj != null) {
                            tempObj.put("0", kv);
                        }
                    }
                    if (!recordList.contains(kv)) {
                        recordList.add(kv);
                    }
                }
            }
            if (recordList.contains(1)) {
                recordStatus = -861;
            } else if (recordList.contains(-1)) {
                recordStatus = -864;
            } else {
                recordStatus = 0;
            }
        } catch (Throwable e) {
            ErrorLogger.log(e);
            recordStatus = -873;
        }
        int dnsStatus;
        try {
            // dnsip 1 gives -860, 0 gives 0, any other number gives -863, and a missing value
            // gives -873.
            int dnsChlTag = resObj.getInt("dnsip");
            if (dnsChlTag == 1) {
                dnsStatus = -860;
            } else if (dnsChlTag == 0) {
                dnsStatus = 0;
            } else {
                dnsStatus = -863;
            }
        } catch (Throwable e) {
            ErrorLogger.log(e);
            dnsStatus = -873;
        }

        // The two statuses are combined in this order of precedence: both 0 gives 0; -860 with
        // -861 gives -862; then -860, -861, -863, -864. Example: dns -863 with records -861
        // returns -861. Any other pair, such as -873 with 0, returns -873.
        if (dnsStatus == 0 && recordStatus == 0) {
            return 0;
        }
        if (dnsStatus == -860
                && recordStatus == -861) {
            return -862;
        }
        if (dnsStatus == -860) {
            return -860;
        }
        if (recordStatus == -861) {
            return -861;
        }
        if (dnsStatus == -863) {
            return -863;
        }
        if (recordStatus == -864) {
            return -864;
        }

        return -873;
    }

    private static void saveToCache(final Context ctx, DnsConfigStore configStore,
                                    final HashMap<String, List<String>> hostMap, final int networkType) {
        // Records are written on the executor, so refresh returns without waiting. Each host is
        // saved under the network type read before the comparison.
        TaskExecutor.getInstance().execute(new PriorityTask() {
            @Override
            public void doRun() {
                try {
                    if (hostMap != null && hostMap.size() > 0) {
                        for (Map.Entry<String, List<String>> entry : hostMap.entrySet()) {
                            String host = entry.getKey();
                            List<String> ips = entry.getValue();
                            DnsRecordStore.getInstance(ctx).saveRecords(host, ips, networkType);
                        }
                    }
                } catch (Throwable e) {
                    ErrorLogger.log(e);
                }
            }
        });
    }
}
