/*
 * Drives the static screens of QuizBase on a Quiz activity that GameHost launches under
 * Robolectric, and checks each by the lines the game receives in GameHost's log and by the picture
 * stored as currentTitle.jpg in the app's files. The screens covered are an alert, a web page
 * overlay, a photo chooser with camera, gallery and crop steps, an exit dialog and a crash hook.
 * Every test starts with external storage mounted. The photo tests follow the order the activity
 * sees on a phone: the chooser starts an activity for a result, and the test answers it with
 * receiveResult. A crop step may then start a further activity, which is answered the same way.
 */
package com.soldara.quiz;

import static com.soldara.GameHost.gameLog;
import static com.soldara.GameHost.lastGameLine;
import static com.soldara.GameHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.soldara.GameHost;
import com.soldara.PhoneProvider;
import com.soldara.genius.Quiz;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class QuizScreensTest {
	/**
	 * The launched game activity; its files dir holds the stored photo that stored() reads.
	 */
	private Quiz quiz;
	/**
	 * Shadow of the same activity, which records the activities started for a result and delivers
	 * their answers.
	 */
	private ShadowActivity activity;

	@Before
	public void launch() {
		// Mounted before launch; without it the photo chooser answers -1, as the first photo test
		// shows by changing the state itself.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		quiz = GameHost.launch().get();
		activity = shadowOf(quiz);
	}

	/**
	 * Presses one button of a shown dialog and then calls GameHost.idle(), so the asserts that
	 * follow see what the click sent to the game.
	 */
	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	@Test
	public void alertButtonsReachTheGame() {
		// With two button labels, the positive button sends nativeAlterViewYes and the negative
		// one nativeAlterViewNo.
		QuizBase.openAlertViewByTitle("提示", "再来一局？", "好", "不");
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("nativeAlterViewYes", lastGameLine());
		QuizBase.openAlertViewByTitle("提示", "再来一局？", "好", "不");
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals("nativeAlterViewNo", lastGameLine());

		// With an empty second label only the positive button stays visible.
		QuizBase.openAlertViewByTitle("提示", "已保存", "好", "");
		AlertDialog single = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(View.VISIBLE, single.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
		assertEquals(View.GONE, single.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
	}

	@Test
	public void webPageOverTheGame() {
		String url = "http://example.org/notice.html";
		// The four numbers are left, top, width and height, read back below as the WebView's
		// margins and size: 10, 20, 200 and 100.
		QuizBase.showWebpage(url, 10, 20, 200, 100);
		ViewGroup content = (ViewGroup) quiz.findViewById(android.R.id.content);
		LinearLayout layout = QuizBase.webLayout;
		assertTrue(content.indexOfChild(layout) >= 0);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) QuizBase.webView.getLayoutParams();
		assertEquals(10, params.leftMargin);
		assertEquals(20, params.topMargin);
		assertEquals(200, params.width);
		assertEquals(100, params.height);
		assertEquals(url, shadowOf(QuizBase.webView).getLastLoadedUrl());

		// The shadow WebView only records the loaded URL and runs no client, so the test calls
		// onPageFinished itself; the game is then told webPageOK with the URL.
		shadowOf(QuizBase.webView).getWebViewClient().onPageFinished(QuizBase.webView, url);
		assertTrue(gameLog().contains("webPageOK " + url));
		// The phone hands the WebView's key events to the listener that the game set on it.
		View.OnKeyListener keys = ReflectionHelpers.getField(
				ReflectionHelpers.getField(QuizBase.webView, "mListenerInfo"), "mOnKeyListener");
		// A back key pressed and released is consumed both times but forwarded once, as
		// nativeKeyDown 4 (KEYCODE_BACK is 4).
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		assertTrue(keys.onKey(QuizBase.webView, KeyEvent.KEYCODE_BACK, back));
		KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		assertTrue(keys.onKey(QuizBase.webView, KeyEvent.KEYCODE_BACK, up));
		assertEquals(1, Collections.frequency(gameLog(), "nativeKeyDown 4"));

		// Closing removes the layout from the content view and clears the static webView; a second
		// close with nothing open leaves the child count unchanged.
		QuizBase.closeWebpage();
		assertEquals(-1, content.indexOfChild(layout));
		assertNull(QuizBase.webView);
		int children = content.getChildCount();
		QuizBase.closeWebpage();
		assertEquals(children, content.getChildCount());
	}

	@Test
	public void photoChooserNeedsStorageAndOffersCameraAndGallery() {
		// With storage removed the chooser answers -1 and shows no dialog; once mounted again, it
		// answers 0.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertEquals(-1, QuizBase.openSelectPhotoView(0));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertEquals(0, QuizBase.openSelectPhotoView(0));
		// Item 0 of the chooser is the camera: it asks for a picture written to a file named
		// currentTitle.jpg, and the game is told keepNet 1 before leaving.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = activity.getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertTrue(output.getPath().endsWith("/currentTitle.jpg"));
		assertEquals("keepNet 1", lastGameLine());

		QuizBase.openSelectPhotoView(0);
		// Item 1 is the gallery, for any image type; it too sends keepNet 1, so the log holds that
		// line twice.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent gallery = activity.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		assertEquals("image/*", gallery.getType());
		assertEquals(2, Collections.frequency(gameLog(), "keepNet 1"));
	}

	/**
	 * Writes a solid-colour JPEG of the given size, making its folder first; a non-null
	 * orientation is then written into the file's EXIF tag.
	 */
	private static File jpeg(File file, int width, int height, String orientation) throws IOException {
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFF3366CC);
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		if (orientation != null) {
			ExifInterface exif = new ExifInterface(file.getPath());
			exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
			exif.saveAttributes();
		}
		return file;
	}

	/**
	 * Decodes the game's stored photo from the activity's private files.
	 */
	private Bitmap stored() throws IOException {
		try (InputStream in = quiz.openFileInput("currentTitle.jpg")) {
			return BitmapFactory.decodeStream(in);
		}
	}

	/**
	 * Opens the chooser with the given tag, picks the gallery, and returns the intent the game
	 * started for its answer.
	 */
	private Intent pickFromGallery(int tag) {
		QuizBase.openSelectPhotoView(tag);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		return activity.getNextStartedActivityForResult().intent;
	}

	@Test
	public void galleryPictureStoredScaledAndTurned() throws IOException {
		// A 1000x600 picture tagged with a quarter turn is 600x1000 once turned; the stored photo
		// is 282x470, the same 0.47 scale on each side.
		File picture = jpeg(new File(quiz.getCacheDir(), "pick.jpg"), 1000, 600,
				String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		Intent gallery = pickFromGallery(0);
		activity.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		// The game is resumed with keepNet 0 just before it is told photoOK, and mPhotoCroping is
		// left false.
		assertEquals("keepNet 0", gameLog().get(gameLog().size() - 2));
		assertEquals("photoOK", lastGameLine());
		assertFalse(quiz.getGLSurfaceView().mPhotoCroping);
		Bitmap photo = stored();
		assertEquals(282, photo.getWidth());
		assertEquals(470, photo.getHeight());
	}

	@Test
	public void galleryPictureCroppedIntoTheAnswer() throws IOException {
		Uri picked = Uri.parse("content://media/external/images/media/5");
		// With tag 3 a picked picture is not stored at once: a crop to 150 px is started on the
		// picked URI, asking for the result back as data.
		activity.receiveResult(pickFromGallery(3), Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals("keepNet 1", lastGameLine());
		ShadowActivity.IntentForResult crop = activity.getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(picked, crop.intent.getData());
		assertEquals(150, crop.intent.getIntExtra("outputX", 0));
		assertTrue(crop.intent.getBooleanExtra("return-data", false));

		Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		activity.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		// The crop's bitmap comes back in the "data" extra; photoOK follows the resume, and the
		// stored file is that 150 px bitmap.
		int resumed = gameLog().lastIndexOf("keepNet 0");
		assertEquals("photoOK", gameLog().get(resumed + 1));
		assertEquals(150, stored().getWidth());

		// The big crop writes into the game's own file, never over the picked picture.
		activity.receiveResult(pickFromGallery(1), Activity.RESULT_OK, new Intent().setData(picked));
		// PHOTO_DIR is private to QuizBase, so it is read by reflection to build the expected
		// output URI of the crop for tag 1.
		File photoDir = ReflectionHelpers.getStaticField(QuizBase.class, "PHOTO_DIR");
		assertEquals(Uri.fromFile(new File(photoDir, "currentTitle.jpg")),
				activity.getNextStartedActivityForResult().intent.getParcelableExtra("output"));
	}

	@Test
	public void cancelledPhotoStepsResumeTheGameAndStoreNothing() {
		QuizBase.openSelectPhotoView(0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Each cancel below, whether its answer has no intent or an empty one, only resumes the
		// game with keepNet 0.
		activity.receiveResult(activity.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals("keepNet 0", lastGameLine());
		activity.receiveResult(pickFromGallery(0), Activity.RESULT_CANCELED, null);
		assertEquals("keepNet 0", lastGameLine());
		activity.receiveResult(pickFromGallery(0), Activity.RESULT_CANCELED, new Intent());
		assertEquals("keepNet 0", lastGameLine());

		Uri picked = Uri.parse("content://media/external/images/media/5");
		// A cancelled crop after a pick also stores nothing and never sends photoOK.
		activity.receiveResult(pickFromGallery(3), Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = activity.getNextStartedActivityForResult().intent;
		activity.receiveResult(crop, Activity.RESULT_CANCELED, null);
		assertEquals("keepNet 0", lastGameLine());
		assertFalse(gameLog().contains("photoOK"));
		assertFalse(quiz.getFileStreamPath("currentTitle.jpg").exists());
	}

	/** Stands for the phone's MediaStore, which lists one picture. */
	public static class PhoneMedia extends PhoneProvider {
		/**
		 * Path of the second listed row, set by the test to the camera's output file before this
		 * provider is installed.
		 */
		static String path;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.ImageColumns._ID,
					MediaStore.Images.ImageColumns.DATA });
			// The first row is another picture, so getting id 7 shows the row is matched by its
			// DATA path rather than taken first.
			cursor.addRow(new Object[] { 6, "/sdcard/DCIM/other.jpg" });
			cursor.addRow(new Object[] { 7, path });
			return cursor;
		}
	}

	@Test
	public void cameraShotCroppedBackIntoTheFile() throws IOException {
		QuizBase.openSelectPhotoView(1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = activity.getNextStartedActivityForResult().intent;
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// No camera activity runs, so the test writes the shot itself at the requested output
		// path.
		jpeg(new File(output.getPath()), 640, 480, null);
		PhoneMedia.path = output.getPath();
		Robolectric.setupContentProvider(PhoneMedia.class, MediaStore.AUTHORITY);

		// The camera answers with no intent; the game finds its file in MediaStore and starts a
		// 300 px crop on content URI 7, writing back over the same file.
		activity.receiveResult(camera, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult crop = activity.getNextStartedActivityForResult();
		assertEquals(Uri.parse("content://media/external/images/media/7"), crop.intent.getData());
		assertEquals(300, crop.intent.getIntExtra("outputX", 0));
		assertEquals(output, crop.intent.getParcelableExtra("output"));

		// The crop result is also a file the test writes; with no data returned, the game reads
		// the 300x300 file and stores it.
		jpeg(new File(output.getPath()), 300, 300, null);
		activity.receiveResult(crop.intent, Activity.RESULT_OK, null);
		int resumed = gameLog().lastIndexOf("keepNet 0");
		assertEquals("photoOK", gameLog().get(resumed + 1));
		assertEquals(300, stored().getWidth());
	}

	@Test
	public void exitDialogOfQuizBase() {
		// A QuizBase activity of its own is set up so that isFinishing can be checked on it after
		// the negative button.
		QuizBase base = Robolectric.buildActivity(QuizBase.class).setup().get();
		QuizBase.showExitDialog();
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertFalse(gameLog().contains("exit"));
		assertFalse(base.isFinishing());

		QuizBase.showExitDialog();
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, Collections.frequency(gameLog(), "exit"));
	}

	@Test
	public void crashEndsTheProcessAndLogoutReachesTheGame() {
		// Earlier kills are cleared, so wasKilled below reflects only onNativeCrashed killing this
		// process.
		ShadowProcess.clearKilledProcesses();
		QuizBase.onNativeCrashed();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		// The logout user id reaches the game as nativeLogout with that id.
		quiz.onLogout("u1001");
		assertTrue(gameLog().contains("nativeLogout u1001"));
	}
}
