/*
 * Starts a local HttpServer for each test and points zhaocai.server at it, so the made-up hosts
 * passed to WealthHttpApi are replaced while the path and query are kept. The handler records each
 * request URI and replies with the current status and Answer. Two tests run requests inside a
 * TestTask, a ListTask subclass, through reloadList or loadMore, and waitFor idles the main looper
 * until its done flag is set. The last test calls Wealth directly on the test thread.
 */
package kjkj.zhaocai.wealth.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kjkj.zhaocai.wealth.asyntask.ListTask;
import kjkj.zhaocai.wealth.bean.FinancingProduct;
import kjkj.zhaocai.wealth.bean.User;
import kjkj.zhaocai.wealth.exception.WealthException;
import kjkj.zhaocai.wealth.exception.WealthParseException;
import kjkj.zhaocai.wealth.object.SafeEncode;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * Wealth -> WealthHttpApi -> parser against a local server reached through zhaocai.server, run
 * the way the pages run it: inside a ListTask, with the result delivered on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WealthHttpApiTest {

	interface Answer {
		/**
		 * Gets the request URI and body. An exception becomes the reply text "answer failed: ...",
		 * so the client sees it as a bad reply.
		 */
		String answer(String uri, String body) throws Exception;
	}

	private HttpServer server;
	/**
	 * Synchronized because the server's handler thread adds to it while the test reads it.
	 */
	private final List<String> uris = Collections.synchronizedList(new ArrayList<String>());
	private volatile Answer answer;
	/**
	 * Volatile like answer, because the handler thread reads both on each request.
	 */
	private volatile int status = 200;
	private Activity activity;

	@Before
	public void setUp() throws IOException {
		// Port 0 picks a free port, which is then read back to build zhaocai.server.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", (HttpExchange exchange) -> {
			String uri = exchange.getRequestURI().toString();
			uris.add(uri);
			String reply;
			try {
				reply = answer.answer(uri, read(exchange.getRequestBody()));
			} catch (Exception e) {
				reply = "answer failed: " + e;
			}
			byte[] bytes = reply.getBytes("UTF-8");
			// The body length is known before the headers are sent, so the response has a fixed
			// length.
			exchange.sendResponseHeaders(status, bytes.length);
			OutputStream os = exchange.getResponseBody();
			os.write(bytes);
			os.close();
		});
		server.start();
		System.setProperty("zhaocai.server", "http://127.0.0.1:" + server.getAddress().getPort());
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		System.clearProperty("zhaocai.server");
		server.stop(0);
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buff = new byte[4096];
		int len;
		while ((len = in.read(buff)) != -1) {
			out.write(buff, 0, len);
		}
		// Reads to end of stream and decodes the body as UTF-8.
		return out.toString("UTF-8");
	}

	/** Idles the main looper until the ListTask has ended (it runs for at least 450 ms). */
	private static void waitFor(boolean[] done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done[0] && System.currentTimeMillis() < end) {
			// The task fetches on another thread and delivers on the main looper, so idling in 20
			// ms steps runs that delivery. After 10 s the assertion fails.
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		assertTrue("ListTask did not end", done[0]);
	}

	/**
	 * Collects each delivered result in results and sets done when beforeReloadEnd runs.
	 * combineData delegates to resetData, so first pages and later pages both land in results in
	 * order.
	 */
	private abstract static class TestTask<T> extends ListTask<T> {
		final List<T> results = new ArrayList<T>();
		final boolean[] done = new boolean[1];
		boolean onMainLooper = true;

		TestTask(Activity ctx) {
			super(ctx);
		}

		abstract T fetch(Wealth wealth, int page) throws Exception;

		@Override
		protected T getDataFromTask(int page) throws WealthException, WealthParseException {
			try {
				// A new Wealth is built for each fetch, with a made-up host that zhaocai.server
				// replaces.
				return fetch(new Wealth(new WealthHttpApi("server.example/", "")), page);
			} catch (WealthException e) {
				throw e;
			} catch (Exception e) {
				// Other exceptions are wrapped with their toString as the WealthException message.
				throw new WealthException(e.toString());
			}
		}

		@Override
		protected void resetData(T data) {
			// ANDed on each delivery, so a single delivery off the main looper leaves it false.
			onMainLooper &= Looper.myLooper() == Looper.getMainLooper();
			results.add(data);
		}

		@Override
		protected void combineData(T data) {
			resetData(data);
		}

		@Override
		protected void beforeReloadBegine(int method) {
		}

		@Override
		protected void beforeReloadEnd(int method) {
			done[0] = true;
		}

		@Override
		protected String getSharedPreferencesName() {
			return null;
		}
	}

	@Test
	public void loginSendsEncodedParamsAndDeliversTheUserOnTheMainLooper() throws Exception {
		answer = (uri, body) -> {
			// The login body is JSON whose "safejson" string is decoded with
			// SafeEncode.decodeZhaocai. The reply is wrapped the same way with encodeZhaocai.
			JSONObject params = new JSONObject(SafeEncode.decodeZhaocai(new JSONObject(body)
					.getString("safejson")));
			JSONObject user = new JSONObject();
			if ("13800000000".equals(params.getString("membername"))
					&& "pw123".equals(params.getString("password"))) {
				user.put("statu", "0").put("memberid", "42").put("token", "tok-1")
						.put("phone", "13800000000").put("balancemyzhaocai", "12.5");
			} else {
				// Only reached for other credentials. This test sends the matching ones, so it
				// expects statu 0.
				user.put("statu", "1").put("reason", "密码错误");
			}
			return new JSONObject().put("safejson", SafeEncode.encodeZhaocai(user.toString()))
					.toString();
		};
		TestTask<User> task = new TestTask<User>(activity) {
			@Override
			User fetch(Wealth wealth, int page) throws Exception {
				return wealth.login("13800000000", "pw123", "", "", "", 1);
			}
		};
		task.reloadList();
		waitFor(task.done);

		assertFalse(task.isHasException());
		User user = task.results.get(0);
		assertEquals(0, user.getStatu());
		assertEquals("42", user.getMemberid());
		assertEquals("tok-1", user.getToken());
		// The balance arrives as the string "12.5" and must come out as the number 12.5.
		assertEquals(12.5, user.getBalancemyzhaocai(), 0);
		assertTrue(task.onMainLooper);
		// the made-up host was replaced, path and query kept
		assertEquals("/index.php?m=newmember&a=phonelogin", uris.get(0));
	}

	@Test
	public void p2pListPagesAreParsedIntoGroups() throws Exception {
		answer = (uri, body) -> {
			JSONObject params = new JSONObject(body);
			// Page n yields 3 - n products: page 1 gives ids 11 and 12 (names 优选11 and 优选12), and
			// page 2 gives id 21 only. Unlike login, this body is plain JSON with pageno as a
			// string.
			int page = Integer.parseInt(params.getString("pageno"));
			StringBuilder items = new StringBuilder();
			for (int i = 1; i <= 3 - page; i++) {
				items.append(i > 1 ? "," : "").append("{\"productid\":\"").append(page * 10 + i)
						.append("\",\"productname\":\"优选").append(page * 10 + i)
						.append("\",\"biaoshi\":\"1\"}");
			}
			return "{\"result\":[" + items + "]}";
		};
		TestTask<FinancingProduct> task = new TestTask<FinancingProduct>(activity) {
			@Override
			FinancingProduct fetch(Wealth wealth, int page) throws Exception {
				return wealth.getP2PProduct(page, 10, 0);
			}
		};
		task.reloadList();
		waitFor(task.done);
		// Reset before loadMore, or waitFor would return at once on the flag left by reloadList.
		task.done[0] = false;
		task.loadMore();
		waitFor(task.done);

		assertEquals(2, task.results.size());
		assertEquals(2, task.results.get(0).getResultData().size());
		assertEquals("优选12", task.results.get(0).getResultData().get(1).getProductname());
		assertEquals(1, task.results.get(1).getResultData().size());
		assertEquals("21", task.results.get(1).getResultData().get(0).getProductid());
		// After one reload and one loadMore, the task is on page 2.
		assertEquals(2, task.getPageCurrent());
		// The second request, from loadMore, uses the same path as the first.
		assertEquals("/index.php?m=newp2p&a=index", uris.get(1));
	}

	@Test
	public void serverErrorRepliesBecomeWealthExceptions() throws Exception {
		// Called directly on the test thread, with no ListTask and no looper.
		Wealth wealth = new Wealth(new WealthHttpApi("api.example/", ""));

		// An HTML error page is not JSON and must raise WealthParseException.
		answer = (uri, body) -> "<b>Fatal error</b>: Call to undefined function";
		try {
			wealth.getP2PProduct(1, 10, 0);
			fail("a page that is not JSON must not parse");
		} catch (WealthParseException e) {
			// expected
		}

		// Well-formed JSON still fails to parse when biaoshi is not a number.
		answer = (uri, body) -> "{\"result\":[{\"productid\":\"1\",\"biaoshi\":\"售罄\"}]}";
		try {
			wealth.getP2PProduct(1, 10, 0);
			fail("a non-numeric biaoshi must not parse");
		} catch (WealthParseException e) {
			// expected
		}

		// A valid JSON body with status 500 must raise a WealthException whose message contains
		// "500", not a parse exception.
		status = 500;
		answer = (uri, body) -> "{\"statu\":\"0\"}";
		try {
			wealth.getMsgCode("13800000000", "zhuce", 0);
			fail("HTTP 500 must fail");
		} catch (WealthParseException e) {
			fail("HTTP 500 is a server error, not a parse error");
		} catch (WealthException e) {
			assertTrue(e.getMessage().contains("500"));
		}
	}
}
