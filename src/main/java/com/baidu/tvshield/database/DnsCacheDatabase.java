/*
 * Keeps the app's local SQLite store, "dnscache.db" at version 7, behind one shared object that
 * getInstance builds on first use. The nested helper creates or upgrades the tables, and each
 * query or write method then works on one table through the shared SQLiteDatabase handle. Most
 * writers check first with a lookup (existsRow, hasJumpRecord, alarmRecordExists, findCacheItem or
 * getStoredEe) and then choose between update and insert, because most tables have only an
 * autoincrement key. Errors are caught and logged rather than thrown, so callers get 0, -1, null
 * or an empty collection. If the constructor could not open the database, the handle stays null;
 * only the alarm and ee methods check for that.
 */
package com.baidu.tvshield.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.baidu.tvshield.core.storage.ShieldPrefs;
import com.baidu.tvshield.jsbridge.JsRequest;
import com.baidu.tvshield.jsbridge.PolBean;
import com.baidu.tvshield.x0.policy.PackageScanner;
import com.baidu.tvshield.scan.ScanResult2;
import com.baidu.tvshield.util.AlarmRecord;
import com.baidu.tvshield.util.AppInfo2;
import com.baidu.tvshield.util.ErrorLogger;
import com.baidu.tvshield.util.ErrorReporter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Singleton wrapper around one writable database; every caller in the process shares the same
 * handle and helper.
 */
public class DnsCacheDatabase {

    /**
     * The static CREATE statements are built from these names once, when the class initialises,
     * while the query methods read the fields on each call, so both must keep the same value.
     */
    public static String tableTvBlackList = "tvabtl";
    public static String tableCcList = "cclb";

    public static String tableAppNames = "tvabn";
    public static String tableScrapeResults = "tvscn";
    public static String tableWhiteList = "jwl";
    public static String tableJumpList = "jcl";
    public static String tableCacheItems = "jzt";
    /**
     * Created lazily by getInstance and never reset, so the first context passed in decides which
     * application context is kept.
     */
    private static DnsCacheDatabase instance;
    private Context appContext;
    private DatabaseHelper dbHelper;
    /**
     * Stays null when the constructor's open fails; only saveAlarmRecord, deleteAlarmRecord,
     * findAlarmRecord, getAlarmRecords, getStoredEe, saveEe and alarmRecordExists test for null,
     * and the other methods fall into their catch blocks.
     */
    private SQLiteDatabase database;
    //database
    private String dbName = "dnscache.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the version stored on the device,
     * and the switch there must cover the step.
     */
    private int dbVersion = 7;

    //create table sql
    private static final String CREATE_TABLE_TV_BLACK_LIST = "CREATE TABLE IF NOT EXISTS " + tableTvBlackList + "(_id integer primary key autoincrement,"
            + "unique_id TEXT,"
            + "cup integer,"
            + "dup integer DEFAULT 0,"
            + "ani integer,"
            + "ark INTEGER DEFAULT -1,"
            + "da1 TEXT,"
            + "da TEXT)";

    /**
     * Columns jco and jrc default to 0 and jvalid to -1 when an insert leaves them out.
     */
    private static final String CREATE_TABLE_JUMP_LIST = "CREATE TABLE IF NOT EXISTS " + tableJumpList + "(_id integer primary key autoincrement,"
            + "jurl TEXT,"
            + "jjc TEXT,"
            + "jja TEXT,"
            + "jjaid TEXT,"
            + "jjak TEXT,"
            + "japp TEXT,"
            + "jver TEXT,"
            + "jvc TEXT,"
            + "jto TEXT,"
            + "jnc TEXT,"
            + "jna TEXT,"
            + "jnak TEXT,"
            + "jnapp TEXT,"
            + "jnver TEXT,"
            + "jnvc TEXT,"
            + "jco integer DEFAULT 0,"
            + "jrc integer DEFAULT 0,"
            + "jts TEXT,"
            + "jvalid integer DEFAULT -1,"
            + "jtime integer DEFAULT 0,"
            + "jzid TEXT)";

