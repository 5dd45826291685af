/*
 * Builds signed URLs for the domains and check endpoints and passes them to HostResolver, whose
 * returned map EncryptedRequestSender uses as its request targets. Each URL carries the app key, a
 * timestamp in seconds, a signature over key, secret and timestamp, and the caller's random skey
 * encrypted with the MD5 of the device id and then Base64- and URL-encoded.
 */
package com.baidu.tvshield.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.baidu.tvshield.dns.HostResolver;
import com.baidu.tvshield.util.CipherHelper;
import com.baidu.tvshield.util.DeviceId;
import com.baidu.tvshield.util.ErrorLogger;
import com.baidu.tvshield.util.HashUtils;

import java.net.URLEncoder;
import java.util.Map;

/**
 * 此类用于生产DNS URL
 * 
 */
public class DnsUrlBuilder {

    /**
     * Server prefix, cached once ErrorLogger returns a non-empty value; while it is empty, every
     * call asks ErrorLogger again.
     */
    private String mServer;

    private DnsUrlBuilder() {
        mServer = "";
    }

    /**
     * Each call returns a new instance, so the cached server prefix lasts only as long as that one
     * instance.
     */
    public static synchronized DnsUrlBuilder getInstance() {
        return new DnsUrlBuilder();
    }

    private String getServer(Context context) {
        if (!TextUtils.isEmpty(mServer)) {
            return mServer;
        }
        String server = ErrorLogger.getServer(context);
        if (!TextUtils.isEmpty(server)) {
            mServer = server;
        }
        return mServer;
    }

    /**
     * 拼接请求URL
     */
    private String buildUrl(Context context, String method, String skey) {
        String appkey = ErrorLogger.getAppKey(context);
        String security = ErrorLogger.getSecret(context);
        // Whole seconds, e.g. 12345678 ms becomes 12345.
        long timestamp = System.currentTimeMillis() / 1000l;

        String sign = null;
        try {
            sign = ErrorLogger.getSign(appkey, security, timestamp);
        } catch (Throwable e) {
            ErrorLogger.log(e);
            // A signing failure still produces a URL, with an empty sign value.
            sign = "";
        }
        // 用设备id的md5加密随机skey
        String secretSkey = encryptSkey(context, skey);
        // Only skey is URL-encoded; appkey and sign are appended exactly as ErrorLogger returns
        // them.
        StringBuilder sb = new StringBuilder();
        // The shape is server + method + ?appkey=..&timestamp=..&sign=..&skey=.., and only skey is
        // URL-encoded here.
        sb.append(getServer(context))
                .append(method)
                .append("?")
                .append("appkey")
                .append("=")
                .append(appkey)
                .append("&")
                .append("timestamp")
                .append("=")
                .append(timestamp)
                .append("&")
                .append("sign")
                .append("=")
                .append(sign)
                .append("&")
                .append("skey")
                .append("=")
                .append(secretSkey);
        return sb.toString();
    }

    /**
     * 构造获取 request domains
     */
    public Map<String, String> fetchDomains(Context context, String skey) {
        String url = buildUrl(context, "dns/v1/domains", skey);
        return HostResolver.resolveUrlHosts(url);
    }

    /**
     * 构造上报 request domains
     */
    public Map<String, String> checkDomains(Context context, String skey) {

        String url = buildUrl(context, "dns/v1/check", skey);
        return HostResolver.resolveUrlHosts(url);
    }

    /**
     * 用设备id的md5加密skey，Base64编码后再做URL编码
     */
    private String encryptSkey(Context context, String skey) {

        // device md5
        String deviceHashCode = HashUtils.md5String(DeviceId
                .getDeviceId(context));

        // Both getBytes calls use the platform default charset.
        byte[] encryptedBytes = CipherHelper.encryptAlternate(skey.getBytes(),
                deviceHashCode.getBytes());

        // Base64.DEFAULT wraps lines and ends with a newline, so the encoded value ends in %0A
        // after URL encoding.
        return URLEncoder.encode(Base64.encodeToString(encryptedBytes, Base64.DEFAULT));
    }
}
