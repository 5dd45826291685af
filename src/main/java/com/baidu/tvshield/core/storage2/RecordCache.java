/*
 * Keeps key/value records in three SQLite tables (tvrts, dc, df) inside one database opened
 * through a process-wide singleton. Non-empty values are AES-encrypted with a fixed key and
 * Base64-encoded before they are inserted or updated. Reads reverse those two steps. Writes first
 * probe for an existing row with the matching has*Key method and then either update that row or
 * insert a new one. The batch savers wrap the whole probe-and-write loop in one transaction.
 * Nearly every method catches Throwable, reports it, and returns a neutral value (null, false, -1,
 * or an empty map) instead of throwing.
 */
package com.baidu.tvshield.core.storage2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Base64;

import com.baidu.tvshield.collect.ReportKeys;
import com.baidu.tvshield.core.util.AesUtil;
import com.baidu.tvshield.core.util.DeviceReportUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordCache {

	/**
	 * All three tables use the same column names: "a" holds the key and "b" holds the encrypted
	 * value.
	 */
	static final String TABLE_TVRTS = "tvrts";
	static final String COLUMN_TVRTS_KEY = "a";
	static final String COLUMN_TVRTS_VALUE = "b";
	
	static final String TABLE_DC = "dc";
	static final String COLUMN_DC_KEY = "a";
	static final String COLUMN_DC_VALUE = "b";

	static final String TABLE_DF = "df";
	static final String COLUMN_DF_KEY = "a";
	static final String COLUMN_DF_VALUE = "b";

	/**
	 * Opened once in openDatabase; if opening fails it stays null, and every later call reaches
	 * its own catch block and returns its neutral value.
	 */
	private SQLiteDatabase database;
	private SqliteHelper helper;
	
	private static RecordCache instance;
	
	private RecordCache(Context context) {
		openDatabase(context);
	}
	
    private void openDatabase(Context context) {
        try {
            helper = new SqliteHelper(context);
            database = helper.getWritableDatabase();
        } catch (Throwable e) {
            logError(e);
        }
    }

    private void logError(Throwable e) {
    	DeviceReportUtil.logException(e);
    }
    
	/**
	 * Synchronized, so concurrent first calls build only one instance; the Context passed on later
	 * calls is ignored.
	 */
	public synchronized static RecordCache getInstance(Context context) {
		if(instance == null) {
			instance = new RecordCache(context);
		}
		return instance;
	}

	/**
     * 保存映射信息到数据库
     */
    public void saveTvrtsBatch(HashMap<String, String> result) {
        if (result == null || result.size() == 0) {
            return;
        }
        try {
            //开启数据库事务，执行批量操作
            database.beginTransaction();
            for (Map.Entry<String, String> map : result.entrySet()) {
                String key = map.getKey();
                String value = map.getValue();
                
                // Only keys that ReportKeys accepts as primary keys reach the tvrts table; all
                // other entries are silently skipped. This check exists only in the tvrts batch.
                if(!ReportKeys.getInstance().isPrimaryKey(key)) {
                	continue;
                }
                
                // The tvrts table has no UNIQUE constraint on its key column, so this probe is
                // what keeps a key from gaining a second row when it is saved again.
                boolean hasKey = hasTvrtsKey(key);
                if(hasKey) {
                    updateTvrts(key, value);
                } else {
                    ContentValues values = new ContentValues();
                    values.put(COLUMN_TVRTS_KEY, key);
                    // If encryption throws, the exception is only logged and the plaintext value
                    // is inserted unchanged.
                    try {
						// Empty or null values bypass encryption and are stored as is. For
						// example, {"k": ""} inserts a row whose value is "".
						if(!TextUtils.isEmpty(value)) {
							value = Base64.encodeToString(AesUtil.encodeData(value.getBytes(), "YOUR_16_BYTE_KEY".getBytes("utf-8")), Base64.DEFAULT);
						}
					} catch (Throwable e) {
						logError(e);
					}
                    values.put(COLUMN_TVRTS_VALUE, value);
                    database.insert(TABLE_TVRTS, null, values);
                }
            }
            //标记事务成功
            database.setTransactionSuccessful();

        } catch (Throwable e) {
            logError(e);
        } finally {
            // If the loop threw before setTransactionSuccessful, endTransaction rolls back every
            // row written in this batch.
            try {
                if (database != null && database.inTransaction()) {
                    database.endTransaction();
                }
            } catch (Throwable e) {
                logError(e);
            }
        }
    }

    /**
     * 保存dc数据到数据库
     */
    public void saveDcBatch(HashMap<String, String> result) {
        if (result == null || result.size() == 0) {
            return;
        }
        try {
            //开启数据库事务，执行批量操作
            database.beginTransaction();
            for (Map.Entry<String, String> map : result.entrySet()) {
                String key = map.getKey();
                String value = map.getValue();
                boolean hasKey = hasDcKey(key);
                if(hasKey) {
                    updateDc(key, value);
                } else {
                    ContentValues values = new ContentValues();
                    values.put(COLUMN_DC_KEY, key);
                    try {
						if(!TextUtils.isEmpty(value)) {
							value = Base64.encodeToString(AesUtil.encodeData(value.getBytes(), "YOUR_16_BYTE_KEY".getBytes("utf-8")), Base64.DEFAULT);
						}
					} catch (Throwable e) {
						logError(e);
					}
                    values.put(COLUMN_DC_VALUE, value);
                    database.insert(TABLE_DC, null, values);
                }
            }
            //标记事务成功
            database.setTransactionSuccessful();

        } catch (Throwable e) {
            logError(e);
        } finally {
            try {
                if (database != null && database.inTransaction()) {
                    database.endTransaction();
                }
            } catch (Throwable e) {
                logError(e);
            }
        }
    }

	/**
     * 从映射表中查询解密后的数据
     */
    public String getTvrtsValue(String key) {

        String keyValue = null;
        Cursor cursor = null;
        try {
            cursor = database.query(TABLE_TVRTS, new String[]{COLUMN_TVRTS_KEY, COLUMN_TVRTS_VALUE},
                    COLUMN_TVRTS_KEY + "=?", new String[]{key}, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                // Only the first matching row is read; the tvrts table could hold more than one
                // row per key if rows were inserted without the prior probe.
                cursor.moveToFirst();
                keyValue = cursor.getString(cursor.getColumnIndex(COLUMN_TVRTS_VALUE));
            } else {
            	return keyValue;
            }
            
			// Reverses the write path: Base64-decode, then AES-decrypt with the same key. The
			// Base64.DEFAULT line breaks added when encoding are accepted by decode.
			try {
				if(!TextUtils.isEmpty(keyValue)) {
					byte[] data = AesUtil.decodeData(Base64.decode(keyValue, Base64.DEFAULT), "YOUR_16_BYTE_KEY".getBytes("utf-8"));
					keyValue = new String(data);
				}
			} catch (Throwable e) {
				// When decryption fails, keyValue still holds the Base64 ciphertext, and that
				// ciphertext is what gets returned.
				logError(e);
			}
        } catch (Throwable e) {
        	logError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return keyValue;
    }
    
    /**
     * Mirrors getTvrtsValue for the dc table, with the same null-on-miss and
     * ciphertext-on-decrypt-failure behaviour.
     */
    public String getDcValue(String key) {

        String keyValue = null;
        Cursor cursor = null;
        try {
            cursor = database.query(TABLE_DC, new String[]{COLUMN_DC_KEY, COLUMN_DC_VALUE},
                    COLUMN_DC_KEY + "=?", new String[]{key}, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                keyValue = cursor.getString(cursor.getColumnIndex(COLUMN_DC_VALUE));
            } else {
            	return keyValue;
            }

			try {
				if(!TextUtils.isEmpty(keyValue)) {
					byte[] data = AesUtil.decodeData(Base64.decode(keyValue, Base64.DEFAULT), "YOUR_16_BYTE_KEY".getBytes("utf-8"));
					keyValue = new String(data);
				}
			} catch (Throwable e) {
				logError(e);
			}
        } catch (Throwable e) {
        	logError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return keyValue;
    }
    
    /**
     * Returns an empty map rather than null when the table is empty or the query fails. If several
     * rows share a key, the one read last overwrites the others in the map.
     */
    public HashMap<String, String> getAllTvrts() {
		HashMap<String, String> keyValue = new HashMap<String, String>();
		Cursor cursor = null;
		try {
			cursor = database.query(TABLE_TVRTS, new String[]{
					COLUMN_TVRTS_KEY, COLUMN_TVRTS_VALUE}, null,
					null, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				// A new cursor starts before the first row, so moveToNext visits every row,
				// starting with the first.
				while (cursor.moveToNext()) {
					String key = cursor.getString(cursor.getColumnIndex(COLUMN_TVRTS_KEY));
					String value = cursor.getString(cursor.getColumnIndex(COLUMN_TVRTS_VALUE));
					
					try {
						if(!TextUtils.isEmpty(value)) {
							byte[] data = AesUtil.decodeData(Base64.decode(value, Base64.DEFAULT), "YOUR_16_BYTE_KEY".getBytes("utf-8"));
							value = new String(data);
						}
					} catch (Throwable e) {
						logError(e);
					}
					keyValue.put(key, value);
				}
			}
        } catch (Throwable e) {
        	logError(e);
        } finally {
        	if(cursor != null) {
        		cursor.close();
        	}
        }
		return keyValue;
	}
    
    /**
     * Reports true when at least one row has this key; a failed query returns false, which makes
     * the batch savers insert instead of update.
     */
    public boolean hasDcKey(String key) {

        Cursor cursor = null;
        boolean hasValue = false;
        try {
            cursor = database.query(TABLE_DC, new String[]{COLUMN_DC_KEY},
                    COLUMN_DC_KEY + "=?", new String[]{key}, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                hasValue = true;
            }
        } catch (Throwable e) {
        	logError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return hasValue;
    }
    
    /**
     * 从表信息中查询是否存在某个key对应的数据
     * @return true 表示存在， false 表示不存在
     */
    public boolean hasTvrtsKey(String key) {

        Cursor cursor = null;
        boolean hasValue = false;
        try {
            cursor = database.query(TABLE_TVRTS, new String[]{COLUMN_TVRTS_KEY},
                    COLUMN_TVRTS_KEY + "=?", new String[]{key}, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                hasValue = true;
            }
        } catch (Throwable e) {
        	logError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return hasValue;
    }
    
    /**
     * 更新映射数据
     */
    public long updateDc(String key, String value) {
        try {
            ContentValues values = new ContentValues();
            // Re-putting the key leaves it unchanged, because the WHERE clause matches the same
            // key.
            values.put(COLUMN_DC_KEY, key);
			try {
				if(!TextUtils.isEmpty(value)) {
					value = Base64.encodeToString(AesUtil.encodeData(value.getBytes(), "YOUR_16_BYTE_KEY".getBytes("utf-8")), Base64.DEFAULT);
				}
			} catch (Throwable e) {
				logError(e);
			}
            values.put(COLUMN_DC_VALUE, value);
            return database.update(TABLE_DC, values,
                    COLUMN_DC_KEY + "=?", new String[]{key});
        } catch (Throwable e) {
        	logError(e);
        }
        return -1;
    }

    /**
     * 更新映射数据
     */
    public long updateTvrts(String key, String value) {
        try {
            ContentValues values = new ContentValues();
            values.put(COLUMN_TVRTS_KEY, key);
			try {
				if(!TextUtils.isEmpty(value)) {
					value = Base64.encodeToString(AesUtil.encodeData(value.getBytes(), "YOUR_16_BYTE_KEY".getBytes("utf-8")), Base64.DEFAULT);
				}
			} catch (Throwable e) {
				logError(e);
			}
            values.put(COLUMN_TVRTS_VALUE, value);
            return database.update(TABLE_TVRTS, values,
                    COLUMN_TVRTS_KEY + "=?", new String[]{key});
        } catch (Throwable e) {
        	logError(e);
        }
        return -1;
    }
    
    /**
     * An empty or null key is ignored. Unlike the batch savers, this single write runs without an
     * explicit transaction.
     */
    public void saveDfValue(String key, String value) {
    	if(TextUtils.isEmpty(key)) {
    		return;
    	}
    	try {
			boolean hasKey = hasDfKey(key);
			if(hasKey) {
			    updateDf(key, value);
			} else {
			    ContentValues values = new ContentValues();
			    values.put(COLUMN_DF_KEY, key);
	            try {
					if(!TextUtils.isEmpty(value)) {
						value = Base64.encodeToString(AesUtil.encodeData(value.getBytes(), "YOUR_16_BYTE_KEY".getBytes("utf-8")), Base64.DEFAULT);
					}
				} catch (Exception e) {
					if(com.baidu.tvshield.core.util.Logger.debugEnabled) {
            			e.printStackTrace();
            		}
				}
			    values.put(COLUMN_DF_VALUE, value);
			    database.insert(TABLE_DF, null, values);
			}
    	} catch(Throwable e) {
    		logError(e);
    	}
    }
    
    public boolean hasDfKey(String key) {

        Cursor cursor = null;
        boolean hasValue = false;
        try {
            cursor = database.query(TABLE_DF, new String[]{COLUMN_DF_KEY},
                    COLUMN_DF_KEY + "=?", new String[]{key}, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                hasValue = true;
            }
        } catch (Throwable e) {
        	logError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return hasValue;
    }

    /**
     * 更新映射数据
     */
    public long updateDf(String key, String value) {
        try {
            ContentValues values = new ContentValues();
            values.put(COLUMN_DF_KEY, key);
			try {
				if(!TextUtils.isEmpty(value)) {
					value = Base64.encodeToString(AesUtil.encodeData(value.getBytes(), "YOUR_16_BYTE_KEY".getBytes("utf-8")), Base64.DEFAULT);
				}
			} catch (Throwable e) {
				logError(e);
			}
            values.put(COLUMN_DF_VALUE, value);
            return database.update(TABLE_DF, values,
            		COLUMN_DF_KEY + "=?", new String[]{key});
        } catch (Throwable e) {
        	logError(e);
        }
        return -1;
    }

    /**
     * Returns the number of rows deleted, which is 0 for an unknown key, or -1 if the delete
     * throws.
     */
    public long deleteDf(String key) {
        try {
            return database.delete(TABLE_DF,
            		COLUMN_DF_KEY + "=?", new String[]{key});
        } catch (Throwable e) {
        	DeviceReportUtil.logException(e);
        }
        return -1;
    }
    
    /**
     * 从df表中查询解密后的数据
     */
    public String getDfValue(String key) {

        String keyValue = null;
        Cursor cursor = null;
        try {
            cursor = database.query(TABLE_DF, new String[]{COLUMN_DF_KEY, COLUMN_DF_VALUE},
                    COLUMN_DF_KEY + "=?", new String[]{key}, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                keyValue = cursor.getString(cursor.getColumnIndex(COLUMN_DF_VALUE));
            } else {
            	return keyValue;
            }
			try {
				if(!TextUtils.isEmpty(keyValue)) {
					byte[] data = AesUtil.decodeData(Base64.decode(keyValue, Base64.DEFAULT), "YOUR_16_BYTE_KEY".getBytes("utf-8"));
					keyValue = new String(data);
				}
			} catch (Throwable e) {
				logError(e);
			}
        } catch (Throwable e) {
        	logError(e);
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Throwable e) {
            	logError(e);
            	keyValue = null;
            }
        }
        return keyValue;
    }
    
    /**
     * Returns null, not an empty list, when the table has no rows; it also returns null if the
     * query throws before the list is created.
     */
    public List<String> getDfKeys() {

        List<String> keys = null;
        Cursor cursor = null;
        try {
            cursor = database.query(TABLE_DF, new String[]{COLUMN_DF_KEY},
                    null, null, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
            	keys = new ArrayList<String>();
            	while (cursor.moveToNext()) {
					String key = cursor.getString(cursor.getColumnIndex(COLUMN_DF_KEY));
					// The contains check removes duplicate keys, at a linear scan per row; because
					// df's key column is UNIQUE, each key should already appear only once.
					if(!keys.contains(key)) {
						keys.add(key);
					}
				}
            } else {
            	return keys;
            }
        } catch (Throwable e) {
        	logError(e);
        } finally {
            try {
                if (cursor != null) {
                	cursor.close();
                }
            } catch (Throwable e) {
            	DeviceReportUtil.logException(e);
            }
        }
        return keys;
    }
    
	/**
	 * Opens "tvyrtsdb.db" at schema version 4. onCreate runs only for a fresh file and onUpgrade
	 * only when the stored version is lower.
	 */
	class SqliteHelper extends SQLiteOpenHelper {

		public SqliteHelper(Context context) {
			super(context, "tvyrtsdb.db", null, 4);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			try {
				// The tvrts key column has no UNIQUE clause, unlike dc and df, so duplicate keys
				// there are prevented only by the has-then-update logic in code.
				db.execSQL("create table if not exists " + TABLE_TVRTS
						+ "(_id integer primary key autoincrement"
						+ ", " + COLUMN_TVRTS_KEY + " text"
						+ ", " + COLUMN_TVRTS_VALUE + " text"
						+ ", c text);");
				
				db.execSQL("create table if not exists tvam(_id integer primary key autoincrement, a text UNIQUE ON CONFLICT REPLACE, b LONG default 0, c integer);");
				
				db.execSQL("create table if not exists " + TABLE_DC
						+ "(_id integer primary key autoincrement"
						+ ", " + COLUMN_DC_KEY + " TEXT UNIQUE ON CONFLICT REPLACE"
						+ ", " + COLUMN_DC_VALUE + " TEXT);");
				db.execSQL("create table if not exists " + TABLE_DF
						+ "(_id integer primary key autoincrement"
						+ ", " + COLUMN_DF_KEY + " TEXT UNIQUE ON CONFLICT REPLACE"
						+ ", " + COLUMN_DF_VALUE + " TEXT);");
			} catch(Throwable e) {
				DeviceReportUtil.logException(e);
			}
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// The upgrade adds the tvam, dc and df tables with "if not exists" and drops nothing,
			// so existing rows survive. It does not create tvrts.
			if(newVersion > oldVersion) {
				try {
					db.execSQL("create table if not exists tvam(_id integer primary key autoincrement, a text UNIQUE ON CONFLICT REPLACE, b LONG default 0, c integer);");
					db.execSQL("create table if not exists " + TABLE_DC
							+ "(_id integer primary key autoincrement"
							+ ", " + COLUMN_DC_KEY + " TEXT UNIQUE ON CONFLICT REPLACE"
							+ ", " + COLUMN_DC_VALUE + " TEXT);");
					db.execSQL("create table if not exists " + TABLE_DF
							+ "(_id integer primary key autoincrement"
							+ ", " + COLUMN_DF_KEY + " TEXT UNIQUE ON CONFLICT REPLACE"
							+ ", " + COLUMN_DF_VALUE + " TEXT);");
				} catch(Throwable e) {
					DeviceReportUtil.logException(e);
				}
			}
		}
	}

}
