/*
 * Parses bank card data. An object becomes one MyBankCard with statu as an int and the other keys
 * as strings. An array becomes a wrapper MyBankCard whose result group holds one card per element.
 */
package kjkj.zhaocai.wealth.paser;

import kjkj.zhaocai.wealth.bean.Group;
import kjkj.zhaocai.wealth.bean.MyBankCard;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBankCardParser extends AbstractParser<MyBankCard>{


    @Override
    public MyBankCard parse(JSONObject json) throws JSONException {
        MyBankCard bankcard = new MyBankCard();
        if (json.has("statu")) {
            // statu uses Integer.parseInt, so "1" gives 1 and any non-integer text throws
            // NumberFormatException.
            bankcard.setStatu(Integer.parseInt(json.getString("statu")));
        }
        if (json.has("reason")) {
            bankcard.setReason(json.getString("reason"));
        }
        if (json.has("bankname")) {
            bankcard.setBankname(json.getString("bankname"));
        }
        if (json.has("cardno")) {
            bankcard.setCardno(json.getString("cardno"));
        }
        if (json.has("pic")) {
            bankcard.setPic(json.getString("pic"));
        }
        if (json.has("sheng")) {
            bankcard.setSheng(json.getString("sheng"));
        }
        if (json.has("type")) {
            bankcard.setType(json.getString("type"));
        }
        return bankcard;
    }

    @Override
    public MyBankCard parse(JSONArray json) throws JSONException {
        // The wrapper carries only the group; none of its own card fields are set. An empty array
        // gives a wrapper with an empty group.
        MyBankCard bankcard1 = new MyBankCard();
        Group<MyBankCard> group = new Group<MyBankCard>();
        int m = json.length();
        for (int i = 0; i < m; i++) {
            MyBankCard item = null;
            Object element = json.get(i); 
            if (element instanceof JSONArray) {
                // A nested array recurses into this method and adds another wrapper card to the
                // group. Any element that is neither an array nor an object fails the cast below.
                item = new MyBankCardParser().parse((JSONArray)element);
            } else {
                item = new MyBankCardParser().parse((JSONObject)element);
            }
            group.add(item);
        }
        bankcard1.setResultData(group);
        return bankcard1;
    }

}
