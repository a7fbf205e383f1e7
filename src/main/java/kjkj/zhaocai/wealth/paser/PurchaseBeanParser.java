/*
 * Maps one JSON record onto a PurchaseBean, copying the account, thedate, pic and productname
 * strings only when present. The array overload returns one outer bean whose result data is a
 * Group holding a parsed bean for every element.
 */
package kjkj.zhaocai.wealth.paser;

import kjkj.zhaocai.wealth.bean.Group;
import kjkj.zhaocai.wealth.bean.PurchaseBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseBeanParser extends AbstractParser<PurchaseBean> {

	@Override
	public PurchaseBean parse(JSONObject json) throws JSONException {
		PurchaseBean bankcard = new PurchaseBean();
		if (json.has("account")) {
			bankcard.setAccount(json.getString("account"));
		}
		if (json.has("thedate")) {
			bankcard.setThedate(json.getString("thedate"));
		}
		if (json.has("pic")) {
			bankcard.setPic(json.getString("pic"));
		}
		if (json.has("productname")) {
			bankcard.setProductname(json.getString("productname"));
		}
		return bankcard;
	}

	@Override
	public PurchaseBean parse(JSONArray array) throws JSONException {
		PurchaseBean bankcard = new PurchaseBean();
		Group<PurchaseBean> group = new Group<PurchaseBean>();
		// A nested array recurses into another wrapper bean. An empty array gives one bean with an
		// empty Group. An element of any other type fails the JSONObject cast.
		int m = array.length();
		for (int i = 0; i < m; i++) {
			Object element = array.get(i);
			PurchaseBean item;
			if (element instanceof JSONArray) {
				item = new PurchaseBeanParser().parse((JSONArray) element);
			} else {
				item = new PurchaseBeanParser().parse((JSONObject) element);
			}
			group.add(item);
		}
		bankcard.setResultData(group);
		return bankcard;
	}

}
