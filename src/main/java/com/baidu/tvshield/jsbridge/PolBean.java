/*
 * Holds one JS policy entry read from short JSON keys into public fields; the no-argument
 * constructor leaves every string null and id at zero.
 */
package com.baidu.tvshield.jsbridge;

import com.baidu.tvshield.util.ErrorLogger;

import org.json.JSONObject;

/**
 * js配置策略
 */
public class PolBean {
	public String prefix;
	public String aid;
	public long id;
	public String sdk;
	public String keyLevel;
	public String params;

	/**
	 * A null json leaves all fields at their defaults; absent keys give empty strings and an id of
	 * 0.
	 */
	public PolBean(JSONObject json) {
		if (json != null) {
			try {
				id = json.optLong("id");
				prefix = json.optString("prefix");
				aid = json.optString("aid");
				sdk = json.optString("sd");
				keyLevel = json.optString("kl");
				params = json.optString("p");
			} catch (Throwable e) {
				ErrorLogger.logError(e);
			}
		}
	}

	public PolBean() {
	}

	@Override
	public String toString() {
		// prefix is printed under the label url, and only prefix and aid appear.
		return "PolBean{" + "url='" + prefix + '\'' + ", aid='" + aid + '\'' + '}';
	}
}
