/*
 * Stand-in of the WeChat SDK's request: one exchange with WeChat, named by its transaction.
 */
package com.tencent.mm.sdk.openapi;

public class BaseReq {
	public String transaction;
}
