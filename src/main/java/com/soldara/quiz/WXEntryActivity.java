/*
 * Receives WeChat SDK results by intent through the shared IWXAPI held in QuizBase.api. onCreate
 * and onNewIntent both pass their intent to handleIntent, which calls back onReq or onResp. onResp
 * calls QuizBase.keepNet(0), reports the outcome to native code on the GL thread, then finishes
 * the activity.
 */
package com.soldara.quiz;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		api = QuizBase.api;
		// QuizBase.api must be assigned before this activity starts, or this call throws
		// NullPointerException.
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent current with the newest intent.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		Toast.makeText(this, "!!!!!", Toast.LENGTH_LONG).show();
	}

	@Override
	public void onResp(BaseResp resp) {
		QuizBase.keepNet(0);
		Log.w("Quiz", "WxEntryActivity: errCode=" + resp.errCode);
		// Only errCode 0 counts as success; any other code reports WxFailed.
		if (resp.errCode == 0) {
			// The native call runs later on the GL thread, and finish does not wait for it.
			QuizBase.context.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					Log.w("Quiz", "runOnGLThread: WxOK");
					WxOK();
				}
			});
			finish();
		} else {
			QuizBase.context.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					Log.w("Quiz", "runOnGLThread: WxFailed");
					WxFailed();
				}
			});
			finish();
		}
	}

	// Native callbacks reporting the WeChat result to the game
	private static native void WxOK();

	private static native void WxFailed();

}
