/*
 * Parses coupon data into YouHuiQuan beans. The object form copies title, amount, condition and
 * expiry text pairs, and the id, when present. The array form builds a wrapper YouHuiQuan whose
 * result group holds one bean per array element, in array order.
 */
package kjkj.zhaocai.wealth.paser;

import kjkj.zhaocai.wealth.bean.Group;
import kjkj.zhaocai.wealth.bean.YouHuiQuan;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YouHuiQuanParser extends AbstractParser<YouHuiQuan> {

	@Override
	public YouHuiQuan parse(JSONObject json) throws JSONException {
		YouHuiQuan yhq = new YouHuiQuan();
		// Both the "...title" text and the value are kept for the condition and the expiry, as
		// separate strings.
		if (json.has("title")) {
			yhq.setTitle(json.getString("title"));
		}
		if (json.has("account")) {
			yhq.setAccount(json.getString("account"));
		}
		if (json.has("conditiontitle")) {
			yhq.setConditiontitle(json.getString("conditiontitle"));
		}
		if (json.has("condition")) {
			yhq.setCondition(json.getString("condition"));
		}
		if (json.has("expdatetitle")) {
			yhq.setExpdatetitle(json.getString("expdatetitle"));
		}
		if (json.has("expdate")) {
			yhq.setExpdate(json.getString("expdate"));
		}
		if (json.has("bonusid")) {
			yhq.setBonusid(json.getString("bonusid"));
		}
		return yhq;
	}

	@Override
	public YouHuiQuan parse(JSONArray jsonArray)
			throws JSONException {
		YouHuiQuan resultObj=new YouHuiQuan();
		Group<YouHuiQuan> resultData =new Group<YouHuiQuan>();
		// The loop visits each element once. Two coupon objects give a group of two, and an empty
		// array gives a wrapper with an empty group.
		int m =jsonArray.length();
		YouHuiQuan youHuiQuan = null;
		for(int i =0;i<m;i++){
			Object objectData = jsonArray.get(i);
			// A nested array recurses, and its wrapper is added as a single entry rather than
			// merged into this group.
			if(objectData instanceof JSONArray){
				youHuiQuan =new YouHuiQuanParser().parse((JSONArray)objectData);
			}else {
				youHuiQuan = new YouHuiQuanParser().parse((JSONObject)objectData);
			}
			resultData.add(youHuiQuan);
		}
		resultObj.setResultData(resultData);
		return resultObj;
	}

}
