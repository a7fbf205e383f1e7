/*
 * Builds a TotalInvest bean from a JSON object, copying each present key into its setter as a
 * string. The nested "insertlist" becomes a Group of TotalInvest items. An array goes through a
 * GroupParser wrapped around a new TotalInvestParser, and a single object goes back through this
 * method.
 */
package kjkj.zhaocai.wealth.paser;

import kjkj.zhaocai.wealth.bean.Group;
import kjkj.zhaocai.wealth.bean.TotalInvest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TotalInvestParser extends AbstractParser<TotalInvest> {

	@Override
	public TotalInvest parse(JSONObject json) throws JSONException {
		TotalInvest result = new TotalInvest();

		if (json.has("insertlist")) {
			Object obj = json.get("insertlist");
			// A single object still ends up as a one-element Group, so callers see the same list
			// type for one record or many.
			if (obj instanceof JSONArray) {
				result.setInvest_list(new GroupParser<TotalInvest>(
						new TotalInvestParser()).parse((JSONArray) obj));
			} else {
				Group<TotalInvest> group = new Group<TotalInvest>();
				group.add(parse((JSONObject) obj));
				result.setInvest_list(group);
			}

		}
		if (json.has("insertfrequency")) {
			result.setTotalNum(json.getString("insertfrequency"));
		}
		if (json.has("totalinsert")) {
			result.setTotalMoney(json.getString("totalinsert"));
		}
		if (json.has("account")) {
			result.setInvestMoney(json.getString("account"));
		}
		if (json.has("productname")) {
			result.setProductname(json.getString("productname"));
		}
		if (json.has("insertdate")) {
			result.setInvesttime(json.getString("insertdate"));
		}
		// The "pic" value is stored through setBankUrl here, while TotalIncomeParser stores the
		// same key through setPicUrl.
		if (json.has("pic")) {
			result.setBankUrl(json.getString("pic"));
		}

		return result;
	}

	@Override
	public TotalInvest parse(JSONArray jsonArray) throws JSONException {
		return null;
	}

}
