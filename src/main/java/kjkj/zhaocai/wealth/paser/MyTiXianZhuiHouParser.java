/*
 * Builds a MyTiXianZhuiHou bean from one JSON object's statu, reason and webview keys; array input
 * yields null.
 */
package kjkj.zhaocai.wealth.paser;

import kjkj.zhaocai.wealth.bean.MyTiXianZhuiHou;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTiXianZhuiHouParser extends AbstractParser<MyTiXianZhuiHou> {

	@Override
	public MyTiXianZhuiHou parse(JSONObject json) throws JSONException {
		MyTiXianZhuiHou zuihou = new MyTiXianZhuiHou();
		// statu must be an integer string: a value such as "1.0" or "" makes Integer.parseInt
		// throw NumberFormatException, which is unchecked and escapes the declared JSONException.
		if(json.has("statu")){
			zuihou.setStatu(Integer.parseInt(json.getString("statu")));
		}
		if(json.has("reason")){
			zuihou.setReason(json.getString("reason"));
		}
		if(json.has("webview")){
			zuihou.setWebview(json.getString("webview"));
		}
		return zuihou;
	}

	@Override
	public MyTiXianZhuiHou parse(JSONArray array) throws JSONException {
		return null;
	}

}
