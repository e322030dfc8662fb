/*
 * Hosts a Cocos2d-x game activity and gives native game code static bridge methods for Android
 * services: analytics through UmsAgent, push messages, WX sharing, photo capture and crop, QR
 * scanning, SMS, location, an overlay WebView, dialogs and process exit. Most static methods reach
 * the running activity through the static context field set in onCreate. They post UI work with
 * runOnUiThread and send answers back to native code with runOnGLThread. Several flows that open
 * another activity call keepNet(1) first and keepNet(0) when it returns, and onActivityResult
 * routes each request code to the step that resumes the game and reports the outcome. Photo
 * handling runs as a chain (picker, optional crop, storeImageImp, photoOK), steered by the bits of
 * iSelectPhotoTag.
 */
package com.soldara.quiz;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.getui.demo.PushDemoReceiver;
import com.google.zxing.WriterException;
import com.igexin.sdk.PushManager;
import com.ktplay.open.KTPlay;
import com.mining.app.zxing.MipcaActivityCapture;
import com.mining.app.zxing.encoding.EncodingHandler;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.util.LocationUtil;
import com.util.ScreenObserver;
import com.util.UtilNetwork;
import com.util.UtilSystem;
import com.wbtech.ums.UmsAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxBitmap;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxRenderer;
import org.cocos2dx.lib.QuizUtils;

/**
 * Implements LocationUtil.LocationInterf so that updateLocation can receive coordinates and pass
 * them to native code on the GL thread.
 */
public class QuizBase extends Cocos2dxActivity implements LocationUtil.LocationInterf  {
	private static String TAG = "QuizBase";
	/**
	 * Set in onCreate to the newest instance and read by nearly every static bridge method, so
	 * those methods must not run before onCreate has assigned it.
	 */
	public static QuizBase context;
	
	private static final String MASTERSECRET = "YOUR_MASTER_SECRET";
	
    /**
     * Created lazily by GetWxApi and then reused. wxRegistered records whether registerApp
     * succeeded, and preNativeShutdown clears it after unregistering.
     */
    public static IWXAPI api = null;
    private static boolean wxRegistered = false;
	
	/**
	 * isFirst is static, so only the first focus gain in the process shows the splash. toResume is
	 * set by onResume and consumed by the next focus gain. isPhoto is true while a crop activity
	 * is pending and is reported through isPhotoing.
	 */
	static boolean isFirst = true;
	public static boolean toResume = false;
	public static boolean isPhoto = false;
	
	private Context mContext = null;
	private SimpleDateFormat formatter = null;
	private Date curDate = null;
	
	/**
	 * Pixel size of the default display, captured once in onCreate. storeImageImp uses these
	 * values to shrink large photos.
	 */
	public static int screenWidth;
	public static int screenHeight;
	
	/**
	 * Set to 1 while the location settings screen is pending. The OPEN_GPS_RESULT result and
	 * onResume reset it to 0, so openLocationServices launches the screen at most once until then.
	 */
	private static int _isOpenGPS = 0;

	static{
		//LOAD so!
		System.loadLibrary("KTPlay");
		// These loads run once, when the class is first initialised and before any instance
		// exists, so the native methods declared in this class can be resolved from these
		// libraries.
		System.loadLibrary("KTAccountmanager");
		System.loadLibrary("KTFriendship");
		System.loadLibrary("KTLeaderboard");
		
		System.loadLibrary("game");
	}
	
	/**
	 * Filled in onCreate from manifest meta-data. They stay empty strings if the manifest has no
	 * meta-data, and appkey becomes null when only PUSH_APPKEY is missing.
	 */
	private String appkey = "";
	private String appsecret = "";
	private String appid = "";
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.w(TAG, "QuizBase:\tonCreate");
		
		// The field initialiser for kUseKTPLay runs in the constructor, so its value is already
		// set here, before super.onCreate.
		if(kUseKTPLay) {
			KTPlay.startWithAppKey(this, "YOUR_KTPLAY_APP_KEY",
					"YOUR_KTPLAY_APP_SECRET");
		}
		
		tIsRunning = true;
		
		// context is assigned only after super.onCreate returns, so anything reached from the base
		// onCreate that reads QuizBase.context still sees the previous value.
		super.onCreate(savedInstanceState);
		
		context = this;
		
		
		Looper mainLooper = Looper.getMainLooper();
		// The handler is bound to the main looper, so messages sent through
		// PushDemoReceiver.g_Handler are processed on the UI thread by HandleMessage.
		MyHandler handler = new MyHandler(mainLooper);
		PushDemoReceiver.g_Handler = handler;

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		Log.w(TAG, "screen ："+ screenWidth + ","
				+ screenHeight + ";" + dm);

		// Screen on and off both update the GL view's mScreenOn flag, but only screen-off is also
		// reported to native code.
		mScreenObserver = new ScreenObserver(this);
		mScreenObserver.requestScreenStateUpdate(new ScreenObserver.ScreenStateListener() {
			
			@Override
			public void onScreenOn() {
				doSomethingOnScreenOn();
				
			}
			
			@Override
			public void onScreenOff() {
				doSomethingOnScreenOff();
				
			}
		});
		
		  // The available-memory figure is only logged and is not stored anywhere.
		  ActivityManager  activityManager = (ActivityManager) QuizBase.context.getSystemService(Context.ACTIVITY_SERVICE);
		  ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();   
		  
		  activityManager.getMemoryInfo(outInfo);   
		  long availMem = outInfo.availMem;
		  Log.w(TAG," ;可用内存："+availMem);
		
