/*
 * Parses search results into TouZiSearch beans. The array form walks each element and collects the
 * parsed beans into a wrapper's result group. The object form copies id, title, view and comment
 * counts, description, picture and type when present.
 */
package kjkj.zhaocai.wealth.paser;

import android.annotation.SuppressLint;

import kjkj.zhaocai.wealth.bean.Group;
import kjkj.zhaocai.wealth.bean.TouZiSearch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TouZiSearchParser extends AbstractParser<TouZiSearch> {

	@Override
	public TouZiSearch parse(JSONArray jsonArray) throws JSONException {
		TouZiSearch resultObj = new TouZiSearch();
		Group<TouZiSearch> resultData = new Group<TouZiSearch>();
		int m = jsonArray.length();
		TouZiSearch touZiSearch = null;
		// Each pass handles one element. For an array of three objects, the wrapper's group gets
		// three beans in array order. For an empty array, it gets an empty group.
		for (int i = 0; i < m; i++) {
			Object objectData = jsonArray.get(i);
			// A nested array recurses and is added as a single wrapper entry, not flattened into
			// this group.
			if (objectData instanceof JSONArray) {
				touZiSearch = new TouZiSearchParser()
						.parse((JSONArray) objectData);
			} else {
				touZiSearch = new TouZiSearchParser()
						.parse((JSONObject) objectData);
			}
			resultData.add(touZiSearch);
		}
		resultObj.setResultData(resultData);
		return resultObj;
	}

	/**
	 * The annotation silences Android lint's newer-API check for this method. The body itself
	 * calls only JSONObject.has and getString.
	 */
	@SuppressLint("NewApi")
	@Override
	public TouZiSearch parse(JSONObject json) throws JSONException {
		TouZiSearch result = new TouZiSearch();
		if (json.has("id")) {
			result.setId(json.getString("id"));
		}
		if (json.has("title")) {
			result.setTitle(json.getString("title"));
		}
		if (json.has("view_count")) {
			result.setView_count(json.getString("view_count"));
		}
		if (json.has("pinglunshu")) {
			result.setPinglunshu(json.getString("pinglunshu"));
		}
		if (json.has("description")) {
			result.setDescription(json.getString("description"));
		}
		if (json.has("picurl")) {
			result.setPicurl(json.getString("picurl"));
		}
		if (json.has("type")) {
			result.setType(json.getString("type"));
		}

		return result;
	}

}
