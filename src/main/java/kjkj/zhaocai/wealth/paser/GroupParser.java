package kjkj.zhaocai.wealth.paser;

import java.util.Iterator;

import kjkj.zhaocai.wealth.bean.Group;
import kjkj.zhaocai.wealth.bean.WealthBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This group parser parses JSON data whose elements are WealthBean items
 * and adds them to the group instance.
 * <p>
 * NOTE: When using this parser must parse JSON which have two element,
 * one must is "type", the other must is an array which contains lists of WealthBean type.
 */
public class GroupParser<T extends WealthBean> extends AbstractParser<Group<T>> {

    /**
     * Parses each element. Its parse(JSONArray) receives elements that are themselves arrays, and
     * whatever it returns, including null, is added as is.
     */
    private Parser<? extends WealthBean> mySubParser;

    /**
     * Create a new parser instance which inflates lists of a
     * specific types.
     * 
     * @param subParser The element parser which define each individual object data in JSON
     * 
     * @see WealthBean
     */
    public GroupParser(Parser<? extends WealthBean> subParser) {
        mySubParser = subParser;
    }

    /* parse a JSON object as Group type: "type" sets the group type,
     * every other key must hold an array of elements */
    @SuppressWarnings("unchecked")
    @Override
    public Group<T> parse(JSONObject json) throws JSONException {
        // Elements from every array-valued key go into this one group, in the order json.keys()
        // yields the keys. So {"type":"a","x":[1 item],"y":[2 items]} gives three items.
        Group<T> group = new Group<T>();
        Iterator<String> ite = json.keys();
        while(ite.hasNext()) {
            String key = ite.next();
            if (key.equals("type")) {
                // Only the "type" key may be a non-array. If it is a number, getString still gives
                // its text.
                group.setType(json.getString(key));
            } else {
                // has listChild data
                Object obj = json.get(key);
                if (obj instanceof JSONArray) {
                    parse(group, (JSONArray) obj);
                } else {
                    // un-support format
                    throw new JSONException("Could not parse data.");
                }
            }
        }

        return group;
    }

    /* parse a JSON array as group data */
    @SuppressWarnings("unchecked")
    @Override
    public Group<T> parse(JSONArray json) throws JSONException {
        Group<T> group = new Group<T>();

        // An empty array gives an empty group. The group's type stays unset on this path.
        parse(group, json);

        return group;
    }

    @SuppressWarnings("unchecked")
    private void parse(Group group, JSONArray json) throws JSONException {
        
        // Sub-parsers that return null add a null item rather than skipping it. Group size always
        // equals array length.
        int m = json.length();
        for (int i = 0; i < m; i++) {
            WealthBean item = null;
            Object element = json.get(i);

            if (element instanceof JSONArray) {
                item = mySubParser.parse((JSONArray) element);
            } else {
                // An element that is a string or number fails this cast with ClassCastException,
                // not JSONException.
                item = mySubParser.parse((JSONObject) element);
            }
            group.add(item);
        }
    }

}
