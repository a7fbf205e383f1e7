/*
 * Uses the app, agent, prefs, server, PHONE and helpers such as launch, top and await inherited
 * from ProgramBJobs. Each test first sets up server or phone state (a stored login, a newer
 * version, a Wi-Fi-only network) and then calls launchHome. It then inspects the top page of the
 * agent's stack and the latest dialog.
 */
package kjkj.zhaocai.wealth.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.android.library.page.PageSingle;

import kjkj.zhaocai.stub.WealthServer;
import kjkj.zhaocai.wealth.Host;
import kjkj.zhaocai.wealth.Preferences;
import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.bean.FinancingProduct;
import kjkj.zhaocai.wealth.network.Wealth;
import kjkj.zhaocai.wealth.ui.AppApplication;
import kjkj.zhaocai.wealth.ui.MainActivity;
import kjkj.zhaocai.wealth.ui.ProgramBJobs;
import kjkj.zhaocai.wealth.ui.TestPages;
import kjkj.zhaocai.wealth.ui.purchase.TeamInformationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Program B's start past the guide: the home tab shows the server's products, a card opens that
 * product's details, the bank wealth tile opens the lists, a stored login shows the unread count, and a newer version on the server
 * asks for the update.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class HomeFragmentTest extends ProgramBJobs {

	@Test
	public void homeShowsTheServersProductsAndOpensTheirDetailsAndLists() throws Exception {
		Wealth wealth = app.getWealth();
		// Expected names are read from the server through the same Wealth calls the app makes, so
		// the assertions follow whatever data the server holds.
		FinancingProduct teamProduct = wealth.getTeamProduct(1, 10, 0).getResultData().get(0);
		final String team = teamProduct.getProductname();
		final String market = wealth.getFinancingProduct(1, 10, 0).getResultData().get(0)
				.getProductname();
		launchHome();
		final MainActivity main = (MainActivity) top();
		// The main page starts on the home tab.
		assertEquals(HomeFragment.class, main.getdisplay());
		View root = agent.getWindow().getDecorView();
		// 首页轮播的第一张是拼车产品，名字与列表里的相同
		assertNotNull(Host.withText(root, team));
		// 未登录：没有未读数
		assertFalse(main.findViewById(R.id.msg_count_tv).isShown());
		// No dialog appears on a start where the server's version was not raised.
		assertNull(ShadowDialog.getLatestDialog());

		// 点首页的拼车卡片：拼车详情是服务器上的这个产品
		ViewPager pager = (ViewPager) agent.findViewById(R.id.home_viewpager);
		pager.getChildAt(0).findViewById(R.id.home_viewpager_layout).performClick();
		final PageSingle detail = top();
		assertTrue(detail instanceof TeamInformationActivity);
		// The detail page fills its fields after its own request, so the test waits before
		// comparing name and bank.
		await(() -> ((TextView) detail.findViewById(R.id.pro_name)).length() > 0);
		assertEquals(team, ((TextView) detail.findViewById(R.id.pro_name)).getText().toString());
		assertEquals(teamProduct.getFrombank(), ((TextView) detail.findViewById(R.id.bank_name)).getText().toString());
		detail.close();
		// 回到首页时它重新读数据；读完再离开（晚到的数据会开一个不再停下的动画计时器）
		Host.settle(1000);
		await(() -> {
			View loading = main.findViewById(R.id.loading);
			// Loading is over when the loading view is absent or its parent is no longer visible.
			return loading == null || ((View) loading.getParent()).getVisibility() != View.VISIBLE;
		});
		// 动画计时器走着时划过每张卡片：换卡片的同时发出的那条消息（还是上一张的序号）也不出错
		for (int i = 1; i < pager.getAdapter().getCount(); i++) {
			// The queue's monitor is the lock that message enqueueing takes. Holding it while
			// sleeping makes any timer message posted meanwhile wait until setCurrentItem has run.
			synchronized (Looper.getMainLooper().getQueue()) { // 计时器这时发的消息等卡片换了才进队
				Thread.sleep(20);
				pager.setCurrentItem(i);
			}
			// Lets the held-back timer message run against the new card.
			Host.settle(100);
		}

		agent.findViewById(R.id.bank_licai_relativelayout).performClick();
		final PageSingle lists = top();
		assertTrue(lists instanceof TestPages);
		// The group purchase list must contain the team product, and after the market button,
		// test_1_list must contain the market product.
		await(() -> Host.withText(lists.findViewById(R.id.group_purchase_xExpandableListView), team) != null);
		lists.findViewById(R.id.purchase_market_bt).performClick();
		await(() -> Host.withText(lists.findViewById(R.id.test_1_list), market) != null);
	}

	@Test
	public void storedLoginShowsUnreadCountAndANewerVersionAsksForTheUpdate() throws Exception {
		// Storing the credentials before launch lets the app log in by itself on start.
		Preferences.storeLoginAndPassword(prefs.edit(), PHONE, WealthServer.DEMO_PASSWORD);
		// Version 99 is taken to be above the app's own version, so the start must ask for an
		// update.
		server.setLatestVersion(99);
		launchHome();
		MainActivity main = (MainActivity) top();
		assertNotNull(app.getLoginUser());
		// 演示用户有 3 条未读消息（ServerState 的种子数据）
		TextView count = (TextView) main.findViewById(R.id.msg_count_tv);
		assertTrue(count.isShown());
		assertEquals("3", count.getText().toString());
		Dialog update = ShadowDialog.getLatestDialog();
		assertNotNull(update);
		assertTrue(update.isShowing());
		// UpdateAPPManager 的提示（流量下载提示或版本更新），不是手势解锁
		TextView title = (TextView) update.findViewById(R.id.dialog_title);
		// Either of the two update prompts is accepted, because which one appears depends on the
		// network state.
		assertTrue(title.getText().toString(), title.getText().toString().matches("网络状况|软件版本更新"));
	}

	@Test
	public void onAPhoneWithoutMobileDataANewerVersionAsksForTheUpdate() throws Exception {
		// Wi-Fi only: the phone has no mobile network at all
		ShadowConnectivityManager cm = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		cm.setActiveNetworkInfo(wifi);
		server.setLatestVersion(99);
		launchHome();
		Dialog update = ShadowDialog.getLatestDialog();
		assertNotNull(update);
		// With only Wi-Fi and no mobile network, only the version update title is accepted, not
		// the network prompt.
		assertEquals("软件版本更新", ((TextView) update.findViewById(R.id.dialog_title)).getText().toString());
	}

	/** Starts PagesActivity and waits past the splash (2 s fade-in, 3 s wait) until the home tab has its data. */
	private void launchHome() throws Exception {
		launch();
		await(() -> {
			ViewPager pager = (ViewPager) agent.findViewById(R.id.home_viewpager);
			// The same check as StartB.homeLoaded: the pager has at least one card.
			return pager != null && pager.getChildCount() > 0;
		});
		Host.settle(500);
	}
}
