/*
 * Builds a GroupBuyProduct from one JSON object, copying six optional keys. type and priority are
 * converted to int, and the other four stay strings. Array input yields null.
 */
package kjkj.zhaocai.wealth.paser;

import kjkj.zhaocai.wealth.bean.GroupBuyProduct;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupBuyProductParser extends AbstractParser<GroupBuyProduct>{

    @Override
    public GroupBuyProduct parse(JSONObject json) throws JSONException {
        GroupBuyProduct groupProduct = new GroupBuyProduct();
        if (json.has("type")) {
            // "5" gives 5. Non-integer text such as "" throws NumberFormatException, not
            // JSONException, so callers catching only JSONException will not catch it.
            groupProduct.setType(Integer.parseInt(json.getString("type")));
        }
        if (json.has("priority")) {
            groupProduct.setPriority(Integer.parseInt(json.getString("priority")));
        }
        if (json.has("groupproductname")) {
            groupProduct.setGroupproductname(json.getString("groupproductname"));
        }
        if (json.has("groupproductschedule")) {
            groupProduct.setGroupproductschedule(json.getString("groupproductschedule"));
        }
        if (json.has("groupproductrate")) {
            groupProduct.setGroupproductrate(json.getString("groupproductrate"));
        }
        if (json.has("productid")) {
            groupProduct.setProductid(json.getString("productid"));
        }
        return groupProduct;
    }

    @Override
    public GroupBuyProduct parse(JSONArray json) throws JSONException {
        // GroupParser calls this overload for any element that is itself an array, so such
        // elements become null entries.
        return null;
    }



}
