/*
 * Logging hooks with empty bodies, so every call does nothing.
 */
package com.baidu.tvshield.rule;

public class DebugLog {
	public static void logInfo(String msg) {
	}

	public static void logError(Throwable t) {
	}

	public static void logWarn(String msg) {
	}

}
