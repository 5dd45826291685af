/*
 * Keeps a local SQLite cache of cloud scan results in two tables: apps keyed by md5 and threat
 * descriptions keyed by name. An app row stores its malware names as one comma-joined string, and
 * each name refers to a threatinfo row. So saveAppInfo writes the app row and then each of its
 * threat rows, and queryAppInfo reads the app row and then resolves each name through
 * getThreatDes. Reads can treat rows older than CommonConst.CACHE_TIMEOUT as absent. A single
 * shared instance holds one open database handle for all callers.
 */
package com.baidu.security.scansdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.baidu.security.scansdk.common.CommonConst;
import com.baidu.security.scansdk.common.LoggerUtils;
import com.baidu.security.scansdk.model.AppInfo;
import com.baidu.security.scansdk.model.ThreatDes;

/**
 * 云查询本地缓存数据库处理
 */
public class CloudScanCache {
	/**
	 * Created lazily by getInstance, so every caller shares this object and its database handle.
	 */
	private static CloudScanCache instance;

	private SQLiteDatabase database;
	private CacheOpenHelper cacheHelper;
	private String dbName = "cs_cloudscancache.db";
    private Context context;
	private int dbVersion = 3;

	private CloudScanCache(Context context) {
		cacheHelper = new CacheOpenHelper(context);
		try {
			// If opening for writing throws, the constructor waits one second and falls back to
			// getReadableDatabase, logging the original exception afterwards.
			database = cacheHelper.getWritableDatabase();
        } catch (Exception ex) {
            // 写库打开失败时稍等片刻后以只读方式打开
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            database = cacheHelper.getReadableDatabase();
            ex.printStackTrace();
        }
        this.context = context;
	}

	/**
	 * Synchronized so concurrent first calls cannot build two helpers; only the Context passed on
	 * the first call is kept, and later arguments are ignored.
	 */
	public static synchronized CloudScanCache getInstance(Context ctx) {
		if (instance == null) {
			instance = new CloudScanCache(ctx);
		}
		return instance;
	}

	public void clearCache() {
		clearAppInfo();
		clearThreatInfo();
	}

	/**
	 * Any failure is swallowed, so the caller gets no sign that the table was left unchanged.
	 */
	public void clearAppInfo() {
		String sql = "delete from appinfo";
		try {
			database.execSQL(sql);
		} catch (Exception ex) {
		}
	}

	public void clearThreatInfo() {
		String sql = "delete from threatinfo";
		try {
			database.execSQL(sql);
		} catch (Exception ex) {
		}
	}

	private class CacheOpenHelper extends SQLiteOpenHelper {
		public CacheOpenHelper(Context context) {
			// dbName and dbVersion are already set here, because the outer field initializers run
			// before the outer constructor builds this helper.
			super(context, dbName, null, dbVersion);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("create table appinfo (md5 TEXT PRIMARY KEY, sha1 TEXT, appPackName TEXT, apkPath TEXT, apkVersion TEXT, appLevel INTEGER, malwarenames TEXT,insert_time LONG )");
			db.execSQL("create table threatinfo (name TEXT PRIMARY KEY, description TEXT, rating TEXT, risk TEXT, privacy TEXT, insert_time LONG )");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any version change drops both tables and recreates them empty, so cached results
			// never survive a schema change.
			if (oldVersion != newVersion) {
				db.execSQL("drop table if exists appinfo");
				db.execSQL("drop table if exists threatinfo");
				onCreate(db);
			}
		}

