/*
 * Contract for building a WealthBean subtype from either a JSON object or a JSON array.
 */
package kjkj.zhaocai.wealth.paser;

import kjkj.zhaocai.wealth.bean.WealthBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public interface Parser<T extends WealthBean> {

	public T parse(JSONObject json) throws JSONException;

	public T parse(JSONArray array) throws JSONException;
}
