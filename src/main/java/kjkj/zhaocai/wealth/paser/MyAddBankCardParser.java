/*
 * Builds a MyAddBankCard from one JSON object. haveornot and statu are converted to int, and
 * reason, idcard and name are copied as strings. Array input yields null.
 */
package kjkj.zhaocai.wealth.paser;

import kjkj.zhaocai.wealth.bean.MyAddBankCard;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAddBankCardParser extends AbstractParser<MyAddBankCard>{


    @Override
    public MyAddBankCard parse(JSONObject json) throws JSONException {
        MyAddBankCard addbank = new MyAddBankCard();
        if (json.has("haveornot")) {
            // "0" gives 0. Empty or decimal text throws NumberFormatException rather than
            // JSONException.
            addbank.setHaveornot(Integer.parseInt(json.getString("haveornot")));
        }
        if (json.has("statu")) {
            addbank.setStatu(Integer.parseInt(json.getString("statu")));
        }
        if (json.has("reason")) {
            addbank.setReason(json.getString("reason"));
        }
        if (json.has("idcard")) {
            addbank.setIdcard(json.getString("idcard"));
        }
        if (json.has("name")) {
            addbank.setName(json.getString("name"));
        }
        return addbank;
    }

    @Override
    public MyAddBankCard parse(JSONArray json) throws JSONException {
        return null;
    }

}