		try {
			// Loading AsyncTask here runs its static initialisation on the main thread, which is
			// the thread onCreate runs on.
			Class.forName("android.os.AsyncTask");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		
	    //个推推送配置
	    String packageName = getApplicationContext().getPackageName();
		try {
			ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(packageName,
			        PackageManager.GET_META_DATA);
			if (applicationInfo.metaData != null) {
				appid = applicationInfo.metaData.getString("PUSH_APPID");
				appsecret = applicationInfo.metaData.getString("PUSH_APPSECRET");
				// PUSH_APPKEY is read with get().toString() rather than getString, so a value that
				// the manifest parses as a number still comes out as text.
				appkey = applicationInfo.metaData.get("PUSH_APPKEY") != null ? applicationInfo.metaData
			            .get("PUSH_APPKEY").toString()
			            : null;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// Initialised with the application context, not the activity, so the push client does not
		// hold this activity.
		PushManager.getInstance().initialize(this.getApplicationContext());
	}

	 private ScreenObserver mScreenObserver;
		private void doSomethingOnScreenOn() {
			  Log.i(TAG, "Screen is on");
			  // getGLSurfaceView must already exist, so these handlers depend on the observer
			  // being registered after super.onCreate has created the view.
			  getGLSurfaceView().mScreenOn = true;
		}
		/**
		 * 屏幕关闭
		 */
		private void doSomethingOnScreenOff() {
		 Log.i(TAG, "Screen is off");
		 getGLSurfaceView().mScreenOn = false;
		 nativeOnScreenChanged(false);
		}
	
	/**
	 * Guards realExit so the native shutdown runs once. onDestroy checks it so that an exit
	 * already done from the dialog is not repeated.
	 */
	private boolean mIsExiting;
	
	private boolean tIsRunning = true;
	
	/**
	 * Vibration length in milliseconds, used by mobileVibrate.
	 */
	private static final long VIBRATE_DURATION = 200L;

	//是否使用KTPlay
	public boolean kUseKTPLay = true;
	
	/**
	 * Native callbacks implemented in the loaded libraries. keepNet(1) suspends the game thread
	 * and keepNet(0) resumes it, so each suspend needs a matching resume on every path.
	 */
	public static native void nativeQRDecoderCB(int _errCode, String _result);
	public static native void nativeSendSMSCB();
	public static native void nativeChannelLogin(final String id);
	public static native void nativeChannelLoginAccount(final String id);
	public static native void keepNet(int st);
	public static native void toSession();
	public static native void toTimeLine();
	public static native void nativePurchaseFailedWithProductId(final String productId, final String extInfo, final int errorcode, final String message);
	
	
	/**
	 * Static entry for native code. It delegates to the instance so a subclass can override
	 * doChannelLogin, which in this class reports true at once.
	 */
	public static boolean requestChannelLogin() {
		return context.doChannelLogin();
	}
	
	protected boolean doChannelLogin() {
		return true;
	}


	public void onLogout(final String account) {
		Log.w(TAG, "onLogout: " + account);
		// The account is passed to native code on the GL thread rather than on the caller's
		// thread.
		this.runOnGLThread(new Runnable() {
			
			@Override
			public void run() {
				QuizBase.nativeLogout(account);
			}
		});
	}
	static native void nativeLogout(final String id);
	
	/**
	 * Same delegation pattern as requestChannelLogin. In this class the instance hook reports
	 * false, meaning no channel setting screen was opened.
	 */
	public static boolean openChannelSetting() {
		return context.doOpenChannelSetting();
	}
	
	public boolean doOpenChannelSetting() {
		return false;
	}
	
	
	static native void nativePurchaseReady(final String productId, final String extInfo);
	/**
	 * Empty hook that a subclass can override to handle a payment result code.
	 */
	protected void onPayResult(int errorcode) {
	}
	/**
	 * Analytics state: 1 means not yet set up, and 2 or more means setupRazor has run. The razor
	 * methods need at least 2, and onPause and onResume forward to UmsAgent only when it is above
	 * 1.
	 */
	private static int mIsUMS = 1;
	/**
	 * Only the first call does setup: it moves mIsUMS from 1 to 2 and returns "1". Any later call
	 * only logs and returns "". The report policy is fixed at 0 whatever ReportPolicy is passed,
	 * and the first post of client data is queued on the UI thread.
	 */
	public static String setupRazor( int ReportPolicy, String ServerURL ) {
		if ( mIsUMS != 1 ) {
			Log.w(TAG, "setupRazor: ReportPolicy="+ReportPolicy+";ServerURL="+ServerURL);
			
			return "";
		}
		++mIsUMS;
		
		
		UmsAgent.setBaseURL(ServerURL,context);
		UmsAgent.onError(context);
		UmsAgent.setDefaultReportPolicy(context,  0);
        // 组件初始化完毕后，立即运行Post请求
		context.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				UmsAgent.postClientData( context );
			}
		});
		
		
		return "1";
	}
	/**
	 * Returns "0" before setup, otherwise "1". An empty label with acc above 0 records the event
	 * with count acc, for example acc 3 gives onEvent(context, id, label, 3). An empty label with
	 * acc 0 or less records it with 0. A non-empty label posts onEvent(context, event_id) on the
	 * UI thread.
	 */
	public static String razorEvent( int acc, int not_use, final String event_id, final String label ) {
		if ( mIsUMS < 2 ) {
			return "0";
		}
		
		if ( TextUtils.isEmpty(label) && acc > 0 ) {
			UmsAgent.onEvent(context, event_id, label, acc);
		}
		else{
			if ( TextUtils.isEmpty(label) ) {
				UmsAgent.onEvent(context, event_id, label, 0);
			}
			else{
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						UmsAgent.onEvent(context, event_id);
					}
				});
			}
		}
		
		
		return "1";
	}
	
	/**
	 * Returns "0" before setup. Otherwise the tag post is queued on the UI thread and "1" is
	 * returned before it runs.
	 */
	public static String razorTag( final String tag ) {
		if ( mIsUMS < 2 ) {
			return "0";
		}
		
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				UmsAgent.postTags(context, tag );
			}
		});
		
		return "1";
	}
	
	/**
	 * Status 1 starts page tracking at once on the caller's thread. Any other Status ends tracking
	 * for page_name on the UI thread.
	 */
	public static String razorTracPage( int Status, final String page_name ) {
		if ( mIsUMS < 2 ) {
			return "0";
		}
		
		if ( Status == 1 ) {
			UmsAgent.startTracPage(context, page_name );
		}
		else{
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UmsAgent.endTracPage(context, page_name );
				}
			});
		}
		
		return "1";
	}
	
	
	@Override
	protected void onNewIntent(Intent intent) {
		Log.i(TAG, "new intent: " + intent);
		super.onNewIntent(intent);
	}

	/**
	 * Ends the process only when an activity instance exists. With no instance it just logs and
	 * returns.
	 */
	public static void onNativeCrashed() {
		Log.e(TAG, "onNativeCrashed");
		if (context != null) {
			Log.e(TAG, "onNativeCrashed 1");
			Cocos2dxHelper.terminateProcess();
		}
		
		Log.e(TAG, "onNativeCrashed 4");
	}
	
    /**
     * Reached from getSystemProperties("initLowOS"). The service Intent is kept in a static field
     * so preNativeShutdown can stop the same service.
     */
    public void postNativeInit() {
    	Log.w(TAG, "postNativeInit");
    	mNetworkStateService = new Intent(context, NetworkStateService.class);
		startService(mNetworkStateService);
		
    }
    
    /**
     * Stops the network service at most once, because the Intent is nulled after stopService. It
     * unregisters the WX app only if registerWx succeeded.
     */
    public void preNativeShutdown( ) {
    	Log.w(TAG, "preNativeShutdown");
    	
    	if (mNetworkStateService != null) {
			stopService(mNetworkStateService);
			mNetworkStateService = null;
		}
    	
    	if ( wxRegistered  ) {
    		Log.w("wx", "GetWxApi().unregisterApp()");
    		GetWxApi().unregisterApp();
    		wxRegistered = false;
    	}
    }
    
    /**
     * Built on first use with whatever instance context holds at that moment, then reused by every
     * later caller.
     */
    public static IWXAPI GetWxApi() {
    		 if (api == null) {
	             api = WXAPIFactory.createWXAPI(context, WXConfig.WX_ID, false);
	         }
    		 
    		 return api;
    }
    
	static native void nativeAlterViewNo();
	static native void nativeAlterViewYes();
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {  
	      super.onConfigurationChanged(newConfig);  
	      Log.w(TAG, "onConfigurationChanged:" + getResources().getConfiguration().orientation);
		  if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
		  }
     } 
	
	/**
	 * Used for two files: the camera and large-crop output in PHOTO_DIR on external storage, and
	 * the private copy that storeImageImp writes to internal storage.
	 */
	private static final String IMAGE_FILE_NAME = "currentTitle.jpg";    
	
	/**
	 * Request codes for onActivityResult. They must stay distinct from FROM_CAMERA, FROM_GALLERY,
	 * TO_CROP and TO_CROP_BIG declared below.
	 */
	private static final int SCANNING_REQUEST_CODE  = 7; // 扫描二维码（代码）
	
	private static final int SEND_SMS_RESULT        = 8; // 发送短信（代码）
	
	private static final int OPEN_GPS_RESULT        = 9; // 开启定位（代码）
	
	/**
	 * Bit flags from openSelectPhotoView: 0x01 asks for the crop step, and 0x02 asks for the small
	 * crop returned in the Intent and skips scaling and rotation. It is reset to 0 only after a
	 * photo has been stored.
	 */
	private static int iSelectPhotoTag = 0;
	

	
	@Override
	protected void onPause() {
		super.onPause();
		if(kUseKTPLay)
			KTPlay.onPause(this);
		
		AudioManager audioManager = (AudioManager) getSystemService( Context.AUDIO_SERVICE );
		// Gives up the audio focus that onResume requested. Both calls pass a null listener, so no
		// focus change callbacks are received.
		audioManager.abandonAudioFocus( null );
		
		// Tells NetworkStateService that the activity is in the background. onResume sets it back
		// to true.
		NetworkStateService.activityEnable = false;
		if ( mIsUMS > 1 ) {
			UmsAgent.onPause(this);
		}
		
		Log.w(TAG, "onPause acitvit");
	}
	

	
	@Override
	protected void onResume() {
		Log.w(TAG, "onResume 0");
		AudioManager audioManager = (AudioManager) getSystemService( Context.AUDIO_SERVICE );
		 // Transient focus on the music stream is requested before super.onResume, so it is held
		 // by the time the game view resumes.
		 audioManager.requestAudioFocus( null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
		
		Log.w(TAG, "onResume 1");
		super.onResume();
		
    	if(kUseKTPLay)
    		KTPlay.onResume(this);
    	
		Log.w(TAG, "onResume 2");
		// Marks that the next window focus gain should resume the GL view, and
		// onWindowFocusChanged consumes the mark.
		toResume = true;

		NetworkStateService.activityEnable = true;
		if ( mIsUMS > 1 ) {
			UmsAgent.onResume(this);
		}
		
		// Coming back to the foreground, including from the location settings screen, allows
		// openLocationServices to launch again.
		_isOpenGPS = 0;
		
		Log.w(TAG, "onResume activit");
	}
	

	/**
	 * Returns true whenever a vibrator service object is available. The result does not show
	 * whether the device can actually vibrate.
	 */
	public static boolean mobileVibrate() {
		Log.w(TAG, "mobileVibrate");
		
	    //实例化Vibrator对象
		boolean vibrated = false;
	    Vibrator vibrator = (Vibrator) QuizBase.context.getSystemService(Context.VIBRATOR_SERVICE);

	    if (vibrator!=null){
	    	vibrator.vibrate(VIBRATE_DURATION);
	    	vibrated = true;
	    }

		return vibrated;
	}

	/**
	 * Keys are matched ignoring case, and an unknown key gives "". For example "osversionno" gives
	 * the SDK level as text.
	 */
	public static String getSystemProperties(String type) {
		
		String value = "";
		if (type.equalsIgnoreCase("DeviceType") ) {
			value = Build.MODEL;
		} else if (type.equalsIgnoreCase("OSName")) {
			value = "android";
		} else if (type.equalsIgnoreCase("OSVersion")) {
			value = Build.VERSION.RELEASE;
		} else if (type.equalsIgnoreCase("OSVersionNO") ) {
			int osn = Build.VERSION.SDK_INT;
			value = "" + osn;
		} else if (type.equalsIgnoreCase("LowOS")) {
			value = "" + QuizUtils.LowOS;
		} else if (type.equalsIgnoreCase("initLowOS") ) {
			// This query has a side effect: it starts NetworkStateService through postNativeInit.
			QuizBase.context.postNativeInit();
			
			// Bits of the reply: 4 for a GT-S5830 model, 8 and 16 when total memory is known and
			// at most 256 MiB (268435456 bytes), and 32 when QuizUtils.LowOS is non-zero. For
			// example, a 200 MiB device of another model with LowOS set gives 8+16+32 = 56.
			int bits = 0;
			if (Build.MODEL.startsWith("GT-S5830") ) {
				bits |= 4;
			}
			
			long initial_memory = Cocos2dxGLSurfaceView.getTotalMemory();
			if ( initial_memory > 0 && initial_memory <= 256*1024*1024 ) {
				bits |= 8;
				bits |= 16;
			}
			
			if ( QuizUtils.LowOS != 0  ) {
				bits |= 32;
			}
			
			value = "" + bits;
		}
		
		Log.w(TAG, "getSystemProperties:type=" + type + ";value=" + value);
		return value;
	}
	
	/**
	 * A null or empty name gives false without a lookup. GET_UNINSTALLED_PACKAGES also finds
	 * packages that were removed but kept their data.
	 */
	public static boolean checkApkExist(Context context, String packageName){

		if(packageName == null || "".equals(packageName))  
			return false;  
		try {
			context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;  
		} catch (PackageManager.NameNotFoundException e) {
			return false;  
		}
	}
	public static String UIProgress(String type) {
		return "1";
	}
	
	/**
	 * Each name is followed by ";", so ["a","b"] gives "a;b;". A null list and an empty folder
	 * both give "".
	 */
	public static String getFilenamesInFolder( String path ) {
		String[] list = UtilSystem.GetDirFileNameStringList(path, null);
		if ( list == null ) {
			return "";
		}
		
		String names = "";
		for( String name: list ) {
			names += name + ";";
		}
		
		return names;
	}

	/**
	 * Suspends the game before the scanner opens. onActivityResult_QR resumes it, and the 1 is
	 * returned before the scanner screen appears. prompt_tag is only logged.
	 */
	public static int openQRCoder( int prompt_tag  ) {
		Log.w(TAG, "openQRCoder :" + prompt_tag);
		QuizBase.keepNet(1); // 挂起游戏线程
		
		context.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				//打开扫描界面扫描条形码或二维码
				Intent openCameraIntent = new Intent();
				openCameraIntent.setClass(QuizBase.context, MipcaActivityCapture.class);
				openCameraIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				QuizBase.context.startActivityForResult(openCameraIntent, SCANNING_REQUEST_CODE);
			}
		});
		
		return 1;
	}
	
	protected void onActivityResult_QR(int requestCode, int resultCode, Intent data) {
		QuizBase.keepNet(0); // resume
		// The game is resumed on every result. Native code gets nativeQRDecoderCB only for
		// RESULT_OK with a non-empty "result" extra, so a cancelled scan produces no callback.
		if (resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			String scanResult = bundle.getString("result"); 
			Log.w(TAG, "onActivityResult_QR:" + scanResult);
			if ( !TextUtils.isEmpty(scanResult) ) {
				nativeQRDecoderCB(0, scanResult);
			}
		}
	}
	
	
	/**
	 * The QR image is square, sized by width alone, and is handed to
	 * Cocos2dxBitmap.initNativeObject instead of being returned. An empty url gives false without
	 * encoding, and so does an encoding error.
	 */
	public static boolean createQRImage(String url, final int width, final int height) {
		try {
            // 内容为空时不生成
            if (!url.equals("")) {
                Bitmap qrBitmap = EncodingHandler.createQRCode(url,width);
                Cocos2dxBitmap.initNativeObject(qrBitmap);
                return true;
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }
		return false;
	}
	

	/**
	 * When UtilNetwork reports NETWORK_WIFI, only the network provider is checked. Any other
	 * type checks only GPS.
	 */
	public static boolean isLocationServicesEnabled() {
		LocationManager locationManager = (LocationManager)QuizBase.context.getSystemService( Context.LOCATION_SERVICE );
		// No location service object means no provider can be checked, so this counts as disabled.
		if ( locationManager == null ) {
			return false;
		}
		
		if ( UtilNetwork.getNetWorkType( context ) == UtilNetwork.NETWORK_WIFI ) {
			boolean bOpenWIFI = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			Log.w(TAG, "network pos :" + bOpenWIFI);
			if ( bOpenWIFI ) {
				return true;
			}
			
			return false;
		}
		
		boolean bOpenGPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		Log.w(TAG, "GPS pos :" + bOpenGPS);
		if ( bOpenGPS ) {
			return true;
		}
		
		return false;
	}

	/**
	 * Reports true in both cases. If the settings screen is already pending it returns without
	 * showing anything again. Otherwise it sets the flag first, then shows a toast and opens the
	 * system location settings on the UI thread.
	 */
	public static boolean openLocationServices() {
		if ( _isOpenGPS != 0 ) {
			return true;
		}
		_isOpenGPS = 1;

		context.runOnUiThread(new Runnable() {      
			@Override      
			public void run() {
				Toast.makeText(QuizBase.context, "开启定位服务: 使用无线网络和GPS卫星定位", Toast.LENGTH_SHORT).show();
				// 打开系统GPS设置界面
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				QuizBase.context.startActivityForResult(intent, OPEN_GPS_RESULT); 
			}
		});
		
		return true;
	}
	
	/**
	 * One location helper is created at class initialisation and shared by all requestGetLocation
	 * calls.
	 */
	private static BDLocationUtil _LocUtil = new BDLocationUtil();
	static native void respondCoordinateSucceeded(double lat, double lon);
	
	@Override
    public void updateLocation(final double lat,final double lon) {
		// Uses the static context rather than this, so the coordinates go through the current
		// activity's GL thread.
		context.runOnGLThread(new Runnable() {
			
			@Override
			public void run() {
				QuizBase.respondCoordinateSucceeded(lat, lon);
			}
		});
    }
	
	/**
	 * False means location services are off and nothing was started. True only means the location
	 * client was queued on the UI thread. No coordinate is available yet when this returns.
	 */
	static public boolean requestGetLocation() {
		Log.w(TAG, "requestGetLocation 0");
		if ( !isLocationServicesEnabled() ) {
			return false;
		}
		
		context.runOnUiThread(new Runnable() {      
			@Override      
			public void run() {
				_LocUtil.CreateBDLocationClient(context);
			}
		});
		
		return true;
	}
	
	public static int doSendSMSTo(final String phoneNumber, final String message) {
		boolean isGlobalPhoneNumber = true;
		Log.w(TAG, "doSendSMSTo: isGlobalPhoneNumber " + phoneNumber + ":" + isGlobalPhoneNumber); 
		// isGlobalPhoneNumber is a constant true, so the SMS composer is opened for every number.
		// The 1 is returned before the composer appears.
		if ( isGlobalPhoneNumber ) {
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The smsto: URI sets the recipient, and the sms_body extra fills in the
					// message text.
					Intent it = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"+ phoneNumber));
					it.putExtra("sms_body", message); //sms_body发送的内容
					QuizBase.context.startActivityForResult(it, SEND_SMS_RESULT);
				}
			});
			
		}
		
		return 1;
	}
	/**
	 * nativeSendSMSCB fires for every result code, so native code cannot tell a sent message from
	 * a cancelled one through this callback.
	 */
	protected void onActivityResult_SendSMS(int requestCode, int resultCode, Intent data) {
		QuizBase.keepNet(0); // resume

		Log.w(TAG, "onActivityResult_SendSMS:" + resultCode + ":RESULT_OK="+RESULT_OK );
		nativeSendSMSCB();
	}
	
	public static String getAddressBooksInfos() {
		return UtilSystem.getContactsInfoListFromPhone(context);
	}

	/**
	 * Always returns "", whether or not the folder existed or could be fully deleted.
	 */
	public static String removeFolder(String folder) {
		File dir = new File(  folder );
        
		deleteDir(dir);
		return "";
	}
	
	/**
	 * Depth first: the children are deleted before their folder, because File.delete does not
	 * remove a folder that still has entries. The boolean results of delete are not checked.
	 */
	public static void deleteDir(File dir) {
        if(dir.isDirectory()){
            File[] files = dir.listFiles();
            for (File f : files) {
                deleteDir(f);
            }
            dir.delete();
        }else{
            dir.delete();
        }
    }
	
	/**
	 * A null context gives "". Any exception while reading, including a missing metaData bundle,
	 * is caught and ends in the same logged "" result. A key whose value is not a string also
	 * gives "".
	 */
	public static String getAppKeyImp(Context paramContext, String key) {
		if ( paramContext == null ) {
			return "";
		}
		try {
			PackageManager packageManager = paramContext.getPackageManager();
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(paramContext.getPackageName(),
					PackageManager.GET_META_DATA);
			if ( applicationInfo != null ) {
				String str = applicationInfo.metaData.getString(key);
				if ( str != null ) {
					return str;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.e(TAG, "Could not read meta-data from AndroidManifest.xml for " + key);
		return "";
	}
	
	@Override
	protected void onDestroy() {
		Log.e(TAG, "onDestroy acitvit 0");
		// realExit is skipped if the exit dialog already ran it. The process is then ended after
		// super.onDestroy, so it does not outlive the activity.
		if ( !mIsExiting ) {
			realExit();
		}
		super.onDestroy();
		Cocos2dxHelper.terminateProcess();
	}
	
	/**
	 * Hook for showExitDialog: 0 lets this class show its own confirm dialog. A subclass returns 1
	 * when its channel handles exit.
	 */
	public int doChannelExit() {
		return 0;
	}
	
	public void realExit() {
		Log.e(TAG, "realExit ");
		// The flag is set before the shutdown steps, so a nested call from inside them does
		// nothing.
		if ( !mIsExiting ) {
			mIsExiting = true;
			context.preNativeShutdown();
			exit();
			
		}
	}
	
	static native void exit();
	static native void nativeHandleMessage(final String key, final String message);
	
	@Override
	protected boolean isPhotoing() {
		return isPhoto;
	}
	
	public void onPurchaseReady(final String productId, final String extInfo) {
		// Payment UI has returned, so the game thread is resumed before the product id is passed
		// to native code on the GL thread.
		QuizBase.keepNet(0); // resume
		Log.w(TAG, "onPurchaseReady: " + productId + ";extInfo:" + extInfo);
		this.runOnGLThread(new Runnable() {
			
			@Override
			public void run() {
				nativePurchaseReady(productId, extInfo);
			}
		});
	}
	
	public static boolean installWeChat() {
		 // Opens an install page in the browser and reports true without checking whether it
		 // opened.
		 openUrl("http://weixin.qq.com");
		 return true;
	}
	
	public static String openUrl(String url) {
        Uri uri = Uri.parse( url );
        Log.e(TAG, "openUrl:"+uri);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Starts the viewer directly, without posting to the UI thread. No installed app for the
        // URI raises ActivityNotFoundException to the caller.
        context.startActivity( intent );
        return "1";
    }
	
	/**
	 * Builds the dialog on the UI thread. The positive button always calls nativeAlterViewYes, and
	 * a negative button is added only when btnNo is non-null and non-empty. Touches outside the
	 * dialog do not dismiss it.
	 */
	public static void openAlertViewByTitle(final String title, final String msg, final String btnYes, final String btnNo) {
		Log.w(TAG, "openAlertViewByTitle 0");
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(QuizBase.context)
						.setTitle(title)
						.setMessage(msg)
						.setPositiveButton(btnYes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								nativeAlterViewYes_GL();
							}
						});
				if ( btnNo != null && !btnNo.equals("") ) {
					builder.setNegativeButton(btnNo,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								nativeAlterViewNo_GL();
							}
						});
				}
				builder.show().setCanceledOnTouchOutside(false);
			}
		});
	}
	
	/**
	 * Dialog clicks arrive on the UI thread, so these helpers hop to the GL thread before calling
	 * into native code.
	 */
	static void nativeAlterViewNo_GL() {
		context.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeAlterViewNo();
			}
		});
	}
	
	static void nativeAlterViewYes_GL() {
		context.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeAlterViewYes();
			}
		});
	}
	
	/**
	 * A doChannelExit return of 1 means the channel handles the exit, and no dialog is shown. The
	 * dialog is cached in exitDialog until either button clears it.
	 */
	public static void showExitDialog() {
		context.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				int ret = context.doChannelExit();
				if(ret == 1) {
					
				}
				else {
					Log.w(TAG, "AlertDialog : 退出");
					// Both buttons set exitDialog to null. It is non-null here only if the
					// previous dialog was closed another way, and then that same dialog is shown
					// again.
					if (exitDialog != null) {
						exitDialog.show();
					} else {
						
						
						exitDialog = new AlertDialog.Builder(QuizBase.context)
		                		.setTitle("您确定要退出吗？")
		                		.setPositiveButton("暂时离开",
		                        new DialogInterface.OnClickListener() {
		                            @Override
		                            public void onClick(DialogInterface dialog, int which) {
		                            	// realExit runs the native exit and preNativeShutdown, but
		                            	// it does not finish the activity itself.
		                            	context.realExit();
		                                exitDialog = null;
		                            }
		                        })
		                        .setNegativeButton("点错了",
		                        new DialogInterface.OnClickListener() {
		                            @Override
		                            public void onClick(DialogInterface dialog, int which) {
		                            	exitDialog = null;
		                            }
		                        }).show();					
						
					}
				}
			}
		});
	}
	
	/**
	 * The String argument is not used. This variant only forwards to macaddress().
	 */
	public static String macaddress(String s) {
		return macaddress();
	}
	public static String macaddress() {  
        WifiManager wifiMgr=(WifiManager)QuizBase.context.getSystemService(Context.WIFI_SERVICE);  
        // Returns null when the WiFi service or its connection info is unavailable.
        WifiInfo info=(wifiMgr==null)?null:wifiMgr.getConnectionInfo();  
        if (info != null) {  
            return info.getMacAddress();  
      } else {  
          return null;  
      }  
    } 
		
	/**
	 * Registers only while not yet registered. A failed registerApp leaves the flag false, so the
	 * next call tries again.
	 */
	public static void registerWx() {
		if ( wxRegistered == false ) {
			if(  GetWxApi() != null ) {
				wxRegistered = GetWxApi().registerApp( WXConfig.WX_ID );
			}
		}
		Log.e(TAG, "    weiixn "+ wxRegistered );
	}
	
	static AlertDialog exitDialog = null;
		 
	 /**
	  * At most one overlay is tracked: the layout with fixed id 1000 and its WebView. webView is
	  * null whenever no page is shown.
	  */
	 static LinearLayout webLayout; 
	 static int webLayoutId = 1000;
	 static WebView webView = null;
	 /**
	  * Runs on the UI thread: it adds a full-screen LinearLayout over the content and places the
	  * WebView inside it at pixel margins x, y with size w by h. The page loads with caching off
	  * and a transparent background. When it finishes loading, webPageOK(url) is called on the GL
	  * thread.
	  */
	 public static void showWebpage(final String arg, final int x, final int y, final int w, final int h ) {
		 context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Context appContext = context.getApplicationContext();
				webLayout = new LinearLayout(appContext);
				webLayout.setId(webLayoutId);
				context.addContentView(webLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
				
				webView = new WebView(appContext);
				webLayout.addView(webView);
				
				// The cast works because addView into a LinearLayout gives the child
				// LinearLayout.LayoutParams.
				LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) webView.getLayoutParams();
				
				linearParams.leftMargin = x;
				linearParams.topMargin = y;
				linearParams.width = w;
				linearParams.height = h;
				Log.i(TAG, "showWebpage(x"+x+",y"+y+")w="+w + ",h=" + h + ";arg=" + arg);
				webView.setLayoutParams(linearParams);
				
				webView.loadUrl(arg);
				WebSettings settings = webView.getSettings();
				settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
				settings.setAppCacheEnabled(false);
				webView.setVerticalScrollBarEnabled(false);
				webView.setHorizontalScrollBarEnabled(false);
				webView.setBackgroundColor(Color.TRANSPARENT);

				// Software layers are only available from HONEYCOMB, so older versions keep the
				// default drawing.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE,null);
		        }

				webView.setOnKeyListener(new View.OnKeyListener() {
					public boolean onKey(View view, int keyCode, KeyEvent event) {
						boolean handled = false;
						// The Back key is forwarded to the game on the GL thread once, on key down,
						// and both its down and up are consumed, so the WebView does not handle it
						// itself.
						if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
							if (event.getAction() == KeyEvent.ACTION_DOWN) {
								context.runOnGLThread(new Runnable() {
									@Override
									public void run() {
										Cocos2dxRenderer.nativeKeyDown(KeyEvent.KEYCODE_BACK);
									}
								});
							}
							handled = true;
						}
						return handled;
					}
				});
				webView.setWebViewClient(new WebViewClient() {
					@Override
					public void onPageFinished(WebView view, final String url) {
						context.runOnGLThread(new Runnable() {
							@Override
							public void run() {
								webPageOK(url);
							}
						});
						super.onPageFinished(view, url);
					}
					@Override
					public void onPageStarted(WebView view, String url, Bitmap favicon) {
						super.onPageStarted(view, url, favicon);
					}
				});
			}
		});
	}
	/**
	 * Removes the overlay layout from the content view, detaches the listeners and destroys the
	 * WebView on the UI thread. The null check on webView makes a second call, or a call with no
	 * page shown, do nothing.
	 */
	public static void closeWebpage() {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if ( webView != null ) {
					Log.w(QuizBase.TAG, "closeWebpage 0");
					ViewGroup rootView = context.findViewById(android.R.id.content);
					if (rootView != null) {
			            for( int i = 0; i < rootView.getChildCount(); i++)
			            {
			                if( rootView.getChildAt(i) == webLayout )
			                {
			                	rootView.removeViewAt( i );
			                	break;
			                }
			            }
			             
			        }
					
					webLayout.destroyDrawingCache();
		            webLayout.removeAllViews();
					
		            webView.setOnKeyListener(null);
					webView.setWebViewClient(null);
					webView.removeAllViews();
					webView.clearView();
					
					webView.destroy();
					webView = null;
					webLayout = null;
				}
			}
		});
	}
	static native void webPageOK(final String url);
	
	/**
	 * Request codes for the photo flow, handled in onActivityResult.
	 */
	private static final int FROM_CAMERA = 1;   
	private static final int FROM_GALLERY = 10;
	private static final int TO_CROP = 2;
	private static final int TO_CROP_BIG = 3;
	
	/**
	 * Root of external storage, resolved once when the class is initialised.
	 */
	private static final File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory() + "");
	
	/**
	 * Writes the bitmap as a quality-33 JPEG to the fixed file IMAGE_FILE_NAME in PHOTO_DIR. Open
	 * and write errors are printed, not thrown.
	 */
	public static void saveJpgFile(Bitmap bitmap, String imagePath) {
		File compressedPictureFile = new File(PHOTO_DIR, IMAGE_FILE_NAME);
		try {
			FileOutputStream fOut = new FileOutputStream(compressedPictureFile);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 33, fOut);
			fOut.flush();
			fOut.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A non-zero SD-card state from Tools is returned as is, and no dialog is shown. Otherwise the
	 * tag is stored for the later photo steps and 0 is returned before the user picks anything.
	 * The back button closes the dialog without suspending the game.
	 */
	public static int openSelectPhotoView( int iTag ) {
		int sdcard_state = Tools.getSdcardError();
		if ( sdcard_state != 0 ) {
			return sdcard_state;
			
		}
		iSelectPhotoTag = iTag;
    	context.runOnUiThread(new Runnable() {
    		@Override      
    		public void run() {
    			new AlertDialog.Builder(QuizBase.context)         
    			.setTitle("选择")         
    			.setItems(new String[] { "拍照", "本地图片" },         
    					new DialogInterface.OnClickListener() {             
    				public void onClick(DialogInterface dialog, int which) {                 
    					switch (which) {                 
    					case 0:                     
    						Log.w(TAG, "openSelectPhotoView:PHOTO_DIR= " + String.valueOf(PHOTO_DIR));
    						Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);	// 用来打开相机的Intent   
    						Uri u = Uri.fromFile(new File(PHOTO_DIR, IMAGE_FILE_NAME));
    						// The capture goes to a file only when an SD card is present. Without
    						// one, the camera is launched with no output target.
    						if ( Tools.hasSdcard() ) {   
    							intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,u); 
    						} 

    						
    						context.startActivityForResult(intentFromCapture, FROM_CAMERA);    
    			    		// Suspend comes after launching the picker. The matching resume
    			    		// happens in onActivityResult or further down the crop and store path.
    			    		QuizBase.keepNet( 1 ); // 挂起游戏线程
    						break;                         
    					case 1:                     
    						Intent intentFromGallery = new Intent();     
    						// 设置文件类型      
    						intentFromGallery.setType("image/*");                     
    						intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);                     
    						context.startActivityForResult(intentFromGallery, FROM_GALLERY);  
    						QuizBase.keepNet( 1 ); // 挂起游戏线程
    						break;                 
    					default:                 
    						break;                 
    					}             
    				}
    			} )         
    			.setNegativeButton("返回", null)         
    			.show();
    		}
    		
		});
		
		return 0;
	} 
	
	/**
	 * Only lets the user pick a destination. Friends' feed calls toTimeLine and a single chat
	 * calls toSession on the GL thread, and native code then drives the share. True is returned at
	 * once.
	 */
	public static boolean openSelectWxView() {
    	context.runOnUiThread(new Runnable() {
    		@Override      
    		public void run() {
    			new AlertDialog.Builder(QuizBase.context)         
    			.setTitle("求助")         
    			.setItems(new String[] { "朋友圈", "微信好友" },         
    					new DialogInterface.OnClickListener() {             
    				public void onClick(DialogInterface dialog, int which) {                 
    					switch (which) {                 
    					case 0:
    						context.runOnGLThread(new Runnable() {
								@Override
								public void run() {
        							QuizBase.toTimeLine();
								}
    						});
    						break;                         
    					case 1:                     
    						context.runOnGLThread(new Runnable() {
								@Override
								public void run() {
        							QuizBase.toSession();
								}
    						});
    						break;                 
    					default:                 
    						break;                 
    					}             
    				}
    			} )         
    			.setNegativeButton("返回", null)         
    			.show();
    		}
    		
		});
		
		return true;
	}
	

	public void startPhotoZoom( final Uri uri ) {
		// mPhotoCroping is set on the calling thread before the crop work is queued. The crop
		// result, or startPhotoZoomImp's no-crop path, clears it.
		getGLSurfaceView().mPhotoCroping = true;
    	context.runOnUiThread(new Runnable() {
    		@Override      
    		public void run() {
    			startPhotoZoomImp( uri );
    		}
		});
	}

	private Uri fileUri2ResourceUri(Uri uri) { 
		if(uri.getScheme().equals("file")) {
			String path = uri.getEncodedPath();
			Uri mUri = Uri.parse("content://media/external/images/media");
			Cursor c = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					null, 
					null, 
					null, 
					MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME); 
			c.moveToFirst();
			while(!c.isAfterLast()) {
				String data = c.getString(c.getColumnIndex(MediaStore.Images.ImageColumns.DATA)); 
				Log.i(TAG,data+"");
				if(path.equals(data)) { 
					int imageId = c.getInt(c.getColumnIndex(MediaStore.Images.ImageColumns._ID)); 
					uri = Uri.withAppendedPath(mUri, ""+imageId);
					return uri;
				}
				c.moveToNext();
			}
		}
		return uri;
	}
	
	/**
	 * Bit 0x01 of iSelectPhotoTag decides the path. When it is clear, the crop step is skipped,
	 * the game is resumed and the image is decoded and stored straight away under TO_CROP_BIG.
	 * When it is set, the system crop activity is launched.
	 */
	public void startPhotoZoomImp(Uri uri) {
		if ( (iSelectPhotoTag & 0x01) == 0 ) {
			getGLSurfaceView().mPhotoCroping = false;
			QuizBase.keepNet( 0 ); // resume
			int degree = getExifOrientation(uri.getPath());
			storeImageImp( decodeUriAsBitmap(uri), TO_CROP_BIG, degree);
			return;
		}
		
		// Set before the crop launches so isPhotoing reports the pending crop. onActivityResult
		// and storeImageImp clear it.
		isPhoto = true;
		
		QuizBase.keepNet( 1 ); // 挂起游戏线程
		Log.w(TAG, "startPhotoZoom  uri=" + uri + ";Scheme=" + uri.getScheme());
		
		Intent intent = new Intent("com.android.camera.action.CROP");   
		// The crop activity gets a media content URI when the file is indexed, or the original URI
		// otherwise.
		intent.setDataAndType(fileUri2ResourceUri(uri), "image/*");   
		intent.putExtra("aspectX", 1);   
		intent.putExtra("aspectY", 1);   
		intent.putExtra("crop", "true");
		intent.putExtra("scale",true);
		intent.putExtra("noFaceDetection", true);
		// Bit 0x02 picks a 150x150 crop that comes back in the result Intent. Without it, the crop
		// is 300x300 and is written to the file in PHOTO_DIR, which onActivityResult then reads.
		if ( (iSelectPhotoTag&0x02) != 0 ) {
			intent.putExtra("outputX", 150);   
			intent.putExtra("outputY", 150);
			intent.putExtra("return-data", true);
			context.startActivityForResult(intent, TO_CROP);
		}
		else{
			intent.putExtra("outputX", 300);   
			intent.putExtra("outputY", 300);
			intent.putExtra("return-data", false);
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			intent.putExtra("output",Uri.fromFile(new File(PHOTO_DIR, IMAGE_FILE_NAME)));
			context.startActivityForResult(intent, TO_CROP_BIG);
		}
	}
	
	static native void photoOK();
	static native void nativeOnFocusChanged(boolean hasFocus);
	static native void nativeOnScreenChanged(boolean screenOn);
	static native void nativeOnSoundChanged(boolean on);
	static native void nativeSplashTime( int time );
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		Log.i("Focus", "Quiz::onWindowFocusChanged : " + hasFocus);
		super.onWindowFocusChanged(hasFocus);
		// Only the first focus gain in the process schedules the 900 splash time and drops any
		// pending resume. Later focus gains resume the GL view once after each onResume.
		if(isFirst == false) {
			if(this.hasWindowFocus() && toResume) {
				Log.w(TAG, "!!~~hasWindowFocus");
				Cocos2dxGLSurfaceView.getInstance().nativeDlayResume();
				toResume = false;
			}
		} else{
			isFirst = false;
			toResume = false;
			this.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					nativeSplashTime( 900 );
				}
			});
		}
		
		// Runs for every focus change, gained or lost, after the first-run or resume handling
		// above.
		nativeOnFocusChanged(hasFocus);
	}
	
	private void storeImage( Intent data, int requestCode ) {
		// The small crop returns its bitmap in the "data" extra. It is stored without rotation.
		Bitmap photo = data.getExtras().getParcelable("data");
		storeImageImp( photo, requestCode, 0);
	}

	/**
	 * Copies the picture into internal storage as IMAGE_FILE_NAME and, once it is written, calls
	 * photoOK on the GL thread. When iSelectPhotoTag bit 0x02 is clear, the picture is first
	 * scaled down and rotated; when it is set, the picture is written as it came. A null photo
	 * does nothing, and it also leaves iSelectPhotoTag unchanged, as a failed write does.
	 */
	private void storeImageImp(Bitmap photo, int requestCode, int degree) {
		isPhoto = false;
		Log.w(TAG, "storeImage : photo =" + photo + ";requestCode= " + requestCode);
		if (photo != null) {
		
			if ( (iSelectPhotoTag & 0x02) == 0 ) {
				Log.w(TAG, "storeImage:" + photo.getWidth()+","+photo.getHeight()+";screen:"+screenWidth+","+screenHeight);
				// 大于屏幕时按比例缩小
				if ( screenHeight < photo.getWidth() && screenHeight < photo.getHeight() ) {
					float fScale;
					if ( photo.getWidth() > photo.getHeight() ) {
						float fScaleX = photo.getWidth()/(float)screenHeight;
						float fScaleY = photo.getHeight()/(float)screenWidth;
						fScale = fScaleX > fScaleY?fScaleX:fScaleY;
					}
					else{
						float fScaleX = photo.getHeight()/(float)screenHeight;
						float fScaleY = photo.getWidth()/(float)screenWidth;
						fScale = fScaleX > fScaleY?fScaleX:fScaleY;
					}
					
					photo = Bitmap.createScaledBitmap(photo, (int)(photo.getWidth()/fScale), (int)(photo.getHeight()/fScale), true);
				}
				
				// Only the three EXIF rotations that getExifOrientation can report are applied. 0
				// leaves the bitmap as it is.
				if ( degree == 90 || degree == 180 || degree == 270 ) {
					photo = rotateImage( photo, degree );
				}
			}
			
			// The old private copy is removed first, so a picture from an earlier pick is not read
			// back after this one fails to write.
			context.deleteFile(IMAGE_FILE_NAME);
			FileOutputStream out;
			try {
				out = context.openFileOutput(IMAGE_FILE_NAME, Context.MODE_PRIVATE);
				
				// Written as a quality-33 JPEG into the app's private files directory under
				// IMAGE_FILE_NAME. On any write error the method returns before photoOK.
				photo.compress(Bitmap.CompressFormat.JPEG, 33, out);
				
				out.flush();
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			
			Log.w(TAG, "storeImage : call photoOK");
			runOnGLThread(new Runnable() {
				@Override
				public void run() {
					photoOK();
				}
			});
			iSelectPhotoTag = 0;
		}
	}
	
	/**
	 * Returns null if the stream cannot be opened or the data is not a decodable image.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri){
		Bitmap bitmap = null;
		try {
			InputStream input = getContentResolver().openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(input);
			input.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	/**
	 * Every request code that called keepNet(1) must reach a keepNet(0) here, otherwise the game
	 * thread stays suspended. The QR, SMS and both crop codes do this. FROM_CAMERA and
	 * FROM_GALLERY resume here only when no picture came back; otherwise they hand off to the crop
	 * or store path, which resumes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.w(TAG, "onActivityResult : requestCode " + requestCode + ";resultCode " + resultCode);
		// Every request code is logged. The switch below handles only this class's own codes, and
		// unknown codes are ignored.
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) { 
		case SCANNING_REQUEST_CODE:
			onActivityResult_QR( requestCode, resultCode, data);
			break;
		case SEND_SMS_RESULT:
			onActivityResult_SendSMS( requestCode, resultCode, data);
			break;
		case OPEN_GPS_RESULT:
			// The settings screen returned, whatever the result, so the location prompt may be
			// launched again.
			_isOpenGPS = 0;
			break;
		case FROM_CAMERA:
			if (resultCode == RESULT_OK) { 
				File tempFile = new File(PHOTO_DIR, IMAGE_FILE_NAME);
				Uri uri = Uri.fromFile(tempFile);
				Log.e(TAG, "onActivityResult : FROM_CAMERA " + tempFile + "; uri = " + uri);
				
				try {			
					// The UI thread is blocked for about a second before the camera's output file
					// is handed to the crop step.
					Thread.sleep(999);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				startPhotoZoom(uri);
			}
			else {
				QuizBase.keepNet( 0 ); // resume
			}
			break;
		case FROM_GALLERY:
			// A pick without a picture, with or without an Intent, resumes the game.
			if (data != null && data.getData() != null) {
				Log.e(TAG, "onActivityResult : FROM_GALLERY " + data.getData()); 
				startPhotoZoom(data.getData());
			}
			else {
				QuizBase.keepNet( 0 ); // resume
			}
			break;
		case TO_CROP_BIG:
		case TO_CROP:
			{
				// These flags are cleared and the game resumed before resultCode is checked, so a
				// cancelled crop also ends the crop state.
				getGLSurfaceView().mPhotoCroping = false;
				isPhoto = false;
				Log.e(TAG, "裁剪返回  data:" + data);
				QuizBase.keepNet( 0 ); // resume
				// A cancelled crop stores nothing. TO_CROP_BIG reads the cropped file back from
				// PHOTO_DIR and applies its EXIF rotation. TO_CROP uses the "data" bitmap from the
				// Intent, with no rotation.
				if ( resultCode != RESULT_OK ) {
					break;
				}
				if ( requestCode == TO_CROP_BIG ) {
					Uri uri = Uri.fromFile(new File(PHOTO_DIR, IMAGE_FILE_NAME));
					Bitmap bmp = decodeUriAsBitmap( uri );
					int degree = getExifOrientation(uri.getPath());
					storeImageImp( bmp, requestCode, degree);
				}
				else{
					storeImage( data, requestCode ); 
				}
			}
			break;
		default:
			break; 
		}
	}  
	
	
	/**
	 * Returns 0 when the file cannot be read, when the tag is absent and for any other orientation
	 * value, for example flips. Only 90, 180 and 270 rotations are mapped.
	 */
	public static int getExifOrientation(String filepath) {
	    int degree = 0;
	    ExifInterface exif = null;
	    try {
	        exif = new ExifInterface(filepath);
	    } catch (IOException ex) {
	        Log.e(TAG, "cannot read exif", ex);
	    }
	    if (exif != null) {
	        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
	        if (orientation != -1) {
	            // We only recognize a subset of orientation tag values.
	            switch (orientation) {
	                case ExifInterface.ORIENTATION_ROTATE_90:
	                    degree = 90;
	                    break;

	                case ExifInterface.ORIENTATION_ROTATE_180:
	                    degree = 180;
	                    break;

	                case ExifInterface.ORIENTATION_ROTATE_270:
	                    degree = 270;
	                    break;
	            }

	        }
	    }
	    return degree;
	}
	
	/**
	 * Returns a new bitmap and leaves the source as it is. A 90 or 270 rotation swaps width and
	 * height, so 960x720 becomes 720x960.
	 */
	public static Bitmap rotateImage(Bitmap bitmap, int angle) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		
		return Bitmap.createBitmap(bitmap, 0, 0,bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
	
	/**
	 * Non-static inner class, yet it forwards to the current static context rather than to the
	 * instance that created it.
	 */
	class MyHandler extends Handler {  
    	public MyHandler(Looper mainLooper) {
			super(mainLooper);
		}
        @Override  
        public void handleMessage(Message msg) {  
        	if ( QuizBase.context != null )
        		QuizBase.context.HandleMessage( msg );
            super.handleMessage(msg);  
        }  
	}
	
	
    /**
     * Runs on the main thread via MyHandler, and nativeHandleMessage is called there directly
     * rather than on the GL thread. Message kinds other than GET_CLIENTID are dropped.
     */
    public void HandleMessage(Message msg) {		
		switch(msg.what) {
		// A GET_CLIENTID message carries the push client id string. It is passed to the native side
		// under the same key.
		case PushDemoReceiver.GET_CLIENTID:
			nativeHandleMessage("GET_CLIENTID",(String)msg.obj);
			Log.w(TAG, "Message: msg = " + msg);

			break;
		default:
			break;
		}
	}
	
	/**
	 * Holds the Intent that started NetworkStateService, so preNativeShutdown can stop it. null
	 * means no service was started.
	 */
	private static Intent mNetworkStateService = null;
	
	/**
	 * Returns "1" only when WX is not installed. Otherwise it returns "0" even if the image could
	 * not be composed and nothing was sent. The composed image is shrunk to a 200x200 thumbnail
	 * and shared in a chat with url as the image link.
	 */
	public static String doWxEx(final int x, final int y, final String imgBkPath, final String imgFgPath,final String title,final String url) {
		Log.w(TAG, "imgBkPath="+imgBkPath+";imgFgPath="+imgFgPath+";title="+title);
		
		if ( !isWxInstalled() ) {
			return "1";
		}
		
		byte[] b = fillWxMsgEx( x, y, imgBkPath, imgFgPath, title );
		if ( b != null ) {
			sendWxMsg( b, url );
		}
		
		return "0";
	}

	private static byte[] fillWxMsgEx( final int x, final int y, final String imgBkPath, final String imgFgPath, final String title ) {
		
		final Bitmap imgCombo = comboImg2(x, y, imgBkPath, imgFgPath, title);
		return imgCombo == null? null : packWxThumbData(imgCombo, 200);
	}
	
	/**
	 * Takes the background from assets as a mutable ARGB_8888 copy, optionally draws the
	 * foreground at 0.6 scale, then draws the title. x above 1 picks the half-size layout: font 29
	 * becomes 14 and the offsets are roughly halved. Text wraps within the background width minus
	 * 92, so a 640-wide background gives 548.
	 */
	public static Bitmap comboImg2( final int x, final int y, final String imgBkPath, final String imgFgPath, final String title ) {
		Log.w(TAG, "fillWxMsgEx : imgBkPath=" + imgBkPath + ";imgFgPath=" + imgFgPath + ";title="+title);
		Bitmap imgBk = loadImage_Assets( imgBkPath );
		Bitmap imgCombo = null;
		if ( imgBk == null ) {
			return imgCombo;
		}
		
		imgBk = imgBk.copy(Bitmap.Config.ARGB_8888, true);
		
		int textOffX = 0;
		int textOffY = 0;
		int contentW = 0;
		int bkW = imgBk.getWidth();
		contentW = bkW - 46*2;
		int kCCTextAlignment = 0;
		int fontSize = 29;
		if ( x > 1 ) {
			fontSize = (int)(fontSize * 0.50f);
			textOffX = 27;
			textOffY = 84;
		}
		else{
			textOffX = 53;
			textOffY = 169;	
		}
		
		// 前景图缩小后绘制到背景上
		Bitmap imgFg = loadImage(imgFgPath);
		// With a foreground, the text alignment flags become 0x31. In the full layout a 300x300
		// foreground becomes 180x180 at left 46 and top 640-88-180 = 372, for a 640-wide
		// background.
		if ( imgFg != null ) {
			kCCTextAlignment |= 0x31;
			textOffX = 46;
			textOffY = 77;
			int offX = 46;
			int nw = (int)(imgFg.getWidth()*0.6f);
			int nh = (int)(imgFg.getHeight()*0.6f);
			int offY = (bkW - 88 - nh);
			if ( x > 1 ) {
				offX = 23;
				offY = 44;
				textOffX = 23;
				textOffY = 39;
			}
			
			Rect dst = new Rect();
			dst.left = offX;
			dst.top = offY;
			dst.right = offX + nw;
			dst.bottom = offY + nh;
			
			new Canvas(imgBk).drawBitmap(imgFg, null, dst, null);
		}
		
		if ( !TextUtils.isEmpty(title) ) {
			int shadowColor = Color.argb(102, 54,21,4);
			int fontColor = Color.argb(0xFF, 54,21,4);
			Cocos2dxBitmap.drawTextBitmapEx(imgBk, textOffX , textOffY, title, "FZCuYuan-M03S", fontSize, kCCTextAlignment, contentW, 69, fontColor, shadowColor);
		}
		
		imgCombo = imgBk;
		
		return imgCombo;
	}
	
	/**
	 * A null or empty path gives null. Open or decode errors are logged and also give null.
	 */
	public static Bitmap loadImage(String pImagePath) {

		Bitmap bitmap = null;
		Bitmap thumb = null;
		if (pImagePath == null || pImagePath.length() == 0) {
			return bitmap;
		}
		try { 
			InputStream is;
			is = new FileInputStream(new File(pImagePath));
			
			if (is != null) {
				thumb = BitmapFactory.decodeStream(is, null, null);
				is.close();
			}

		} catch (Exception e) {
			Log.w("Cocos2dxBitmap",
					"loadImage:" + e.toString());
		}
		
		return thumb;
	}
	
	/**
	 * The path is relative to the app's assets. Errors are logged and give null, which comboImg2
	 * treats as no image.
	 */
	private static Bitmap loadImage_Assets(String imgPath) {
		Bitmap thumb = null;
		try {
			AssetManager asm =  context.getAssets();
			InputStream is = asm.open(imgPath);
			thumb = BitmapFactory.decodeStream(is, null, null);
			is.close();
		} catch (Exception e1) {
			Log.w(TAG, "loadImage_Assets" + e1.toString());
			e1.printStackTrace();
		}
		
		return thumb;
	}
	
	/**
	 * Image file read from the app's private files directory by _doImgWxImg.
	 */
	private static final String WX_JPG_FILE        = "wx.jpg";
	
	public static boolean isWxInstalled() {
		return GetWxApi() != null && GetWxApi().isWXAppInstalled();
	}
	
	/**
	 * Does nothing unless WX is installed. The game is resumed here only if sending fails, so
	 * after a successful send it stays suspended at this point.
	 */
	public static void doImgWx( final String imgPath) {
		if ( isWxInstalled() == false ) {
			return;
		}
		QuizBase.keepNet( 1 ); // 挂起游戏线程
		context.runOnUiThread(new Runnable(){
			public void run(){
				if ( _doImgWxImg(imgPath) == false ) {
					QuizBase.keepNet( 0 ); // resume
				}
			}
		});
	}
	
	/**
	 * Decodes wx.jpg from private storage. A missing or undecodable file gives false without
	 * contacting WX. The image is sent to the friends' feed scene with a quality-40 JPEG body and
	 * a quality-33 thumbnail.
	 */
	protected static boolean _doImgWxImg(final String imgPath) {
		boolean sent;
		
		Bitmap bmp = null;
		{
			FileInputStream localStream = null;
			try {
				localStream = context.openFileInput(WX_JPG_FILE);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			bmp = BitmapFactory.decodeStream(localStream);
			try {
				if (localStream != null) {
					localStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		if ( bmp == null ) {
			sent = false;
			Log.w(TAG, "_doImgWxImg decodeStream fail");
		}
		else{
			// 缩略图高度固定为396
			float fScale = 396.0f/bmp.getHeight();
			
			int h = 396;
			int w = (int)(bmp.getWidth() * fScale);
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, w, h, true);
			Log.w(TAG, "~~~~~~~~~~~~ : "+bmp.getHeight() + " " + bmp.getWidth());
			 byte[] thumbByte = null;
		        byte[] bmpByte = null;
		         
		        try {  
		        	{
		        	 ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
		        	 thumbBmp.compress(Bitmap.CompressFormat.JPEG,  33, baos);
		        	 if ( baos != null ) {
		        		 thumbByte = baos.toByteArray();  
		        		 baos.close();
		        	 }
		        	}
		        		
		        	{
		        	 ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
		        	 bmp.compress(Bitmap.CompressFormat.JPEG,  40, baos);  
		        	if ( baos != null ) {
		        		
			        	 bmpByte = baos.toByteArray();
			        	 baos.close();
		        	}
		        	}
		        	 
		        	// Both bitmaps are recycled once their JPEG bytes are taken, so neither may be
		        	// used after this.
		        	thumbBmp.recycle();
		        	bmp.recycle();
		             
		        } catch (Exception e) {
		        	Log.w(TAG, "packWxThumbData : " + e.toString());
		        	e.printStackTrace();
		         }
			WXImageObject imgObj = new WXImageObject();
			imgObj.imageData = bmpByte;
			Log.i(TAG, "bmpByte: " + bmpByte.length );
			
			WXMediaMessage msg = new WXMediaMessage();
			msg.thumbData = thumbByte;
			Log.i(TAG, "thumbByte: " + thumbByte.length );
			msg.mediaObject = imgObj;

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("img");
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			sent = GetWxApi().sendReq(req);
			
			Log.i(TAG, "_doImgWxImg WX return " + sent);
		}
		
		return sent;
	}

	private static String buildTransaction(final String type) {
        // Prefixes the current time in milliseconds with the type, or uses the time alone when
        // type is null, so each send gets a new transaction id.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
    
    /**
     * Only logs the length and first byte of streamBmp, and returns "ok" without sharing anything.
     */
    public static String shareWxBmp( String msgImgUrl, final int x, final int y, byte[] streamBmp) {
    	if ( streamBmp != null ) {
    		Log.w( TAG, "shareWxBmp : streamBmp L=" + streamBmp.length + ";[0]=" + streamBmp[0] );
    	}
    	return "ok";
    }
    
	
	/**
	 * Returns without effect when WX is not installed or when no thumbnail could be built.
	 */
	public static void doWx( String imgPath, String url, int ww) {
		Log.w(TAG, "doWx:" + imgPath);
		if ( !isWxInstalled() ) {
			return ;
		}
		
		byte[] thumbBytes = fillWxMsg( imgPath, ww );
		if ( thumbBytes != null ) {
			sendWxMsg( thumbBytes, url );
		}
	}
	
	private static byte[] fillWxMsg( String imgPath, int ww ) {
		Bitmap thumb = null;
		
		
		Random ran = new Random();
		// A width of 0 means the default 200-pixel thumbnail.
		if ( ww == 0 ) {
			ww = 200;
		}
		
		try {
			InputStream is;
			String pth = imgPath;
			if (TextUtils.isEmpty(pth)) {
				// nextInt(3)+1 gives 1, 2 or 3, so an empty path picks one of three bundled assets
				// at random.
				int index = ran.nextInt(3) + 1;
				pth = "WeChatResource/" + index + ".jpg";
				
				 AssetManager asm =  context.getAssets();
				is = asm.open(pth);
			}
			else{
				is = new FileInputStream(new File(pth));
			}
			Log.i(TAG, pth );
			if (is != null) {
				thumb = BitmapFactory.decodeStream(is, null, null);
				is.close();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		return packWxThumbData( thumb, ww );
    }
	
	/**
	 * Scales to a ww by ww square whatever the source's aspect ratio, then encodes it as a
	 * quality-33 JPEG. A null source makes the scaling throw, which is caught, so the result is
	 * null. The source bitmap is recycled in every case where it is non-null.
	 */
	private static byte[] packWxThumbData( Bitmap thumb, int ww ) {
		byte[] b = null;
		
		 try {  
			 Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, ww, ww, true);
			 Log.i(TAG, "packWxThumbData:  w" + thumb.getWidth() +" h" + thumb.getHeight());
			
			 ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
			 thumbBmp.compress(Bitmap.CompressFormat.JPEG,  33, baos);
			 
			 Log.i(TAG, "packWxThumbData:" + 
					 "size\t\t=" + baos.size());  
			 
			 if ( baos != null ) {
				 b = baos.toByteArray();
				 baos.close();
			 }
         } catch (Exception e) {
        	Log.w(TAG, "packWxThumbData : " + e.toString());
        	e.printStackTrace();
         }
         
         if ( thumb != null ) {
        	 thumb.recycle();
         }
         return b;
	}
	
	/**
	 * Suspends the game and pauses the activity before handing off to WeChat. The game and the
	 * activity are resumed here only if sendReq reports failure.
	 */
	private static void sendWxMsg(final byte[] thumbBytes, final String url) {
		QuizBase.keepNet( 1 ); // 挂起游戏线程
		context.runOnUiThread(new Runnable(){
			public void run(){
				// Calls this class's onPause and onResume directly, so audio focus, the network
				// service flag, KTPlay and analytics all see a pause while WX is in front.
				context.onPause();
				
				if ( _sendWxImp(url, thumbBytes)==false ) 
				{
					QuizBase.keepNet( 0 ); // resume
					context.onResume();
				}
			}
		});
	}
	
	/**
	 * Sends the image by URL together with the thumbnail bytes to a single chat. It returns what
	 * sendReq reports, which decides whether sendWxMsg resumes.
	 */
	private static boolean _sendWxImp(String imageUrl, byte[] thumbData) { 
		WXImageObject imgObj = new WXImageObject();
		imgObj.imageUrl = imageUrl;
		Log.i(TAG, "_sendWxImp WXImageObject type : " + imgObj.type());
		
		WXMediaMessage msg = new WXMediaMessage();
		msg.thumbData = thumbData;
		msg.mediaObject = imgObj;
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("img");
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneSession;
		boolean sent = GetWxApi().sendReq(req);
		Log.i(TAG, "_sendWxImp WX return " + sent);
		return sent;
	}
	
	/**
	 * Returns UtilNetwork's network type code for the current context, the same code
	 * isLocationServicesEnabled compares with NETWORK_WIFI.
	 */
	public static int checkNet(int bOpenWhenNotConnect) {
		return UtilNetwork.getNetWorkType( context );
   }

}
