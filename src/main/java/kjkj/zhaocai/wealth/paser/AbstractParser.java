package kjkj.zhaocai.wealth.paser;

import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kjkj.zhaocai.wealth.bean.WealthBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AbstracParser implement the basic function of parser
 */
public abstract class AbstractParser<T extends WealthBean> implements Parser<T> {

    /*  Parses a JSON array into a value of the specific type.
     * @param json Input array to parse into value of specific type.
     * @throws JSONException  If there is a problem parsing the json value 
     */
    @Override
    public abstract T parse(JSONArray json) throws JSONException;

    @Override
    public abstract T parse(JSONObject json) throws JSONException;

    /**
     * The English locale keeps day and month names parseable whatever the device language is. This
     * one SimpleDateFormat holds mutable state and is shared by every caller, so calls to
     * dateFormate must not overlap across threads.
     */
    private static final DateFormat dataFormat = new SimpleDateFormat(
            "EEE MMM d HH:mm:ss Z yyyy", Locale.ENGLISH);

    /**
     * Returns null, after logging, when the text does not match the pattern. Callers must check
     * for null.
     */
    public static Date dateFormate(String dateStr) {
        Date date = null;
        try {
            date = dataFormat.parse(dateStr);
        } catch (ParseException e) {
            Log.e("AbstractParser", "the date string pattern is incorrect");
            e.printStackTrace();
        }
        return date;
    }
}
