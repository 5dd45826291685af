package com.baidu.tvshield.rule;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Base64;

import com.baidu.tvshield.engine.config.PolicyStore;
import com.baidu.tvshield.engine.rule.ApkInfo;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URLEncoder;

/**
 * Keys, package name and request helpers of the app monitor. AppMonitor sets the keys before the
 * monitor starts.
 */
public class RuleMatcher {

	public static String appKey = "";

	public static String secKey = "";

	private static String pluginPackageName = "";

	public static void setPluginPackageName(String pkgName) {
		pluginPackageName = pkgName;
	}

	/**
	 * 网络类型: 2 wifi, 1 其他网络, 0 无网络
	 */
	public static int getNetworkType(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info == null || !info.isConnected()) {
				return 0;
			}
			return info.getType() == ConnectivityManager.TYPE_WIFI ? 2 : 1;
		} catch (Throwable e) {
			DebugLog.logError(e);
		}
		return 0;
	}

	/**
	 * The key set by AppMonitor, else the one MonitorService stored when it started.
	 */
	public static String getAppKey(Context context) {
		if (!TextUtils.isEmpty(appKey)) {
			return appKey;
		}
		return new PolicyStore(context).getAppKey();
	}

	/**
	 * 写入表单: the fields of apkInfo, then its split (at most splitSize bytes from split splitNo,
	 * 1-based) in Base64 as the field "data".
	 */
	public static void writeApkInfo(ApkInfo apkInfo, OutputStream out) throws IOException {
		StringBuilder form = new StringBuilder();
		form.append("pkgName=").append(URLEncoder.encode(apkInfo.getPkgName(), "UTF-8"));
		form.append("&pkgMd5=").append(apkInfo.getPkgMd5());
		form.append("&size=").append(apkInfo.getSize());
		form.append("&splitNo=").append(apkInfo.getSplitNo());
		form.append("&splitSize=").append(apkInfo.getSplitSize());
		form.append("&splitNum=").append(apkInfo.getSplitNum());
		form.append("&data=");
		out.write(form.toString().getBytes("UTF-8"));

		RandomAccessFile file = new RandomAccessFile(apkInfo.getApkPath(), "r");
		try {
			long offset = Math.max(apkInfo.getSplitNo() - 1, 0) * (long) apkInfo.getSplitSize();
			long length = Math.max(Math.min(apkInfo.getSplitSize(), file.length() - offset), 0);
			byte[] split = new byte[(int) length];
			file.seek(offset);
			file.readFully(split);
			String data = Base64.encodeToString(split, Base64.NO_WRAP);
			out.write(URLEncoder.encode(data, "UTF-8").getBytes("UTF-8"));
		} finally {
			file.close();
		}
	}
}
