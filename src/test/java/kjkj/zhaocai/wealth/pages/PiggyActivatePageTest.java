/*
 * Drives the piggy-bank page inside a Robolectric PageAgent against a WealthServer started for
 * each test, whose url goes into the zhaocai.server property before the agent is built. setUp logs
 * the demo user in directly through HttpRequest, so the page opens with a user token already in
 * App. The test opens a bare Opener page, starts the piggy page from it for a result, and then
 * checks views, toasts and the server's balance. Server answers arrive later, so each check that
 * depends on them waits in until, which moves app time forward through Host.settle in small steps.
 * The helpers open, text, until and login are static and package-visible, and WebViewPageTest
 * reuses them.
 */
package kjkj.zhaocai.wealth.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Method;

import kjkj.zhaocai.stub.WealthServer;
import kjkj.zhaocai.wealth.App;
import kjkj.zhaocai.wealth.Host;
import kjkj.zhaocai.wealth.PageAgent;
import kjkj.zhaocai.wealth.PageIntent;
import kjkj.zhaocai.wealth.PageSingle;
import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.UserData;
import kjkj.zhaocai.wealth.object.HttpRequest;
import kjkj.zhaocai.wealth.object.SafeEncode;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The piggy-bank activation and transfer-in page run in PageAgent against the local server: first
 * activation with a chosen term, a wrong pay password refused, then a transfer-in (renewal).
 */
@RunWith(RobolectricTestRunner.class)
public class PiggyActivatePageTest {

	WealthServer server;
	PageAgent agent;

	@Before
	public void setUp() throws Exception {
		server = new WealthServer().start(0);
		// Set before the activity is built so that the app's requests reach this server; tearDown
		// clears it so that a later test does not inherit this url.
		System.setProperty("zhaocai.server", server.url());
		agent = Robolectric.buildActivity(PageAgent.class).setup().get();
		Host.settle(300);
		// Needs the built agent, because the token is stored on its Application.
		login(agent, server);
	}

	@After
	public void tearDown() {
		System.clearProperty("zhaocai.server");
		server.stop();
	}

