/*
 * Wraps three SharedPreferences files behind typed accessors. The constructor opens all three and
 * their editors. Every getter reads one key and returns the given default when the key is absent.
 * Setters exist only for keys in the "leroadcfg" file. Each setter writes through the shared
 * editor and commits at once. The "leroadtvshieldcfg" and "tvgzpfc" files are only read here.
 */
package com.baidu.tvshield.core.storage2;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.tvshield.core.util.DeviceReportUtil;

public class PrefsStore {
	
	private Context context;
	
	private SharedPreferences prefs;
	private SharedPreferences policyPrefs;
	private SharedPreferences shieldPrefs;
	/**
	 * One editor per file is created in the constructor and reused by every setter, so staged puts
	 * on the same editor are flushed together by the next commit.
	 */
	private SharedPreferences.Editor prefsEditor;
	private SharedPreferences.Editor policyEditor;
	private SharedPreferences.Editor shieldEditor;
	
	public PrefsStore(Context context) {
		try {
			this.context = context;
			// MODE_MULTI_PROCESS makes reads pick up changes written by other processes.
			this.prefs = this.context.getSharedPreferences("leroadcfg", Context.MODE_MULTI_PROCESS);
			this.prefsEditor = this.prefs.edit();
			this.policyPrefs = this.context.getSharedPreferences("tvgzpfc", Context.MODE_MULTI_PROCESS);
			this.policyEditor = this.policyPrefs.edit();
			this.shieldPrefs = this.context.getSharedPreferences("leroadtvshieldcfg", Context.MODE_MULTI_PROCESS);
			this.shieldEditor = this.shieldPrefs.edit();
		} catch (Throwable e) {
			DeviceReportUtil.logException(e);
		}
	}
	
	/**
	 * Returns "" rather than null when "xyus" has never been stored, so callers can test with
	 * isEmpty without a null check.
	 */
	public String getXyus() {
		return prefs.getString("xyus", "");
	}
	
	public void setXyus(String xyus) {
		prefsEditor.putString("xyus", xyus);
		// commit() writes synchronously to disk before returning; its boolean result is not
		// checked, so a failed write is silent.
		prefsEditor.commit();
	}

	public String getXytk() {
		return prefs.getString("xytk", "");
	}

	public void setXytk(String xytk) {
		prefsEditor.putString("xytk", xytk);
		prefsEditor.commit();
	}

	public String getXytk2() {
		return prefs.getString("xytk2", "");
	}
	
	public void setXytk2(String xytk2) {
		prefsEditor.putString("xytk2", xytk2);
		prefsEditor.commit();
	}
	
	public String getXytkrt() {
		return prefs.getString("xytkrt", "");
	}
	
	public void setXytkrt(String xytkrt) {
		prefsEditor.putString("xytkrt", xytkrt);
		prefsEditor.commit();
	}
	
	public String getXytkrt2() {
		return prefs.getString("xytkrt2", "");
	}
	
	public void setXytkrt2(String xytkrt2) {
		prefsEditor.putString("xytkrt2", xytkrt2);
		prefsEditor.commit();
	}
	
	public String getReALc() {
		return shieldPrefs.getString("re_a_lc", "");
	}
	
	public String getReACv() {
		return shieldPrefs.getString("re_a_cv", "");
	}

	/**
	 * Defaults to true, so this flag is on until a false value has been written into the shield
	 * file.
	 */
	public boolean isHacEnabled() {
		return shieldPrefs.getBoolean("hac", true);
	}
	
	/**
	 * Looks up any key in the "tvgzpfc" file; a missing key yields "".
	 */
	public String getPolicyValue(String key) {
		return policyPrefs.getString(key, "");
	}
	
	public String getDeviceId2() {
		return prefs.getString("t_d_i_dv2", "");
	}
	
	/**
	 * xyusec
	 */
	public String getXyusec() {
		return prefs.getString("xyusec", "");
	}
	
	public void setXyusec(String xyusec) {
		prefsEditor.putString("xyusec", xyusec);
		prefsEditor.commit();
	}
}
