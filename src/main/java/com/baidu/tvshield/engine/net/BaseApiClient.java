/*
 * Validates URLs and hands each request to one HttpRequester built with the same context and
 * handler. A null URL on the POST paths is rejected with IllegalArgumentException, while get
 * returns null for a null or empty URL without network access.
 */
package com.baidu.tvshield.engine.net;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.baidu.tvshield.engine.rule.ApkInfo;

import java.util.Map;

public class BaseApiClient {
	protected Context context;
	protected HttpRequester requester;
	private Handler handler;

	public BaseApiClient(Context context, Handler handler) {
		requester = new HttpRequester(context, handler);
		this.context = context;
		this.handler = handler;
	}

	protected String postBytes(String url, byte[] body) throws Exception {
		if (url == null) {
			throw new IllegalArgumentException("postToServerForm request null");
		}

		// No extra headers are passed, so only openConnection's default headers are sent.
		return requester.postBytes(url, body, null);
	}

	protected String postForm(String url, ApkInfo apkInfo,  Map<String, String> headers) throws Exception {
		if (url == null) {
			throw new IllegalArgumentException("postToServerForm request null");
		}

		// The caller's headers are applied after the defaults and can replace them.
		return requester.postForm(url, apkInfo, headers);
	}

	public String get(String url) throws Exception {
		if (TextUtils.isEmpty(url)) {
			return null;
		}

		return requester.get(url);
	}
}
