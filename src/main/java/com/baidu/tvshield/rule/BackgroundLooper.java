/*
 * Supplies one shared Looper running on a background-priority HandlerThread.
 */
package com.baidu.tvshield.rule;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public final class BackgroundLooper {
	private HandlerThread thread;
	private Handler handler;
	private BackgroundLooper() {
		thread = new HandlerThread("aw_t", android.os.Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();
		handler = new Handler(thread.getLooper());
	}
	/**
	 * Built eagerly when the class initialises, so the thread starts on the first getLooper call
	 * and is never quit here.
	 */
	private static final BackgroundLooper instance = new BackgroundLooper();
	public static Looper getLooper() {
		return instance.handler.getLooper();
	}
}
