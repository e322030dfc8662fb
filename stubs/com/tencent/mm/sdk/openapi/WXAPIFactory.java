/*
 * Stand-in of the WeChat SDK's factory. WeChat is the package com.tencent.mm on the phone: the API
 * asks the PackageManager for it, hands requests to it as Intents and reads its answers from the
 * Intents that it sends back.
 */
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class WXAPIFactory {
	public static final String WECHAT_PACKAGE = "com.tencent.mm";
	public static final String ACTION_SEND = "com.tencent.mm.action.SEND_MESSAGE";
	public static final String EXTRA_APP_ID = "appId";
	public static final String EXTRA_TRANSACTION = "transaction";
	public static final String EXTRA_SCENE = "scene";
	public static final String EXTRA_THUMB_DATA = "thumbData";
	public static final String EXTRA_IMAGE_DATA = "imageData";
	public static final String EXTRA_IMAGE_URL = "imageUrl";
	public static final String EXTRA_ERR_CODE = "errCode";

	/**
	 * The WeChat SDK can check the signature of the installed WeChat when checkSignature is true;
	 * this stub ignores that argument.
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new WXApi(context.getApplicationContext(), appId);
	}

	private static class WXApi implements IWXAPI {
		private final Context mContext;
		private String mAppId;

		WXApi(Context context, String appId) {
			mContext = context;
			mAppId = appId;
		}

		private PackageInfo wechat() {
			try {
				return mContext.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
			} catch (PackageManager.NameNotFoundException e) {
				return null;
			}
		}

		@Override
		public boolean isWXAppInstalled() {
			return wechat() != null;
		}

		/**
		 * This stub counts any installed WeChat as supporting the API, whereas the SDK compares
		 * WeChat's supported API version.
		 */
		@Override
		public boolean isWXAppSupportAPI() {
			return isWXAppInstalled();
		}

		@Override
		public int getWXAppSupportAPI() {
			PackageInfo info = wechat();
			return info == null ? 0 : info.versionCode;
		}

		@Override
		public boolean openWXApp() {
			Intent launch = mContext.getPackageManager().getLaunchIntentForPackage(WECHAT_PACKAGE);
			return launch != null && start(launch);
		}

		@Override
		public boolean registerApp(String appId) {
			if (!isWXAppInstalled()) {
				return false;
			}
			mAppId = appId;
			return true;
		}

		@Override
		public void unregisterApp() {
			mAppId = null;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (!isWXAppInstalled()) {
				return false;
			}
			Intent intent = new Intent(ACTION_SEND).setPackage(WECHAT_PACKAGE);
			intent.putExtra(EXTRA_APP_ID, mAppId);
			intent.putExtra(EXTRA_TRANSACTION, req.transaction);
			if (req instanceof SendMessageToWX.Req) {
				SendMessageToWX.Req send = (SendMessageToWX.Req) req;
				intent.putExtra(EXTRA_SCENE, send.scene);
				if (send.message != null) {
					intent.putExtra(EXTRA_THUMB_DATA, send.message.thumbData);
					if (send.message.mediaObject != null) {
						intent.putExtra(EXTRA_IMAGE_DATA, send.message.mediaObject.imageData);
						intent.putExtra(EXTRA_IMAGE_URL, send.message.mediaObject.imageUrl);
					}
				}
			}
			return start(intent);
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			Bundle extras = intent == null ? null : intent.getExtras();
			if (extras == null) {
				return false;
			}
			if (extras.containsKey(EXTRA_ERR_CODE)) {
				BaseResp resp = new BaseResp();
				resp.errCode = extras.getInt(EXTRA_ERR_CODE);
				handler.onResp(resp);
			} else {
				BaseReq req = new BaseReq();
				req.transaction = extras.getString(EXTRA_TRANSACTION);
				handler.onReq(req);
			}
			return true;
		}

		private boolean start(Intent intent) {
			try {
				mContext.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				return true;
			} catch (ActivityNotFoundException e) {
				return false;
			}
		}
	}
}
