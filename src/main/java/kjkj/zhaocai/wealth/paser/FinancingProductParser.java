/*
 * Maps a JSON object onto a FinancingProduct bean. An optional "result" member becomes a Group of
 * nested FinancingProduct beans, and the flat keys fill the bean's own fields. When "result" is an
 * array, a GroupParser wrapping a fresh FinancingProductParser parses each element through this
 * same parse(JSONObject), so an element holding its own "result" recurses one level further. When
 * "result" is a single object, it is parsed here and wrapped in a one-item group. Most fields are
 * copied as strings. hobitornot, havejoin, biaoshi and totalaccount become ints, and stillhave
 * becomes a double.
 */
package kjkj.zhaocai.wealth.paser;

import kjkj.zhaocai.wealth.bean.FinancingProduct;
import kjkj.zhaocai.wealth.bean.Group;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FinancingProductParser extends AbstractParser<FinancingProduct>{

    @Override
    public FinancingProduct parse(JSONObject json) throws JSONException {
        FinancingProduct finan_pro = new FinancingProduct();
        // "result" is handled before the flat keys, so a response can fill both the list and the
        // outer bean's fields in one pass.
        if (json.has("result")) {
            Object obj = json.get("result");
            if (obj instanceof JSONArray) {
                // Each array element must be an object or a nested array. A nested array reaches
                // this class's parse(JSONArray), which returns null, so a null entry is added to
                // the group.
                finan_pro.setResultData(new GroupParser(new FinancingProductParser()).parse((JSONArray)obj));
            } else {
                Group<FinancingProduct> group = new Group<FinancingProduct>();
                group.add(parse((JSONObject)obj));
                finan_pro.setResultData(group);
            }
        }
        if (json.has("productid")) {
            finan_pro.setProductid(json.getString("productid"));
        }
        if (json.has("productname")) {
            finan_pro.setProductname(json.getString("productname"));
        }
        if (json.has("getin")) {
            finan_pro.setGetin(json.getString("getin"));
        }
        if (json.has("closetime")) {
            finan_pro.setClosetime(json.getString("closetime"));
        }
        if (json.has("salebegin")) {
            finan_pro.setSalebegin(json.getString("salebegin"));
        }
        if (json.has("saletoend")) {
            finan_pro.setSaletoend(json.getString("saletoend"));
        }
        if (json.has("frombank")) {
            finan_pro.setFrombank(json.getString("frombank"));
        }
        if (json.has("bankpic")) {
            finan_pro.setBankpic(json.getString("bankpic"));
        }
        if (json.has("getinstart")) {
            finan_pro.setGetinstart(json.getString("getinstart"));
        }
        if (json.has("getinend")) {
            finan_pro.setGetinend(json.getString("getinend"));
        }
        if (json.has("step")) {
            finan_pro.setStep(json.getString("step"));
        }
        if (json.has("hobitornot")) {
            // Integer fields go through Integer.parseInt on the text value: "1" gives 1, while ""
            // or "1.0" throws NumberFormatException, an unchecked exception outside the declared
            // JSONException.
            finan_pro.setHobitornot(Integer.parseInt(json.getString("hobitornot")));
        }
        if (json.has("producttype")) {
            finan_pro.setProducttype(json.getString("producttype"));
        }
        if (json.has("havejoin")) {
            finan_pro.setHavejoin(Integer.parseInt(json.getString("havejoin")));
        }
        if (json.has("havejoinacount")) {
            finan_pro.setHavejoinacount(json.getString("havejoinacount"));
        }
        if (json.has("groupproductschedule")) {
            finan_pro.setGroupproductschedule(json.getString("groupproductschedule"));
        }
        if (json.has("biaoshi")) {
            finan_pro.setBiaoshi(Integer.parseInt(json.getString("biaoshi")));
        }
        if (json.has("totalaccount")) {
            // totalaccount is parsed as an int, so text above 2147483647 also throws
            // NumberFormatException.
            finan_pro.setTotalaccount(Integer.parseInt(json.getString("totalaccount")));
        }
        if (json.has("stillhave")) {
            // stillhave is the one decimal field: "1234.5" gives 1234.5. Double.parseDouble
            // tolerates surrounding whitespace but throws on empty text.
            finan_pro.setStillhave(Double.parseDouble(json.getString("stillhave")));
        }
        // jindu and rateofbank stay strings, so any numeric formatting in them is passed through
        // unchanged.
        if (json.has("jindu")) {
            finan_pro.setJindu(json.getString("jindu"));
        }
        if (json.has("rateofbank")) {
            finan_pro.setRateofbank(json.getString("rateofbank"));
        }
        if (json.has("webviewpic")) {
            finan_pro.setWebviewpic(json.getString("webviewpic"));
        }
        if (json.has("pic")) {
            finan_pro.setPic(json.getString("pic"));
        }
        if (json.has("p2pwebview")) {
            finan_pro.setP2pwebview(json.getString("p2pwebview"));
        }
        if (json.has("planwebview")) {
            finan_pro.setPlanwebview(json.getString("planwebview"));
        }
        if (json.has("agreementwebview")) {
            finan_pro.setAgreementwebview(json.getString("agreementwebview"));
        }
        if (json.has("timespace")) {
            finan_pro.setTimespace(json.getString("timespace"));
        }
        if (json.has("thefinishday")) {
            finan_pro.setThefinishday(json.getString("thefinishday"));
        }
        return finan_pro;
    }

    @Override
    public FinancingProduct parse(JSONArray json) throws JSONException {
        // Arrays of products are read through the "result" member of an object, not through this
        // method, which returns null.
        return null;
    }

}
