/*
 * Plain holder of five public string fields with no behaviour of its own.
 */
package com.baidu.tvshield.device;

public class DeviceRecord {
	
	public String label;
	public String value;
	public String detail;
	public String extra;
	public String note;

}
