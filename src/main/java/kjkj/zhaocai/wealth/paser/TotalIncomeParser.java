/*
 * Builds a TotalIncome bean from one JSON object, calling a setter for each known key only when
 * that key is present. An absent key leaves the new bean's own value untouched. The nested
 * "getinlist" value becomes a Group of TotalIncome items. If it is an array, a GroupParser wrapped
 * around a fresh TotalIncomeParser handles it; if it is a single object, this same method parses
 * it. All other keys are read as strings.
 */
package kjkj.zhaocai.wealth.paser;

import kjkj.zhaocai.wealth.bean.Group;
import kjkj.zhaocai.wealth.bean.TotalIncome;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TotalIncomeParser extends AbstractParser<TotalIncome> {

	@Override
	public TotalIncome parse(JSONObject json) throws JSONException {
		TotalIncome result = new TotalIncome();
		if (json.has("getinlist")) {
			Object objectData = json.get("getinlist");
			// A lone object still becomes a one-item Group, so the caller gets a list either way.
			// For {"getinlist":{"account":"5"}} the list holds one bean whose income money is "5".
			// A value that is neither an array nor an object fails the cast.
			if (objectData instanceof JSONArray) {
				result.setIncome_list(new GroupParser<TotalIncome>(
						new TotalIncomeParser())
						.parse((JSONArray) objectData));
			} else {
				Group<TotalIncome> group = new Group<TotalIncome>();
				group.add(parse(((JSONObject) objectData)));
				result.setIncome_list(group);
			}
		}
		if (json.has("totalgetin")) {
			result.setTotalMoney(json.getString("totalgetin"));
		}
		if (json.has("getinfrequency")) {
			result.setTotalNum(json.getString("getinfrequency"));
		}
		if (json.has("account")) {
			result.setIncomeMoney(json.getString("account"));
		}
		if (json.has("getinrate")) {
			result.setIncomeRate(json.getString("getinrate"));
		}
		if (json.has("pic")) {
			result.setPicUrl(json.getString("pic"));
		}
		if (json.has("productname")) {
			result.setProductname(json.getString("productname"));
		}
		if (json.has("getbackdate")) {
			result.setBackMoneyTime(json.getString("getbackdate"));
		}

		return result;
	}

	@Override
	public TotalIncome parse(JSONArray jsonArray) throws JSONException {
		return null;
	}
}
