package com.baidu.mobstat;

import android.content.Context;

/**
 * Stand-in for the Baidu mobile statistics SDK (no registry serves it): it only counts the events
 * and page visits the app reports, so that the app's calls run; nothing is sent anywhere.
 */
public class StatService {
	public static final int EXCEPTION_LOG = 1;

	static int events;

	public static void setSessionTimeOut(int seconds) {
	}

	public static void setOn(Context context, int flags) {
	}

	public static void setLogSenderDelayed(int seconds) {
	}

	public static void setSendLogStrategy(Context context, SendStrategyEnum strategy, int interval, boolean onlyWifi) {
	}

	public static void setDebugOn(boolean on) {
	}

	public static synchronized void onEvent(Context context, String eventId, String label, int count) {
		events += count;
	}

	public static void onResume(Object page) {
	}

	public static void onPause(Object page) {
	}
}
