/*
 * Stand-in of the WeChat SDK's API (WeChat is another app on the phone; no registry serves this
 * package). The app-level operations are the project's own IQuizAPI.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.soldara.IQuizAPI;

public interface IWXAPI extends IQuizAPI {
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

	boolean sendReq(BaseReq req);
}
