/*
 * Builds a ZhaoCaiAccount result bean from a JSON object. "success" is converted with
 * Integer.parseInt, and the completion date, product name and "dingdanhao" are copied as strings.
 */
package kjkj.zhaocai.wealth.paser;

import kjkj.zhaocai.wealth.bean.ZhaoCaiAccount;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZhaoCaiAccountParser extends AbstractParser<ZhaoCaiAccount> {

	@Override
	public ZhaoCaiAccount parse(JSONObject json) throws JSONException {
		ZhaoCaiAccount result = new ZhaoCaiAccount();
		// Non-integer text here, such as "true", makes Integer.parseInt throw
		// NumberFormatException out of this method.
		if (json.has("success")) {
			result.setSuccess(Integer.parseInt(json.getString("success")));
		}
		if (json.has("donedate")) {
			result.setDonedate(json.getString("donedate"));
		}
		if (json.has("productname")) {
			result.setProductname(json.getString("productname"));
		}
		if (json.has("dingdanhao")) {
			result.setDingdanhao(json.getString("dingdanhao"));
		}
		
		return result;
	}

	@Override
	public ZhaoCaiAccount parse(JSONArray jsonArray) throws JSONException {
		return null;
	}

}
