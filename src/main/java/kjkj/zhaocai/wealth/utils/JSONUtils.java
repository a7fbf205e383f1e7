/*
 * Reads fields from org.json objects with defaults: false, 0, "" or "[]" when the key is absent.
 * Text that reads "null" is treated like an absent value.
 */
package kjkj.zhaocai.wealth.utils;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {
	
	/**
	 * Strips a single leading U+FEFF byte order mark. Null and empty input are returned unchanged.
	 */
	public static final String removeBOM(String message) {
		if (!TextUtils.isEmpty(message)) {
			if (message.startsWith("\ufeff")) {
				message = message.substring(1);
			}
		}
		return message;
	}

	public static boolean getJSONBoolean(JSONObject json, String name) throws JSONException {
		boolean result = false;
		if (json.has(name)) {
			result = json.getBoolean(name);
		}
		return result;
	}
	
	/**
	 * The value is read as a string and then parsed, so both numbers and numeric strings work.
	 * Text that is not a number throws NumberFormatException.
	 */
	public static double getJSONDouble(JSONObject json, String name) throws JSONException {
		double result = 0D;
		if (json.has(name)) {
			result = Double.valueOf(json.getString(name));
		}
		return result;
	}
	
	public static float getJSONFloat(JSONObject json, String name) throws JSONException {
		float result = 0;
		if (json.has(name)) {
			result = Float.valueOf(json.getString(name));
		}
		return result;
	}
	
	public static int getJSONInt(JSONObject json, String name) throws JSONException {
		int result = 0;
		if (json.has(name)) {
			result = json.getInt(name);
		}
		return result;
	}
	
	public static String getJSONString(JSONObject json, String name) throws JSONException {
		String result = "";
		if (json.has(name)) {
			result = json.getString(name);
			if (result.equals("null")) {
				result = "";
			}
		}
		return result;
	}
	
	/**
	 * Returns true only when the key is present and its text is neither "null" nor empty.
	 */
	public static boolean getJSONObjectText(JSONObject json, String name) throws JSONException {
		boolean result = false;
		if (json.has(name)) {
			String jsonText = json.getString(name);
			if (!jsonText.equals("null") && !jsonText.equals("")) {
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Missing, empty or "null" values all become "[]", so the caller can always parse the result
	 * as a JSON array.
	 */
	public static String getJSONArrayText(JSONObject json, String name) throws JSONException {
		String result = "[]";
		if (json.has(name)) {
			result = json.getString(name);
			if (result.equals("")) {
				result = "[]";
			} else if (result.equals("null")) {
				result = "[]";
			}
		}
		return result;
	}

}
