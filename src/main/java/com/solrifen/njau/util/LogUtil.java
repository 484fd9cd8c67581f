package com.solrifen.njau.util;

import android.util.Log;

/**
 * App-wide logger: everything goes to logcat under the tag "njau".
 */
public class LogUtil {
	private static final String TAG = "njau";
	private static final LogUtil LOGGER = new LogUtil();

	private LogUtil() {
	}

	public static LogUtil getLogger() {
		return LOGGER;
	}

	public void d(Object msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}
