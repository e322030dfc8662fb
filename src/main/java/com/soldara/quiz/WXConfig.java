/*
 * Holds the app id string as a public, mutable static field.
 */
package com.soldara.quiz;

public class WXConfig {
	public static String WX_ID = "YOUR_WX_APP_ID";
}
