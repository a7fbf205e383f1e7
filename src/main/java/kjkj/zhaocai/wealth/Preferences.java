/*
 * Static helpers that read and write named values in an Android SharedPreferences store: a login
 * name and password, a device token, an update version and download URL, three "collect" values, a
 * login counter and unlock flags. Readers take the SharedPreferences and writers take its Editor.
 * Every writer calls commit() itself, so the value is saved synchronously before the call returns.
 * Readers fall back to defaults when a key was never written: empty string for version and URL,
 * null for other strings, false for flags, true for the first-unlock flag and 0 for the counter.
 */
package kjkj.zhaocai.wealth;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class Preferences {
	private static final String TAG = "Preferences";
	public static final String PREFERENCE_LOGIN = "username";
	public static final String PREFERENCE_PASSWORD = "password";
	public static final String PREFERENCE_IMMEDIATE_CHECKIN = "immediate_checkin";
	public static final String PREFERENCE_COLLECT1 = "collect1";
	public static final String PREFERENCE_COLLECT2 = "collect2";
	public static final String PREFERENCE_COLLECT3 = "collect3";
	public static final String PREFERENCE_SHARE_CHECKIN = "share_checkin";

	public static final String PREFERENCE_STARTUP_TAB = "startup_tab";

	public static final String PREFERENCE_DUMPCATCHER_CLIENT = "dumpcatcher_client";

	private static final String PREFERENCE_VERSION = "version";
	private static final String PREFERENCE_APKURL = "apkurl";

	/**
	 * storeToken and storeDeviceToken both write under this one key, so whichever runs last wins
	 * and getDeviceToken returns it.
	 */
	private static final String PREFERENCE_DEVICETOKEN = "device_token";
	/**
	 * Despite the name, this key holds an int, written by storeLOGINNUMBER and read by
	 * getIsFirstLogin.
	 */
	private static final String PREFERENCE_ISFIRSTLOGIN = "is_first_login";

	public static String getVersion(SharedPreferences preferences) {
		return preferences.getString(PREFERENCE_VERSION, "");
	}

	public static String getApkUrl(SharedPreferences preferences) {
		return preferences.getString(PREFERENCE_APKURL, "");
	}

	/**
	 * Returns null, not an empty string, when no password was stored, so callers must null-check.
	 */
	public static String getPswd(SharedPreferences preferences) {
		return preferences.getString(PREFERENCE_PASSWORD, null);
	}

	public static String getDeviceToken(SharedPreferences preferences) {
		return preferences.getString(PREFERENCE_DEVICETOKEN, null);
	}

	public static String getCollect1(SharedPreferences preferences) {
		return preferences.getString(PREFERENCE_COLLECT1, null);
	}

	public static boolean getCollect2(SharedPreferences preferences) {
		return preferences.getBoolean(PREFERENCE_COLLECT2, false);
	}

	public static String getCollect3(SharedPreferences preferences) {
		return preferences.getString(PREFERENCE_COLLECT3, null);
	}

	/**
	 * The key is supplied by the caller, so each lock can keep its own flag; it reads false until
	 * setUnlockPswSuccess stores true for that same key, and a key holding a non-boolean value
	 * makes getBoolean throw ClassCastException.
	 */
	public static boolean isUnlockPswSuccess(String key,
			SharedPreferences preferences) {
		return preferences.getBoolean(key, false);
	}

	/**
	 * The same literal key is written by setFirstUnlock; the default of true makes a fresh install
	 * count as a first unlock until false is stored.
	 */
	public static boolean isFirstUnlock(SharedPreferences preferences) {
		return preferences.getBoolean("isFirstUnlock", true);
	}

	public static void setFirstUnlock(Editor myeditor, boolean isFiftst) {
		myeditor.putBoolean("isFirstUnlock", isFiftst).commit();
		myeditor.commit();
	}

	/**
	 * Both strings go into the same editor before one commit, so login and password are saved
	 * together.
	 */
	public static void storeLoginAndPassword(Editor myEditor, String login,
			String password) {
		myEditor.putString(PREFERENCE_LOGIN, login);
		myEditor.putString(PREFERENCE_PASSWORD, password);
		myEditor.commit();
	}

	public static String getUserName(SharedPreferences preferences) {
		return preferences.getString(PREFERENCE_LOGIN, null);
	}

	public static void setUnlockPswSuccess(Editor myeditor, String key,
			boolean unlockTag) {
		myeditor.putBoolean(key, unlockTag).commit();
	}

	public static void setVersion(Editor myeditor, String version) {
		myeditor.putString(PREFERENCE_VERSION, version);
		myeditor.commit();
	}

	public static void setDownloadUrl(Editor myeditor, String url) {
		myeditor.putString(PREFERENCE_APKURL, url);
		myeditor.commit();
	}

	/**
	 * Stores the caller's count under the first-login key; 0 is indistinguishable from "never
	 * stored", because getIsFirstLogin also returns 0 by default.
	 */
	public static void storeLOGINNUMBER(Editor myEditor, int number) {
		myEditor.putInt(PREFERENCE_ISFIRSTLOGIN, number);
		myEditor.commit();
	}

	public static void storeToken(Editor myEditor, String token) {
		myEditor.putString(PREFERENCE_DEVICETOKEN, token);
		myEditor.commit();
	}

	public static void storeCollect1(Editor myEditor, String collect1) {
		myEditor.putString(PREFERENCE_COLLECT1, collect1);
		myEditor.commit();
	}

	public static void storeCollect2(Editor myEditor, boolean collect2) {
		myEditor.putBoolean(PREFERENCE_COLLECT2, collect2);
		myEditor.commit();
	}

	public static void storeCollect3(Editor myEditor, String collect3) {
		myEditor.putString(PREFERENCE_COLLECT3, collect3);
		myEditor.commit();
	}

	public static void storeDeviceToken(Editor myEditor, String device_token) {
		myEditor.putString(PREFERENCE_DEVICETOKEN, device_token);
		myEditor.commit();
	}

	public static int getIsFirstLogin(SharedPreferences preferences) {
		return preferences.getInt(PREFERENCE_ISFIRSTLOGIN, 0);
	}
}
