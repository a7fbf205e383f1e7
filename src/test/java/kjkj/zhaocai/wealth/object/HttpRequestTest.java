package kjkj.zhaocai.wealth.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import kjkj.zhaocai.wealth.App;
import kjkj.zhaocai.wealth.utils.ImageDownLoader;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The app's network layer against a local server that the zhaocai.server setting points made-up
 * hosts at: safejson POSTs, replies on the main looper, error and cancel paths, and pictures.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpRequestTest {

	HttpServer server;
	/** "METHOD uri" of each request, and its body */
	final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	final List<String> bodies = Collections.synchronizedList(new ArrayList<String>());
	final List<String> contentTypes = Collections.synchronizedList(new ArrayList<String>());
	byte[] picture;

	@Before
	public void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws java.io.IOException {
				String uri = exchange.getRequestURI().toString();
				requests.add(exchange.getRequestMethod() + " " + uri);
				bodies.add(new String(readAll(exchange.getRequestBody()), "UTF-8"));
				contentTypes.add(exchange.getRequestHeaders().getFirst("Content-Type"));
				byte[] reply;
				int status = 200;
				if (uri.contains("a=broken")) {
					status = 500;
					reply = "{}".getBytes("UTF-8");
				} else if (uri.endsWith(".png")) {
					reply = picture;
				} else {
					reply = "{\"error_code\":0,\"message\":\"好\"}".getBytes("UTF-8");
				}
				exchange.sendResponseHeaders(status, reply.length);
				OutputStream os = exchange.getResponseBody();
				os.write(reply);
				os.close();
			}
		});
		server.start();
		System.setProperty(HttpSubtask.SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	@After
	public void stopServer() {
		System.clearProperty(HttpSubtask.SERVER_PROPERTY);
		server.stop(0);
	}

	static byte[] readAll(InputStream is) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buff = new byte[4096];
		int len;
		while ((len = is.read(buff)) != -1) {
			out.write(buff, 0, len);
		}
		return out.toByteArray();
	}

	/** Runs the main looper until done says so (at most 10 s). */
	static void idleUntil(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!done.call() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	static class Listener implements HttpRequest.ResultListener {
		String right;
		String error;
		boolean onMainThread;

		public void onRightResult(String result) {
			right = result;
			onMainThread = Looper.myLooper() == Looper.getMainLooper();
		}

		public void onErrorResult(String result) {
			error = result;
			onMainThread = Looper.myLooper() == Looper.getMainLooper();
		}
	}

	@Test
	public void serverUrlReplacesOnlySchemeHostAndPort() {
		assertEquals("http://127.0.0.1:" + server.getAddress().getPort() + "/index.php?m=a&b=http://x.example/",
				HttpSubtask.serverUrl("https://api.made-up.example:8443//index.php?m=a&b=http://x.example/"));
		assertEquals("http://127.0.0.1:" + server.getAddress().getPort() + "?m=a",
				HttpSubtask.serverUrl("http://host.example?m=a"));
		assertEquals("no scheme", HttpSubtask.serverUrl("no scheme"));
		System.clearProperty(HttpSubtask.SERVER_PROPERTY);
		assertEquals("https://api.made-up.example//index.php?m=a",
				HttpSubtask.serverUrl("https://api.made-up.example//index.php?m=a"));
	}

	@Test
	public void safePostArrivesAsSafejsonAndTheReplyComesOnTheMainLooper() throws Exception {
		JSONObject params = new JSONObject();
		params.put("userid", "17");
		params.put("money", 250.5);
		final Listener listener = new Listener();
		HttpRequest.getInstance().executePost(true, "https://api.made-up.example//index.php?m=Newthirdone&a=login",
				params, listener);
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return listener.right != null || listener.error != null;
			}
		});

		assertEquals("{\"error_code\":0,\"message\":\"好\"}", listener.right);
		assertTrue(listener.onMainThread);
		assertEquals("POST /index.php?m=Newthirdone&a=login", requests.get(0));
		assertEquals("application/json", contentTypes.get(0));
		JSONObject body = new JSONObject(bodies.get(0));
		assertEquals(1, body.length());
		JSONObject sent = new JSONObject(SafeEncode.decodeZhaocai(body.getString("safejson")));
		assertEquals("17", sent.getString("userid"));
		assertEquals(250.5, sent.getDouble("money"), 0);
		assertEquals("android", sent.getString("tagfrom "));
		assertEquals(App.getVersionName(), sent.opt("version"));
		assertEquals(App.getVersionName() == null ? 3 : 4, sent.length());
	}

	@Test
	public void uploadSendsFieldsAndFileAsMultipartForm() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "17.png");
		FileOutputStream fos = new FileOutputStream(file);
		fos.write(new byte[] {1, 2, 3, (byte) 0xff});
		fos.close();
		Map<String, String> fields = new HashMap<String, String>();
		fields.put("userid", "17");
		Map<String, File> files = new HashMap<String, File>();
		files.put("uploadedfile", file);
		final Listener listener = new Listener();
		HttpRequest.getInstance().uploadFile("https://app.made-up.example/index.php?m=newmember&a=changepic", fields, files, listener);
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return listener.right != null || listener.error != null;
			}
		});

		assertNotNull(listener.right);
		assertTrue(contentTypes.get(0).startsWith("multipart/form-data; boundary="));
		String boundary = contentTypes.get(0).substring("multipart/form-data; boundary=".length());
		String body = bodies.get(0);
		assertTrue(body.startsWith("--" + boundary + "\r\n"));
		assertTrue(body.endsWith("--" + boundary + "--\r\n"));
		assertTrue(body.contains("Content-Disposition: form-data; name=\"userid\"\r\n"));
		assertTrue(body.contains("\r\n\r\n17\r\n--" + boundary));
		assertTrue(body.contains("Content-Disposition: form-data; name=\"uploadedfile\"; filename=\"17.png\"\r\n"));
		assertTrue(body.contains("\r\n\r\n\u0001\u0002\u0003\ufffd\r\n--" + boundary));
	}

	@Test
	public void failuresReachTheErrorCallbackAndCancelledTasksReportNothing() throws Exception {
		final Listener broken = new Listener();
		final Listener cancelled = new Listener();
		JSONObject plain = new JSONObject();
		plain.put("userid", "17");
		HttpRequest.getInstance().executePost(false, "http://api.made-up.example/index.php?m=x&a=broken", plain, broken);
		HttpRequest.getInstance().execute_get("http://update.made-up.example//index.php?m=newmain&a=index", cancelled)
				.cancle();
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return broken.error != null && requests.size() == 2;
			}
		});
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();

		// a non-200 POST is an error; the unsafe body is the params themselves
		assertEquals("连接服务器失败", broken.error);
		assertNull(broken.right);
		assertTrue(broken.onMainThread);
		assertEquals("17", new JSONObject(bodies.get(requests.indexOf("POST /index.php?m=x&a=broken"))).getString("userid"));
		assertTrue(requests.contains("GET /index.php?m=newmain&a=index"));
		assertNull(cancelled.right);
		assertNull(cancelled.error);
		// the blocking GET hands back a non-200 body, the blocking POST does not
		assertEquals("{}", HttpSubtask.execute_get("http://api.made-up.example/index.php?a=broken"));
		assertNull(HttpSubtask.executePost("http://api.made-up.example/index.php?a=broken", plain));
		// no server at all
		System.setProperty(HttpSubtask.SERVER_PROPERTY, "http://127.0.0.1:1");
		assertNull(HttpSubtask.execute_get("http://api.made-up.example/index.php?a=ok"));
	}

	@Test
	public void pictureIsLoadedIntoImageViewsPlainAndRound() throws Exception {
		Bitmap red = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		red.compress(Bitmap.CompressFormat.PNG, 100, png);
		picture = png.toByteArray();

		Application app = RuntimeEnvironment.getApplication();
		ImageDownLoader loader = new ImageDownLoader(app);
		final ImageView plain = new ImageView(app);
		final ImageView round = new ImageView(app);
		String url = "http://img.made-up.example/upload/head" + System.nanoTime() + ".png";
		loader.downloadImage(0, app.getResources(), android.R.drawable.ic_delete, url, plain, 1);
		loader.downloadImage(1, app.getResources(), android.R.drawable.ic_delete, url, round, 1);
		// the default shows until the main looper runs
		assertNotNull(plain.getDrawable());
		assertTrue(bitmapOf(plain.getDrawable()) == null || bitmapOf(plain.getDrawable()).getWidth() != 60);
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return bitmapOf(plain.getDrawable()) != null && bitmapOf(plain.getDrawable()).getWidth() == 60
						&& bitmapOf(round.getDrawable()) != null && bitmapOf(round.getDrawable()).getWidth() == 40;
			}
		});

		Bitmap shown = bitmapOf(plain.getDrawable());
		assertEquals(60, shown.getWidth());
		assertEquals(Color.RED, shown.getPixel(0, 0));
		Bitmap circle = bitmapOf(round.getDrawable());
		assertEquals(40, circle.getHeight());
		assertEquals(Color.RED, circle.getPixel(20, 20));
		assertEquals(0, Color.alpha(circle.getPixel(0, 0)));
		assertTrue(requests.get(0).startsWith("GET /upload/head"));
	}

	static Bitmap bitmapOf(Drawable drawable) {
		return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
	}
}
