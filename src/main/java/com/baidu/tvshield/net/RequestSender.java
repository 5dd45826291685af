/*
 * Sends requests through one HttpConnection per sender, trying each URL-to-host entry of a domain
 * map in iteration order until one request returns. requestPost and requestGet log each failure,
 * keep the latest one, and throw it if no entry succeeds, so callers such as
 * EncryptedRequestSender can retry or check its type. The timeout setters pass seconds straight
 * through to the connection.
 */
package com.baidu.tvshield.net;

import android.content.Context;
import android.os.Handler;

import com.baidu.tvshield.util.ErrorLogger;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 此类用于向服务器发送请求
 */
public class RequestSender {

    // http请求连接
    protected HttpConnection connection;
    protected Context context;
    private Handler handler;

    public RequestSender(Context context, Handler handler) {
        // One HttpConnection is reused for every request, so timeouts set on it carry over between
        // calls.
        this.connection = new HttpConnection(context);
        this.context = context;
        this.handler = handler;
    }

    public void setConnectTimeout(int connectTimeout) {
        connection.setConnectTimeout(connectTimeout);
    }

    public void setReadTimeout(int readTimeout) {
        connection.setReadTimeout(readTimeout);
    }

    /**
     * 依次向domains中的地址发送POST请求（key为url，value为host），
     * 成功即返回，全部失败时抛出最后一个异常
     */
    protected String requestPost(Map<String, String> domains, byte[] postData) throws Throwable {
        // An empty map is rejected here, while requestGet returns null for the same case.
        if (domains == null || domains.size() <= 0) {
            throw new IllegalArgumentException("postToServerForm request null");
        }

        Throwable throwable = null;
        Iterator<Entry<String, String>> iter = domains.entrySet().iterator();
        while (iter.hasNext()) {
            Entry<String, String> entry = iter.next();
            String url = entry.getKey();
            String host = entry.getValue();
            // A null result counts as success and is returned at once; only a thrown failure moves
            // on to the next domain.
            try {
                return connection.post(url, host, postData);
            } catch (Throwable e) {
                throwable = e;
                ErrorLogger.log(e);
            }
        }
        // Reached only after every domain threw, so throwable holds the last domain's failure.
        throw throwable;
    }

    /**
     * 依次向domains中的地址发送GET请求（key为url，value为host），
     * 成功即返回，全部失败时抛出最后一个异常；domains为空时返回null
     */
    public String requestGet(Map<String, String> domains) throws Throwable {
        Throwable throwable = null;

        if (domains != null && domains.size() > 0) {
            Iterator<Entry<String, String>> iter = domains.entrySet().iterator();
            while (iter.hasNext()) {
                Entry<String, String> entry = iter.next();
                String url = entry.getKey();
                String host = entry.getValue();

                try {
                    // As in requestPost, only an exception moves on to the next entry.
                    return connection.get(url, host);
                } catch (Throwable e) {
                    throwable = e;
                    ErrorLogger.log(e);
                }
            }
            // Reached only when every domain threw; the last failure is rethrown.
            throw throwable;
        }
        // With no domains this returns null instead of throwing; EncryptedRequestSender treats
        // that as an empty response.
        return null;
    }
}
