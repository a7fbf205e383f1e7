package kjkj.zhaocai.wealth.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import kjkj.zhaocai.stub.WealthServer;
import kjkj.zhaocai.wealth.Host;
import kjkj.zhaocai.wealth.MainGroup;
import kjkj.zhaocai.wealth.PageAgent;
import kjkj.zhaocai.wealth.PageIntent;
import kjkj.zhaocai.wealth.PageSingle;
import kjkj.zhaocai.wealth.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Program A's product jobs, each from the program's start (PageAgent past the guide) against the
 * server replacement: the home tab, P2P products, the beginner product, demand deposit, piggy bank
 * and experience funds. A tall screen lets the home list show all its cards.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1800dp")
public class ProductJobsTest {

	WealthServer server;
	PageAgent agent;

	@Before
	public void setUp() throws Exception {
		server = new WealthServer().start(0);
		System.setProperty("zhaocai.server", server.url());
		agent = Host.launchA(true);
	}

	@After
	public void tearDown() {
		ValueAnimator.clearAllAnimations(); // nineoldandroids keeps a slide still running here, whose next frame the looper reset drops: every later slide would stand still
		System.clearProperty("zhaocai.server");
		server.stop();
	}

	@Test
	public void homeShowsTheServersProductsAndBanners() throws Exception {
		assertEquals("优选理财 30天", text(R.id.xuanTitle)); // 90天 is sold out: the selling one is featured
		assertEquals("8.5", text(R.id.xuanYu));
		assertEquals("优学计划 180天", text(R.id.xueTitle));
		assertEquals("福利体验标", text(R.id.fuTitle));
		assertEquals("新手专享", text(R.id.xinTitle));
		assertEquals("新手专享：注册即送体验金", text(R.id.noticeText));
		// the server's two banners: the first opens its page, the second asks for a login first
		ViewGroup pager = (ViewGroup) shown(screen(), R.id.pagerView);
		List<String> opened = new ArrayList<String>();
		for (int i = 0; i < pager.getChildCount(); i++) {
			pager.getChildAt(i).performClick();
			Host.settle(300);
			opened.add(top().getClass().getSimpleName() + (top() instanceof WebViewPage ? ":" + text(R.id.appTitle) : ""));
			back();
		}
		assertTrue(opened.toString(), opened.contains("WebViewPage:新手福利"));
		assertTrue(opened.toString(), opened.contains("LoginPage"));
	}

