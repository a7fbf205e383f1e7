/*
 * Builds a WealthSuperMarketProduct from a JSON object. "type", "priority" and "productbeginsale"
 * are converted with Integer.parseInt, while name, rate and id stay strings.
 */
package kjkj.zhaocai.wealth.paser;

import kjkj.zhaocai.wealth.bean.WealthSuperMarketProduct;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WealthSuperMarketProductParser extends AbstractParser<WealthSuperMarketProduct> {

	@Override
	public WealthSuperMarketProduct parse(JSONObject json) throws JSONException {
		WealthSuperMarketProduct result = new WealthSuperMarketProduct();
		// Integer.parseInt accepts only integer text: "2" gives 2, while "" or "2.0" throws
		// NumberFormatException, which this method does not catch.
		if (json.has("type")) {
			result.setType(Integer.parseInt(json.getString("type")));
		}
		if (json.has("priority")) {
			result.setPriority(Integer.parseInt(json.getString("priority")));
		}
		if (json.has("productbeginsale")) {
			result.setProductbeginsale(Integer.parseInt(json.getString("productbeginsale")));
		}
		if (json.has("productname")) {
			result.setProductname(json.getString("productname"));
		}
		if (json.has("productrate")) {
			result.setProductrate(json.getString("productrate"));
		}
		if (json.has("productid")) {
			result.setProductid(json.getString("productid"));
		}
		return result;
	}

	@Override
	public WealthSuperMarketProduct parse(JSONArray jsonArray) throws JSONException {
		return null;
	}

}
