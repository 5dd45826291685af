/*
 * Process-wide singleton that starts and stops MonitorService. start copies the app key, secret
 * key and package name into RuleMatcher's static state before starting the service, so those
 * values are set when the service starts.
 */
package com.baidu.tvshield.engine2;

import android.content.Context;

import com.baidu.tvshield.x30.monitor.MonitorService;
import com.baidu.tvshield.rule.DebugLog;
import com.baidu.tvshield.rule.RuleMatcher;

public class AppMonitor {


	private Context context;

	/**
	 * volatile lets the double-checked lock in getInstance publish a fully built object to other
	 * threads.
	 */
	private static volatile AppMonitor instance;

	private AppMonitor(Context context) {
		this.context = context;
	}

	/**
	 * 获取应用监听
	 */
	public static AppMonitor getInstance(Context context) {

		if (instance == null) {
			synchronized (AppMonitor.class) {

				if (instance == null) {

					// The context from the first call is kept; later calls with a different
					// context get this same instance.
					instance = new AppMonitor(context);

				}

			}
		}

		return instance;
	}

	/**
	 * 启动服务
	 */
	public void start(String appKey,String secKey,String pkgName) {
		
		DebugLog.logInfo("appmonitor start ...");
		RuleMatcher.appKey=appKey;
		RuleMatcher.secKey=secKey;		
		RuleMatcher.setPluginPackageName(pkgName);		
		MonitorService.getInstance(context).start();

	}
	
	/**
	 * 停止服务
	 */
	public void stop() {
		
		MonitorService.getInstance(context).stop();

	}

}
