package com.umeng.socialize.common;

/**
 * Stand-in for the Umeng share SDK's constants (no registry serves the SDK).
 */
public class SocializeConstants {
	public static boolean SHOW_ERROR_CODE = false;
}
