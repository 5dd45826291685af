/*
 * Forwards byte transforms to an FI instance that is looked up by reflection on every call, so
 * nothing here links to the ac package at compile time.
 */
package com.baidu.tvshield.rule;

import com.baidu.tvshield.ac.FI;

public class FiBridge {

	/**
	 * Returns null when getInstance yields null, but returns data unchanged when loading, invoking
	 * or the transform throws. The other three methods follow the same rules.
	 */
	public static byte[] encodeViaFi(byte[] data, byte[] key) {
		try {
			Class<?> f = Class.forName("com.baidu.tvshield.ac.F");
			FI fi = (FI)f.getDeclaredMethod("getInstance").invoke(f);
			if (null == fi)
				return null;
			return fi.ae(data, key);
		} catch (Throwable t) {
			DebugLog.logError(t);
		}
		return data;
	}

	public static byte[] decodeViaFi(byte[] data, byte[] key) {
		try {
			Class<?> f = Class.forName("com.baidu.tvshield.ac.F");
			FI fi = (FI)f.getDeclaredMethod("getInstance").invoke(f);
			if (null == fi)
				return null;
			return fi.ad(data, key);
		} catch (Throwable t) {
			DebugLog.logError(t);
		}
		return data;
	}

	public static byte[] reencodeViaFi(byte[] data, byte[] key) {
		try {
			Class<?> f = Class.forName("com.baidu.tvshield.ac.F");
			FI fi = (FI)f.getDeclaredMethod("getInstance").invoke(f);
			if (null == fi)
				return null;
			return fi.re(data, key);
		} catch (Throwable t) {
			DebugLog.logError(t);
		}
		return data;
	}

	public static byte[] redecodeViaFi(byte[] data, byte[] key) {
		try {
			Class<?> f = Class.forName("com.baidu.tvshield.ac.F");
			FI fi = (FI)f.getDeclaredMethod("getInstance").invoke(f);
			if (null == fi)
				return null;
			return fi.rd(data, key);
		} catch (Throwable t) {
			DebugLog.logError(t);
		}
		return data;
	}
}
