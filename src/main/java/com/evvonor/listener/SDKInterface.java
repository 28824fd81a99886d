/*
 * Gives the game one fixed set of calls while a platform subclass supplies the fsdk hooks: each
 * public entry stores its Activity or payload in a protected field, then calls the matching hook.
 * Results flow back through the helper methods, which forward to the listener stored by init. init
 * must therefore come first; any result helper used before it dereferences a null mInitListener
 * and throws NullPointerException.
 */
package com.evvonor.listener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.evvonor.bean.FPayInfo;
import com.evvonor.bean.FRolerInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * SDK基类：游戏调用这里的公开方法，渠道类实现fsdk方法，结果都回到init时传入的InitListener
 */
public abstract class SDKInterface {
	/**
	 * Each field keeps the Activity of the latest call of that kind, for hooks that take no
	 * Activity parameter.
	 */
	protected Activity initActivity, loginActivity, payActivity, exitActivity;
	protected InitListener mInitListener;
	/**
	 * Kept whole for the subclass, since the map given to fsdkPay leaves out the order id and the
	 * role info.
	 */
	protected FPayInfo payInfo;
	protected String orderId;

	public void init(Activity activity, InitListener listener) {
		initActivity = activity;
		mInitListener = listener;
		fsdkInit();
	}

	public void login(Activity activity) {
		loginActivity = activity;
		fsdkLogin();
	}

	public void pay(Activity activity, FPayInfo info) {
		payActivity = activity;
		payInfo = info;
		// A null info throws NullPointerException here, before fsdkPay runs; the map below carries
		// only user_id and money, unchanged.
		orderId = info.getOrderId();
		Map<String, String> paras = new HashMap<String, String>();
		paras.put("user_id", info.getUserId());
		paras.put("money", info.getMoney());
		fsdkPay(paras);
	}

	public void logout() {
		fsdkLogout();
	}

	public void exit(Activity activity) {
		exitActivity = activity;
		fsdkExit();
	}

	/**
	 * Passes the Activity and role straight through; nothing is stored in the fields.
	 */
	public void submitExtraData(Activity activity, int type, FRolerInfo info) {
		fsdkSubmitExtraData(activity, type, info);
	}

	protected void loginResult(Map<String, String> loginInfo) {
		mInitListener.onLoginSuccess(loginInfo);
	}

	protected void loginFailed(String reason) {
		mInitListener.onLoginFailed(reason);
	}

	protected void loginCancel() {
		mInitListener.onLoginCancel();
	}

	protected void logoutSuccess() {
		mInitListener.onLogout();
	}

	/**
	 * Public, unlike the login helpers, so code outside a subclass can report payment results as
	 * well.
	 */
	public void paySuccess() {
		mInitListener.onPaySuccess();
	}

	public void payFailed(String reason) {
		mInitListener.onPayFailed(reason);
	}

	public void payCancel() {
		mInitListener.onPayCancel();
	}

	protected abstract void fsdkInit();
	protected abstract void fsdkLogin();
	protected abstract void fsdkPay(Map<String, String> paras);
	protected abstract void fsdkLogout();
	protected abstract void fsdkExit();
	protected abstract void fsdkSubmitExtraData(Activity activity, int type, FRolerInfo info);
	protected abstract void getPaySign();
	public abstract void showAccountCenter(Activity activity);
	public abstract boolean IsSupportUserCenter();
	protected abstract String getPlatId(Context context);
	protected abstract String getCompanyId();
	public abstract void floatApi(Activity activity, boolean paramsFloat);
	protected abstract void getLoginParams(JSONObject data);
	public abstract void OnStart(Activity activity);
	public abstract void OnReStart(Activity activity);
	public abstract void OnResume(Activity activity);
	public abstract void OnPause(Activity activity);
	public abstract void OnStop(Activity activity);
	public abstract void OnDestory(Activity activity);
	public abstract void OnActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
	public abstract void OnNewIntent(Intent intent);
	public abstract void onConfigurationChanged(Configuration newConfig);
}
