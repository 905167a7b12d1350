/*
 * Sends debug, info and error text through one shared instance to android.util.Log under a single
 * tag, turning null or any object into text with String.valueOf first.
 */
package me.quanerex.goddess.util;

import android.util.Log;

/**
 * 程序日志，写到 android.util.Log。
 */
public class Logger {

	private static final String TAG = "goddess";

	private static Logger logger = new Logger();

	private Logger() {

	}

	public static Logger getLogger() {
		return logger;
	}

	public void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public void i(Object msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}
