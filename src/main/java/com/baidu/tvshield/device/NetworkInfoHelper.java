/*
 * Collects device and network identifiers for reporting. Telephony IDs are read only when
 * READ_PHONE_STATE is granted, Wi-Fi and DHCP data go into a WifiDetails snapshot, and the MAC
 * address falls back through sysfs files and then the first non-loopback IPv4 interface.
 * matchRules parses a JSON array of rules and returns the eid of every rule whose file, directory,
 * system-property or /proc/cpuinfo check holds, listing each eid at most once. Most methods catch
 * failures, pass them to DeviceReportUtil.logException and return a default, so callers get null,
 * "" or a partly filled object instead of an exception.
 */
package com.baidu.tvshield.device;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.baidu.tvshield.core.util.DeviceReportUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetworkInfoHelper {

	private static final void logError(Throwable tr) {
		DeviceReportUtil.logException(tr);
	}

	/**
	 * Returns "" when the permission is missing. Returns null when there is no TelephonyManager,
	 * when the platform returns null, or when the call throws, so callers must handle both empty
	 * and null.
	 */
	public static String getSubscriberId(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String subscriberId = null;
		try {
			if (!DeviceInfo.hasPermission(context, "android.permission.READ_PHONE_STATE")) {
				return "";
			}
			if (tm != null) {
				subscriberId = tm.getSubscriberId();
			}
		} catch (Throwable e) {
			logError(e);
		}

		return subscriberId;
	}

	/**
	 * Same contract as getSubscriberId: "" without permission, and null on a missing service or a
	 * failure.
	 */
	public static String getSimSerialNumber(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String simSerial = null;
		try {
			if (!DeviceInfo.hasPermission(context, "android.permission.READ_PHONE_STATE"))
				return "";
			if (tm != null) {
				simSerial = tm.getSimSerialNumber();
			}
		} catch (Throwable e) {
			logError(e);
		}

		return simSerial;
	}

	@SuppressLint("NewApi")
	public static WifiDetails getWifiDetails(Context context) {

		// Created before the try so a failure still returns an object. All fields are assigned
		// together at the end, so an exception at any earlier step leaves every field at its
		// default.
		WifiDetails wifiDetails = new WifiDetails();
		try {
			WifiManager wifi = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifi.getConnectionInfo();

			String macAddress = "";
			// For the one package name compared here the Wi-Fi MAC is never read, so macAddress
			// stays "" and reaches getDeviceMac, which also returns "" for that package.
			if (!"com.baidu.input_huawei".equals(context.getPackageName())) {
				macAddress = wifiInfo.getMacAddress();
			}
			// An empty value or the literal placeholder compared here falls back to getDeviceMac,
			// which may return null.
			if (TextUtils.isEmpty(macAddress)
					|| macAddress.equals("02:00:00:00:00:00")) {
				macAddress = getDeviceMac(context);
			}

			// getIpAddress packs IPv4 with the first octet in the low byte, which is the order
			// intToIp expects.
			String ip = intToIp(wifiInfo.getIpAddress());

			int enabled = 0;
			if (wifi.getWifiState() == WifiManager.WIFI_STATE_ENABLED)
				enabled = 1;

			String ssid = wifiInfo.getSSID();
			int networkId = wifiInfo.getNetworkId();
			int linkSpeed = wifiInfo.getLinkSpeed();
			String bssid = wifiInfo.getBSSID();
			int hiddenSSID = wifiInfo.getHiddenSSID() == true ? 1 : 0;
			String rssi = wifiInfo.getRssi() + "";

			int frequency = 0;
			// getFrequency is only called on API 21 and above. This inner try keeps frequency at 0
			// on failure without discarding the other fields.
			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					frequency = wifiInfo.getFrequency();
				}
			} catch (Throwable t) {
				logError(t);
				t.printStackTrace();
			}

			DhcpInfo dhcpInfo = wifi.getDhcpInfo();
			// The DhcpInfo int fields are widened to long, and longToIp reads only their low four
			// bytes.
			String gateway = longToIp(dhcpInfo.gateway);
			String netmask = longToIp(dhcpInfo.netmask);
			int leaseDuration = dhcpInfo.leaseDuration;

			boolean is5GHzBandSupported = false;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				is5GHzBandSupported = wifi.is5GHzBandSupported();
			}
			boolean isWifiDirect = context.getPackageManager().hasSystemFeature(
					"android.hardware.wifi.direct");

			wifiDetails.macAddress = macAddress;
			wifiDetails.ipAddress = ip;
			wifiDetails.wifiEnabled = enabled;
			wifiDetails.ssid = ssid;
			wifiDetails.networkId = networkId;
			wifiDetails.linkSpeed = linkSpeed;
			wifiDetails.bssid = bssid;
			wifiDetails.hiddenSsid = hiddenSSID;
			wifiDetails.rssi = rssi;
			wifiDetails.frequency = frequency;
			wifiDetails.gateway = gateway;
			wifiDetails.netmask = netmask;
			wifiDetails.leaseDuration = leaseDuration;
			wifiDetails.supports5GHz = is5GHzBandSupported == true ? 1 : 0;
			wifiDetails.wifiDirect = isWifiDirect == true ? 1 : 0;

		} catch (Throwable t) {
			logError(t);
			t.printStackTrace();
		}
		return wifiDetails;
	}

	/**
	 * Returns "" if the Wi-Fi service or its connection info cannot be read, otherwise the RSSI as
	 * decimal text.
	 */
	public static String getWifiRssi(Context context) {
		String rssi = "";
		try {
			WifiManager wifi = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifi.getConnectionInfo();
			rssi = wifiInfo.getRssi() + "";
		} catch (Throwable t) {
			DeviceReportUtil.logException(t);
		}
		return rssi;
	}

	public static String intToIp(int addr) {
		return (addr & 0xFF) + "." + ((addr >> 8) & 0xFF) + "."
				+ ((addr >> 16) & 0xFF) + "." + (addr >> 24 & 0xFF);
	}

	public static String longToIp(long ip) {
		StringBuffer sb = new StringBuffer();
		sb.append(String.valueOf((int) (ip & 0xff))).append('.');
		sb.append(String.valueOf((int) ((ip >> 8) & 0xff))).append('.');
		sb.append(String.valueOf((int) ((ip >> 16) & 0xff))).append('.');
		sb.append(String.valueOf((int) ((ip >> 24) & 0xff)));
		return sb.toString();
	}

	/**
	 * Tries wlan0 first, then eth0, then the hardware address of the interface holding the local
	 * IPv4 address. Each step runs only while the result is still empty. Returns "" for the
	 * special package and null if every source fails.
	 */
	@SuppressLint("DefaultLocale")
	public static String getDeviceMac(Context context) {
		String result = null;
		try {
			if ("com.baidu.input_huawei".equals(context.getPackageName())) {
				return "";
			}
			try {
				result = readWlanMac();
			} catch (Throwable e) {
				DeviceReportUtil.logException(e);
			}

			if (TextUtils.isEmpty(result)) {
				try {
					// The eth0 text is uppercased and cut to 17 characters, the length of six
					// colon-separated hex pairs. A null or shorter result throws here, is logged,
					// and leaves result empty so the interface lookup runs next.
					result = readEthMac().toUpperCase().substring(0, 17);
				} catch (Throwable e) {
					DeviceReportUtil.logException(e);
				}
			}
			if (TextUtils.isEmpty(result)) {
				result = getMacFromInterface();
			}

		} catch (Throwable t) {
			DeviceReportUtil.logException(t);
		}
		return result;
	}

	/**
	 * Runs cat in a child process and keeps the first output line, trimmed. Returns "" when there
	 * is no output or the command fails. Both readers are closed and the process destroyed in
	 * finally.
	 */
	public static String readWlanMac() {
		String line = "";
		String mac = "";
		InputStreamReader irs = null;
		LineNumberReader input = null;
		Process pp = null;
		try {
			pp = Runtime.getRuntime().exec(
					"cat /sys/class/net/wlan0/address");
			irs = new InputStreamReader(pp.getInputStream());
			input = new LineNumberReader(irs);
			// Exits after the first non-null line or at end of stream.
			while (null != line) {
				line = input.readLine();
				if (null != line) {
					mac = line.trim();
					break;
				}
			}
		} catch (Throwable ex) {
			DeviceReportUtil.logException(ex);
		} finally {
			if (null != irs) {
				try {
					irs.close();
				} catch (Throwable e) {
					DeviceReportUtil.logException(e);
				}
			}
			if (null != input)
				try {
					input.close();
				} catch (IOException e1) {
					DeviceReportUtil.logException(e1);
				}
			if (null != pp)
				pp.destroy();
		}

		return mac;
	}

	/**
	 * Reads the whole sysfs file and removes newlines. The result is "" if the file cannot be
	 * opened and null if readAll fails.
	 */
	public static String readEthMac() {
		String result = "";
		FileReader mac_in = null;
		try {
			mac_in = new FileReader("/sys/class/net/eth0/address");
			if (null != mac_in)
				result = readAll(mac_in);
			if (!TextUtils.isEmpty(result))
				result = result.replaceAll("\n", "");
		} catch (Throwable t) {
			DeviceReportUtil.logException(t);
		} finally {
			try {
				if (null != mac_in)
					mac_in.close();
			} catch (Throwable t) {
				logError(t);
			}
		}

		return result;
	}

	/**
	 * Appends chunks until read returns -1. On failure it returns null, never partial text.
	 */
	private static String readAll(final Reader r) {
		try {
			StringBuilder sb = new StringBuilder();
			char[] buf = new char[4096];
			int n;
			while ((n = r.read(buf)) >= 0) {
				sb.append(buf, 0, n);
			}

			return sb.toString();
		} catch (Throwable t) {
			DeviceReportUtil.logException(t);
		}
		return null;
	}

	/**
	 * Formats each hardware-address byte as two lowercase hex digits joined by colons, so the
	 * bytes {0x0A, 0xFF} give "0a:ff". Returns null when no local address is found or the
	 * interface has no hardware address; the resulting NullPointerException is caught.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private static String getMacFromInterface() {
		String mac = null;
		try {
			InetAddress inetAddress = getLocalInetAddress();
			if (null != inetAddress) {
				NetworkInterface networkInterface = NetworkInterface
						.getByInetAddress(inetAddress);
				int i;
				byte[] macBytes = networkInterface.getHardwareAddress();
				StringBuffer buf = new StringBuffer();
				for (i = 0; i < macBytes.length; i++) {
					if (i != 0) {
						buf.append(':');
					}
					String s = Integer.toHexString(macBytes[i] & 0xFF);
					if (s.length() == 1)
						s = "0" + s;
					buf.append(s);
				}
				mac = buf.toString();
			}
		} catch (Exception e) {
			DeviceReportUtil.logException(e);
		}
		return mac;
	}

	/**
	 * Returns the first address on any interface that is not loopback and whose text has no colon,
	 * so IPv6 addresses are skipped. Returns null if none qualifies.
	 */
	private static InetAddress getLocalInetAddress() {
		InetAddress ip = null;
		try {
			Enumeration<NetworkInterface> en_netInterface = NetworkInterface
					.getNetworkInterfaces();
			while (en_netInterface.hasMoreElements()) {
				NetworkInterface ni = en_netInterface.nextElement();
				Enumeration<InetAddress> en_ip = ni.getInetAddresses();
				while (en_ip.hasMoreElements()) {
					ip = en_ip.nextElement();

					if (!ip.isLoopbackAddress()
							&& ip.getHostAddress().indexOf(":") == -1)
						break;
					else
						ip = null;
				}

				if (ip != null) {
					break;
				}
			}
		} catch (Throwable t) {
			DeviceReportUtil.logException(t);
		}
		return ip;
	}

	/**
	 * Each rule carries eid, pattern, item, type and value. A missing field is logged and left at
	 * null or -1, which usually matches no branch, but a matching rule with no eid adds null.
	 * Returns null for empty input, an empty array or any uncaught failure, and otherwise a list
	 * that may be empty.
	 */
	public static List<String> matchRules(String jsonStr) {
		try {
			if (TextUtils.isEmpty(jsonStr))
				return null;

			JSONArray jsonArr = new JSONArray(jsonStr);

			if ((jsonArr == null) || (jsonArr.length() == 0))
				return null;

			List<String> eidList = new ArrayList<String>();

			for (int i = 0; i < jsonArr.length(); i++) {
				// An element that is not an object throws here, and the outer catch then makes the
				// whole call return null.
				JSONObject rule = jsonArr.getJSONObject(i);
				String eid = null;
				try {
					eid = rule.getInt("eid") + "";
				} catch (Exception ex) {
					DeviceReportUtil.logException(ex);
				}
				int pattern = -1;
				try {
					pattern = rule.getInt("pattern");
				} catch (Exception ex) {
					DeviceReportUtil.logException(ex);
				}
				String item = null;
				try {
					item = rule.getString("item");
				} catch (Exception ex) {
					DeviceReportUtil.logException(ex);
				}
				int type = -1;
				try {
					type = rule.getInt("type");
				} catch (Exception ex) {
					DeviceReportUtil.logException(ex);
				}
				String value = null;
				try {
					value = rule.getString("value");
				} catch (Exception ex) {
					DeviceReportUtil.logException(ex);
				}

				// 规则匹配
				if ((type == 1) && (!TextUtils.isEmpty(item))) {
					// type 1 treats item as a file path. For patterns 1 and 2, existence is
					// checked with File.exists, which also accepts directories.
					if (pattern == 1) { // 存在某文件
						if ((fileExists(item)) && (!eidList.contains(eid)))
							eidList.add(eid);
					} else if (pattern == 2) { // 不存在某文件
						if ((!fileExists(item)) && (!eidList.contains(eid)))
							eidList.add(eid);
					} else if (pattern == 3) { // 文件某行包含某关键字
						// Pattern 3 scans the file line by line and stops at the first line
						// containing value as a plain substring.
						if (!TextUtils.isEmpty(value)) {
							FileReader fr = null;
							BufferedReader buff = null;
							try {
								fr = new FileReader(new File(item));
								buff = new BufferedReader(fr);
								if (null != buff) {
									String result;
									while ((result = buff.readLine()) != null) {
										if (result.contains(value)) {
											if (!eidList.contains(eid)) {
												eidList.add(eid);
											}
											break;
										}
									}
								}

							} catch (Exception e) {
								DeviceReportUtil.logException(e);
							} finally {
								if (null != fr)
									fr.close();
								if (null != buff)
									buff.close();
							}
						}

					}

				} else if ((type == 2) && (!TextUtils.isEmpty(item))) {
					// type 2 repeats the existence checks for directories. Pattern 6 looks for an
					// entry whose name contains value.
					if (pattern == 1) { // 存在某目录
						if ((fileExists(item)) && (!eidList.contains(eid)))
							eidList.add(eid);
					} else if (pattern == 2) { // 不存在某目录
						if ((!fileExists(item)) && (!eidList.contains(eid))) {
							eidList.add(eid);
						}
					} else if (pattern == 6) { // 目录下存在某文件
						if (!TextUtils.isEmpty(value)) {
							// A "?" in item switches from a one-level listing to a recursive
							// search through containsFileName with depth 2, after the "?" marks
							// are stripped.
							if (!item.contains("?")) {
								File root = new File(item);
								File[] files = root.listFiles();
								if ((files != null) && (files.length > 0)) {
									for (File file : files) {
										String fn = file.getName();
										if ((fn != null)
												&& (fn.contains(value))) {
											if (!eidList.contains(eid)) {
												eidList.add(eid);
											}
											break;
										}
									}
								}
							} else {
								if (containsFileName(item, value, 2)
										&& !eidList.contains(eid))
									eidList.add(eid);
							}
						}
					}

				} else if ((type == 3) && (!TextUtils.isEmpty(item))) {
					// type 3 reads a system property named by item. A null or empty property
					// counts as absent.
					if (pattern == 1) { // 存在某system属性
						if ((!TextUtils.isEmpty(getSystemProperty(item)))
								&& (!eidList.contains(eid)))
							eidList.add(eid);
					} else if (pattern == 2) { // 不存在某system属性
						if ((TextUtils.isEmpty(getSystemProperty(item)))
								&& (!eidList.contains(eid)))
							eidList.add(eid);
					} else if ((pattern == 3) || (pattern == 5)) { // system属性包含某值
						// Patterns 3 and 5 use the same substring test, while pattern 4 below uses
						// a prefix test.
						String sp = getSystemProperty(item);
						if ((!TextUtils.isEmpty(sp))
								&& (!TextUtils.isEmpty(value))
								&& (sp.contains(value))
								&& (!eidList.contains(eid)))
							eidList.add(eid);
					} else if (pattern == 4) { // system属性以某值开头
						if ((!TextUtils.isEmpty(item))) {
							String sp = getSystemProperty(item);
							if ((!TextUtils.isEmpty(sp))
									&& (!TextUtils.isEmpty(value))
									&& (sp.startsWith(value))
									&& (!eidList.contains(eid)))
								eidList.add(eid);
						}
					}
				} else if ((type == 4) && (!TextUtils.isEmpty(value))
						&& (!TextUtils.isEmpty(item))) {
					// type 4 treats item as a /proc/cpuinfo field name and value as a prefix. The
					// line "Hardware\t: Foo" with item "Hardware" and value "Fo" matches.
					FileReader fr = null;
					BufferedReader buff = null;
					try {
						fr = new FileReader(new File("/proc/cpuinfo"));
						buff = new BufferedReader(fr);
						if (null != buff) {
							String temp;
							while ((temp = buff.readLine()) != null) {
								if (temp.contains(item)) {
									String cpuInfo = extractField(temp, item);
									if ((!TextUtils.isEmpty(cpuInfo))
											&& (cpuInfo.startsWith(value))) {
										if (!eidList.contains(eid)) {
											eidList.add(eid);
										}
										break;
									}
								}
							}
						}

					} catch (Exception e) {
						DeviceReportUtil.logException(e);
					} finally {
						if (null != fr)
							fr.close();
						if (null != buff)
							buff.close();
					}
				}
			}
			return eidList;	
		} catch (Throwable t) {
			DeviceReportUtil.logException(t);
		}
		return null;	
	}

	/**
	 * deep counts how many more levels to descend. Starting at 2, names are checked at three
	 * levels below path, and at deep 0 children are still listed but not entered. listFiles
	 * returns null for plain files, which ends the recursion there.
	 */
	private static boolean containsFileName(String path, String fn, int deep) {
		int nextDeep = deep - 1;
		if (TextUtils.isEmpty(path) || (TextUtils.isEmpty(fn)))
			return false;
		try {
			path = path.replace("?", "");
			File root = new File(path);
			File[] files = root.listFiles();
			if ((files != null) && (files.length > 0)) {
				for (File file : files) {
					String fn2 = file.getName();
					if ((fn2 != null) && (fn2.contains(fn)))
						return true;
					if ((fn2 != null) && ((fn2.equals(".")) || (fn2.equals(".."))))
						continue;
					if (deep > 0 && containsFileName(file.getPath(), fn, nextDeep)) {
						return true;
					}
				}
			}
		} catch (Throwable t) {
			DeviceReportUtil.logException(t);
		}
		return false;
	}

	/**
	 * Calls android.os.SystemProperties.get(String) by reflection. The receiver passed to invoke
	 * is ignored for this static method, and any reflection failure yields null.
	 */
	public static String getSystemProperty(String propName) {
		String line;
		try {
			Class c = Class.forName("android.os.SystemProperties");
			Method m = c.getMethod("get", new Class[] { String.class });
			line = (String) m.invoke(c, new Object[] { propName });
		} catch (Exception ex) {
			line = null;
			ex.printStackTrace();
		}
		return line;
	}

	/**
	 * Returns true for any existing path, file or directory, and false for an empty name.
	 */
	private static boolean fileExists(String fn) {
		if (TextUtils.isEmpty(fn)) {
			return false;
		}

		File f = new File(fn);
		if (f.exists()) {
			return true;
		}
		return false;
	}

	/**
	 * name is inserted into the regex unquoted, so any regex metacharacters in it act as pattern
	 * syntax. The whole line must match name, optional tabs and ": ", case-insensitively, and the
	 * text after that separator is returned. Returns null when the line does not match.
	 */
	public static String extractField(String input, String name) {
		try {
			Matcher m = Pattern.compile("(?i)" + name + "\t*: (.*)").matcher(
					input);
			if (m.matches()) {
				return m.group(1);
			}
		} catch (Throwable e) {
			DeviceReportUtil.logException(e);
		}
		return null;
	}
}
