package kjkj.zhaocai.wealth.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baofoo.sdk.vip.BaofooPayActivity;

import kjkj.zhaocai.stub.WealthServer;
import kjkj.zhaocai.wealth.Host;
import kjkj.zhaocai.wealth.MainGroup;
import kjkj.zhaocai.wealth.PageAgent;
import kjkj.zhaocai.wealth.PageSingle;
import kjkj.zhaocai.wealth.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Program A's money jobs, from the program's start against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class MoneyJobsTest {

	WealthServer server;
	PageAgent agent;

	@Before
	public void setUp() throws Exception {
		server = new WealthServer().start(0);
		System.setProperty("zhaocai.server", server.url());
	}

	@After
	public void tearDown() {
		System.clearProperty("zhaocai.server");
		server.stop();
	}

	@Test
	public void accountTab() throws Exception {
		GroupAccountPage account = openAccount();
		System.out.println(Host.texts(agent.getWindow().getDecorView()));
	}

	@Test
	public void rechargeBaofoo() throws Exception {
		openAccount();
		PageSingle chongzhi = open(R.id.recharge, ChongZhiPage.class);
		((EditText) chongzhi.findViewById(R.id.chongzhi_jine)).setText("500");
		((EditText) chongzhi.findViewById(R.id.pay_pswd_edit)).setText("123456");
		chongzhi.findViewById(R.id.next_step_btn).performClick();
		Host.settle(1500);
		PageSingle mode = Host.top(agent);
		System.out.println(mode + " " + Host.texts(mode.findViewById(R.id.next_step_btn).getRootView()));
		mode.findViewById(R.id.next_step_btn).performClick();
		Host.settle(3000);
		ShadowActivity.IntentForResult started = shadowOf(agent).getNextStartedActivityForResult();
		System.out.println(started.intent + " " + started.requestCode + " top " + Host.top(agent));
		pay(started, true);
		System.out.println("top " + Host.top(agent) + " " + server.balance(WealthServer.DEMO_PHONE));
		System.out.println(Host.texts(agent.getWindow().getDecorView()));
	}

	@Test
	public void rechargeBeifuFirstCard() throws Exception {
		openAccount();
		PageSingle mode = chongzhi("300");
		mode.findViewById(R.id.beifoo_tab).performClick();
		mode.findViewById(R.id.next_step_btn).performClick();
		Host.settle(2000);
		PageSingle extra = Host.top(agent);
		System.out.println(extra + " " + Host.texts(extra.findViewById(R.id.next_step_btn).getRootView()));
		extra.findViewById(R.id.select_bank_fl).performClick();
		((EditText) extra.findViewById(R.id.bankcard_edit)).setText("6228480012345678901");
		((EditText) extra.findViewById(R.id.phone_edit)).setText("13800000000");
		extra.findViewById(R.id.next_step_btn).performClick();
		Host.settle(500);
		PageSingle send = Host.top(agent);
		System.out.println(send);
		send.findViewById(R.id.sendcode_btn).performClick();
		Host.settle(1500);
		((EditText) send.findViewById(R.id.code_edit)).setText(server.smsCode("13800000000", "beifu"));
		((android.widget.CheckBox) send.findViewById(R.id.protoCheck)).setChecked(true);
		send.findViewById(R.id.zhifu_btn).performClick();
		Host.settle(1500);
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		System.out.println(Host.texts(d.getWindow().getDecorView()));
		d.findViewById(R.id.sureBttn).performClick();
		Host.settle(2500);
		System.out.println("top " + Host.top(agent) + " " + server.balance(WealthServer.DEMO_PHONE));
		System.out.println(Host.texts(agent.getWindow().getDecorView()));
	}

	@Test
	public void rechargeBaofooNewCard() throws Exception {
		server.removeCards(WealthServer.DEMO_PHONE);
		openAccount();
		PageSingle mode = chongzhi("200");
		mode.findViewById(R.id.next_step_btn).performClick();
		Host.settle(2000);
		PageSingle extra = Host.top(agent);
		System.out.println(extra + " " + Host.texts(extra.findViewById(R.id.next_step_btn).getRootView()));
		extra.findViewById(R.id.select_bank_fl).performClick();
		((EditText) extra.findViewById(R.id.bankcard_edit)).setText("6228480012345678901");
		((EditText) extra.findViewById(R.id.phone_edit)).setText("13800000000");
		extra.findViewById(R.id.next_step_btn).performClick();
		Host.settle(2000);
		ShadowActivity.IntentForResult started = shadowOf(agent).getNextStartedActivityForResult();
		System.out.println(started.intent + " " + started.requestCode + " top " + Host.top(agent));
		pay(started, false);
		System.out.println("unpaid top " + Host.top(agent) + " " + server.balance(WealthServer.DEMO_PHONE));
		extra.findViewById(R.id.next_step_btn).performClick();
		Host.settle(2000);
		started = shadowOf(agent).getNextStartedActivityForResult();
		pay(started, true);
		System.out.println("top " + Host.top(agent) + " " + server.balance(WealthServer.DEMO_PHONE));
		System.out.println(Host.texts(agent.getWindow().getDecorView()));
	}

	@Test
	public void rechargeBaofooOld() throws Exception {
		server.setBaofooVariant(0);
		openAccount();
		PageSingle mode = chongzhi("200");
		mode.findViewById(R.id.next_step_btn).performClick();
		Host.settle(2000);
		ShadowActivity.IntentForResult started = shadowOf(agent).getNextStartedActivityForResult();
		System.out.println(started.intent + " " + started.requestCode + " top " + Host.top(agent)+" "+started.intent.getExtras());
		pay(started, true);
		System.out.println("top " + Host.top(agent) + " " + server.balance(WealthServer.DEMO_PHONE));
		System.out.println(org.robolectric.shadows.ShadowDialog.getLatestDialog());
		System.out.println(Host.texts(agent.getWindow().getDecorView()));
	}

	@Test
	public void withdraw() throws Exception {
		openAccount();
		PageSingle tixian = open(R.id.withdrawals, TiXianPage.class);
		Host.settle(1000);
		System.out.println(Host.texts(tixian.findViewById(R.id.sureBttn).getRootView()));
		((EditText) tixian.findViewById(R.id.moneyEdit)).setText("60000");
		tixian.findViewById(R.id.sureBttn).performClick();
		System.out.println(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		((EditText) tixian.findViewById(R.id.moneyEdit)).setText("1000");
		PageSingle next = open(R.id.sureBttn, TiXianNextPage.class);
		((EditText) next.findViewById(R.id.pay_pswd_edit)).setText(WealthServer.DEMO_PAYPASSWORD);
		next.findViewById(R.id.sureBttn).performClick();
		Host.settle(1500);
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		System.out.println(Host.texts(d.getWindow().getDecorView()));
		d.findViewById(R.id.sureBttn).performClick();
		Host.settle(2500);
		System.out.println("top " + Host.top(agent) + " " + server.balance(WealthServer.DEMO_PHONE));
		System.out.println(Host.texts(agent.getWindow().getDecorView()));
	}

	@Test
	public void statementAndReceipt() throws Exception {
		openAccount();
		rechargeWithCardOnFile("500");
		PageSingle mingxi = open(R.id.fundDetails, ZiJinMingXiPage.class);
		Host.settle(1000);
		System.out.println(Host.texts(mingxi.findViewById(R.id.listView)));
		android.content.Intent push = new android.content.Intent();
		push.putExtra(cn.jpush.android.api.JPushInterface.EXTRA_EXTRA, "{\"kindid\":\"2\",\"content\":\"充值到账\",\"idorurl\":\""
				+ server.lastRecord(WealthServer.DEMO_PHONE) + "\"}");
		agent.onNewIntent(push);
		Host.settle(1500);
		PageSingle receipt = Host.top(agent);
		System.out.println(receipt + " " + Host.texts(receipt.findViewById(R.id.appTitle).getRootView()));
	}

	/** Recharges this amount through the Baofoo card on file, paid, and comes back to the account tab. */
	private void rechargeWithCardOnFile(String amount) throws Exception {
		PageSingle mode = chongzhi(amount);
		mode.findViewById(R.id.next_step_btn).performClick();
		Host.settle(2500);
		pay(shadowOf(agent).getNextStartedActivityForResult(), true);
	}

	/** Opens recharge from the account tab, asks for this amount with the pay password and returns the pay mode page. */
	private PageSingle chongzhi(String amount) throws Exception {
		PageSingle chongzhi = open(R.id.recharge, ChongZhiPage.class);
		((EditText) chongzhi.findViewById(R.id.chongzhi_jine)).setText(amount);
		((EditText) chongzhi.findViewById(R.id.pay_pswd_edit)).setText(WealthServer.DEMO_PAYPASSWORD);
		chongzhi.findViewById(R.id.next_step_btn).performClick();
		Host.settle(1500);
		return Host.top(agent);
	}

	/** Plays the pay screen (paid or not) and the gateway's notice to the server, and hands the result back to the program. */
	private void pay(ShadowActivity.IntentForResult started, boolean paid) throws Exception {
		BaofooPayActivity.setPaid(paid);
		Activity screen = Robolectric.buildActivity(BaofooPayActivity.class, started.intent).setup().get();
		if (paid) {
			server.notifyPaid(started.intent.getStringExtra("PAY_TOKEN"));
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

	/** Starts Program A, opens the account tab and logs the demo user in on the login page it shows. */
	private GroupAccountPage openAccount() throws Exception {
		agent = Host.launchA(true);
		MainGroup main = (MainGroup) Host.top(agent);
		main.findViewById(R.id.menuSecond).performClick();
		Host.settle(300);
		View root = agent.getWindow().getDecorView();
		((EditText) root.findViewById(R.id.phoneEdit)).setText(WealthServer.DEMO_PHONE);
		((EditText) root.findViewById(R.id.passwordEdit)).setText(WealthServer.DEMO_PASSWORD);
		root.findViewById(R.id.loginBttn).performClick();
		Host.settle(2500);
		return null;
	}
}
