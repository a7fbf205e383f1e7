/*
 * Maps one JSON record onto a MyYuQiShouYi bean, copying each of eight string keys only when
 * present so missing ones leave defaults. The array overload builds one outer bean whose result
 * data is a Group holding a parsed bean for each element, which lets a single bean type stand for
 * both a list and its entries.
 */
package kjkj.zhaocai.wealth.paser;

import kjkj.zhaocai.wealth.bean.Group;
import kjkj.zhaocai.wealth.bean.MyYuQiShouYi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyYuQiShouYiParser extends AbstractParser<MyYuQiShouYi> {

	@Override
	public MyYuQiShouYi parse(JSONObject json) throws JSONException {
		MyYuQiShouYi bankcard = new MyYuQiShouYi();
		if (json.has("haveinsert")) {
			bankcard.setHaveinsert(json.getString("haveinsert"));
		}
		if (json.has("account")) {
			bankcard.setAccount(json.getString("account"));
		}
		if (json.has("getbackdate")) {
			bankcard.setGetbackdate(json.getString("getbackdate"));
		}
		if (json.has("insertdate")) {
			bankcard.setInsertdate(json.getString("insertdate"));
		}
		if (json.has("pic")) {
			bankcard.setPic(json.getString("pic"));
		}
		if (json.has("productname")) {
			bankcard.setProductname(json.getString("productname"));
		}
		// getinrate is kept as a raw string like every other field here; no numeric check happens.
		if (json.has("getinrate")) {
			bankcard.setGetinrate(json.getString("getinrate"));
		}
		if (json.has("closetime")) {
			bankcard.setClosetime(json.getString("closetime"));
		}
		return bankcard;
	}

	@Override
	public MyYuQiShouYi parse(JSONArray array) throws JSONException {
		MyYuQiShouYi bankcard = new MyYuQiShouYi();
		Group<MyYuQiShouYi> group = new Group<MyYuQiShouYi>();
		// Nested arrays recurse, so an item may itself be a wrapper with its own Group. An empty
		// array yields one bean with an empty Group. Any element that is not an array or object
		// fails the cast.
		int m = array.length();
		for (int i = 0; i < m; i++) {
			Object element = array.get(i);
			MyYuQiShouYi item;
			if (element instanceof JSONArray) {
				item = new MyYuQiShouYiParser().parse((JSONArray) element);
			} else {
				item = new MyYuQiShouYiParser().parse((JSONObject) element);
			}
			group.add(item);
		}
		bankcard.setResultData(group);
		return bankcard;
	}

}
