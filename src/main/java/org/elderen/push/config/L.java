package org.elderen.push.config;

import android.util.Log;

/**
 * The push library's log: silent until enableLogging() is called.
 */
public final class L {

	private static final String TAG = "ElderenPush";
	private static volatile boolean enabled = false;

	private L() {
	}

	public static void enableLogging() {
		enabled = true;
	}

	public static void d(String msg) {
		if (enabled) {
			Log.d(TAG, msg);
		}
	}
}
