/*
 * Stand-in of the 360 app server's user: its id and name.
 */
package com.test.sdk.appserver;

import android.text.TextUtils;

public class QihooUserInfo {
	private final String mId;
	private final String mName;

	public QihooUserInfo(String id, String name) {
		mId = id;
		mName = name;
	}

	public String getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}

	public boolean isValid() {
		return !TextUtils.isEmpty(mId);
	}
}
