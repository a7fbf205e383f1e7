/*
 * Opens WebViewPage and a PageUMSingle subclass in a PageAgent against a local WealthServer,
 * reusing PiggyActivatePageTest's open, text, until and login helpers.
 * UMSocialService.setNextShare sets the platform the next share finishes on; with none set, a
 * share does not finish and no toast appears. tearDown resets it to null so that a platform set
 * here does not carry into the next test. SharePage records the last message its page receives,
 * which is how the test sees the announcement after the server report.
 */
package kjkj.zhaocai.wealth.pages;

import static kjkj.zhaocai.wealth.pages.PiggyActivatePageTest.open;
import static kjkj.zhaocai.wealth.pages.PiggyActivatePageTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

import kjkj.zhaocai.stub.WealthServer;
import kjkj.zhaocai.wealth.App;
import kjkj.zhaocai.wealth.Host;
import kjkj.zhaocai.wealth.PageAgent;
import kjkj.zhaocai.wealth.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * WebViewPage opened through PageAgent (title, url through the zhaocai.server setting, share
 * button), and PageUMSingle's share: only a finished share counts, and only a red-envelope share is
 * reported to the server and announced to the pages (App.MESSAGE_UM_SHARED).
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewPageTest {

	WealthServer server;
	PageAgent agent;

	@Before
	public void setUp() throws Exception {
		server = new WealthServer().start(0);
		System.setProperty("zhaocai.server", server.url());
		agent = Robolectric.buildActivity(PageAgent.class).setup().get();
		Host.settle(300);
	}

	@After
	public void tearDown() {
		UMSocialService.setNextShare(null);
		System.clearProperty("zhaocai.server");
		server.stop();
	}

	@Test
	public void showsTheTitleAndLoadsTheUrlFromTheSetServer() throws Exception {
		Bundle extras = new Bundle();
		extras.putString("title", "奖励规则");
		// The assertion below expects everything before /web/rules.html to be replaced by
		// server.url(), and the double slash to become a single one.
		extras.putString("url", "http://api.example//web/rules.html");
		extras.putBoolean("isShare", false);
		WebViewPage page = open(agent, WebViewPage.class, extras);

		assertEquals("奖励规则", text(page, R.id.appTitle));
		WebView webView = (WebView) page.findViewById(R.id.webWebview);
		assertEquals(server.url() + "/web/rules.html", shadowOf(webView).getLastLoadedUrl());
		// With isShare false, the share button stays hidden.
		assertEquals(View.GONE, page.findViewById(R.id.appBttn).getVisibility());
	}

	@Test
	public void takesTheTitleFromNameAndSharesOnlyWhenTheShareGoesThrough() throws Exception {
		Bundle extras = new Bundle();
		extras.putString("name", "新春理财节");
		extras.putString("url", "http://api.example//web/event.html");
		extras.putBoolean("isShare", true);
		WebViewPage page = open(agent, WebViewPage.class, extras);
		assertEquals("新春理财节", text(page, R.id.appTitle));

		View share = page.findViewById(R.id.appBttn);
		assertEquals(View.VISIBLE, share.getVisibility());
		// No next share is set yet, so this share does not finish and no toast is shown.
		share.performClick();
		assertNull(ShadowToast.getTextOfLatestToast());

		UMSocialService.setNextShare(SHARE_MEDIA.WEIXIN);
		share.performClick();
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void onlyASharedEnvelopeIsReportedAndAnnounced() throws Exception {
		// Logs the demo user in, because the red-envelope share below is reported to the server.
		PiggyActivatePageTest.login(agent, server);
		SharePage page = open(agent, SharePage.class, null);

		// cancelled: nothing happens
		page.UMSharedInterface(1, 7, true);
		Host.settle(500);
		assertEquals(0, page.message);
		assertNull(ShadowToast.getTextOfLatestToast());

		// a product shared: said, not reported
		UMSocialService.setNextShare(SHARE_MEDIA.QQ);
		page.UMSharedInterface(4, 7, false);
		Host.settle(500);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, page.message);

		// a red envelope shared: the server records it, then the pages hear of it
		UMSocialService.setNextShare(SHARE_MEDIA.WEIXIN_CIRCLE);
		page.UMSharedInterface(1, 7, true);
		// The report goes to the server first and the announcement comes only after its answer, so
		// the check waits for the message to change.
		PiggyActivatePageTest.until(() -> page.message != 0);
		assertEquals(App.MESSAGE_UM_SHARED, page.message);
	}

	/**
	 * Keeps the last message passed to onMessage. It stays 0 until the pages are told of a share.
	 */
	public static class SharePage extends PageUMSingle {
		int message;

		@Override
		public void onMessage(int message) {
			this.message = message;
		}
	}
}