	@Test
	public void activatesWithTheChosenTermThenTransfersIn() throws Exception {
		// Opener only records what the piggy page returns, so the test can check the result code
		// and the close flag.
		Opener opener = open(agent, Opener.class, null);
		// Extra 0 gives the first activation, with a term to choose and the 1000 minimum;
		// openPiggy(opener, 2) below gives the transfer-in.
		PiggyActivatePage page = openPiggy(opener, 0);
		assertEquals("激活存钱罐", text(page, R.id.appTitle));
		assertEquals("30天", text(page, R.id.pigShowTime));
		assertEquals("6.00%", text(page, R.id.pigShowLilv));
		assertEquals("可用余额: 50000.00元", text(page, R.id.pigYue));

		// the second term of the server's table
		page.selectTime(page.datalist.get(1));
		// Picking a term refreshes the shown term and rate only once app time has passed, so the
		// check waits for the new text.
		until(() -> text(page, R.id.pigShowTime).equals("90天"));
		assertEquals("90天", text(page, R.id.pigShowTime));
		assertEquals("7.50%", text(page, R.id.pigShowLilv));

		// below the minimum: refused before any request
		enter(page, "500", "123456");
		// The minimum is checked locally, so the toast is already there without settling and
		// without a confirm dialog.
		page.findViewById(R.id.nextBttn).performClick();
		assertEquals("转入金额不能少于1000元", ShadowToast.getTextOfLatestToast());

		// wrong pay password: the server refuses, nothing is taken
		enter(page, "2000", "654321");
		confirm(page);
		until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("交易密码"));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("交易密码"));
		assertEquals(50000, server.balance(WealthServer.DEMO_PHONE), 0.001);
		assertSame(page, top(agent));

		enter(page, "2000", WealthServer.DEMO_PAYPASSWORD);
		confirm(page);
		// A successful request closes the page, and the opener comes back on top: 50000 - 2000 =
		// 48000.
		until(() -> top(agent) == opener);
		assertEquals(48000, server.balance(WealthServer.DEMO_PHONE), 0.001);
		assertSame(opener, top(agent));
		assertEquals(PageSingle.RESULT_OK, opener.resultCode);
		assertTrue(opener.data.getBoolean("close"));

		// transfer in: no term to choose and no minimum
		PiggyActivatePage renew = openPiggy(opener, 2);
		assertEquals("存钱罐转入", text(renew, R.id.appTitle));
		assertEquals(View.GONE, renew.findViewById(R.id.is_first_iv).getVisibility());
		// the user's own term and rate, not the first of the table
		assertEquals("90天", text(renew, R.id.pigShowTime));
		assertEquals("7.50%", text(renew, R.id.pigShowLilv));
		enter(renew, "500", WealthServer.DEMO_PAYPASSWORD);
		confirm(renew);
		until(() -> top(agent) == opener);
		// 48000 - 500 = 47500, so the 500 that first activation refused is accepted on a
		// transfer-in.
		assertEquals(47500, server.balance(WealthServer.DEMO_PHONE), 0.001);
		assertSame(opener, top(agent));
	}

	PiggyActivatePage openPiggy(Opener opener, int isActivate) throws Exception {
		PageIntent intent = new PageIntent(opener, PiggyActivatePage.class);
		Bundle extras = new Bundle();
		extras.putInt("is_activate", isActivate);
		extras.putString("detail_url", server.url() + "/web/piggy.html");
		intent.setExtras(extras);
		// Opener.onPagementResult does not check request code 5.
		opener.startPagementForResult(intent, 5);
		Host.settle(300);
		PiggyActivatePage page = (PiggyActivatePage) top(agent);
		// pigYue is filled from the server's answer, so non-empty text means the page has loaded.
		until(() -> text(page, R.id.pigYue).length() > 0);
		return page;
	}

	static void enter(PiggyActivatePage page, String amount, String payPassword) {
		((EditText) page.findViewById(R.id.pigIncom)).setText(amount);
		((EditText) page.findViewById(R.id.pay_pswd_edit)).setText(payPassword);
	}

	/** next, then the confirm dialog's button, letting each request answer */
	static void confirm(PiggyActivatePage page) throws Exception {
		page.findViewById(R.id.nextBttn).performClick();
		// The dialog's view with id negative is the one this test uses to confirm.
		View sure = page.twoDialog.findViewById(R.id.negative);
		until(() -> sure.isShown());
		sure.performClick();
		Host.settle(100);
	}

	interface Condition {
		boolean holds() throws Exception;
	}

	/** Lets the app's time pass until the condition holds (the local server answers), at most a few seconds. */
	static void until(Condition c) throws Exception {
		// Runs at most 400 steps of Host.settle(50). If the condition never holds, the loop just
		// ends and the caller's next assertion reports the failure.
		for (int i = 0; i < 400 && !c.holds(); i++) {
			Host.settle(50);
		}
	}

	static String text(PageSingle page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/** The page on top of PageAgent's stack. */
	static PageSingle top(PageAgent agent) throws Exception {
		// getDeclaredMethod finds the method on PageAgent whatever its access, and setAccessible
		// lets the test call it.
		Method m = PageAgent.class.getDeclaredMethod("getTopInstance");
		m.setAccessible(true);
		return (PageSingle) m.invoke(agent);
	}

	@SuppressWarnings("unchecked")
	static <T extends PageSingle> T open(PageAgent agent, Class<T> page, Bundle extras) throws Exception {
		PageIntent intent = new PageIntent(agent, page);
		intent.setExtras(extras);
		agent.startPagement(intent);
		Host.settle(500);
		return (T) top(agent);
	}

	/** Logs the demo user in the way LoginPage does and keeps the token in App. */
	static void login(PageAgent agent, WealthServer server) throws Exception {
		// A one-element array, so the anonymous listener can store the response.
		final String[] answer = new String[1];
		JSONObject obj = new JSONObject();
		obj.put("membername", WealthServer.DEMO_PHONE);
		obj.put("password", WealthServer.DEMO_PASSWORD);
		HttpRequest.getInstance().executePost(true, "http://zc-server.example/index.php?m=newmember&a=phonelogin", obj,
				new HttpRequest.ResultListener() {
					@Override
					public void onRightResult(String response) {
						answer[0] = response;
					}

					@Override
					public void onErrorResult(String errorMsg) {
					}
				});
		// An error answer leaves answer[0] null, and the parsing below then fails the test.
		for (int i = 0; i < 40 && answer[0] == null; i++) {
			Host.settle(100);
		}
		// The response carries the user fields encoded in its safejson string, which
		// SafeEncode.decodeZhaocai turns back into JSON.
		JSONObject json = new JSONObject(SafeEncode.decodeZhaocai(new JSONObject(answer[0]).getString("safejson")));
		((App) agent.getApplication()).setUserToken(new UserData(json.getString("memberid"), json.getString("token"),
				json.getString("name"), 0, "", "", json.getString("idcard"), "", "", json.getString("phone"), "", 1, 0));
		Host.settle(300);
	}

	public static class Opener extends PageSingle {
		int resultCode;
		Bundle data;

		@Override
		public void onPagementResult(int requestCode, int resultCode, Bundle data) {
			this.resultCode = resultCode;
			this.data = data;
		}
	}
}
