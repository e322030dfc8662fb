/*
 * Stand-in of the WeChat SDK's shared image: its bytes, or its URL.
 */
package com.tencent.mm.sdk.openapi;

public class WXImageObject {
	public static final int TYPE_IMAGE = 2;

	public byte[] imageData;
	public String imageUrl;

	public int type() {
		return TYPE_IMAGE;
	}
}
