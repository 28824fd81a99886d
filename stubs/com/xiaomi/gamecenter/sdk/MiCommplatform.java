// Stand-in for the Xiaomi game-center SDK (sign-in and billing are not rebuilt): it keeps what it
// is given and answers at once through the listener with the codes held below.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfoOnline;

import java.util.UUID;

public class MiCommplatform {
	public static int loginCode = 0;
	/** Unpaid unless a test sets it. */
	public static int payCode = -18003;
	public static int exitCode = 10001;
	private static final MiCommplatform instance = new MiCommplatform();
	public MiAppInfo appInfo;
	public MiAccountInfo account;
	public MiBuyInfoOnline buyInfo;
	public Bundle buyBundle;

	public static void Init(Context context, MiAppInfo info) {
		instance.appInfo = info;
	}

	public static MiCommplatform getInstance() {
		return instance;
	}

	public void miLogin(Activity activity, OnLoginProcessListener listener) {
		account = loginCode == 0 ? new MiAccountInfo(Math.abs(UUID.randomUUID().getMostSignificantBits()), UUID.randomUUID().toString()) : null;
		listener.finishLoginProcess(loginCode, account);
	}

	public void miUniPayOnline(Activity activity, MiBuyInfoOnline info, Bundle bundle, OnPayProcessListener listener) {
		buyInfo = info;
		buyBundle = bundle;
		listener.finishPayProcess(payCode);
	}

	public void miAppExit(Activity activity, OnExitListner listener) {
		listener.onExit(exitCode);
	}
}
