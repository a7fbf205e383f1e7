/*
 * Maps one JSON record onto a MyDaiShouBenJin bean, copying each listed key only when it is
 * present, so absent keys leave the bean's defaults untouched. The array overload wraps a list: it
 * parses every element and collects the results into a Group, which it sets as the result data of
 * one outer bean.
 */
package kjkj.zhaocai.wealth.paser;

import kjkj.zhaocai.wealth.bean.Group;
import kjkj.zhaocai.wealth.bean.MyDaiShouBenJin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyDaiShouBenJinParser extends AbstractParser<MyDaiShouBenJin> {

	@Override
	public MyDaiShouBenJin parse(JSONObject json) throws JSONException {
		MyDaiShouBenJin bankcard = new MyDaiShouBenJin();
		if (json.has("account")) {
			bankcard.setAccount(json.getString("account"));
		}
		if (json.has("getbackdate")) {
			bankcard.setGetbackdate(json.getString("getbackdate"));
		}
		if (json.has("begindate")) {
			bankcard.setBegindate(json.getString("begindate"));
		}
		if (json.has("pic")) {
			bankcard.setPic(json.getString("pic"));
		}
		if (json.has("productname")) {
			bankcard.setProductname(json.getString("productname"));
		}
		if (json.has("closetime")) {
			bankcard.setClosetime(json.getString("closetime"));
		}
		return bankcard;
	}

	@Override
	public MyDaiShouBenJin parse(JSONArray array) throws JSONException {
		MyDaiShouBenJin bankcard = new MyDaiShouBenJin();
		Group<MyDaiShouBenJin> group = new Group<MyDaiShouBenJin>();
		// An element that is itself an array recurses, so an item can be a wrapper bean holding
		// its own Group. An empty array gives one bean with an empty Group. An element that is
		// neither an array nor an object fails the JSONObject cast.
		int m = array.length();
		for (int i = 0; i < m; i++) {
			Object element = array.get(i);
			MyDaiShouBenJin item;
			if (element instanceof JSONArray) {
				item = new MyDaiShouBenJinParser().parse((JSONArray) element);
			} else {
				item = new MyDaiShouBenJinParser().parse((JSONObject) element);
			}
			group.add(item);
		}
		bankcard.setResultData(group);
		return bankcard;
	}

}
