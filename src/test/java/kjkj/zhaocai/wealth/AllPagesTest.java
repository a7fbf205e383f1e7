/*
 * Logs the demo user in, then opens every screen of the app one at a time in a single PageAgent,
 * against a WealthServer that each test starts and that the app finds through the zhaocai.server
 * system property. It clicks three MainGroup tabs. It then starts each row of pages(), either
 * directly with that row's Bundle or by clicking a text on a caller page. Each page must be in the
 * page stack and have views, and it is closed with destoryPosh before the next row. Last, each
 * dialog from dialogs() is shown and hidden on whatever page is then on top.
 */
package kjkj.zhaocai.wealth;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import kjkj.zhaocai.stub.WealthServer;
import kjkj.zhaocai.wealth.dialog.ConfirmDialog;
import kjkj.zhaocai.wealth.dialog.DateTimeDialog;
import kjkj.zhaocai.wealth.dialog.GestureCloseDialog;
import kjkj.zhaocai.wealth.dialog.ListPickDialog;
import kjkj.zhaocai.wealth.dialog.LoadingDialog;
import kjkj.zhaocai.wealth.dialog.ProgressDialog;
import kjkj.zhaocai.wealth.dialog.RedEnvelopeDialog;
import kjkj.zhaocai.wealth.dialog.SelectEnvelopeDialog;
import kjkj.zhaocai.wealth.dialog.SelectRateDialog;
import kjkj.zhaocai.wealth.dialog.ShareEnvelopeDialog;
import kjkj.zhaocai.wealth.dialog.TimeHideDialog;
import kjkj.zhaocai.wealth.dialog.TwoButtonDialog;
import kjkj.zhaocai.wealth.dialog.VerListDialog;
import kjkj.zhaocai.wealth.pages.*;
import kjkj.zhaocai.wealth.tools.EnvelopeData;
import kjkj.zhaocai.wealth.tools.ItemObject;
import kjkj.zhaocai.wealth.tools.RateData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Every page and page dialog of Program A opens in PageAgent against the server replacement: each
 * page class with the extras its callers give, each tab of MainGroup, each PageDialog of dialog/ on a
 * page. Fails on the first one that cannot open or throws, naming it.
 */
@RunWith(RobolectricTestRunner.class)
public class AllPagesTest {
	static final int P2P = 10001, YOUXUE = 10003, EXPERIENCE = 10004; // the server's seeded products

	WealthServer server;

	@Before
	public void setUp() throws Exception {
		// The server is started before each test and its address is published before the app is
		// launched, so every request the app makes goes to it.
		server = new WealthServer().start(0);
		System.setProperty("zhaocai.server", server.url());
	}

	@After
	public void tearDown() {
		// The property is cleared before the server stops, so no later test class reads the
		// address of a stopped server.
		System.clearProperty("zhaocai.server");
		server.stop();
	}

	/** Bundle from key/value pairs; the value's type picks the put method. */
	static Bundle b(Object... kv) {
		Bundle bundle = new Bundle();
		// kv alternates key and value. An odd length throws ArrayIndexOutOfBoundsException on the
		// last key, and a non-String key throws ClassCastException.
		for (int i = 0; i < kv.length; i += 2) {
			String k = (String) kv[i];
			Object v = kv[i + 1];
			if (v instanceof Integer) {
				bundle.putInt(k, (Integer) v);
			} else if (v instanceof Float) {
				bundle.putFloat(k, (Float) v);
			} else if (v instanceof Boolean) {
				bundle.putBoolean(k, (Boolean) v);
			} else {
				bundle.putString(k, (String) v);
			}
		}
		return bundle;
	}

