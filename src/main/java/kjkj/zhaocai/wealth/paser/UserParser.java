/*
 * Builds a User bean from a login or profile JSON object. Text fields are copied as strings. Flag
 * and count fields are converted with Integer.parseInt, and "balancemyzhaocai" is converted with
 * Double.parseDouble. A missing key skips its setter, so the bean keeps whatever a new User holds
 * for that field.
 */
package kjkj.zhaocai.wealth.paser;

import kjkj.zhaocai.wealth.bean.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserParser extends AbstractParser<User> {

	@Override
	public User parse(JSONObject json) throws JSONException {
		User result = new User();
		if (json.has("memberid")) {
			result.setMemberid(json.getString("memberid"));
		}
		if (json.has("token")) {
			result.setToken(json.getString("token"));
		}
		if (json.has("username")) {
			result.setUsername(json.getString("username"));
		}
		// Integer.parseInt throws NumberFormatException, not JSONException, on empty or
		// non-numeric text such as "" or "3.0". That exception escapes this method's declared
		// throws, and the partly filled User is never returned.
		if (json.has("todaynewscount")) {
			result.setNewsCount(Integer.parseInt(json.getString("todaynewscount")));
		}
		if (json.has("sex")) {
			result.setSex(json.getString("sex"));
		}
		if (json.has("area")) {
			result.setArea(json.getString("area"));
		}
		if (json.has("idcard")) {
			result.setIdcard(json.getString("idcard"));
		}
		if (json.has("picurl")) {
			// the server sends the literal text "null" when there is no picture
			if(json.getString("picurl").equals("null")){
				result.setPicUrl("");
			}else{
				result.setPicUrl(json.getString("picurl"));
			}
			
		}
		if (json.has("nicheng")) {
			result.setNicheng(json.getString("nicheng"));
		}
		if (json.has("zhanghao")) {
			result.setZhanghao(json.getString("zhanghao"));
		}
		if (json.has("haveornot")) {
			result.setHaveornot(Integer.parseInt(json.getString("haveornot")));
		}
		if (json.has("statu")) {
			result.setStatu(Integer.parseInt(json.getString("statu")));
		}
		if (json.has("reason")) {
			result.setReason(json.getString("reason"));
		}
		if (json.has("phone")) {
			result.setPhone(json.getString("phone"));
		}
		if (json.has("mail")) {
			result.setMail(json.getString("mail"));
		}
		if (json.has("loginornot")) {
			result.setLoginornot(Integer.parseInt(json.getString("loginornot")));
		}
		if (json.has("phoneornot")) {
			result.setPhoneornot(Integer.parseInt(json.getString("phoneornot")));
		}
		if (json.has("safecodeornot")) {
			result.setSafecodeornot(Integer.parseInt(json.getString("safecodeornot")));
		}
		if (json.has("haverightornot")) {
			result.setHaverightornot(Integer.parseInt(json.getString("haverightornot")));
		}
		if (json.has("balancemyzhaocai")) {
			// This balance allows decimals, so "12.50" becomes 12.5. The bank balance below uses
			// parseInt, so a value like "12.50" there throws NumberFormatException instead.
			result.setBalancemyzhaocai(Double.parseDouble(json.getString("balancemyzhaocai")));
		}
		if (json.has("balancebank")) {
			result.setBalancebank(Integer.parseInt(json.getString("balancebank")));
		}
		
		if (json.has("erweima")) {
			result.setErweima(json.getString("erweima"));
		}
		
		if (json.has("firstlogin")) {
			result.setFirstLogin(Integer.parseInt(json.getString("firstlogin")));
		}
		
		return result;
	}


	@Override
	public User parse(JSONArray jsonArray) throws JSONException {
		return null;
	}

}
