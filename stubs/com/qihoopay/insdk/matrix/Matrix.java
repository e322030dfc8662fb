/*
 * Stand-in of the 360 platform's SDK (its login, account switch, pay and quit screens) and of the
 * accounts behind it. The platform is a sign-in and billing service and is not rebuilt: each screen
 * answers later on the main looper, as a screen closing would, and as for a player who has not
 * signed in and has not paid. Only a test's own call signs an account in (setAccount) or makes the
 * next payment succeed (setNextPaySucceeds).
 */
package com.qihoopay.insdk.matrix;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.test.sdk.common.QihooPayInfo;

import java.util.HashMap;
import java.util.Map;

public class Matrix {
	private static final String TAG = "Matrix";
	public static final String APP_KEY_META_DATA = "QHOPENSDK_APPKEY";

	/** The pay screen's result codes. */
	public static final int PAY_OK = 0;
	public static final int PAY_FAILED = 1;
	/** The quit screen's answer to quit. */
	public static final int QUIT = 0;

	/** A screen's answer: a result code, and for login the authorization code ("" with none). */
	public interface Callback {
		void onFinished(int code, String data);
	}

	private static String sAccountId;
	private static String sAccountName;
	private static boolean sNextPaySucceeds;
	private static int sCodeCount;
	private static final Map<String, String> sCodeAccounts = new HashMap<String, String>();

	/** Signs an account in, or out with a null id. For tests only. */
	public static void setAccount(String id, String name) {
		sAccountId = id;
		sAccountName = name;
	}

	/** Makes the next payment succeed. For tests only. */
	public static void setNextPaySucceeds(boolean succeeds) {
		sNextPaySucceeds = succeeds;
	}

	public static String getAppKey(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			return metaData == null ? null : metaData.getString(APP_KEY_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	private static void answer(final Callback callback, final int code, final String data) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.onFinished(code, data);
			}
		});
	}

	/** The login screen: an authorization code for the signed-in account, "" with none. */
	public static void login(Context context, boolean isLandscape, boolean isBgTransparent, Callback callback) {
		if (sAccountId == null) {
			answer(callback, -1, "");
			return;
		}
		String code = "code" + (++sCodeCount);
		sCodeAccounts.put(code, sAccountId);
		answer(callback, 0, code);
	}

	/** The account switch screen: answers as the login screen does for the account now signed in. */
	public static void switchAccount(Context context, boolean isLandscape, boolean isBgTransparent, Callback callback) {
		login(context, isLandscape, isBgTransparent, callback);
	}

	/** The pay screen: a failure code, unless a test made this payment succeed. */
	public static void pay(Context context, QihooPayInfo payInfo, boolean isLandscape, boolean isBgTransparent,
			Callback callback) {
		Log.d(TAG, "pay " + payInfo.getAppOrderId() + ": " + payInfo.getMoneyAmount() + " fen for "
				+ payInfo.getProductId() + " by " + payInfo.getQihooUserId());
		int code = sNextPaySucceeds ? PAY_OK : PAY_FAILED;
		sNextPaySucceeds = false;
		answer(callback, code, "");
	}

	/** The quit screen: answers quit. */
	public static void quit(Context context, boolean isLandscape, Callback callback) {
		answer(callback, QUIT, "");
	}

	/** The account that an authorization code was given for, or null. */
	public static String accountForCode(String code) {
		return sCodeAccounts.get(code);
	}

	/** The name of the signed-in account with that id, or null. */
	public static String accountName(String id) {
		return id != null && id.equals(sAccountId) ? sAccountName : null;
	}
}
