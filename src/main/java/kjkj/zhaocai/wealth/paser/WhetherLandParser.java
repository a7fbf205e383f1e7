/*
 * Builds a WhetherLand bean of account-status values from a JSON object. The four "...ornot" flags
 * are converted with Integer.parseInt, and the two balances are kept as strings.
 */
package kjkj.zhaocai.wealth.paser;

import kjkj.zhaocai.wealth.bean.WhetherLand;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WhetherLandParser extends AbstractParser<WhetherLand> {

	@Override
	public WhetherLand parse(JSONObject json) throws JSONException {
		WhetherLand result = new WhetherLand();

		if (json.has("loginornot")) {
			result.setLoginornot(Integer.parseInt(json.getString("loginornot")));
		}
		
		if (json.has("phoneornot")) {
			result.setPhoneornot(Integer.parseInt(json.getString("phoneornot")));
		}
		
		if (json.has("safecodeornot")) {
			result.setSafecodeornot(Integer.parseInt(json.getString("safecodeornot")));
		}
		
		if (json.has("haverightornot")) {
			result.setHaverightornot(Integer.parseInt(json.getString("haverightornot")));
		}
		
		// Unlike UserParser, which converts the same two balance keys to numbers, this parser
		// stores them as raw text, so no number-format failure can occur on these two fields.
		if (json.has("balancemyzhaocai")) {
			result.setBalancemyzhaocai(json.getString("balancemyzhaocai"));
		}
		
		if (json.has("balancebank")) {
			result.setBalancebank(json.getString("balancebank"));
		}

		return result;
	}

	@Override
	public WhetherLand parse(JSONArray jsonArray) throws JSONException {
		return null;
	}

}
