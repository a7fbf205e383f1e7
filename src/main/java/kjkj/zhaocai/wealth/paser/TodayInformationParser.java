/*
 * Reads nothing: both overloads return null for any input, so a caller never gets a
 * TodayInformation bean here.
 */
package kjkj.zhaocai.wealth.paser;

import kjkj.zhaocai.wealth.bean.TodayInformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TodayInformationParser extends AbstractParser<TodayInformation> {

	@Override
	public TodayInformation parse(JSONObject json) throws JSONException {
		return null;
	}

	@Override
	public TodayInformation parse(JSONArray array) throws JSONException {
		return null;
	}

}
