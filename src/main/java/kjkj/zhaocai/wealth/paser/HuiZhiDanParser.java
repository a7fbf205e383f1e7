/*
 * Builds a HuiZhiDan bean from a JSON object. An optional "middle" member, not "result" as in the
 * sibling parsers, becomes a Group of nested HuiZhiDan beans. An array under "middle" is parsed
 * per element by a GroupParser wrapping a fresh HuiZhiDanParser. A single object is parsed here
 * and wrapped in a one-item group. pic and success are converted to int, and the other keys stay
 * strings.
 */
package kjkj.zhaocai.wealth.paser;

import kjkj.zhaocai.wealth.bean.Group;
import kjkj.zhaocai.wealth.bean.HuiZhiDan;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HuiZhiDanParser extends AbstractParser<HuiZhiDan>{

    @Override
    public HuiZhiDan parse(JSONObject json) throws JSONException {
        HuiZhiDan huizhidan = new HuiZhiDan();
        if (json.has("middle")) {
            Object obj = json.get("middle");
            if (obj instanceof JSONArray) {
                // Each element goes back through parse(JSONObject), so an element with its own
                // "middle" recurses. A scalar under "middle" fails the JSONObject cast with
                // ClassCastException.
                huizhidan.setResultData(new GroupParser(new HuiZhiDanParser()).parse((JSONArray)obj));
            } else {
                Group<HuiZhiDan> group = new Group<HuiZhiDan>();
                group.add(parse((JSONObject)obj));
                huizhidan.setResultData(group);
            }
        }
        if (json.has("maintitle")) {
        	huizhidan.setMaintitle(json.getString("maintitle"));
        }
        if (json.has("pic")) {
        	// pic is parsed as an integer, so "3" gives 3, while non-integer text throws
        	// NumberFormatException.
        	huizhidan.setPic(Integer.parseInt(json.getString("pic")));
        }
        if (json.has("title1")) {
        	huizhidan.setTitle1(json.getString("title1"));
        }
        if (json.has("account")) {
        	huizhidan.setAccount(json.getString("account"));
        }
        if (json.has("title2")) {
        	huizhidan.setTitle2(json.getString("title2"));
        }
        if (json.has("bottompic")) {
        	huizhidan.setBottompic(json.getString("bottompic"));
        }
        if (json.has("no")) {
        	huizhidan.setNo(json.getString("no"));
        }
        if (json.has("content")) {
        	huizhidan.setContent(json.getString("content"));
        }
        if (json.has("success")) {
        	// success follows the same integer rule; "1" gives 1.
        	huizhidan.setSuccess(Integer.parseInt(json.getString("success")));
        }
        return huizhidan;
    }

    @Override
    public HuiZhiDan parse(JSONArray json) throws JSONException {
        return null;
    }
}