	/**
	 * Each row holds the page class and its extras or null, and optionally a caller page class and
	 * the text to click on it. The rows are built per call because the web address and the
	 * HuiZiDanPage record id both come from the running server.
	 */
	Object[][] pages() {
		String web = server.url() + "/web/activity1.html";
		return new Object[][] {
			{ AddBankCardpage.class, null },
			{ BankListPage.class, null },
			{ BaofuExtrasPage.class, b("kindid", 1, "safecode", WealthServer.DEMO_PAYPASSWORD, "productid", "",
					"shengou_jine", "1000", "isinsure", 0, "content",
					"{\"bankcards\":[],\"userinfo\":{\"name\":\"张三\",\"idcard\":\"110101199003070011\"}}") },
			{ BeginnerDetailsPage.class, null },
			{ BeginnerListPage.class, null },
			{ BeginnerPurchase.class, b("isXieYi", true) },
			{ BeifooExtraPage.class, b("dingdanhao", "1", "chongzhi_jine", "1000", "insure", 0) },
			{ BeifooSendCodePage.class, b("username", "张三", "idcard", "110101199003070011", "bankcard",
					"6222020200112233445", "bankcode", "ICBC", "bankname", "中国工商银行", "phone",
					WealthServer.DEMO_PHONE, "dingdanhao", "1", "chongzhi_jine", "1000", "insure", 0) },
			{ BuinessSetPage.class, b("index", 1) },
			{ CertificationPage.class, null },
			{ ChongZhiPage.class, null },
			{ DemandAccountDetials.class, null },
			{ DemandPrdocutList.class, null },
			{ DemandPurchase.class, null },
			{ DemandTreasure.class, null },
			{ DemandZhiqu.class, null, DemandPrdocutList.class, "支取" },
			{ EnvelopeListPage.class, null },
			{ ExerciseListPage.class, null },
			{ ExperienceDetailPage.class, b("productid", EXPERIENCE) },
			{ ExperienceMingXiPage.class, null },
			{ ExperiencePage.class, null },
			{ ExperiencePurchase.class, b("qishoujine", 1000, "productid", EXPERIENCE, "shengyujine", 8000000,
					"step_min", 1000, "isXieYi", true, "agreementwebview", web) },
			{ ExperienceRecord.class, null },
			{ FeedBackPage.class, null },
			{ ForgetPassword2Page.class, b("phone", WealthServer.DEMO_PHONE) },
			{ ForgetPasswordPage.class, null },
			{ GestureCreatePage.class, b("type", 0) },
			{ GestureUnLockDialog.class, null },
			{ GuidePage.class, null },
			{ HuiZiDanPage.class, b("caozuoid", String.valueOf(server.lastRecord(WealthServer.DEMO_PHONE))) },
			{ IdCardBuinessSet.class, b("index", 1) },
			{ InviteFriendPage.class, null },
			{ LoginPage.class, null },
			{ MessageListPage.class, null },
			{ ModifyBusinessPassword.class, null },
			{ ModifyBusinessPassword2.class, b("isforget", 0) },
			{ ModifyLoginPassword.class, null },
			{ MoreAbout.class, null },
			{ MoreCPAnswser.class, b("title", "常见问题", "id", "1") },
			{ MoreCommonProblem.class, null },
			{ MoreSafetySecurity.class, null },
			{ MoreSecurityCenter.class, null },
			{ MoreSetting.class, null },
			{ MoreUserlData.class, null },
			{ PhoneChanged2Page.class, null },
			{ PhoneChangedPage.class, null },
			{ PhotoPicPage.class, null },
			{ PiggyActivatePage.class, b("is_activate", 0, "detail_url", web) },
			{ PiggyInvestmentDetails.class, null },
			{ PiggyProductPage.class, b("is_activate", 2, "detail_url", web) },
			{ PiggyUnActPage.class, b("is_activate", 1, "detail_url", web) },
			{ PtoDetailsPage.class, b("productid", P2P, "type", 1) },
			{ PtoListPage.class, b("type", 2) },
			{ PtoPListHas.class, null },
			{ PtoPurchase.class, b("productid", YOUXUE, "salebegin", 1000, "getin", 11.0f, "shengyujine", 210000,
					"isXieYi", true, "closetime", 0, "type", 2, "agreementwebview", web) },
			{ PtoPurchaseMemberPage.class, b("productid", P2P, "productname", "优选理财 30天") },
			{ RateCouponList.class, null },
			{ RegisterPage.class, null },
			{ RetrieveBuinessPage.class, null },
			{ SelectChongzhiMode.class, b("chongzhi_jine", "1000", "safecode", WealthServer.DEMO_PAYPASSWORD, "kindid", 1) },
			{ TiXianNextPage.class, b("timoney", 500f, "bank_number", "6222020200112233445", "charge", 2f) },
			{ TiXianPage.class, null },
			{ WebViewPage.class, b("title", "活动", "url", web, "isShare", false) },
			{ ZiJinMingXiPage.class, null },
			{ RedEnvelopeDialog.class, b("showitornot", 3, "Showtext", "20元红包") },
		};
	}