    /**
     * Rows are matched by jurl only through saveJumpRecord's lookup; the table has no unique
     * constraint on jurl.
     */
    private static final String CREATE_TABLE_WHITE_LIST = "CREATE TABLE IF NOT EXISTS " + tableWhiteList + "(_id integer primary key autoincrement,"
            + "jurl TEXT,"
            + "jwlid integer DEFAULT 0,"
            + "jwlaid TEXT,"
            + "jwlsd TEXT,"
            + "jwlkl TEXT,"
            + "jwlp TEXT)";

    /**
     * getLastArk reads the highest ark here, and rows saved without an ark keep the default of -1.
     */
    private static final String CREATE_TABLE_CC_LIST = "CREATE TABLE IF NOT EXISTS " + tableCcList + "(_id integer primary key autoincrement,"
            + "unique_id TEXT,"
            + "ark INTEGER DEFAULT -1)";

    /**
     * Written by saveAppAni and read back in full by getAppNames.
     */
    private static final String CREATE_TABLE_APP_NAMES = "CREATE TABLE IF NOT EXISTS " + tableAppNames + "(_id integer primary key autoincrement,"
            + "unique_id TEXT,"
            + "ani integer)";

    /**
     * drainScrapeResults skips rows whose scrs is still the default -1, so such rows are deleted
     * without being returned.
     */
    private static final String CREATE_TABLE_SCRAPE_RESULTS = "CREATE TABLE IF NOT EXISTS " + tableScrapeResults + "(_id integer primary key autoincrement,"
            + "scrst TEXT,"
            + "scrs  INTEGER DEFAULT -1)";
    /**
     * Read when the instance field below is built, so it has to be declared first.
     */
    private String tableValues = "tval";
    /**
     * tval keys rows by a with ON CONFLICT ABORT, so inserting a key that already exists fails
     * instead of replacing the row. saveAlarmRecord therefore checks alarmRecordExists first and
     * updates in that case. This is an instance field, not static, because it is built from the
     * instance field tableValues.
     */
    String CREATE_TABLE_VALUES = "CREATE TABLE IF NOT EXISTS " + tableValues + "(a TEXT PRIMARY KEY ON CONFLICT ABORT,b INTEGER,c TEXT)";

    /**
     * Uses the application context so the singleton does not keep a shorter-lived context.
     * getWritableDatabase is where onCreate or onUpgrade runs. If any step throws, the fields
     * after it stay null.
     */
    private DnsCacheDatabase(Context context) {
        try {
            appContext = context.getApplicationContext();
            dbHelper = new DatabaseHelper(context.getApplicationContext());
            database = dbHelper.getWritableDatabase();
        } catch (Throwable throwable) {
            ErrorLogger.log(throwable);
        }

    }

    /**
     * May return null when opening failed in the constructor.
     */
    public SQLiteDatabase getDatabase() {
        return database;
    }

    /**
     * get database singleton instance
     */
    public static synchronized DnsCacheDatabase getInstance(Context context) {
        // The lock makes sure only one instance is built even if threads race on the first call;
        // the context of later calls is ignored.
        if (instance == null) {
            instance = new DnsCacheDatabase(context);
        }
        return instance;
    }

