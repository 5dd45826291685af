/*
 * Process-wide cache of the WebView user agent string. requestUserAgent posts message 1 to a
 * Handler on the main looper, which reads the string from a new WebView unless the "plc94" boolean
 * config is true. getUserAgentString returns the last loaded value, which is "" until a load
 * succeeds.
 */
package com.baidu.tvshield.device;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;

import com.baidu.tvshield.core.util.DeviceReportUtil;

public class UserAgentCache {

	private static UserAgentCache instance = null;
	
	/**
	 * Empty means not loaded; DeviceInfoHelper.getUserAgent uses that to decide whether to request
	 * a load.
	 */
	private String userAgent = "";

	private Context context = null;

	private UserAgentCache(final Context context) {

		this.context = context;
	}

	private void loadUserAgent() {

		try {
			WebView wv = new WebView(context);
			userAgent = wv.getSettings().getUserAgentString();
		} catch (Throwable e) {
			DeviceReportUtil.logException(e);
		}
	}

	/**
	 * Only the first caller's context is kept; later calls return the same instance and ignore the
	 * context they pass.
	 */
	public static synchronized UserAgentCache getInstance( final Context context ) {
		if (instance == null) {
			instance = new UserAgentCache( context );
		}
		return instance;
	}

	// The WebView is created on the main thread
	private Handler handler = new Handler( Looper.getMainLooper() ) {
		public void handleMessage(Message msg) {
			if( msg.what == 1 ) {
				// When this flag is true, no WebView is created and the cached value stays as it
				// was.
				boolean plc94 = DeviceReportUtil.getBooleanConfig(context, "plc94", false);
				if( plc94 ) {
					return;
				}
				loadUserAgent();
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Each call posts a new message, so repeated calls reload the value each time.
	 */
	public synchronized void requestUserAgent() {
		try {
			if(handler != null) {
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		} catch (Throwable e) {
			DeviceReportUtil.logException(e);
		}
	}
	
	public String getUserAgentString() {
		return userAgent;
	}

}
