/*
 * Builds a MyChongZhi from one JSON object, copying dingdanhao, fanhuiaddress and reason as
 * strings when present. Array input yields null.
 */
package kjkj.zhaocai.wealth.paser;

import kjkj.zhaocai.wealth.bean.MyChongZhi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyChongZhiParser extends AbstractParser<MyChongZhi>{

    @Override
    public MyChongZhi parse(JSONObject json) throws JSONException {
        MyChongZhi jiaoyixiangxi = new MyChongZhi();
        if (json.has("dingdanhao")) {
            jiaoyixiangxi.setDingdanhao(json.getString("dingdanhao"));
        }
        if (json.has("fanhuiaddress")) {
            jiaoyixiangxi.setFanhuiaddress(json.getString("fanhuiaddress"));
        }
        if (json.has("reason")) {
            jiaoyixiangxi.setReason(json.getString("reason"));
        }
        return jiaoyixiangxi;
    }

    @Override
    public MyChongZhi parse(JSONArray json) throws JSONException {
        // Returns null, so array responses must be unwrapped to an object before reaching this
        // parser.
        return null;
    }
}
