/*
 * Fills a MyZhaoCai bean from one flat JSON object: a success flag, three certification flags and
 * a set of string-valued amounts and messages, each set only when its key is present. Array input
 * yields null.
 */
package kjkj.zhaocai.wealth.paser;

import kjkj.zhaocai.wealth.bean.MyZhaoCai;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyZhaoCaiParser extends AbstractParser<MyZhaoCai> {

	@Override
	public MyZhaoCai parse(JSONObject json) throws JSONException {
		MyZhaoCai myzhaocai = new MyZhaoCai();
		// The four flag fields (success and the three certify keys) go through Integer.parseInt,
		// so each must hold an integer string. Anything else throws NumberFormatException, an
		// unchecked exception outside the declared JSONException.
		if(json.has("success")){
			myzhaocai.setSuccess(Integer.parseInt(json.getString("success")));;
		}
		if(json.has("emailcertify")){
			myzhaocai.setEmailcertify(Integer.parseInt(json.getString("emailcertify")));
		}
		if(json.has("phonecertify")){
			myzhaocai.setPhonecertify(Integer.parseInt(json.getString("phonecertify")));
		}
		if(json.has("idcardcertify")){
			myzhaocai.setIdcardcertify(Integer.parseInt(json.getString("idcardcertify")));
		}
		if(json.has("totalwehave")){
			// The remaining fields are stored as raw strings without any numeric check, so callers
			// do any conversion.
			myzhaocai.setTotalwehave(json.getString("totalwehave"));
		}
		if(json.has("zhanghuyue")){
			myzhaocai.setZhanghuyue(json.getString("zhanghuyue"));
		}
		if(json.has("dongjiejine")){
			myzhaocai.setDongjiejine(json.getString("dongjiejine"));
		}
		if(json.has("wecanget")){
			myzhaocai.setWecanget(json.getString("wecanget"));
		}
		if(json.has("havepay")){
			myzhaocai.setHavepay(json.getString("havepay"));
		}
		if(json.has("canget")){
			myzhaocai.setCanget(json.getString("canget"));
		}
		if(json.has("alltouzi")){
			myzhaocai.setAlltouzi(json.getString("alltouzi"));
		}
		if(json.has("allweget")){
			myzhaocai.setAllweget(json.getString("allweget"));
		}
		if(json.has("tishixiaoxi")){
			myzhaocai.setTishixiaoxi(json.getString("tishixiaoxi"));
		}	
		if(json.has("feilv")){
			myzhaocai.setFeilv(json.getString("feilv"));
		}
		if(json.has("mianfeijine")){
			myzhaocai.setMianfeijine(json.getString("mianfeijine"));
		}
		return myzhaocai;
	}

	@Override
	public MyZhaoCai parse(JSONArray array) throws JSONException {
		return null;
	}

}
