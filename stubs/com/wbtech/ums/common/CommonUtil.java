/*
 * Replacement of the Razor analytics SDK's CommonUtil: only the time stamp that PostObjPage uses.
 */
package com.wbtech.ums.common;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CommonUtil {
	/** The current time as "yyyy-MM-dd HH:mm:ss". */
	public static String getTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
