/*
 * Builds one ActivityContent from a single JSON object by copying up to five optional keys into
 * the bean; a missing key simply leaves its setter uncalled. Array input is not handled and yields
 * null.
 */
package kjkj.zhaocai.wealth.paser;

import kjkj.zhaocai.wealth.bean.ActivityContent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityContentParser extends AbstractParser<ActivityContent>  {

    @Override
    public ActivityContent parse(JSONObject json) throws JSONException {
        ActivityContent actContent = new ActivityContent();
        if (json.has("type")) {
            // type and priority arrive as text and go through Integer.parseInt, so a value whose
            // text is "2" becomes 2. Text such as "" or "2.5" throws NumberFormatException, which
            // is unchecked and not a JSONException.
            actContent.setType(Integer.parseInt(json.getString("type")));
        }
        if (json.has("priority")) {
            actContent.setPriority(Integer.parseInt(json.getString("priority")));
        }
        if (json.has("webviewtitle")) {
            actContent.setWebviewtitle(json.getString("webviewtitle"));
        }
        if (json.has("webviewpic")) {
            actContent.setWebviewpic(json.getString("webviewpic"));
        }
        if (json.has("webviewlink")) {
            actContent.setWebviewlink(json.getString("webviewlink"));
        }
        return actContent;
    }

    @Override
    public ActivityContent parse(JSONArray json) throws JSONException {
        // unsupport for ActvContent parser currently.
        return null;
    }

}
