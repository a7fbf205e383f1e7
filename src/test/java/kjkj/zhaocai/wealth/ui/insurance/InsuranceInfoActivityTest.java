/*
 * Runs InsuranceInfoActivity for product 8 on a bare Agent, logged in as user 42, against a local
 * server. The handler records every request's URI and body and answers by the URI's end: share
 * data, the share report's result, or else the detail JSON the test put in detail before opening
 * the page. The tests wait 1.6 s of real time before each tap to clear ClickTools' guard, then
 * read the page stack and the recorded requests.
 */
package kjkj.zhaocai.wealth.ui.insurance;

import static kjkj.zhaocai.wealth.ui.ProgramBJobs.answer;
import static kjkj.zhaocai.wealth.ui.ProgramBJobs.loginUser;
import static kjkj.zhaocai.wealth.ui.ProgramBJobs.real;
import static kjkj.zhaocai.wealth.ui.ProgramBJobs.serve;
import static kjkj.zhaocai.wealth.ui.ProgramBJobs.stop;
import static kjkj.zhaocai.wealth.ui.ProgramBJobs.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.library.page.PageIntent;
import com.android.library.page.PageSingle;
import com.sun.net.httpserver.HttpServer;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.ui.AppApplication;
import kjkj.zhaocai.wealth.ui.ProgramBJobs.Agent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Insurance detail: insuring when the server allows it, and sharing reported back (a refusal with the
 * server's reason is ProductBJobsTest's insurance job).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class InsuranceInfoActivityTest {

	private HttpServer server;
	/**
	 * Both lists are filled on the server's handler threads and read on the test thread, hence the
	 * synchronized wrappers; they grow in step, one entry per request.
	 */
	private final List<String> uris = Collections.synchronizedList(new ArrayList<String>());
	private final List<String> bodies = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Written by each test before open() and read on the handler thread, so it is volatile.
	 */
	private volatile String detail;
	private Agent agent;

	@Before
	public void setUp() throws Exception {
		server = serve(exchange -> {
			String uri = exchange.getRequestURI().toString();
			// The \A delimiter makes the whole body one token; an empty body has no token and is
			// stored as "".
			java.util.Scanner scanner = new java.util.Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
			bodies.add(scanner.hasNext() ? scanner.next() : "");
			uris.add(uri);
			answer(exchange, 200, uri.endsWith("a=fenxianginsurance")
					? "{\"title\":\"旅行险\",\"description\":\"投保送红包\",\"weburl\":\"http://share.example/i\"}"
					: uri.endsWith("a=fenxianginsurancesuccess") ? "{\"statu\":\"0\",\"reason\":\"已返还\"}"
					: detail);
		});
		// The page runs as user 42, which the share report later sends as userid.
		loginUser();
		agent = Robolectric.buildActivity(Agent.class).setup().get();
	}

	@After
	public void tearDown() throws Exception {
		stop(server);
	}

	private PageSingle open() throws Exception {
		PageIntent intent = new PageIntent(agent, InsuranceInfoActivity.class);
		intent.putExtra("productid", "8");
		agent.start(intent);
		// Long enough for the detail request to be answered and shown before the test reads the
		// page.
		real(1200);
		return top(agent);
	}

	@Test
	public void allowedInsuringOpensTheRouteChoiceWithTheProduct() throws Exception {
		// salebegin "20" is expected to reach the next page as the double 20.0 in qishoujine.
		detail = "{\"id\":\"8\",\"title\":\"旅行险\",\"cansumbitornot\":\"1\",\"salebegin\":\"20\"}";
		PageSingle page = open();
		Thread.sleep(1600);
		page.findViewById(R.id.buy_btn).performClick();
		// Read straight after the click with no looper time, so the next page must be pushed
		// without a server round trip.
		PageSingle next = top(agent);
		assertTrue(next instanceof InsuranceInformationActivity);
		assertEquals("8", next.getExtras().getString("productid"));
		assertEquals(5, next.getExtras().getInt("kindid"));
		assertEquals(20.0, next.getExtras().getDouble("qishoujine"), 0);
	}

	@Test
	public void onlyACompletedShareIsReportedWithItsPlatform() throws Exception {
		detail = "{\"id\":\"8\",\"title\":\"旅行险\"}";
		PageSingle page = open();
		Thread.sleep(1600); // ClickTools drops a tap within 1.5 s of the last one
		page.findViewById(R.id.share_btn).performClick();
		real(1200);
		// With no share queued by the test, the first tap fetches only the share data and no
		// report follows.
		assertTrue(uris.get(uris.size() - 1).endsWith("a=fenxianginsurance"));

		// The report carries this platform as its enum ordinal in theway.
		UMSocialService.setNextShare(SHARE_MEDIA.WEIXIN_CIRCLE);
		Thread.sleep(1600);
		page.findViewById(R.id.share_btn).performClick();
		// Longer than after the first tap, since the report request comes after the share.
		real(1500);
		assertTrue(uris.get(uris.size() - 1).endsWith("a=fenxianginsurancesuccess"));
		JSONObject sent = new JSONObject(bodies.get(bodies.size() - 1));
		assertEquals("42", sent.getString("userid"));
		assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE.ordinal(), sent.getInt("theway"));
		// The toast shows the reason from the server's answer to the report.
		assertEquals("已返还", ShadowToast.getTextOfLatestToast());
	}
}
