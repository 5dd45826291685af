/*
 * Stores the engine's retry, upload, key, token and policy settings in three private
 * SharedPreferences files opened in multi-process mode. Most values live in the first file, the
 * cached token in the second, and the policy strings and status in the third, which this class
 * only reads. Each setter writes through its file's one shared Editor and calls commit(), so the
 * value is on disk when the setter returns. isMonitorEnabled() builds on getPolicy100() to turn a
 * stored JSON policy into an on/off switch.
 */
package com.baidu.tvshield.engine.config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.baidu.tvshield.rule.DebugLog;

import org.json.JSONObject;

/*
 * 
 * 配置信息存储
 */
@SuppressLint("InlinedApi")
public class PolicyStore { 
	/**
	 * Holds the retry, upload, interval, record, key, publish-time and waiting values; every write
	 * to it goes through rootEditor.
	 */
	private SharedPreferences rootPrefs;
	private SharedPreferences.Editor rootEditor;

	private SharedPreferences configPrefs;
	private SharedPreferences.Editor configEditor;

	/**
	 * This class has no editor for this file, so it never writes these values.
	 */
	private SharedPreferences policyPrefs;

	public PolicyStore(Context context) {
		// Errors while opening are logged, not rethrown, and any field not yet assigned stays
		// null.
		try {
			rootPrefs = context.getSharedPreferences("retvshield_po_rt",
					Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
			rootEditor = rootPrefs.edit();

			configPrefs = context.getSharedPreferences("leroadtvshieldcfg",
					Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
			configEditor = configPrefs.edit();		
			policyPrefs = context.getSharedPreferences("tvgzpfc",
					Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);		
			
		} catch (Throwable e) {
			DebugLog.logError(e);
		}
	}

	public void setUpdateTime(long uploadTime) {
		rootEditor.putLong("u_d_t", uploadTime);
		rootEditor.commit();
	}
	
	public long getLastRetryTime() {
		// Defaults to 5, not 0, when no value is stored.
		return rootPrefs.getLong("r_l_f", 5);
	}

	public void setLastRetryTime(long lastRetryTime) {
		rootEditor.putLong("r_l_f", lastRetryTime);
		rootEditor.commit();
	}

	public long getUploadFailTime() {
		return rootPrefs.getLong("r_u_f", 0);
	}

	public void setUploadFailTime(long uploadFailTime) {
		rootEditor.putLong("r_u_f", uploadFailTime);
		rootEditor.commit();
	}

	public int getAttemptNum() {
		return rootPrefs.getInt("r_a_n", 0);
	}

	public void setAttemptNum(int num) {
		rootEditor.putInt("r_a_n", num);
		rootEditor.commit();
	}

	public long getInterval() {
		// Stored as an int and widened to long on return; 0 when unset.
		return rootPrefs.getInt("r_i_v", 0);
	}

	public void setInterval(int num) {
		rootEditor.putInt("r_i_v", num);
		rootEditor.commit();
	}
	
	
	public String getRecordData(){
		return rootPrefs.getString("r_d", "");
	}

	public void setRecordData(String data) {
		rootEditor.putString("r_d", data);
		rootEditor.commit();
	}
	
	
	public void setAppKey(String appkey){
		rootEditor.putString("am_a_k",appkey);
		rootEditor.commit();
	}
	
	public String getAppKey(){	
		return rootPrefs.getString("am_a_k","");
	}
	
	public void setSecretKey(String seckey){
		rootEditor.putString("am_s_k",seckey);
		rootEditor.commit();
	}
	
	public String getSecretKey(){
		return rootPrefs.getString("am_s_k","");
	}
	
	public String getCachedToken() {
		return configPrefs.getString("xyus", "");
	}

	public void setCachedToken(String value) {
		configEditor.putString("xyus", value);
		configEditor.commit();
	}
		
	
	
	public int getStatus(){
		return policyPrefs.getInt("rst",0);
	}
	
	public long getPublishTime() {
		return rootPrefs.getLong("am_pu_ti_n", 0);
	}
	
	public void setPublishTime(long publishTime){
		rootEditor.putLong("am_pu_ti_n", publishTime);
		rootEditor.commit();
	}

	public String getPolicy54(){
		return policyPrefs.getString("plc54", "");
	}
	
	public boolean isWaitingActive() {
		return  rootPrefs.getBoolean("wt_a_in",  false);
	}
	
    public void setWaitingActive(boolean active){
    	rootEditor.putBoolean("wt_a_in",  active);
		rootEditor.commit();
    }
	
	
    //返回获取app监听配置
	public String getPolicy100(){
		return policyPrefs.getString("plc100", "");
	}
	
	/**
	 * 获取app监听开关状态   true 打开 false 关闭 
	 */
	public boolean isMonitorEnabled(){
		
 		try {
 			
 			String policy100=getPolicy100();
 			
	 		DebugLog.logInfo("load app monitor getPolicy : "+policy100);
	 		
	 		// An empty or null policy is treated as off without parsing.
	 		if(TextUtils.isEmpty(getPolicy100())){
	 			return false;
	 		}
 			
			JSONObject object = new JSONObject(policy100);
			// optInt returns 0 when key "1" is missing or not numeric, so {"1":1} gives true while
			// {"1":2} or {} give false.
			int isEnabled = object.optInt("1");
		
			return isEnabled == 1;
			
		} catch (Throwable e) {
			// Malformed JSON ends up here and also counts as disabled.
			DebugLog.logError(e);
			return false;
		}
		
	}
	
}
