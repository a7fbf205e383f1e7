package kjkj.zhaocai.wealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;

import cn.jpush.android.api.JPushInterface;

import kjkj.zhaocai.stub.WealthServer;
import kjkj.zhaocai.wealth.pages.ExperienceDetailPage;
import kjkj.zhaocai.wealth.pages.GestureUnLockDialog;
import kjkj.zhaocai.wealth.pages.HuiZiDanPage;
import kjkj.zhaocai.wealth.pages.LoginPage;
import kjkj.zhaocai.wealth.pages.PtoDetailsPage;
import kjkj.zhaocai.wealth.pages.WebViewPage;
import kjkj.zhaocai.wealth.tools.AppLoader;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Program A's start against the server replacement: push messages in the launch intent, the
 * update check with the APK download, and the splash picture and gesture password that Appstart
 * hands over on every return to the app.
 */
@RunWith(RobolectricTestRunner.class)
public class PageAgentJobsTest {

	WealthServer server;
	ActivityController<PageAgent> controller;
	PageAgent agent;
	App app;

	@Before
	public void setUp() throws Exception {
		// the APK goes to external storage (unmounted it would land in the working directory)
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		server = new WealthServer().start(0);
		System.setProperty("zhaocai.server", server.url());
		app = (App) RuntimeEnvironment.getApplication();
		app.setFirstStart(false);
	}

	@After
	public void tearDown() {
		System.clearProperty("zhaocai.server");
		server.stop();
	}

	@Test
	public void eachPushKindOpensItsPageOrDialog() throws Exception {
		String web = "http://api.example//web/notice.html";
		// push extras, alert | page on top, text shown (page or dialog), browser opened with
		Object[][] rows = {
				{ "{}", "系统维护通知", MainGroup.class, "系统维护通知", null },
				{ "{\"kindid\":\"0\",\"content\":\"到账通知\"}", "到账通知", MainGroup.class, null, null },
				{ "{\"kindid\":\"3\",\"needconfirmornot\":\"0\",\"jumpornot\":\"0\",\"content\":\"平台公告\",\"idorurl\":\""
						+ web + "\"}", "", WebViewPage.class, "平台公告", null },
				{ "{\"kindid\":\"3\",\"needconfirmornot\":\"0\",\"jumpornot\":\"1\",\"content\":\"平台公告\",\"idorurl\":\""
						+ web + "\"}", "", MainGroup.class, null, web },
				{ "{\"kindid\":\"4\",\"content\":\"新品上线\",\"idorurl\":\"" + server.productId("优选理财 90天") + "\"}", "",
						PtoDetailsPage.class, "优选理财 90天", null },
				{ "{\"kindid\":\"7\",\"content\":\"体验金\",\"idorurl\":\"" + server.productId("福利体验标") + "\"}", "",
						ExperienceDetailPage.class, "福利体验标", null },
				{ "{\"kindid\":\"2\",\"content\":\"回执\",\"idorurl\":\"" + server.lastRecord(WealthServer.DEMO_PHONE) + "\"}",
						"", LoginPage.class, null, null },
		};
		for (Object[] row : rows) {
			String what = (String) row[0];
			launch(push(what, (String) row[1]));
			Host.settle(600);
			assertSame(what, row[2], agent.getTopInstance().getClass());
			if (row[3] != null) {
				final String text = (String) row[3];
				until(() -> shown(text));
				assertTrue(what + " shows " + text + " in " + Host.texts(root()), shown(text));
			}
			Intent browser = shadowOf(agent).getNextStartedActivity();
			assertEquals(what, row[4], browser == null ? null : browser.getDataString());
			if (row[3] == null) {
				Dialog d = ShadowDialog.getLatestDialog();
				assertFalse(what, d != null && d.isShowing());
			}
			closeDialog();
			controller.pause();
		}

		// the receipt waits for the login, then opens
		login();
		assertTrue(agent.getTopInstance() instanceof HuiZiDanPage);
		TextView receipt = (TextView) agent.getTopInstance().findViewById(R.id.appTitle);
		until(() -> receipt.getText().length() > 0);
		// the record's kind names it ("回执单" alone: no such record)
		assertTrue(receipt.getText().toString(), receipt.getText().toString().matches(".+回执单"));

		// logged in: a link that needs the login opens in the browser with the user's token
		launch(push("{\"kindid\":\"3\",\"needconfirmornot\":\"1\",\"jumpornot\":\"1\",\"idorurl\":\"" + web + "?id=3\"}", ""));
		Host.settle(300);
		assertEquals(web + "?id=3&token=" + app.getUserData().getUserToken(),
				shadowOf(agent).getNextStartedActivity().getDataString());
	}

