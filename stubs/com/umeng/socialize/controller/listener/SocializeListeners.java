package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

/**
 * Stand-in for the Umeng share SDK's listener types (no registry serves the SDK).
 */
public class SocializeListeners {
	private SocializeListeners() {
	}

	/** Told when a share starts and how it ended: eCode 200 is shared, anything else is not. */
	public interface SnsPostListener {
		void onStart();

		void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity);
	}
}
