/*
 * Adapts the game-facing SDKInterface to the MiCommplatform channel SDK: init reads the app id and
 * key from manifest metadata, and login, pay and exit are forwarded to MiCommplatform.
 * MiCommplatform callbacks become messages on a Handler, which then calls the base-class result
 * methods. Init also posts a verification request to the FSDK_URL server. payVerify posts a
 * similar request and, on a verified reply, pays through the Alipay PayTask. The random field ties
 * each request to its reply: verifyParams sets a new value, and the verify tasks compare the
 * server's echo with it through access$14.
 */
package com.evvonor.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Pair;

import com.alipay.sdk.app.PayTask;
import com.evvonor.bean.FPayInfo;
import com.evvonor.bean.FRolerInfo;
import com.evvonor.listener.SDKInterface;
import com.evvonor.utils.Utils;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppType;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfoOnline;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 小米渠道sdk类
 */
public class EvvoNor extends SDKInterface {
	/**
	 * Message codes for the Handler below. The values only need to be distinct; the listeners map
	 * the Mi SDK result codes onto them.
	 */
	private static final int LOGIN_CANCEL = -1;
	private static final int LOGIN_SUCCESS = 0;
	private static final int LOGIN_FAILED = 1;
	private static final int PAY_SUCCESS = 2;
	private static final int PAY_FAILED = 3;
	private static final int PAY_CANCEL = -3;
	private static final int EXIT = -2;
	/**
	 * Created without a Looper argument, so it binds to the Looper of the thread that builds the
	 * singleton. The Mi callbacks post here rather than calling the base-class result methods
	 * directly.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOGIN_CANCEL://登陆取消
				loginCancel();
				break;
			case LOGIN_SUCCESS://登陆成功
				// LOGIN_SUCCESS carries the MiAccountInfo in msg.obj. The session id becomes
				// token, and the numeric uid is sent as a string, e.g. uid 12345 gives "12345".
				MiAccountInfo accountInfo = (MiAccountInfo) msg.obj;
				Map<String, String> loginInfo = new HashMap<String, String>();
				loginInfo.put("token", accountInfo.getSessionId());
				loginInfo.put("uid", String.valueOf(accountInfo.getUid()));
				loginResult(loginInfo);
				break;
			case LOGIN_FAILED://登陆失败
				loginFailed("fail");
				break;
			case PAY_SUCCESS://支付成功
				paySuccess();
				break;
			case PAY_FAILED://支付失败
				payFailed("支付失败");
				break;
			case PAY_CANCEL://支付取消
				payCancel();
				break;
			// Skipped without effect when no init listener has been set.
			case EXIT:
				if(mInitListener!=null)
					mInitListener.onExit();
				break;
			}
		}
	};

	private EvvoNor() {
		
	}
	
	/**
	 * Holder class: the instance is built when the JVM first initializes Singleton, which is on
	 * the first getInstance call, and class initialization runs only once.
	 */
	private static class Singleton{
		private static EvvoNor instance = new EvvoNor();
	}
	
	public static EvvoNor getInstance() {
		return Singleton.instance;
	}
	
	/**
	 * 初始化
	 */
	@Override
	protected void fsdkInit() {
		// Each metadata value carries a three-character prefix that substring(3) strips, e.g.
		// "abc123" becomes "123". A value shorter than three characters makes substring throw.
		String appIdStr = Utils.getStrMetaData(initActivity, "MI_APPID");
		String appKeyStr = Utils.getStrMetaData(initActivity, "MI_APPKEY");
		MiAppInfo appInfo = new MiAppInfo();
		appInfo.setAppId(appIdStr.substring(3));// 去除前三位
        appInfo.setAppKey(appKeyStr.substring(3));// 去除前三位
        appInfo.setAppType(MiAppType.online);
        // The verification request starts only after MiCommplatform.Init has been called.
        MiCommplatform.Init(initActivity, appInfo);
        updateVersion();
	}
	
