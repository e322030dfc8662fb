/*
 * Stand-in of the modified cocos2d-x engine's GL surface view: it renders nothing. It keeps the
 * flags that the game's Java side sets, and reads the device's total memory.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
	private static Cocos2dxGLSurfaceView sInstance;

	public boolean mScreenOn = true;
	public boolean mPhotoCroping = false;

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
		sInstance = this;
	}

	public static Cocos2dxGLSurfaceView getInstance() {
		return sInstance;
	}

	/** Lets the engine resume once the window has its focus back. */
	public native void nativeDlayResume();

	/** The device's total memory in bytes, from /proc/meminfo; 0 when it cannot be read. */
	public static long getTotalMemory() {
		try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith("MemTotal:")) {
					return Long.parseLong(line.replaceAll("[^0-9]", "")) * 1024;
				}
			}
		} catch (IOException | NumberFormatException e) {
			e.printStackTrace();
		}
		return 0;
	}
}
