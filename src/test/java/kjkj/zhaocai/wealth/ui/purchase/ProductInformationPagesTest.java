/*
 * Each test starts a local HTTP server whose handler records every request URI and answers with
 * the current `status` and `reply`. An `Agent` activity hosts an `Opener` page, and the `Opener`
 * starts the detail page under test with a request code and extras. Because of that chain, closing
 * the detail page delivers its result back to the `Opener`. The tests then check which endpoint
 * was asked for, what the page shows, what it hands back and where the buy button leads. A last
 * test checks the static amount and percent parsers directly.
 */
package kjkj.zhaocai.wealth.ui.purchase;

import static kjkj.zhaocai.wealth.ui.ProgramBJobs.answer;
import static kjkj.zhaocai.wealth.ui.ProgramBJobs.loginUser;
import static kjkj.zhaocai.wealth.ui.ProgramBJobs.real;
import static kjkj.zhaocai.wealth.ui.ProgramBJobs.serve;
import static kjkj.zhaocai.wealth.ui.ProgramBJobs.stop;
import static kjkj.zhaocai.wealth.ui.ProgramBJobs.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.TextView;

import com.android.library.page.PageIntent;
import com.android.library.page.PageSingle;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.ui.AppApplication;
import kjkj.zhaocai.wealth.ui.LoginActivity;
import kjkj.zhaocai.wealth.ui.ProgramBJobs.Agent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The product detail pages of Program B against a local server: what they load, what they hand
 * back to the list that opened them, and where buying leads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class ProductInformationPagesTest {

	/** Stands for the list that opens a detail page and keeps what it hands back. */
	public static class Opener extends PageSingle {
		/**
		 * Both stay at 0 and null until the detail page closes and `onPageResult` runs.
		 */
		int code;
		Bundle data;

		@Override
		public void onPageResult(int code, Bundle data) {
			this.code = code;
			this.data = data;
		}
	}

	private HttpServer server;
	/**
	 * The handler may run on a thread other than the test's, so the list is synchronized and the
	 * reply fields are volatile.
	 */
	private final List<String> uris = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Tests set these before opening a page, and every request after that gets the new answer.
	 */
	private volatile String reply = "{}";
	private volatile int status = 200;
	private Agent agent;

	@Before
	public void setUp() throws Exception {
		// The URI is recorded before answering, so `uris` keeps requests in the order they arrived
		// and `uris.get(0)` is the first page's load.
		server = serve(exchange -> {
			uris.add(exchange.getRequestURI().toString());
			answer(exchange, status, reply);
		});
		agent = Robolectric.buildActivity(Agent.class).setup().get();
	}

	@After
	public void tearDown() throws Exception {
		// lets requests still running end before the server goes away
		stop(server);
	}

	/**
	 * The detail page must be started from the `Opener`, not from the agent, so that its result
	 * reaches `opener.code` and `opener.data`.
	 */
	private Opener openFromOpener(Class<? extends PageSingle> page, int code, Bundle extras)
			throws Exception {
		agent.start(new PageIntent(agent, Opener.class));
		Opener opener = (Opener) top(agent);
		PageIntent intent = new PageIntent(opener, page);
		intent.setCode(code);
		intent.setData(extras);
		opener.start(intent);
		real(1500);
		return opener;
	}

	private static Bundle productid(String id) {
		Bundle b = new Bundle();
		b.putString("productid", id);
		return b;
	}

	@Test
	public void teamDetailShowsProgressAndHandsItBackOnClose() throws Exception {
		// The value "0.45" is shown as "45%" and handed back as 45. The "biaoshi" value "1" comes
		// back as 1, and "saletoend" "3" comes back under "date" as 3.
		reply = "{\"productid\":\"7\",\"productname\":\"拼车A\",\"groupproductschedule\":\"0.45\","
				+ "\"biaoshi\":\"1\",\"saletoend\":\"3\",\"stillhave\":\"5000\"}";
		Opener opener = openFromOpener(TeamInformationActivity.class, 2, productid("7"));
		PageSingle page = top(agent);
		assertTrue(page instanceof TeamInformationActivity);
		assertTrue(uris.get(0).endsWith("m=newteamproduct&a=detail"));
		assertEquals("45%", ((TextView) page.findViewById(R.id.jindu_data)).getText().toString());
		assertTrue(page.findViewById(R.id.buy_btn).isEnabled());

		// Going back closes the page and hands its result, with request code 2, to the `Opener`.
		page.findViewById(R.id.top_layout_back).performClick();
		assertEquals(2, opener.code);
		assertEquals("7", opener.data.getString("productid"));
		assertEquals(45, opener.data.getInt("jinduData"));
		assertEquals(1, opener.data.getInt("biaoshi"));
		assertEquals(3, opener.data.getInt("date"));
	}

	@Test
	public void failedLoadStillHandsBackTheProductidAndKeepsBuyingOff() throws Exception {
		// With a 500 reply the page gets no product, yet its result still carries the product id
		// it was opened with.
		status = 500;
		Opener opener = openFromOpener(PtoPInformationActivity.class, 5, productid("9"));
		PageSingle page = top(agent);
		assertFalse(page.findViewById(R.id.buy_btn).isEnabled());

		page.findViewById(R.id.top_layout_back).performClick();
		assertEquals(5, opener.code);
		assertEquals("9", opener.data.getString("productid"));
		// no progress: the list leaves its row as it was
		assertEquals(0, opener.data.getInt("jinduData", 0));
	}

	@Test
	public void marketKindChoosesTheDetailEndpoint() throws Exception {
		reply = "{\"productid\":\"3\",\"productname\":\"定期\"}";
		Bundle extras = productid("3");
		extras.putInt("kindid", 4);
		// Both pages open in turn on the same agent, so `uris` holds kind 4's request first and
		// kind 0's second.
		openFromOpener(MarketInformationActivity.class, -2, extras);
		extras = productid("3");
		extras.putInt("kindid", 0);
		openFromOpener(MarketInformationActivity.class, -2, extras);
		assertTrue(uris.get(0), uris.get(0).endsWith("m=newproduct&a=feibaobendetail"));
		assertTrue(uris.get(1), uris.get(1).endsWith("m=newproduct&a=detail"));
	}

	@Test
	public void buyingNeedsLoginThenOpensTheAccountChoiceWithTheProduct() throws Exception {
		// The "1万" value must come back as `qishoujine` 10000, "800.5" as `shengyujine` 800.5 and
		// "step" "100" as `step_min` 100.
		reply = "{\"productid\":\"9\",\"productname\":\"优选\",\"jindu\":\"0.2\",\"biaoshi\":\"1\","
				+ "\"stillhave\":\"800.5\",\"salebegin\":\"1万\",\"step\":\"100\"}";
		openFromOpener(PtoPInformationActivity.class, -2, productid("9"));
		PageSingle page = top(agent);
		Thread.sleep(1600); // ClickTools drops a tap within 1.5 s of the last one
		page.findViewById(R.id.buy_btn).performClick();
		// With no user logged in, the first tap leads to the login page instead of buying.
		assertTrue(top(agent) instanceof LoginActivity);

		loginUser();
		Thread.sleep(1600);
		// The same page is tapped again after login, and this time it opens the account choice.
		page.findViewById(R.id.buy_btn).performClick();
		PageSingle buy = top(agent);
		assertTrue(buy instanceof PurchaseSelectAccountActivity);
		Bundle extras = buy.getExtras();
		assertEquals("9", extras.getString("productid"));
		// The value 3 comes from the P2P detail page itself; the opener's extras carried no
		// `kindid`.
		assertEquals(3, extras.getInt("kindid"));
		assertEquals(800.5, extras.getDouble("shengyujine"), 0);
		assertEquals(10000, extras.getInt("qishoujine"));
		assertEquals(100, extras.getInt("step_min"));
	}

	@Test
	public void startAmountsAreReadInYuan() {
		// "万" multiplies by 10000, so "5万" gives 50000. "元" is dropped, and text with no number,
		// or null, gives 1.
		assertEquals(50000, MarketInformationActivity.parseJine("5万"));
		assertEquals(2000, MarketInformationActivity.parseJine("2000元"));
		assertEquals(1, MarketInformationActivity.parseJine("面议"));
		assertEquals(1, MarketInformationActivity.parseJine(null));
		assertEquals(0, TeamInformationActivity.percent(null));
		// `percent` turns a fraction into a whole percent: null gives 0, and "1" gives 100.
		assertEquals(100, TeamInformationActivity.percent("1"));
	}
}
