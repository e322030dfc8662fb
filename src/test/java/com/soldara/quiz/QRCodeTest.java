/*
 * Checks QR image creation and the scanner round trip. createQRImage must hand the engine a bitmap
 * of the asked size that ZXing decodes back to the same text, and an empty text makes no bitmap.
 * openQRCoder starts the capture screen with request code 7, and the answer reaches the game only
 * on success, after the network is resumed.
 */
package com.soldara.quiz;

import static com.soldara.GameHost.gameLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.mining.app.zxing.MipcaActivityCapture;
import com.soldara.GameHost;
import com.soldara.genius.Quiz;

import org.cocos2dx.lib.Cocos2dxBitmap;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class QRCodeTest {
	private Quiz quiz;

	@Before
	public void launch() {
		// sLastBitmap is static, so it is cleared before each launch; otherwise an image from an
		// earlier test would pass the checks.
		Cocos2dxBitmap.sLastBitmap = null;
		quiz = GameHost.launch().get();
	}

	@Test
	public void createsAQRImageForTheEngine() throws Exception {
		String url = "http://example.org/quiz?invite=题目42";
		assertTrue(QuizBase.createQRImage(url, 240, 240));
		Bitmap qr = Cocos2dxBitmap.sLastBitmap;
		assertEquals(240, qr.getWidth());
		assertEquals(240, qr.getHeight());
		// The engine gets the width, the height and a byte count of 240 × 240 × 4 = 230400, four
		// bytes per pixel.
		assertTrue(gameLog().contains("nativeInitBitmapDC 240 240 " + 240 * 240 * 4));
		int[] pixels = new int[240 * 240];
		qr.getPixels(pixels, 0, 240, 0, 0, 240, 240);
		// Reading the pixels back and decoding them with ZXing shows the image holds the whole
		// URL, including its non-ASCII part.
		BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(240, 240, pixels)));
		assertEquals(url, new QRCodeReader().decode(image).getText());
	}

	@Test
	public void emptyUrlMakesNoImage() {
		assertFalse(QuizBase.createQRImage("", 240, 240));
		assertNull(Cocos2dxBitmap.sLastBitmap);
	}

	@Test
	public void scannerAnswerReachesTheGame() {
		assertEquals(1, QuizBase.openQRCoder(0));
		assertTrue(gameLog().contains("keepNet 1"));
		ShadowActivity.IntentForResult scan = shadowOf(quiz).getNextStartedActivityForResult();
		assertEquals(7, scan.requestCode);
		assertEquals(MipcaActivityCapture.class.getName(), scan.intent.getComponent().getClassName());

		// On success the scanner's "result" extra must follow keepNet 0 directly, as
		// nativeQRDecoderCB with 0 and the scanned text.
		shadowOf(quiz).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", "QUIZ-7"));
		int resumed = gameLog().indexOf("keepNet 0");
		assertEquals("nativeQRDecoderCB 0 QUIZ-7", gameLog().get(resumed + 1));
	}

	@Test
	public void cancelledScanResumesWithoutCallback() {
		QuizBase.openQRCoder(0);
		ShadowActivity.IntentForResult scan = shadowOf(quiz).getNextStartedActivityForResult();
		// A cancelled scan still resumes the network, but no decoder callback line may appear.
		shadowOf(quiz).receiveResult(scan.intent, Activity.RESULT_CANCELED, null);
		assertTrue(gameLog().contains("keepNet 0"));
		for (String line : gameLog()) {
			assertFalse(line.startsWith("nativeQRDecoderCB"));
		}
	}
}
