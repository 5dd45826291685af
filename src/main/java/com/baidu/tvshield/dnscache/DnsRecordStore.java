/*
 * Persists resolved addresses per host and network type in an SQLite table, one row per host and
 * network type, holding the comma-joined IPs. A single process-wide instance opens the writable
 * database once at construction. saveRecords uses hasRecord to choose between update and insert,
 * and loadRecords returns every row for one network type as a host-to-IP-list map. Database errors
 * are logged and swallowed, so callers get an empty map, false, -1 or no change instead of an
 * exception.
 */
package com.baidu.tvshield.dnscache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.baidu.tvshield.dns.NetUtils;
import com.baidu.tvshield.util.ErrorLogger;

import java.util.HashMap;
import java.util.List;

public class DnsRecordStore {

    private DbHelper helper;

    /**
     * Opened once in the constructor. If opening throws, this stays null, and each later call
     * fails inside its own try block, where the error is logged.
     */
    private SQLiteDatabase db;

    private static DnsRecordStore sInstance = null;

    private String dbName = "x0dnscache.db";

    private int dbVersion = 1;

    /**
     * Passes the application context so the singleton does not keep the caller's context.
     */
    private DnsRecordStore(Context ctx) {
        helper = new DbHelper(ctx.getApplicationContext());
        try {
            db = helper.getWritableDatabase();
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Synchronized so that concurrent first calls create only one instance. The context from the
     * first call is the one used.
     */
    public synchronized static DnsRecordStore getInstance(Context ctx) {
        if (sInstance == null) {
            sInstance = new DnsRecordStore(ctx);
        }
        return sInstance;
    }

    /**
     * Returns early when the list joins to an empty string, so an empty list never overwrites an
     * existing row. The host is bound as a parameter, while the integer network type is appended
     * into the clause.
     */
    public void saveRecords(String host, List<String> ipList, int networkType) {
        try {
            String ips = NetUtils.join(ipList, ",");
            if (TextUtils.isEmpty(ips)) {
                return;
            }
            ContentValues values = new ContentValues();
            values.put("i", ips);
            values.put("d", host);
            values.put("n", networkType);

            if (hasRecord(host, networkType)) {
                db.update("dc", values, "d=? and n=" + networkType, new String[]{String.valueOf(host)});
            } else {
                db.insert("dc", null, values);
            }
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Rows whose IP text splits to nothing are left out. A later row for the same host replaces an
     * earlier one in the map.
     */
    public HashMap<String, List<String>> loadRecords(int networkType) {
        HashMap<String, List<String>> recordMap = new HashMap<String, List<String>>();
        Cursor cursor = null;
        try {
            cursor = db.query("dc", null, "n=" + networkType, null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String ips = cursor.getString(cursor.getColumnIndex("i"));
                    String host = cursor.getString(cursor.getColumnIndex("d"));
                    List<String> ipList = NetUtils.split(ips, ",");
                    if (ipList != null && ipList.size() > 0) {
                        recordMap.put(host, ipList);
                    }
                }
            }
        } catch (Throwable e) {
            ErrorLogger.log(e);
        } finally {
            NetUtils.closeCursor(cursor);
        }
        return recordMap;
    }

    /**
     * Returns the number of rows deleted, or -1 when the delete throws.
     */
    public int clearRecords() {
        int result = -1;
        try {
            result = db.delete("dc", null, null);
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }
        return result;
    }

    /**
     * True when at least one row matches both host and network type.
     */
    public boolean hasRecord(String host, int networkType) {
        boolean flag = false;
        Cursor cursor = null;
        try {
            cursor = db.query("dc", null, "d=? and n=" + networkType, new String[]{String.valueOf(host)}, null,
                    null,
                    null);
            if (cursor != null && cursor.getCount() > 0) {
                flag = true;
            }
        } catch (Throwable e) {
            ErrorLogger.log(e);
        } finally {
            NetUtils.closeCursor(cursor);
        }
        return flag;
    }

    /**
     * Creates the dc table used by this class and a tpl table it does not read. Each create sits
     * in its own try block, so a failure in one still lets the other run.
     */
    private class DbHelper extends SQLiteOpenHelper {

        public DbHelper(Context context) {
            super(context, dbName, null, dbVersion);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            try {
                db.execSQL("create table dc(id INTEGER PRIMARY KEY ON CONFLICT ABORT,i TEXT,d TEXT,"
                        + "n TEXT,t TEXT,e TEXT,de TEXT)");
            } catch (Throwable e) {
                ErrorLogger.log(e);
            }
            try {
                db.execSQL("create table tpl(id INTEGER PRIMARY KEY ON CONFLICT ABORT,cpi INTEGER,"
                        + "crt TEXT,ctt INTEGER,clrt INTEGER,cpcd TEXT,chl TEXT)");
            } catch (Throwable e) {
                ErrorLogger.log(e);
            }
        }

        /**
         * Only an upgrade from below version 4 to version 4 or later rebuilds tpl, discarding its
         * rows inside a transaction. The dc table is left as it is.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (oldVersion < 4 && newVersion >= 4) {
                db.beginTransaction();
                try {
                    db.execSQL("drop table if exists tpl");
                    db.execSQL("create table tpl(id INTEGER PRIMARY KEY ON CONFLICT ABORT,cpi INTEGER,"
                            + "crt TEXT,ctt INTEGER,clrt INTEGER,cpcd TEXT,chl TEXT)");
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
        }
    }
}
