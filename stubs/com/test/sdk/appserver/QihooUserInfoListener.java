/*
 * Stand-in of the 360 app server's user listener.
 */
package com.test.sdk.appserver;

public interface QihooUserInfoListener {
	void onGotUserInfo(QihooUserInfo userInfo);

	void onGotError(int errCode);
}
