/*
 * Replacement of the Getui push demo's receiver: the push service broadcasts to it, and the client
 * id that it carries is sent to the game's handler as a message GET_CLIENTID.
 */
package com.getui.demo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

public class PushDemoReceiver extends BroadcastReceiver {
	public static final int GET_CLIENTID = 10002;
	public static final String EXTRA_ACTION = "action";
	public static final String EXTRA_CLIENT_ID = "clientid";

	public static Handler g_Handler;

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle == null || g_Handler == null) {
			return;
		}
		if (bundle.getInt(EXTRA_ACTION) == GET_CLIENTID) {
			g_Handler.sendMessage(g_Handler.obtainMessage(GET_CLIENTID, bundle.getString(EXTRA_CLIENT_ID)));
		}
	}
}
