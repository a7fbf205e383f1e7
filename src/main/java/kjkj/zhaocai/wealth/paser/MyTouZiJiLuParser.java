/*
 * Turns a JSON object into a MyTouZiJiLu bean that serves both as a response wrapper and as one
 * record. The success flag and the nested result list fill the wrapper role, and the remaining
 * keys fill record fields. Array input yields null.
 */
package kjkj.zhaocai.wealth.paser;

import kjkj.zhaocai.wealth.bean.Group;
import kjkj.zhaocai.wealth.bean.MyTouZiJiLu;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTouZiJiLuParser extends AbstractParser<MyTouZiJiLu>{

	@Override
	public MyTouZiJiLu parse(JSONObject json) throws JSONException {
		MyTouZiJiLu jiaoyimingxi = new MyTouZiJiLu();
		// success and kindid go through Integer.parseInt, so each must hold an integer string or a
		// NumberFormatException escapes.
		if (json.has("success")) {
			jiaoyimingxi.setSuccess(Integer.parseInt(json.getString("success")));
		}
		// An array result goes to a GroupParser built around a fresh parser. A single object is
		// parsed recursively by this same method and wrapped in a one-item Group, so the result
		// data is a Group either way. Any other value type, such as a string, fails the JSONObject
		// cast.
		if (json.has("result")) {
			Object obj = json.get("result");
			if (obj instanceof JSONArray) {
				jiaoyimingxi.setResultData(new GroupParser(new MyTouZiJiLuParser()).parse((JSONArray) obj));
			} else {
				Group<MyTouZiJiLu> group = new Group<MyTouZiJiLu>();
				group.add(parse((JSONObject)obj));
				jiaoyimingxi.setResultData(group);
			}
		}
		if (json.has("productname")) {
			jiaoyimingxi.setProductname(json.getString("productname"));
		}
		if (json.has("bankname")) {
			jiaoyimingxi.setBankname(json.getString("bankname"));
		}
		if (json.has("bankpic")) {
			jiaoyimingxi.setBankpic(json.getString("bankpic"));
		}
		if (json.has("buydate")) {
			jiaoyimingxi.setBuydate(json.getString("buydate"));
		}
		if (json.has("account")) {
			jiaoyimingxi.setAccount(json.getString("account"));
		}
		if (json.has("caozuoid")) {
			jiaoyimingxi.setCaozuoid(json.getString("caozuoid"));
		}
		if (json.has("kindid")) {
			jiaoyimingxi.setKindid(Integer.parseInt(json.getString("kindid")));
		}
		return jiaoyimingxi;
	}

	@Override
	public MyTouZiJiLu parse(JSONArray array) throws JSONException {
		return null;
	}

}