	/** Each PageDialog subclass of dialog/ (and pages/), made and filled as its callers do. */
	List<PageDialog> dialogs(PageSingle page) {
		// Each dialog is built on the given page and filled through its own setters before it is
		// shown; the list order is the order the test shows them.
		List<PageDialog> out = new ArrayList<PageDialog>();
		ConfirmDialog confirm = new ConfirmDialog(page);
		confirm.setMessage("确定吗？");
		out.add(confirm);
		DateTimeDialog date = new DateTimeDialog(page);
		date.setDateLimit(2020, 1, 1, 2026, 12, 31);
		out.add(date);
		GestureCloseDialog gestureClose = new GestureCloseDialog(page);
		gestureClose.setGestureTitle("请输入手势密码");
		out.add(gestureClose);
		GestureIsLockDialog isLock = new GestureIsLockDialog(page);
		isLock.setTitleMessage("手势密码已锁定");
		out.add(isLock);
		ListPickDialog pick = new ListPickDialog(page);
		List<ListPickDialog.Pickdata> banks = new ArrayList<ListPickDialog.Pickdata>();
		banks.add(new ListPickDialog.Pickdata("ICBC", "中国工商银行"));
		pick.setDatalist(banks);
		out.add(pick);
		out.add(new LoadingDialog(page));
		ProgressDialog progress = new ProgressDialog(page);
		progress.setProgress(0.5f);
		out.add(progress);
		SelectEnvelopeDialog envelopes = new SelectEnvelopeDialog(page);
		List<EnvelopeData> red = new ArrayList<EnvelopeData>();
		red.add(new EnvelopeData(1, 1000, 20, "20元红包", 0));
		envelopes.setDatalist(red);
		out.add(envelopes);
		SelectRateDialog rates = new SelectRateDialog(page);
		List<RateData> rate = new ArrayList<RateData>();
		rate.add(new RateData(1, 1.5, "1.5%加息券", 0));
		rates.setDatalist(rate);
		out.add(rates);
		ShareEnvelopeDialog share = new ShareEnvelopeDialog(page);
		share.setEnvelope("20");
		share.setEnvelopeMessage("分享得红包");
		out.add(share);
		TimeHideDialog timeHide = new TimeHideDialog(page);
		timeHide.setMessage("已提交", 1);
		out.add(timeHide);
		TwoButtonDialog two = new TwoButtonDialog(page);
		two.setMessage("确定吗？");
		out.add(two);
		VerListDialog ver = new VerListDialog(page);
		List<ItemObject> items = new ArrayList<ItemObject>();
		items.add(new ItemObject(0, "全部", false));
		ver.setDataList(items);
		out.add(ver);
		return out;
	}

