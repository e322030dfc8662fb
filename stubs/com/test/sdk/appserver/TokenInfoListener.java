/*
 * Stand-in of the 360 app server's token listener.
 */
package com.test.sdk.appserver;

public interface TokenInfoListener {
	void onGotTokenInfo(TokenInfo tokenInfo);
}
