package com.baidu.tvshield.device;

/**
 * Wi-Fi facts filled by NetworkInfoHelper.getWifiDetails.
 */
public class WifiDetails {
	public String macAddress = "";
	public String ipAddress = "";
	public int wifiEnabled;
	public String ssid = "";
	public int networkId;
	public int linkSpeed;
	public String bssid = "";
	public int hiddenSsid;
	public String rssi = "";
	public int frequency;
	public String gateway = "";
	public String netmask = "";
	public int leaseDuration;
	public int supports5GHz;
	public int wifiDirect;
}
