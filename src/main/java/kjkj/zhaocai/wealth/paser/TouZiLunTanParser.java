/*
 * Builds a TouZiLunTan bean from a JSON object. The "zuihuolist" value is turned into a Group of
 * TouZiLunTan items, and title, id, description, bamingcheng and pinglunshu are copied as strings
 * when present.
 */
package kjkj.zhaocai.wealth.paser;

import kjkj.zhaocai.wealth.bean.Group;
import kjkj.zhaocai.wealth.bean.TouZiLunTan;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TouZiLunTanParser extends AbstractParser<TouZiLunTan>{

	@Override
	public TouZiLunTan parse(JSONObject json) throws JSONException {
		TouZiLunTan result = new TouZiLunTan();
		if (json.has("zuihuolist")) {
			Object obj = json.get("zuihuolist");
			// An array is handed to a GroupParser wrapped around a new TouZiLunTanParser. A single
			// object is parsed by this same method and placed into a one-item Group.
			if (obj instanceof JSONArray) {
				result.setResultData(new GroupParser<TouZiLunTan>(
						new TouZiLunTanParser()).parse((JSONArray) (obj)));
			} else {
				Group<TouZiLunTan> group = new Group<TouZiLunTan>();
				group.add(parse((JSONObject) obj));
				result.setResultData(group);
			}
		}
		if (json.has("title")) {
			result.setTitle(json.getString("title"));
		}
		if (json.has("id")) {
			result.setId(json.getString("id"));
		}
		if (json.has("description")) {
			result.setDescription(json.getString("description"));
		}
		if (json.has("bamingcheng")) {
			result.setBamingcheng(json.getString("bamingcheng"));
		}
		if (json.has("pinglunshu")) {
			result.setPinglunshu(json.getString("pinglunshu"));
		}
		return result;
	}

	@Override
	public TouZiLunTan parse(JSONArray jsonArray) throws JSONException {
		return null;
	}

}
