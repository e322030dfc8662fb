/*
 * Exercises QuizBase's static device helpers on a launched Quiz. It covers screen and network
 * state, location, the settings and SMS screens, files, contacts, system properties, vibration,
 * package and meta-data lookups, the Wi-Fi MAC address and NetworkStateService. The connect and
 * providers helpers change Robolectric's connectivity and location shadows, so one test can walk
 * through several device states in turn. Results sent to the engine are read from the game log,
 * and screens opened for a result are answered through ShadowActivity.
 */
package com.soldara.quiz;

import static com.soldara.GameHost.gameLog;
import static com.soldara.GameHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.Settings;

import com.soldara.GameHost;
import com.soldara.PhoneProvider;
import com.soldara.genius.Quiz;

import java.io.File;
import java.io.IOException;

import org.cocos2dx.lib.QuizUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class DeviceServicesTest {
	private ActivityController<Quiz> controller;
	private Quiz quiz;

	@Before
	public void launch() {
		controller = GameHost.launch();
		quiz = controller.get();
	}

	/**
	 * A null type clears the active network, which UtilNetwork reads as no connection. Any other
	 * type becomes a connected network of that type.
	 */
	private void connect(Integer type) {
		ConnectivityManager manager = (ConnectivityManager) quiz.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/**
	 * Enables or disables the network and GPS providers independently, so each combination can be
	 * set.
	 */
	private void providers(boolean network, boolean gps) {
		LocationManager manager = (LocationManager) quiz.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, network);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
	}

	@Test
	public void screenOffAndOnReachTheEngine() {
		// Real screen broadcasts sent through the activity must reach the engine. Screen-off
		// clears the GL view's mScreenOn and logs false, and screen-on sets mScreenOn back.
		quiz.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle();
		assertFalse(quiz.getGLSurfaceView().mScreenOn);
		assertTrue(gameLog().contains("nativeOnScreenChanged false"));
		quiz.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		idle();
		assertTrue(quiz.getGLSurfaceView().mScreenOn);
	}

	@Test
	public void checkNetByConnection() {
		connect(ConnectivityManager.TYPE_WIFI);
		// checkNet returns 3, 1 and 0, the NETWORK_WIFI, NETWORK_MOBILE and NETWORK_NONE values,
		// for Wi-Fi, mobile and no connection.
		assertEquals(3, QuizBase.checkNet(0));
		connect(ConnectivityManager.TYPE_MOBILE);
		assertEquals(1, QuizBase.checkNet(0));
		connect(null);
		assertEquals(0, QuizBase.checkNet(0));
	}

	@Test
	public void locationServicesByNetworkAndProvider() {
		// Location counts as enabled only when the provider matching the connection is on: the
		// network provider on Wi-Fi, GPS on mobile. The other provider alone does not count, and
		// requestGetLocation refuses when this check fails.
		connect(ConnectivityManager.TYPE_WIFI);
		providers(true, false);
		assertTrue(QuizBase.isLocationServicesEnabled());
		providers(false, true);
		assertFalse(QuizBase.isLocationServicesEnabled());
		connect(ConnectivityManager.TYPE_MOBILE);
		assertTrue(QuizBase.isLocationServicesEnabled());
		providers(true, false);
		assertFalse(QuizBase.isLocationServicesEnabled());
		assertFalse(QuizBase.requestGetLocation());
	}

	@Test
	public void locationFixReachesTheGame() {
		// Location permissions are granted before the request. The simulated fix is then delivered
		// to the pending request, and its latitude and longitude must reach the game log.
		shadowOf(quiz.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		connect(ConnectivityManager.TYPE_WIFI);
		providers(true, false);
		assertTrue(QuizBase.requestGetLocation());
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(39.9042);
		fix.setLongitude(116.4074);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		LocationManager manager = (LocationManager) quiz.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).simulateLocation(fix);
		idle();
		assertTrue(gameLog().contains("respondCoordinateSucceeded 39.9042 116.4074"));
	}

	@Test
	public void locationSettingsOpenOnceUntilAnswerOrResume() {
		// openLocationServices opens the location settings screen once. Later calls open nothing
		// until that screen's result comes back or the activity passes through pause and resume;
		// either one allows a new open.
		ShadowActivity activity = shadowOf(quiz);
		assertTrue(QuizBase.openLocationServices());
		ShadowActivity.IntentForResult settings = activity.getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
		QuizBase.openLocationServices();
		assertNull(activity.getNextStartedActivityForResult());
		activity.receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
		QuizBase.openLocationServices();
		assertTrue(activity.getNextStartedActivityForResult() != null);
		controller.pause().resume();
		QuizBase.openLocationServices();
		assertTrue(activity.getNextStartedActivityForResult() != null);
	}

	@Test
	public void filesInFolderAndRemovingATree() throws IOException {
		// Builds a folder with two files at the top and one file two levels down.
		// getFilenamesInFolder lists only the top-level files, each followed by ";", in either
		// order, and a missing folder gives "". removeFolder deletes the whole tree and returns
		// "".
		File folder = new File(quiz.getFilesDir(), "quiz");
		File sub = new File(folder, "level/deeper");
		assertTrue(sub.mkdirs());
		assertTrue(new File(folder, "a.png").createNewFile());
		assertTrue(new File(folder, "b.png").createNewFile());
		assertTrue(new File(sub, "c.png").createNewFile());
		String names = QuizBase.getFilenamesInFolder(folder.getPath());
		assertTrue(names.equals("a.png;b.png;") || names.equals("b.png;a.png;"));
		assertEquals("", QuizBase.getFilenamesInFolder(new File(folder, "missing").getPath()));

		assertEquals("", QuizBase.removeFolder(folder.getPath()));
		assertFalse(folder.exists());
	}

	/** Stands for the phone's contacts provider. */
	public static class PhoneContacts extends PhoneProvider {
		/**
		 * Answers every query with the asked columns, but adds rows only for the phone-number URI.
		 * getAddressBooksInfos must therefore query that URI to get the two entries, each joined
		 * as "name,number;" in cursor order.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
				cursor.addRow(new Object[] { "张三", "13800000001" });
				cursor.addRow(new Object[] { "李四", "13800000002" });
			}
			return cursor;
		}
	}

	@Test
	public void addressBookListsThePhonesContacts() {
		// Registers PhoneContacts under the contacts authority, so the content resolver sends the
		// game's query to it.
		Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
		assertEquals("张三,13800000001;李四,13800000002;", QuizBase.getAddressBooksInfos());
	}

	@Test
	public void smsComposerAnswerReachesTheGame() {
		// doSendSMSTo opens the SMS composer for a result, with an smsto: URI and the body in the
		// sms_body extra. Even a cancelled answer resumes the network with keepNet 0 and then
		// calls the game back.
		assertEquals(1, QuizBase.doSendSMSTo("10086", "来答题"));
		ShadowActivity.IntentForResult sms = shadowOf(quiz).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_SENDTO, sms.intent.getAction());
		assertEquals(Uri.parse("smsto:10086"), sms.intent.getData());
		assertEquals("来答题", sms.intent.getStringExtra("sms_body"));
		shadowOf(quiz).receiveResult(sms.intent, Activity.RESULT_CANCELED, null);
		int resumed = gameLog().indexOf("keepNet 0");
		assertEquals("nativeSendSMSCB", gameLog().get(resumed + 1));
	}

	@Test
	public void systemProperties() {
		// Each key maps to a Build value or a fixed answer, and an unknown key gives "".
		assertEquals(Build.MODEL, QuizBase.getSystemProperties("DeviceType"));
		assertEquals("android", QuizBase.getSystemProperties("osname"));
		assertEquals(Build.VERSION.RELEASE, QuizBase.getSystemProperties("OSVersion"));
		assertEquals("35", QuizBase.getSystemProperties("OSVersionNO"));
		assertEquals("0", QuizBase.getSystemProperties("LowOS"));
		assertEquals("", QuizBase.getSystemProperties("Unknown"));

		// initLowOS is checked with the Build model changed and QuizUtils.LowOS set to 1. The
		// finally block puts LowOS back to 0 because the field is static and would otherwise carry
		// into other tests.
		ShadowBuild.setModel("GT-S5830i");
		QuizUtils.LowOS = 1;
		try {
			assertEquals("36", QuizBase.getSystemProperties("initLowOS"));
		} finally {
			QuizUtils.LowOS = 0;
		}
		// The activity's launch must also have started NetworkStateService.
		Intent service = shadowOf(quiz.getApplication()).getNextStartedService();
		assertEquals(NetworkStateService.class.getName(), service.getComponent().getClassName());
	}

	@Test
	public void vibrationPackagesMetaDataAndMacAddress() {
		// mobileVibrate vibrates for 200 ms. checkApkExist is true only for an installed package
		// name. getAppKeyImp reads a manifest meta-data value and gives "" for a missing key or a
		// null context. macaddress reads the Wi-Fi connection info.
		assertTrue(QuizBase.mobileVibrate());
		assertEquals(200, shadowOf((Vibrator) quiz.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

		assertTrue(QuizBase.checkApkExist(quiz, quiz.getPackageName()));
		assertFalse(QuizBase.checkApkExist(quiz, "com.example.missing"));
		assertFalse(QuizBase.checkApkExist(quiz, ""));

		assertEquals("YOUR_PUSH_APPID", QuizBase.getAppKeyImp(quiz, "PUSH_APPID"));
		assertEquals("", QuizBase.getAppKeyImp(quiz, "MISSING_KEY"));
		assertEquals("", QuizBase.getAppKeyImp(null, "PUSH_APPID"));

		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setMacAddress("0a:1b:2c:3d:4e:5f");
		shadowOf((WifiManager) quiz.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		assertEquals("0a:1b:2c:3d:4e:5f", QuizBase.macaddress());
	}

	@Test
	public void networkLossToastsOnlyWhileTheGameIsInFront() {
		// Building the service runs onCreate, which registers its receiver. With no connection, a
		// connectivity broadcast shows a toast only while activityEnable is true, so the count
		// goes from 0 to 1.
		NetworkStateService service = Robolectric.buildService(NetworkStateService.class).create().get();
		connect(null);
		NetworkStateService.activityEnable = false;
		service.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertEquals(0, ShadowToast.shownToastCount());
		NetworkStateService.activityEnable = true;
		service.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertEquals(1, ShadowToast.shownToastCount());
	}
}
