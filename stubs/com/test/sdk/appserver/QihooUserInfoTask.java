/*
 * Stand-in of the game's 360 app server trading an access token for its user: a token that the
 * token stand-in gave gets its account, any other token none (null).
 */
package com.test.sdk.appserver;

import android.content.Context;

import com.qihoopay.insdk.matrix.Matrix;

public class QihooUserInfoTask extends AppServerTask {
	public static QihooUserInfoTask newInstance() {
		return new QihooUserInfoTask();
	}

	public void doRequest(Context context, String token, String appKey, final QihooUserInfoListener listener) {
		String id = TokenInfoTask.accountForToken(token);
		final QihooUserInfo userInfo = id == null ? null : new QihooUserInfo(id, Matrix.accountName(id));
		answerLater(new Runnable() {
			public void run() {
				listener.onGotUserInfo(userInfo);
			}
		});
	}
}
