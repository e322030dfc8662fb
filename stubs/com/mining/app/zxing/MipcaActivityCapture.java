/*
 * Stand-in of the camera QR scanner. There is no camera here: the scanner closes at once as a
 * cancelled scan. A scanner that read a code answers RESULT_OK with its text in the extra "result".
 */
package com.mining.app.zxing;

import android.app.Activity;
import android.os.Bundle;

public class MipcaActivityCapture extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
