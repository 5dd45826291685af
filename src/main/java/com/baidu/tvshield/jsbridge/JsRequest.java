/*
 * Holds one JS-bridge request and the config JSON derived from it. buildRequest turns the raw
 * request into a new config: every field except "url" and "js" goes under "na", the "js" string is
 * parsed into an object, and a counter "c" and a timestamp list "ts" are seeded. fromJson instead
 * adopts the given object itself as config after the same "js" parsing. The getters read "url" and
 * the "js" object from that config and cache them, and addTimestamp updates "c" and "ts" on later
 * use.
 */
package com.baidu.tvshield.jsbridge;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.tvshield.util.DeviceInfo;
import com.baidu.tvshield.util.ErrorLogger;
import com.baidu.tvshield.util.HashUtils;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsRequest {
	private int id;
	private String name;
	private JSONObject config;
	private long time;
	private String key;
	private String url;
	private JSONObject js;
	private JSONObject request;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public JSONObject getConfig() {
		return config;
	}

	public void setConfig(JSONObject config) {
		this.config = config;
	}

	public long getTime() {
		return time;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * The "js" object is looked up once and cached, and getJsAid shares that cache. Returns null
	 * with no config or no "js" object, but "" when the key is missing.
	 */
	public String getJsUrl() {
		if (config == null) {
			return null;
		} else if (js == null) {
			js = config.optJSONObject("js");
			if (js == null) {
				return null;
			}
		}

		return js.optString("url");
	}

	public String getJsAid() {
		if (config == null) {
			return null;
		} else if (js == null) {
			js = config.optJSONObject("js");
			if (js == null) {
				return null;
			}
		}

		return js.optString("aid");
	}

	/**
	 * optString gives "" for a missing key, so an absent url is read from config again on each
	 * call.
	 */
	public String getUrl() {
		if (config == null) {
			return null;
		} else if (TextUtils.isEmpty(url)) {
			url = config.optString("url");
		}

		return url;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void addTimestamp() {
		try {
			if (config == null) {
				return;
			}

			// A missing counter counts as 1, so the first call stores 2.
			int c = config.optInt("c", 1);
			config.put("c", c + 1);

			// A non-array "ts" throws ClassCastException, which is caught and logged below; a
			// missing or empty list adds no timestamp, though the counter was already raised.
			JSONArray array = (JSONArray) config.opt("ts");

			if (array == null || array.length() == 0) {
				return;
			}

			// at most 15 timestamps are kept; once full, the last one is overwritten
			long curTime = System.currentTimeMillis() / 1000;
			if (array.length() == 15) {
				array.put(14, String.valueOf(curTime));
			} else {
				array.put(String.valueOf(curTime));
			}

			config.put("ts", array);
		} catch (Throwable e) {
			ErrorLogger.logError(e);
		}
	}

	public void setRequest(JSONObject request) {
		this.request = request;
	}

	public boolean buildRequest(Context context) {
		try {
			if (request == null) {
				return false;
			}
			// The name is the MD5 of the whole request text and is set even if the build fails
			// later.
			setName(HashUtils.md5String(request.toString()));
			
			JSONObject config = new JSONObject();
			
			JSONObject context_json = new JSONObject();
			context_json.put("ak", ErrorLogger.getAppKey(context));
			context_json.put("app", "Android");
			context_json.put("ver", ErrorLogger.getVersionName(context));
			context_json.put("vc", ErrorLogger.getVersionCode(context));

			// Request keys are put after ak/app/ver/vc, so a request key with one of those names
			// replaces it.
			Iterator<?> iterator = request.keys();
			while (iterator.hasNext()) {
				String key = iterator.next() + "";
				if (key.equals("url") || key.equals("js")) {
					continue;
				}

				context_json.put(key, request.opt(key));
			}

			config.put("na", context_json);
			config.put("url", request.optString("url"));

			// "js" must be a non-empty string of JSON object text, or no config is set.
			String jsText = request.optString("js");
			if (TextUtils.isEmpty(jsText)) {
				return false;
			}
			try {
				JSONObject js = new JSONObject(jsText);
				config.put("js", js);
			} catch (Throwable th) {
				// 没有js的配置
				return false;
			}

			config.put("c", 1);

			JSONArray array = new JSONArray();
			// "ts" holds seconds, while time holds milliseconds.
			array.put(String.valueOf(System.currentTimeMillis() / 1000));
			config.put("ts", array);

			config.put("bssid", DeviceInfo.getBssid(context));
			config.put("ssid", DeviceInfo.getSsid(context));

			setConfig(config);
			setTime(System.currentTimeMillis());
			
			return true;
		} catch (Throwable e) {
			ErrorLogger.logError(e);
		}
		
		return false;
	}

	/**
	 * Parses "js" in place, so obj is both request and config. Name and time stay unset, and null
	 * is returned when "js" is missing or is not valid JSON object text.
	 */
	public static JsRequest fromJson(JSONObject obj) {
		try {
			if (obj == null) {
				return null;
			}

			JsRequest ret = new JsRequest();
			ret.setRequest(obj);

			String jsText = obj.optString("js");
			if (TextUtils.isEmpty(jsText)) {
				return null;
			}

			try {
				JSONObject js = new JSONObject(jsText);
				obj.put("js", js);
			} catch (Throwable th) {
				// 没有js的配置
				return null;
			}

			ret.setConfig(obj);
			return ret;
		} catch (Throwable e) {
			ErrorLogger.logError(e);
		}
		return null;
	}
}
