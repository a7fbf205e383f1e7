package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;

/**
 * Stand-in for the Umeng share SDK's share service (no registry serves the SDK). It shares
 * nothing: openShare shows no share board and reports the share as cancelled (code 40000), unless
 * a test's own call to setNextShare(platform) has said the next share went through to that
 * platform (code 200). Only tests call setNextShare.
 */
public class UMSocialService {
	private static final int CODE_SHARED = 200;
	private static final int CODE_CANCELLED = 40000;

	private static SHARE_MEDIA nextShare;

	private final SocializeEntity entity = new SocializeEntity();

	UMSocialService(String descriptor) {
	}

	public static void setNextShare(SHARE_MEDIA platform) {
		nextShare = platform;
	}

	/** The text a real share board would post; nothing is posted here. */
	public void setShareContent(String content) {
	}

	public void openShare(Activity activity, SnsPostListener listener) {
		SHARE_MEDIA platform = nextShare;
		nextShare = null;
		listener.onStart();
		listener.onComplete(platform, platform == null ? CODE_CANCELLED : CODE_SHARED, entity);
	}
}
