/*
 * Stand-in of the 360 SDK's payment details, which the game fills in and the pay screen reads.
 */
package com.test.sdk.common;

public class QihooPayInfo {
	private String qihooUserId;
	private String notifyUri;
	private String appName;
	private String appUserName;
	private String appUserId;
	private String accessToken;
	private String moneyAmount;
	private String exchangeRate;
	private String productName;
	private String productId;
	private String appExt1;
	private String appExt2;
	private String appOrderId;

	public String getQihooUserId() { return qihooUserId; }
	public void setQihooUserId(String qihooUserId) { this.qihooUserId = qihooUserId; }
	public void setNotifyUri(String notifyUri) { this.notifyUri = notifyUri; }
	public void setAppName(String appName) { this.appName = appName; }
	public String getAppUserName() { return appUserName; }
	public void setAppUserName(String appUserName) { this.appUserName = appUserName; }
	public void setAppUserId(String appUserId) { this.appUserId = appUserId; }
	public String getAccessToken() { return accessToken; }
	public void setAccessToken(String accessToken) { this.accessToken = accessToken; }
	public String getMoneyAmount() { return moneyAmount; }
	public void setMoneyAmount(String moneyAmount) { this.moneyAmount = moneyAmount; }
	public String getExchangeRate() { return exchangeRate; }
	public void setExchangeRate(String exchangeRate) { this.exchangeRate = exchangeRate; }
	public String getProductName() { return productName; }
	public void setProductName(String productName) { this.productName = productName; }
	public String getProductId() { return productId; }
	public void setProductId(String productId) { this.productId = productId; }
	public String getAppExt1() { return appExt1; }
	public void setAppExt1(String appExt1) { this.appExt1 = appExt1; }
	public void setAppExt2(String appExt2) { this.appExt2 = appExt2; }
	public String getAppOrderId() { return appOrderId; }
	public void setAppOrderId(String appOrderId) { this.appOrderId = appOrderId; }
}
