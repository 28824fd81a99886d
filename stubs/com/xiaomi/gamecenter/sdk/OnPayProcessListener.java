// Stand-in for the Xiaomi game-center SDK: the listener that MiCommplatform answers.
package com.xiaomi.gamecenter.sdk;

public interface OnPayProcessListener {
	void finishPayProcess(int code);
}
