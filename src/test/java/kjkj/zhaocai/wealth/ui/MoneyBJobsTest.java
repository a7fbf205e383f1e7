package kjkj.zhaocai.wealth.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.library.page.PageAgent;
import com.android.library.page.PageSingle;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import kjkj.zhaocai.stub.WealthServer;
import kjkj.zhaocai.wealth.Host;
import kjkj.zhaocai.wealth.Preferences;
import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.ui.myzhaocai.*;
import kjkj.zhaocai.wealth.ui.shoushi.UnlockGestureDialog;
import kjkj.zhaocai.wealth.widget.LockPatternUtils;
import kjkj.zhaocai.wealth.widget.LockPatternView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Program B's money jobs from its start (PagesActivity under AppApplication) against the server
 * replacement: the "my account" dashboard and its lists, recharge, withdrawal, bank cards, coupons.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class MoneyBJobsTest {

	private static final String PHONE = WealthServer.DEMO_PHONE;
	private static final int[] PATTERN = { 0, 0, 0, 1, 0, 2, 1, 2, 2, 2 };

	private WealthServer server;
	private AppApplication app;
	private ActivityController<PagesActivity> controller;
	private PagesActivity agent;

	@Before
	public void setUp() throws Exception {
		server = new WealthServer().start(0);
		System.setProperty("zhaocai.server", server.url());
		app = (AppApplication) RuntimeEnvironment.getApplication();
		app.getSharedPreferences("first_pref", Context.MODE_PRIVATE).edit().putBoolean("isFirstIn", false).commit();
	}

	@After
	public void tearDown() {
		if (controller != null)
			controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		System.clearProperty("zhaocai.server");
		server.stop();
	}

	/** Starts Program B logged in (stored login, automatic login, gesture drawn) and opens "我的招财". */
	private void openMyAccount() throws Exception {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		Preferences.storeLoginAndPassword(prefs.edit(), PHONE, WealthServer.DEMO_PASSWORD);
		new LockPatternUtils(app).saveLockPattern(cells(PATTERN));
		controller = Robolectric.buildActivity(PagesActivity.class).setup().visible();
		agent = controller.get();
		Host.settle(5200);
		await(() -> top() instanceof MainActivity);
		UnlockGestureDialog lock = (UnlockGestureDialog) ShadowDialog.getLatestDialog();
		draw((LockPatternView) lock.findViewById(R.id.gesturepwd_unlock_lockview), PATTERN);
		assertFalse(lock.isShowing());
		tap(R.id.my_zhaocai_relativelayout);
		await(() -> top() instanceof ApplicationMyZhaoCaiActivity);
		real(900);
	}

	@SuppressWarnings("unchecked")
	private PageSingle top() throws Exception {
		Field f = PageAgent.class.getDeclaredField("pageList");
		f.setAccessible(true);
		Vector<PageSingle> list = (Vector<PageSingle>) f.get(agent);
		return list.get(list.size() - 1);
	}

	/** The top page's own views. */
	private View root() throws Exception {
		Field f = PageSingle.class.getDeclaredField("detector");
		f.setAccessible(true);
		return (View) f.get(top());
	}

	private View view(int id) throws Exception {
		View v = top().findViewById(id);
		assertNotNull(v);
		return v;
	}

	private String text(int id) throws Exception {
		return ((TextView) view(id)).getText().toString();
	}

	private void type(int id, String text) throws Exception {
		((EditText) view(id)).setText(text);
	}

	private void tap(int id) throws Exception {
		Host.settle(600);
		view(id).performClick();
		Host.settle(600);
	}

	/** A tap behind ClickTools' double-tap guard: 1.5 s of real time since the last such tap. */
	private void tapGuarded(int id) throws Exception {
		Thread.sleep(1600);
		tap(id);
	}

	/** Taps a dashboard row and waits for the page it opens; returns what the page shows. */
	private String open(int id, Class<?> page) throws Exception {
		tapGuarded(id);
		await(() -> page.isInstance(top()));
		real(900);
		return Host.texts(root()).toString();
	}

	interface Check {
		boolean ok() throws Exception;
	}

	private static void await(Check check) throws Exception {
		long end = System.nanoTime() + 10_000_000_000L;
		while (!check.ok()) {
			assertTrue("timed out", System.nanoTime() < end);
			Host.settle(100);
			Thread.sleep(20);
		}
		Host.settle(100);
	}

	/** Lets the looper run for this much real time (a request takes at least 450 ms: BaseListTask's minimum). */
	private static void real(long millis) throws Exception {
		long end = System.nanoTime() + millis * 1_000_000L;
		while (System.nanoTime() < end) {
			Host.settle(50);
			Thread.sleep(20);
		}
	}

	private static List<LockPatternView.Cell> cells(int... rowColumn) {
		List<LockPatternView.Cell> list = new ArrayList<LockPatternView.Cell>();
		for (int i = 0; i < rowColumn.length; i += 2)
			list.add(LockPatternView.Cell.of(rowColumn[i], rowColumn[i + 1]));
		return list;
	}

	private static void draw(LockPatternView view, int... rowColumn) throws Exception {
		float w = view.getWidth() / 3f, h = view.getHeight() / 3f;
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

	private static kjkj.zhaocai.wealth.network.Wealth api() {
		return new kjkj.zhaocai.wealth.network.Wealth(new kjkj.zhaocai.wealth.network.WealthHttpApi("api.example/", ""));
	}

	/** The id of the logged-in user's usable coupon with this title, from the coupon list. */
	private String couponId(String title) throws Exception {
		kjkj.zhaocai.wealth.bean.User user = app.getLoginUser();
		for (kjkj.zhaocai.wealth.bean.YouHuiQuan c : api().getMyYouHuiQuan(user.getMemberid(), user.getToken(), 0, 1)
				.getResultData())
			if (c.getTitle().equals(title))
				return c.getBonusid();
		throw new AssertionError(title);
	}

	/** Buys a product from the balance the way Program B's purchase page does (on the test's thread). */
	private void buy(String product, int kindid, double amount) throws Exception {
		kjkj.zhaocai.wealth.bean.User user = app.getLoginUser();
		int success = api().getZhaocaiResult(user.getMemberid(), user.getToken(), kindid, String.valueOf(server.productId(product)), 0,
						WealthServer.DEMO_PAYPASSWORD, amount, 1)
				.getSuccess();
		assertEquals(2, success);
	}

	/** Goes back from a list to the dashboard. */
	private void back() throws Exception {
		tap(R.id.top_layout_back);
		Host.settle(600);
		assertTrue(top() instanceof ApplicationMyZhaoCaiActivity);
	}

	private String shown() throws Exception {
		return Host.texts(root()).toString();
	}

	/** Taps an item of a list on the top page and waits for the page it opens. */
	private void item(int listId, int position, Class<?> page) throws Exception {
		ListView list = (ListView) view(listId);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		await(() -> page.isInstance(top()));
		real(900);
	}

	@Test
	public void dashboardAndItsListsShowThePurchasesAndStatements() throws Exception {
		openMyAccount();
		kjkj.zhaocai.wealth.bean.User user = app.getLoginUser();
		buy("拼车理财 中行90天", 1, 2000); // still on sale: 申购中, frozen
		buy("优选理财 30天", 3, 1000);
		server.endSale("优选理财 30天"); // held
		api().getMyYouHuiQuanYong(user.getMemberid(), user.getToken(), couponId("20元红包"), 1);
		tap(R.id.top_layout_back);
		tap(R.id.my_zhaocai_relativelayout);
		await(() -> top() instanceof ApplicationMyZhaoCaiActivity);
		await(() -> !text(R.id.myzhao_caimingxi_dongjiejine).equals("0"));
		assertEquals("47020", text(R.id.myzhaocai_zongzichan)); // 余额: 50000 - 3000 + 20
		assertEquals("2000", text(R.id.myzhao_caimingxi_dongjiejine));
		assertEquals("3000", text(R.id.myzhao_caimingxi_daishoubenjin));
		assertEquals("35.59", text(R.id.myzhao_caimingxi_yujishouyi) + text(R.id.myzhao_caimingxi_yujishouyi_decimal));
		assertEquals("13000", text(R.id.myzhao_qingkuang_leijitouzi)); // with 活期宝 10000
		assertEquals("20", text(R.id.myzhao_qingkuang_leijishouyi));

		// 资金明细: 全部, 充值提现, 申购赎回, 其他; an item opens its receipt
		String all = open(R.id.myzhaocai_zijinmingxi, ZiJinMingXiActivity.class);
		assertTrue(all, all.contains("拼车理财 中行90天") && all.contains("-2000.00元") && all.contains("20元红包"));
		String[][] tabs = { { "充值", "-1000.00元" }, { "-1000.00元", "60000.00元" }, { "20元红包", "60000.00元" } };
		int[] ids = { R.id.zijinmingxi_chongzitixian, R.id.zijinmingxi_shengoushuhui, R.id.zijinmingxi_qita };
		for (int t = 0; t < ids.length; t++) {
			tap(ids[t]);
			real(900);
			assertTrue(shown(), shown().contains(tabs[t][0]) && !shown().contains(tabs[t][1]));
		}
		tap(R.id.zijinmingxi_shengoushuhui);
		real(900);
		item(R.id.zijinmingxi_listView, 0, HuiZiDanActivity.class);
		assertEquals("申购回执单", text(R.id.top_layout_title));
		assertTrue(shown(), shown().contains("优选理财 30天"));
		tap(R.id.top_layout_back);
		back();

		// 投资记录: 申购中 (on sale), 已持有
		String touzi = open(R.id.myzhaocai_touzijilu, TouZiJiLuActivity.class);
		assertTrue(touzi, touzi.contains("拼车理财 中行90天") && !touzi.contains("优选理财 30天"));
		tap(R.id.touzijilu_yichiyou);
		real(900);
		assertTrue(shown(), shown().contains("优选理财 30天") && !shown().contains("拼车理财 中行90天"));
		back();

		String freeze = open(R.id.myzhao_caimingxi_dongjiejine_layout, FreezeSubsidiaryActivity.class);
		assertTrue(freeze, freeze.contains("拼车理财 中行90天") && !freeze.contains("优选理财 30天"));
		back();
		String expected = open(R.id.myzhao_caimingxi_yujishouyi_layout, ExpectedEarningsActivity.class);
		assertTrue(expected, expected.contains("封闭期90天") && expected.contains("8.5%") && expected.contains("2000元"));
		back();
		String principal = open(R.id.myzhao_caimingxi_daishoubenjin_layout, CollectedPrincipalActivity.class);
		assertTrue(principal, principal.contains("优选理财 30天") && principal.contains("2000"));
		back();
		String invest = open(R.id.myzhao_qingkuang_leijitouzi_layout, TotalInvestActivity.class);
		assertTrue(invest, invest.contains("invest_money_tv: 13000.00") && invest.contains("invest_num_tv: 3"));
		back();
		String income = open(R.id.myzhao_qingkuang_leijishouyi_layout, TotalIncomeActivity.class);
		assertTrue(income, income.contains("income_money_tv: 20.00") && income.contains("20元红包"));
	}
}
