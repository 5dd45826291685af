package com.baidu.tvshield.core.storage2;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.baidu.tvshield.core.util.DeviceReportUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The x6 plug-in's own ids and state, in one SharedPreferences file. String getters return "" when
 * the key is absent.
 */
public class IdStore {

	/** Policy key (read through DeviceReportUtil.getBooleanConfig) that lets alarms go as broadcasts. */
	public static final String switchKey = "x6_alarm_broadcast";
	/** Policy key of the emulator switch that DeviceInfo.getEmulatorInfo reads. */
	public static final String emulatorSwitch = "x6_emulator";

	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;

	public IdStore(Context context) {
		try {
			this.prefs = context.getSharedPreferences("leroadx6ids", Context.MODE_MULTI_PROCESS);
			this.editor = this.prefs.edit();
		} catch (Throwable e) {
			DeviceReportUtil.logException(e);
		}
	}

	private String getString(String key) {
		return prefs.getString(key, "");
	}

	private void putString(String key, String value) {
		editor.putString(key, value);
		editor.commit();
	}

	private void putBoolean(String key, boolean value) {
		editor.putBoolean(key, value);
		editor.commit();
	}

	public String getDeviceId() {
		return getString("d_i");
	}

	public void setDeviceId(String id) {
		putString("d_i", id);
	}

	public String getDeviceIdOreo() {
		return getString("d_i_o");
	}

	public void setDeviceIdOreo(String id) {
		putString("d_i_o", id);
	}

	public String getSecondaryId() {
		return getString("s_i");
	}

	public void setSecondaryId(String id) {
		putString("s_i", id);
	}

	public String getSecondaryIdOreo() {
		return getString("s_i_o");
	}

	public void setSecondaryIdOreo(String id) {
		putString("s_i_o", id);
	}

	public String getCachedId() {
		return getString("c_i");
	}

	public void setCachedId(String id) {
		putString("c_i", id);
	}

	public void setExtraId(String id) {
		putString("e_i", id);
	}

	public String getUuid() {
		return getString("uuid");
	}

	public void setUuid(String uuid) {
		putString("uuid", uuid);
	}

	public boolean isRefreshed() {
		return prefs.getBoolean("refreshed", false);
	}

	public void setRefreshed(boolean refreshed) {
		putBoolean("refreshed", refreshed);
	}

	public boolean isIdFlagSet() {
		return prefs.getBoolean("id_flag", false);
	}

	/**
	 * True only on the first call of an install: the call itself records that the first run is
	 * over.
	 */
	public boolean isFirstRun() {
		boolean first = prefs.getBoolean("first_run", true);
		if (first) {
			putBoolean("first_run", false);
		}
		return first;
	}

	public boolean isDeviceSaved() {
		return prefs.getBoolean("device_saved", false);
	}

	public void markDeviceSaved(boolean saved) {
		putBoolean("device_saved", saved);
	}

	public boolean isDailyScheduled() {
		return prefs.getBoolean("daily", false);
	}

	public void setDailyScheduled(boolean scheduled) {
		putBoolean("daily", scheduled);
	}

	/** The date key (DeviceReportUtil.getDateKey) of the last device report. */
	public String getLastDateKey() {
		return getString("date_key");
	}

	public void setLastDateKey(String dateKey) {
		putString("date_key", dateKey);
	}

	/** MD5 hex of the subscriber id. */
	public String getSubscriberId() {
		return getString("sub_id");
	}

	public void setSubscriberId(String hashed) {
		putString("sub_id", hashed);
	}

	/** MD5 hex of the SIM serial number. */
	public String getSimSerialNumber() {
		return getString("sim_sn");
	}

	public void setSimSerialNumber(String hashed) {
		putString("sim_sn", hashed);
	}

	public boolean isRenewed() {
		return prefs.getBoolean("renewed", false);
	}

	public String getAdOld() {
		return getString("ad_old");
	}

	public String getImOld() {
		return getString("im_old");
	}

	/** The type given to TvShieldManager.scheduleTask; it is reason "2" of the id report. */
	public void recordType(int type) {
		editor.putInt("type", type);
		editor.commit();
	}

	/** The channel of the id report being sent; it is reason "1". */
	public void setChannel(int channel) {
		editor.putInt("channel", channel);
		editor.commit();
	}

	public int getChannel() {
		return prefs.getInt("channel", 0);
	}

	public int getRecordedType() {
		return prefs.getInt("type", 0);
	}

	/** The time of the previous id report; it is reason "4". */
	public long getLastTime() {
		return prefs.getLong("last_time", 0L);
	}

	public void setLastTime(long time) {
		editor.putLong("last_time", time);
		editor.commit();
	}

	/** Sensor names seen, separated by "#". */
	public String getSensorNames() {
		return getString("sensors");
	}

	public void setSensorNames(String names) {
		putString("sensors", names);
	}

	public List<String> getDuplicateSensorNames() {
		String names = getString("dup_sensors");
		if (TextUtils.isEmpty(names)) {
			return new ArrayList<String>();
		}
		return new ArrayList<String>(Arrays.asList(names.split("#")));
	}

	public void addDuplicateSensorName(String name) {
		List<String> names = getDuplicateSensorNames();
		if (!names.contains(name)) {
			names.add(name);
			putString("dup_sensors", TextUtils.join("#", names));
		}
	}
}