		/**
		 * The empty body keeps the existing tables when the stored version is higher than
		 * dbVersion.
		 */
		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}
	}

	/**
	 * With isCache true an expired row reads as absent; with false a stored row is returned
	 * whatever its age.
	 */
	public AppInfo getAppInfo(String md5, boolean isCache) {
        LoggerUtils.v("avscan", "getAppInfosFromCache");
        return queryAppInfo(isCache, "md5=?", new String[]{md5});
	}

	/**
	 * Returns null when no row matches, when isCache is set and the row is expired, when any
	 * listed malware name has no threatinfo row, or when anything in the query throws.
	 */
	private AppInfo queryAppInfo(boolean isCache, String selection, String[] selectionArgs) {
        LoggerUtils.v("avscan", "\u8fdb\u5165getAppInfo");
		Cursor appinfoCursor = null;
		try {
			// 读appinfo内容
            appinfoCursor = database.query("appinfo", null, selection, selectionArgs, null, null, null);
            LoggerUtils.v("avscan", "mDB.query +\tappinfo\t" + selection + "\t+" + selectionArgs[0]);
            LoggerUtils.v("avscan", "appinfoCursor is null : " + (appinfoCursor == null ? "null" : appinfoCursor.getCount()));

            if (appinfoCursor != null && appinfoCursor.getCount() != 0) {
                LoggerUtils.v("avscan", "mDB.query1");
                AppInfo apkAppInfo = new AppInfo();
                // md5 is the primary key, so at most one row is read into this AppInfo.
                while (appinfoCursor.moveToNext()) {
                    LoggerUtils.v("avscan", "mDB.query2");
                    long insertedTime = appinfoCursor.getLong(appinfoCursor.getColumnIndex("insert_time"));
                    // Example: with insert_time 1000 and now at 1000 + CACHE_TIMEOUT + 1, the age
                    // exceeds the timeout and isCache true returns null before any field is read;
                    // at exactly the timeout the row still counts.
                    if ((System.currentTimeMillis() - insertedTime > CommonConst.CACHE_TIMEOUT) && isCache) {
                        return null;
                    }
                    LoggerUtils.v("avscan", "mDB.query3");
                    apkAppInfo.sigSHA1 = appinfoCursor
                            .getString(appinfoCursor.getColumnIndex("sha1"));
                    apkAppInfo.md5 = appinfoCursor.getString(appinfoCursor.getColumnIndex("md5"));
                    apkAppInfo.appPackName = appinfoCursor
                            .getString(appinfoCursor.getColumnIndex("appPackName"));
                    apkAppInfo.apkPath = appinfoCursor
                            .getString(appinfoCursor.getColumnIndex("apkPath"));
                    apkAppInfo.apkVersion = appinfoCursor.getInt(appinfoCursor
                            .getColumnIndex("apkVersion"));
                    apkAppInfo.appLevel = appinfoCursor
                            .getInt(appinfoCursor.getColumnIndex("appLevel"));
                    String malwareNames = appinfoCursor.getString(appinfoCursor
                            .getColumnIndex("malwarenames"));
                    LoggerUtils.v("avscan", "mDB.query4");
                    // Example: "a,b" as written by saveAppInfo yields names a and b, each resolved
                    // through getThreatDes with expiry ignored.
                    if (!TextUtils.isEmpty(malwareNames)) {
                        String[] names = malwareNames.split(",");
                        for (String name : names) {
                            apkAppInfo.malwareNames.add(name);
                            ThreatDes threatDes = null;
                            try {
                                threatDes = getThreatDes(name, false);
                            } catch (Exception ex) {
                            }
                            if (threatDes != null) {
                                apkAppInfo.malwareList.add(threatDes);
                            } else {
                                // A name without a stored description makes the whole entry null,
                                // and the loop stops so that no partial list is returned.
                                apkAppInfo = null;
                                break;
                            }
                        }
                    }
                }
                return apkAppInfo;
            }
		} catch (Exception ex) {
			ex.printStackTrace();
			LoggerUtils.v("avscan", ex.getMessage());
		} finally {
            // Runs on every path, including the early returns inside the loop.
            if (appinfoCursor != null) {
                LoggerUtils.v("avscan", "mDB.query5");
                appinfoCursor.close();
            }
        }
        LoggerUtils.v("avscan", "mDB.query6");
        return null;
	}

	/**
	 * Unlike queryAppInfo, this method lets query exceptions reach the caller; queryAppInfo
	 * catches them for each name.
	 */
	public ThreatDes getThreatDes(String name, boolean isCache) {
		Cursor cursor = null;
		String selection = "name = ?";
		String[] selectionArgs = new String[]{name};
		try {
			cursor = database.query("threatinfo", null, selection, selectionArgs, null, null,
					null);
			if (cursor != null && cursor.getCount() != 0) {
				ThreatDes threatDes = new ThreatDes();
				while (cursor.moveToNext()) {
					long insertedTime = cursor.getLong(cursor.getColumnIndex("insert_time"));
					if ((System.currentTimeMillis() - insertedTime > CommonConst.CACHE_TIMEOUT) && isCache) {
						return null;
					}
					threatDes.name = cursor.getString(cursor.getColumnIndex("name"));
					threatDes.description = cursor.getString(cursor.getColumnIndex("description"));
					threatDes.rating = cursor.getString(cursor.getColumnIndex("rating"));
					String risks = cursor.getString(cursor.getColumnIndex("risk"));
					String privacies = cursor.getString(cursor.getColumnIndex("privacy"));
					// risk and privacy are comma-joined lists; a null or empty column leaves the
					// matching list untouched.
					if (!TextUtils.isEmpty(risks)) {
						String[] risksArray = risks.split(",");
						for (String risk : risksArray) {
							threatDes.risk.add(risk);
						}
					}
					if (!TextUtils.isEmpty(privacies)) {
						String[] privaciesArray = privacies.split(",");
						for (String privacy : privaciesArray) {
							threatDes.privacy.add(privacy);
						}
					}
				}
				return threatDes;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * save
	 */
	public synchronized void saveAppInfo(AppInfo appInfo) {
		if (appInfo == null) {
			return;
		}
		String insertTime = String.valueOf(System.currentTimeMillis());
		ContentValues cv = new ContentValues();
		String names = "";
		// Example: names [x, y] build "x,y,", and the trailing comma is then cut to give "x,y"; an
		// empty list stores "".
		for (String name : appInfo.malwareNames) {
			names = names + name + ",";
		}
		if (!TextUtils.isEmpty(names)) {
			names = names.substring(0, names.length() - 1);
		}
		cv.put("md5", appInfo.md5);
		cv.put("sha1", appInfo.sigSHA1);
		cv.put("appPackName", appInfo.appPackName);
		cv.put("apkPath", appInfo.apkPath);
		cv.put("apkVersion", appInfo.apkVersion);
		cv.put("appLevel", appInfo.appLevel);
		cv.put("malwarenames", names);
		cv.put("insert_time", insertTime);
		String whereClause = "md5 = ?";
		String[] whereArgs = new String[]{appInfo.md5};

		Cursor cursor = null;
		try {
			// Looking up an existing md5 row decides between insert and update, so saving again
			// replaces the fields and resets insert_time.
			cursor = database.query("appinfo", null, whereClause, whereArgs, null, null, null);
			if (cursor == null || cursor.getCount() == 0) {
				database.insert("appinfo", null, cv);
			} else {
				database.update("appinfo", cv, whereClause, whereArgs);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		// Threat rows are written after the app row, and a failed one is skipped so the rest are
		// still saved; queryAppInfo reads the app as null if any of them is missing.
		for (ThreatDes threatDes : appInfo.malwareList) {
			try {
				saveThreatDes(threatDes);
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Uses the same query-then-insert-or-update pattern, keyed by name, but without a catch, so
	 * database errors reach the caller, which saveAppInfo swallows per threat.
	 */
	public synchronized void saveThreatDes(ThreatDes threatDes) {
		ContentValues cv = new ContentValues();
		String whereClause = "name = ?";
		String[] whereArgs = new String[]{threatDes.name};
		String risks = "";
		String privacies = "";
		for (String risk : threatDes.risk) {
			risks = risks + risk + ",";
		}
		for (String privacy : threatDes.privacy) {
			privacies = privacies + privacy + ",";
		}
		if (!TextUtils.isEmpty(risks)) {
			risks = risks.substring(0, risks.length() - 1);
		}
		if (!TextUtils.isEmpty(privacies)) {
			privacies = privacies.substring(0, privacies.length() - 1);
		}
		cv.put("name", threatDes.name);
		cv.put("description", threatDes.description);
		cv.put("rating", threatDes.rating);
		cv.put("risk", risks);
		cv.put("privacy", privacies);
		cv.put("insert_time", System.currentTimeMillis());

		Cursor cursor = null;
		try {
			cursor = database.query("threatinfo", null, whereClause, whereArgs, null, null, null);
			if (cursor == null || cursor.getCount() == 0) {
				database.insert("threatinfo", null, cv);
			} else {
				database.update("threatinfo", cv, whereClause, whereArgs);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

}
