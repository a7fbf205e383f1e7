/*
 * Turns a JSON object into a MyZiJInMingXi bean that acts both as a response wrapper and as one
 * record. The success flag and nested result list fill the wrapper part, and the other keys fill
 * record fields. Array input yields null.
 */
package kjkj.zhaocai.wealth.paser;

import kjkj.zhaocai.wealth.bean.Group;
import kjkj.zhaocai.wealth.bean.MyZiJInMingXi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyZiJInMingXiParser extends AbstractParser<MyZiJInMingXi>{

	@Override
	public MyZiJInMingXi parse(JSONObject json) throws JSONException {
		MyZiJInMingXi jiaoyimingxi = new MyZiJInMingXi();
		// success and kindid are parsed with Integer.parseInt, so a non-integer string throws
		// NumberFormatException rather than JSONException.
		if (json.has("success")) {
			jiaoyimingxi.setSuccess(Integer.parseInt(json.getString("success")));
		}
		// An array result is handed to a GroupParser around a fresh parser. A single object is
		// parsed recursively by this method and wrapped in a one-item Group, so the result data is
		// always a Group when the key exists. A non-object, non-array value fails the cast.
		if (json.has("result")) {
			Object obj = json.get("result");
			if (obj instanceof JSONArray) {
				jiaoyimingxi.setResultData(new GroupParser(new MyZiJInMingXiParser()).parse((JSONArray) obj));
			} else {
				Group<MyZiJInMingXi> group = new Group<MyZiJInMingXi>();
				group.add(parse((JSONObject)obj));
				jiaoyimingxi.setResultData(group);
			}
		}
		if(json.has("caozuotitle")){
			jiaoyimingxi.setCaozuotitle(json.getString("caozuotitle"));
		}
		if(json.has("caozuotime")){
			jiaoyimingxi.setCaozuotime(json.getString("caozuotime"));
		}
		if(json.has("account")){
			jiaoyimingxi.setAccount(json.getString("account"));
		}
		if(json.has("timelan")){
			jiaoyimingxi.setTimelan(json.getString("timelan"));
		}
		if(json.has("caozuoid")){
			jiaoyimingxi.setCaozuoid(json.getString("caozuoid"));
		}
		if(json.has("kindid")){
			jiaoyimingxi.setKindid(Integer.parseInt(json.getString("kindid")));
		}
		if(json.has("productname")){
			jiaoyimingxi.setProductname(json.getString("productname"));
		}
		return jiaoyimingxi;
	}

	@Override
	public MyZiJInMingXi parse(JSONArray array) throws JSONException {
		return null;
	}

}
