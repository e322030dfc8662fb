/*
 * Activity that runs a channel SDK login and payment flow and reports results to native code.
 * doChannelLogin starts the SDK login. The authorization code then arrives in
 * onGotAuthorizationCode, which requests a token. onGotTokenInfo fetches or reuses the user info,
 * and onGotUserInfo fills the shared static qihooPay object and hands the account id to native
 * code on the GL thread. Purchases enter through static reqPurchaseProduct, which calls doPay to
 * add product fields to that same qihooPay; onPayResult then routes the SDK outcome. Static entry
 * points go through the static context, so onCreate must run first, and a successful login must
 * precede payment for the user fields to be set.
 */
package com.soldara.genius;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.qihoopay.insdk.matrix.Matrix;
import com.test.sdk.appserver.QihooUserInfo;
import com.test.sdk.appserver.QihooUserInfoListener;
import com.test.sdk.appserver.QihooUserInfoTask;
import com.test.sdk.appserver.TokenInfo;
import com.test.sdk.appserver.TokenInfoListener;
import com.test.sdk.appserver.TokenInfoTask;
import com.test.sdk.common.QihooPayInfo;
import com.test.sdk.utils.ProgressUtil;
import com.soldara.quiz.QuizBase;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Quiz extends Quiz360BaseActivity implements TokenInfoListener, QihooUserInfoListener {
	private static String TAG = "Quiz";
	/**
	 * Set in onCreate; reqPurchaseProduct, doChannelLogin, doOpenChannelSetting and doChannelExit
	 * all dereference it.
	 */
	public static Quiz context;

	private boolean mIsLandscape = false;
	/**
	 * One dialog serves both the token and user-info steps: it is created for the token request,
	 * retitled for the user request, and dismissed on token failure or in onGotUserInfo.
	 */
	private ProgressDialog mProgress;
	private TokenInfoTask mTokenTask;
	private QihooUserInfoTask mUserInfoTask;
	/**
	 * Kept so onGotUserInfo can read the access token after the user-info step.
	 */
	private TokenInfo mTokenInfo;


	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("Quiz", "Quiz:	onCreate");
		super.onCreate(savedInstanceState);
		// Must be assigned before initInfo and before any static entry point uses context.
		context = this;

		
		initInfo();
	}

	@Override
	public void onGotAuthorizationCode(String authorizationCode) {
		Log.d(TAG, "onGotAuthorizationCode --> authorizationCode = " + authorizationCode);
		// On a null or empty code the login flag is cleared, so the next doChannelLogin starts a
		// new attempt at once.
		if (TextUtils.isEmpty(authorizationCode)) {
			
			Toast.makeText(this, R.string.get_code_fail, Toast.LENGTH_LONG).show();
			_isLogining = false;
			return;
		}
		// 请求access_token
		mTokenTask = TokenInfoTask.newInstance();
		
		// Cancelling the dialog cancels the token request and clears the login flag.
		mProgress = ProgressUtil.show(this, R.string.get_token_title, R.string.get_token_message,
				new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						if (mTokenTask != null) {
							mTokenTask.doCancel();
							_isLogining = false;
						}
					}
				});
		// This activity is the listener, so the result comes back through onGotTokenInfo.
		mTokenTask.doRequest(this, authorizationCode, Matrix.getAppKey(this), this);
		
	}

	@Override
	public void onGotTokenInfo(TokenInfo tokenInfo) {
		Log.d(TAG, "onGotTokenInfo ++++++++++++++");
		if (tokenInfo == null || TextUtils.isEmpty(tokenInfo.getAccessToken())) {
			ProgressUtil.dismiss(mProgress);
			Toast.makeText(this, R.string.get_token_fail, Toast.LENGTH_LONG).show();
			_isLogining = false;
			return;
		}
		
		mTokenInfo = tokenInfo;
		// 请求用户信息
		mUserInfoTask = QihooUserInfoTask.newInstance();
		ProgressUtil.setText(mProgress, getString(R.string.get_user_title), getString(R.string.get_user_message),
				new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						if (mUserInfoTask != null) {
							mUserInfoTask.doCancel();
							_isLogining = false;
						}
					}
				});
		// If the token response already carries the user (m_user), the second request is skipped
		// and onGotUserInfo is called directly; otherwise the result arrives there from the task.
		if(mTokenInfo.m_user == null)
			mUserInfoTask.doRequest(this, tokenInfo.getAccessToken(), Matrix.getAppKey(this), this);
		else
			onGotUserInfo(mTokenInfo.m_user);
		
	}

	@Override
	public void onGotUserInfo(QihooUserInfo userInfo) {

		// Flag and timestamp are reset whatever the outcome, so doChannelLogin accepts a new
		// attempt immediately.
		_isLogining = false;
		_lastReqTime = 0;
		ProgressUtil.dismiss(mProgress);
		// On invalid user info qihooPay keeps its previous user fields.
		if (userInfo == null || userInfo.isValid() == false) {
			Toast.makeText(this, R.string.get_user_fail, Toast.LENGTH_LONG).show();
			return;
		}
		Log.d(TAG, "onGotUserInfo : " + userInfo.getId() + ";" + userInfo.getName());

		// doPay later adds product fields to this same object, and getQihooPayInfo returns it to
		// the SDK.
		qihooPay.setQihooUserId(userInfo.getId());	
		qihooPay.setNotifyUri("http://203.0.113.10/pay/qihoo/pay_callback.php");
		qihooPay.setAppName(getString(R.string.app_name));
		qihooPay.setAppUserName(userInfo.getName());
		qihooPay.setAppUserId(userInfo.getId());		
		qihooPay.setAccessToken(mTokenInfo.getAccessToken());
		
		// Becomes the suffix of every order id built by getOrderId.
		uid=userInfo.getId();

		final String account = userInfo.getId();
		// The native callback is posted to the GL thread rather than called on the UI thread.
		runOnGLThread(new Runnable() {
			public void run() {
				QuizBase.nativeChannelLoginAccount(account);
			}
		});
	}

	@Override
	public void onGotError(int errCode) {
		Log.w(TAG, "onGotError :" + errCode);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Cancels any token or user-info request still pending when the activity is destroyed.
		if (mTokenTask != null) {
			mTokenTask.doCancel();
		}
		if (mUserInfoTask != null) {
			mUserInfoTask.doCancel();
		}
	}

	public void onChannelLogin(int status, int errorCode)
	{

	}

	/**
	 * Static guard shared by all doChannelLogin calls; cleared by the failure paths and by
	 * onGotUserInfo.
	 */
	static boolean _isLogining = false;
	static long _lastReqTime = 0;
	@Override
	protected boolean doChannelLogin()
	{
		Log.d(TAG, "doChannelLogin");
		context.runOnUiThread(new Runnable() {
			public void run() {
				long lCurTime =  System.currentTimeMillis();
				Log.w(TAG, "doChannelLogin _isLogining="+_isLogining + ",lCurTime="+lCurTime);
				
				// Starts a login when none is in progress, or when the last one began at least 60
				// s ago; e.g. _lastReqTime 1,000,000 and lCurTime 1,060,000 gives 1,060,000 <=
				// 1,060,000, so the attempt is restarted.
				if(_isLogining == false || _lastReqTime+60*1000<=lCurTime)
				{	
					doSdkLogin(mIsLandscape, true);
					_isLogining = true;
					_lastReqTime = lCurTime;
				}
			}
		});
		// Returns at once; the login result arrives later through the callbacks.
		return true;
	}

	@Override
	public boolean doOpenChannelSetting() 
	{
		// Clears the native account with an empty id first; the account switch runs on the UI
		// thread after a 150 ms pause on a background thread.
		nativeChannelLoginAccount("");
		new Thread()
		{
			public void run()
			{
				try {
					sleep(150);
					context.runOnUiThread(new Runnable() 
					{
						public void run() 
						{
							doSdkSwitchAccount(mIsLandscape, true);
						}
					});
				} catch (InterruptedException e) {
				}
			}
		}.start();
		
		return false;
	}

	@Override
	public int doChannelExit()
	{
		// Quit is posted to the UI thread and 1 is returned without waiting for it.
		context.runOnUiThread(new Runnable() {
			public void run()
			{
				doSdkQuit(mIsLandscape);
			}
		});
		return 1;
	}

	/**
	 * Forwards to the instance in context and returns "1" immediately; the outcome is reported
	 * later through onPayResult.
	 */
	public static String reqPurchaseProduct(final int price, final int gold, final String channeled, final String productid,final String extInfo, final String productName)
	{
		context.doPay(channeled, price, gold, productid, extInfo, productName);
		return "1";
	}

	
	/**
	 * 获取360支付所需的数据
	 */
	@Override
	protected QihooPayInfo getQihooPayInfo(boolean isFixed) {
		
		// isFixed is ignored; the same shared object filled at login and in doPay is returned.
		return qihooPay;
	}


	
	static QihooPayInfo qihooPay=new  QihooPayInfo();

	private static int key_pay_code;
    /**
     * Saved because onPayResult receives only an error code and must still report which product
     * and extra info it concerns.
     */
    private static String _productid;
    private static String _extInfo;
    private static String uid;
    
    /**
     * Builds yyMMdd + seconds since the epoch padded to at least eight digits + "_" + uid; e.g.
     * 12345 seconds and uid "u1" give "<yyMMdd>00012345_u1". If no login has set uid, string
     * concatenation gives the suffix "null".
     */
    static String getOrderId(){
    	SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd"); 	//format  
        String yymmdd = sdf.format(new Date());					//time		
		DecimalFormat decimalFormat=new DecimalFormat("00000000");//format 
		String sequ= decimalFormat.format(System.currentTimeMillis()/1000);//time sequ		
		String orderId=yymmdd+sequ+"_"+uid;
		return orderId;
    }

	private void doPay(String channeled, int price, int gold, String productid, String extInfo,String productName)
	{

    	key_pay_code = 0;
    	_productid=productid;
    	_extInfo=extInfo;
    	Log.d(TAG, "channeled="+channeled+";productid="+productid+";extInfo="+extInfo+";productName="+productName+";price="+price);
    	
    	// Price is multiplied by 100 and sent as text, e.g. price 6 becomes "600".
    	qihooPay.setMoneyAmount(price*100+"");			//价格单位：分
		qihooPay.setExchangeRate("1");				//兑换比例：即一分钱兑换几个游戏币
		qihooPay.setProductName(productName);		//商品名称；
		qihooPay.setProductId(productid);			//appserv上的商品id；
		qihooPay.setAppExt1(_extInfo);				//支付扩展信息1
		qihooPay.setAppExt2("");				//支付扩展信息2
		// A fresh order id is generated on every purchase.
		qihooPay.setAppOrderId(getOrderId());		//APP方的订单号
		
		// Paired with keepNet(0) in onPurchaseFailedWithProductId.
		keepNet(1);
		context.runOnUiThread(new Runnable() {
			public void run() {
				doSdkPay(false, false, true);
			}
		});
	}
	@Override
	protected void onPayResult(int errorCode) {

		// 0 reports the purchase as ready; -1 and 1 report failure with that code; any other code
		// is ignored.
		switch (errorCode) {
			case 0:
				onPurchaseReady(_productid, _extInfo);
				break;
			case -1:
				onPurchaseFailedWithProductId(_productid, errorCode, _extInfo);
				break;
			case 1:
				onPurchaseFailedWithProductId(_productid, errorCode, _extInfo);
				break;
			}
	}

	public void onPurchaseFailedWithProductId(final String productId, final int errorCode, final String extInfo)
	{
		Log.d(TAG, "onPurchaseFailedWithProductId: " + productId + ";errorCode:" + errorCode+ ";extInfo:" + extInfo);
		// Undoes the keepNet(1) set in doPay before reporting the failure to native code on the GL
		// thread.
		keepNet(0);
		runOnGLThread(new Runnable() {
			public void run() {
				QuizBase.nativePurchaseFailedWithProductId(productId,"", errorCode, extInfo);
			}
		});
	}

	private void initInfo(){
		nativeChannelLogin("360");
	}

	/**
	 * Only logs payChannels and returns "1"; the other arguments are not read.
	 */
	public static String onLoginGS(int n1, int cid, String shipurl,
			String payChannels, String res2, String res3)
	{
		Log.d("Quiz", "Quiz:	onLoginGS,payChannels="+payChannels);
		return "1";
	}
}
