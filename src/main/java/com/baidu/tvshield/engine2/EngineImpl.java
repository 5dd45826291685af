/*
 * A process-wide engine that keeps its key, package and version settings in static fields and
 * starts or stops AppMonitor according to the monitor switch read through PolicyStore. Callers get
 * the singleton, set the keys and package/version, then call init, which passes the current static
 * values to AppMonitor.start, so they must be set before init.
 */
package com.baidu.tvshield.engine2;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.tvshield.engine.config.PolicyStore;
import com.baidu.tvshield.rule.DebugLog;

/**
 * 安全模块引擎
 */
public class EngineImpl 
{	
	private static EngineImpl sInstance;
	public static Context mContext;
	public static String N = "tvshield_x30";
	public static String sAppkey="";
	public static String sSecurityKey="";
	
	public static String sPkgName = "com.baidu.tvshield.x30";
	/**
	 * HttpRequester also reads this for its User-Agent.
	 */
	public static String sLoadVersion="1.0.7";
	
	/**
	 * Only the first call's context is stored; contexts passed to later calls are ignored.
	 */
	public static synchronized EngineImpl getInstance(Context context) 
	{
		if (sInstance == null) 
		{
			sInstance = new EngineImpl(context);
		}
		return sInstance;
	}

	private EngineImpl(Context context) 
	{
		mContext = context;
	}


	/**
	 * Always returns true, even when setup fails; errors are only logged.
	 */
	public synchronized boolean init(int flag, boolean isRegistSignal) 
	{
		try {

			PolicyStore policyStore = new PolicyStore(mContext);

			boolean monitorEnabled = policyStore.isMonitorEnabled();

			DebugLog.logInfo("init is load app monitor : " + monitorEnabled);

			// 配置中的开关打开时启动应用监听
			if (monitorEnabled) {
				AppMonitor.getInstance(mContext).start(sAppkey, sSecurityKey,
						sPkgName);

			}

		} catch (Throwable e) {

			DebugLog.logError(e);

		}
		return true;
	}


	
	/**
	 * Empty or null arguments leave the current value unchanged.
	 */
	public void setPkgNameVersion(String pkgName,String version){
		if(!TextUtils.isEmpty(pkgName)){
			sPkgName=pkgName;
		}
		if(!TextUtils.isEmpty(version)){
			sLoadVersion=version;
		}
	}
	
	public void setSecurityVerifyInfo(String appKey,String secKey){
		sAppkey=appKey;
		sSecurityKey=secKey;		
	}

	public void unload() 
	{
		try 
		{
			AppMonitor.getInstance(mContext).stop();
		} catch (Throwable e) 
		{
			DebugLog.logError(e);
		}
	}

}
