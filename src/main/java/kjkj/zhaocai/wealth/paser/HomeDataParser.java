/*
 * Maps a JSON object onto a HomeData bean holding both a list and the fields of a single entry. An
 * optional "result" member becomes a Group of HomeData beans: an array is parsed element by
 * element through a GroupParser wrapping a fresh HomeDataParser, and a lone object is parsed by
 * this same method and wrapped in a one-item group. The remaining keys fill the bean directly.
 * updatecount, type, priority and needconfirmornot become ints, and every other key stays a
 * string.
 */
package kjkj.zhaocai.wealth.paser;

import kjkj.zhaocai.wealth.bean.Group;
import kjkj.zhaocai.wealth.bean.HomeData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeDataParser extends AbstractParser<HomeData> {

    @Override
    public HomeData parse(JSONObject json) throws JSONException {
        HomeData homedata = new HomeData();
        if (json.has("result")) {
            Object obj = json.get("result");
            // Each element re-enters parse(JSONObject), so nested "result" members recurse. A
            // non-object, non-array value under "result" fails the cast with ClassCastException.
            if (obj instanceof JSONArray) {
                homedata.setResultData(new GroupParser(new HomeDataParser()).parse((JSONArray)obj));
            } else {
                Group<HomeData> group = new Group<HomeData>();
                group.add(parse((JSONObject)obj));
                homedata.setResultData(group);
            }
        }
        if (json.has("updatecount")) {
            // Integer fields use Integer.parseInt on the text value; "12" gives 12, while empty or
            // decimal text throws NumberFormatException.
            homedata.setUpdatecount(Integer.parseInt(json.getString("updatecount")));
        }

        // The key read is spelled "verson"; a response sending only "version" leaves setVersion
        // uncalled.
        if (json.has("verson")) {
        	homedata.setVersion(json.getString("verson"));
        }

        if (json.has("type")) {
        	homedata.setType(Integer.parseInt(json.getString("type")));
        }
        if (json.has("priority")) {
            homedata.setPriority(Integer.parseInt(json.getString("priority")));
        }
        if (json.has("groupproductname")) {
        	homedata.setGroupproductname(json.getString("groupproductname"));
        }
        if (json.has("groupproductschedule")) {
        	homedata.setGroupproductschedule(json.getString("groupproductschedule"));
        }
        if (json.has("groupproductrate")) {
        	homedata.setGroupproductrate(json.getString("groupproductrate"));
        }
        if (json.has("grouptitle")) {
        	homedata.setGrouptitle(json.getString("grouptitle"));
        }
        if (json.has("productid")) {
        	homedata.setProductid(json.getString("productid"));
        }
        if (json.has("productname")) {
        	homedata.setProductname(json.getString("productname"));
        }
        if (json.has("productrate")) {
        	homedata.setProductrate(json.getString("productrate"));
        }
        if (json.has("productbeginsale")) {
        	homedata.setProductbeginsale(json.getString("productbeginsale"));
        }
        if (json.has("webviewtitle")) {
        	homedata.setWebviewtitle(json.getString("webviewtitle"));
        }
        if (json.has("webviewpic")) {
        	homedata.setWebviewpic(json.getString("webviewpic"));
        }
        if (json.has("webviewlink")) {
        	homedata.setWebviewlink(json.getString("webviewlink"));
        }
        if (json.has("needconfirmornot")) {
        	homedata.setNeedconfirmornot(Integer.parseInt(json.getString("needconfirmornot")));
        }
        //设置apk下载更新地址
        if (json.has("updateaddress")) {
        	// The address is stored as given, with no check on its form.
        	homedata.setApkUrl(json.getString("updateaddress"));
        }
        // 标题的图片
        if (json.has("titleimg")) {
            // An explicit JSON null is stored as an empty string instead of being passed to
            // getString. An absent key leaves the setter uncalled altogether.
            if (!json.isNull("titleimg")) {
            	homedata.setTitleImage(json.getString("titleimg"));
			}else {
				homedata.setTitleImage("");
			}
        }
        return homedata;
    }

    @Override
    public HomeData parse(JSONArray json) throws JSONException {
        return null;
    }

}
