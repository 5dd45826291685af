/*
 * Holds one risky app's scan details and converts them to and from a compact JSON object keyed "a"
 * through "g". fromJson overwrites every field and returns false for empty or unparsable input.
 */
package com.baidu.tvshield.scan;

import android.text.TextUtils;

import com.baidu.tvshield.util.ErrorLogger;

import org.json.JSONObject;

public class ScanResult2 {
	public String packageName; // 0 应用包名
	public int appLevel; // 1 应用风险等级
	public String appLabel; // 4 应用昵称
	public String fileHash; // 3 扫描应用hash
	public String publicKey; // 5 公钥
	public String versionName; // 6 版本
	public String malwareNames; // 2 恶意家族

	/**
	 * A null field is dropped from the output, because JSONObject.put with a null value removes
	 * the key. toJson returns null only if building the object throws.
	 */
	public String toJson() {
		try {
			JSONObject json = new JSONObject();
			json.put("a", this.packageName);
			json.put("b", this.appLevel);
			json.put("c", this.malwareNames);
			json.put("d", this.appLabel);
			json.put("e", this.fileHash);
			json.put("f", this.publicKey);
			json.put("g", this.versionName);
			return json.toString();
		} catch (Throwable t) {
			ErrorLogger.log(t);
		}
		return null;
	}

	public boolean fromJson(String jsonString) {
		try {
			if (TextUtils.isEmpty(jsonString)) {
				return false;
			}
			JSONObject json = new JSONObject(jsonString);
			// Missing keys fall back to "" or 0, so a field that was null when written comes back
			// as an empty string.
			this.packageName = json.optString("a", "");
			this.appLevel = json.optInt("b", 0);
			this.malwareNames = json.optString("c", "");
			this.appLabel = json.optString("d", "");
			this.fileHash = json.optString("e", "");
			this.publicKey = json.optString("f", "");
			this.versionName = json.optString("g", "");
			return true;
		} catch (Throwable t) {
			ErrorLogger.log(t);
		}
		return false;
	}
}
