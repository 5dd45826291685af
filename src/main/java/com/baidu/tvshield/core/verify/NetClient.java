/*
 * Wraps an HttpConnection built from the given context and handler, and forwards form posts, plain
 * posts and file uploads to it after checking the URL.
 */
package com.baidu.tvshield.core.verify;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.baidu.tvshield.util.ErrorLogger;

import java.io.File;

public class NetClient {

	private Handler handler;

	protected Context context;
	protected HttpConnection connection;

	/**
	 * If creating the connection throws, the error is only logged, and connection, context and
	 * handler all stay null.
	 */
	public NetClient(Context context, Handler handler) {
		try {
			connection = new HttpConnection(context, handler);
			this.context = context;
			this.handler = handler;
		} catch (Throwable e) {
			ErrorLogger.logError(e);
		}
	}

	/**
	 * Only a null URL is rejected here; an empty string is still passed on to the connection.
	 */
	protected String postForm(String url, byte[] data) throws Throwable {
		if (url == null) {
			throw new IllegalArgumentException("postToServerForm request null");
		}

		return connection.postForm(url, data);
	}

	/**
	 * A null or empty URL returns null without sending any request.
	 */
	public String post(String url) throws Throwable {
		if (TextUtils.isEmpty(url))
			return null;

		return connection.post(url);
	}

	/**
	 * Unlike post, an empty URL here throws NetworkErrorException instead of returning quietly.
	 */
	public boolean uploadFile(String url, File file) throws Throwable {
		if (TextUtils.isEmpty(url)) {
			throw new NetworkErrorException("getToServerForm url null");
		}
		
		return connection.uploadFile(url, file);
	}
}