    /*
     * 查询缓冲区记录
     */
    public ArrayList<JsRequest> getCacheItems() {
        // Returns every row of jzt in the order SQLite yields it, since no ordering is given, or
        // an empty list on error.
        ArrayList<JsRequest> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = database.query("jzt", null, null, null, null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    JsRequest request = new JsRequest();
                    // The row id is carried in the request's id field. saveCacheItem and
                    // deleteCacheItems pass it back as "id=?", so it must come from this column.
                    request.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    request.setName(cursor.getString(cursor.getColumnIndex("a")));
                    String configStr = cursor.getString(cursor.getColumnIndex("b"));
                    // A value in b that is not valid JSON leaves config null, but the request is
                    // still added to the result.
                    JSONObject config = null;
                    try {
                        config = new JSONObject(configStr);
                    } catch (Throwable e) {
                        ErrorLogger.log(e);
                    }
                    request.setConfig(config);
                    request.setKey(cursor.getString(cursor.getColumnIndex("c")));
                    request.setTime(cursor.getLong(cursor.getColumnIndex("d")));
                    result.add(request);
                }
            }
        } catch (Throwable e) {
            ErrorLogger.log(e);
        } finally {
            // Closing has its own try so that a failure on close does not replace the list already
            // built.
            try {
                if (cursor != null && !cursor.isClosed())
                    cursor.close();
            } catch (Throwable e) {
                ErrorLogger.log(e);
            }
        }
        return result;
    }

    /*
	 * 保存缓冲区记录
	 */
    public void saveCacheItem(JsRequest jsRequest, int num) {
        // Looks the name up first: a new name inserts all four values, and an existing name only
        // refreshes config and time on the stored row. A null config on a new request throws at
        // toString, which is logged, and nothing is inserted.
        if (jsRequest == null) {
            return;
        }
        try {
            JsRequest request = findCacheItem(jsRequest.getName());
            ContentValues values = new ContentValues();
            if (request == null) {
                values.put("a", jsRequest.getName());
                values.put("b", jsRequest.getConfig().toString());
                values.put("c", jsRequest.getKey());
                values.put("d", jsRequest.getTime());
                database.insert(tableCacheItems, null, values);
                ShieldPrefs prefs = new ShieldPrefs(appContext);
                // The count is only raised on insert and is derived from the caller's value, e.g.
                // num 4 stores 5.
                prefs.setXgzDbUnNckCount(num + 1);
            } else {
                // addTimestamp changes the stored copy, so on this path the config held by
                // jsRequest is not written; a and c keep their stored values.
                request.addTimestamp();
                values.put("b", request.getConfig().toString());
                values.put("d", System.currentTimeMillis());
                // The id comes from findCacheItem, which read it from the id column.
                database.update(tableCacheItems, values, "id=?", new String[]{String.valueOf(request.getId())});
            }
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }
    }

    /*
     * 查找缓冲区记录
     */
    public JsRequest findCacheItem(String name) {
        Cursor cursor = null;
        JsRequest request = null;
        try {
            if (TextUtils.isEmpty(name)) {
                return null;
            }
            cursor = database.query("jzt", null, "a=?", new String[]{name}, null, null, null, null);
            // Returning from inside the try still runs the finally block, so the cursor is closed
            // on this path too.
            if (cursor != null && 0 == cursor.getCount()) {
                return null;
            }
            if (cursor != null) {
                cursor.moveToFirst();
                request = new JsRequest();
                request.setId(cursor.getInt(cursor.getColumnIndex("id")));
                request.setName(cursor.getString(cursor.getColumnIndex("a")));
                String configStr = cursor.getString(cursor.getColumnIndex("b"));
                JSONObject config = null;
                try {
                    config = new JSONObject(configStr);
                } catch (Throwable e) {
                    ErrorLogger.log(e);
                }
                request.setConfig(config);
                request.setKey(cursor.getString(cursor.getColumnIndex("c")));
                request.setTime(cursor.getLong(cursor.getColumnIndex("d")));
            }
        } catch (Throwable e) {
            ErrorLogger.log(e);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return request;
    }

    /*
     * 删除缓冲区记录
     */
    public void deleteCacheItems(ArrayList<JsRequest> removedItems) {
        // Deletes each item by the id it was read with; null entries are skipped, but an exception
        // ends the loop, so later items stay in the table.
        try {
            if (removedItems == null || removedItems.size() == 0) {
                return;
            }
            for (JsRequest item : removedItems) {
                if (item == null) {
                    continue;
                }
                database.delete("jzt", "id=?", new String[]{String.valueOf(item.getId())});
            }
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }
    }

    /*
     * 保存白名单记录
     */
    public long saveJumpRecord(PolBean jumpItem) {
        long result = 0;
        if (jumpItem == null) {
            return result;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("jurl", jumpItem.prefix);
            values.put("jwlid", jumpItem.id);
            values.put("jwlaid", jumpItem.aid);
            values.put("jwlsd", jumpItem.sdk);
            values.put("jwlkl", jumpItem.keyLevel);
            values.put("jwlp", jumpItem.params);
            // The lookup keeps one row per jurl; without it, every save of the same prefix would
            // add another row.
            boolean exists = hasJumpRecord(jumpItem.prefix);
            try {
                if (exists) {
                    result = database.update(tableWhiteList, values, "jurl=?", new String[]{jumpItem.prefix});
                } else {
                    result = database.insert(tableWhiteList, null, values);
                }
            } catch (Throwable e) {
                ErrorLogger.log(e);
            }
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }
        return result;
    }

    /*
     * 查询白名单记录
     */
    private boolean hasJumpRecord(String url) {

        Cursor cursor = null;
        boolean isExist = false;

        try {
            cursor = database.query(tableWhiteList,
                    new String[]{"jurl"},
                    "jurl=?",
                    new String[]{url},
                    null,
                    null, null);

            if (cursor != null && cursor.getCount() > 0) {
                isExist = true;
            }
        } catch (Throwable exception) {
            ErrorLogger.log(exception);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return isExist;
    }

    /*
     * 获取白名单列表
     */
    public HashMap<String, List<PolBean>> getJumpRecordMap() {
        // Groups rows by aid, each list keeping cursor order, and reads at most 1000 rows.
        // Example: rows (aid x, p1), (aid x, p2), (aid y, p3) give {x: [p1, p2], y: [p3]}. A null
        // aid is a valid HashMap key, so such rows are grouped under null.
        HashMap<String, List<PolBean>> items = new HashMap<>();

        Cursor cursor = null;

        try {
            cursor = database.query(tableWhiteList, null, null, null, null, null, null);

            if (cursor != null) {
                int i = 0;
                // moveToNext is checked before the cap, so the loop stops after 1000 rows even
                // when more are left.
                while (cursor.moveToNext() && i < 1000) {
                    PolBean item = new PolBean();
                    item.id = cursor.getLong(cursor.getColumnIndex("jwlid"));
                    item.prefix = cursor.getString(cursor.getColumnIndex("jurl"));
                    item.aid = cursor.getString(cursor.getColumnIndex("jwlaid"));
                    item.sdk = cursor.getString(cursor.getColumnIndex("jwlsd"));
                    item.keyLevel = cursor.getString(cursor.getColumnIndex("jwlkl"));
                    item.params = cursor.getString(cursor.getColumnIndex("jwlp"));
                    if (items.get(item.aid) == null) {
                        List<PolBean> list = new ArrayList<>();
                        list.add(item);
                        items.put(item.aid, list);
                    } else {
                        items.get(item.aid).add(item);
                    }
                    i++;
                }
            }
        } catch (Throwable ex) {
            // Only a report call is made, without the exception, and the map built so far is
            // returned.
            ErrorReporter.report();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return items;
    }

    /*
     * 清空白名单列表
     */
    public void clearJumpRecords() {
        try {
            // Passing a null where clause deletes every row.
            database.delete(tableWhiteList, null, null);
        } catch (Throwable exception) {
            ErrorLogger.log(exception);
        }
    }

    /*
     * 黑名单控制
     */
    public int getLastArk() {
        int ark = 1;

        Cursor cursor = null;
        try {
            if (PackageScanner.getInstance(appContext).isEnabled() == false) {
                return -1;
            }

            // The LIMIT clause rides along in the orderBy argument, so only the top row comes
            // back.
            cursor = database.query(tableCcList,
                    new String[]{"ark"},
                    null,
                    null,
                    null,
                    null,
                    "ark desc limit 1");

            if (cursor != null && cursor.moveToFirst()) {
                ark = cursor.getInt(cursor.getColumnIndex("ark"));
            }
        } catch (Throwable exception) {
            ErrorReporter.report();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return ark;
    }

    /*
     *  get app ani list
     */
    public ArrayList<AppInfo2> getAppNames() {
        ArrayList<AppInfo2> AppInfoPkgNames = new ArrayList<>();

        Cursor cursor = null;

        try {
            cursor = database.query(tableAppNames, null, null, null, null, null, null);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    AppInfo2 appInfo = new AppInfo2();
                    appInfo.uniqueId = cursor.getString(cursor.getColumnIndex("unique_id"));
                    appInfo.ani = cursor.getInt(cursor.getColumnIndex("ani"));
                    AppInfoPkgNames.add(appInfo);
                }
            }
        } catch (Throwable exception) {
            ErrorReporter.report();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return AppInfoPkgNames;
    }

    /**
     * Builds a map from unique_id to the row of tableTvBlackList. Rows with a null unique_id are
     * skipped, and for a repeated unique_id the later row replaces the earlier one. ark is not
     * read into the result.
     */
    public HashMap<String, AppInfo2> getAppNameMap() {
        HashMap<String, AppInfo2> map = new HashMap<>();

        Cursor cursor = null;

        try {
            cursor = database.query(tableTvBlackList, null, null, null, null, null, null);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    AppInfo2 appInfo = new AppInfo2();
                    appInfo.uniqueId = cursor.getString(cursor.getColumnIndex("unique_id"));
                    if (appInfo.uniqueId == null)continue;
                    appInfo.da1 = cursor.getString(cursor.getColumnIndex("da1"));
                    appInfo.dup = cursor.getInt(cursor.getColumnIndex("dup"));
                    appInfo.cup = cursor.getInt(cursor.getColumnIndex("cup"));
                    appInfo.ani = cursor.getInt(cursor.getColumnIndex("ani"));
                    map.put(appInfo.uniqueId, appInfo);
                }
            }
        } catch (Throwable exception) {
            // Errors are recorded as an event with the exception text before the generic report.
            ErrorLogger.logEvent(appContext, "800", "3", "-1", ErrorLogger.describe(exception));
            ErrorReporter.report();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return map;
    }

    /*
     * 保存检查结果
     */
    public long saveAppAni(String appUniqueId, int appAni) {
        long result = 0;
        if (TextUtils.isEmpty(appUniqueId)) {
            return result;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("unique_id", appUniqueId);
            if (appAni != -1)
                values.put("ani", appAni);
            boolean exists = existsRow(tableAppNames, appUniqueId);
            if (exists) {
                result = database.update(tableAppNames, values, "unique_id=?", new String[]{appUniqueId});
            } else {
                result = database.insert(tableAppNames, null, values);
            }
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }
        return result;
    }

    /*
     * 更新检查信息
     */
    public long saveTvRecord(String uniqueId, String da1, int da, int nxd, int ark, int ani) {
        long result = 0;
        if (TextUtils.isEmpty(uniqueId)) {
            return result;
        }
        String error = "";
        try {
            ContentValues values = new ContentValues();
            values.put("unique_id", uniqueId);
            if (da != -1) {
                values.put("dup", da);
                if (!TextUtils.isEmpty(da1)) {
                    values.put("da1", da1);
                }
            }
            if (nxd != -1)
                values.put("cup", nxd);
            if (ark != -1)
                values.put("ark", ark);
            if (ani != -1)
                values.put("ani", ani);
            boolean exists = existsRow(tableTvBlackList, uniqueId);
            if (exists) {
                result = database.update(tableTvBlackList, values, "unique_id=?", new String[]{uniqueId});
            } else {
                result = database.insert(tableTvBlackList, null, values);
            }
        } catch (Throwable e) {
            ErrorLogger.log(e);
            error = ErrorLogger.describe(e);
            result = -1;
        } finally {
            // result <= 0 covers an insert that returned -1, an update that matched no row and the
            // catch path, so each of these logs a failure event with status "1".
            if (result <= 0 || (!TextUtils.isEmpty(error))) {
                String status = (result <= 0 ? "1" : "0");
                ErrorLogger.logEvent(appContext, "800", "1", status, error);
            }
        }
        return result;
    }

    /**
     * Same update-or-insert on tableCcList, returning -1 when the write throws. The lookup runs
     * outside the try because existsRow handles its own errors.
     */
    public long saveArkRecord(String appUniqueId, int ark) {
        long result = 0;
        if (TextUtils.isEmpty(appUniqueId)) {
            return result;
        }
        ContentValues values = new ContentValues();
        values.put("unique_id", appUniqueId);
        if (ark != -1) {
            values.put("ark", ark);
        }
        boolean exists = existsRow(tableCcList, appUniqueId);
        try {
            if (exists) {
                result = database.update(tableCcList, values, "unique_id=?", new String[]{appUniqueId});
            } else {
                result = database.insert(tableCcList, null, values);
            }
        } catch (Throwable e) {
            ErrorLogger.log(e);
            result = -1;
        }
        return result;
    }
    /*
     * 判断记录是否存在
     */

    public boolean existsRow(String tableName, String uniqueId) {
        Cursor cursor = null;
        boolean isExist = false;

        try {
            cursor = database.query(tableName,
                    new String[]{"unique_id"},
                    "unique_id=?",
                    new String[]{uniqueId},
                    null,
                    null, null);

            if (cursor != null && cursor.getCount() > 0) {
                isExist = true;
            }
        } catch (Throwable exception) {
            ErrorLogger.log(exception);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

        }
        return isExist;
    }

    /*
     * 删除检查列表纪录
     */
    public int deleteRow(String tableName, String uniqueId) {
        int result = -1;
        if (TextUtils.isEmpty(uniqueId)) {
            return result;
        }

        String error = "";

        try {
            result = database.delete(tableName, "unique_id=?", new String[]{uniqueId});
        } catch (Throwable exception) {
            error = ErrorLogger.describe(exception);
            ErrorLogger.log(exception);
        } finally {
            if (result <= 0 || (!TextUtils.isEmpty(error))) {
                String status = (result <= 0 ? "1" : "0");
                ErrorLogger.logEvent(appContext, "800", "2", status, error);
            }
        }
        return result;
    }

    /*
     * 清空检查列表
     */
    public void clearTvRecords() {
        try {
            database.delete(tableTvBlackList, null, null);
        } catch (Throwable exception) {
            ErrorLogger.log(exception);
        }
    }

    /*
     * 获取检查列表
     */
    public List<String> getArkThreeIds() {

        List<String> uniqueIds = new ArrayList<>();

        Cursor cursor = null;

        try {
            cursor = database.query(tableTvBlackList, new String[]{"unique_id"}, "ark=3", null, null, null, null);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String uniqueId = cursor.getString(cursor.getColumnIndex("unique_id"));
                    uniqueIds.add(uniqueId);
                }
            }
        } catch (Throwable exception) {
            ErrorReporter.report();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return uniqueIds;
    }

    /**
     * 保存闹钟信息
     */
    public int saveAlarmRecord(AlarmRecord record) {
        if (record == null || database == null) {
            return 0;
        }
        try {
            String key = ErrorLogger.encodeKey(record.action);
            if (TextUtils.isEmpty(key)) {
                return 0;
            }
            ContentValues values = new ContentValues();
            values.put("a", key);
            values.put("b", record.type);
            values.put("c", record.triggerTime);

            // The check comes before the write because the ON CONFLICT ABORT key makes an insert
            // of an existing key fail.
            boolean exists = alarmRecordExists(key);
            if (exists) {
                return database.update(tableValues, values, "a= ?", new String[]{key});
            } else {
                return (int) database.insert(tableValues, null, values);
            }
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }

        return 0;
    }

    /**
     * 删除闹钟信息
     */
    public int deleteAlarmRecord(String action) {
        if (TextUtils.isEmpty(action) || database == null) {
            return 0;
        }
        try {
            String key = ErrorLogger.encodeKey(action);
            if (TextUtils.isEmpty(key)) {
                return 0;
            }
            boolean exists = alarmRecordExists(key);
            if (exists) {
                return database.delete(tableValues, "a= ?", new String[]{key});
            }
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }

        return 0;
    }

    // retrieve and delete old scrape records.
    public JSONArray drainScrapeResults() {
        JSONArray jsonArray = new JSONArray();

        try {
            database.beginTransaction();

            Cursor cursor = database.query(tableScrapeResults, null, null, null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String scrst = cursor.getString(cursor.getColumnIndex("scrst"));
                    int scrs = cursor.getInt(cursor.getColumnIndex("scrs"));
                    // Rows without a score or text are left out of the result, but the delete
                    // below still removes them.
                    if (scrs != -1 && !TextUtils.isEmpty(scrst)) {
                        JSONObject scrapeRecord = new JSONObject();
                        scrapeRecord.put("0", Integer.toString(scrs));
                        scrapeRecord.put("1", scrst);
                        jsonArray.put(scrapeRecord);
                    }
                }
                cursor.close();
            }
            database.delete(tableScrapeResults, null, null);
            database.setTransactionSuccessful();
        } catch (Throwable exception) {
            ErrorLogger.log(exception);
        } finally {
            try {
                database.endTransaction();
            } catch (Throwable e) {
                ErrorLogger.log(e);
            }
        }
        return jsonArray;
    }

    /**
     * Looks the row up by the encoded action and decodes a back into action. Since a is the
     * primary key, at most one row matches. Returns null when the key is empty, no row exists or
     * the query fails.
     */
    public AlarmRecord findAlarmRecord(String action) {
        if (database == null) {
            return null;
        }
        Cursor cursor = null;
        AlarmRecord result = null;
        try {
            String key = ErrorLogger.encodeKey(action);
            if (TextUtils.isEmpty(key)) {
                return null;
            }
            cursor = database.query(tableValues, null, "a=?", new String[]{key}, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    result = new AlarmRecord();
                    result.action = ErrorLogger.decodeKey(cursor.getString(cursor.getColumnIndex("a")));
                    result.type = cursor.getInt(cursor.getColumnIndex("b"));
                    // The record is assigned before parsing, so a non-numeric c still returns a
                    // record, with its trigger time not set from the row.
                    result.triggerTime = Long.parseLong(cursor.getString(cursor.getColumnIndex("c")));
                }
            }
        } catch (Throwable exception) {
            ErrorLogger.log(exception);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Returns null only when the database is missing; otherwise it returns records ordered by b
     * descending. A row whose c fails to parse ends the loop, leaving the records read so far.
     */
    public List<AlarmRecord> getAlarmRecords() {
        if (database == null) {
            return null;
        }
        List<AlarmRecord> result = new ArrayList<>();

        Cursor cursor = null;

        try {
            cursor = database.query(tableValues, null, null, null, null, null, "b DESC");
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    AlarmRecord record = new AlarmRecord();
                    record.action = ErrorLogger.decodeKey(cursor.getString(cursor.getColumnIndex("a")));
                    record.type = cursor.getInt(cursor.getColumnIndex("b"));
                    record.triggerTime = Long.parseLong(cursor.getString(cursor.getColumnIndex("c")));
                    result.add(record);
                }
            }
        } catch (Throwable exception) {
            ErrorLogger.log(exception);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Orders by ee and takes one row, so if several rows exist the smallest value is returned;
     * null when the table is empty.
     */
    public String getStoredEe() {
        if (database == null) {
            return null;
        }
        Cursor cursor = null;
        String result = null;
        try {
            cursor = database.query("CtvEtxe", new String[]{"ee"}, null, null, null, null, "ee limit 1");
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getString(cursor.getColumnIndex("ee"));
            }
        } catch (Throwable exception) {
            ErrorLogger.log(exception);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }


    /**
     * Keeps a single value: when a non-empty ee is already stored, rows holding it are
     * overwritten, and otherwise a row is inserted. Returns the update count or the row id cast to
     * int.
     */
    public int saveEe(String ee) {
        if (ee == null || database == null) {
            return 0;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("ee", ee);
            String ecd = getStoredEe();
            if (!TextUtils.isEmpty(ecd)) {
                return database.update("CtvEtxe", values, "ee= ?", new String[]{ecd});
            } else {
                return (int) database.insert("CtvEtxe", null, values);
            }
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }
        return 0;
    }

    /**
     * Used only for tval. It prints the stack trace instead of using ErrorLogger, and returns
     * false on error, so saveAlarmRecord then inserts.
     */
    private boolean alarmRecordExists(String key) {
        if (database == null) {
            return false;
        }
        Cursor cursor = null;
        boolean isExist = false;

        try {
            cursor = database.query(tableValues, null, "a=?", new String[]{key}, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                isExist = true;
            }
        } catch (Throwable exception) {
            exception.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

        }
        return isExist;
    }

    /**
     * Each row of avs holds one JSON text; only rows that fromJson accepts are returned.
     */
    public ArrayList<ScanResult2> getAvsItems() {
        ArrayList<ScanResult2> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = database.query("avs", null, null, null, null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ScanResult2 item = new ScanResult2();
                    String json = cursor.getString(cursor.getColumnIndex("a"));
                    if (item.fromJson(json)) {
                        result.add(item);
                    }
                }
            }
        } catch (Throwable e) {
            ErrorLogger.log(e);
        } finally {
            try {
                if (cursor != null && !cursor.isClosed())
                    cursor.close();
            } catch (Throwable e) {
                ErrorLogger.log(e);
            }
        }
        return result;
    }

    /*
     * 保存缓冲区记录
     */
    public void saveAvsItems(ArrayList<ScanResult2> items) {
        try {
            if (items == null || items.size() == 0) {
                return;
            }
            for (int i = 0; i < items.size(); i++) {
                ScanResult2 item = items.get(i);
                if (item == null) {
                    continue;
                }
                String json = item.toJson();
                if (!TextUtils.isEmpty(json)) {
                    ContentValues values = new ContentValues();
                    values.put("a", json);
                    database.insert("avs", null, values);
                }
            }
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }

    }

    /*
     * 清除缓冲区记录
     */
    public void clearAvsItems() {
        try {
            database.delete("avs", null, null);
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }

    }

    /**
     * database helper
     */
    private class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context) {
            super(context, dbName, null, dbVersion);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // On a fresh install this creates the eleven tables used at version 7, all with IF NOT
            // EXISTS. Because all statements share one try, a failing statement skips every table
            // after it.
            try {
                // execute sql
                db.execSQL(CREATE_TABLE_TV_BLACK_LIST);
                db.execSQL("create table if not exists tvwt(a integer primary key autoincrement, d integer, c integer , e integer , b text); ");
                db.execSQL(CREATE_TABLE_APP_NAMES);
                db.execSQL(CREATE_TABLE_VALUES);
                db.execSQL(CREATE_TABLE_SCRAPE_RESULTS);
                db.execSQL("create table if not exists CtvEtxe(een integer primary key autoincrement, ee text); ");
                db.execSQL(CREATE_TABLE_CC_LIST);
                db.execSQL(CREATE_TABLE_JUMP_LIST);
                db.execSQL(CREATE_TABLE_WHITE_LIST);
                String CREATE_TABLE_CACHE_ITEMS = "CREATE TABLE IF NOT EXISTS jzt(id integer primary key autoincrement,a TEXT,b TEXT,c TEXT,d integer)";
                db.execSQL(CREATE_TABLE_CACHE_ITEMS);
                db.execSQL("CREATE TABLE IF NOT EXISTS avs(id integer primary key autoincrement,a TEXT)");
            } catch (Throwable e) {
                ErrorLogger.log(e);
            }

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            try {
                // Each case creates the tables its stored version lacks and falls through to the
                // steps of the later versions. Version 4 needs only the steps of versions 5 and 6.
                switch (oldVersion) {
                    // Upgrade example: from version 3, CtvEtxe is created, tableTvBlackList is
                    // emptied, jcl and jwl are created, then the code after the switch adds jzt,
                    // avs, the da1 column and cclb.
                    case 1:
                        db.execSQL(CREATE_TABLE_VALUES);
                        db.execSQL(CREATE_TABLE_APP_NAMES);
                        db.execSQL(CREATE_TABLE_SCRAPE_RESULTS);
                        db.execSQL("create table if not exists CtvEtxe(een integer primary key autoincrement, ee text); ");
                    case 2:
                        db.execSQL(CREATE_TABLE_SCRAPE_RESULTS);
                        db.execSQL("create table if not exists CtvEtxe(een integer primary key autoincrement, ee text); ");
                    case 3:
                        db.execSQL("create table if not exists CtvEtxe(een integer primary key autoincrement, ee text); ");
                    case 4:
                    case 5:
                        // Any upgrade from version 5 or earlier falls through to this step and
                        // removes every row of tableTvBlackList.
                        String sql = "delete from " + tableTvBlackList;
                        db.execSQL(sql);
                    case 6:
                        db.execSQL(CREATE_TABLE_JUMP_LIST);
                        db.execSQL(CREATE_TABLE_WHITE_LIST);
                        break;
                    // A stored version of 0 or one above 6 skips the switch; only the steps after
                    // it run.
                    default:
                        break;
                }

                // Runs for every version below 7, including those that reach the default case.
                if (oldVersion < 7) {
                    String CREATE_TABLE_CACHE_ITEMS = "CREATE TABLE IF NOT EXISTS jzt(id integer primary key autoincrement,a TEXT,b TEXT,c TEXT,d integer)";
                    db.execSQL(CREATE_TABLE_CACHE_ITEMS);
                    db.execSQL("CREATE TABLE IF NOT EXISTS avs(id integer primary key autoincrement,a TEXT)");
                }

                // Runs on every upgrade. Both statements share the surrounding try, so if the
                // ALTER throws, the cclb CREATE after it is not reached.
                if (newVersion > oldVersion) {
                    String sql = "ALTER TABLE " + tableTvBlackList + " ADD COLUMN da1 TEXT";
                    db.execSQL(sql);
                    db.execSQL(CREATE_TABLE_CC_LIST);
                }
            } catch (Throwable e) {
                ErrorLogger.log(e);
            }

        }

    }
}
