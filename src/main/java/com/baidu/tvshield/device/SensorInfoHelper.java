/*
 * Builds sensor-based device traits from the SensorManager's full sensor list: a name-to-vendor
 * map, a CRC32 digest of the sorted sensor names, and a name-to-details map. It also keeps a list
 * of duplicate sensor names in IdStore. clearDuplicateSensors reads the "#"-separated name record
 * from IdStore, stores every name that appears at least twice as a duplicate, and then clears the
 * record. getSensorDetails reads that duplicate list back. Failures are logged, and most methods
 * return null.
 */
package com.baidu.tvshield.device;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.text.TextUtils;

import com.baidu.tvshield.core.storage2.IdStore;
import com.baidu.tvshield.core.util.CryptoUtils;
import com.baidu.tvshield.core.util.DeviceReportUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SensorInfoHelper {
	
	/**
	 * Sensors with an empty name or vendor are left out, and a later sensor with the same name
	 * overwrites an earlier one. Returns null if the sensor list is null or any call throws.
	 */
	public static Map<String, String> getSensorVendors(final Context context) {
		Map<String, String> result = null;
		try {
			result = new HashMap<String, String>();
			SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
			List<Sensor> sensors = sm.getSensorList(Sensor.TYPE_ALL);
			if (null == sensors)
				return null;
			String n, vendor;
			for (Sensor s : sensors) {
				if (s == null)
					continue;
				n = s.getName();
				vendor = s.getVendor();
				if (!TextUtils.isEmpty(n) && !TextUtils.isEmpty(vendor)) {
					result.put(n, vendor);
				}
			}
		} catch (Throwable e) {
			logError(e);
			result = null;
		}
		return result;
	}

	/**
	 * Hashes only the map's keys. For example, {"Gyro":"x","Accel":"y"} becomes "Accel;Gyro" after
	 * sorting and removing the final ";", and that string goes to crc32Hex. A null or empty map
	 * gives null.
	 */
	public static String digestSensorNames( final Map<String, String> map ) {
		String result = null;
		try {
			if( null == map || map.size() == 0 ) {
				return null;
			}
			// Sorted by sensor name
			TreeMap<String, String> treeMapTemp = new TreeMap<String, String>();
			treeMapTemp.putAll(map);
			StringBuffer sb = new StringBuffer();
			for( Map.Entry<String, String> item : treeMapTemp.entrySet()) {
				String v = item.getKey();
				if(!TextUtils.isEmpty(v)) {
					sb.append(v);
					sb.append(";");
				}
			}
			if(!TextUtils.isEmpty(sb)) {
				int length = sb.length();
				result = sb.substring(0, length - 1);
				result = CryptoUtils.crc32Hex( result );
			}
		} catch (Throwable e) {
			DeviceReportUtil.logException(e);
		}
		return result;
	}

	private static void logError(Throwable e) {
		DeviceReportUtil.logException(e);
	}
	
	/**
	 * Each value is the vendor, power and resolution parts joined by commas. Because
	 * buildVendorMap returns null, each part falls back to the vendor: vendor "Acme" gives
	 * "Acme,Acme,Acme", and a null vendor appends as "null".
	 */
	public static Map<String, String> getSensorDetails(final Context context) {
		Map<String, String> map = null;
		try {
			map = new HashMap<String, String>();
			SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
			List<Sensor> sensors = sm.getSensorList(Sensor.TYPE_ALL);
			if (null == sensors)
				return null;
			List<Sensor> allSensors = new ArrayList<Sensor>();
			allSensors.addAll(sensors);
			IdStore is = new IdStore(context);
			List<String> duplicateList = is.getDuplicateSensorNames();
			if (null != duplicateList && duplicateList.size() > 0) {
				for (String d : duplicateList) {
					// Iterating backwards keeps removals from shifting sensors that have not yet
					// been checked.
					for (int index = allSensors.size() - 1; index >= 0; index--) {
						Sensor s = allSensors.get(index);
						if (s != null && s.getName().equals(d)) {
							allSensors.remove(s);
						}
					}
				}
			}
			HashMap<String, String> vendorMap = buildVendorMap(context, allSensors);
			HashMap<String, String> sensorPowerMap = buildVendorMap(context, allSensors);
			HashMap<String, String> sensorResolutionMap = buildVendorMap(context, allSensors);
			
			String n, vendor;
			StringBuffer sb = new StringBuffer();
			for (Sensor s : sensors) {
				if (s == null)
					continue;
				// One buffer is reused across the loop, so it must be emptied for each sensor.
				sb.setLength(0);
				n = s.getName();
				vendor = s.getVendor();
				if (!TextUtils.isEmpty(n)) {
					if (null != vendorMap) {
						String vendorTemp = vendorMap.get(n);
						if (null != vendorTemp) {
							sb.append(vendorTemp);
							sb.append(",");
						} else {
							sb.append(vendor);
							sb.append(",");
						}
					} else {
						sb.append(vendor);
						sb.append(",");
					}
					
					if (null != sensorPowerMap) {
						String sensorPowerTemp = sensorPowerMap.get(n);
						if (null != sensorPowerTemp) {
							sb.append(sensorPowerTemp);
							sb.append(",");
						} else {
							sb.append(vendor);
							sb.append(",");
						}
					} else {
						sb.append(vendor);
						sb.append(",");
					}
					
					if (null != sensorResolutionMap) {
						String sensorResolutionTemp = sensorResolutionMap.get(n);
						if (null != sensorResolutionTemp) {
							sb.append(sensorResolutionTemp);
							sb.append(",");
						} else {
							sb.append(vendor);
							sb.append(",");
						}
					} else {
						sb.append(vendor);
						sb.append(",");
					}
					
					if (!TextUtils.isEmpty(sb)) {
						int length = sb.length();
						// Removes the trailing comma added after the last part.
						map.put(n, sb.substring(0, length - 1));
					}
				}
			}
		} catch (Throwable e) {
			logError(e);
			map = null;
		}
		return map;
	}
	
	// No per-sensor values; callers fall back to the vendor
	private static HashMap<String, String> buildVendorMap( final Context context, final List<Sensor> allSensors ) {
		return null;
	}

	/**
	 * Promotes names that appear two or more times in the stored record to the duplicate list. The
	 * record is reset to "" even when nothing could be counted.
	 */
	public static void clearDuplicateSensors( final Context context ) {
		try {
			IdStore is = new IdStore( context );

			HashMap<String, Integer> map = countSensorNames( context );
			if (null != map) {
				for (Iterator<Map.Entry<String, Integer>> it = map.entrySet().iterator(); it.hasNext();) {
					Map.Entry<String, Integer> m = it.next();
					if (m.getValue() >= 2) {
						String key = m.getKey();
						if (!TextUtils.isEmpty(key)) {
							is.addDuplicateSensorName(key);
						}
					}
				}
			}
			is.setSensorNames("");
		} catch (Throwable e) {
			logError(e);
		}
	}
	
	/**
	 * Counts are capped at 2, which is enough for the ">= 2" test in clearDuplicateSensors. For
	 * example, "a#b#a#a" gives {a:2, b:1}. Returns null when the record is empty or reading it
	 * throws.
	 */
	private static HashMap<String, Integer> countSensorNames( final Context context ) {
		try {
			IdStore is = new IdStore( context );
			String sensorNames = is.getSensorNames();
			if (!TextUtils.isEmpty( sensorNames )) {
				String[] sensorNameArrays = sensorNames.split("#");
				if (null != sensorNameArrays && sensorNameArrays.length > 0 ) {
					HashMap<String, Integer> sensorMap = new HashMap<String, Integer>();
					for (final String s : sensorNameArrays) {
						Integer count = sensorMap.get(s);
						if (null == count) {
							sensorMap.put(s, 1);
						} else {
							sensorMap.put(s, 2);
						}
					}
					return sensorMap;
				}
			}
		} catch (Throwable e) {
			DeviceReportUtil.logException(e);
		}
		return null;
	}
}
