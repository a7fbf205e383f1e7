package kjkj.zhaocai.wealth.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.library.page.PageAgent;
import com.android.library.page.PageGroup;
import com.android.library.page.PageSingle;
import com.baofoo.sdk.vip.BaofooPayActivity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import kjkj.zhaocai.stub.WealthServer;
import kjkj.zhaocai.wealth.Host;
import kjkj.zhaocai.wealth.Preferences;
import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.bean.User;
import kjkj.zhaocai.wealth.ui.shoushi.UnlockGestureDialog;
import kjkj.zhaocai.wealth.widget.LockPatternUtils;
import kjkj.zhaocai.wealth.widget.LockPatternView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * What Program B's tests share: a server replacement per test, Program B started from
 * PagesActivity under AppApplication (past the guide; with a user who logged in before, or not),
 * and the ways a user reaches and reads its pages. The tests end the pages at the end (HomeFragment's
 * 5 ms timer would go on into the next test). The screen tests that open one page on a bare
 * {@link Agent} against a local server with set answers use the static part ({@link #serve},
 * {@link #top(PageAgent)}, {@link #real}) without extending it.
 */
public abstract class ProgramBJobs {

	protected static final String PHONE = WealthServer.DEMO_PHONE;
	/** 设好的手势：上排三个点，再往下到右下角 */
	protected static final int[] PATTERN = { 0, 0, 0, 1, 0, 2, 1, 2, 2, 2 };

	protected WealthServer server;
	protected AppApplication app;
	protected SharedPreferences prefs;
	protected ActivityController<PagesActivity> controller;
	protected PagesActivity agent;

	/** A bare host of pages: one container, no start page (for the screen tests that open one page). */
	public static class Agent extends PageAgent {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			FrameLayout container = new FrameLayout(this);
			setContentView(container);
			setContainer(container);
		}
	}

	@Before
	public void setUp() throws Exception {
		server = new WealthServer().start(0);
		System.setProperty("zhaocai.server", server.url());
		app = (AppApplication) RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// 引导页已看过（GuideActivity 写的同一个标志）
		app.getSharedPreferences("first_pref", Context.MODE_PRIVATE).edit().putBoolean("isFirstIn", false).commit();
		BaofooPayActivity.setPaid(false);
	}

	@After
	public void tearDown() throws Exception {
		BaofooPayActivity.setPaid(false);
		// lets requests still under way answer first: a home page answer arriving after the pages
		// closed would start HomeFragment's 5 ms timer again, into the next test
		real(700);
		if (controller != null)
			controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		System.clearProperty("zhaocai.server");
		server.stop();
	}

	/** Starts Program B as the host does and lets LoadingActivity end (splash, automatic login). */
	protected void launch() throws Exception {
		controller = Robolectric.buildActivity(PagesActivity.class).setup().visible();
		agent = controller.get();
		Host.settle(5200); // 2 s splash fade-in, then the 3 s delay or the automatic login
		await(() -> top() instanceof MainActivity);
	}

	/** A user who logged in before: stored login and password, and a gesture lock set. */
	protected void loggedInBefore() {
		Preferences.storeLoginAndPassword(prefs.edit(), PHONE, WealthServer.DEMO_PASSWORD);
		new LockPatternUtils(app).saveLockPattern(cells(PATTERN));
	}

	/** Starts Program B as the host does, logged in before (stored login, automatic login), and draws the gesture. */
	protected void launchLoggedIn() throws Exception {
		loggedInBefore();
		launch();
		UnlockGestureDialog lock = unlockDialog();
		draw((LockPatternView) lock.findViewById(R.id.gesturepwd_unlock_lockview), PATTERN);
		assertFalse(lock.isShowing());
		assertNotNull(app.getLoginUser());
	}

	protected static UnlockGestureDialog unlockDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof UnlockGestureDialog);
		return (UnlockGestureDialog) d;
	}

	/** The page on top of Program B's page stack. */
	protected PageSingle top() throws Exception {
		return top(agent);
	}

	/** The page on top of a page stack. */
	@SuppressWarnings("unchecked")
	public static PageSingle top(PageAgent agent) throws Exception {
		Field f = PageAgent.class.getDeclaredField("pageList");
		f.setAccessible(true);
		Vector<PageSingle> list = (Vector<PageSingle>) f.get(agent);
		return list.get(list.size() - 1);
	}

	/** The top page's own views. */
	protected View root() throws Exception {
		Field f = PageSingle.class.getDeclaredField("detector");
		f.setAccessible(true);
		return (View) f.get(top());
	}

	protected View view(int id) throws Exception {
		View v = top().findViewById(id);
		assertNotNull(v);
		return v;
	}

	protected String text(int id) throws Exception {
		return ((TextView) view(id)).getText().toString();
	}

	protected void type(int id, String text) throws Exception {
		((EditText) view(id)).setText(text);
	}

	protected void tap(int id) throws Exception {
		Host.settle(600);
		view(id).performClick();
		Host.settle(600);
	}

	/** A tap behind ClickTools' double-tap guard: 1.5 s of real time since the last such tap. */
	protected void tapGuarded(int id) throws Exception {
		Thread.sleep(1600);
		tap(id);
	}

	/**
	 * A finger's tap at the middle of the control, where the screen shows it saying this word (its
	 * text, its hint when empty, or a text inside it): fails when it says no such word or has no
	 * place on the screen. What the tap does is for the caller to check.
	 */
	protected void press(View control, String word) throws Exception {
		Host.settle(600);
		CharSequence said = null;
		if (control instanceof TextView) {
			TextView t = (TextView) control;
			said = t.getText().length() > 0 ? t.getText() : t.getHint();
		}
		assertTrue("no " + word + " on it", word.equals(String.valueOf(said)) || Host.withText(control, word) != null);
		Host.tap(control);
	}

	protected void press(int id, String word) throws Exception {
		press(view(id), word);
	}

	/** {@link #press} behind ClickTools' double-tap guard, as {@link #tapGuarded}. */
	protected void pressGuarded(int id, String word) throws Exception {
		Thread.sleep(1600);
		press(id, word);
	}

	/** Whether any part of the view lies on the screen (not scrolled or squeezed away). */
	protected static boolean onScreen(View v) {
		return v.isShown() && v.getGlobalVisibleRect(new Rect());
	}

	/** The colour the window shows at the middle of the view's drawn part. */
	protected static int centreColour(View v) {
		Rect r = new Rect();
		v.getGlobalVisibleRect(r);
		View root = v.getRootView();
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		return b.getPixel(r.centerX(), r.centerY());
	}

	/** Taps a dashboard row and waits for the page it opens; returns what the page shows. */
	protected String open(int id, Class<?> page) throws Exception {
		tapGuarded(id);
		await(() -> page.isInstance(top()));
		real(900);
		return Host.texts(root()).toString();
	}

	protected interface Check {
		boolean ok() throws Exception;
	}

	protected static void await(Check check) throws Exception {
		long end = System.nanoTime() + 10_000_000_000L;
		while (!check.ok()) {
			assertTrue("timed out", System.nanoTime() < end);
			Host.settle(100);
			Thread.sleep(20);
		}
		Host.settle(100);
	}

	/** Lets the looper run for this much real time (a request takes at least 450 ms: BaseListTask's minimum). */
	public static void real(long millis) throws Exception {
		long end = System.nanoTime() + millis * 1_000_000L;
		while (System.nanoTime() < end) {
			Host.settle(50);
			Thread.sleep(20);
		}
	}

	protected static List<LockPatternView.Cell> cells(int... rowColumn) {
		List<LockPatternView.Cell> list = new ArrayList<LockPatternView.Cell>();
		for (int i = 0; i < rowColumn.length; i += 2)
			list.add(LockPatternView.Cell.of(rowColumn[i], rowColumn[i + 1]));
		return list;
	}

	protected static void draw(LockPatternView view, int... rowColumn) throws Exception {
		float w = view.getWidth() / 3f, h = view.getHeight() / 3f;
		assertTrue("pattern view laid out", w > 0 && h > 0);
		long down = SystemClock.uptimeMillis();
		int n = rowColumn.length / 2;
		for (int i = 0; i <= n; i++) {
			int k = Math.min(i, n - 1);
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == n ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(down, down + i * 10, action, (rowColumn[2 * k + 1] + 0.5f) * w,
					(rowColumn[2 * k] + 0.5f) * h, 0);
			view.dispatchTouchEvent(e);
			e.recycle();
		}
		Host.settle(100);
	}

	protected static kjkj.zhaocai.wealth.network.Wealth api() {
		return new kjkj.zhaocai.wealth.network.Wealth(new kjkj.zhaocai.wealth.network.WealthHttpApi("api.example/", ""));
	}

	protected String shown() throws Exception {
		return Host.texts(root()).toString();
	}

	/** Taps an item of a list on the top page and waits for the page it opens. */
	protected void item(int listId, int position, Class<?> page) throws Exception {
		ListView list = (ListView) view(listId);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		await(() -> page.isInstance(top()));
		real(900);
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The shown dialog's text under id. */
	protected static String dialogText(int id) {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
	}

	/** The child page a group shows. */
	protected static PageSingle shownChild(PageGroup group) throws Exception {
		Field f = PageGroup.class.getDeclaredField("mCurrent");
		f.setAccessible(true);
		return (PageSingle) f.get(group);
	}

	/** Logs in a user 42 with token "tok" (no server asked), as LoginActivity does after a login. */
	public static User loginUser() {
		User user = new User();
		user.setMemberid("42");
		user.setToken("tok");
		AppApplication.getInstance().updateUser(user);
		return user;
	}

	/** A local server on 127.0.0.1 that answers every request through the handler; zhaocai.server points at it. */
	public static HttpServer serve(HttpHandler handler) throws IOException {
		HttpServer local = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		local.createContext("/", handler);
		local.start();
		System.setProperty("zhaocai.server", "http://127.0.0.1:" + local.getAddress().getPort());
		return local;
	}

	/** Sends the reply with the status. */
	public static void answer(HttpExchange exchange, int status, String reply) throws IOException {
		byte[] bytes = reply.getBytes("UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream os = exchange.getResponseBody();
		os.write(bytes);
		os.close();
	}

	/** Lets requests still running end (at least 450 ms each), then stops the local server and logs out. */
	public static void stop(HttpServer local) throws Exception {
		real(1000);
		System.clearProperty("zhaocai.server");
		local.stop(0);
		AppApplication.getInstance().updateUser(null);
	}
}
