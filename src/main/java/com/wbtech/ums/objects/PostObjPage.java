/*
 * Records a start and an end, each as a CommonUtil.getTime string and as epoch milliseconds; call
 * Begin before End.
 */
package com.wbtech.ums.objects;

import com.wbtech.ums.common.CommonUtil;

public class PostObjPage {
	public String start_millis = null;
	public long start = 0;
	public String end_millis = null;
	public long end = 0;
	
	public void Begin(){
		start_millis = CommonUtil.getTime();
		start = System.currentTimeMillis();
	}
	
	public void End(){
		end_millis = CommonUtil.getTime();
		// end minus start gives the elapsed milliseconds.
		end = System.currentTimeMillis();
	}
}