	/**
	 * 登陆
	 */
	@Override
	protected void fsdkLogin() {
		// Only codes 0, -12 and -102 produce a message. Any other result code is dropped, so the
		// login listener hears nothing for it.
		MiCommplatform.getInstance().miLogin(loginActivity, new OnLoginProcessListener() {

            @Override
            public void finishLoginProcess(int code, MiAccountInfo info) {
                switch (code) {
                case 0:// 登录成功
					handler.sendMessage(handler.obtainMessage(LOGIN_SUCCESS, info));
                    break;
                case -12:// 主动取消登录
                    handler.sendEmptyMessage(LOGIN_CANCEL);
                    break;
                case -102:// 登录失败
                    handler.sendEmptyMessage(LOGIN_FAILED);
                    break;
                default:
                	break;
                }
            }
        });
	}
	
	/**
	 * 支付
	 */
	@Override
	protected void fsdkPay(final Map<String, String> paras){
		// payInfo must be non-null here. Its role info fills the Bundle that MiCommplatform
		// receives with the order.
		FRolerInfo rolerinfo = payInfo.getGameRolerInfo();
		Bundle mBundle = new Bundle();
		mBundle.putString("balance", rolerinfo.getRole_Balance());
		mBundle.putString("vip", rolerinfo.getRole_Vip());//vip
		mBundle.putString("lv", rolerinfo.getRole_Grade());//等级
		mBundle.putString("partyName", rolerinfo.getRole_UserParty());//帮派
		mBundle.putString("roleName", rolerinfo.getRole_Name());//角色名称
		mBundle.putString("roleId", rolerinfo.getRole_Id());//角色ID
		mBundle.putString("serverName", rolerinfo.getServer_Name());//服务器名称
		
		MiBuyInfoOnline mibuy = new MiBuyInfoOnline();
		// 支付流水号
		mibuy.setCpOrderId(orderId);
		mibuy.setCpUserInfo(paras.get("user_id"));
		// money is parsed as a double and truncated toward zero, e.g. "6.9" becomes 6. A missing
		// or non-numeric value throws.
		int price = Double.valueOf(paras.get("money")).intValue();
		
		mibuy.setMiBi(price);
		// -18004 and -12 both count as cancel. Codes other than 0, -18003, -18004 and -12 produce
		// no message.
		MiCommplatform.getInstance().miUniPayOnline(payActivity, mibuy, mBundle, new OnPayProcessListener() {
			
			@Override
			public void finishPayProcess(int code) {
				switch (code) {
				case 0:// 支付成功
					handler.sendEmptyMessage(PAY_SUCCESS);
					break;
				case -18003:// 支付失败
					handler.sendEmptyMessage(PAY_FAILED);
					break;
				case -18004:// 主动取消支付
				case -12:// 主动取消支付
					handler.sendEmptyMessage(PAY_CANCEL);
					break;
				default:
					break;
				}
			}
		});
	}
	
	/** 最近一次验证请求的random，服务器原样返回 */
	private String random;

	/**
	 * Posts the common verification params to FSDK_URL + "init". InitVerifyTask handles the reply
	 * and reports init success or failure.
	 */
	private void updateVersion() {
		new InitVerifyTask(this, initActivity, Utils.getStrMetaData(initActivity, "FSDK_URL") + "init",
				verifyParams(initActivity), true, "正在初始化...").execute();
	}

	/** 经FSDK服务器验证后用支付宝支付 */
	public void payVerify(Activity activity, FPayInfo info) {
		// Both fields are set before the request, so AliPayTask can use payActivity once the
		// server replies.
		payActivity = activity;
		payInfo = info;
		// verifyParams replaces random, so only the reply to the latest request passes the random
		// check; a reply to an earlier request fails it.
		List<Pair<String, String>> params = verifyParams(activity);
		params.add(Pair.create("order_id", info.getOrderId()));
		params.add(Pair.create("user_id", info.getUserId()));
		params.add(Pair.create("money", info.getMoney()));
		new PayVerifyTask(this, activity, Utils.getStrMetaData(activity, "FSDK_URL") + "pay", params, true, "正在支付...").execute();
	}

	/**
	 * Builds the fields shared by both requests in a fixed order: a fresh UUID as random, then the
	 * platform and company ids.
	 */
	private List<Pair<String, String>> verifyParams(Context context) {
		random = UUID.randomUUID().toString();
		List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
		params.add(Pair.create("random", random));
		params.add(Pair.create("plat_id", getPlatId(context)));
		params.add(Pair.create("company_id", getCompanyId()));
		return params;
	}

	/**
	 * Reports init failure through mInitListener, which must be set or this throws.
	 */
	static void access$10(EvvoNor sdk, String msg) {
		sdk.mInitListener.onInitFailed(msg);
	}

