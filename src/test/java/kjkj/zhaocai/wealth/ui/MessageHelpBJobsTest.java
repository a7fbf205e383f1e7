/*
 * Drives the app's message and help pages under Robolectric and checks what each screen shows
 * against the test server, read back through api() and server. Each test starts with
 * launchLoggedIn, then taps through pages and inspects the page on top. Helpers build the inputs a
 * tap cannot give: swipeDelete plays a swipe gesture, push delivers a JPush-style intent, and
 * serverMessages reads the account list straight from the server. The share result set on
 * UMSocialService is cleared after every test, so one test's setting never reaches the next.
 */
package kjkj.zhaocai.wealth.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.android.library.page.PageIntent;
import com.android.library.page.PageSingle;

import cn.jpush.android.api.JPushInterface;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

import kjkj.zhaocai.wealth.Host;
import kjkj.zhaocai.wealth.Preferences;
import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.fragment.InZhaocaiFragment;
import kjkj.zhaocai.wealth.fragment.InfoTransferFragment1;
import kjkj.zhaocai.wealth.fragment.MoreFragment;
import kjkj.zhaocai.wealth.fragment.TodayFragment1;
import kjkj.zhaocai.wealth.ui.insurance.InsuranceInfoActivity;
import kjkj.zhaocai.wealth.jpush.JpushInfoActivity;
import kjkj.zhaocai.wealth.ui.helpcenter.HelpActivity;
import kjkj.zhaocai.wealth.ui.helpcenter.HelpCenterActivity;
import kjkj.zhaocai.wealth.ui.more.AboutUsActivity;
import kjkj.zhaocai.wealth.ui.more.FeedBackActivity;
import kjkj.zhaocai.wealth.ui.more.MoveInZhaocaiActivity;
import kjkj.zhaocai.wealth.ui.more.QuestionActivity;
import kjkj.zhaocai.wealth.ui.more.VersionInfoActivity;
import kjkj.zhaocai.wealth.ui.myzhaocai.HuiZiDanActivity;
import kjkj.zhaocai.wealth.ui.purchase.MarketInformationActivity;
import kjkj.zhaocai.wealth.ui.purchase.PtoPInformationActivity;
import kjkj.zhaocai.wealth.ui.purchase.TeamInformationActivity;
import kjkj.zhaocai.wealth.ui.umshared.SingleShareActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Program B's message and help jobs from its start against the server replacement: the account
 * messages under the "today" tab (list, receipt, swipe-delete), push messages, and the pages of
 * the "more" menu (走进招财, survey, help centre, feedback, about with the update check, share, the
 * 体验金 panel).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class MessageHelpBJobsTest extends ProgramBJobs {

	/**
	 * Runs after each test, because the share test sets a next share medium on UMSocialService
	 * through a static call, and that setting would otherwise carry into later tests.
	 */
	@After
	public void noShare() {
		UMSocialService.setNextShare(null);
	}

	/** Swipes a row of a swipe-menu list to the left and taps its first menu button. */
	private static void swipeDelete(ListView list, int position) throws Exception {
		// getChildAt takes an index among the visible children, so the adapter position is offset
		// by the first visible one; for example, position 3 with position 2 at the top is child 1.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		// The gesture starts 20 px inside the list's right edge at the row's vertical middle, so
		// every event lands on the same row.
		float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() - 20;
		long t = SystemClock.uptimeMillis();
		// There are four events: down, a 60 px move that starts the drag, a move to 400 px left of
		// the start, and up at that same point.
		float[] xs = { x, x - 60, x - 400, x - 400 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < xs.length; i++) {
			// All events share downTime t, as one gesture needs, and eventTime steps by 50 ms, so
			// the up event comes at t + 150.
			MotionEvent e = MotionEvent.obtain(t, t + i * 50, actions[i], xs[i], y, 0);
			list.dispatchTouchEvent(e);
			e.recycle();
		}
		Host.settle(100);
		// Child 1 of the row is taken as its swipe menu, and the menu counts as open once its left
		// edge has moved inside the list's width.
		View menu = ((ViewGroup) row).getChildAt(1);
		assertTrue("menu opened", menu.getLeft() < list.getWidth());
		((ViewGroup) menu).getChildAt(0).performClick();
	}

	/** The account-change messages the server keeps for the demo user, newest first. */
	private java.util.List<String> serverMessages() throws Exception {
		// Uses the logged-in member's id and token, bypassing the UI, so a test can confirm a
		// delete reached the server and not only the adapter.
		kjkj.zhaocai.wealth.bean.User user = app.getLoginUser();
		java.util.List<String> l = new java.util.ArrayList<String>();
		for (kjkj.zhaocai.wealth.bean.TodayInfo m : api().getTodayInfo(user.getMemberid(), user.getToken(), 0).getAccount_list())
			l.add(m.getTitle());
		return l;
	}

	/**
	 * Buys through the API so the server holds one more account message. It then checks the unread
	 * count, the list, the receipt opened from a row, and a swipe delete both on screen and on the
	 * server. Last, opening product news must clear its unread marks.
	 */
	@Test
	public void accountMessagesShowTheirReceiptAndAreSwipedAway() throws Exception {
		launchLoggedIn();
		// a purchase leaves a message and its fund record
		kjkj.zhaocai.wealth.bean.User user = app.getLoginUser();
		// The test goes on only if the purchase returns success 2; this purchase becomes the
		// fourth account message.
		assertEquals(2, api().getZhaocaiResult(user.getMemberid(), user.getToken(), 1,
				String.valueOf(server.productId("拼车理财 中行90天")), 0, kjkj.zhaocai.stub.WealthServer.DEMO_PAYPASSWORD, 2000, 1)
				.getSuccess());
		tap(R.id.rbToday);
		real(900);
		TodayFragment1 today = (TodayFragment1) shownChild((MainActivity) top());
		assertEquals("4", today.getToday_info_count_account().getText().toString()); // 3 seeded + the purchase, unread
		// product news: each product on sale, unread when first listed, read from then on
		ListView news = (ListView) view(R.id.listview_licai);
		assertEquals(String.valueOf(news.getAdapter().getCount()), today.getToday_info_count_licai().getText().toString());
		assertEquals(View.VISIBLE, news.getChildAt(0).findViewById(R.id.status).getVisibility());
		press(R.id.transfer_rl, "账户变动");
		assertEquals(InfoTransferFragment1.class, today.getdisplay());
		real(900);
		ListView list = (ListView) view(R.id.listview_transfer);
		// The purchase message must be among the four rows and must show its amount.
		assertEquals(4, list.getAdapter().getCount());
		assertTrue(shown(), shown().contains("您已成功购买拼车理财 中行90天 2000.00元"));

		// Row 0 is the newest message, the purchase, so its receipt page must show 2000.00.
		item(R.id.listview_transfer, 0, HuiZiDanActivity.class);
		assertEquals("申购回执单", text(R.id.top_layout_title));
		assertTrue(shown(), shown().contains("2000.00"));
		tap(R.id.top_layout_back);
		assertTrue(top() instanceof MainActivity);
		real(900); // the list reloads on coming back

		// Deleting row 0 removes the purchase message, so the server list must drop to three and
		// no longer contain its title.
		swipeDelete(list, 0);
		await(() -> "删除成功".equals(toast()));
		assertEquals(3, list.getAdapter().getCount());
		java.util.List<String> left = serverMessages();
		assertEquals(3, left.size());
		assertFalse(left.contains("您已成功购买拼车理财 中行90天 2000.00元"));
		// Opening the product-news tab marks its items read, so both the tab's count and the first
		// row's status mark turn invisible.
		tap(R.id.licai_rl);
		real(900);
		assertEquals(View.INVISIBLE, today.getToday_info_count_licai().getVisibility());
		assertEquals(View.INVISIBLE, ((ListView) view(R.id.listview_licai)).getChildAt(0).findViewById(R.id.status).getVisibility());
	}

	/**
	 * Empties the server's account list before the tab is first shown, so the page opens with its
	 * list hidden. A later purchase must then bring the list back after the activity is stopped
	 * and restarted.
	 */
	@Test
	public void accountMessagesShowAgainAfterTheListWasEmpty() throws Exception {
		launchLoggedIn();
		kjkj.zhaocai.wealth.bean.User user = app.getLoginUser();
		// Every message is deleted by its id, leaving the account list empty.
		for (kjkj.zhaocai.wealth.bean.TodayInfo m : api().getTodayInfo(user.getMemberid(), user.getToken(), 0).getAccount_list())
			api().getDeleteTodayInfo(user.getMemberid(), user.getToken(), m.getId(), 3, 0);
		tap(R.id.rbToday);
		press(R.id.transfer_rl, "账户变动");
		real(900);
		// The list container itself is GONE, not just an empty adapter.
		assertEquals(View.GONE, view(R.id.include_listview).getVisibility());
		// a purchase leaves a message, which the page lists when the user comes back to the app
		assertEquals(2, api().getZhaocaiResult(user.getMemberid(), user.getToken(), 1,
				String.valueOf(server.productId("拼车理财 中行90天")), 0, kjkj.zhaocai.stub.WealthServer.DEMO_PAYPASSWORD, 2000, 1)
				.getSuccess());
		// Going through pause, stop, restart and resume models the user leaving the app and coming
		// back; the test relies on that return to reload the list.
		controller.pause().stop();
		controller.restart().resume();
		real(900);
		assertEquals(View.VISIBLE, view(R.id.include_listview).getVisibility());
		// Only the one new purchase message is listed.
		assertEquals(1, ((ListView) view(R.id.listview_transfer)).getAdapter().getCount());
	}

	/** A push as JPush hands it to the app: the EXTRA_EXTRA JSON in an intent to PagesActivity. */
	private void push(String kindid, String content, String idorurl, String jumpornot, String needconfirmornot) throws Exception {
		// All five values are put as strings, jumpornot and needconfirmornot included.
		JSONObject extra = new JSONObject().put("kindid", kindid).put("content", content).put("idorurl", idorurl)
				.put("jumpornot", jumpornot).put("needconfirmornot", needconfirmornot);
		// newIntent hands the intent to the running PagesActivity through onNewIntent instead of
		// creating another one, which matches the singleTask launch mode checked in the test.
		controller.newIntent(new Intent(app, PagesActivity.class).putExtra(JPushInterface.EXTRA_EXTRA, extra.toString()));
		Host.settle(300);
	}

	/**
	 * For each push in the table, checks which page opens and the key extra it receives, or, for a
	 * link, the URL sent out with ACTION_VIEW. It then checks the older JpushInfoActivity panel.
	 */
	@Test
	public void pushMessagesOpenWhatTheyTellOf() throws Exception {
		launchLoggedIn();
		// a push opened while the app runs goes to this PagesActivity's onNewIntent, not to a second one
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, app.getPackageManager()
				.getActivityInfo(new ComponentName(app, PagesActivity.class), 0).launchMode);
		String token = app.getLoginUser().getToken();
		String team = String.valueOf(server.productId("拼车理财 中行90天"));
		String market = String.valueOf(server.productId("工银理财 定期宝63天"));
		String feibaoben = String.valueOf(server.productId("建行乾元 非保本182天"));
		String p2p = String.valueOf(server.productId("优选理财 30天"));
		String insurance = String.valueOf(server.productId("出行意外险"));
		// The receipt id is the last record the server holds for the test phone.
		String receipt = String.valueOf(server.lastRecord(PHONE));
		String web = server.url() + "/web/activity1.html?id=1";
		// kindid, idorurl, jumpornot, needconfirmornot, page opened (null: the browser), its key extra, expected
		Object[][] table = {
				{ "0", team, "", "", TeamInformationActivity.class, "productid", team },
				{ "1", market, "", "", MarketInformationActivity.class, "kindid", 0 },
				{ "2", receipt, "", "", HuiZiDanActivity.class, "caozuoid", receipt },
				{ "3", web, "0", "", WebViewActivity.class, "url", web },
				{ "3", web, "1", "0", null, null, web },
				{ "3", web, "1", "1", null, null, web + "&token=" + token },
				{ "4", p2p, "", "", PtoPInformationActivity.class, "productid", p2p },
				{ "5", feibaoben, "", "", MarketInformationActivity.class, "kindid", 4 },
				{ "6", insurance, "", "", InsuranceInfoActivity.class, "productid", insurance }, };
		// Each opened page is closed and given time to settle before the next push, so top()
		// reflects only the current row.
		for (Object[] row : table) {
			// The row's text labels every assertion, so a failure names its row.
			String what = java.util.Arrays.toString(row);
			push((String) row[0], "推送", (String) row[1], (String) row[2], (String) row[3]);
			// A null page means the push leaves the app and MainActivity stays on top. With
			// needconfirmornot "1" the expected URL gets the login token appended, as in web +
			// "&token=" + token; with "0" the URL is unchanged.
			if (row[4] == null) {
				Intent browser = shadowOf(agent).getNextStartedActivity();
				assertNotNull(what, browser);
				assertEquals(what, Intent.ACTION_VIEW, browser.getAction());
				assertEquals(what, row[6], browser.getDataString());
				assertTrue(what, top() instanceof MainActivity);
				continue;
			}
			PageSingle page = top();
			assertEquals(what, row[4], page.getClass());
			// Extras are compared as objects, so their type matters: kindid is expected as the
			// Integer 0 for the market push and 4 for the feibaoben push, while the other rows
			// expect Strings.
			assertEquals(what, row[6], page.getExtras().get((String) row[5]));
			page.close();
			Host.settle(800);
		}

		// the older push panel: its text, then "sure" opens the link in the browser
		android.os.Bundle extras = new android.os.Bundle();
		extras.putString("kindid", "3");
		extras.putString("idorurl", web);
		extras.putString("realtext", "新春理财节开始了");
		extras.putString("jumpornot", "1");
		extras.putString("needconfirmornot", "0");
		PageIntent panel = new PageIntent(agent, JpushInfoActivity.class);
		panel.setData(extras);
		agent.start(panel);
		Host.settle(600);
		assertEquals("新春理财节开始了", text(R.id.dialog_webview_name));
		// With jumpornot "1" and needconfirmornot "0", the sure button sends the URL to the
		// browser unchanged, and the app returns to MainActivity.
		tap(R.id.dialog_webview_sure);
		Intent browser = shadowOf(agent).getNextStartedActivity();
		assertEquals(web, browser.getDataString());
		Host.settle(600);
		assertTrue(top() instanceof MainActivity);
	}

	/**
	 * Walks the more tab's pages and back out. It then starts pages directly with agent.start:
	 * feedback, about with its update check, share, and the TiyanReciever panel.
	 */
	@Test
	public void moreMenuHelpFeedbackAboutShareAndTheTiyanPanel() throws Exception {
		launchLoggedIn();
		tap(R.id.rbMore);
		MoreFragment more = (MoreFragment) shownChild((MainActivity) top());
		tap(R.id.more_inzhaocai_rl);
		assertEquals(InZhaocaiFragment.class, more.getdisplay());

		tap(R.id.in_zhaocai_rl);
		assertTrue(top() instanceof MoveInZhaocaiActivity);
		tap(R.id.move_in_imagebottom);
		assertTrue(top() instanceof QuestionActivity);
		// Two backs close QuestionActivity and then MoveInZhaocaiActivity, returning to the tabs.
		tap(R.id.top_layout_back);
		tap(R.id.top_layout_back);
		tap(R.id.wenjuan_diaocha_rl);
		assertTrue(top() instanceof QuestionActivity);
		tap(R.id.top_layout_back);
		tap(R.id.help_center_rl);
		assertTrue(top() instanceof HelpCenterActivity);
		// Help item 1 opens the recharge and withdrawal topic, whose expandable list must have one
		// group per entry in help_chongzhi_tixian_title.
		item(R.id.help_listview, 1, HelpActivity.class);
		assertEquals("充值提现", text(R.id.top_layout_title));
		ExpandableListView answers = (ExpandableListView) view(R.id.help_expandableListView);
		assertEquals(app.getResources().getStringArray(R.array.help_chongzhi_tixian_title).length,
				answers.getExpandableListAdapter().getGroupCount());
		tap(R.id.top_layout_back);
		tap(R.id.top_layout_back);
		assertTrue(top() instanceof MainActivity);

		// pages nothing in Program B opens are started on top of the tabs
		int feedbacks = server.feedbackCount();
		agent.start(new PageIntent(agent, FeedBackActivity.class));
		// An empty submit shows a prompt toast and keeps the page open; after typing, a submit
		// closes the page.
		tap(R.id.feedback_content_button);
		assertEquals("请输入您的意见", toast());
		type(R.id.feedback_content_edit, "希望增加更多银行");
		tap(R.id.feedback_content_button);
		await(() -> top() instanceof MainActivity);
		assertEquals(feedbacks + 1, server.feedbackCount());

		// the home page stored the server's newer version and its download address
		server.setLatestVersion(2);
		// Both preferences are written before AboutUsActivity opens, so the page starts with a
		// stored version 2 above the installed V1.0 and shows the update prompt.
		Preferences.setVersion(android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit(), "2");
		Preferences.setDownloadUrl(android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit(), server.url() + "/download/zhaocai.apk");
		agent.start(new PageIntent(agent, AboutUsActivity.class));
		assertEquals("发现新版本请更新", text(R.id.is_needupdate_tv));
		tap(R.id.is_needupdate_rl);
		assertEquals("下载需要用手机流量，确定下载么？", dialogText(R.id.dialog_message)); // on the mobile network
		// Confirming the mobile-data warning leads to a second dialog announcing the package, and
		// cancel then dismisses it.
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		assertEquals("有最新的软件包哦，亲快下载吧~", dialogText(R.id.dialog_message));
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
		tap(R.id.version_info_rl);
		assertTrue(top() instanceof VersionInfoActivity);
		assertEquals("V1.0", text(R.id.version_name_tv));
		tap(R.id.top_layout_back);
		tap(R.id.top_layout_back);

		agent.start(new PageIntent(agent, SingleShareActivity.class));
		real(900);
		assertEquals("邀请好友一起招财", text(R.id.share_maintitle));
		// The first SHARE_MEDIA value is set as the next share result, so the share gives a
		// result; noShare clears it afterwards.
		UMSocialService.setNextShare(SHARE_MEDIA.values()[0]);
		tapGuarded(R.id.share_btn);
		// The share finishes later, and the cancel button's label turning to 完成 marks the finish.
		await(() -> "完成".equals(text(R.id.share_cancel_btn)));
		assertEquals("分享成功", text(R.id.share_maintitle));
		tap(R.id.share_cancel_btn);
		assertTrue(top() instanceof MainActivity);

		agent.start(new PageIntent(agent, TiyanReciever.class));
		Host.settle(600);
		int width = app.getResources().getDisplayMetrics().widthPixels;
		// The header height is 0.875 of the screen width, cast to int; a 480 px wide screen gives
		// 420.
		assertEquals((int) (0.875f * width), view(R.id.headerWrap).getLayoutParams().height);
	}
}
