/*
 * Receives SDK outcomes as void callbacks, failures carrying a reason text; SDKInterface keeps the
 * instance from init and calls it.
 */
package com.evvonor.listener;

import java.util.Map;

/**
 * 游戏在init时传入的回调，SDK的所有结果都回到这里
 */
public interface InitListener {
	void onInitSuccess();
	void onInitFailed(String reason);
	void onLoginSuccess(Map<String, String> loginInfo);
	void onLoginFailed(String reason);
	void onLoginCancel();
	void onPaySuccess();
	void onPayFailed(String reason);
	void onPayCancel();
	void onLogout();
	void onExit();
}
