/*
 * Stand-in of the game's 360 app server trading an authorization code for an access token: a code
 * that the 360 stand-in gave gets a token for its account, any other code none (null).
 */
package com.test.sdk.appserver;

import android.content.Context;

import com.qihoopay.insdk.matrix.Matrix;

import java.util.HashMap;
import java.util.Map;

public class TokenInfoTask extends AppServerTask {
	private static final Map<String, String> sTokenAccounts = new HashMap<String, String>();
	private static int sTokenCount;

	public static TokenInfoTask newInstance() {
		return new TokenInfoTask();
	}

	/** The account that a token was given for, or null. */
	static String accountForToken(String token) {
		return sTokenAccounts.get(token);
	}

	public void doRequest(Context context, String code, String appKey, final TokenInfoListener listener) {
		String account = Matrix.accountForCode(code);
		final TokenInfo tokenInfo;
		if (account == null) {
			tokenInfo = null;
		} else {
			String token = "token" + (++sTokenCount);
			sTokenAccounts.put(token, account);
			tokenInfo = new TokenInfo(token);
		}
		answerLater(new Runnable() {
			public void run() {
				listener.onGotTokenInfo(tokenInfo);
			}
		});
	}
}
