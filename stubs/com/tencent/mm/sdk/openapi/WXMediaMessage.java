/*
 * Stand-in of the WeChat SDK's media message: a thumbnail and the shared object.
 */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
	public byte[] thumbData;
	public WXImageObject mediaObject;
}
