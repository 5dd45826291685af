package com.baidu.tvshield.util;

/**
 * Represents a single alarm entry stored in the local database.
 * Each record contains an action string,
 * the next trigger timestamp, and an alarm type identifier.
 */
public class AlarmRecord {
    /** The action string for this alarm. */
    public String action;

    /** The next trigger time in milliseconds since epoch. */
    public long triggerTime;

    /** The alarm type identifier. */
    public int type;
}
