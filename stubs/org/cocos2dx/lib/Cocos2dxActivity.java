/*
 * Stand-in of the modified cocos2d-x engine's activity. The engine itself (its GL thread and
 * renderer) is not in this repository: the activity only shows an empty surface view, and work
 * meant for the GL thread runs at once on the calling thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
	private Cocos2dxGLSurfaceView mGLSurfaceView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mGLSurfaceView = new Cocos2dxGLSurfaceView(this);
		setContentView(mGLSurfaceView);
	}

	public Cocos2dxGLSurfaceView getGLSurfaceView() {
		return mGLSurfaceView;
	}

	/**
	 * Runs before returning, unlike cocos2d-x, which queues the runnable on its GL thread.
	 */
	public void runOnGLThread(Runnable runnable) {
		runnable.run();
	}

	protected boolean isPhotoing() {
		return false;
	}
}
