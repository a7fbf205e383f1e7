/*
 * Maps a JSON object onto an InsuranceProduct bean. An optional "result" member becomes a Group of
 * nested InsuranceProduct beans, and the other keys fill the bean's own fields. An array under
 * "result" is parsed element by element by a GroupParser wrapping a fresh InsuranceProductParser,
 * which re-enters this method for each object. A single object is parsed here and wrapped in a
 * one-item group. Only salebegin is converted, to a double; every other field is stored as a
 * string.
 */
package kjkj.zhaocai.wealth.paser;

import kjkj.zhaocai.wealth.bean.Group;
import kjkj.zhaocai.wealth.bean.InsuranceProduct;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InsuranceProductParser extends AbstractParser<InsuranceProduct>{

    @Override
    public InsuranceProduct parse(JSONObject json) throws JSONException {
        InsuranceProduct finan_pro = new InsuranceProduct();
        if (json.has("result")) {
            Object obj = json.get("result");
            // Nested arrays inside the "result" array reach parse(JSONArray) and become null
            // entries. A scalar "result" fails the cast below with ClassCastException.
            if (obj instanceof JSONArray) {
                finan_pro.setResultData(new GroupParser(new InsuranceProductParser()).parse((JSONArray)obj));
            } else {
                Group<InsuranceProduct> group = new Group<InsuranceProduct>();
                group.add(parse((JSONObject)obj));
                finan_pro.setResultData(group);
            }
        }
        if (json.has("pic")) {
            finan_pro.setPic(json.getString("pic"));
        }
        if (json.has("id")) {
            finan_pro.setId(json.getString("id"));
        }
        if (json.has("account")) {
            finan_pro.setAccount(json.getString("account"));
        }
        if (json.has("webview")) {
            finan_pro.setWebview(json.getString("webview"));
        }
        // cangetornot and cansumbitornot are kept as strings, unlike the integer-converted flags
        // in the other parsers.
        if (json.has("cangetornot")) {
            finan_pro.setCangetornot(json.getString("cangetornot"));
        }
        if (json.has("salebegin")) {
            // salebegin must be numeric text: "100.50" gives 100.5, while "" throws
            // NumberFormatException.
            finan_pro.setSalebegin(Double.parseDouble(json.getString("salebegin")) );
        }
        if (json.has("name")) {
            finan_pro.setName(json.getString("name"));
        }
        if (json.has("idcardno")) {
            finan_pro.setIdcardno(json.getString("idcardno"));
        }
        if (json.has("phone")) {
            finan_pro.setPhone(json.getString("phone"));
        }
        if (json.has("cangetreason")) {
            finan_pro.setCangetreason(json.getString("cangetreason"));
        }
        if (json.has("cansumbitornot")) {
            finan_pro.setCansumbitornot(json.getString("cansumbitornot"));
        }
        if (json.has("cansumbitreason")) {
            finan_pro.setCansumbitreason(json.getString("cansumbitreason"));
        }
        if (json.has("title")) {
            finan_pro.setTitle(json.getString("title"));
        }
        return finan_pro;
    }

    @Override
    public InsuranceProduct parse(JSONArray json) throws JSONException {
        return null;
    }

}
