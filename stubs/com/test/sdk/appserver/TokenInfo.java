/*
 * Stand-in of the 360 app server's answer to a token request: the access token, and the user when
 * the server sends it along (this stand-in never does).
 */
package com.test.sdk.appserver;

public class TokenInfo {
	private final String mAccessToken;
	public QihooUserInfo m_user;

	public TokenInfo(String accessToken) {
		mAccessToken = accessToken;
	}

	public String getAccessToken() {
		return mAccessToken;
	}
}
