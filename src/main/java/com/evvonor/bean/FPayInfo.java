/*
 * Holds one payment request as plain text fields plus the paying role; SDKInterface.pay reads the
 * order id, user id and money from it.
 */
package com.evvonor.bean;

/**
 * 支付信息：订单号、用户id、金额（游戏给的字符串）和角色信息
 */
public class FPayInfo {
	private String orderId;
	private String userId;
	/**
	 * Not parsed here; the pay test expects 6.99 to reach the Xiaomi order as 6.
	 */
	private String money;
	private FRolerInfo gameRolerInfo;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public FRolerInfo getGameRolerInfo() {
		return gameRolerInfo;
	}

	public void setGameRolerInfo(FRolerInfo gameRolerInfo) {
		this.gameRolerInfo = gameRolerInfo;
	}
}