	@Test
	public void aHigherServerVersionOffersTheUpdateAndDownloadsIt() throws Exception {
		launch(null);
		Host.settle(1200);
		assertNull(Host.withText(root(), "检测到新版本，是否更新?"));
		controller.pause();

		server.setLatestVersion(2);
		launch(null);
		until(() -> Host.withText(root(), "检测到新版本，是否更新?") != null);
		Host.withText(root(), "确定").performClick();
		// the download runs with its progress dialog up
		assertNotNull(Host.withText(root(), "取消下载"));
		File zip = new File(Environment.getExternalStorageDirectory(), "zhaocai/zip");
		until(() -> Host.withText(root(), "取消下载") == null);
		// downloaded in full, then dropped: not signed like the app, so nothing is installed
		assertNull(Host.withText(root(), "取消下载"));
		assertTrue(zip.isDirectory());
		assertEquals(0, zip.list().length);
		assertNull(shadowOf(agent).getNextStartedActivity());
	}

	@Test
	public void anApkSentWithoutItsLengthDownloadsInFull() throws Exception {
		// a server that streams the APK chunked, without Content-Length
		final byte[] apk = new byte[70 * 1024];
		HttpServer chunked = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		chunked.createContext("/", ex -> {
			ex.sendResponseHeaders(200, 0);
			ex.getResponseBody().write(apk);
			ex.close();
		});
		chunked.start();
		System.setProperty("zhaocai.server", "http://127.0.0.1:" + chunked.getAddress().getPort());
		final String[] done = new String[1];
		AppLoader loader = new AppLoader("http://update.example/download/zhaocai.apk", new AppLoader.OnLoaderListener() {
			public void onComplete(String apkPath) {
				done[0] = apkPath;
			}
			public void onProgress(float progress) {
			}
			public void onBreakDown() {
			}
		});
		loader.start();
		try {
			until(() -> done[0] != null);
		} finally {
			loader.cancleTask();
			chunked.stop(0);
		}
		assertNotNull(done[0]);
		assertEquals(apk.length, new File(done[0]).length());
	}

	@Test
	public void splashPictureAndGesturePasswordComeFromAppstart() throws Exception {
		launch(null);
		Host.settle(1200);
		agent.getTopInstance().findViewById(R.id.menuThird).performClick();
		Host.settle(300);
		login();
		assertEquals("", app.getGesturePassword());

		// set on another phone: back in the app, Appstart hands it over with the splash picture
		server.setGesture(WealthServer.DEMO_PHONE, "0,4,8,5");
		controller.pause().resume();
		until(() -> app.getGesturePassword().length() > 0);
		assertEquals("0,4,8,5", app.getGesturePassword());
		assertEquals(server.url() + "/img/splash.png", new JSONObject(app.getLoadingJson()).getString("pic"));

		// the next start asks for the gesture and shows the server's splash picture
		launch(null);
		Host.settle(300);
		assertTrue(agent.getTopInstance() instanceof GestureUnLockDialog);
		until(() -> agent.loadingImage.getDrawable() != null);
		assertNotNull(agent.loadingImage.getDrawable());

		// turned off elsewhere: cleared here on the next return
		server.setGesture(WealthServer.DEMO_PHONE, "");
		controller.pause().resume();
		until(() -> app.getGesturePassword().length() == 0);
		assertEquals("", app.getGesturePassword());
	}

	interface Condition {
		boolean holds() throws Exception;
	}

	/** lets the app's time pass until the condition holds (requests answered), at most a few seconds */
	static void until(Condition c) throws Exception {
		for (int i = 0; i < 100 && !c.holds(); i++) {
			Host.settle(100);
		}
	}

	void launch(Bundle extras) {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		if (extras != null) {
			launch.putExtras(extras);
		}
		controller = Robolectric.buildActivity(PageAgent.class, launch).setup().visible();
		agent = controller.get();
	}

	static Bundle push(String extra, String alert) {
		Bundle b = new Bundle();
		b.putString(JPushInterface.EXTRA_EXTRA, extra);
		b.putString(JPushInterface.EXTRA_ALERT, alert);
		return b;
	}

	View root() {
		return agent.getWindow().getDecorView();
	}

	/** the text is on the top page or in the program's showing dialog */
	boolean shown(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		return Host.withText(agent.getTopInstance().decorView, text) != null
				|| d != null && d.isShowing() && Host.withText(d.getWindow().getDecorView(), text) != null;
	}

	void closeDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) {
			d.findViewById(R.id.sureBttn).performClick();
		}
	}

	/** the demo user logs in on the login page shown */
	void login() throws Exception {
		PageSingle page = agent.getTopInstance();
		((EditText) page.findViewById(R.id.phoneEdit)).setText(WealthServer.DEMO_PHONE);
		((EditText) page.findViewById(R.id.passwordEdit)).setText(WealthServer.DEMO_PASSWORD);
		page.findViewById(R.id.loginBttn).performClick();
		until(() -> agent.getTopInstance() != page);
		Host.settle(300);
	}
}
