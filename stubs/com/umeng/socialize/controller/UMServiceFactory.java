package com.umeng.socialize.controller;

/**
 * Stand-in for the Umeng share SDK's service factory (no registry serves the SDK): hands out one
 * stand-in share service per descriptor.
 */
public class UMServiceFactory {
	private UMServiceFactory() {
	}

	public static UMSocialService getUMSocialService(String descriptor) {
		return new UMSocialService(descriptor);
	}
}
