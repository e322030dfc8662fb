/*
 * Stand-in of the Getui push SDK, a service that commands the phone from a server. It only notes
 * that the app started it; the push service's broadcasts (such as the client id) reach
 * com.getui.demo.PushDemoReceiver.
 */
package com.igexin.sdk;

import android.content.Context;
import android.util.Log;

public class PushManager {
	private static final PushManager sInstance = new PushManager();

	public static PushManager getInstance() {
		return sInstance;
	}

	public void initialize(Context context) {
		Log.d("PushManager", "initialize " + context.getPackageName());
	}
}
