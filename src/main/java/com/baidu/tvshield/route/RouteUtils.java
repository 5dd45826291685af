/*
 * Reads the kernel routing table by running `cat /proc/net/route` and collects the names of
 * interfaces whose normalized rows mention tun or ppp. It also reads the JVM's `http.proxyHost`
 * property, returning an empty string in place of null or empty.
 */
package com.baidu.tvshield.route;

import android.text.TextUtils;

import com.baidu.tvshield.util.ErrorLogger;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;

public class RouteUtils {
	// 获取路由表中的tun或ppp接口
	public static JSONArray getTunPppInterfaces() {
		JSONArray interfaces = new JSONArray();
		// A set, so an interface that appears on several route rows is returned once.
		Set<String> interfaceNames = new HashSet<String>();
		Process process = null;
		DataInputStream dis = null;
		BufferedReader reader = null;
		try {
			process = Runtime.getRuntime().exec("cat /proc/net/route");
			dis = new DataInputStream(process.getInputStream());
			reader = new BufferedReader(new InputStreamReader(dis));
			String line;
			String row;
			while ((line = reader.readLine()) != null) {
				row = ErrorLogger.normalize(line);
				if (row.contains("tun") || row.contains("ppp")) {
					// The match looks at the whole normalized row, but only the first
					// tab-separated field, the interface column, is kept.
					interfaceNames.add(row.split("\t")[0]);
				}
			}
			// Names are copied into the array only after the whole read, so an error partway
			// through returns an empty array.
			for (String str : interfaceNames) {
				interfaces.put(str);
			}
		} catch (Throwable t) {
			// Any failure while starting the process or reading is logged, not thrown.
			ErrorLogger.log(t);
		} finally {
			try {
				if (dis != null) {
					dis.close();
				}
			} catch (IOException e) {
				ErrorLogger.log(e);
			}
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				ErrorLogger.log(e);
			}
			// The process is destroyed only after both streams are closed, on success or failure.
			if (process != null) {
				process.destroy();
			}
		}
		return interfaces;
	}

	// 获取手机当前设置的代理ip
	public static String getProxyHost() {
		String host = System.getProperty("http.proxyHost");
		if (TextUtils.isEmpty(host)) {
			host = "";
		}
		return host;
	}

}
