/*
 * Launches Quiz once and follows it through its lifecycle. Start-up must ask the engine for the
 * 360 channel login, and window focus must report the splash time and the focus change. Pause and
 * resume must toggle NetworkStateService.activityEnable and request audio focus. The KTPlay log
 * must hold exactly one onPause for the single pause call.
 */
package com.soldara.genius;

import static com.soldara.GameHost.gameLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;

import com.soldara.GameHost;
import com.soldara.quiz.NetworkStateService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class QuizLaunchTest {
	@Test
	public void launchesThroughEngineQuizBaseAndQuiz() {
		ActivityController<Quiz> controller = GameHost.launch();
		Quiz quiz = controller.get();
		assertEquals(quiz, Quiz.context);
		assertEquals("天才答题", quiz.getString(R.string.app_name));
		assertTrue(gameLog().contains("nativeChannelLogin 360"));

		controller.windowFocusChanged(true);
		assertTrue(gameLog().contains("nativeSplashTime 900"));
		assertTrue(gameLog().contains("nativeOnFocusChanged true"));

		controller.pause();
		assertFalse(NetworkStateService.activityEnable);
		controller.resume();
		assertTrue(NetworkStateService.activityEnable);
		AudioManager audio = (AudioManager) quiz.getSystemService(Context.AUDIO_SERVICE);
		// The latest audio focus request must ask for transient gain.
		assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, shadowOf(audio).getLastAudioFocusRequest().durationHint);
		int ktplayPauses = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("KTPlay")) {
			ktplayPauses += item.msg.equals("onPause") ? 1 : 0;
		}
		assertEquals(1, ktplayPauses);
	}
}
