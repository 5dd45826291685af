package com.baidu.tvshield.collect;

/**
 * The device ids the id report compares with their earlier values.
 */
public class DeviceInfo {
    /** The Android id. */
    public String adId;
    /** The IMEI of the first slot, "" when it cannot be read. */
    public String imei;
}
