/*
 * Copies the icon, title, description and weburl strings from one JSON object into a SharedUM
 * bean. Missing keys leave fields unset, and array input yields null.
 */
package kjkj.zhaocai.wealth.paser;

import kjkj.zhaocai.wealth.bean.SharedUM;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SharedUMParser extends AbstractParser<SharedUM> {

	@Override
	public SharedUM parse(JSONObject json) throws JSONException {
		SharedUM um = new SharedUM();
		if(json.has("icon")){
			um.setIcon(json.getString("icon"));
		}
		
		if(json.has("title")){
			um.setTitle(json.getString("title"));
		}
		if(json.has("description")){
			um.setDescription(json.getString("description"));
		}
		if(json.has("weburl")){
			um.setWeburl(json.getString("weburl"));
		}

		return um;
	}

	/**
	 * Array input always gives null; callers must check.
	 */
	@Override
	public SharedUM parse(JSONArray array) throws JSONException {
		return null;
	}

}
