/*
 * Checks QuizBase's WeChat sharing against the WXAPIFactory stub, which turns each request into an
 * Intent for the package com.tencent.mm and starts it only when that package is installed. A test
 * installs WeChat in the shadow PackageManager and calls a QuizBase share method. It then reads
 * the Intent back with nextIntentToWeChat, decodes its thumbnail, and follows the lines the game
 * gets in GameHost's log. Answers from WeChat come in through WXEntryActivity built with an
 * errCode extra.
 */
package com.soldara.quiz;

import static com.soldara.GameHost.gameLog;
import static com.soldara.GameHost.lastGameLine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import com.soldara.GameHost;
import com.soldara.genius.Quiz;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WeChatTest {
	private static final String URL = "http://example.org/quiz/share.jpg";
	private Quiz quiz;
	private ShadowApplication app;

	@Before
	public void launch() {
		// The API is kept in a static field, so it is cleared for each test and made again for
		// this test's activity and packages.
		QuizBase.api = null;
		quiz = GameHost.launch().get();
		app = shadowOf(quiz.getApplication());
	}

	private void installWeChat() {
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = WXAPIFactory.WECHAT_PACKAGE;
		shadowOf(quiz.getPackageManager()).installPackage(wechat);
	}

	private Intent nextIntentToWeChat() {
		Intent intent = app.getNextStartedActivity();
		// Skips started activities not addressed to WeChat; gives null once none remain.
		while (intent != null && !WXAPIFactory.WECHAT_PACKAGE.equals(intent.getPackage())) {
			intent = app.getNextStartedActivity();
		}
		return intent;
	}

	private static Bitmap thumbnail(Intent intent) {
		// Requires the thumbData extra in the intent.
		byte[] jpeg = intent.getByteArrayExtra(WXAPIFactory.EXTRA_THUMB_DATA);
		return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
	}

	private File image(File file, int width, int height, int color) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	@Test
	public void registersWithTheAppIdOnce() {
		installWeChat();
		// The first register runs with WeChat installed and the second with it removed, when the
		// stub's registerApp would answer false, yet the last log line mentioning weiixn still
		// ends in true.
		QuizBase.registerWx();
		shadowOf(quiz.getPackageManager()).removePackage(WXAPIFactory.WECHAT_PACKAGE);
		QuizBase.registerWx();
		ShadowLog.LogItem last = null;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("QuizBase")) {
			last = item.msg.contains("weiixn") ? item : last;
		}
		assertTrue(last.msg.endsWith("true"));
		installWeChat();
		QuizBase.doWx("", URL, 0);
		// The share carries WXConfig.WX_ID as its app id.
		assertEquals(WXConfig.WX_ID, nextIntentToWeChat().getStringExtra(WXAPIFactory.EXTRA_APP_ID));
	}

	@Test
	public void shareWithoutWeChatSendsNothing() {
		// Without WeChat the combined share answers "1", and none of the three share calls starts
		// anything.
		assertEquals("1", QuizBase.doWxEx(1, 0, "WeChatResource/1.jpg", "", "题目", URL));
		QuizBase.doImgWx("");
		QuizBase.doWx("", URL, 0);
		assertNull(nextIntentToWeChat());
	}

	@Test
	public void comboImageSharedToAChat() throws IOException {
		installWeChat();
		File fg = image(new File(quiz.getFilesDir(), "fg.jpg"), 50, 50, Color.RED);
		// With WeChat it answers "0", sends keepNet 1 and sets NetworkStateService.activityEnable
		// to false, then shares to a chat with the given URL and a 200x200 thumbnail that shows
		// the title.
		assertEquals("0", QuizBase.doWxEx(1, 0, "WeChatResource/1.jpg", "", "题目", URL));
		assertTrue(gameLog().contains("keepNet 1"));
		assertFalse(NetworkStateService.activityEnable);
		Intent intent = nextIntentToWeChat();
		assertEquals(SendMessageToWX.Req.WXSceneSession, intent.getIntExtra(WXAPIFactory.EXTRA_SCENE, -1));
		assertEquals(URL, intent.getStringExtra(WXAPIFactory.EXTRA_IMAGE_URL));
		Bitmap thumb = thumbnail(intent);
		assertEquals(200, thumb.getWidth());
		assertEquals(200, thumb.getHeight());
		assertTrue(inked(thumb, 200));

		// The full layout puts the 30x30 foreground 88 px above the bottom of the 600 px background,
		// with the title above it.
		Bitmap full = QuizBase.comboImg2(1, 0, "WeChatResource/2.jpg", fg.getPath(), "题目");
		// The foreground spans x 46 to 76 and y 482 to 512, so (61, 497) is its middle, (86, 497)
		// lies to its right and (61, 522) below it; the title is looked for above row 482.
		assertTrue(red(full.getPixel(46 + 15, 600 - 88 - 15)));
		assertFalse(red(full.getPixel(46 + 40, 600 - 88 - 15)));
		assertFalse(red(full.getPixel(46 + 15, 600 - 88 + 10)));
		assertTrue(inked(full, 600 - 88 - 30));
		// The half layout puts it at (23, 44).
		Bitmap half = QuizBase.comboImg2(2, 0, "WeChatResource/2.jpg", fg.getPath(), "");
		assertTrue(red(half.getPixel(23 + 15, 44 + 15)));
		// With no foreground file, the title alone still changes the picture.
		Bitmap titled = QuizBase.comboImg2(1, 0, "WeChatResource/2.jpg", "", "题目题目");
		assertFalse(titled.sameAs(QuizBase.comboImg2(1, 0, "WeChatResource/2.jpg", "", "")));
	}

	private static boolean red(int pixel) {
		// JPEG blurs the solid red, so the test checks ranges rather than an exact colour.
		return Color.red(pixel) > 200 && Color.blue(pixel) < 80;
	}

	/** Whether the dark-brown title shows anywhere above the given row. */
	private static boolean inked(Bitmap bitmap, int bottom) {
		for (int y = 0; y < bottom; y++) {
			for (int x = 0; x < bitmap.getWidth(); x++) {
				int pixel = bitmap.getPixel(x, y);
				// A pixel dark in all three channels counts as title ink; the first such pixel
				// ends the scan.
				if (Color.red(pixel) < 120 && Color.green(pixel) < 120 && Color.blue(pixel) < 120) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void missingBackgroundSendsNothing() {
		installWeChat();
		// A background asset that does not exist still answers "0" but sends nothing.
		assertEquals("0", QuizBase.doWxEx(1, 0, "WeChatResource/none.jpg", "", "题目", URL));
		assertNull(nextIntentToWeChat());
	}

	@Test
	public void storedImageSharedToTheTimeline() throws IOException {
		installWeChat();
		// With no wx.jpg in the files, nothing is sent and the game is resumed with keepNet 0.
		QuizBase.doImgWx("");
		assertNull(nextIntentToWeChat());
		assertEquals("keepNet 0", lastGameLine());

		image(new File(quiz.getFilesDir(), "wx.jpg"), 1000, 800, Color.GREEN);
		QuizBase.doImgWx("");
		assertTrue(gameLog().contains("keepNet 1"));
		Intent intent = nextIntentToWeChat();
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, intent.getIntExtra(WXAPIFactory.EXTRA_SCENE, -1));
		Bitmap thumb = thumbnail(intent);
		// A 1000x800 wx.jpg goes to the timeline with a 495x396 thumbnail, the same 5:4 ratio
		// scaled by 0.495.
		assertEquals(396, thumb.getHeight());
		assertEquals(495, thumb.getWidth());
	}

	@Test
	public void shareThatWeChatRefusesResumesTheGame() {
		installWeChat();
		// With checkActivities on, starting an intent that no activity resolves throws, so the
		// stub's start answers false; the game then gets keepNet 0 after its keepNet 1.
		app.checkActivities(true);
		QuizBase.doWx("", URL, 0);
		assertNull(nextIntentToWeChat());
		assertTrue(gameLog().lastIndexOf("keepNet 0") > gameLog().lastIndexOf("keepNet 1"));
	}

	@Test
	public void thumbnailFromAFileOrAnAsset() throws IOException {
		installWeChat();
		File photo = image(new File(quiz.getFilesDir(), "photo.jpg"), 300, 200, Color.GREEN);
		// The third argument sets the thumbnail width: 100 for a 300x200 file; with no file and 0,
		// the thumbnail comes from an asset at 200x200.
		QuizBase.doWx(photo.getPath(), URL, 100);
		assertEquals(100, thumbnail(nextIntentToWeChat()).getWidth());
		QuizBase.doWx("", URL, 0);
		Bitmap thumb = thumbnail(nextIntentToWeChat());
		assertEquals(200, thumb.getWidth());
		assertEquals(200, thumb.getHeight());
	}

	@Test
	public void weChatAnswerReachesTheGame() {
		QuizBase.GetWxApi();
		// The stub's handleIntent reads errCode as a response. A code of 0 resumes the game with
		// keepNet 0 followed by WxOK, and the entry activity finishes; -2 gives WxFailed.
		Intent ok = new Intent(quiz, WXEntryActivity.class).putExtra(WXAPIFactory.EXTRA_ERR_CODE, 0);
		ActivityController<WXEntryActivity> entry = Robolectric.buildActivity(WXEntryActivity.class, ok).create();
		int keep = gameLog().indexOf("keepNet 0");
		assertEquals("WxOK", gameLog().get(keep + 1));
		assertTrue(entry.get().isFinishing());

		Intent failed = new Intent(quiz, WXEntryActivity.class).putExtra(WXAPIFactory.EXTRA_ERR_CODE, -2);
		Robolectric.buildActivity(WXEntryActivity.class, failed).create();
		assertTrue(gameLog().contains("WxFailed"));
	}

	@Test
	public void chooserItemsReachTheirScenes() {
		assertTrue(QuizBase.openSelectWxView());
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		// Item 0 of the chooser sends toTimeLine, and item 1 sends toSession.
		shadowOf(chooser).clickOnItem(0);
		assertEquals("toTimeLine", lastGameLine());
		QuizBase.openSelectWxView();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("toSession", lastGameLine());
	}

	@Test
	public void installAndOpenUrlViewTheUrl() {
		// Installing WeChat views its home page; openUrl answers "1" and views the given URL.
		assertTrue(QuizBase.installWeChat());
		Intent install = app.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.parse("http://weixin.qq.com"), install.getData());
		assertEquals("1", QuizBase.openUrl(URL));
		assertEquals(Uri.parse(URL), app.getNextStartedActivity().getData());
	}
}
