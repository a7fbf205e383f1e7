/*
 * Copies an integer status and seven text fields from one JSON object into a NewYear bean; array
 * input yields null.
 */
package kjkj.zhaocai.wealth.paser;

import kjkj.zhaocai.wealth.bean.NewYear;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewYearParser extends AbstractParser<NewYear> {

	@Override
	public NewYear parse(JSONObject json) throws JSONException {
		NewYear newyear = new NewYear();
		if(json.has("statu")){
			newyear.setStatu(Integer.parseInt(json.getString("statu")));
		}
		if(json.has("reason")){
			newyear.setReason(json.getString("reason"));
		}
		// Several keys land in setters with different names: havegetaccount feeds setGetAccount,
		// returnwords feeds setWords, returntitle feeds setTitle and maintitle feeds setMainTitle.
		// Renaming a JSON key therefore means changing the string here, not the setter.
		if(json.has("havegetaccount")){
			newyear.setGetAccount(json.getString("havegetaccount"));
		}
		if(json.has("returnwords")){
			newyear.setWords(json.getString("returnwords"));
		}
		if(json.has("returntitle")){
			newyear.setTitle(json.getString("returntitle"));
		}
		if(json.has("maintitle")){
			newyear.setMainTitle(json.getString("maintitle"));
		}
		if(json.has("smalltitle")){
			newyear.setSmalltitle(json.getString("smalltitle"));
		}
		if(json.has("content")){
			newyear.setContent(json.getString("content"));
		}
		return newyear;
	}

	@Override
	public NewYear parse(JSONArray array) throws JSONException {
		return null;
	}

}
