/*
 * Builds a TodayInfo bean that models both a page and its entries. Two nested lists, licainewslist
 * and accountchangelist, are parsed into Groups of TodayInfo, and the same method then copies the
 * flat fields an entry carries, with the list counts and status. Each key is applied only when
 * present, and array input yields null.
 */
package kjkj.zhaocai.wealth.paser;

import kjkj.zhaocai.wealth.bean.Group;
import kjkj.zhaocai.wealth.bean.TodayInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TodayInfoParser extends AbstractParser<TodayInfo> {

	@Override
	public TodayInfo parse(JSONObject json) throws JSONException {
		TodayInfo finan_pro = new TodayInfo();

		// An array goes to a GroupParser around a fresh parser. A lone object recurses through
		// this method and is wrapped in a one-item Group, so the list field is always a Group when
		// the key exists.
		if (json.has("licainewslist")) {
			Object obj = json.get("licainewslist");
			if (obj instanceof JSONArray) {
				finan_pro.setLicai_list(new GroupParser(new TodayInfoParser()).parse((JSONArray) obj));
			} else {
				Group<TodayInfo> group = new Group<TodayInfo>();
				group.add(parse((JSONObject)obj));
				finan_pro.setLicai_list(group);
			}
		}
		
		// Same handling for accountchangelist, which fills the second list. Both lists are
		// Group<TodayInfo>, so nested entries are parsed with the full field set.
		if (json.has("accountchangelist")) {
			Object obj = json.get("accountchangelist");
			if (obj instanceof JSONArray) {
				finan_pro.setAccount_list(new GroupParser(new TodayInfoParser()).parse((JSONArray) obj));
			} else {
				Group<TodayInfo> group = new Group<TodayInfo>();
				group.add(parse((JSONObject)obj));
				finan_pro.setAccount_list(group);
			}
		}
		
		
		if (json.has("title")) {
			finan_pro.setTitle(json.getString("title"));
		}
		if (json.has("introduction")) {
			finan_pro.setIntroduction(json.getString("introduction"));
		}
		if (json.has("id")) {
			finan_pro.setId(json.getString("id"));
		}
		if (json.has("kindid")) {
			finan_pro.setKindid(Integer.parseInt(json.getString("kindid")));
		}
		// Both kindid and kind write setKindid, and kind is applied second, so
		// {"kindid":"2","kind":"5"} ends with 5.
		if (json.has("kind")) {
			finan_pro.setKindid(Integer.parseInt(json.getString("kind")));
		}
		// smallicon is read with getInt rather than by parsing a string, unlike the other integer
		// fields.
		if (json.has("smallicon")) {
			finan_pro.setSmallicon(json.getInt("smallicon"));
		}
		if (json.has("img")) {
			finan_pro.setImg(json.getString("img"));
		}
		if (json.has("getpersent")) {
			finan_pro.setGetpersent(json.getString("getpersent"));
		}
		if (json.has("logotitle")) {
			finan_pro.setLogotitle(json.getString("logotitle"));
		}
		if (json.has("detailid")) {
			finan_pro.setDetailid(json.getString("detailid"));
		}
		// closetime, typeid and the two count fields use Integer.parseInt, so a non-integer string
		// throws NumberFormatException.
		if (json.has("closetime")) {
			finan_pro.setClosetime(Integer.parseInt(json.getString("closetime")));
		}
		if (json.has("typeid")) {
			finan_pro.setTypeid(Integer.parseInt(json.getString("typeid")));
		}
		if (json.has("dealdate")) {
			finan_pro.setDealdate(json.getString("dealdate"));
		}
		if (json.has("dealcount")) {
			finan_pro.setDealcount(json.getString("dealcount"));
		}
		if (json.has("licainewsshu")) {
			finan_pro.setLicainewsshu(Integer.parseInt(json.getString("licainewsshu")));
		}
		if (json.has("accountchangeshu")) {
			finan_pro.setAccountchangeshu(Integer.parseInt(json.getString("accountchangeshu")));
		}
		if (json.has("status")) {
			finan_pro.setStatus(Integer.parseInt(json.getString("status")));
		}

		return finan_pro;
	}

	@Override
	public TodayInfo parse(JSONArray array) throws JSONException {
		return null;
	}

}
