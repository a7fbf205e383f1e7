package kjkj.zhaocai.wealth.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.android.library.page.PageAgent;
import com.android.library.page.PageSingle;

import java.lang.reflect.Field;
import java.util.Vector;

import kjkj.zhaocai.stub.WealthServer;
import kjkj.zhaocai.wealth.Host;
import kjkj.zhaocai.wealth.Preferences;
import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.bean.FinancingProduct;
import kjkj.zhaocai.wealth.network.Wealth;
import kjkj.zhaocai.wealth.ui.AppApplication;
import kjkj.zhaocai.wealth.ui.MainActivity;
import kjkj.zhaocai.wealth.ui.PagesActivity;
import kjkj.zhaocai.wealth.ui.TestPages;
import kjkj.zhaocai.wealth.ui.purchase.TeamInformationActivity;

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
 * Program B's start past the guide: the home tab shows the server's products, a card opens that
 * product's details, the bank wealth tile opens the lists, a stored login shows the unread count, and a newer version on the server
 * asks for the update.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class HomeFragmentTest {

	private WealthServer server;
	private ActivityController<PagesActivity> controller;

	@Before
	public void setUp() throws Exception {
		server = new WealthServer().start(0);
		System.setProperty("zhaocai.server", server.url());
		RuntimeEnvironment.getApplication().getSharedPreferences("first_pref", Context.MODE_PRIVATE).edit()
				.putBoolean("isFirstIn", false).commit();
	}

	@After
	public void tearDown() {
		// 停下首页的动画计时器（HomeFragment.onPause）
		if (controller != null)
			controller.pause().stop().destroy();
		AppApplication.getInstance().updateUser(null);
		System.clearProperty("zhaocai.server");
		server.stop();
	}

	@Test
	public void homeShowsTheServersProductsAndOpensTheirDetailsAndLists() throws Exception {
		Wealth wealth = AppApplication.getInstance().getWealth();
		FinancingProduct teamProduct = (FinancingProduct) wealth.getTeamProduct(1, 10, 0).getResultData().get(0);
		final String team = teamProduct.getProductname();
		final String market = ((FinancingProduct) wealth.getFinancingProduct(1, 10, 0).getResultData().get(0))
				.getProductname();
		PagesActivity agent = launch();
		final MainActivity main = (MainActivity) top(agent);
		assertEquals(HomeFragment.class, main.getdisplay());
		View root = agent.getWindow().getDecorView();
		// 首页轮播的第一张是拼车产品，名字与列表里的相同
		assertNotNull(Host.withText(root, team));
		// 未登录：没有未读数
		assertFalse(main.findViewById(R.id.msg_count_tv).isShown());
		assertNull(ShadowDialog.getLatestDialog());

		// 点首页的拼车卡片：拼车详情是服务器上的这个产品
		ViewPager pager = (ViewPager) agent.findViewById(R.id.home_viewpager);
		pager.getChildAt(0).findViewById(R.id.home_viewpager_layout).performClick();
		final PageSingle detail = top(agent);
		assertTrue(detail instanceof TeamInformationActivity);
		until(new Condition() {
			public boolean met() {
				return ((TextView) detail.findViewById(R.id.pro_name)).length() > 0;
			}
		});
		assertEquals(team, ((TextView) detail.findViewById(R.id.pro_name)).getText().toString());
		assertEquals(teamProduct.getFrombank(), ((TextView) detail.findViewById(R.id.bank_name)).getText().toString());
		detail.close();
		// 回到首页时它重新读数据；读完再离开（晚到的数据会开一个不再停下的动画计时器）
		Host.settle(1000);
		until(new Condition() {
			public boolean met() {
				View loading = main.findViewById(R.id.loading);
				return loading == null || ((View) loading.getParent()).getVisibility() != View.VISIBLE;
			}
		});

		agent.findViewById(R.id.bank_licai_relativelayout).performClick();
		final PageSingle lists = top(agent);
		assertTrue(lists instanceof TestPages);
		until(new Condition() {
			public boolean met() {
				return Host.withText(lists.findViewById(R.id.group_purchase_xExpandableListView), team) != null;
			}
		});
		lists.findViewById(R.id.purchase_market_bt).performClick();
		until(new Condition() {
			public boolean met() {
				return Host.withText(lists.findViewById(R.id.test_1_list), market) != null;
			}
		});
	}

	@Test
	public void storedLoginShowsUnreadCountAndANewerVersionAsksForTheUpdate() throws Exception {
		Preferences.storeLoginAndPassword(
				PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit(),
				WealthServer.DEMO_PHONE, WealthServer.DEMO_PASSWORD);
		server.setLatestVersion(99);
		PagesActivity agent = launch();
		MainActivity main = (MainActivity) top(agent);
		assertNotNull(AppApplication.getInstance().getLoginUser());
		// 演示用户有 3 条未读消息（ServerState 的种子数据）
		TextView count = (TextView) main.findViewById(R.id.msg_count_tv);
		assertTrue(count.isShown());
		assertEquals("3", count.getText().toString());
		Dialog update = ShadowDialog.getLatestDialog();
		assertNotNull(update);
		assertTrue(update.isShowing());
		// UpdateAPPManager 的提示（流量下载提示或版本更新），不是手势解锁
		TextView title = (TextView) update.findViewById(R.id.dialog_title);
		assertTrue(title.getText().toString(), title.getText().toString().matches("网络状况|软件版本更新"));
	}

	/** Starts PagesActivity and waits past the splash (2 s fade-in, 3 s wait) until the home tab has its data. */
	private PagesActivity launch() throws InterruptedException {
		controller = Robolectric.buildActivity(PagesActivity.class).setup().visible();
		final PagesActivity agent = controller.get();
		Host.settle(5500);
		until(new Condition() {
			public boolean met() {
				ViewPager pager = (ViewPager) agent.findViewById(R.id.home_viewpager);
				return pager != null && pager.getChildCount() > 0;
			}
		});
		Host.settle(500);
		return agent;
	}

	interface Condition {
		boolean met();
	}

	/** Lets the app's time pass in small steps until the condition holds (requests take real time); fails after a while. */
	private static void until(Condition c) throws InterruptedException {
		for (int i = 0; i < 300 && !c.met(); i++) {
			Host.settle(100);
		}
		assertTrue("timed out", c.met());
	}

	@SuppressWarnings("unchecked")
	private static PageSingle top(PageAgent agent) throws Exception {
		Field f = PageAgent.class.getDeclaredField("pageList");
		f.setAccessible(true);
		Vector<PageSingle> list = (Vector<PageSingle>) f.get(agent);
		return list.get(list.size() - 1);
	}
}
