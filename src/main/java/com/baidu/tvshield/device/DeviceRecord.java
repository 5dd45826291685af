package com.baidu.tvshield.device;

/**
 * Plain holder for one device record's string fields.
 */
public class DeviceRecord {
	
	public String cid;
	public String name;
	public String date;
	public String serial;
	public String type;

}
