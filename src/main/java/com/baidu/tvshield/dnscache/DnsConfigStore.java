/*
 * Keeps the DNS-check policy, the host list, the match settings and the last check result in one
 * SharedPreferences file, and answers timing questions about them. The fetch and save methods
 * check their input first, write through a single shared editor and commit, returning 0 on success
 * or a negative code for the check that failed. Nothing is written when a check fails. The expiry
 * methods compare the current time with a stored timestamp plus a stored interval in minutes, so
 * each one depends on the matching save having stored both values.
 */
package com.baidu.tvshield.dnscache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.baidu.tvshield.dns.ErrorState;
import com.baidu.tvshield.dns.NetUtils;
import com.baidu.tvshield.net.EncryptedRequestSender;
import com.baidu.tvshield.core.storage.ShieldPrefs;
import com.baidu.tvshield.util.ErrorLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DnsConfigStore {

    private SharedPreferences prefs;

    /**
     * One editor is shared by every write method, and each write path commits its own puts before
     * returning.
     */
    private SharedPreferences.Editor editor;

    public DnsConfigStore(Context context) {
        prefs = context.getSharedPreferences("x0_p_s_n", Context.MODE_MULTI_PROCESS);
        editor = prefs.edit();
    }

    public boolean isConfigExpired() {
        long saveTime = prefs.getLong("dc_st", 0);
        // The interval is stored in minutes. The default of 1440 becomes 1000 * 60 * 1440 =
        // 86,400,000 ms. Because saveTime defaults to 0, a config that was never saved always
        // counts as expired.
        long expireTime = 1000L * 60 * prefs.getInt("dc_si", 1440);
        long now = System.currentTimeMillis();

        // Example: saved at 1,000 ms with a 1-minute interval. At 60,999 ms the difference is
        // 59,999 and the config is not expired; at 61,000 ms it is expired.
        return (now - saveTime) >= expireTime;
    }

    public boolean isHostListExpired() {
        long saveTime = prefs.getLong("dc_hst", 0);
        long expireTime = 1000L * 60 * prefs.getInt("dc_hsi", 1440);
        long now = System.currentTimeMillis();

        return (now - saveTime) >= expireTime;
    }

    public boolean isHostCheckDue() {
        long lastTime = prefs.getLong("dc_hckt", 0);
        // The default is 180 minutes, or 10,800,000 ms, measured from the time markHostCheck last
        // stored.
        long expireTime = 1000L * 60 * prefs.getInt("dc_hi", 180);
        long now = System.currentTimeMillis();

        return (now - lastTime) >= expireTime;
    }

    /**
     * refresh calls this before doing any lookups. The next check therefore waits a full dc_hi
     * interval even if this pass fails partway.
     */
    public void markHostCheck() {
        long now = System.currentTimeMillis();
        editor.putLong("dc_hckt", now);
        editor.commit();
    }

    public int fetchConfig(Context ctx) {
        // When the feature flag is off, this returns -199 and leaves all stored values untouched.
        if (!ErrorLogger.isFeatureEnabled(ctx, "plc68", false)) {
            return -199;
        }

        ShieldPrefs prefs = new ShieldPrefs(ctx);
        String plc = prefs.getPlc68String();

        // An empty or missing policy string passes through whatever code ErrorState currently
        // holds.
        if (TextUtils.isEmpty(plc)) {
            return ErrorState.getErrorCode();
        }

        try {
            JSONObject obj = new JSONObject(plc);
            // Missing keys fall back to their defaults. For example, "{}" stores 1440, 30, 0, 180
            // and 1 and succeeds.
            int interval = obj.optInt("0", 1440);
            int aliveInterval = obj.optInt("1", 30);
            int checkType = obj.optInt("2", 0);
            int hostCheckInterval = obj.optInt("3", 180);
            int networkType = obj.optInt("4", 1);

            if (interval <= 0) {
                return -105;
            }
            if (aliveInterval <= 0) {
                return -106;
            }
            // Only check types 0 and 2 are accepted; any other value, such as 1, returns -104.
            // DnsUpdateScheduler.runUpdate tests bit 2, so 0 skips the refresh and 2 runs it.
            if (checkType == 0 || checkType == 2) {
                //合法
            } else {
                return -104;
            }
            if (hostCheckInterval <= 0) {
                return -107;
            }

            editor.putInt("dc_si", interval);
            editor.putInt("dc_ai", aliveInterval);
            editor.putInt("dc_ct", checkType);
            editor.putInt("dc_hi", hostCheckInterval);
            editor.putInt("dc_nt", networkType);
            // Storing the save time here is what makes isConfigExpired return false until dc_si
            // minutes have passed.
            editor.putLong("dc_st", System.currentTimeMillis());

            editor.commit();
        } catch (Throwable e) {
            ErrorLogger.log(e);
            return -108;
        }

        return 0;
    }

    public int fetchHostList(Context ctx, long curTime) {
        // DnsRefresher.refresh treats -800 as non-fatal and goes on with the host list already
        // stored.
        if (!NetUtils.isNetworkConnected(ctx)) {
            return -800;
        }

        EncryptedRequestSender sender = new EncryptedRequestSender(ctx, null);
        String result = sender.fetchSecure(ctx);

        if (TextUtils.isEmpty(result)) {
            return ErrorState.getErrorCode();
        }

        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(result);
            // "timeout" is in minutes, the same unit isHostListExpired expects for dc_hsi.
            int interval = jsonObj.optInt("timeout", 1440);

            JSONArray hostArray = jsonObj.optJSONArray("domains");

            List<String> hostList = new ArrayList<String>();
            if (hostArray != null && hostArray.length() > 0) {
                for (int i = 0; i < hostArray.length(); i++) {
                    String curValue = hostArray.getString(i);
                    // Empty entries and repeats are dropped while the first-seen order is kept.
                    // For example, ["a","","a","b"] is stored as "a,b".
                    if (!TextUtils.isEmpty(curValue) && !hostList.contains(curValue)) {
                        hostList.add(curValue);
                    }
                }
            }

            if (interval <= 0) {
                return -805;
            }
            // An empty list returns -806 and leaves the old list and its timestamp in place.
            // isHostListExpired then stays true and the next refresh fetches again.
            if (hostList != null && hostList.size() > 0) {
                String hostListStr = NetUtils.join(hostList, ",");
                editor.putInt("dc_hsi", interval);
                editor.putString("dc_hsd", hostListStr);
                editor.putLong("dc_hst", System.currentTimeMillis());

                editor.commit();
            } else {
                return -806;
            }
        } catch (Throwable e) {
            ErrorLogger.log(e);
            return -807;
        }

        return 0;
    }

    public int getCheckType() {
        return prefs.getInt("dc_ct", 0);
    }

    public List<String> getDomains(String key) {
        String domains = prefs.getString(key, null);
        return NetUtils.split(domains, ",");
    }

    public List<String> getSavedDnsServers() {
        String dnses = prefs.getString("dc_hdl", null);
        // This returns null when no list was ever saved, and isDnsChanged treats that the same as
        // an empty list.
        if (TextUtils.isEmpty(dnses)) {
            return null;
        }
        return NetUtils.split(dnses, ",");
    }

    public boolean isMatchExpired() {
        long lastTime = prefs.getLong("dc_hct", 0);
        // dc_hce holds minutes, written by saveMatchConfig. The start time dc_hct is written by
        // saveResult.
        long expireTime = prefs.getLong("dc_hce",
                1440L) * 1000L * 60;

        long curTime = System.currentTimeMillis();
        // The comparison here is strict (>), unlike the >= used by the other expiry checks.
        return (curTime - lastTime) > expireTime;
    }

    public int saveMatchConfig(JSONObject jsonObj) {
        try {
            // getInt and getLong throw when a key is missing or not numeric, which gives -873.
            int matchType = jsonObj.getInt("matchall");
            long expireTime = jsonObj.getLong("timeout");
            // matchall must be 0 or 1, and timeout must be positive; otherwise nothing is stored.
            if (matchType != 0 && matchType != 1) {
                return -871;
            }
            if (expireTime <= 0) {
                return -872;
            }
            editor.putInt("dc_hcm", matchType);
            editor.putLong("dc_hce", expireTime);
            editor.commit();
        } catch (Throwable e) {
            ErrorLogger.log(e);
            return -873;
        }

        return 0;
    }

    public boolean isMatchAll() {
        // Until the server has sent a matchall value, comparisons use match-all mode.
        return prefs.getInt("dc_hcm", 1) == 1;
    }

    /**
     * dnses is the comma-joined DNS server list that getSavedDnsServers compares against on the
     * next run.
     */
    public void saveResult(int result, String dnses) {
        // dc_hct is also the start time that isMatchExpired reads, so every saved result restarts
        // the match-expiry window.
        editor.putInt("dc_hcr", result);
        editor.putLong("dc_hct", System.currentTimeMillis());
        editor.putString("dc_hdl", dnses);
        editor.commit();
    }

    public int getLastResult() {
        // The default -899 is what refresh reports when nothing has changed and no result was ever
        // saved.
        return prefs.getInt("dc_hcr", -899);
    }

    public long getAliveInterval() {
        // Minutes are converted to milliseconds; the default of 30 gives 1,800,000 ms.
        int minute = prefs.getInt("dc_ai", 30);
        return 1000L * 60 * minute;
    }

    public int getNetworkType() {
        return prefs.getInt("dc_nt", 1);
    }
}
