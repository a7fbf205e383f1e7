/*
 * Builds a TouZiZhuTiTie bean for a post and its replies. Two nested keys, "pinglun" and
 * "morereply", are each turned into a Group of TouZiZhuTiTie items. After that, the post's own
 * text, counts, three picture fields, author names, id and "havemore" flag are copied as strings.
 * The same parse(JSONObject) serves the outer post and each single nested object, so a reply
 * object that carries its own "pinglun" or "morereply" is parsed to any depth.
 */
package kjkj.zhaocai.wealth.paser;

import kjkj.zhaocai.wealth.bean.Group;
import kjkj.zhaocai.wealth.bean.TouZiZhuTiTie;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TouZiZhuTiTieParser extends AbstractParser<TouZiZhuTiTie> {

	@Override
	public TouZiZhuTiTie parse(JSONObject json) throws JSONException {
		TouZiZhuTiTie result = new TouZiZhuTiTie();
		// An array is handed to a GroupParser wrapped around a new TouZiZhuTiTieParser. A single
		// object is parsed here and wrapped in a one-item Group, so the comment list is always a
		// Group once the key exists.
		if (json.has("pinglun")) {
			Object objectData = json.get("pinglun");
			if (objectData instanceof JSONArray) {
				result.setPingLunReaultData(new GroupParser<TouZiZhuTiTie>(
						new TouZiZhuTiTieParser())
						.parse((JSONArray) objectData));
			} else {
				Group<TouZiZhuTiTie> group = new Group<TouZiZhuTiTie>();
				group.add(parse((JSONObject) objectData));
				result.setPingLunReaultData(group);
			}
		}
		// This follows the same array-or-object rule as "pinglun" but fills setMorereplay. Both
		// keys may be present and are handled independently.
		if (json.has("morereply")) {
			Object objectData = json.get("morereply");
			if (objectData instanceof JSONArray) {
				result.setMorereplay(new GroupParser<TouZiZhuTiTie>(
						new TouZiZhuTiTieParser())
						.parse((JSONArray) objectData));
			} else {
				Group<TouZiZhuTiTie> group = new Group<TouZiZhuTiTie>();
				group.add(parse((JSONObject) objectData));
				result.setMorereplay(group);
			}
		}
		if (json.has("title")) {
			result.setTitle(json.getString("title"));
		}
		if (json.has("introduction")) {
			result.setIntroduction(json.getString("introduction"));
		}
		if (json.has("time")) {
			result.setTime(json.getString("time"));
		}
		if (json.has("view_count")) {
			result.setView_count(json.getString("view_count"));
		}
		if (json.has("pinglunshu")) {
			result.setPinglunshu(json.getString("pinglunshu"));
		}
		if (json.has("nicheng")) {
			result.setNicheng(json.getString("nicheng"));
		}
		if (json.has("zanshu")) {
			result.setZanshu(json.getString("zanshu"));
		}
		if (json.has("pic1")) {
			result.setPic1(json.getString("pic1"));
		}
		if (json.has("pic2")) {
			result.setPic2(json.getString("pic2"));
		}
		if (json.has("pic3")) {
			result.setPic3(json.getString("pic3"));
		}
		if (json.has("id")) {
			result.setId(json.getString("id"));
		}
		if (json.has("membername")) {
			result.setMembername(json.getString("membername"));
		}
		// "havemore" is kept as the raw string. Nothing here converts it to a boolean.
		if (json.has("havemore")) {
			result.setHavemore(json.getString("havemore"));
		}
		if (json.has("picurl")) {
			result.setPicurl(json.getString("picurl"));
		}
		return result;
	}

	@Override
	public TouZiZhuTiTie parse(JSONArray jsonArray) throws JSONException {
		return null;
	}

}
