package com.soldara.quiz;

import android.os.Environment;
import android.util.Log;

class Tools {
	/** Check if sdcard is mounted.
	 * 
	 * @return True if the sdcard is mounted */
	static public boolean hasSdcard() {
		return getSdcardError() == 0;
	}

	/** Get possible errors with the sdcard.
	 * 
	 * @return 0 for no error, -1 for unknown error, -2 if the sdcard is shared */
	static public int getSdcardError() {
		String state = Environment.getExternalStorageState();
		Log.w("Quiz", "getSdcardError : " + state);
		// Any state other than mounted or shared, such as removed or read-only, falls through to
		// -1, so hasSdcard is false for read-only media too.
		if (state.equals(Environment.MEDIA_MOUNTED)) return 0;
		if (state.equals(Environment.MEDIA_SHARED)) return -2;
		return -1;
	}
}
