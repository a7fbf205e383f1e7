/*
 * Builds a TouZiMustShow bean from a JSON object. Four count strings are read first, then the
 * "tiezi" value is turned into a Group of TouZiMustShow items, and then per-item fields such as
 * title, id and type are read. The same method parses both the outer object and a lone "tiezi"
 * object, so either kind of object may fill any of these fields.
 */
package kjkj.zhaocai.wealth.paser;

import kjkj.zhaocai.wealth.bean.Group;
import kjkj.zhaocai.wealth.bean.TouZiMustShow;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TouZiMustShowParser extends AbstractParser<TouZiMustShow> {

	@Override
	public TouZiMustShow parse(JSONObject json) throws JSONException {
		TouZiMustShow result = new TouZiMustShow();
		if (json.has("tiezishu")) {
			result.setTiezishu(json.getString("tiezishu"));
		}
		if (json.has("jingpinshu")) {
			result.setJingpinshu(json.getString("jingpinshu"));
		}
		if (json.has("zuihuoshu")) {
			result.setZuihuoshu(json.getString("zuihuoshu"));
		}
		if (json.has("xintieshu")) {
			result.setXintieshu(json.getString("xintieshu"));
		}
		// An array goes to a GroupParser wrapped around a new TouZiMustShowParser. A single object
		// recurses here and is wrapped in a one-item Group stored via setReaultData.
		if (json.has("tiezi")) {
			Object obj = json.get("tiezi");
			if (obj instanceof JSONArray) {
				result.setReaultData(new GroupParser<TouZiMustShow>(
						new TouZiMustShowParser()).parse((JSONArray) (obj)));
			} else {
				Group<TouZiMustShow> group = new Group<TouZiMustShow>();
				group.add(parse((JSONObject) obj));
				result.setReaultData(group);
			}
		}
		// These keys describe one post. On the outer object they are only set if the server also
		// sends them there.
		if (json.has("title")) {
			result.setTitle(json.getString("title"));
		}
		if (json.has("view_count")) {
			result.setView_count(json.getString("view_count"));
		}
		if (json.has("pinglunshu")) {
			result.setPinglunshu(json.getString("pinglunshu"));
		}
		if (json.has("picurl")) {
			result.setPicurl(json.getString("picurl"));
		}
		if (json.has("description")) {
			result.setDescription(json.getString("description"));
		}
		if (json.has("id")) {
			result.setId(json.getString("id"));
		}
		if (json.has("type")) {
			result.setType(json.getString("type"));
		}
		return result;
	}

	@Override
	public TouZiMustShow parse(JSONArray jsonArray) throws JSONException {
		return null;
	}

}
