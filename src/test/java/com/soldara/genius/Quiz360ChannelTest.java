/*
 * Drives the 360 channel through a launched Quiz. Matrix's setters choose the account a login
 * returns and whether the next payment succeeds, and the game's log lines show what the engine was
 * told. Quiz keeps _isLogining, _lastReqTime and qihooPay in static fields that outlive one
 * activity, so every test starts from a reset state. Login, account switching, purchases and the
 * quit screen are checked through their toasts, dialogs and log order.
 */
package com.soldara.genius;

import static com.soldara.GameHost.gameLog;
import static com.soldara.GameHost.lastGameLine;
import static com.soldara.GameHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;

import com.qihoopay.insdk.matrix.Matrix;
import com.soldara.GameHost;
import com.soldara.quiz.QuizBase;
import com.test.sdk.appserver.TokenInfo;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Quiz360ChannelTest {
	private ActivityController<Quiz> controller;
	private Quiz quiz;

	/**
	 * Resets the static state before each launch: no account, a failing payment, and _isLogining
	 * and _lastReqTime cleared. Without this, leftovers from an earlier test would change this
	 * one's outcome.
	 */
	@Before
	public void launch() {
		Matrix.setAccount(null, null);
		Matrix.setNextPaySucceeds(false);
		Quiz._isLogining = false;
		Quiz._lastReqTime = 0;
		controller = GameHost.launch();
		quiz = controller.get();
	}

	/**
	 * Sets the account the login will return and asserts that the request is accepted. It then
	 * drains the main looper so the whole login chain finishes before the caller goes on.
	 */
	private void logIn(String id, String name) {
		Matrix.setAccount(id, name);
		assertTrue(QuizBase.requestChannelLogin());
		idle();
	}

	@Test
	public void loginWithoutAccountToastsAndCanBeAskedAgainAtOnce() {
		QuizBase.requestChannelLogin();
		idle();
		assertEquals(quiz.getString(R.string.get_code_fail), ShadowToast.getTextOfLatestToast());
		assertFalse(Quiz._isLogining);
		// Because the failed login cleared _isLogining, this immediate retry is not refused and
		// shows a second toast, for a count of 2.
		QuizBase.requestChannelLogin();
		idle();
		assertEquals(2, ShadowToast.shownToastCount());
	}

	@Test
	public void loginWithAccountFillsPayInfoAndTellsTheGame() {
		Matrix.setAccount("u1001", "Li");
		QuizBase.requestChannelLogin();
		// runOneTask runs only the first posted task. That lets the progress dialog be seen
		// showing before idle() lets the rest of the login finish and dismiss it.
		shadowOf(Looper.getMainLooper()).runOneTask();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());

		idle();
		assertEquals("u1001", Quiz.qihooPay.getQihooUserId());
		assertEquals("Li", Quiz.qihooPay.getAppUserName());
		assertTrue(Quiz.qihooPay.getAccessToken().length() > 0);
		assertFalse(progress.isShowing());
		assertTrue(gameLog().contains("nativeChannelLoginAccount u1001"));
	}

	@Test
	public void secondLoginRequestInFlightStartsNoSecondLogin() {
		Matrix.setAccount("u1001", "Li");
		QuizBase.requestChannelLogin();
		// The second call comes before idle(), while the first login is still pending, so the
		// account line must appear exactly once.
		QuizBase.requestChannelLogin();
		idle();
		assertEquals(1, Collections.frequency(gameLog(), "nativeChannelLoginAccount u1001"));
	}

	@Test
	public void failedServerAnswersToastAndEndTheLogin() {
		// Sets _isLogining by hand and calls each callback directly with a value the server
		// rejects, so each failure step is checked on its own. The token step must end with
		// get_token_fail and the user step with get_user_fail, each clearing the flag and telling
		// the game no account.
		Quiz._isLogining = true;
		quiz.onGotAuthorizationCode("a code the platform never gave");
		Dialog progress = ShadowDialog.getLatestDialog();
		idle();
		assertEquals(quiz.getString(R.string.get_token_fail), ShadowToast.getTextOfLatestToast());
		assertFalse(progress.isShowing());
		assertFalse(Quiz._isLogining);

		Quiz._isLogining = true;
		quiz.onGotTokenInfo(new TokenInfo("a token the server never gave"));
		idle();
		assertEquals(quiz.getString(R.string.get_user_fail), ShadowToast.getTextOfLatestToast());
		assertFalse(Quiz._isLogining);
		assertFalse(gameLog().contains("nativeChannelLoginAccount "));
	}

	@Test
	public void channelSettingClearsTheAccountThenSwitches() throws InterruptedException {
		logIn("u1001", "Li");
		Matrix.setAccount("u2002", "Wang");
		// openChannelSetting returns false but at once logs an empty account, clearing the game's
		// login. The switch to the new account finishes later, so the loop sleeps 20 ms and idles
		// up to 100 times, about two seconds, until the new account line appears.
		assertFalse(QuizBase.openChannelSetting());
		assertEquals("nativeChannelLoginAccount ", lastGameLine());
		for (int i = 0; i < 100 && !gameLog().contains("nativeChannelLoginAccount u2002"); i++) {
			Thread.sleep(20);
			idle();
		}
		assertTrue(gameLog().contains("nativeChannelLoginAccount u2002"));
	}

	@Test
	public void purchaseFillsPayInfoAndReportsFailureUnpaid() {
		logIn("u1001", "Li");
		// The order id must be today's date as yyMMdd, then ten digits, then an underscore and the
		// user id, for example a six-digit date, ten digits and "_u1001".
		String today = new SimpleDateFormat("yyMMdd").format(new Date());
		assertEquals("1", Quiz.reqPurchaseProduct(6, 60, "360", "p1", "ext", "Gold"));
		idle();
		assertEquals("600", Quiz.qihooPay.getMoneyAmount());
		assertEquals("1", Quiz.qihooPay.getExchangeRate());
		assertEquals("p1", Quiz.qihooPay.getProductId());
		assertEquals("Gold", Quiz.qihooPay.getProductName());
		assertEquals("ext", Quiz.qihooPay.getAppExt1());
		assertTrue(Quiz.qihooPay.getAppOrderId().matches(today + "\\d{10}_u1001"));
		// The pay screen is bracketed by keepNet 1 and keepNet 0, and the result line must follow
		// keepNet 0 directly. A failed pay reports the product id, an empty field, 1 and the
		// extension.
		int start = gameLog().indexOf("keepNet 1");
		assertTrue(start >= 0);
		assertEquals("keepNet 0", gameLog().get(start + 1));
		assertEquals("nativePurchaseFailedWithProductId p1  1 ext", gameLog().get(start + 2));
	}

	@Test
	public void paidPurchaseTellsTheGameItIsReady() {
		logIn("u1001", "Li");
		Matrix.setNextPaySucceeds(true);
		Quiz.reqPurchaseProduct(6, 60, "360", "p1", "ext", "Gold");
		idle();
		int start = gameLog().indexOf("keepNet 1");
		assertEquals("keepNet 0", gameLog().get(start + 1));
		assertEquals("nativePurchaseReady p1 ext", gameLog().get(start + 2));
	}

	@Test
	public void exitGoesThroughThe360QuitScreenOnce() {
		// showExitDialog goes straight to the 360 quit screen, so no alert dialog appears. "exit"
		// is logged once and the activity finishes, and tearing the activity down afterwards must
		// not log it again.
		QuizBase.showExitDialog();
		idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(1, Collections.frequency(gameLog(), "exit"));
		assertTrue(quiz.isFinishing());
		controller.pause().stop().destroy();
		assertEquals(1, Collections.frequency(gameLog(), "exit"));
	}
}
