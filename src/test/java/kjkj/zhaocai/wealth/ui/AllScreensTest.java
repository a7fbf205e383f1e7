/*
 * Drives one long test that walks the app from a first start through the guide page into
 * MainActivity, logs the demo user in through the Wealth client, and fetches from the server the
 * product and record ids the screens need, then opens each screen in turn. Each screen goes
 * through open, which stacks it on the current top page, checks that it became the top, lets it
 * run through settle, and closes pages until the earlier top is back, so every screen starts from
 * the same base. Tab children go through display instead, which switches a PageGroup in place. The
 * order matters: the logged-in user and the fetched ids must exist before the screens whose extras
 * carry them.
 */
package kjkj.zhaocai.wealth.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.InflateException;

import com.android.library.page.PageGroup;
import com.android.library.page.PageIntent;
import com.android.library.page.PageSingle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kjkj.zhaocai.stub.WealthServer;
import kjkj.zhaocai.wealth.Host;
import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.bean.MyZiJInMingXi;
import kjkj.zhaocai.wealth.bean.User;
import kjkj.zhaocai.wealth.fragment.CollectFragment;
import kjkj.zhaocai.wealth.fragment.HomeFragment;
import kjkj.zhaocai.wealth.fragment.InZhaocaiFragment;
import kjkj.zhaocai.wealth.fragment.InfoLicaiFragment1;
import kjkj.zhaocai.wealth.fragment.InfoTransferFragment1;
import kjkj.zhaocai.wealth.fragment.MoreFragment;
import kjkj.zhaocai.wealth.fragment.TodayFragment1;
import kjkj.zhaocai.wealth.fragment.UserCenterFragment;
import kjkj.zhaocai.wealth.jpush.JpushInfoActivity;
import kjkj.zhaocai.wealth.network.Wealth;
import kjkj.zhaocai.wealth.ui.helpcenter.HelpActivity;
import kjkj.zhaocai.wealth.ui.helpcenter.HelpCenterActivity;
import kjkj.zhaocai.wealth.ui.insurance.InsuranceConfirmActivity;
import kjkj.zhaocai.wealth.ui.insurance.InsuranceInfoActivity;
import kjkj.zhaocai.wealth.ui.insurance.InsuranceInformationActivity;
import kjkj.zhaocai.wealth.ui.insurance.InsuranceListActivity;
import kjkj.zhaocai.wealth.ui.insurance.MyClaimActivity;
import kjkj.zhaocai.wealth.ui.more.AboutUsActivity;
import kjkj.zhaocai.wealth.ui.more.FeedBackActivity;
import kjkj.zhaocai.wealth.ui.more.LoginPswdAlterActivity;
import kjkj.zhaocai.wealth.ui.more.MoveInZhaocaiActivity;
import kjkj.zhaocai.wealth.ui.more.NickNameAlterActivity;
import kjkj.zhaocai.wealth.ui.more.PayPswdAlter2Activity;
import kjkj.zhaocai.wealth.ui.more.PayPswdAlterActivity;
import kjkj.zhaocai.wealth.ui.more.PayPswdSetActivity;
import kjkj.zhaocai.wealth.ui.more.PhoneAlter2Activity;
import kjkj.zhaocai.wealth.ui.more.PhoneAlterActivity;
import kjkj.zhaocai.wealth.ui.more.QuestionActivity;
import kjkj.zhaocai.wealth.ui.more.UserHeadAlterActivity;
import kjkj.zhaocai.wealth.ui.more.UserTwoCodeActivity;
import kjkj.zhaocai.wealth.ui.more.VersionInfoActivity;
import kjkj.zhaocai.wealth.ui.myzhaocai.ApplicationMyZhaoCaiActivity;
import kjkj.zhaocai.wealth.ui.myzhaocai.BankListActivity;
import kjkj.zhaocai.wealth.ui.myzhaocai.BankMessageWriteActivity;
import kjkj.zhaocai.wealth.ui.myzhaocai.ChongZhiActivity;
import kjkj.zhaocai.wealth.ui.myzhaocai.CollectedPrincipalActivity;
import kjkj.zhaocai.wealth.ui.myzhaocai.ExpectedEarningsActivity;
import kjkj.zhaocai.wealth.ui.myzhaocai.FreezeSubsidiaryActivity;
import kjkj.zhaocai.wealth.ui.myzhaocai.HuiZiDanActivity;
import kjkj.zhaocai.wealth.ui.myzhaocai.TiXianActivity;
import kjkj.zhaocai.wealth.ui.myzhaocai.TiXianBankIdChoiceActivity;
import kjkj.zhaocai.wealth.ui.myzhaocai.TiXianNextActivity;
import kjkj.zhaocai.wealth.ui.myzhaocai.TianjiaBankNumberActivity;
import kjkj.zhaocai.wealth.ui.myzhaocai.TotalIncomeActivity;
import kjkj.zhaocai.wealth.ui.myzhaocai.TotalInvestActivity;
import kjkj.zhaocai.wealth.ui.myzhaocai.TouZiJiLuActivity;
import kjkj.zhaocai.wealth.ui.myzhaocai.YouHuiQuanActivity;
import kjkj.zhaocai.wealth.ui.myzhaocai.ZiJinMingXiActivity;
import kjkj.zhaocai.wealth.ui.purchase.AccountZhaocaiActivity;
import kjkj.zhaocai.wealth.ui.purchase.MarketInformationActivity;
import kjkj.zhaocai.wealth.ui.purchase.ProductInformationActivity;
import kjkj.zhaocai.wealth.ui.purchase.PtoPInformationActivity;
import kjkj.zhaocai.wealth.ui.purchase.PtoPListActivity;
import kjkj.zhaocai.wealth.ui.purchase.PurchaseSelectAccountActivity;
import kjkj.zhaocai.wealth.ui.purchase.TeamInformationActivity;
import kjkj.zhaocai.wealth.ui.purchase.TeamPurchaseMemberActivity;
import kjkj.zhaocai.wealth.ui.shoushi.CreateGesturePasswordOtherActivity;
import kjkj.zhaocai.wealth.ui.soucang.CollectDuiBiActivity;
import kjkj.zhaocai.wealth.ui.soucang.CollectDuiBiShowActivity;
import kjkj.zhaocai.wealth.ui.umshared.SingleShareActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Opens every screen of Program B (each PageSingle of ui/, fragment/ and jpush/) through
 * PagesActivity, with the extras its callers give it, against the server replacement, and lets
 * its first requests answer. Fails on the first screen that cannot open: anything thrown while it
 * builds (a missing resource or view, a view of another type than the code casts to), and, while
 * it binds what the server answered, a missing resource or a wrong view type. Other crashes on
 * data (answers the server replacement does not give yet) are printed with where they happened.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class AllScreensTest extends ProgramBJobs {

	/** 首次启动：引导页还没看过 */
	@Override
	@Before
	public void setUp() throws Exception {
		super.setUp();
		// Clearing this file after the base setup makes the app see a first start, so the loading
		// page goes on to GuideActivity; the test writes isFirstIn=false itself once it has passed
		// the guide.
		app.getSharedPreferences("first_pref", Context.MODE_PRIVATE).edit().clear().commit();
	}

	@Test
	public void everyScreenOpens() throws Exception {
		// 首次启动：LoadingActivity 之后是 GuideActivity
		controller = Robolectric.buildActivity(PagesActivity.class).setup().visible();
		agent = controller.get();
		// Six seconds of settled time must be enough for the loading page to move on; if it has
		// not reached GuideActivity by then, the next assertion fails.
		Host.settle(6000);
		assertEquals(GuideActivity.class, top(agent).getClass());
		// 引导页的按钮做的：进入 MainActivity（首页）
		PageSingle guide = top(agent);
		// MainActivity is started from the guide page as its button does, then the guide is closed
		// so MainActivity alone is the base that every later open returns to.
		agent.start(new PageIntent(guide, MainActivity.class));
		guide.close();
		agent.getSharedPreferences("first_pref", Context.MODE_PRIVATE).edit().putBoolean("isFirstIn", false).commit();
		MainActivity main = (MainActivity) top(agent);
		assertEquals(HomeFragment.class, main.getdisplay());
		// 首页的数据到了再换标签：晚到的首页数据会在已离开的 HomeFragment 上开一个不再停下的动画
		// 计时器，之后新的 HomeFragment 在它的空列表上出错（HomeFragment.java:181，首次提交的代码）
		ViewPager pager = (ViewPager) agent.findViewById(R.id.home_viewpager);
		// Polls in 100 ms steps for at most 300 rounds, which is 30 s of settled time, until the
		// home pager has a child; the assertion after the loop tells a timeout apart from the data
		// arriving.
		for (int i = 0; i < 300 && pager.getChildCount() == 0; i++) {
			Host.settle(100);
		}
		assertTrue(pager.getChildCount() > 0);

		// 登录演示用户，与 LoginActivity 登录成功后相同
		Wealth wealth = app.getWealth();
		User user = wealth.login(WealthServer.DEMO_PHONE, WealthServer.DEMO_PASSWORD, "", "android", "", 1);
		// A status of 0 is the only login result the test accepts; updateUser then makes the app
		// treat the demo user as logged in for all later screens.
		assertEquals(0, user.getStatu());
		app.updateUser(user);
		// userid and token feed the records request below and the extras of the purchase screens.
		String userid = user.getMemberid();
		String token = user.getToken();

		// 各页要的产品号、操作号，从服务器取
		String market = wealth.getFinancingProduct(1, 10, 0).getResultData().get(0).getProductid();
		String team = wealth.getTeamProduct(1, 10, 0).getResultData().get(0).getProductid();
		String p2p = wealth.getP2PProduct(1, 10, 0).getResultData().get(0).getProductid();
		String insurance = wealth.getInsuranceList(1, 10, 0).getResultData().get(0).getId();
		// The fund record's caozuoid is reused as the push message's idorurl and as
		// HuiZiDanActivity's extra, so it is checked for null before either opens.
		MyZiJInMingXi records = wealth.getMyZiJInMingXi(userid, token, 3, 1, 10, 1);
		String caozuoid = records.getResultData().get(0).getCaozuoid();
		assertNotNull(caozuoid);

		// MainActivity 的四个标签，今日和更多里的子页
		display(main, CollectFragment.class);
		display(main, TodayFragment1.class);
		PageGroup today = (PageGroup) shownChild(main);
		display(today, InfoLicaiFragment1.class);
		display(today, InfoTransferFragment1.class);
		display(main, MoreFragment.class);
		PageGroup more = (PageGroup) shownChild(main);
		display(more, UserCenterFragment.class);
		display(more, InZhaocaiFragment.class);

		// Two favourites with the market and team ids, kindid 0 and 1; the ArrayList of HashMaps
		// is Serializable, so bundle stores it with putSerializable for both comparison screens.
		ArrayList<Map<String, Object>> collection = new ArrayList<Map<String, Object>>();
		collection.add(collectItem(market, "工银理财", 0));
		collection.add(collectItem(team, "拼车理财", 1));

		// Every value here is a String, "2" and "0" included, so bundle stores them all with
		// putString.
		open(agent, JpushInfoActivity.class, bundle("content", "您的提现已到账", "kindid", "2", "idorurl", caozuoid, "realtext",
				"您的提现已到账", "jumpornot", "0", "needconfirmornot", "0"));
		open(agent, LoginActivity.class, null);
		// LoginActivity 传的两个值总是 null
		open(agent, RegisterActivity.class, bundle("fragment_id", null, "activity_name", null));
		open(agent, FindbakPswdActivity.class, null);
		open(agent, ResetLoginPswdActivity.class, bundle("phone", WealthServer.DEMO_PHONE));
		// The 0 literals are Integers and go in with putInt; activity_name carries a class name as
		// a String.
		open(agent, CreateGesturePasswordOtherActivity.class, bundle("type", 0, "firstLogin", 0, "kindid", 0,
				"activity_name", MainActivity.class.getName()));
		open(agent, SingleShareActivity.class, null);
		open(agent, TestPages.class, bundle("page", 0));
		open(agent, TiyanReciever.class, null);
		open(agent, WebViewActivity.class, bundle("url", server.url() + "/web/xieyi.html", "name", "招财服务协议"));
		open(agent, PtoPListActivity.class, null);
		open(agent, PtoPInformationActivity.class, bundle("productid", p2p));
		open(agent, TeamInformationActivity.class, bundle("productid", team));
		open(agent, MarketInformationActivity.class, bundle("productid", market, "kindid", 0));
		open(agent, TeamPurchaseMemberActivity.class, bundle("kindid", 1, "productid", team, "productname", "拼车理财"));
		open(agent, ProductInformationActivity.class, bundle("webviewpicUrl", server.url() + "/web/product.html?productid="
				+ market));
		// bundle picks the type from the Java literal: 3800000.0 is a Double and goes in with
		// putDouble, while 50000 and 1000 are Integers and go in with putInt.
		open(agent, PurchaseSelectAccountActivity.class, bundle("kindid", 0, "productid", market, "userid", userid,
				"token", token, "shengyujine", 3800000.0, "qishoujine", 50000, "step_min", 1000));
		open(agent, AccountZhaocaiActivity.class, bundle("account_biaoshi", 0, "kindid", 0, "userid", userid, "token",
				token, "productid", market, "goumaileixing", 0, "accountyue", 50000.0, "step_min", 1000, "qishoujine",
				50000, "shengyujine", 3800000.0));
		open(agent, InsuranceListActivity.class, null);
		open(agent, InsuranceInfoActivity.class, bundle("productid", insurance, "name", "出行意外险"));
		open(agent, InsuranceInformationActivity.class, bundle("kindid", 5, "productid", insurance, "qishoujine", 10.0,
				"step_min", 10));
		open(agent, InsuranceConfirmActivity.class, bundle("productid", insurance, "kindid", 5, "qishoujine", 10.0,
				"step_min", 10, "startplace", "北京市", "endplace", "上海市"));
		open(agent, MyClaimActivity.class, bundle("productid", insurance));
		open(agent, CollectDuiBiActivity.class, bundle("collectionList", collection));
		open(agent, CollectDuiBiShowActivity.class, bundle("collectionList", collection));
		open(agent, ApplicationMyZhaoCaiActivity.class, null);
		open(agent, YouHuiQuanActivity.class, null);
		open(agent, ZiJinMingXiActivity.class, bundle("title", "50000.00"));
		open(agent, TouZiJiLuActivity.class, null);
		open(agent, HuiZiDanActivity.class, bundle("caozuoid", caozuoid));
		open(agent, FreezeSubsidiaryActivity.class, null);
		open(agent, ExpectedEarningsActivity.class, null);
		open(agent, CollectedPrincipalActivity.class, null);
		open(agent, TotalInvestActivity.class, null);
		open(agent, TotalIncomeActivity.class, null);
		open(agent, ChongZhiActivity.class, bundle("zican", "50000.00"));
		open(agent, TiXianActivity.class, null);
		open(agent, TiXianBankIdChoiceActivity.class, null);
		open(agent, TiXianNextActivity.class, bundle("TX_values", "200", "bank_number", "6222020200112233445", "charge",
				"2"));
		open(agent, BankListActivity.class, bundle("zican", "50000.00"));
		open(agent, TianjiaBankNumberActivity.class, null);
		open(agent, BankMessageWriteActivity.class, bundle("cardnumber", "6222020200112233446"));
		open(agent, UserHeadAlterActivity.class, null);
		open(agent, NickNameAlterActivity.class, null);
		open(agent, UserTwoCodeActivity.class, null);
		open(agent, PhoneAlterActivity.class, null);
		open(agent, PhoneAlter2Activity.class, null);
		open(agent, PayPswdSetActivity.class, null);
		open(agent, PayPswdAlterActivity.class, null);
		open(agent, PayPswdAlter2Activity.class, null);
		open(agent, LoginPswdAlterActivity.class, null);
		open(agent, FeedBackActivity.class, null);
		open(agent, AboutUsActivity.class, null);
		open(agent, VersionInfoActivity.class, null);
		open(agent, MoveInZhaocaiActivity.class, null);
		open(agent, QuestionActivity.class, null);
		open(agent, HelpCenterActivity.class, null);
		open(agent, HelpActivity.class, bundle("position", 1, "titles", "注册登录"));
	}

	/** Starts one screen with these extras on top of MainActivity, lets its requests answer, then closes what it opened. */
	private void open(PagesActivity agent, Class<? extends PageSingle> screen, Bundle extras) throws Exception {
		// The page on top before the start is remembered so that the closing loop below can stop
		// there.
		PageSingle base = top(agent);
		PageIntent intent = new PageIntent(base, screen);
		intent.setData(extras);
		// Anything thrown while the screen builds is turned into an assertion failure that names
		// the screen.
		try {
			agent.start(intent);
		} catch (Throwable e) {
			throw new AssertionError(screen.getSimpleName() + " cannot open: " + e, e);
		}
		// The screen must be on top right after start, before any of its requests have answered.
		assertSame(screen, top(agent).getClass());
		settle(screen, 2500);
		// Closes from the top down until the remembered base is the top again, which also closes
		// any page the screen opened during its settle.
		while (top(agent) != base) {
			top(agent).close();
		}
		// A second, shorter settle under the same screen's name catches answers that arrive after
		// the close, when the pages they were meant for are gone.
		settle(screen, 800);
	}

	/**
	 * Lets the screen's requests answer. A crash while it binds what came back fails the test when
	 * it is a missing resource or a view of another type; other crashes there (answers the server
	 * replacement does not give yet) are printed, not failed on.
	 */
	private static void settle(Class<?> screen, long millis) throws Exception {
		// A crash in code run on the main looper surfaces here as a Throwable from Host.settle.
		try {
			Host.settle(millis);
		} catch (Throwable e) {
			// Walks the whole cause chain, so a RuntimeException whose cause is a
			// ClassCastException still fails the test instead of being printed.
			for (Throwable t = e; t != null; t = t.getCause())
				if (t instanceof Resources.NotFoundException || t instanceof InflateException
						|| t instanceof ClassCastException)
					throw new AssertionError(screen.getSimpleName() + " cannot show its data: " + t, e);
			// 晚到的回答可能属于前一个页面：报出崩溃所在的类
			String where = "";
			// Takes the first frame in the app's own package, so the printed line names an app
			// class rather than a framework frame; it stays empty when no such frame exists.
			for (StackTraceElement f : e.getStackTrace())
				if (f.getClassName().startsWith("kjkj.zhaocai.wealth.")) {
					where = " at " + f;
					break;
				}
			System.out.println("AllScreensTest: crash on data while " + screen.getSimpleName() + " was open" + where
					+ ": " + e);
		}
	}

	/** Shows a child page in its group (how MainActivity, TodayFragment1 and MoreFragment switch). */
	private void display(PageGroup group, Class<? extends PageSingle> child) throws Exception {
		// Any Throwable from the switch is reported with the child's name, as open does for
		// screens.
		try {
			group.display(child);
		} catch (Throwable e) {
			throw new AssertionError(child.getSimpleName() + " cannot open: " + e, e);
		}
		// After the switch the group must report this child as the shown one before its requests
		// settle.
		assertSame(child, group.getdisplay());
		settle(child, 2500);
	}

	/** bundle("key", value, ...) with String, int, double and Serializable values. */
	private static Bundle bundle(Object... kv) {
		Bundle b = new Bundle();
		// Steps over whole pairs only: with five elements, i takes 0 and 2, and at 4 the test 5 <
		// 5 fails, so an odd last key is dropped.
		for (int i = 0; i + 1 < kv.length; i += 2) {
			String k = (String) kv[i];
			Object v = kv[i + 1];
			// Integer comes before Double and String; null takes the String branch; any other
			// value must be Serializable, or the cast throws a ClassCastException.
			if (v instanceof Integer)
				b.putInt(k, (Integer) v);
			else if (v instanceof Double)
				b.putDouble(k, (Double) v);
			else if (v == null || v instanceof String)
				b.putString(k, (String) v);
			else
				b.putSerializable(k, (Serializable) v);
		}
		return b;
	}

	/** One favourite as CollectFragment hands it on (the keys CollectDuiBi* read). */
	private static Map<String, Object> collectItem(String productid, String title, int kindid) {
		// Every value is a String, numbers included, and kindid is turned into one with
		// String.valueOf.
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("item", "false");
		m.put("title", title);
		m.put("bankurl", "");
		m.put("bankname", "中国工商银行");
		m.put("get", "5.2");
		m.put("productid", productid);
		m.put("closetime", "63");
		m.put("kindid", String.valueOf(kindid));
		m.put("salebegin", "50000");
		m.put("timetoend", "3");
		m.put("safetype", "保本");
		m.put("saleendtime", "2026-12-20");
		return m;
	}
}
