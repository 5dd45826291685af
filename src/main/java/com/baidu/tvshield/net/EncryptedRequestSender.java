/*
 * Performs one encrypted exchange with the domains or check endpoint. A fresh 16-character skey
 * goes into the URL, the request is tried up to three times through the inherited GET or POST, and
 * the JSON reply is decrypted into a string. The reply carries its own key, encrypted with the
 * device id's MD5, and that key unlocks the data field. ErrorState is reset to 0 on entry and most
 * failure paths set a negative code before returning null; an empty domain map returns null with
 * the code still 0.
 */
package com.baidu.tvshield.net;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;

import com.baidu.tvshield.dns.ErrorState;
import com.baidu.tvshield.dns.NetUtils;
import com.baidu.tvshield.util.CipherHelper;
import com.baidu.tvshield.util.DeviceId;
import com.baidu.tvshield.util.ErrorLogger;
import com.baidu.tvshield.util.GzipUtil;
import com.baidu.tvshield.util.HashUtils;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Map;

import org.json.JSONObject;

/**
 * 此类用于发送加密请求并解密服务器返回的结果
 * 
 */
public class EncryptedRequestSender extends RequestSender {

    public EncryptedRequestSender(Context context, Handler handler) {
        super(context, handler);
    }

    /**
     * GET 请求domains接口并解密返回结果
     */
    public String fetchSecure(Context context) {
        try {
            ErrorState.setErrorCode(0);
            String skey = NetUtils.randomString(16);// random skey api 用
            // 获取请求domains
            Map<String, String> domains = DnsUrlBuilder.getInstance().fetchDomains(
                    context, skey);
            // Nothing resolved: return null without setting an error code.
            if (domains == null || domains.size() <= 0) {
                return null;
            }
            String response = null;
            // The pre-decrement loop runs with retryCount 2, 1 and 0, so there are three attempts.
            int retryCount = 3;// 失败重试次数 最多3次
            int timeout = 20 * 1000;// 单位ms
            // 建立connection获取response结果
            while (--retryCount >= 0) {
                try {
                    // 超时设置以秒为单位
                    setConnectTimeout(timeout / 1000);
                    setReadTimeout(timeout / 1000);
                    response = requestGet(domains);
                    break;
                } catch (Throwable e) {
                    ErrorLogger.log(e);
                    if (e instanceof SocketTimeoutException) {
                        // Each socket timeout lengthens the next attempt by 10 s, giving attempts
                        // of 20, 30 and 40 seconds.
                        timeout += 10 * 1000;
                    } else if (e instanceof IOException) {
                        // IO异常直接重试
                    } else {
                        // Any other throwable ends the loop with response still null, which leads
                        // to -803 below.
                        break;
                    }
                } finally {
                    // 线程被中断时放弃请求
                    if (Thread.currentThread().isInterrupted()) {
                        // The check sits in finally, so it runs after every attempt, including a
                        // successful one. Its return overrides the break and discards a response
                        // that has already arrived.
                        ErrorState.setErrorCode(-802);
                        return null;
                    }
                }
            }
            if (TextUtils.isEmpty(response)) {
                ErrorState.setErrorCode(-803);
                return null;
            }

            // 解密结果
            String jsonData = decryptResponse(context, response);
            if (TextUtils.isEmpty(jsonData)) {
                ErrorState.setErrorCode(-804);
                return null;
            }
            return jsonData;
        } catch (Throwable e) {
            // Also catches failures from URL building and HostResolver, so callers get null rather
            // than an exception.
            ErrorLogger.log(e);
            ErrorState.setErrorCode(-859);
            return null;
        }
    }

    /**
     * 压缩加密body后 POST 到check接口，并解密返回结果
     */
    public String postSecure(Context context, String body) {
        try {
            ErrorState.setErrorCode(0);

            // 随机生成skey
            String skey = NetUtils.randomString(16);
            // 获取请求domains
            Map<String, String> domains = DnsUrlBuilder.getInstance()
                    .checkDomains(context, skey);
            if (domains == null || domains.size() <= 0) {
                return null;
            }
            // gzip 压缩 加密 body
            byte[] encryptedBytes = CipherHelper.encrypt(
                    GzipUtil.gzipCompress(body.getBytes()), skey.getBytes());
            // 建立connetion获取response结果
            int retryCount = 3;
            int timeout = 20 * 1000;// 单位ms
            String response = null;
            // Same three-attempt schedule as fetchSecure: 20, 30 and 40 second timeouts on
            // successive socket timeouts, a plain retry on other IO errors, and a stop on anything
            // else.
            while (--retryCount >= 0) {
                try {
                    // 超时设置以秒为单位
                    setConnectTimeout(timeout / 1000);
                    setReadTimeout(timeout / 1000);
                    response = requestPost(domains, encryptedBytes);
                    break;
                } catch (Throwable e) {
                    ErrorLogger.log(e);
                    if (e instanceof SocketTimeoutException) {
                        timeout += 10 * 1000; // 延长超时时间
                    } else if (e instanceof IOException) {
                        // IO异常直接重试
                    } else {
                        break;
                    }
                } finally {
                    // 线程被中断时放弃请求
                    if (Thread.currentThread().isInterrupted()) {
                        // Checked after every attempt, so an interrupt wins over a response that
                        // has already arrived.
                        ErrorState.setErrorCode(-869);
                        return null;
                    }
                }
            }
            // Reached after three failed attempts or a non-IO error.
            if (TextUtils.isEmpty(response)) {
                ErrorState.setErrorCode(-874);
                return null;
            }

            // 解密结果
            String jsonData = decryptResponse(context, response);
            if (TextUtils.isEmpty(jsonData)) {
                ErrorState.setErrorCode(-875);
                return null;
            }
            return jsonData;
        } catch (Throwable e) {
            ErrorLogger.log(e);
            ErrorState.setErrorCode(-899);
            return null;
        }
    }

    /**
     * 解密string
     * 
     * @param response 返回密文string
     */

    private String decryptResponse(Context context, String response) throws Throwable {
        // Json解析
        JSONObject jsonObject = new JSONObject(response);
        // optString returns an empty string for a missing key, so a missing field falls into the
        // null return below.
        String skeyStr = jsonObject.optString("skey");
        String dataStr = jsonObject.optString("data");

        if (TextUtils.isEmpty(dataStr) || TextUtils.isEmpty(skeyStr)) {
            return null;
        }
        String deviceHashCode = HashUtils.md5String(DeviceId.getDeviceId(context));
        // 解密操作
        byte[] cKey = CipherHelper
                .decryptAlternate(
                        Base64.decode(skeyStr, Base64.DEFAULT),
                        deviceHashCode.getBytes());
        byte[] decipheredBytes = CipherHelper.decrypt(
                Base64.decode(dataStr, Base64.DEFAULT), cKey);

        // 解密内容
        return new String(decipheredBytes);
    }
}