	@Test
	public void homeShowsThePiggyNoticeAndActivityIconTheServerHolds() throws Exception {
		server.setMoneyboxNotice("存钱罐新一期已开放");
		server.setH5Icon("周年庆", "投资即可参加周年庆抽奖");
		// the home asks the server again when its tab opens anew
		tapId(R.id.menuSecond);
		tapId(R.id.menuFirst);
		until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertEquals("存钱罐新一期已开放", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
		dialogButton();
		tapId(R.id.h5Image);
		at(WebViewPage.class);
		assertEquals("周年庆", text(R.id.appTitle));
		assertTrue(loadedPage().contains("投资即可参加周年庆抽奖"));
	}

	@Test
	public void p2pProductBoughtWithRateCouponAndRedEnvelope() throws Exception {
		login();
		tapId(R.id.xuanMore);
		at(PtoListPage.class);
		View row = Host.withText(screen(), "优选理财 30天");
		ListView list = (ListView) shown(screen(), R.id.listView);
		int position = list.getPositionForView(row);
		// the row's progress ring: sold 120000 of 500000
		View item = list.getChildAt(position - list.getFirstVisiblePosition());
		assertEquals(0.24f, ((PtpScheduleView) item.findViewById(R.id.pto_jindu_view)).last_finish, 1e-4);
		list.performItemClick(row, position, 0);
		Host.settle(1000);
		at(PtoDetailsPage.class);
		assertEquals("380000元", text(R.id.lowText));
		assertEquals("0人", text(R.id.memberText));

		tapId(R.id.agreeImage);
		tapId(R.id.sureBttn);
		at(PtoPurchase.class);
		assertEquals("账户余额: 50000.00", text(R.id.balanceText));
		assertNull(shown(screen(), R.id.checkImage)); // agreed on the details page: no tick box either
		// the expected rate has its own line, not under the coupon count
		assertEquals("8.5%", text(R.id.rateCoupon));
		assertFalse(Rect.intersects(drawn(R.id.rateNumber), drawn(R.id.rateCoupon)));
		fill(R.id.purchasMoney, "2000");
		tapId(R.id.envelopeText);
		assertEquals(Color.WHITE, cornerColour(R.id.envelopeLayout)); // the picker's own ground, not the page beneath
		pick("20元红包");
		tapId(R.id.envelopeDown);
		assertEquals("1980元", text(R.id.payMoney));
		tapId(R.id.rateText);
		assertEquals(Color.WHITE, cornerColour(R.id.rateLayout));
		pick("加1.5%\t\t\t\t1.5%加息券");
		tapId(R.id.rateDown);
		assertEquals("8.5%+1.5%", text(R.id.rateCoupon));

		// a wrong pay password: the server refuses, nothing is taken
		fill(R.id.payPswd, "654321");
		tapId(R.id.sureBttn);
		toastIs("交易密码错误");
		balanceIs(50000);

		fill(R.id.payPswd, WealthServer.DEMO_PAYPASSWORD);
		tapId(R.id.sureBttn);
		balanceIs(48020);
		// the share-envelope dialog: 分享 reads whole; closing it shows the holdings
		TextView share = (TextView) shown(screen(), R.id.sharePositive);
		assertTrue(share.getLayout().getHeight() <= share.getHeight() - share.getCompoundPaddingTop() - share.getCompoundPaddingBottom());
		tapId(R.id.envelopeClose);
		at(PtoPListHas.class);
		assertNotNull(Host.withText(screen(), "优选理财 30天"));
		assertNotNull(Host.withText(screen(), "2000.0"));
		back();
		// back on the account tab: the new balance and holding
		at(MainGroup.class);
		assertEquals("48020.00", text(R.id.balance));
		assertEquals("2000.00", text(R.id.perferValues));
		assertEquals("1张", text(R.id.envelopeValues));
		// the product's home card opens its details: one investor now
		tapId(R.id.menuFirst);
		tapId(R.id.xuanLayout);
		at(PtoDetailsPage.class);
		assertEquals("378000元", text(R.id.lowText));
		tapId(R.id.memberFrame);
		at(PtoPurchaseMemberPage.class);
		assertEquals("1**", text(R.id.username));
		assertEquals("2000元", text(R.id.amount_jine));
		// the same user buys again with the other red envelope: still one investor, and no envelope row left
		back();
		tapId(R.id.agreeImage);
		tapId(R.id.sureBttn);
		at(PtoPurchase.class);
		fill(R.id.purchasMoney, "5000");
		tapId(R.id.envelopeText);
		pick("50元红包");
		tapId(R.id.envelopeDown);
		fill(R.id.payPswd, WealthServer.DEMO_PAYPASSWORD);
		tapId(R.id.sureBttn);
		balanceIs(43070);
		tapId(R.id.envelopeClose);
		back();
		tapId(R.id.menuFirst);
		tapId(R.id.xuanLayout);
		assertEquals("1人", text(R.id.memberText));
		tapId(R.id.agreeImage);
		tapId(R.id.sureBttn);
		at(PtoPurchase.class);
		assertFalse(top().findViewById(R.id.envelopeText).isShown());
		assertNull(shown(screen(), R.id.envelopeNumber));
		// no coupon left either: the row hides, the expected rate stays
		assertNull(shown(screen(), R.id.rateFrame));
		assertEquals("8.5%", text(R.id.rateCoupon));
	}

	@Test
	public void p2pRateCouponUntickedKeepsTheRedEnvelope() throws Exception {
		login();
		tapId(R.id.xuanLayout);
		at(PtoDetailsPage.class);
		tapId(R.id.agreeImage);
		tapId(R.id.sureBttn);
		at(PtoPurchase.class);
		fill(R.id.purchasMoney, "2000");
		tapId(R.id.envelopeText);
		pick("20元红包");
		tapId(R.id.envelopeDown);
		// the rate coupon ticked, then unticked again: the red envelope stays, the coupon is not used
		tapId(R.id.rateText);
		pick("加1.5%\t\t\t\t1.5%加息券");
		tapId(R.id.rateDown);
		tapId(R.id.rateText);
		pick("加1.5%\t\t\t\t1.5%加息券");
		tapId(R.id.rateDown);
		fill(R.id.payPswd, WealthServer.DEMO_PAYPASSWORD);
		tapId(R.id.sureBttn);
		balanceIs(48020);
		tapId(R.id.envelopeClose);
		back();
		at(MainGroup.class);
		assertEquals("1张", text(R.id.ratecouponValues));
	}

	@Test
	public void p2pSaleEndedWhileDetailsOpenIsRefused() throws Exception {
		login();
		tapId(R.id.xuanLayout);
		at(PtoDetailsPage.class);
		assertEquals("优选理财 30天", text(R.id.productName));
		server.endSale("优选理财 30天");
		tapId(R.id.agreeImage);
		tapId(R.id.sureBttn);
		// the server's open check answers from the product's state: no purchase page
		until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertEquals("该产品已结束", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
		assertEquals(PtoDetailsPage.class, top().getClass());
		// opened again, the ended product offers no agreement and no 确定
		ShadowDialog.getLatestDialog().dismiss();
		back();
		tapId(R.id.xuanMore);
		at(PtoListPage.class);
		View row = Host.withText(screen(), "优选理财 30天");
		ListView list = (ListView) shown(screen(), R.id.listView);
		list.performItemClick(row, list.getPositionForView(row), 0);
		at(PtoDetailsPage.class);
		assertEquals("优选理财 30天", text(R.id.productName));
		assertNull(shown(screen(), R.id.agreeImage));
		assertNull(shown(screen(), R.id.sureBttn));
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp") // the phone's screen, where the account tab has to scroll
	public void beginnerProductBought() throws Exception {
		login();
		tapId(R.id.xinLayout);
		at(BeginnerDetailsPage.class);
		assertEquals("12", text(R.id.shouyiText));
		assertEquals("10000元", text(R.id.lowText));
		tapId(R.id.agreeImage);
		tapId(R.id.sureBttn);
		at(BeginnerPurchase.class);
		fill(R.id.beginnerMoney, "1000");
		fill(R.id.payPswd, WealthServer.DEMO_PAYPASSWORD);
		assertFalse(top().findViewById(R.id.agreeImage).isShown()); // agreed on the details page
		// the balance was spent elsewhere meanwhile: the server refuses with its message
		server.setBalance(WealthServer.DEMO_PHONE, 600);
		tapId(R.id.sureBttn);
		toastIs("账户余额不足，请先充值");
		balanceIs(600);
		server.setBalance(WealthServer.DEMO_PHONE, 50000);
		tapId(R.id.sureBttn);
		balanceIs(49000);
		dialogButton();
		at(BeginnerListPage.class);
		assertEquals("新手专享", text(R.id.ptoName));
		assertEquals("1000.0", text(R.id.ptoMoney));
		// the account tab shows the beginner row now: its rows scroll, so 加息券 comes wholly into view
		back();
		tapId(R.id.menuSecond);
		Host.drag(shown(screen(), R.id.menu_tank), -300);
		Rect r = new Rect();
		assertTrue(shown(screen(), R.id.menu_ratecoupon).getGlobalVisibleRect(r) && r.height() == shown(screen(), R.id.menu_envelope).getHeight());
		tap(R.id.menu_ratecoupon);
		at(RateCouponList.class);
	}

	@Test
	public void demandDepositWithdrawnAndBought() throws Exception {
		login();
		tapId(R.id.menuSecond);
		tapId(R.id.menu_current);
		at(DemandPrdocutList.class);
		tapId(R.id.zhiquBtn);
		at(DemandZhiqu.class);
		// the explanation replaces the form until it is closed
		tap(R.id.aboutZhiqu);
		assertNull(shown(screen(), R.id.zhiquMoney));
		tap(R.id.closeShuoMing);
		fill(R.id.zhiquMoney, "3000");
		fill(R.id.payPassword, WealthServer.DEMO_PAYPASSWORD);
		tapId(R.id.commitBtn);
		until(() -> server.balance(WealthServer.DEMO_PHONE) > 53000); // 3000 and its earnings
		assertTrue(server.balance(WealthServer.DEMO_PHONE) > 53000);
		dialogButton();
		at(DemandPrdocutList.class);
		double balance = server.balance(WealthServer.DEMO_PHONE);

		tapId(R.id.shengou_btn);
		at(DemandTreasure.class);
		tapId(R.id.xieyiImage);
		// the introduction: a page the server serves
		tap(R.id.pageBrief);
		at(WebViewPage.class);
		assertTrue(loadedPage().contains("1000元起存"));
		back();
		tapId(R.id.purchase);
		at(DemandPurchase.class);
		fill(R.id.shengou_jine, "2000");
		fill(R.id.pay_pswd_edit, WealthServer.DEMO_PAYPASSWORD);
		tapId(R.id.sure);
		balanceIs(balance - 2000);
		dialogButton();
		at(DemandPrdocutList.class);
		tapId(R.id.accountDetials);
		at(DemandAccountDetials.class);
		assertNotNull(Host.withText(screen(), "2000"));
		// the title offers the other list, 转出
		tap(R.id.titleFrame);
		tap(R.id.dialogText);
		assertNotNull(Host.withText(screen(), "活期宝转出"));
	}

	@Test
	public void demandDepositWithdrawalAfterTheLoginExpiredAsksForALogin() throws Exception {
		login();
		tapId(R.id.menuSecond);
		tapId(R.id.menu_current);
		at(DemandPrdocutList.class);
		tapId(R.id.zhiquBtn);
		at(DemandZhiqu.class);
		server.expireToken(WealthServer.DEMO_PHONE);
		fill(R.id.zhiquMoney, "3000");
		fill(R.id.payPassword, WealthServer.DEMO_PAYPASSWORD);
		tapId(R.id.commitBtn);
		toastIs("登录已过期，请重新登录");
		at(LoginPage.class);
	}

	@Test
	public void demandDepositBoughtWithTheBalanceRechargedMeanwhile() throws Exception {
		login();
		server.setBalance(WealthServer.DEMO_PHONE, 500);
		tapId(R.id.menuSecond);
		tapId(R.id.menu_current);
		at(DemandPrdocutList.class);
		tapId(R.id.shengou_btn);
		at(DemandTreasure.class);
		// recharged while the page stays open: the purchase goes by the balance the server holds now
		server.setBalance(WealthServer.DEMO_PHONE, 5000);
		tapId(R.id.xieyiImage);
		tapId(R.id.purchase);
		at(DemandPurchase.class);
	}

	@Test
	public void piggyBankActivatedThenShown() throws Exception {
		login();
		tapId(R.id.menuSecond);
		tapId(R.id.menu_tank);
		at(PiggyUnActPage.class);
		tapId(R.id.xieyiImage);
		tapId(R.id.activateBtn);
		at(PiggyActivatePage.class);
		fill(R.id.pigIncom, "2000");
		fill(R.id.pay_pswd_edit, WealthServer.DEMO_PAYPASSWORD);
		tapId(R.id.nextBttn);
		tapId(R.id.negative);
		balanceIs(48000);
		tapId(R.id.menu_tank);
		at(PiggyProductPage.class);
		assertEquals("2000.00", text(R.id.cominMoney));
		assertEquals("6.00%", text(R.id.incomeLiLv));
		assertEquals("投资期限30天", text(R.id.proTitle));
		tapId(R.id.historyFrame);
		at(PiggyInvestmentDetails.class);
		assertEquals("2000.0", text(R.id.invesComOut)); // the running period opens expanded
		assertNull(shown((View) shown(screen(), R.id.invesComOut).getParent().getParent(), R.id.inveComin)); // its row shows no other kind's figures
		assertNotNull(Host.withText(screen(), "存钱罐 30天 6%"));
	}

	@Test
	public void experienceFundsInvested() throws Exception {
		login();
		tapId(R.id.fuLayout);
		at(ExperienceDetailPage.class);
		tapId(R.id.agreeImage);
		tapId(R.id.sureBttn);
		at(ExperiencePurchase.class);
		fill(R.id.experienceMoney, "2000");
		fill(R.id.payPswd, WealthServer.DEMO_PAYPASSWORD);
		assertFalse(top().findViewById(R.id.agreeImage).isShown()); // agreed on the details page
		tapId(R.id.sureBttn);
		dialogButton();
		at(MainGroup.class);
		tapId(R.id.menuSecond);
		tapId(R.id.menu_experience);
		at(ExperiencePage.class);
		assertEquals("6888", text(R.id.tiyanMoney));
		assertNotNull(Host.withText(screen(), "福利体验标"));
		tapId(R.id.experDetails);
		at(ExperienceMingXiPage.class);
		assertNotNull(Host.withText(screen(), "-2000.00元"));
		// no page opens the investment records: opened directly
		agent.startPagement(new PageIntent(agent, ExperienceRecord.class));
		at(ExperienceRecord.class);
		assertEquals("2000.00", text(R.id.moneyText));
		assertEquals("福利体验标", text(R.id.titleText));
	}

	// ---------------------------------------------------------------- helpers

	interface Condition {
		boolean holds() throws Exception;
	}

	/** Lets the app's time pass until the condition holds (the server has answered), at most about 6 s. */
	static void until(Condition c) throws Exception {
		for (int i = 0; i < 120 && !c.holds(); i++)
			Host.settle(50);
	}

	void at(Class<? extends PageSingle> page) throws Exception {
		until(() -> page.isInstance(top()));
		assertEquals(page, top().getClass());
	}

	void balanceIs(double expected) throws Exception {
		until(() -> Math.abs(server.balance(WealthServer.DEMO_PHONE) - expected) < 0.001);
		assertEquals(expected, server.balance(WealthServer.DEMO_PHONE), 0.001);
	}

	void toastIs(String expected) throws Exception {
		until(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(expected, ShadowToast.getTextOfLatestToast());
	}

	PageSingle top() {
		return Host.top(agent);
	}

	View screen() {
		return agent.getWindow().getDecorView();
	}

	/** The text of the shown view with this id, once the server's answer has filled it. */
	String text(int id) throws Exception {
		until(() -> shown(screen(), id) != null && ((TextView) shown(screen(), id)).length() > 0);
		View v = shown(screen(), id);
		assertNotNull("not shown: " + agent.getResources().getResourceEntryName(id), v);
		return ((TextView) v).getText().toString();
	}

	void back() throws Exception {
		shown(screen(), R.id.appBack).performClick();
		Host.settle(1000);
	}

	/** Clicks the shown view with this id and lets the app's time pass while the server answers. */
	void tapId(int id) throws Exception {
		View v = shown(screen(), id);
		assertNotNull("not shown: " + agent.getResources().getResourceEntryName(id), v);
		v.performClick();
		Host.settle(600);
	}

	/** Where the shown view with this id is drawn on the screen. */
	Rect drawn(int id) throws Exception {
		Rect r = new Rect();
		until(() -> !screen().isLayoutRequested() && shown(screen(), id).getGlobalVisibleRect(r));
		assertTrue(shown(screen(), id).getGlobalVisibleRect(r));
		return r;
	}

	/** The colour the screen shows just inside the bottom right corner of the shown view with this id. */
	int cornerColour(int id) throws Exception {
		Rect r = drawn(id);
		Bitmap b = Bitmap.createBitmap(screen().getWidth(), screen().getHeight(), Bitmap.Config.ARGB_8888);
		screen().draw(new Canvas(b));
		return b.getPixel(r.right - 2, r.bottom - 2);
	}

	/** A finger's tap where the shown view with this id is drawn. */
	void tap(int id) throws Exception {
		Host.tap(shown(screen(), id));
	}

	void fill(int id, String text) {
		((EditText) shown(screen(), id)).setText(text);
	}

	/** Ticks the entry titled so in the shown picker dialog. */
	void pick(String title) throws Exception {
		View t = Host.withText(screen(), title);
		assertNotNull("no entry " + title, t);
		((ViewGroup) t.getParent()).findViewById(R.id.dialogSelect).performClick();
		Host.settle(100);
	}

	/** The button of the app's latest alert dialog. */
	void dialogButton() throws Exception {
		until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d != null && d.isShowing());
		d.findViewById(R.id.sureBttn).performClick();
		Host.settle(1200);
	}

	/** The page the shown web view was told to load, as the server answers it. */
	String loadedPage() throws Exception {
		String url = shadowOf((WebView) shown(screen(), R.id.webWebview)).getLastLoadedUrl();
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	/** The topmost shown view with this id under root, or null. */
	static View shown(View root, int id) {
		if (!root.isShown())
			return null;
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = g.getChildCount() - 1; i >= 0; i--) {
				View found = shown(g.getChildAt(i), id);
				if (found != null)
					return found;
			}
		}
		return root.getId() == id ? root : null;
	}

	/** Logs the demo user in through LoginPage, opened by the home page's message icon. */
	private void login() throws Exception {
		tapId(R.id.appImage);
		at(LoginPage.class);
		fill(R.id.phoneEdit, WealthServer.DEMO_PHONE);
		fill(R.id.passwordEdit, WealthServer.DEMO_PASSWORD);
		tapId(R.id.loginBttn);
		at(MainGroup.class);
	}
}
