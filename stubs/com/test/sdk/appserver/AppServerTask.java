/*
 * Stand-in of the game's 360 app server: an answer comes later on the main looper, as a network
 * reply would, unless the request is cancelled first.
 */
package com.test.sdk.appserver;

import android.os.Handler;
import android.os.Looper;

abstract class AppServerTask {
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private Runnable mPending;

	protected void answerLater(Runnable answer) {
		doCancel();
		mPending = answer;
		mHandler.post(answer);
	}

	public void doCancel() {
		if (mPending != null) {
			mHandler.removeCallbacks(mPending);
			mPending = null;
		}
	}
}
