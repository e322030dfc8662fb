/*
 * Stand-in of the KTPlay social SDK, an outside service that is not rebuilt: it only logs what the
 * game asks of it.
 */
package com.ktplay.open;

import android.app.Activity;
import android.util.Log;

public class KTPlay {
	private static final String TAG = "KTPlay";

	public static void startWithAppKey(Activity activity, String appKey, String appSecret) {
		Log.d(TAG, "startWithAppKey " + appKey);
	}

	public static void onPause(Activity activity) {
		Log.d(TAG, "onPause");
	}

	public static void onResume(Activity activity) {
		Log.d(TAG, "onResume");
	}
}
