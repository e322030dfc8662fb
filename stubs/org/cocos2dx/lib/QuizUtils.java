/*
 * Stand-in of the modified cocos2d-x engine's QuizUtils: the engine's low-OS flag, never set here.
 */
package org.cocos2dx.lib;

public class QuizUtils {
	public static int LowOS = 0;
}
