/*
 * Gathers device traits as short strings or flags: whether external storage is removable, the JVM
 * HTTP proxy host, a sorted list and CRC32 digest of the font names under /system/fonts, the
 * WebView user agent fetched through UserAgentCache, and compact summaries of the first few rows
 * of the internal and external MediaStore audio, image and video tables. Every public method
 * catches any Throwable, reports it through DeviceReportUtil.logException and returns 0 or a null
 * or partial value instead of throwing. The six media methods share one pattern, which ends in
 * padWithSeparators and closeCursor.
 */
package com.baidu.tvshield.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.baidu.tvshield.core.util.CryptoUtils;
import com.baidu.tvshield.core.util.DeviceReportUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;

public class DeviceInfoHelper {
	
	/**
	 * Returns 1 when the primary external storage is removable and 0 when it is not or when the
	 * check throws.
	 */
	@SuppressLint("NewApi")
	public static int getExternalStorageRemovable( final Context context ) {
		int result = 0;
		try {
			result = Environment.isExternalStorageRemovable()?1:0;
		} catch (Throwable e) {
			DeviceReportUtil.logException(e);
		}				
		return result;
	}

	/**
	 * Reads the JVM-wide system property instead of Android network settings; an unset or empty
	 * property gives null.
	 */
	public static String getProxyHost() {
		String proxyHost = null;
		try {
			Properties props = System.getProperties();
			String temp = props.getProperty("http.proxyHost");
			if( !TextUtils.isEmpty(temp) ) {
				proxyHost = temp;
			}
		} catch (Throwable e) {
			DeviceReportUtil.logException(e);
		}
		return proxyHost;
	}

	/**
	 * Returns null rather than an empty list when the font directory is missing, holds no usable
	 * names, or reading it throws.
	 */
	public static List<String> listSystemFonts() {
		List<String> result = new ArrayList<String>();
		try {
			File file = new File("/system/fonts/");
			if( null != file && file.exists() ) {
				// If listFiles returns null, the for-each throws and the catch turns the result
				// into null.
				File[] ffs = file.listFiles();
				for (File f : ffs) {
					if(null == f) {
						continue;
					}
					String n = f.getName();
					if (!TextUtils.isEmpty(n)) {
						// Font name without its file extension
						String fn = n.indexOf(".") < 0 ? n : n.substring(0, n.indexOf("."));
						// The contains check removes duplicates, so "Roboto.ttf" and "Roboto.otf"
						// both become the single entry "Roboto"; a name such as "Noto.CJK.ttc" is
						// cut at its first dot to "Noto".
						if (!result.contains(fn)) {
							result.add(fn);
						}
					}
				}
			} else {
				return null;
			}
			
			if (null != result && result.size() > 0) {
				// The sort gives ascending natural string order, so the list and the digest built
				// from it do not depend on the order in which listFiles returns entries.
				Collections.sort(result, new Comparator<Object>() {
					public int compare(Object o1, Object o2) {
						return compareNames((String) o1, (String) o2);
					}
	
					public int compareNames(String left, String right) {
						if (left.compareTo(right) > 0)
							return 1;
						if (left.compareTo(right) < 0)
							return -1;
						return 0;
					}
				});
			} else {
				return null;
			}
		} catch (Throwable e) {
			DeviceReportUtil.logException(e);
			result = null;
		}
		return result;
	}

	/**
	 * Joins the sorted font names with no separator and returns their CRC32 hex string; for
	 * example, ["A", "Roboto"] is hashed as "ARoboto".
	 */
	public static String getSystemFontNames() {
		String result = null;
		StringBuffer joined = null;
		try {
			List<String> fontNames = listSystemFonts();
			if(null != fontNames && fontNames.size() > 0 ) {
				joined = new StringBuffer();
				for( String n : fontNames ) {
					joined.append(n);
				}
				if(!TextUtils.isEmpty(joined)) {
					result = CryptoUtils.crc32Hex(joined.toString());
				}
			}
		} catch (Throwable e) {
			DeviceReportUtil.logException(e);
		}
		return result;
	}

	/**
	 * Posts a load request only when the cached value is empty, then reads the cache after a fixed
	 * delay. When the flag or a WebView failure stops the load, the method returns the empty
	 * string, not null.
	 */
	public static String getUserAgent( final Context context ) {
		String ua = null;
		try {
			if( TextUtils.isEmpty(UserAgentCache.getInstance(context).getUserAgentString()) ) {
				UserAgentCache.getInstance(context).requestUserAgent();
			}
			// Gives the main thread time to load the user agent
			Thread.sleep(1000);
			ua = UserAgentCache.getInstance(context).getUserAgentString();
		} catch (Throwable e) {
			DeviceReportUtil.logException(e);
		}
		return ua;
	}
	