	@Test
	public void everyPageAndDialogOpens() throws Exception {
		// The guide is skipped and the splash is over before login, so every page below opens for
		// a signed-in user; login() fails the test if the user cannot sign in.
		PageAgent agent = Host.launchA(true);
		login(agent);

		// The launch leaves MainGroup at the bottom of the page stack; any other page there makes
		// this cast throw.
		MainGroup main = (MainGroup) agent.pagestack.get(0);
		// menuFirst is clicked last, so MainGroup stays on that tab while the page rows are opened
		// from it.
		for (int menu : new int[] { R.id.menuSecond, R.id.menuThird, R.id.menuFirst }) {
			String name = agent.getResources().getResourceEntryName(menu);
			try {
				main.findViewById(menu).performClick();
				Host.settle(1000);
			} catch (Throwable e) {
				// Any throw from the click or while time passes is rethrown with the tab's
				// resource entry name, e.g. "tab menuThird cannot open".
				throw new AssertionError("tab " + name + " cannot open: " + e, e);
			}
			// The tab counts as open only if MainGroup has a current child whose decor view holds
			// at least one view.
			assertTrue("tab " + name + " shows nothing", main.mCurrent != null && main.mCurrent.decorView.getChildCount() > 0);
			if (menu == R.id.menuThird) {
				// the user's head on the more tab fetches the login status (App.getLoginStatus) and opens the user data page
				main.mCurrent.findViewById(R.id.headFrame).performClick();
				// until() returns quietly after about 20 s of app time, so the assertNotNull below
				// is what reports a missing login status.
				until(() -> ((App) agent.getApplication()).getLoginStatus() != null);
				Host.settle(300);
				assertNotNull("the more tab got no login status", ((App) agent.getApplication()).getLoginStatus());
				// The page opened by the head click is closed, so the next tab is clicked on
				// MainGroup again.
				agent.destoryPosh();
				Host.settle(400);
			}
		}

		for (Object[] row : pages()) {
			@SuppressWarnings("unchecked")
			Class<? extends PageSingle> cls = (Class<? extends PageSingle>) row[0];
			String name = cls.getSimpleName();
			PageSingle page;
			try {
				// Rows of four entries are reached through their caller; their extras entry is not
				// used.
				if (row.length > 2) {
					// opened the way a user does: by a text on its caller's page
					@SuppressWarnings("unchecked")
					Class<? extends PageSingle> caller = (Class<? extends PageSingle>) row[2];
					agent.startPagement(new PageIntent(Host.top(agent), caller));
					// The caller may still be loading its list, so the wait lasts until the text
					// appears; if it never does, the assertNotNull below names the caller and the
					// text.
					until(() -> Host.withText(Host.top(agent).decorView, (String) row[3]) != null);
					View link = Host.withText(Host.top(agent).decorView, (String) row[3]);
					assertNotNull(caller.getSimpleName() + " shows no " + row[3], link);
					link.performClick();
				} else {
					PageIntent intent = new PageIntent(Host.top(agent), cls);
					// A null extras entry is passed on as it stands for pages that need no extras.
					intent.setExtras((Bundle) row[1]);
					agent.startPagement(intent);
				}
				Host.settle(600);
				// The whole stack is searched, so the page is found even if it opened another page
				// on top of itself.
				page = opened(agent, cls);
			} catch (Throwable e) {
				throw new AssertionError(name + " cannot open: " + e, e);
			}
			assertNotNull(name + " is not in the page stack", page);
			assertTrue(name + " shows nothing", page.decorView.getChildCount() > 0);
			// Closing the page before the next row keeps Host.top, the source of each new
			// PageIntent, from growing into a chain of pages.
			agent.destoryPosh();
			Host.settle(400);
		}

		// Dialogs are shown on the page left on top after all rows are closed.
		PageSingle page = Host.top(agent);
		for (PageDialog dialog : dialogs(page)) {
			String name = dialog.getClass().getSimpleName();
			try {
				dialog.show();
				Host.settle(100);
			} catch (Throwable e) {
				throw new AssertionError(name + " cannot show: " + e, e);
			}
			// A dialog counts as shown when its container is attached and has children. It is
			// hidden before the next one, so each one is checked alone.
			assertTrue(name + " shows nothing", dialog.container.getParent() != null && dialog.container.getChildCount() > 0);
			dialog.hide();
		}
	}

	/** Lets the main looper run until cond holds, at most about 20 s of app time. */
	static void until(BooleanSupplier cond) throws InterruptedException {
		// At most 100 rounds of settle(200). Nothing fails when cond never holds, so each caller
		// checks the condition again.
		for (int i = 0; i < 100 && !cond.getAsBoolean(); i++) {
			Host.settle(200);
		}
	}

	/**
	 * Returns the first page in the stack whose class is exactly cls; a subclass does not match,
	 * and the result is null when nothing matches.
	 */
	static PageSingle opened(PageAgent agent, Class<? extends PageSingle> cls) {
		for (PageSingle p : agent.pagestack) {
			if (p.getClass() == cls) {
				return p;
			}
		}
		return null;
	}

	/** Logs the demo user in through the program's own login page. */
	void login(PageAgent agent) throws Exception {
		// The login page is opened on top of the current top page and filled through its own
		// fields, so the request runs the app's real login path.
		agent.startPagement(new PageIntent(Host.top(agent), LoginPage.class));
		Host.settle(500);
		PageSingle login = Host.top(agent);
		((EditText) login.findViewById(R.id.phoneEdit)).setText(WealthServer.DEMO_PHONE);
		((EditText) login.findViewById(R.id.passwordEdit)).setText(WealthServer.DEMO_PASSWORD);
		login.findViewById(R.id.loginBttn).performClick();
		until(() -> ((App) agent.getApplication()).getUserData() != null);
		// until() does not fail by itself, so a user who is still missing after the wait is
		// reported here.
		if (((App) agent.getApplication()).getUserData() == null) {
			fail("the demo user cannot log in");
		}
		Host.settle(500);
	}
}
