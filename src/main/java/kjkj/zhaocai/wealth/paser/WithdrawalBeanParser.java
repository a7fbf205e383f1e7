/*
 * Parses withdrawal records. The object form copies "account" and "thedate" as strings. The array
 * form collects one parsed bean per element into the result group of a new wrapper WithdrawalBean.
 */
package kjkj.zhaocai.wealth.paser;

import kjkj.zhaocai.wealth.bean.Group;
import kjkj.zhaocai.wealth.bean.WithdrawalBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawalBeanParser extends AbstractParser<WithdrawalBean> {

	@Override
	public WithdrawalBean parse(JSONObject json) throws JSONException {
		WithdrawalBean withdrawal = new WithdrawalBean();
		if (json.has("account")) {
			withdrawal.setAccount(json.getString("account"));
		}

		if (json.has("thedate")) {
			withdrawal.setThedate(json.getString("thedate"));
		}

		return withdrawal;
	}

	@Override
	public WithdrawalBean parse(JSONArray jsonArray)
			throws JSONException {
		WithdrawalBean resultObj=new WithdrawalBean();
		Group<WithdrawalBean> resultData =new Group<WithdrawalBean>();
		// m fixes the pass count. [{"account":"100"},{"account":"50"}] yields a wrapper whose
		// group holds two beans with accounts "100" and "50". An empty array yields an empty group
		// rather than null.
		int m =jsonArray.length();
		WithdrawalBean withdrawalBean = null;
		for(int i =0;i<m;i++){
			Object objectData = jsonArray.get(i);
			// A nested array recurses and adds its wrapper as one entry. An element of any other
			// non-object type fails the JSONObject cast.
			if(objectData instanceof JSONArray){
				withdrawalBean =new WithdrawalBeanParser().parse((JSONArray)objectData);
			}else {
				withdrawalBean = new WithdrawalBeanParser().parse((JSONObject)objectData);
			}
			resultData.add(withdrawalBean);
		}
		resultObj.setResultData(resultData);
		return resultObj;
	}

}
