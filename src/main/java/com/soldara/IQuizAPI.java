/*
 * Declares WX app install and API-support checks, launching, and app-id registration and
 * unregistration.
 */
package com.soldara;

public interface IQuizAPI
{
	public boolean isWXAppInstalled();
	public boolean isWXAppSupportAPI();
	public int getWXAppSupportAPI();
	public boolean openWXApp();
	public boolean registerApp(String appId);
	public void	unregisterApp();
}
