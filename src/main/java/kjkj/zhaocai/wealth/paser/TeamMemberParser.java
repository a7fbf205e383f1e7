/*
 * Builds a TeamMember bean that can hold either a nested list of members, under result, or one
 * member's own fields. List and fields are read from the same object, so one bean type covers both
 * levels. Array input yields null.
 */
package kjkj.zhaocai.wealth.paser;

import kjkj.zhaocai.wealth.bean.Group;
import kjkj.zhaocai.wealth.bean.TeamMember;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamMemberParser extends AbstractParser<TeamMember> {

	@Override
	public TeamMember parse(JSONObject json) throws JSONException {
		TeamMember finan_pro = new TeamMember();

		// An array result goes through a GroupParser around a fresh parser. A single object
		// recurses through this method and is wrapped in a one-item Group.
		if (json.has("result")) {
			Object obj = json.get("result");
			if (obj instanceof JSONArray) {
				finan_pro.setResultData(new GroupParser(new TeamMemberParser()).parse((JSONArray) obj));
			} else {
				Group<TeamMember> group = new Group<TeamMember>();
				group.add(parse((JSONObject)obj));
				finan_pro.setResultData(group);
			}
		}
		
		if (json.has("username")) {
			finan_pro.setUsername(json.getString("username"));
		}
		
		// JSON keys differ from bean names here: account fills setAmount_jine and v_orderdate
		// fills setBuy_time.
		if (json.has("account")) {
			finan_pro.setAmount_jine(json.getString("account"));
		}
		if (json.has("v_orderdate")) {
			finan_pro.setBuy_time(json.getString("v_orderdate"));
		}
		if (json.has("redornot")) {
			finan_pro.setRedornot(Integer.parseInt(json.getString("redornot")));
		}

		return finan_pro;
	}

	@Override
	public TeamMember parse(JSONArray array) throws JSONException {
		return null;
	}

}