	// Pads the value to three "::"-separated entries
	private static String padWithSeparators( String org ) {
		try {
			// For example, "a;1;10::b;2;20" splits into two entries and becomes
			// "a;1;10::b;2;20::", while a single entry "a;1;10" becomes "a;1;10::::". A null input
			// throws, and the catch returns null.
			String[] elements = org.split("::");
			if(elements.length == 2) {
				return org + "::";
			} else if(elements.length == 1) {
				return org + "::::";
			}
		} catch (Throwable e) {
			DeviceReportUtil.logException(e);
			org = null;
		}
		return org;
	}

	/**
	 * Builds "hash;dateAdded;size" entries for up to three internal audio rows, ordered by date
	 * added and then by display name, and joins them with "::".
	 */
	public static String getInternalAudioInfo( final Context ctx ) {
		String ret = null;
		Cursor cursor = null;
		try {
			Uri uri = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
			// The " limit 3" is added to the sort-order argument to ask for at most three rows.
			cursor = ctx.getContentResolver().query(uri, null, null, null,
					MediaStore.Audio.Media.DATE_ADDED + " , "
							+ MediaStore.Audio.Media.DISPLAY_NAME + " asc"
							+ " limit 3");
			// Goes on only when there are at least two rows; a null cursor or one with zero or one
			// row returns null, and the finally block still runs.
			if (cursor != null && cursor.getCount() > 1) {
				if (cursor != null && cursor.getCount() > 0) {
					StringBuffer sb = new StringBuffer();
					while (cursor.moveToNext()) {
						// Only the CRC32 of the display name is stored; a row is skipped when that
						// hash is empty.
						String name = CryptoUtils.crc32Hex(cursor
								.getString(cursor
										.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DISPLAY_NAME)));
						if(TextUtils.isEmpty(name)) {
							continue;
						}
						sb.append(name + ';'
								+ cursor.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATE_ADDED))
								+ ';'
								+ cursor.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.SIZE)));
						sb.append("::");
					}
					// The cursor is closed as soon as the rows are read; the call in the finally
					// block is then a no-op because closeCursor checks isClosed.
					closeCursor(cursor);
					if (!TextUtils.isEmpty(sb)) {
						int length = sb.length();
						// Drops the trailing "::" added after the last entry before padding.
						ret = sb.substring(0, length - "::".length());
						ret = padWithSeparators(ret);
					}
				}
			} else {
				return null;
			}
		} catch (Throwable e) {
			DeviceReportUtil.logException(e);
		} finally {
			closeCursor(cursor);
		}
		return ret;
	}
	
	/**
	 * Closes the cursor at most once and logs any failure instead of throwing, so it can be called
	 * from both the normal path and the finally block.
	 */
	private static void closeCursor(Cursor cursor) {
		try {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		} catch (Throwable e) {
			DeviceReportUtil.logException(e);
		}
	}

	/**
	 * Same steps as getInternalAudioInfo, but run on the external audio table.
	 */
	public static String getExternalAudioInfo( final Context ctx ) {
		String ret = null;
		Cursor cursor = null;
		try {
			Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			cursor = ctx.getContentResolver().query(uri, null, null, null,
					MediaStore.Audio.Media.DATE_ADDED + " , "
							+ MediaStore.Audio.Media.DISPLAY_NAME + " asc"
							+ " limit 3");
			
			if (cursor != null && cursor.getCount() > 1) {
				if (cursor != null && cursor.getCount() > 0) {
					StringBuffer sb = new StringBuffer();
					while (cursor.moveToNext()) {
						String name = CryptoUtils.crc32Hex(cursor
								.getString(cursor
										.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DISPLAY_NAME)));
						if(TextUtils.isEmpty(name)) {
							continue;
						}
						sb.append(name + ';'
								+ cursor.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATE_ADDED))
								+ ';'
								+ cursor.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.SIZE)));
						sb.append("::");
					}
					closeCursor(cursor);
					if (!TextUtils.isEmpty(sb)) {
						int length = sb.length();
						ret = sb.substring(0, length - "::".length());
						ret = padWithSeparators(ret);
					}
				}
			} else {
				return null;
			}
		} catch (Throwable e) {
			DeviceReportUtil.logException(e);
		} finally {
			closeCursor(cursor);
		}
		return ret;
	}

	/**
	 * Same pattern for internal images: up to three "hash;dateAdded;size" entries joined by "::"
	 * and padded, or null with fewer than two rows.
	 */
	public static String getInternalImageInfo( final Context ctx ) {
		String ret = null;
		Cursor cursor = null;
		try {
			Uri uri = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
			cursor = ctx.getContentResolver().query(uri, null, null, null,
					MediaStore.Images.Media.DATE_ADDED + " , "
							+ MediaStore.Images.Media.DISPLAY_NAME + " asc"
							+ " limit 3");
			
			if (cursor != null && cursor.getCount() > 1) {
				if (cursor != null && cursor.getCount() > 0) {
					StringBuffer sb = new StringBuffer();
					while (cursor.moveToNext()) {
						String name = CryptoUtils.crc32Hex(cursor
								.getString(cursor
										.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DISPLAY_NAME)));
						if(TextUtils.isEmpty(name)) {
							continue;
						}
						sb.append(name + ';'
								+ cursor.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_ADDED))
								+ ';'
								+ cursor.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.SIZE)));
								sb.append("::");
					}
					closeCursor(cursor);
					if (!TextUtils.isEmpty(sb)) {
						int length = sb.length();
						ret = sb.substring(0, length - "::".length());
						ret = padWithSeparators(ret);
					}
				}
			} else {
				return null;
			}
		} catch (Throwable e) {
			DeviceReportUtil.logException(e);
		} finally {
			closeCursor(cursor);
		}
		return ret;
	}
	
	/**
	 * Same pattern for external images.
	 */
	public static String getExternalImageInfo( final Context ctx ) {
		String ret = null;
		Cursor cursor = null;
		try {
			Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			cursor = ctx.getContentResolver().query(uri, null, null, null,
					MediaStore.Images.Media.DATE_ADDED + " , "
							+ MediaStore.Images.Media.DISPLAY_NAME + " asc"
							+ " limit 3");
			
			if (cursor != null && cursor.getCount() > 1) {
				if (cursor != null && cursor.getCount() > 0) {
					StringBuffer sb = new StringBuffer();
					while (cursor.moveToNext()) {
						String name = CryptoUtils.crc32Hex(cursor
								.getString(cursor
										.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME)));
						if(TextUtils.isEmpty(name)) {
							continue;
						}
						sb.append(name + ';'
								+ cursor.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED))
								+ ';'
								+ cursor.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.SIZE)));
						sb.append("::");
					}
					closeCursor(cursor);
					if (!TextUtils.isEmpty(sb)) {
						int length = sb.length();
						ret = sb.substring(0, length - "::".length());
						ret = padWithSeparators(ret);
					}
				}
			} else {
				return null;
			}
		} catch (Throwable e) {
			DeviceReportUtil.logException(e);
		} finally {
			closeCursor(cursor);
		}
		return ret;
	}
	
	/**
	 * Same pattern for internal video rows.
	 */
	public static String getInternalVideoInfo( final Context ctx ) {
		String ret = null;
		Cursor cursor = null;
		try {
			Uri uri = MediaStore.Video.Media.INTERNAL_CONTENT_URI;
			cursor = ctx.getContentResolver().query(uri, null, null, null,
					MediaStore.Video.Media.DATE_ADDED + " , "
							+ MediaStore.Video.Media.DISPLAY_NAME + " asc"
							+ " limit 3");
			
			if (cursor != null && cursor.getCount() > 1) {
				if (cursor != null && cursor.getCount() > 0) {
					StringBuffer sb = new StringBuffer();
					while (cursor.moveToNext()) {
						String name = CryptoUtils.crc32Hex(cursor
								.getString(cursor
										.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME)));
						if(TextUtils.isEmpty(name)) {
							continue;
						}
						sb.append(name + ';'
								+ cursor.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED))
								+ ';'
								+ cursor.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.SIZE)));
								sb.append("::");
					}
					closeCursor(cursor);
					if (!TextUtils.isEmpty(sb)) {
						int length = sb.length();
						ret = sb.substring(0, length - "::".length());
						ret = padWithSeparators(ret);
					}
				}
			} else {
				return null;
			}
		} catch (Throwable e) {
			DeviceReportUtil.logException(e);
		} finally {
			closeCursor(cursor);
		}
		return ret;
	}
	
	/**
	 * Same pattern for external video rows.
	 */
	public static String getExternalVideoInfo( final Context ctx ) {
		String ret = null;
		Cursor cursor = null;
		try {
			Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
			cursor = ctx.getContentResolver().query(uri, null, null, null,
					MediaStore.Video.Media.DATE_ADDED + " , "
							+ MediaStore.Video.Media.DISPLAY_NAME + " asc"
							+ " limit 3");
			
			if (cursor != null && cursor.getCount() > 1) {
				if (cursor != null && cursor.getCount() > 0) {
					StringBuffer sb = new StringBuffer();
					while (cursor.moveToNext()) {
						String name = CryptoUtils.crc32Hex(cursor
								.getString(cursor
										.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME)));
						if(TextUtils.isEmpty(name)) {
							continue;
						}
						sb.append(name + ';'
								+ cursor.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED))
								+ ';'
								+ cursor.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.SIZE)));
						sb.append("::");
					}
					closeCursor(cursor);
					if (!TextUtils.isEmpty(sb)) {
						int length = sb.length();
						ret = sb.substring(0, length - "::".length());
						ret = padWithSeparators(ret);
					}
				}
			} else {
				return null;
			}
		} catch (Throwable e) {
			DeviceReportUtil.logException(e);
		} finally {
			closeCursor(cursor);
		}
		return ret;
	}
}
