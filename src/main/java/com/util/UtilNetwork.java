/*
 * Maps the active connection to one of three codes. A missing connectivity service, no active
 * network, or a network that is not connected each give NETWORK_NONE. Wi-Fi gives NETWORK_WIFI,
 * and every other connected type gives NETWORK_MOBILE.
 */
package com.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class UtilNetwork {
	public static final int NETWORK_NONE = 0;
	public static final int NETWORK_MOBILE = 1;
	public static final int NETWORK_WIFI = 3;

	/** The active connection's type: NETWORK_NONE, NETWORK_WIFI, or NETWORK_MOBILE for any other. */
	public static int getNetWorkType(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return NETWORK_NONE;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_WIFI : NETWORK_MOBILE;
	}
}
