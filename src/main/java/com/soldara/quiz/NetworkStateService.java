package com.soldara.quiz;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.widget.Toast;

import com.util.UtilNetwork;

/**
 * Listens to connectivity changes while the game runs, and tells the player when the network is
 * lost while the game is in front.
 */
public class NetworkStateService extends Service {
	/** Whether the game is in front; QuizBase sets it in onResume and onPause. */
	public static boolean activityEnable = false;

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// This runs on every connectivity change. Only a change that leaves no connection
			// while the game is in front shows the toast, so a switch from Wi-Fi to mobile stays
			// silent.
			if (activityEnable && UtilNetwork.getNetWorkType(context) == UtilNetwork.NETWORK_NONE) {
				Toast.makeText(context, "网络连接已断开，请检查网络设置", Toast.LENGTH_LONG).show();
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public void onDestroy() {
		// This pairs with the register in onCreate, so the receiver lives exactly as long as the
		// service.
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound.
		return null;
	}
}
