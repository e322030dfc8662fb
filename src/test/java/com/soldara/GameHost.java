package com.soldara;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.soldara.genius.Quiz;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Launches the game as the phone would, and reads what its native side received. */
public final class GameHost {
	private GameHost() {
	}

	public static ActivityController<Quiz> launch() {
		// setup() runs create through resume and makes the window visible, so the game is in front
		// on return.
		return Robolectric.buildActivity(Quiz.class).setup();
	}

	/** The lines that the native stand-in logged, in order. */
	public static List<String> gameLog() {
		List<String> lines = new ArrayList<String>();
		// Only entries under the "game" tag count, and each message is one line.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("game")) {
			lines.add(item.msg);
		}
		return lines;
	}

	/** The last line that the native stand-in logged. */
	public static String lastGameLine() {
		List<String> lines = gameLog();
		// This throws when nothing has been logged yet.
		return lines.get(lines.size() - 1);
	}

	public static void idle() {
		// Runs the main looper's queued tasks so that posted callbacks finish before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
