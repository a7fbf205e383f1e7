/*
 * Reads a generic response into a Result bean: two strings, reason and newpic, and four integer
 * codes, each set only when its key is present. Array input yields null.
 */
package kjkj.zhaocai.wealth.paser;

import kjkj.zhaocai.wealth.bean.Result;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultParser extends AbstractParser<Result> {

	@Override
	public Result parse(JSONObject json) throws JSONException {
		Result result =new Result();
		// statu, success, start and haveornot all pass through Integer.parseInt, so a non-integer
		// string throws NumberFormatException.
		if(json.has("statu")){
			result.setStatu(Integer.parseInt(json.getString("statu")));
		}
		if(json.has("reason")){
			result.setReason(json.getString("reason"));
		}
		if(json.has("newpic")){
			result.setNewpic(json.getString("newpic"));
		}
		if(json.has("success")){
			result.setSuccess(Integer.parseInt(json.getString("success")));
		}
		if(json.has("start")){
			result.setStart(Integer.parseInt(json.getString("start")));
		}
		if(json.has("haveornot")){
			result.setHaveornot(Integer.parseInt(json.getString("haveornot")));
		}
		return result;
	}

	@Override
	public Result parse(JSONArray array) throws JSONException {
		return null;
	}

}
