package com.soldara.genius;

import com.qihoopay.insdk.matrix.Matrix;
import com.test.sdk.common.QihooPayInfo;
import com.soldara.quiz.QuizBase;

/**
 * The 360 channel's login, account switch, payment and exit, through the 360 SDK's screens.
 */
public abstract class Quiz360BaseActivity extends QuizBase {

	/** Gets the authorization code that the 360 login or account switch gave; empty when none. */
	public abstract void onGotAuthorizationCode(String authorizationCode);

	/** Gets the payment that the 360 pay screen is to charge. */
	protected abstract QihooPayInfo getQihooPayInfo(boolean isFixed);

	/**
	 * One callback serves both login and account switch, so both results reach
	 * onGotAuthorizationCode the same way.
	 */
	private final Matrix.Callback mLoginCallback = new Matrix.Callback() {
		@Override
		public void onFinished(int code, String data) {
			// The result code is ignored; only the data string is passed on, as it is.
			onGotAuthorizationCode(data);
		}
	};

	protected void doSdkLogin(boolean isLandscape, boolean isBgTransparent) {
		Matrix.login(this, isLandscape, isBgTransparent, mLoginCallback);
	}

	protected void doSdkSwitchAccount(boolean isLandscape, boolean isBgTransparent) {
		Matrix.switchAccount(this, isLandscape, isBgTransparent, mLoginCallback);
	}

	protected void doSdkPay(boolean isLandscape, boolean isFixed, boolean isBgTransparent) {
		Matrix.pay(this, getQihooPayInfo(isFixed), isLandscape, isBgTransparent, new Matrix.Callback() {
			@Override
			public void onFinished(int code, String data) {
				onPayResult(code);
			}
		});
	}

	protected void doSdkQuit(boolean isLandscape) {
		Matrix.quit(this, isLandscape, new Matrix.Callback() {
			@Override
			public void onFinished(int code, String data) {
				// Any other quit result leaves the activity running. Only QUIT exits, and it calls
				// realExit before finish.
				if (code == Matrix.QUIT) {
					realExit();
					finish();
				}
			}
		});
	}
}
