/*
 * Turns a JSON object into a Collection bean whose optional "result" member becomes a Group of
 * nested Collection beans, while the remaining keys fill string fields and kindid becomes an int.
 * An array under "result" goes element by element through a GroupParser wrapping a fresh
 * CollectParser, so each element re-enters this same parse(JSONObject). A single object is parsed
 * by this method directly and wrapped in a one-item group. The outer bean therefore carries both
 * the list and its own fields.
 */
package kjkj.zhaocai.wealth.paser;

import kjkj.zhaocai.wealth.bean.Collection;
import kjkj.zhaocai.wealth.bean.Group;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectParser extends AbstractParser<Collection>{

    @Override
    public Collection parse(JSONObject json) throws JSONException {
        Collection collect = new Collection();
        if (json.has("result")) {
            Object obj = json.get("result");
            // Any other value under "result", such as a string or number, fails the JSONObject
            // cast below with ClassCastException.
            if (obj instanceof JSONArray) {
                collect.setCollectData(new GroupParser(new CollectParser()).parse((JSONArray)obj));
            } else {
                Group<Collection> group = new Group<Collection>();
                group.add(parse((JSONObject)obj));
                collect.setCollectData(group);
            }
        }
        if (json.has("bankurl")) {
            collect.setBankurl(json.getString("bankurl"));
        }
        if (json.has("title")) {
            collect.setTitle(json.getString("title"));
        }
        if (json.has("bankname")) {
            collect.setBankname(json.getString("bankname"));
        }
        if (json.has("get")) {
            collect.setGet(json.getString("get"));
        }
        if (json.has("productid")) {
            collect.setProductid(json.getString("productid"));
        }
        if (json.has("closetime")) {
            collect.setClosetime(json.getString("closetime"));
        }
        if (json.has("kindid")) {
            // kindid must be integer text; "3" gives 3, anything else throws
            // NumberFormatException.
            collect.setKindid(Integer.parseInt(json.getString("kindid")));
        }
        if (json.has("salebegin")) {
            collect.setSalebegin(json.getString("salebegin"));
        }
        if (json.has("timetoend")) {
            collect.setTimetoend(json.getString("timetoend"));
        }
        if (json.has("safetype")) {
            collect.setSafetype(json.getString("safetype"));
        }
        if (json.has("saleendtime")) {
            collect.setSaleendtime(json.getString("saleendtime"));
        }
        return collect;
    }

    @Override
    public Collection parse(JSONArray json) throws JSONException {
        return null;
    }

}
