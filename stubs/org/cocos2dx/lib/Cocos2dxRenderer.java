/*
 * Stand-in of the modified cocos2d-x engine's renderer: only the key event that the game hands to
 * the engine, received by the native stand-in (stubs/jni/game.c).
 */
package org.cocos2dx.lib;

public class Cocos2dxRenderer {
	public static native void nativeKeyDown(int keyCode);
}
