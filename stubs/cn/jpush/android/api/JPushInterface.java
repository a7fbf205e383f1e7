package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for the JPush SDK (no registry serves it): no push channel is opened. A push message
 * reaches the app as the SDK would hand it on, as launch-intent extras under these keys.
 */
public class JPushInterface {
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
