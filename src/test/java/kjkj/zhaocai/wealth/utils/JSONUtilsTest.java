/*
 * `JSONUtils` reads with defaults instead of failing: a null or missing string gives "", a missing
 * number gives 0, a numeric string is parsed, and an empty or missing array gives "[]". A leading
 * BOM is stripped. A present but unreadable number still throws `JSONException`.
 */
package kjkj.zhaocai.wealth.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The reading rules every parser of the app rests on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class JSONUtilsTest {

	@Test
	public void absentKeysGiveDefaultsAndNullTextIsEmpty() throws Exception {
		JSONObject json = new JSONObject("{\"name\":null,\"rate\":\"1.5\",\"list\":\"\",\"text\":\"null\"}");
		assertEquals("", JSONUtils.getJSONString(json, "name"));
		assertEquals("", JSONUtils.getJSONString(json, "missing"));
		assertEquals(1.5, JSONUtils.getJSONDouble(json, "rate"), 0);
		assertEquals(0, JSONUtils.getJSONInt(json, "missing"));
		assertEquals("[]", JSONUtils.getJSONArrayText(json, "list"));
		assertEquals("[]", JSONUtils.getJSONArrayText(json, "missing"));
		// Here the text "null" counts as no object, while a present value such as "1.5" gives
		// true.
		assertFalse(JSONUtils.getJSONObjectText(json, "text"));
		assertTrue(JSONUtils.getJSONObjectText(json, "rate"));
		assertEquals("{}", JSONUtils.removeBOM("\ufeff{}"));
	}

	@Test(expected = JSONException.class)
	public void unreadableNumberStillThrows() throws Exception {
		JSONUtils.getJSONInt(new JSONObject("{\"n\":\"abc\"}"), "n");
	}
}
