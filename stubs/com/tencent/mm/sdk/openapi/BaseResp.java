/*
 * Stand-in of the WeChat SDK's response: WeChat's answer, 0 when the request went through.
 */
package com.tencent.mm.sdk.openapi;

public class BaseResp {
	public int errCode;
}
