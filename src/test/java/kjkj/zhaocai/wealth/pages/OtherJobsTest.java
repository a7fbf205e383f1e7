/*
 * Drives Program A, started against a local replacement server, through its message, feedback,
 * invitation, activity, about, common-problem and settings pages, and checks both the shown text
 * and the server's resulting state. Each test starts a fresh server, points the program at it
 * through a system property and logs the demo user in before the test body runs. Helpers find
 * views by text or id on the top page of the PageAgent's stack and click them, then let the
 * program's time pass with Host.settle; until polls a condition for requests that answer later.
 */
package kjkj.zhaocai.wealth.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

import kjkj.zhaocai.stub.WealthServer;
import kjkj.zhaocai.wealth.App;
import kjkj.zhaocai.wealth.Host;
import kjkj.zhaocai.wealth.MainGroup;
import kjkj.zhaocai.wealth.PageAgent;
import kjkj.zhaocai.wealth.PageSingle;
import kjkj.zhaocai.wealth.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Program A's other jobs from its start against the server replacement: messages, feedback,
 * inviting friends, the activities list, about and the common problems, and the settings' logout.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherJobsTest {

	/**
	 * A fresh server and a freshly launched agent for each test, so a deleted message or a sent
	 * feedback does not carry into the next test.
	 */
	WealthServer server;
	PageAgent agent;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the server take any free port; its url is then published as the property the
		// program reads.
		server = new WealthServer().start(0);
		System.setProperty("zhaocai.server", server.url());
		// The launch comes only after the property holds this server's url.
		agent = Host.launchA(true);
		login();
	}

	@After
	public void tearDown() {
		// Clears the share choice a test may have queued, so a later test's share board closes
		// without sharing.
		UMSocialService.setNextShare(null);
		System.clearProperty("zhaocai.server");
		server.stop();
	}

	@Test
	public void messagesAreListedAndOneIsDeleted() throws Exception {
		click(R.id.menuFirst);
		click("消息");
		assertTrue(top() instanceof MessageListPage);
		until(() -> shown("您获得20元红包和50元红包"));
		assertTrue(shown("您获得一张1.5%加息券"));
		assertTrue(shown("欢迎使用，您的账户已开通"));

		// The message text sits directly in its row, so its parent holds that row's delete button.
		View row = (View) Host.withText(view(top()), "您获得20元红包和50元红包").getParent();
		row.findViewById(R.id.deleteBtn).performClick();
		until(() -> !shown("您获得20元红包和50元红包"));
		assertFalse(shown("您获得20元红包和50元红包"));
		assertTrue(shown("您获得一张1.5%加息券"));

		// gone on the server too: the list asked again has two left
		top().close();
		Host.settle(500);
		// Reopening the list makes it ask the server again, so this checks the server's copy
		// rather than the page's own rows.
		click(R.id.appImage);
		until(() -> shown("欢迎使用，您的账户已开通"));
		assertTrue(shown("您获得一张1.5%加息券"));
		assertNull(Host.withText(view(top()), "您获得20元红包和50元红包"));

		// 全部删除 -> 全选 ticks every row -> 完成 deletes them on the server
		click(R.id.deleteAll);
		click("全选");
		View mark = ((View) Host.withText(view(top()), "您获得一张1.5%加息券").getParent()).findViewById(R.id.isSelect);
		// Being selected is not enough: the mark must also have a laid-out size, that is, actually
		// show on the row.
		assertTrue(mark.isSelected() && mark.getWidth() > 0 && mark.getHeight() > 0);
		click(R.id.okAll);
		until(() -> shown("亲,暂无消息哦"));
		assertTrue(shown("亲,暂无消息哦"));
	}

	@Test
	public void feedbackRefusesEmptyTextAndSendsOne() throws Exception {
		click("设置");
		click("意见反馈");
		assertTrue(top() instanceof FeedBackPage);
		until(() -> shown("感谢您的反馈"));
		assertTrue(shown("体验不错"));

		EditText edit = (EditText) top().findViewById(R.id.edit_content);
		// Text of spaces only counts as empty; the server starts with one feedback entry, so a
		// count still at 1 shows nothing was sent.
		edit.setText("   ");
		click(R.id.send_btn);
		assertEquals("请输入您的意见", ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.feedbackCount());

		edit.setText("希望增加到期提醒");
		click(R.id.send_btn);
		until(() -> shown("希望增加到期提醒"));
		assertEquals(2, server.feedbackCount());
		// A sent feedback raises the server's count from 1 to 2 and empties the input.
		assertEquals("", edit.getText().toString());
	}

	@Test
	public void inviteShowsTheCodeAndSharesIt() throws Exception {
		click("邀请好友");
		assertTrue(top() instanceof InviteFriendPage);
		until(() -> shown(WealthServer.DEMO_INVITE_CODE));
		assertTrue(shown("暂无邀请记录"));

		click(R.id.copyBtt);
		ClipboardManager clip = (ClipboardManager) agent.getSystemService(Context.CLIPBOARD_SERVICE);
		// The clip's first item must be exactly the server's invite code.
		assertEquals(WealthServer.DEMO_INVITE_CODE, clip.getPrimaryClip().getItemAt(0).getText().toString());

		UMSocialService.setNextShare(SHARE_MEDIA.WEIXIN);
		click(R.id.inviteBttn);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

		click("奖励规则");
		assertTrue(top() instanceof WebViewPage);
		assertTrue(shown("奖励规则"));
	}

	@Test
	public void activitiesAreListedRunningFirstAndOpenTheirPage() throws Exception {
		click("活动列表");
		assertTrue(top() instanceof ExerciseListPage);
		until(() -> shown("周年庆"));
		// running, not yet begun, over
		List<String> titles = new ArrayList<String>();
		// Entries of the list's labels start with "TextView#huodong_title: ", which is 24
		// characters, so substring(24) keeps just the title, e.g. 周年庆; entries of other views are
		// skipped.
		for (String t : Host.texts(view(top()))) {
			if (t.startsWith("TextView#huodong_title: ")) {
				titles.add(t.substring(24));
			}
		}
		assertEquals(Arrays.asList("新春理财节", "五一加息周", "周年庆"), titles);
		// each row's picture shows once it arrives
		ImageView picture = (ImageView) top().findViewById(R.id.huodong_image);
		// findViewById returns the first row's image; until waits for its picture to load before
		// the size check.
		until(() -> picture.getDrawable() != null);
		assertTrue(picture.getDrawable() != null && picture.getWidth() > 1 && picture.getHeight() > 1);

		tapItem(R.id.huodong_listview, "五一加息周");
		assertTrue(top() instanceof WebViewPage);
		assertTrue(shown("五一加息周"));
	}

	@Test
	public void aboutAndTheAnswersOfOneProblemCategory() throws Exception {
		click("设置");
		assertTrue(shown("V1.0"));
		click("关于我们");
		assertTrue(top() instanceof MoreAbout);
		assertTrue(shown("当前版本:V1.0"));
		top().close();
		Host.settle(500);

		click("常见问题");
		until(() -> shown("充值提现"));
		assertTrue(shown("注册登录"));
		tapItem(R.id.cp_listview, "充值提现");
		assertTrue(top() instanceof MoreCPAnswser);
		until(() -> shown("提现多久到账？"));
		assertTrue(shown("充值有最低金额吗？"));
		// Only the tapped category's questions load, so a question from another category must be
		// absent.
		assertNull(Host.withText(view(top()), "如何注册？"));

		tapItem(R.id.cp_answer, "提现多久到账？");
		assertTrue(shown("提现申请提交后预计1-2个工作日到账，每笔手续费2元。"));
	}

	@Test
	public void settingsCallTheServiceLineAndLogOutAfterAsking() throws Exception {
		App app = (App) agent.getApplication();
		click("设置");
		click("客服电话");
		// The dial intent is taken from the application's started activities and must carry the
		// service number as a tel: address.
		Intent dial = shadowOf(agent.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000000000", dial.getDataString());

		click("退出登录");
		click("取消");
		// Cancelling keeps the login data and the settings page on top; only 确定 clears them and
		// returns to the main group with its first tab selected.
		assertNotNull(app.getUserData());
		assertTrue(top() instanceof MoreSetting);

		click("退出登录");
		click("确定");
		assertNull(app.getUserData());
		assertTrue(top() instanceof MainGroup);
		assertTrue(agent.findViewById(R.id.menuFirst).isSelected());
		click(R.id.menuThird);
		assertTrue(shown("登录"));
	}

	// ---------------------------------------------------------------- helpers

	/** Logs the demo user in through the more tab's login page; the more tab then shows. */
	void login() throws Exception {
		// While no user is logged in the third tab shows the login page; once logged in it shows
		// the more tab, whose 邀请好友 entry marks success.
		click(R.id.menuThird);
		((EditText) agent.findViewById(R.id.phoneEdit)).setText(WealthServer.DEMO_PHONE);
		((EditText) agent.findViewById(R.id.passwordEdit)).setText(WealthServer.DEMO_PASSWORD);
		click(R.id.loginBttn);
		until(() -> shown("邀请好友"));
		assertSame(MainGroup.class, top().getClass());
	}

	PageSingle top() {
		return Host.top(agent);
	}

	/** the view the page draws in (PageAgent stacks these) */
	static View view(PageSingle page) throws Exception {
		// Reads PageSingle's private decorView by reflection; if that field is renamed, every text
		// lookup here throws NoSuchFieldException.
		Field f = PageSingle.class.getDeclaredField("decorView");
		f.setAccessible(true);
		return (View) f.get(page);
	}

	/** the text is shown on the top page (a group shows its tab's page) */
	boolean shown(String text) throws Exception {
		return Host.withText(view(top()), text) != null;
	}

	/** Taps the view with this text; a touch on a plain text reaches the row that holds it. */
	void click(String text) throws Exception {
		View v = Host.withText(agent.getWindow().getDecorView(), text);
		assertNotNull("no " + text + " in " + Host.texts(agent.getWindow().getDecorView()), v);
		// Climbs to the nearest clickable ancestor, stopping at the window root whose parent is
		// not a View, so a tap on a label reaches its row.
		while (!v.isClickable() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		v.performClick();
		Host.settle(500);
	}

	/** Taps the row of the list that shows this text. */
	void tapItem(int listId, String text) throws Exception {
		AdapterView<?> list = (AdapterView<?>) top().findViewById(listId);
		View v = Host.withText(list, text);
		assertNotNull("no " + text + " in " + Host.texts(list), v);
		// The text view lies inside the list, since the search started there, so this climbs to
		// the row that is a direct child of the list.
		while (v.getParent() != list) {
			v = (View) v.getParent();
		}
		// The row's adapter position and item id are what performItemClick hands to the list's
		// click listener.
		int position = list.getPositionForView(v);
		list.performItemClick(v, position, list.getItemIdAtPosition(position));
		Host.settle(500);
	}

	void click(int id) throws Exception {
		View v = top().findViewById(id);
		assertNotNull(v);
		v.performClick();
		Host.settle(500);
	}

	/**
	 * Lets a check throw, since shown reaches a private field by reflection.
	 */
	interface Condition {
		boolean holds() throws Exception;
	}

	/** lets the app's time pass until the condition holds (requests answered), at most a few seconds */
	static void until(Condition c) throws Exception {
		// Polls at most 100 rounds of Host.settle(100) and never fails by itself, so the assertion
		// after each call is what reports a condition that never held.
		for (int i = 0; i < 100 && !c.holds(); i++) {
			Host.settle(100);
		}
	}
}
