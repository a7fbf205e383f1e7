package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng share SDK's platforms (no registry serves the SDK): the ones the app
 * has share texts for (widget/commons/Constants).
 */
public enum SHARE_MEDIA {
	WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SMS, EMAIL, TENCENT, SINA
}
