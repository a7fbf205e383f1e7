package kjkj.zhaocai.wealth.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.baofoo.sdk.vip.BaofooPayActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import kjkj.zhaocai.stub.WealthServer;
import kjkj.zhaocai.wealth.Host;
import kjkj.zhaocai.wealth.MainGroup;
import kjkj.zhaocai.wealth.PageAgent;
import kjkj.zhaocai.wealth.PageIntent;
import kjkj.zhaocai.wealth.PageSingle;
import kjkj.zhaocai.wealth.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Program A's money jobs, from the program's start against the server replacement: the account
 * tab, recharge (Baofoo with the card on file, with a new card, the old Baofoo interface, Beifu),
 * withdrawal, bank cards, statements and receipts, red envelopes and rate coupons. The Baofoo pay
 * screen is the SDK stand-in; the test plays the payment gateway's notice to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class MoneyJobsTest {

	static final String PHONE = WealthServer.DEMO_PHONE;

	WealthServer server;
	PageAgent agent;

	@Before
	public void setUp() throws Exception {
		server = new WealthServer().start(0);
		System.setProperty("zhaocai.server", server.url());
	}

	@After
	public void tearDown() {
		BaofooPayActivity.setPaid(false);
		UMSocialService.setNextShare(null);
		System.clearProperty("zhaocai.server");
		server.stop();
	}

	@Test
	public void accountTabShowsTheServersBalances() throws Exception {
		openAccount();
		assertEquals("50000.00", text(R.id.balance));
		assertEquals("60000.00", text(R.id.totalAssets));
		assertEquals("10000.00", text(R.id.currentValues));
		assertEquals("8888.00", text(R.id.experienceValues));
		assertEquals("2张", text(R.id.envelopeValues));
		assertEquals("1张", text(R.id.ratecouponValues));
		assertFalse(agent.findViewById(R.id.beginnerStatu).isShown()); // no beginner product
	}

	@Test
	public void rechargeWithBaofooCardOnFile() throws Exception {
		openAccount();
		PageSingle chongzhi = open(R.id.recharge, ChongZhiPage.class);
		// a zero amount: the page clears it itself and the next step stays off
		EditText amount = (EditText) chongzhi.findViewById(R.id.chongzhi_jine);
		((EditText) chongzhi.findViewById(R.id.pay_pswd_edit)).setText(WealthServer.DEMO_PAYPASSWORD);
		amount.setText("0");
		assertEquals("输入数字不符合要求", ShadowToast.getTextOfLatestToast());
		assertEquals("", amount.getText().toString());
		assertFalse(chongzhi.findViewById(R.id.next_step_btn).isEnabled());

		PageSingle mode = chongzhi("500");
		assertEquals("500", ((TextView) mode.findViewById(R.id.jiaoyi_jine_tv)).getText().toString());
		mode.findViewById(R.id.next_step_btn).performClick();
		Host.settle(2500);
		pay(shadowOf(agent).getNextStartedActivityForResult(), true);
		assertEquals(50500, server.balance(PHONE), 0.001);
		assertTrue(Host.top(agent) instanceof MainGroup);
		assertEquals("50500.00", text(R.id.balance));
	}

	@Test
	public void rechargeWithNewBaofooCard() throws Exception {
		server.removeCards(PHONE);
		openAccount();
		PageSingle mode = chongzhi("200");
		mode.findViewById(R.id.next_step_btn).performClick();
		Host.settle(2000);
		PageSingle extras = Host.top(agent);
		assertTrue(extras instanceof BaofuExtrasPage);
		// the server's real name pre-fills the card holder
		assertEquals("张三", ((TextView) extras.findViewById(R.id.username_edit)).getText().toString());
		extras.findViewById(R.id.select_bank_fl).performClick();
		((EditText) extras.findViewById(R.id.bankcard_edit)).setText("6228480012345678901");
		((EditText) extras.findViewById(R.id.phone_edit)).setText(PHONE);

		// not paid on the pay screen: nothing credited, the page stays
		extras.findViewById(R.id.next_step_btn).performClick();
		Host.settle(2000);
		pay(shadowOf(agent).getNextStartedActivityForResult(), false);
		assertSame(extras, Host.top(agent));
		assertEquals(50000, server.balance(PHONE), 0.001);

		extras.findViewById(R.id.next_step_btn).performClick();
		Host.settle(2000);
		pay(shadowOf(agent).getNextStartedActivityForResult(), true);
		assertTrue(Host.top(agent) instanceof MainGroup);
		assertEquals("50200.00", text(R.id.balance));
		// the card is bound now: the next recharge goes straight to the pay screen
		rechargeWithCardOnFile("100");
		assertEquals("50300.00", text(R.id.balance));
	}

	@Test
	public void rechargeWithOldBaofooInterface() throws Exception {
		server.setBaofooVariant(0);
		openAccount();
		PageSingle mode = chongzhi("200");
		mode.findViewById(R.id.next_step_btn).performClick();
		Host.settle(2000);
		ShadowActivity.IntentForResult started = shadowOf(agent).getNextStartedActivityForResult();
		assertEquals(20000L, started.intent.getLongExtra("PAY_AMOUNT", 0));
		pay(started, true);
		assertEquals(50200, server.balance(PHONE), 0.001);
		// the pay screen's result comes back to the recharge page
		Dialog done = ShadowDialog.getLatestDialog();
		assertEquals("支付成功", ((TextView) done.findViewById(R.id.message)).getText().toString());
		done.findViewById(R.id.sureBttn).performClick();
		Host.settle(2500);
		assertTrue(Host.top(agent) instanceof MainGroup);
		assertEquals("50200.00", text(R.id.balance));
	}

	@Test
	public void rechargeWithBeifuFirstCard() throws Exception {
		openAccount();
		PageSingle mode = chongzhi("300");
		mode.findViewById(R.id.beifoo_tab).performClick();
		mode.findViewById(R.id.next_step_btn).performClick();
		Host.settle(2000);
		PageSingle extra = Host.top(agent);
		assertTrue(extra instanceof BeifooExtraPage);
		assertEquals("110101199003070011", ((TextView) extra.findViewById(R.id.idcard_edit)).getText().toString());
		extra.findViewById(R.id.select_bank_fl).performClick();
		((EditText) extra.findViewById(R.id.bankcard_edit)).setText("6228480012345678901");
		((EditText) extra.findViewById(R.id.phone_edit)).setText(PHONE);
		extra.findViewById(R.id.next_step_btn).performClick();
		Host.settle(300);

		PageSingle send = Host.top(agent);
		assertTrue(send instanceof BeifooSendCodePage);
		assertEquals("8901", ((TextView) send.findViewById(R.id.bankcard_weihao_tv)).getText().toString());
		send.findViewById(R.id.sendcode_btn).performClick();
		Host.settle(1500);
		((EditText) send.findViewById(R.id.code_edit)).setText(server.smsCode(PHONE, "beifu"));
		((CheckBox) send.findViewById(R.id.protoCheck)).setChecked(true);
		send.findViewById(R.id.zhifu_btn).performClick();
		Host.settle(1500);
		Dialog done = ShadowDialog.getLatestDialog();
		assertEquals("支付成功", ((TextView) done.findViewById(R.id.message)).getText().toString());
		done.findViewById(R.id.sureBttn).performClick();
		Host.settle(2500);
		assertTrue(Host.top(agent) instanceof MainGroup);
		assertEquals("50300.00", text(R.id.balance));
	}

	@Test
	public void withdrawalLowersTheBalanceAndIsRefusedBeyondIt() throws Exception {
		openAccount();
		PageSingle tixian = open(R.id.withdrawals, TiXianPage.class);
		Host.settle(500);
		assertEquals("中国工商银行(3445)", ((TextView) tixian.findViewById(R.id.bankText)).getText().toString());
		EditText money = (EditText) tixian.findViewById(R.id.moneyEdit);
		money.setText("60000");
		tixian.findViewById(R.id.sureBttn).performClick();
		assertEquals("请核对账户余额提现", ShadowToast.getTextOfLatestToast());
		assertSame(tixian, Host.top(agent));

		// the whole balance passes the page, but with the 2 yuan fee the server refuses it
		money.setText("50000");
		PageSingle next = open(R.id.sureBttn, TiXianNextPage.class);
		((EditText) next.findViewById(R.id.pay_pswd_edit)).setText(WealthServer.DEMO_PAYPASSWORD);
		next.findViewById(R.id.sureBttn).performClick();
		Host.settle(1500);
		assertEquals("账户余额不足，请先充值", ShadowToast.getTextOfLatestToast());
		assertEquals(50000, server.balance(PHONE), 0.001);
		next.findViewById(R.id.appBack).performClick();
		Host.settle(500);

		money.setText("1000");
		next = open(R.id.sureBttn, TiXianNextPage.class);
		((EditText) next.findViewById(R.id.pay_pswd_edit)).setText(WealthServer.DEMO_PAYPASSWORD);
		next.findViewById(R.id.sureBttn).performClick();
		Host.settle(1500);
		Dialog done = ShadowDialog.getLatestDialog();
		assertEquals("提现申请已提交，预计1-2个工作日到账", ((TextView) done.findViewById(R.id.message)).getText().toString());
		done.findViewById(R.id.sureBttn).performClick();
		Host.settle(2500);
		assertTrue(Host.top(agent) instanceof MainGroup);
		assertEquals(48998, server.balance(PHONE), 0.001); // 1000 and the 2 yuan fee
		assertEquals("48998.00", text(R.id.balance));
	}

	@Test
	public void bankCardsListedAndAdded() throws Exception {
		openAccount();
		// no page of Program A opens the card list: the job starts there
		agent.startPagement(new PageIntent(agent, BankListPage.class));
		Host.settle(1500);
		PageSingle list = Host.top(agent);
		assertEquals(1, Host.texts(list.findViewById(R.id.listView)).size() / 2);
		assertNotNull(Host.withText(list.findViewById(R.id.listView), "622***********3445"));

		PageSingle add = open(R.id.appImage, AddBankCardpage.class);
		Host.settle(500);
		assertEquals("张三", ((TextView) add.findViewById(R.id.username_edit)).getText().toString());
		add.findViewById(R.id.select_bank_fl).performClick();
		((EditText) add.findViewById(R.id.bankcard_edit)).setText("6217001234567890123");
		add.findViewById(R.id.next_step_btn).performClick();
		Host.settle(1500);
		assertEquals("银行卡添加成功（尾号0123）", ShadowToast.getTextOfLatestToast());
		assertSame(list, Host.top(agent));

		list.findViewById(R.id.appBack).performClick();
		Host.settle(500);
		agent.startPagement(new PageIntent(agent, BankListPage.class));
		Host.settle(1500);
		assertNotNull(Host.withText(Host.top(agent).findViewById(R.id.listView), "621***********0123"));
	}

	@Test
	public void statementAndReceiptShowTheRecharge() throws Exception {
		openAccount();
		rechargeWithCardOnFile("500");
		PageSingle mingxi = open(R.id.fundDetails, ZiJinMingXiPage.class);
		Host.settle(500);
		View rows = mingxi.findViewById(R.id.listView);
		assertNotNull(Host.withText(rows, "500.0元"));
		assertNotNull(Host.withText(rows, "60000.0元"));
		// the title opens the statement filter: 提现 leaves the recharges out
		Host.tap(mingxi.findViewById(R.id.titleLayout));
		Host.tap(Host.withText(agent.getWindow().getDecorView(), "提现"));
		assertNull(Host.withText(rows, "500.0元"));

		// the receipt comes as a push message with the record's id
		Intent push = new Intent();
		push.putExtra(JPushInterface.EXTRA_EXTRA, new JSONObject().put("kindid", "2").put("content", "充值到账")
				.put("idorurl", String.valueOf(server.lastRecord(PHONE))).toString());
		agent.onNewIntent(push);
		Host.settle(1500);
		PageSingle receipt = Host.top(agent);
		assertTrue(receipt instanceof HuiZiDanPage);
		assertEquals("充值回执单", ((TextView) receipt.findViewById(R.id.appTitle)).getText().toString());
		assertEquals("充值 500.00元", ((TextView) receipt.findViewById(R.id.huizhi_values)).getText().toString());
		// its rows from the server, each a title and a value
		View lines = receipt.findViewById(R.id.huizhidan_listview);
		assertNotNull(Host.withText(lines, "金额"));
		assertNotNull(Host.withText(lines, "500.00"));
	}

	@Test
	public void redEnvelopesAndRateCoupons() throws Exception {
		openAccount();
		PageSingle envelopes = open(R.id.menu_envelope, EnvelopeListPage.class);
		Host.settle(500);
		View list = envelopes.findViewById(R.id.listView);
		assertNotNull(Host.withText(list, "20元红包"));
		assertNotNull(Host.withText(list, "50元红包"));
		envelopes.findViewById(R.id.hasUsed).performClick();
		Host.settle(300);
		assertNotNull(Host.withText(envelopes.findViewById(R.id.noData), "暂无已使用红包哦~"));
		envelopes.findViewById(R.id.appBack).performClick();
		Host.settle(500);

		PageSingle coupons = open(R.id.menu_ratecoupon, RateCouponList.class);
		Host.settle(500);
		assertNotNull(Host.withText(coupons.findViewById(R.id.listView), "+1.5%"));
		assertNotNull(Host.withText(coupons.findViewById(R.id.listView), "1.5%加息券"));
	}

	@Test
	public void redEnvelopeShared() throws Exception {
		server.setShareable(PHONE, 1);
		openAccount();
		PageSingle holdings = open(R.id.menu_Preferred, PtoPListHas.class);
		Host.settle(500);
		assertEquals("1", ((TextView) holdings.findViewById(R.id.envelopeNumber)).getText().toString());
		// the share board closed without sharing: nothing reported
		holdings.findViewById(R.id.envelopeFrame).performClick();
		Host.settle(1000);
		assertEquals(1, server.shareable(PHONE));

		UMSocialService.setNextShare(SHARE_MEDIA.WEIXIN);
		holdings.findViewById(R.id.envelopeFrame).performClick();
		Host.settle(1500);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.shareable(PHONE));
		assertFalse(holdings.findViewById(R.id.envelopeFrame).isShown());
	}

	// ---------------------------------------------------------------- helpers

	/** Starts Program A, opens the account tab and logs the demo user in on the login page it shows. */
	private void openAccount() throws Exception {
		agent = Host.launchA(true);
		MainGroup main = (MainGroup) Host.top(agent);
		main.findViewById(R.id.menuSecond).performClick();
		Host.settle(300);
		View root = agent.getWindow().getDecorView();
		((EditText) root.findViewById(R.id.phoneEdit)).setText(PHONE);
		((EditText) root.findViewById(R.id.passwordEdit)).setText(WealthServer.DEMO_PASSWORD);
		root.findViewById(R.id.loginBttn).performClick();
		Host.settle(2500);
	}

	/** Opens recharge from the account tab, asks for this amount with the pay password and returns the pay mode page. */
	private PageSingle chongzhi(String amount) throws Exception {
		PageSingle chongzhi = Host.top(agent) instanceof ChongZhiPage ? Host.top(agent) : open(R.id.recharge, ChongZhiPage.class);
		((EditText) chongzhi.findViewById(R.id.chongzhi_jine)).setText(amount);
		((EditText) chongzhi.findViewById(R.id.pay_pswd_edit)).setText(WealthServer.DEMO_PAYPASSWORD);
		chongzhi.findViewById(R.id.next_step_btn).performClick();
		Host.settle(1500);
		PageSingle mode = Host.top(agent);
		assertTrue(mode instanceof SelectChongzhiMode);
		return mode;
	}

	/** Recharges this amount through the Baofoo card on file, paid, and comes back to the account tab. */
	private void rechargeWithCardOnFile(String amount) throws Exception {
		PageSingle mode = chongzhi(amount);
		mode.findViewById(R.id.next_step_btn).performClick();
		Host.settle(2500);
		pay(shadowOf(agent).getNextStartedActivityForResult(), true);
	}

	/**
	 * Plays the pay screen (the SDK stand-in, paid or not) for the intent the program started, and
	 * when paid the gateway's notice to the server: to the notify address the order carries, else
	 * the server's notice for the trade number. Then hands the screen's result back to the program.
	 */
	private void pay(ShadowActivity.IntentForResult started, boolean paid) throws Exception {
		assertEquals(BaofooPayActivity.class.getName(), started.intent.getComponent().getClassName());
		BaofooPayActivity.setPaid(paid);
		Activity screen = Robolectric.buildActivity(BaofooPayActivity.class, started.intent).setup().get();
		String token = started.intent.getStringExtra("PAY_TOKEN");
		String notify = started.intent.getStringExtra("PAY_NOTIFY_URL");
		if (paid && notify != null) {
			HttpURLConnection c = (HttpURLConnection) new URL(notify).openConnection();
			c.setDoOutput(true);
			OutputStream out = c.getOutputStream();
			out.write(("dingdanhao=" + token + "&amount=" + started.intent.getLongExtra("PAY_AMOUNT", 0) / 100.0).getBytes("UTF-8"));
			out.close();
			assertEquals(200, c.getResponseCode());
			c.disconnect();
		} else if (paid) {
			assertTrue(server.notifyPaid(token));
		}
		shadowOf(agent).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		Host.settle(2500);
	}

	/** Clicks a view of the top page and returns the page it opens, checking its type. */
	private PageSingle open(int id, Class<? extends PageSingle> page) throws Exception {
		Host.top(agent).findViewById(id).performClick();
		Host.settle(1500);
		PageSingle top = Host.top(agent);
		assertEquals(page, top.getClass());
		return top;
	}

	/** The text of the shown view with this id on the top page. */
	private String text(int id) {
		return ((TextView) Host.top(agent).findViewById(id)).getText().toString();
	}
}
