/*
 * Parses post-list data into TouZiAll beans. The array form returns a wrapper bean whose result
 * group holds one entry per array element. The object form fills a single bean's id, title,
 * counts, description, picture and type from whichever of those keys are present.
 */
package kjkj.zhaocai.wealth.paser;

import kjkj.zhaocai.wealth.bean.Group;
import kjkj.zhaocai.wealth.bean.TouZiAll;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TouZiAllParser extends AbstractParser<TouZiAll> {

	@Override
	public TouZiAll parse(JSONArray jsonArray) throws JSONException {
		TouZiAll resultObj = new TouZiAll();
		Group<TouZiAll> resultData = new Group<TouZiAll>();
		// The loop runs once per element. For [{"id":"1"},{"id":"2"}], m is 2 and the wrapper's
		// group holds two beans with ids "1" and "2". An empty array yields a wrapper with an
		// empty group.
		int m = jsonArray.length();
		TouZiAll touZiAll = null;
		for (int i = 0; i < m; i++) {
			Object objectData = jsonArray.get(i);
			// A nested array recurses and adds its whole wrapper as one element, so
			// [[{...},{...}]] gives a group of one wrapper that holds two items. An element that
			// is neither an array nor an object fails the cast.
			if (objectData instanceof JSONArray) {
				touZiAll = new TouZiAllParser()
						.parse((JSONArray) objectData);
			} else {
				touZiAll = new TouZiAllParser()
						.parse((JSONObject) objectData);
			}
			resultData.add(touZiAll);
		}
		resultObj.setResultData(resultData);
		return resultObj;
	}

	@Override
	public TouZiAll parse(JSONObject json) throws JSONException {
		TouZiAll result = new TouZiAll();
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
