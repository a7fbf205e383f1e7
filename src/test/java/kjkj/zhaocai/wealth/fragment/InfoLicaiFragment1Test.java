package kjkj.zhaocai.wealth.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.library.page.PageAgent;
import com.android.library.page.PageIntent;
import com.android.library.page.PageSingle;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Vector;

import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.bean.User;
import kjkj.zhaocai.wealth.ui.AppApplication;
import kjkj.zhaocai.wealth.ui.purchase.PtoPInformationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The 理财 message tab under TodayFragment1: list, unread counts, and opening the product.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class InfoLicaiFragment1Test {

	public static class Agent extends PageAgent {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			FrameLayout container = new FrameLayout(this);
			setContentView(container);
			setContainer(container);
		}
	}

	private HttpServer server;
	private volatile String reply = "{}";
	private Agent agent;

	@Before
	public void setUp() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] bytes = reply.getBytes("UTF-8");
			exchange.sendResponseHeaders(200, bytes.length);
			OutputStream os = exchange.getResponseBody();
			os.write(bytes);
			os.close();
		});
		server.start();
		System.setProperty("zhaocai.server", "http://127.0.0.1:" + server.getAddress().getPort());
		agent = Robolectric.buildActivity(Agent.class).setup().get();
	}

	@After
	public void tearDown() throws Exception {
		idle(1000);
		System.clearProperty("zhaocai.server");
		server.stop(0);
		AppApplication.getInstance().updateUser(null);
	}

	private static void idle(long realMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + realMillis;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		ShadowLooper.idleMainLooper();
	}

	@SuppressWarnings("unchecked")
	private PageSingle top() throws Exception {
		Field f = PageAgent.class.getDeclaredField("pageList");
		f.setAccessible(true);
		Vector<PageSingle> list = (Vector<PageSingle>) f.get(agent);
		return list.get(list.size() - 1);
	}

	@Test
	public void loggedOutShowsTheNoticeOnly() throws Exception {
		agent.start(new PageIntent(agent, TodayFragment1.class));
		TodayFragment1 today = (TodayFragment1) top();
		assertEquals(InfoLicaiFragment1.class, today.getdisplay());
		assertEquals("亲，还没有登录哦!",
				((TextView) today.findViewById(R.id.user_name_tv)).getText().toString());
	}

	@Test
	public void listsUnreadNewsAndOpensItsProduct() throws Exception {
		reply = "{\"licainewsshu\":\"1\",\"accountchangeshu\":\"2\",\"accountchangelist\":[],"
				+ "\"licainewslist\":[{\"title\":\"新品\",\"introduction\":\"优选上线\",\"id\":\"5\","
				+ "\"detailid\":\"77\",\"kindid\":\"3\",\"status\":\"0\"}]}";
		User user = new User();
		user.setMemberid("42");
		user.setToken("tok");
		AppApplication.getInstance().updateUser(user);
		agent.start(new PageIntent(agent, TodayFragment1.class));
		TodayFragment1 today = (TodayFragment1) top();
		idle(1500);

		TextView licaiCount = today.getToday_info_count_licai();
		assertEquals(View.VISIBLE, licaiCount.getVisibility());
		assertEquals("1", licaiCount.getText().toString());
		assertEquals("2", today.getToday_info_count_account().getText().toString());
		ListView list = (ListView) today.findViewById(R.id.listview_licai);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1, TodayFragment1.licaiList.size());

		shadowOf(list).performItemClick(0);
		assertEquals(View.INVISIBLE, licaiCount.getVisibility());
		PageSingle page = top();
		assertTrue(page instanceof PtoPInformationActivity);
		assertEquals("77", page.getExtras().getString("productid"));
	}
}
