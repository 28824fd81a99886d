/*
 * Drives the EvvoNor singleton through init, login, payment, server checks, logout and exit under
 * Robolectric, with stubbed Xiaomi and Alipay platforms and a local FsdkServer. Static codes on
 * the stubs pick each platform's answer. Because every test shares the same SDK instance, setUp
 * re-inits it with this test's listener, and each test then reads callbacks through next().
 */
package com.evvonor.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;

import com.alipay.sdk.app.PayTask;
import com.evvonor.bean.FPayInfo;
import com.evvonor.bean.FRolerInfo;
import com.evvonor.listener.InitListener;
import com.evvonor.server.FsdkServer;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfoOnline;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A game's part: one Activity, and one InitListener that records its callbacks in order. */
@RunWith(RobolectricTestRunner.class)
public class EvvoNorTest {
	private final List<String> events = new ArrayList<String>();
	private final InitListener listener = (InitListener) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class[] {InitListener.class}, new InvocationHandler() {
				public Object invoke(Object proxy, Method method, Object[] args) {
					// Records entries such as "onPayFailed 支付失败" or plain "onLogout"; only the
					// first argument is kept, and returning null suits every InitListener method,
					// since all are void.
					events.add(method.getName() + (args == null ? "" : " " + args[0]));
					return null;
				}
			});
	private Activity activity;
	private final EvvoNor sdk = EvvoNor.getInstance();

	/** Inits as a game does, with FSDK_URL at a port where nothing listens. */
	@Before
	public void setUp() throws Exception {
		// login, pay, payVerify and exit change these static codes, so each test starts from login
		// success, pay failure, an exit callback and Alipay cancelled.
		MiCommplatform.loginCode = 0;
		MiCommplatform.payCode = -18003;
		MiCommplatform.exitCode = 10001;
		PayTask.resultStatus = "6001";
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Port 1 refuses the connection, so the init request fails and the SDK reports 返回数据为空.
		init("http://127.0.0.1:1/");
		assertEquals("onInitFailed 返回数据为空", next());
	}

	private void init(String fsdkUrl) {
		Bundle meta = new Bundle();
		// The mi_ prefix keeps the digits a string in meta-data; initThroughServer expects it
		// removed, so mi_5711751 becomes the app key 5711751.
		meta.putString("MI_APPID", "mi_2882303761517");
		meta.putString("MI_APPKEY", "mi_5711751");
		meta.putString("FSDK_URL", fsdkUrl);
		// Robolectric's package manager then serves this bundle as the application meta-data that
		// getApplicationInfo with GET_META_DATA returns.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = meta;
		sdk.init(activity, listener);
	}

	/** The next callback, once the tasks and the main looper have delivered it. */
	private String next() throws InterruptedException {
		// Up to 200 rounds: the first idles at once and the rest sleep 50 ms each, so about 10 s
		// (199 × 50 ms) pass before it gives up with null; idling runs callbacks posted to the
		// main thread.
		for (int i = 0; i < 200 && events.isEmpty(); i++) {
			Thread.sleep(i > 0 ? 50 : 0);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return events.isEmpty() ? null : events.remove(0);
	}

	@Test
	public void initThroughServer() throws Exception {
		String url = FsdkServer.start(0);
		init(url);
		assertEquals("onInitFailed 验证未通过", next());// the code's key does not parse
		MiAppInfo app = MiCommplatform.getInstance().appInfo;
		assertEquals("2882303761517 5711751 online", app.appId + " " + app.appKey + " " + app.appType);
		// An empty form lacks random, so /init answers code 1 with msg 缺少random, which the test
		// expects both as the failure reason and as a toast.
		new InitVerifyTask(sdk, activity, url + "init", new ArrayList(), false, "").execute();
		assertEquals("onInitFailed 缺少random", next());
		assertEquals("缺少random", ShadowToast.getTextOfLatestToast());
		// Calling onPostExecute directly with non-JSON text skips the network and must yield
		// 返回数据错误.
		new InitVerifyTask(sdk, activity, url, new ArrayList(), false, "").onPostExecute("<html>");
		assertEquals("onInitFailed 返回数据错误", next());
		// access$15 alone must produce onInitSuccess, with no server answer involved.
		EvvoNor.access$15(sdk);
		assertEquals("onInitSuccess", next());
	}

	/** The rules behind the check, with a key pair of the test's own. */
	@Test
	public void verifyRules() throws Exception {
		KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		Signature signer = Signature.getInstance("SHA256WithRSA");
		signer.initSign(keys.getPrivate());
		signer.update("a=1&b=2".getBytes());
		// Flag 0 is Base64.DEFAULT, which wraps lines, so access$12 must accept that form.
		String sign = Base64.encodeToString(signer.sign(), 0), key = Base64.encodeToString(keys.getPublic().getEncoded(), 0);
		assertTrue(EvvoNor.access$12(sdk, "SHA256WithRSA", "a=1&b=2", sign, key));
		assertFalse(EvvoNor.access$12(sdk, "SHA256WithRSA", "a=1&b=3", sign, key));
		Map<String, String> map = new HashMap<String, String>();
		map.put("b", "2");
		// b goes in before a, yet the expected text lists a first.
		map.put("a", "1");
		assertEquals("a=1&b=2", EvvoNor.access$11(sdk, map));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", EvvoNor.access$13(sdk, "abc"));
	}

	@Test
	public void login() throws Exception {
		sdk.login(activity);
		MiAccountInfo account = MiCommplatform.getInstance().account;
		Map<String, String> info = new HashMap<String, String>();
		// The expected map pairs token with the stub's session id and uid with its numeric uid as
		// text.
		info.put("token", account.getSessionId());
		info.put("uid", String.valueOf(account.getUid()));
		assertEquals("onLoginSuccess " + info, next());
		// -12 maps to onLoginCancel, and -102 to onLoginFailed with reason fail.
		MiCommplatform.loginCode = -12;
		sdk.login(activity);
		assertEquals("onLoginCancel", next());
		MiCommplatform.loginCode = -102;
		sdk.login(activity);
		assertEquals("onLoginFailed fail", next());
	}

	@Test
	public void pay() throws Exception {
		FRolerInfo role = new FRolerInfo();
		role.setRole_Name("剑客");
		FPayInfo info = new FPayInfo();
		info.setOrderId("order-1");
		info.setUserId("user-7");
		// 6.99 must reach the Xiaomi order as miBi 6: the fraction is dropped rather than rounded
		// to 7.
		info.setMoney("6.99");
		info.setGameRolerInfo(role);
		sdk.pay(activity, info);
		assertEquals("onPayFailed 支付失败", next());
		MiBuyInfoOnline buy = MiCommplatform.getInstance().buyInfo;
		// cpUserInfo carries the user id, and the role name travels in the bundle under roleName.
		assertEquals("order-1 user-7 6 剑客", buy.cpOrderId + " " + buy.cpUserInfo + " " + buy.miBi + " "
				+ MiCommplatform.getInstance().buyBundle.getString("roleName"));
		MiCommplatform.payCode = 0;
		sdk.pay(activity, info);
		assertEquals("onPaySuccess", next());
		for (int code : new int[] {-18004, -12}) {
			MiCommplatform.payCode = code;
			sdk.pay(activity, info);
			assertEquals("onPayCancel", next());
		}
	}

	@Test
	public void payVerify() throws Exception {
		init(FsdkServer.start(0));
		// Discards the init callback; only payVerify's results are checked below.
		next();
		FPayInfo info = new FPayInfo();
		info.setOrderId("order-1");
		info.setUserId("user-7");
		info.setMoney("6");
		sdk.payVerify(activity, info);
		assertEquals("onPayFailed 支付失败", next());// the code's key does not parse
		// The server itself refuses an empty amount, and its msg 金额为空 becomes the failure reason.
		info.setMoney("");
		sdk.payVerify(activity, info);
		assertEquals("onPayFailed 金额为空", next());
		// This text matches the order_info that /pay builds from order_id and money; with the
		// Alipay stub at 6001 the result is a cancel, and at 9000 a success.
		new EvvoNor.AliPayTask().execute("out_trade_no=order-1&total_amount=6");
		assertEquals("onPayCancel", next());
		PayTask.resultStatus = "9000";
		new EvvoNor.AliPayTask().execute("out_trade_no=order-1&total_amount=6");
		assertEquals("onPaySuccess", next());
	}

	@Test
	public void logout() throws Exception {
		sdk.logout();
		assertEquals("onLogout", next());
	}

	@Test
	public void exit() throws Exception {
		sdk.exit(activity);
		assertEquals("onExit", next());
		// With code 0 no callback is expected, so after the main looper idles the event list must
		// stay empty.
		MiCommplatform.exitCode = 0;
		sdk.exit(activity);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(events.isEmpty());
	}
}