	/** key=value，按key排序，用&连接 */
	static String access$11(EvvoNor sdk, Map<String, String> map) {
		// TreeMap sorts keys in natural String order, so {b=2, a=1} gives "a=1&b=2". Values are
		// appended without escaping, and a null value appears as "null".
		StringBuilder result = new StringBuilder();
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(map).entrySet())
			result.append(result.length() > 0 ? "&" : "").append(entry.getKey()).append('=').append(entry.getValue());
		return result.toString();
	}

	/** RSA验签：Base64的X.509公钥和签名，出错时为false */
	static boolean access$12(EvvoNor sdk, String algorithm, String content, String sign, String publicKey) {
		try {
			Signature signature = Signature.getInstance(algorithm);
			signature.initVerify(KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
			signature.update(content.getBytes(StandardCharsets.UTF_8));
			return signature.verify(Base64.decode(sign, Base64.DEFAULT));
		} catch (Exception e) {
			return false;
		}
	}

	/** MD5，小写十六进制 */
	static String access$13(EvvoNor sdk, String text) {
		try {
			// %032x left-pads with zeros so the hex always has 32 characters, even when the
			// leading digest bytes are zero. Signum 1 stops BigInteger from reading the top bit as
			// a sign.
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
		} catch (Exception e) {
			// null on failure, so a caller's equals against a non-null sign string sees a
			// mismatch.
			return null;
		}
	}

	static String access$14(EvvoNor sdk) {
		return sdk.random;
	}

	static void access$15(EvvoNor sdk) {
		sdk.mInitListener.onInitSuccess();
	}

	static Activity access$16(EvvoNor sdk) {
		return sdk.initActivity;
	}

	/** 支付宝支付服务器返回的order_info */
	static class AliPayTask extends AsyncTask<String, Void, Map<String, String>> {
		@Override
		protected Map<String, String> doInBackground(String... orderInfo) {
			// payV2 blocks, which is why it runs in doInBackground. It uses payActivity from the
			// singleton, so payVerify must have run first.
			return new PayTask(getInstance().payActivity).payV2(orderInfo[0], true);
		}

		@Override
		protected void onPostExecute(Map<String, String> result) {
			String status = result.get("resultStatus");
			// resultStatus 9000 counts as success and 6001 as cancel. Every other status,
			// including a missing one, counts as failure.
			if ("9000".equals(status))
				getInstance().paySuccess();
			else if ("6001".equals(status))
				getInstance().payCancel();
			else
				getInstance().payFailed("支付失败");
		}
	}

	@Override
	protected void fsdkLogout() {
		// Logout needs no channel call and reports success at once.
		logoutSuccess();
	}

	@Override
	protected void fsdkExit() {
		MiCommplatform.getInstance().miAppExit(exitActivity, new OnExitListner() {
			@Override
			public void onExit(int code) {
				// Only code 10001 leads to the EXIT message; other codes are ignored.
				switch (code) {
					case 10001:
						handler.sendEmptyMessage(EXIT);
							break;
					default:
						break;
				}
			}
		});
	}

	@Override
	protected void fsdkSubmitExtraData(Activity activity, int type, FRolerInfo info) {}

	@Override
	protected void getPaySign() {}

	@Override
	public void showAccountCenter(Activity activity) {}
	
	@Override
	public boolean IsSupportUserCenter() {
		return true;
	}

	/**
	 * Fixed ids, sent as plat_id and company_id in every verification request built by
	 * verifyParams.
	 */
	@Override
	protected String getPlatId(Context context) {
		return "1022";
	}

	@Override
	protected String getCompanyId() {
		return "6";
	}

	@Override
	public void floatApi(Activity activity, boolean paramsFloat) {

	}

	@Override
	protected void getLoginParams(JSONObject data) {

	}

	@Override
	public void OnStart(Activity activity) {
		
	}

	@Override
	public void OnReStart(Activity activity) {
		
	}

	@Override
	public void OnResume(Activity activity) {
		
	}

	@Override
	public void OnPause(Activity activity) {
		
	}

	@Override
	public void OnStop(Activity activity) {
		
	}

	@Override
	public void OnDestory(Activity activity) {
		
	}

	@Override
	public void OnActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {
		
	}

	@Override
	public void OnNewIntent(Intent intent) {
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
	}
	
}
