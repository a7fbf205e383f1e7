/*
 * Drives the account pages under Robolectric: the dashboard and its detail lists, recharge through
 * the Baofoo pay screen, withdrawal with an SMS code and pay password, bank card binding through
 * wheel pickers, and coupons. Every test starts at openMyAccount. State is set up through api()
 * and server on the test thread, then the UI is checked against it, and server.balance confirms
 * money moved only when it should. pay plays the Baofoo screen together with the gateway's notify
 * call. pickNext and the coupon long press send raw MotionEvents where a click cannot give the
 * needed gesture.
 */
package kjkj.zhaocai.wealth.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.baofoo.sdk.vip.BaofooPayActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import kjkj.zhaocai.stub.WealthServer;
import kjkj.zhaocai.wealth.Host;
import kjkj.zhaocai.wealth.R;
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
import kjkj.zhaocai.wealth.ui.myzhaocai.wheelview.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Program B's money jobs from its start (PagesActivity under AppApplication) against the server
 * replacement: the "my account" dashboard and its lists, recharge, withdrawal, bank cards, coupons.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class MoneyBJobsTest extends ProgramBJobs {

	/** Opens "我的招财" from the home tab. */
	private void openMyAccount() throws Exception {
		// The dashboard is awaited after the press, so the following steps start only once it is
		// on top.
		launchLoggedIn();
		press(R.id.my_zhaocai_relativelayout, "我的招财");
		await(() -> top() instanceof ApplicationMyZhaoCaiActivity);
		real(900);
	}

	/** The id of the logged-in user's usable coupon with this title, from the coupon list. */
	private String couponId(String title) throws Exception {
		// Returns the first coupon whose title matches; when none matches, the test fails with the
		// title as its message.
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
		// kindid is passed through to the purchase call; the callers pass 1 for the 拼车理财 product
		// and 3 for the 优选理财 one. The purchase must return success 2.
		int success = api().getZhaocaiResult(user.getMemberid(), user.getToken(), kindid, String.valueOf(server.productId(product)), 0,
						WealthServer.DEMO_PAYPASSWORD, amount, 1)
				.getSuccess();
		assertEquals(2, success);
	}

	/** Goes back from a list to the dashboard. */
	private void back() throws Exception {
		// Asserting the dashboard right after going back catches, at once, a list page that failed
		// to close.
		tap(R.id.top_layout_back);
		Host.settle(600);
		assertTrue(top() instanceof ApplicationMyZhaoCaiActivity);
	}

	/**
	 * Buys two products, ends one sale and uses a coupon, then checks every dashboard figure and
	 * layout pair. After that it opens each detail list from the dashboard and checks the
	 * purchases and statements it shows.
	 */
	@Test
	public void dashboardAndItsListsShowThePurchasesAndStatements() throws Exception {
		openMyAccount();
		kjkj.zhaocai.wealth.bean.User user = app.getLoginUser();
		buy("拼车理财 中行90天", 1, 2000); // still on sale: 申购中, frozen
		buy("优选理财 30天", 3, 1000);
		server.endSale("优选理财 30天"); // held
		// Using the 20 yuan coupon adds 20 to both the balance and the cumulative income, and the
		// sums below include it.
		api().getMyYouHuiQuanYong(user.getMemberid(), user.getToken(), couponId("20元红包"), 1);
		// Leaving and reopening the dashboard reloads it, and the frozen amount turning nonzero
		// shows the reload is done.
		tap(R.id.top_layout_back);
		tap(R.id.my_zhaocai_relativelayout);
		await(() -> top() instanceof ApplicationMyZhaoCaiActivity);
		await(() -> !text(R.id.myzhao_caimingxi_dongjiejine).equals("0"));
		// 60020 = 47020 balance + 2000 frozen + 1000 held + 10000 in 活期宝.
		assertEquals("60020", text(R.id.myzhaocai_zongzichan)); // 总资产: the balance and all holdings
		assertEquals("47020", text(R.id.myzhao_caimingxi_keyongyue)); // 余额: 50000 - 3000 + 20
		assertEquals("2000", text(R.id.myzhao_caimingxi_dongjiejine));
		assertEquals("3000", text(R.id.myzhao_caimingxi_daishoubenjin));
		// Expected earnings are split into an integer view and a decimal view that together read
		// 35.59.
		assertEquals("35.59", text(R.id.myzhao_caimingxi_yujishouyi) + text(R.id.myzhao_caimingxi_yujishouyi_decimal));
		assertEquals("13000", text(R.id.myzhao_qingkuang_leijitouzi)); // with 活期宝 10000
		assertEquals("20", text(R.id.myzhao_qingkuang_leijishouyi));
		// the two top amounts labelled; every amount's decimal right after its integer, on its line
		assertEquals(view(R.id.myzhaocai_zongzichan).getParent(), Host.withText(root(), "总资产").getParent());
		assertEquals(view(R.id.myzhao_caimingxi_keyongyue).getParent(), Host.withText(root(), "可用余额").getParent());
		int[] amounts = { R.id.myzhaocai_zongzichan, R.id.myzhaocai_zongzichan_decimal, R.id.myzhao_caimingxi_keyongyue,
				R.id.myzhao_caimingxi_keyongyue_decimal, R.id.myzhao_caimingxi_dongjiejine, R.id.myzhao_caimingxi_dongjiejine_decimal,
				R.id.myzhao_caimingxi_yujishouyi, R.id.myzhao_caimingxi_yujishouyi_decimal, R.id.myzhao_caimingxi_daishoubenjin,
				R.id.myzhao_caimingxi_daishoubenjin_decimal, R.id.myzhao_qingkuang_leijitouzi, R.id.myzhao_qingkuang_leijitouzi_decimal,
				R.id.myzhao_qingkuang_leijishouyi, R.id.myzhao_qingkuang_leijishouyi_decimal };
		// The ids come in pairs, integer then decimal. Stepping by 2 checks that each decimal
		// starts exactly where its integer ends and shares its top.
		for (int i = 0; i < amounts.length; i += 2) {
			assertEquals(view(amounts[i]).getRight(), view(amounts[i + 1]).getLeft());
			assertEquals(view(amounts[i]).getTop(), view(amounts[i + 1]).getTop());
		}

		// 资金明细: 全部, 充值提现, 申购赎回, 其他; an item opens its receipt
		String all = open(R.id.myzhaocai_zijinmingxi, ZiJinMingXiActivity.class);
		assertTrue(all, all.contains("拼车理财 中行90天") && all.contains("-2000.00元") && all.contains("20元红包"));
		// Each pair holds a text that must show and one that must not. For example, the recharge
		// and withdrawal tab must show 充值 and hide the -1000.00元 purchase.
		String[][] tabs = { { "充值", "-1000.00元" }, { "-1000.00元", "60000.00元" }, { "20元红包", "60000.00元" } };
		int[] ids = { R.id.zijinmingxi_chongzitixian, R.id.zijinmingxi_shengoushuhui, R.id.zijinmingxi_qita };
		for (int t = 0; t < ids.length; t++) {
			tap(ids[t]);
			real(900);
			assertTrue(shown(), shown().contains(tabs[t][0]) && !shown().contains(tabs[t][1]));
		}
		// On 申购赎回 the newest row is the second purchase, so its receipt names 优选理财 30天.
		tap(R.id.zijinmingxi_shengoushuhui);
		real(900);
		item(R.id.zijinmingxi_listView, 0, HuiZiDanActivity.class);
		assertEquals("申购回执单", text(R.id.top_layout_title));
		assertTrue(shown(), shown().contains("优选理财 30天"));
		// The first back closes the receipt, and back() then closes the statement and checks for
		// the dashboard.
		tap(R.id.top_layout_back);
		back();

		// 投资记录: 申购中 (on sale), 已持有
		String touzi = open(R.id.myzhaocai_touzijilu, TouZiJiLuActivity.class);
		assertTrue(touzi, touzi.contains("拼车理财 中行90天") && !touzi.contains("优选理财 30天"));
		tap(R.id.touzijilu_yichiyou);
		real(900);
		assertTrue(shown(), shown().contains("优选理财 30天") && !shown().contains("拼车理财 中行90天"));
		back();

		// Only the purchase still on sale is frozen.
		String freeze = open(R.id.myzhao_caimingxi_dongjiejine_layout, FreezeSubsidiaryActivity.class);
		assertTrue(freeze, freeze.contains("拼车理财 中行90天") && !freeze.contains("优选理财 30天"));
		// the tabs switch the list shown: no withdrawal yet, then the purchase
		assertTrue(onScreen(view(R.id.withdrawal_tishi)) && !onScreen(view(R.id.purchase_listview)));
		press(R.id.freeze_shengoudongjie, "申购冻结");
		assertTrue(onScreen(view(R.id.purchase_listview)) && !onScreen(view(R.id.withdrawal_tishi)));
		back();
		String expected = open(R.id.myzhao_caimingxi_yujishouyi_layout, ExpectedEarningsActivity.class);
		// The frozen product's row shows its 90-day term, its 8.5% rate and the 2000 invested.
		assertTrue(expected, expected.contains("封闭期90天") && expected.contains("8.5%") && expected.contains("2000元"));
		back();
		String principal = open(R.id.myzhao_caimingxi_daishoubenjin_layout, CollectedPrincipalActivity.class);
		assertTrue(principal, principal.contains("优选理财 30天") && principal.contains("2000"));
		back();
		String invest = open(R.id.myzhao_qingkuang_leijitouzi_layout, TotalInvestActivity.class);
		// 13000.00 over three investments: the two purchases plus the 10000 in 活期宝.
		assertTrue(invest, invest.contains("invest_money_tv: 13000.00") && invest.contains("invest_num_tv: 3"));
		back();
		String income = open(R.id.myzhao_qingkuang_leijishouyi_layout, TotalIncomeActivity.class);
		assertTrue(income, income.contains("income_money_tv: 20.00") && income.contains("20元红包"));
	}

	/**
	 * Types one digit into each of the six boxes; the string needs at least six characters, or
	 * substring throws.
	 */
	private void typePassword(String six) throws Exception {
		int[] ids = { R.id.chongzhi_jiaoyi_password1, R.id.chongzhi_jiaoyi_password2, R.id.chongzhi_jiaoyi_password3,
				R.id.chongzhi_jiaoyi_password4, R.id.chongzhi_jiaoyi_password5, R.id.chongzhi_jiaoyi_password6 };
		for (int i = 0; i < 6; i++)
			type(ids[i], six.substring(i, i + 1));
	}

	/**
	 * Plays the Baofoo pay screen for the intent the recharge page started: paid or not, and when
	 * paid the gateway's notice (with the amount) to the order's notify address; then hands the
	 * screen's result back.
	 */
	private void pay(boolean paid) throws Exception {
		// Takes the for-result start the recharge page made and asserts it targets
		// BaofooPayActivity.
		ShadowActivity.IntentForResult started = shadowOf(agent).getNextStartedActivityForResult();
		assertNotNull(started);
		assertEquals(BaofooPayActivity.class.getName(), started.intent.getComponent().getClassName());
		// Set before the screen is built and set up, so that screen's result reflects a paid
		// order.
		if (paid)
			BaofooPayActivity.setPaid(true);
		Activity screen = Robolectric.buildActivity(BaofooPayActivity.class, started.intent).setup().get();
		if (paid) {
			// Posts the notice as a form body. PAY_AMOUNT is divided by 100.0, so a PAY_AMOUNT of
			// 50000 is sent as amount=500.0.
			HttpURLConnection c = (HttpURLConnection) new URL(started.intent.getStringExtra("PAY_NOTIFY_URL")).openConnection();
			c.setDoOutput(true);
			OutputStream out = c.getOutputStream();
			out.write(("dingdanhao=" + started.intent.getStringExtra("PAY_TOKEN") + "&amount="
					+ started.intent.getLongExtra("PAY_AMOUNT", 0) / 100.0).getBytes("UTF-8"));
			out.close();
			// The server must accept the notice before the result is handed back, so the balance
			// is already credited when the page checks it.
			assertEquals(200, c.getResponseCode());
			c.disconnect();
		}
		// Feeds the screen's result code and intent back to the agent, so the recharge page's
		// onActivityResult runs as if the pay screen had finished.
		shadowOf(agent).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		Host.settle(300);
	}

	/**
	 * A wrong pay password stops before the pay screen, and a cancelled payment leaves the balance
	 * at 50000. A paid order credits 500, and the dashboard then shows 50500.
	 */
	@Test
	public void rechargeRefusesAWrongPayPasswordAndCreditsOnlyAPaidOrder() throws Exception {
		openMyAccount();
		pressGuarded(R.id.myzhaocai_chongzhiButton, "充值");
		await(() -> top() instanceof ChongZhiActivity);
		type(R.id.chongzhi_jine, "500");
		typePassword("111111");
		press(R.id.chongzhi_next_Button, "下一步");
		await(() -> "交易密码错误".equals(toast()));
		// No pay screen was started for the wrong password.
		assertNull(shadowOf(agent).peekNextStartedActivityForResult());

		typePassword(WealthServer.DEMO_PAYPASSWORD);
		tap(R.id.chongzhi_next_Button);
		await(() -> shadowOf(agent).peekNextStartedActivityForResult() != null);
		pay(false);
		assertEquals("支付已被取消", dialogText(R.id.dialog_message));
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
		// After the cancel, the server balance is still the starting 50000.
		assertEquals(50000, server.balance(PHONE), 0.001);

		tap(R.id.chongzhi_next_Button);
		await(() -> shadowOf(agent).peekNextStartedActivityForResult() != null);
		pay(true);
		assertEquals("支付成功", dialogText(R.id.dialog_message));
		assertEquals(50500, server.balance(PHONE), 0.001);
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		Host.settle(600);
		assertTrue(top() instanceof ApplicationMyZhaoCaiActivity);
		await(() -> text(R.id.myzhao_caimingxi_keyongyue).equals("50500"));
	}

	@Test
	public void rechargeKeepsThePreviewWhenTheAmountIsOnlyADot() throws Exception {
		openMyAccount();
		pressGuarded(R.id.myzhaocai_chongzhiButton, "充值");
		await(() -> top() instanceof ChongZhiActivity);
		// Read before typing, so any change caused by the lone dot would show in the comparison.
		String before = text(R.id.chongzhi_daozhangjine) + text(R.id.chongzhi_daozhangjine_decimal);
		type(R.id.chongzhi_jine, ".");
		assertTrue(top() instanceof ChongZhiActivity);
		assertEquals(before, text(R.id.chongzhi_daozhangjine) + text(R.id.chongzhi_daozhangjine_decimal));
	}

	@Test
	public void withdrawalClearsAnAmountThatIsOnlyADot() throws Exception {
		openMyAccount();
		tapGuarded(R.id.myzhaocai_tixianButton);
		await(() -> top() instanceof TiXianActivity);
		real(900);
		// A lone dot is cleared from the field, and the page stays open.
		type(R.id.tixian_jine, ".");
		assertTrue(top() instanceof TiXianActivity);
		assertEquals("", text(R.id.tixian_jine));
	}

	@Test
	public void withdrawalPicksACardLowersTheBalanceAndIsRefusedBeyondIt() throws Exception {
		openMyAccount();
		tapGuarded(R.id.myzhaocai_tixianButton);
		await(() -> top() instanceof TiXianActivity);
		real(900);
		assertTrue(shown(), shown().contains("50000"));
		tap(R.id.yinhangLayout);
		await(() -> top() instanceof TiXianBankIdChoiceActivity);
		real(900);
		// Picking row 0 returns to TiXianActivity, which then shows that card's bank and masked
		// number.
		item(R.id.bankidchoice_listView, 0, TiXianActivity.class);
		assertTrue(shown(), shown().contains("中国工商银行") && shown().contains("622***********3445"));

		type(R.id.tixian_jine, "60000"); // more than the balance: cleared
		assertEquals("", text(R.id.tixian_jine));
		// The cleared field fails the empty check when next is tapped.
		tap(R.id.tixian_nextButton);
		assertEquals("提现金额不能为空", toast());
		type(R.id.tixian_jine, "50000"); // the whole balance, but the fee comes on top
		press(R.id.tixian_nextButton, "下一步");
		assertTrue(top() instanceof TiXianNextActivity);
		tap(R.id.zhaocai_anquanrenzheng_yanzhengButton);
		await(() -> server.smsCode(PHONE) != null);
		type(R.id.zhaocai_anquanrenzheng_yanzhengma, server.smsCode(PHONE));
		typePassword(WealthServer.DEMO_PAYPASSWORD);
		tap(R.id.zhaocai_anquanrenzheng_querentixian);
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.tishi_values) != null);
		// The server refuses the whole balance once the fee is added, and the balance stays at
		// 50000.
		assertEquals("账户余额不足，请先充值", dialogText(R.id.tishi_values));
		assertEquals(50000, server.balance(PHONE), 0.001);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_dismiss).performClick();
		tap(R.id.top_layout_back);

		// A second attempt with 1000 tries a wrong SMS code first, then the real one.
		tapGuarded(R.id.myzhaocai_tixianButton);
		await(() -> top() instanceof TiXianActivity);
		real(900);
		type(R.id.tixian_jine, "1000");
		tap(R.id.tixian_nextButton);
		assertTrue(top() instanceof TiXianNextActivity);
		tap(R.id.zhaocai_anquanrenzheng_yanzhengButton);
		await(() -> server.smsCode(PHONE) != null);
		String code = server.smsCode(PHONE);
		// Chooses a code certain to differ from the real one: 111111 if the real code is 000000,
		// otherwise 000000.
		type(R.id.zhaocai_anquanrenzheng_yanzhengma, code.equals("000000") ? "111111" : "000000");
		typePassword(WealthServer.DEMO_PAYPASSWORD);
		tap(R.id.zhaocai_anquanrenzheng_querentixian);
		await(() -> dialogText(R.id.tishi_values).equals("验证码错误"));
		assertEquals(50000, server.balance(PHONE), 0.001);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_dismiss).performClick();
		type(R.id.zhaocai_anquanrenzheng_yanzhengma, code);
		tap(R.id.zhaocai_anquanrenzheng_querentixian);
		await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tishi_values) != null
				&& dialogText(R.id.tishi_values).contains("提现申请已提交"));
		// The balance falls by 1000 plus a fee; the range allows a fee of up to 10, so 48990 <=
		// balance < 49000.001.
		assertTrue(server.balance(PHONE) < 49000.001 && server.balance(PHONE) >= 48990);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_dismiss).performClick();
		Host.settle(600);
		assertTrue(top() instanceof ApplicationMyZhaoCaiActivity);
		// The withdrawn 1000 shows as frozen on the dashboard.
		await(() -> text(R.id.myzhao_caimingxi_dongjiejine).equals("1000"));
	}

	@Test
	public void aWithdrawalThatCannotReachTheServerSaysSo() throws Exception {
		openMyAccount();
		tapGuarded(R.id.myzhaocai_tixianButton);
		await(() -> top() instanceof TiXianActivity);
		real(900);
		type(R.id.tixian_jine, "1000");
		tap(R.id.tixian_nextButton);
		assertTrue(top() instanceof TiXianNextActivity);
		tap(R.id.zhaocai_anquanrenzheng_yanzhengButton);
		await(() -> server.smsCode(PHONE) != null);
		type(R.id.zhaocai_anquanrenzheng_yanzhengma, server.smsCode(PHONE));
		typePassword(WealthServer.DEMO_PAYPASSWORD);
		server.stop(); // the connection is lost
		tap(R.id.zhaocai_anquanrenzheng_querentixian);
		// The server stops after the code was sent, so only the confirm request fails, and the
		// page must report that in a toast.
		await(() -> "提现失败，请检查网络后重试".equals(toast()));
	}

	/** Drags the wheel of the latest picker popup down the list by one row (a slow drag, no fling). */
	private void pickNext(int wheelId) throws Exception {
		// The wheel is read from the latest popup window, which is the picker just opened.
		WheelView wheel = (WheelView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(wheelId);
		long t = SystemClock.uptimeMillis();
		// Measured 600 px wide with unbounded height, so getMeasuredHeight gives the wheel's full
		// height, from which one row's height is derived.
		wheel.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int before = wheel.getCurrentItem();
		float item = wheel.getMeasuredHeight() / 3f; // three rows shown
		// Down at y 500, a move up by one row, then up at the same spot: dragging the content up
		// one row advances the current item by one.
		float[] ys = { 500, 500 - item, 500 - item };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 3; i++) {
			// The events are 1000 ms apart, at t, t + 1000 and t + 2000.
			MotionEvent e = MotionEvent.obtain(t, t + i * 1000, actions[i], 100, ys[i], 0);
			wheel.onTouchEvent(e);
			e.recycle();
		}
		Host.settle(100);
		// The wheel must move exactly one step, for example from item 0 to item 1.
		assertEquals(before + 1, wheel.getCurrentItem());
	}

	@Test
	public void bankCardsAreAddedWithTheBankAndRegionPickersAndDeleted() throws Exception {
		openMyAccount();
		pressGuarded(R.id.myzhaocai_bangdingyinhangka, "绑定银行卡");
		await(() -> top() instanceof BankListActivity);
		real(900);
		assertTrue(shown(), shown().contains("中国工商银行"));

		tap(R.id.bank_list_tianjiayinhangka);
		assertTrue(top() instanceof TianjiaBankNumberActivity);
		real(900);
		assertEquals("张三", text(R.id.add_bank_username));
		assertEquals("110***********0011", text(R.id.add_bank_usershenfenzhenghao));
		type(R.id.add_bank_number, "6228 4800 1234 5678 901");
		tap(R.id.add_bank_number_next);
		assertTrue(top() instanceof BankMessageWriteActivity);

		// Pressing the city field before any province is chosen only shows a toast.
		press(R.id.bank_message_city, "市");
		assertEquals("请先选择省份", toast());
		press(R.id.bank_message_province, "省");
		String first = text(R.id.bank_message_province);
		// The province popup is found through the bank_name wheel id as well.
		pickNext(R.id.bank_name);
		String province = text(R.id.bank_message_province);
		assertFalse(province.equals(first));
		press(R.id.bank_message_city, "市");
		String city = text(R.id.bank_message_city);
		assertFalse(city.isEmpty());
		press(R.id.bank_message_countyorflag, "县、旗");
		String county = text(R.id.bank_message_countyorflag);
		assertFalse(county.isEmpty());
		press(R.id.bank_message_next, "请选择银行");
		// One step down the bank wheel lands on 中国农业银行.
		pickNext(R.id.bank_name);
		assertEquals("中国农业银行", text(R.id.bank_message_next));
		type(R.id.bank_message_kaihuhangzhihang, "朝阳支行");
		tap(R.id.bank_message_OK);
		await(() -> top() instanceof BankListActivity);
		// The toast names the last four digits of the typed number, 8901; the spaces in the typed
		// number do not count.
		assertEquals("银行卡添加成功（尾号8901）", toast());
		real(900);
		assertTrue(shown(), shown().contains("中国农业银行") && shown().contains("中国工商银行"));
		// The new card's row shows the picked region joined by single spaces, and the branch.
		assertTrue(shown(), shown().contains(province + " " + city + " " + county) && shown().contains("朝阳支行"));

		// Row 1 is the new card. Tapping it keeps BankListActivity on top and opens a dialog whose
		// ok button reads 解绑.
		item(R.id.bank_list_listView, 1, BankListActivity.class);
		assertEquals("解绑", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.ok)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		await(() -> "银行卡已删除".equals(toast()));
		assertEquals(1, ((ListView) view(R.id.bank_list_listView)).getAdapter().getCount());
		// The server must confirm the delete too: only the original 中国工商银行 card remains.
		kjkj.zhaocai.wealth.bean.User user = app.getLoginUser();
		kjkj.zhaocai.wealth.bean.Group<kjkj.zhaocai.wealth.bean.MyBankCard> cards = api()
				.getMyBankCard(user.getMemberid(), user.getToken(), 1).getResultData();
		assertEquals(1, cards.size());
		assertEquals("中国工商银行", cards.get(0).getBankname());
	}

	@Test
	public void couponsInThreeTabsAreUsedAndDeleted() throws Exception {
		openMyAccount();
		pressGuarded(R.id.myzhaocai_huodongzhongxin, "活动中心");
		await(() -> top() instanceof YouHuiQuanActivity);
		real(900);
		GridView grid = (GridView) view(R.id.you_huiquan);
		// The first tab starts with three coupons: the 1.5% coupon and two cash coupons.
		assertEquals(3, grid.getAdapter().getCount());
		// position fails the test when the title is absent, so this call alone asserts the 1.5%
		// coupon is listed.
		position(grid, "1.5%加息券");
		int i = position(grid, "20元红包");
		// Runs the grid's item click with a fresh view for that position, as a tap would.
		grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
		assertEquals("您确定要使用红包么？", dialogText(R.id.dialog_message));
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		await(() -> "20元红包已转入账户余额".equals(toast()));
		// The 20 yuan coupon raises the balance from 50000 to 50020.
		assertEquals(50020, server.balance(PHONE), 0.001);

		i = position(grid, "50元红包");
		// a long press, held and let go: only the delete dialog opens
		View cell = grid.getChildAt(i - grid.getFirstVisiblePosition());
		float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// A down, a 1000 ms hold, then an up at the same point with no move: the test expects only
		// the delete dialog to open.
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		Host.settle(1000);
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y, 0));
		Host.settle(100);
		assertEquals("您确定要删除红包么？", dialogText(R.id.dialog_message));
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		await(() -> "删除成功".equals(toast()));
		// withText returns null once no view in the grid shows that title.
		assertNull(Host.withText(grid, "50元红包"));

		// The usable tab now holds only the 1.5% coupon. The used tab shows the 20元红包 and not that
		// coupon, and the expired tab shows its empty hint.
		tap(R.id.you_keshiyong);
		real(900);
		assertEquals(1, grid.getAdapter().getCount());
		position(grid, "1.5%加息券");
		tap(R.id.you_yishiyong);
		real(900);
		assertTrue(shown(), shown().contains("20元红包") && !shown().contains("1.5%加息券"));
		tap(R.id.you_yiguoqi);
		real(900);
		assertEquals("没有已过期优惠券", text(R.id.you_tishi));
	}

	/** The position of the coupon with this title in the grid. */
	private static int position(GridView grid, String title) {
		// Each item's view is built from the adapter instead of read from the on-screen children,
		// so items scrolled out of view are found too; the first match wins.
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			if (((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.gridview_title)).getText().toString()
					.equals(title))
				return i;
		throw new AssertionError(title);
	}
}
