package com.soldara.quiz;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.util.UtilNetwork;

/**
 * Asks Android's LocationManager for one position fix, from the provider that
 * QuizBase.isLocationServicesEnabled checks (network on Wi-Fi, else GPS), and hands it to QuizBase.
 */
public class BDLocationUtil {
	public void CreateBDLocationClient(final QuizBase client) {
		LocationManager manager = (LocationManager) client.getSystemService(Context.LOCATION_SERVICE);
		// This choice must match the provider that isLocationServicesEnabled checks. Wi-Fi picks
		// the network provider; mobile or no connection picks GPS.
		String provider = UtilNetwork.getNetWorkType(client) == UtilNetwork.NETWORK_WIFI
				? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
		// This asks for one fix only, delivered on the main looper, so updateLocation runs on the
		// UI thread. If no fix comes, it is never called.
		manager.requestSingleUpdate(provider, new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				client.updateLocation(location.getLatitude(), location.getLongitude());
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		}, Looper.getMainLooper());
	}
}
