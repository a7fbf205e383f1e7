/*
 * Copies up to eight string fields from one JSON object into a new MyTiXian bean, skipping absent
 * keys so their setters are never called.
 */
package kjkj.zhaocai.wealth.paser;

import kjkj.zhaocai.wealth.bean.MyTiXian;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTiXianParser extends AbstractParser<MyTiXian> {

	@Override
	public MyTiXian parse(JSONObject json) throws JSONException {
		MyTiXian tixian = new MyTiXian();
		// Every value is read with getString and stored as text, so numeric amounts stay unparsed
		// strings for callers to convert.
		if(json.has("mianfeilvjine")){
			tixian.setMianfeilvjine(json.getString("mianfeilvjine"));
		}
		if(json.has("zican")){
			tixian.setZican(json.getString("zican"));
		}
		if(json.has("yinhangkaname")){
			tixian.setYinhangkaname(json.getString("yinhangkaname"));
		}
		if(json.has("kahao")){
			tixian.setKahao(json.getString("kahao"));
		}
		if(json.has("bankurl")){
			tixian.setBankurl(json.getString("bankurl"));
		}
		if(json.has("feilv")){
			tixian.setFeilv(json.getString("feilv"));
		}
		if(json.has("charge")){
			tixian.setCharge(json.getString("charge"));
		}
		if(json.has("leastcharge")){
			tixian.setLeastcharge(json.getString("leastcharge"));
		}
		return tixian;
	}

	/**
	 * Array input always yields null, so any caller passing a JSONArray must check the result
	 * before use.
	 */
	@Override
	public MyTiXian parse(JSONArray array) throws JSONException {
		return null;
	}

}
