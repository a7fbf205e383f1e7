/*
 * Hosts TodayFragment1 in a bare Agent activity while a local server, started through
 * ProgramBJobs.serve, answers every request with status 200 and the current reply. A logged-out
 * start must show only the login notice. A logged-in start must show the unread counts and the
 * single list item from the reply. Clicking that item hides the count and opens its product.
 */
package kjkj.zhaocai.wealth.fragment;

import static kjkj.zhaocai.wealth.ui.ProgramBJobs.answer;
import static kjkj.zhaocai.wealth.ui.ProgramBJobs.loginUser;
import static kjkj.zhaocai.wealth.ui.ProgramBJobs.real;
import static kjkj.zhaocai.wealth.ui.ProgramBJobs.serve;
import static kjkj.zhaocai.wealth.ui.ProgramBJobs.stop;
import static kjkj.zhaocai.wealth.ui.ProgramBJobs.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.library.page.PageIntent;
import com.android.library.page.PageSingle;
import com.sun.net.httpserver.HttpServer;

import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.ui.AppApplication;
import kjkj.zhaocai.wealth.ui.ProgramBJobs.Agent;
import kjkj.zhaocai.wealth.ui.purchase.PtoPInformationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The 理财 message tab under TodayFragment1: list, unread counts, and opening the product.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class InfoLicaiFragment1Test {

	private HttpServer server;
	/**
	 * Volatile because the server's handler thread reads it while the test thread sets it. The
	 * "{}" default is an empty object.
	 */
	private volatile String reply = "{}";
	private Agent agent;

	@Before
	public void setUp() throws Exception {
		server = serve(exchange -> answer(exchange, 200, reply));
		agent = Robolectric.buildActivity(Agent.class).setup().get();
	}

	@After
	public void tearDown() throws Exception {
		stop(server);
	}

	@Test
	public void loggedOutShowsTheNoticeOnly() throws Exception {
		agent.start(new PageIntent(agent, TodayFragment1.class));
		TodayFragment1 today = (TodayFragment1) top(agent);
		// With no login, the default inner tab is InfoLicaiFragment1.
		assertEquals(InfoLicaiFragment1.class, today.getdisplay());
		assertEquals("亲，还没有登录哦!",
				((TextView) today.findViewById(R.id.user_name_tv)).getText().toString());
	}

	@Test
	public void listsUnreadNewsAndOpensItsProduct() throws Exception {
		// One unread 理财 message and two account changes, with a single list item whose detailid 77
		// differs from its id 5.
		reply = "{\"licainewsshu\":\"1\",\"accountchangeshu\":\"2\",\"accountchangelist\":[],"
				+ "\"licainewslist\":[{\"title\":\"新品\",\"introduction\":\"优选上线\",\"id\":\"5\","
				+ "\"detailid\":\"77\",\"kindid\":\"3\",\"status\":\"0\"}]}";
		loginUser();
		agent.start(new PageIntent(agent, TodayFragment1.class));
		TodayFragment1 today = (TodayFragment1) top(agent);
		real(1500);

		TextView licaiCount = today.getToday_info_count_licai();
		assertEquals(View.VISIBLE, licaiCount.getVisibility());
		assertEquals("1", licaiCount.getText().toString());
		assertEquals("2", today.getToday_info_count_account().getText().toString());
		ListView list = (ListView) today.findViewById(R.id.listview_licai);
		assertEquals(1, list.getAdapter().getCount());
		// The static licaiList holds the same single item as the adapter.
		assertEquals(1, TodayFragment1.licaiList.size());

		shadowOf(list).performItemClick(0);
		// Opening the item clears the unread badge by making it INVISIBLE.
		assertEquals(View.INVISIBLE, licaiCount.getVisibility());
		PageSingle page = top(agent);
		assertTrue(page instanceof PtoPInformationActivity);
		// The product page receives detailid "77" as productid, not the item's id "5".
		assertEquals("77", page.getExtras().getString("productid"));
	}
}
