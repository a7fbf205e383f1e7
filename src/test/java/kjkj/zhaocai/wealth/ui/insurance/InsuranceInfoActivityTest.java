package kjkj.zhaocai.wealth.ui.insurance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.android.library.page.PageAgent;
import com.android.library.page.PageIntent;
import com.android.library.page.PageSingle;
import com.sun.net.httpserver.HttpServer;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.bean.User;
import kjkj.zhaocai.wealth.ui.AppApplication;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Insurance detail: insuring only when the server allows it, and sharing reported back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class InsuranceInfoActivityTest {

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
	private final List<String> uris = Collections.synchronizedList(new ArrayList<String>());
	private final List<String> bodies = Collections.synchronizedList(new ArrayList<String>());
	private volatile String detail;
	private Agent agent;

	@Before
	public void setUp() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String uri = exchange.getRequestURI().toString();
			java.util.Scanner scanner = new java.util.Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
			bodies.add(scanner.hasNext() ? scanner.next() : "");
			uris.add(uri);
			String reply = uri.endsWith("a=fenxianginsurance")
					? "{\"title\":\"旅行险\",\"description\":\"投保送红包\",\"weburl\":\"http://share.example/i\"}"
					: uri.endsWith("a=fenxianginsurancesuccess") ? "{\"statu\":\"0\",\"reason\":\"已返还\"}"
					: detail;
			byte[] bytes = reply.getBytes("UTF-8");
			exchange.sendResponseHeaders(200, bytes.length);
			OutputStream os = exchange.getResponseBody();
			os.write(bytes);
			os.close();
		});
		server.start();
		System.setProperty("zhaocai.server", "http://127.0.0.1:" + server.getAddress().getPort());
		User user = new User();
		user.setMemberid("42");
		user.setToken("tok");
		AppApplication.getInstance().updateUser(user);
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

	private PageSingle open() throws Exception {
		PageIntent intent = new PageIntent(agent, InsuranceInfoActivity.class);
		intent.putExtra("productid", "8");
		agent.start(intent);
		idle(1200);
		return top();
	}

	@Test
	public void insuringIsRefusedWithTheServersReason() throws Exception {
		detail = "{\"id\":\"8\",\"title\":\"旅行险\",\"cansumbitornot\":\"0\",\"cansumbitreason\":\"今日已售罄\"}";
		PageSingle page = open();
		Thread.sleep(1600); // ClickTools drops a tap within 1.5 s of the last one
		page.findViewById(R.id.buy_btn).performClick();
		assertEquals("今日已售罄", ShadowToast.getTextOfLatestToast());
		assertTrue(top() instanceof InsuranceInfoActivity);
	}

	@Test
	public void allowedInsuringOpensTheRouteChoiceWithTheProduct() throws Exception {
		detail = "{\"id\":\"8\",\"title\":\"旅行险\",\"cansumbitornot\":\"1\",\"salebegin\":\"20\"}";
		PageSingle page = open();
		Thread.sleep(1600);
		page.findViewById(R.id.buy_btn).performClick();
		PageSingle next = top();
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
		idle(1200);
		assertTrue(uris.get(uris.size() - 1).endsWith("a=fenxianginsurance"));

		UMSocialService.setNextShare(SHARE_MEDIA.WEIXIN_CIRCLE);
		Thread.sleep(1600);
		page.findViewById(R.id.share_btn).performClick();
		idle(1500);
		assertTrue(uris.get(uris.size() - 1).endsWith("a=fenxianginsurancesuccess"));
		JSONObject sent = new JSONObject(bodies.get(bodies.size() - 1));
		assertEquals("42", sent.getString("userid"));
		assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE.ordinal(), sent.getInt("theway"));
		assertEquals("已返还", ShadowToast.getTextOfLatestToast());
	}
}
