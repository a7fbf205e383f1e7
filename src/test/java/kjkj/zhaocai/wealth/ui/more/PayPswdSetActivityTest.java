package kjkj.zhaocai.wealth.ui.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.android.library.page.PageAgent;
import com.android.library.page.PageIntent;
import com.android.library.page.PageSingle;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.bean.User;
import kjkj.zhaocai.wealth.object.SafeEncode;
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
 * Setting the pay password with real name and ID card.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class PayPswdSetActivityTest {

	public static class Agent extends PageAgent {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			FrameLayout container = new FrameLayout(this);
			setContentView(container);
			setContainer(container);
		}
	}

	/** The page below the one under test. */
	public static class Below extends PageSingle {
	}

	private static final String ID = "11010519491231002X";

	private HttpServer server;
	private final List<JSONObject> params = Collections.synchronizedList(new ArrayList<JSONObject>());
	private Agent agent;
	private User user;

	@Before
	public void setUp() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String reply;
			try {
				InputStream in = exchange.getRequestBody();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buff = new byte[4096];
				int len;
				while ((len = in.read(buff)) != -1) {
					out.write(buff, 0, len);
				}
				params.add(new JSONObject(SafeEncode.decodeZhaocai(new JSONObject(out.toString("UTF-8"))
						.getString("safejson"))));
				reply = new JSONObject().put("safejson", SafeEncode.encodeZhaocai(
						new JSONObject().put("statu", "0").put("reason", "设置成功").toString())).toString();
			} catch (Exception e) {
				reply = "failed: " + e;
			}
			byte[] bytes = reply.getBytes("UTF-8");
			exchange.sendResponseHeaders(200, bytes.length);
			OutputStream os = exchange.getResponseBody();
			os.write(bytes);
			os.close();
		});
		server.start();
		System.setProperty("zhaocai.server", "http://127.0.0.1:" + server.getAddress().getPort());
		user = new User();
		user.setMemberid("42");
		user.setToken("tok");
		AppApplication.getInstance().updateUser(user);
		agent = Robolectric.buildActivity(Agent.class).setup().get();
		agent.start(new PageIntent(agent, Below.class));
		agent.start(new PageIntent(agent, PayPswdSetActivity.class));
	}

	@After
	public void tearDown() throws Exception {
		idle(800);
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

	private void fill(PageSingle page, String name, String id, String pswd, String again) {
		((EditText) page.findViewById(R.id.real_name_edit)).setText(name);
		((EditText) page.findViewById(R.id.idcard_edit)).setText(id);
		((EditText) page.findViewById(R.id.pay_pswd_edit)).setText(pswd);
		((EditText) page.findViewById(R.id.pay_pswd_agin_edit)).setText(again);
	}

	@Test
	public void commitNeedsAllFieldsAndTwoEqualSixDigitPasswords() throws Exception {
		PageSingle page = top();
		assertFalse(page.findViewById(R.id.commit_set_btn).isEnabled());
		fill(page, "张三", ID, "123456", "123457");
		assertFalse(page.findViewById(R.id.commit_set_btn).isEnabled());
		fill(page, "张三", ID, "12345", "12345");
		assertFalse(page.findViewById(R.id.commit_set_btn).isEnabled());
		fill(page, "", ID, "123456", "123456");
		assertFalse(page.findViewById(R.id.commit_set_btn).isEnabled());
		fill(page, "张三", ID, "123456", "123456");
		assertTrue(page.findViewById(R.id.commit_set_btn).isEnabled());
	}

	@Test
	public void badIdCardIsRefusedWithoutARequest() throws Exception {
		PageSingle page = top();
		fill(page, "张三", "110105194912310021", "123456", "123456");
		Thread.sleep(1600); // ClickTools drops a tap within 1.5 s of the last one
		page.findViewById(R.id.commit_set_btn).performClick();
		idle(800);
		assertEquals("身份证无效，不是合法的身份证号码", ShadowToast.getTextOfLatestToast());
		assertTrue(params.isEmpty());
		assertTrue(top() instanceof PayPswdSetActivity);
	}

	@Test
	public void acceptedSetMarksTheUserAndCloses() throws Exception {
		PageSingle page = top();
		fill(page, "张三", ID.toLowerCase(), "123456", "123456");
		Thread.sleep(1600);
		page.findViewById(R.id.commit_set_btn).performClick();
		idle(1500);
		assertEquals(1, params.size());
		JSONObject sent = params.get(0);
		assertEquals("123456", sent.getString("zhifumima"));
		assertEquals(ID, sent.getString("idcard"));
		assertEquals("张三", sent.getString("name"));
		assertEquals(1, user.getSafecodeornot());
		assertEquals(1, user.getHaveornot());
		assertTrue(top() instanceof Below);
	}
}
