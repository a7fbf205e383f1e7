/*
 * Drives Program B's product screens under Robolectric. ProgramBJobs supplies launch, tap, type,
 * await, toast, top() and the server handle that the checks run against. The private helpers here
 * turn user actions into the view calls or touch-event streams the widgets expect: taps past
 * ClickTools' fast-tap guard, list-row clicks found by visible text, pay-password entry, and drags
 * for pull-to-refresh, the pager and the wheel. Each test starts from launch or launchLoggedIn and
 * walks the activity stack through top(). Results are confirmed both on screen and through the
 * server's balances or the app's Wealth client.
 */
package kjkj.zhaocai.wealth.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baofoo.sdk.vip.BaofooPayActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;

import kjkj.zhaocai.stub.WealthServer;
import kjkj.zhaocai.wealth.baofoo.BaoFuActivity;
import kjkj.zhaocai.wealth.Host;
import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.bean.User;
import kjkj.zhaocai.wealth.fragment.CollectFragment;
import kjkj.zhaocai.wealth.network.Wealth;
import kjkj.zhaocai.wealth.ui.insurance.InsuranceConfirmActivity;
import kjkj.zhaocai.wealth.ui.myzhaocai.ApplicationMyZhaoCaiActivity;
import kjkj.zhaocai.wealth.ui.shoushi.CreateGesturePasswordOtherActivity;
import kjkj.zhaocai.wealth.ui.insurance.InsuranceInfoActivity;
import kjkj.zhaocai.wealth.ui.insurance.InsuranceInformationActivity;
import kjkj.zhaocai.wealth.ui.insurance.InsuranceListActivity;
import kjkj.zhaocai.wealth.ui.insurance.MyClaimActivity;
import kjkj.zhaocai.wealth.ui.purchase.AccountZhaocaiActivity;
import kjkj.zhaocai.wealth.ui.purchase.MarketInformationActivity;
import kjkj.zhaocai.wealth.ui.purchase.ProductInformationActivity;
import kjkj.zhaocai.wealth.ui.purchase.PtoPInformationActivity;
import kjkj.zhaocai.wealth.ui.purchase.TeamInformationActivity;
import kjkj.zhaocai.wealth.ui.purchase.PtoPListActivity;
import kjkj.zhaocai.wealth.ui.purchase.PurchaseSelectAccountActivity;
import kjkj.zhaocai.wealth.ui.purchase.TeamPurchaseMemberActivity;
import kjkj.zhaocai.wealth.ui.soucang.CollectDuiBiActivity;
import kjkj.zhaocai.wealth.ui.soucang.CollectDuiBiShowActivity;
import kjkj.zhaocai.wealth.utils.ClickTools;
import kjkj.zhaocai.wealth.widget.LockPatternView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Program B's product jobs, from its start (PagesActivity under AppApplication) against the server
 * replacement: the home tiles, bank wealth lists and details, the P2P list and its buyers, buying
 * from the balance (a wrong pay password refused) or by bank card through the Baofoo stand-in,
 * insurance from the list to the claim, and favourites with the comparison.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class ProductBJobsTest extends ProgramBJobs {

	/** A tap behind ClickTools' guard against fast taps, as after the user waited (the guard reads the wall clock). */
	private void tapAfterAWhile(int id) throws Exception {
		// Sets the static lastClickTime to zero by reflection, so the guard sees the last click as
		// long past. Without this, a second tap inside the guard's window would be dropped and the
		// expected page would never open. The null receiver works because the field is static.
		Field f = ClickTools.class.getDeclaredField("lastClickTime");
		f.setAccessible(true);
		f.setLong(null, 0);
		tap(id);
	}

	/** Taps the row of a list that shows this text. */
	private void tapRow(int listId, String text) throws Exception {
		ListView list = (ListView) view(listId);
		// The adapter fills the list only after the server replies, so the wait comes before the
		// scan; scanning at once could find no rows.
		await(() -> Host.withText(list, text) != null);
		for (int i = 0; i < list.getChildCount(); i++)
			if (Host.withText(list.getChildAt(i), text) != null) {
				// getChildAt counts only the rows on screen, so the adapter position is the first
				// visible position plus the child index. For example, child 2 with first visible
				// position 5 is position 7. The listener then gets the same position and id a real
				// tap gives.
				int pos = list.getFirstVisiblePosition() + i;
				list.performItemClick(list.getChildAt(i), pos, list.getItemIdAtPosition(pos));
				// Gives the started activity time to come up before callers check top().
				Host.settle(600);
				return;
			}
		// Reached when the wait found the text somewhere under the list but no shown child holds
		// it.
		throw new AssertionError("no row " + text);
	}

	/** The message of the notice dialog shown last, which is then closed with its button. */
	private static String notice() {
		// The latest dialog is asserted to be showing, so a dialog closed earlier is never read by
		// mistake. Closing it with its button leaves the payment page ready for another attempt.
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		String s = ((TextView) d.findViewById(R.id.dialog_webview_name)).getText().toString();
		d.findViewById(R.id.dialog_webview_sure).performClick();
		return s;
	}

	/** Types the amount and the six digits of the pay password on the payment page. */
	private void pay(String amount, String password) throws Exception {
		// A null amount keeps the amount typed earlier, as on the retry after a wrong password.
		if (amount != null)
			type(R.id.purchase_account_input_money, amount);
		int[] boxes = { R.id.chongzhi_jiaoyi_password1, R.id.chongzhi_jiaoyi_password2, R.id.chongzhi_jiaoyi_password3,
				R.id.chongzhi_jiaoyi_password4, R.id.chongzhi_jiaoyi_password5, R.id.chongzhi_jiaoyi_password6 };
		// Empties every box, from the last back to the first, so no digit from an earlier attempt
		// remains.
		for (int i = boxes.length - 1; i >= 0; i--)
			type(boxes[i], "");
		// Each box takes focus before its digit. The password needs at least six characters, or
		// substring throws for the missing ones.
		for (int i = 0; i < boxes.length; i++) {
			view(boxes[i]).requestFocus();
			type(boxes[i], password.substring(i, i + 1));
		}
		// The finish button sits behind the same fast-tap guard, so it is pressed with the guard
		// reset.
		tapAfterAWhile(R.id.purchase_account_finish_btn);
	}

	/**
	 * The Wealth client lets tests ask the server directly, without going through the screens.
	 */
	private Wealth wealth() {
		return app.getWealth();
	}

	@Test
	public void balancePurchaseOfABankWealthProductRefusesAWrongPayPasswordThenLowersTheBalance() throws Exception {
		launchLoggedIn();
		tap(R.id.bank_licai_relativelayout);
		assertTrue(top() instanceof TestPages);
		tap(R.id.purchase_market_bt);
		tapRow(R.id.test_1_list, "招银日日金 定期宝35天");
		assertTrue(top() instanceof MarketInformationActivity);
		await(() -> text(R.id.pro_name).length() > 0);
		assertEquals("招商银行", text(R.id.bank_name));

		tapAfterAWhile(R.id.buy_btn);
		assertTrue(top() instanceof PurchaseSelectAccountActivity);
		// The account page shows the balance the server holds for PHONE, 50000, before any
		// purchase.
		await(() -> text(R.id.zhaocaiaccount).equals("50000.00元"));
		tap(R.id.purchase_account_zhaocai);
		assertTrue(top() instanceof AccountZhaocaiActivity);

		// 654321 differs from the demo pay password, so the server refuses this attempt.
		pay("50000", "654321");
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertEquals("交易密码错误，请重新输入", notice());
		// The balance is unchanged, which shows the refusal happened before any money moved.
		assertEquals(50000, server.balance(PHONE), 0.001);

		// The amount of 50000 stays from the first attempt; only the password boxes are filled
		// again.
		pay(null, WealthServer.DEMO_PAYPASSWORD);
		await(() -> ShadowDialog.getLatestDialog().isShowing());
		assertEquals("购买成功", notice());
		// 50000 minus the 50000 bought leaves 0.
		assertEquals(0, server.balance(PHONE), 0.001);
		// back on the product's details, which the server now counts as held by this user
		Host.settle(1500);
		assertTrue(top() instanceof MarketInformationActivity);
		User me = app.getLoginUser();
		String pid = String.valueOf(server.productId("招银日日金 定期宝35天"));
		// productId gives a number, and the client takes ids as strings, hence String.valueOf.
		assertEquals(1, wealth().getMarketProInfo(pid, me.getMemberid(), me.getToken(), 0).getHobitornot());
	}

	@Test
	public void p2pListDetailsAndBuyersThenACardPurchasePaidThroughBaofooAddsTheBuyer() throws Exception {
		launchLoggedIn();
		User me = app.getLoginUser();
		// Makes one purchase of 2000 through the client before any screen opens. The details page
		// then counts one buyer, and the balance falls from 50000 to 48000. A success code of 2 is
		// what the server returns for this accepted purchase.
		assertEquals(2, wealth().getZhaocaiResult(me.getMemberid(), me.getToken(), 3,
				String.valueOf(server.productId("优选理财 30天")), 0, WealthServer.DEMO_PAYPASSWORD, 2000, 1).getSuccess());
		press(R.id.zhaocai_youxuan_relativelayout, "招财优选");
		assertTrue(top() instanceof PtoPListActivity);
		tapRow(R.id.p2p_purchase_xExpandableListView, "优选理财 30天");
		assertTrue(top() instanceof PtoPInformationActivity);
		await(() -> view(R.id.buy_btn).isEnabled());
		assertEquals("优选理财 30天", text(R.id.pro_name));
		assertEquals("1人", text(R.id.havejoinacount)); // 已参与: the one purchase so far

		tap(R.id.member_rl);
		assertTrue(top() instanceof TeamPurchaseMemberActivity);
		ListView buyers = (ListView) view(R.id.listview_member);
		Host.settle(1500);
		// Checking for absence cannot use await, so a fixed settle lets the buyer list load first.
		// The card purchase of 1000 must not be listed yet.
		assertNull(Host.withText(buyers, "1000元"));
		tap(R.id.top_layout_back);

		tapAfterAWhile(R.id.buy_btn);
		assertTrue(top() instanceof PurchaseSelectAccountActivity);
		tap(R.id.purchase_account_bank);
		assertTrue(top() instanceof AccountZhaocaiActivity);
		assertEquals("银行卡账户申购", text(R.id.top_layout_title));
		pay("1000", WealthServer.DEMO_PAYPASSWORD);
		// The payment pages hand over by starting BaoFuActivity from the agent activity, and the
		// test waits for that intent.
		await(() -> shadowOf(agent).peekNextStartedActivity() != null);
		// the payment pages closed; the payment activity opens Baofoo's pay screen over the program
		assertTrue(top() instanceof PtoPInformationActivity);
		// Robolectric does not start the next activity itself, so the test builds BaoFuActivity
		// from the captured intent.
		Activity payment = Robolectric.buildActivity(BaoFuActivity.class, shadowOf(agent).getNextStartedActivity()).setup().get();
		await(() -> shadowOf(payment).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult started = shadowOf(payment).getNextStartedActivityForResult();
		assertEquals(BaofooPayActivity.class.getName(), started.intent.getComponent().getClassName());
		// The amount reaches Baofoo in hundredths: the 1000 typed becomes 100000.
		assertEquals(100000, started.intent.getLongExtra("PAY_AMOUNT", 0));
		// Makes the pay screen built next report a completed payment as its result.
		BaofooPayActivity.setPaid(true);
		Activity screen = Robolectric.buildActivity(BaofooPayActivity.class, started.intent).setup().get();
		// the gateway's notice to the order's notify address
		HttpURLConnection c = (HttpURLConnection) new URL(started.intent.getStringExtra("PAY_NOTIFY_URL")).openConnection();
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(("dingdanhao=" + started.intent.getStringExtra("PAY_TOKEN") + "&amount=1000").getBytes("UTF-8"));
		out.close();
		assertEquals(200, c.getResponseCode());
		c.disconnect();
		// Passes the pay screen's result code and intent back to BaoFuActivity, as the system
		// would when that screen finishes. This triggers the success dialog.
		shadowOf(payment).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		Host.settle(600);
		assertEquals("支付成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		assertEquals(48000, server.balance(PHONE), 0.001); // paid by card, not from the balance (50000 - the first 2000)
		tap(R.id.member_rl);
		ListView after = (ListView) view(R.id.listview_member);
		await(() -> Host.withText(after, "1000元") != null);
		// The new buyer appears with a masked name beside the 1000 bought.
		assertNotNull(Host.withText(after, "1**"));
	}

	/** The shown row of a list that holds this text. */
	private View row(int listId, String text) throws Exception {
		// Works like tapRow but returns the row view. A row belongs to the list only until it
		// rebinds, so callers fetch it again after a refresh.
		ListView list = (ListView) view(listId);
		await(() -> Host.withText(list, text) != null);
		for (int i = 0; i < list.getChildCount(); i++)
			if (Host.withText(list.getChildAt(i), text) != null)
				return list.getChildAt(i);
		throw new AssertionError("no row " + text);
	}

	/** From the logged-out home tab: the "我的招财" tile asks for the login, then the gesture lock is set. */
	private void logInFromTheHomeTile() throws Exception {
		tap(R.id.my_zhaocai_relativelayout);
		assertTrue(top() instanceof LoginActivity);
		type(R.id.username_edit, PHONE);
		type(R.id.pswd_edit, WealthServer.DEMO_PASSWORD);
		tap(R.id.login_ll);
		await(() -> top() instanceof CreateGesturePasswordOtherActivity);
		LockPatternView pad = (LockPatternView) view(R.id.gesturepwd_create_other_lockview);
		// The pattern is drawn twice: once to set it and once to confirm it.
		draw(pad, PATTERN);
		draw(pad, PATTERN);
		tap(R.id.share_cancel_btn); // the first login's share prompt
		assertTrue(top() instanceof MainActivity);
		assertNotNull(app.getLoginUser());
	}

	@Test
	public void homeTileOfMyAccountFollowsTheLoginStateAndAnExpiredSessionAsksForTheLoginAgain() throws Exception {
		launch();
		assertNull(app.getLoginUser());
		logInFromTheHomeTile();
		tap(R.id.my_zhaocai_relativelayout); // the server still counts the session
		await(() -> top() instanceof ApplicationMyZhaoCaiActivity);
		tap(R.id.top_layout_back);
		assertTrue(top() instanceof MainActivity);

		// Makes the server reject the token the app holds. The next tile tap then ends on the
		// login page, and the app drops its user.
		server.expireToken(PHONE);
		tap(R.id.my_zhaocai_relativelayout);
		await(() -> top() instanceof LoginActivity);
		assertEquals("您没有登录，请登录", toast());
		assertNull(app.getLoginUser());
	}

	@Test
	public void favouritesAreListedComparedTwoAtATimeAndDeleted() throws Exception {
		String a = "工银理财 定期宝63天", b = "招银日日金 定期宝35天", c = "建行乾元 非保本182天";
		launch();
		logInFromTheHomeTile();
		tap(R.id.rbCollect);
		assertTrue(((MainActivity) top()).getdisplay() == CollectFragment.class);
		for (String name : new String[] { a, b, c }) {
			// Ticks each favourite for comparison, which raises the count shown on the tab to 3.
			press(row(R.id.collect_listView, name).findViewById(R.id.collect_item_right), "对比");
		}
		assertEquals("3", text(R.id.collect_duibi_number));
		tap(R.id.collect_duibi_relaivelayout);
		assertTrue(top() instanceof CollectDuiBiActivity);

		// exactly two: a third tick is refused
		for (String name : new String[] { a, c, b }) {
			// Ticks a and c first, so the third tick, on b, is the one refused.
			row(R.id.collect_duibi_listView, name).findViewById(R.id.duibi_check_image).performClick();
			Host.settle(100);
		}
		assertEquals("请选择两款产品对比", toast());
		assertTrue(view(R.id.collect_duibi).isClickable()); // on with two ticked
		tap(R.id.collect_duibi);
		assertTrue(top() instanceof CollectDuiBiShowActivity);
		// the two ticked products side by side (in the order the page keeps them), each bank under its name
		assertEquals(new java.util.TreeSet<String>(java.util.Arrays.asList(a, c)), new java.util.TreeSet<String>(
				java.util.Arrays.asList(text(R.id.priducts_left_name_te), text(R.id.priducts_right_name_te))));
		ListView rows = (ListView) view(R.id.priducts_listView);
		assertNotNull(Host.withText(rows, "中国工商银行"));
		assertNotNull(Host.withText(rows, "中国建设银行"));
		// The first row's left value is the bank of whichever product landed on the left.
		assertEquals(text(R.id.priducts_left_name_te).equals(a) ? "中国工商银行" : "中国建设银行",
				((TextView) rows.getChildAt(0).findViewById(R.id.products_left_valuse)).getText().toString());
		// a row: its name, then each product's value beside it, under that product's name
		Rect name = new Rect(), n = new Rect(), v = new Rect();
		rows.getChildAt(0).findViewById(R.id.products_name).getGlobalVisibleRect(name);
		for (int[] p : new int[][] { { R.id.priducts_left_name_te, R.id.products_left_valuse },
				{ R.id.priducts_right_name_te, R.id.products_right_valuse } }) {
			view(p[0]).getGlobalVisibleRect(n);
			rows.getChildAt(0).findViewById(p[1]).getGlobalVisibleRect(v);
			// The value lies below its product's name and is centred horizontally within that
			// name's span. It also lies right of the row's name and overlaps it vertically.
			assertTrue(n.bottom <= v.top && n.left < v.centerX() && v.centerX() < n.right && name.right <= v.left
					&& name.top < v.bottom && v.top < name.bottom);
		}
		// one picture under each name until a delete; then the deleted side's add picture, which leads back
		assertTrue(onScreen(view(R.id.priducts_left_delete_image)) && !onScreen(view(R.id.priducts_left_add_image))
				&& onScreen(view(R.id.priducts_right_delete_image)) && !onScreen(view(R.id.priducts_right_add_image)));
		Host.tap(view(R.id.priducts_left_delete_image));
		assertTrue(onScreen(view(R.id.priducts_left_add_image)) && !onScreen(view(R.id.priducts_left_delete_image))
				&& onScreen(view(R.id.priducts_right_delete_image)) && !onScreen(view(R.id.priducts_right_add_image)));
		// The add picture must look different from the delete picture, checked by comparing the
		// colour at each one's centre.
		assertTrue(centreColour(view(R.id.priducts_left_add_image)) != centreColour(view(R.id.priducts_right_delete_image)));
		Host.tap(view(R.id.priducts_left_add_image));
		assertTrue(top() instanceof CollectDuiBiActivity);
		tap(R.id.top_layout_back);
		assertTrue(top() instanceof MainActivity);

		// Switches the favourites list into delete mode, which brings up the delete and confirm
		// controls used next.
		tap(R.id.collect_delect);
		View r = row(R.id.collect_listView, b);
		press(r.findViewById(R.id.collect_item_left), "删除");
		press(r.findViewById(R.id.collect_item_right1), "确认删除");
		User me = app.getLoginUser();
		// The server's favourite count drops from 3 to 2 once the delete is confirmed.
		await(() -> wealth().getCollection(me.getMemberid(), me.getToken(), 0).getCollectData().size() == 2);
		assertNull(Host.withText(view(R.id.collect_listView), b));
	}

	@Test
	public void aFavouriteDeletedAboveTheTickedOnesLeavesOnlyTheTickedOnesToCompare() throws Exception {
		String a = "工银理财 定期宝63天", b = "招银日日金 定期宝35天", c = "建行乾元 非保本182天";
		launch();
		logInFromTheHomeTile();
		tap(R.id.rbCollect);
		for (String name : new String[] { a, b })
			press(row(R.id.collect_listView, name).findViewById(R.id.collect_item_right), "对比");
		tap(R.id.collect_delect);
		View r = row(R.id.collect_listView, c); // the non-guaranteed product is listed first
		press(r.findViewById(R.id.collect_item_left), "删除");
		press(r.findViewById(R.id.collect_item_right1), "确认删除");
		User me = app.getLoginUser();
		await(() -> wealth().getCollection(me.getMemberid(), me.getToken(), 0).getCollectData().size() == 2);
		real(900);
		tap(R.id.collect_delect);
		press(row(R.id.collect_listView, a).findViewById(R.id.collect_item_right), "对比"); // ticked off again
		// Deleting c leaves a and b ticked, and un-ticking a leaves one.
		assertEquals("1", text(R.id.collect_duibi_number));
		tap(R.id.collect_duibi_relaivelayout);
		// With fewer than two ticked, the comparison is refused and the main page stays on top.
		assertEquals("对比至少需要2款产品", toast());
		assertTrue(top() instanceof MainActivity);
	}

	@Test
	public void aTickedProductDeletedFromTheComparisonIsNotCompared() throws Exception {
		String a = "工银理财 定期宝63天", b = "招银日日金 定期宝35天", c = "建行乾元 非保本182天";
		launch();
		logInFromTheHomeTile();
		tap(R.id.rbCollect);
		for (String name : new String[] { a, b, c })
			press(row(R.id.collect_listView, name).findViewById(R.id.collect_item_right), "对比");
		tap(R.id.collect_duibi_relaivelayout);
		assertTrue(top() instanceof CollectDuiBiActivity);
		for (String name : new String[] { a, c }) {
			row(R.id.collect_duibi_listView, name).findViewById(R.id.duibi_check_image).performClick();
			Host.settle(100);
		}
		// Deletes a from the comparison list after a and c were ticked.
		row(R.id.collect_duibi_listView, a).findViewById(R.id.duibi_delete_image).performClick();
		tap(R.id.collect_duibi); // only c is still ticked: no comparison
		assertTrue(top() instanceof CollectDuiBiActivity);
	}

	/** Pulls a PullToRefreshLayout down by a slow drag, as a finger does. */
	private static void pullDown(View layout) throws Exception {
		// The finger goes down at y 10 and then makes 20 moves of 40 px, 50 ms apart, ending at y
		// 810. That is 800 px in about a second, slow enough to count as a drag rather than a
		// fling.
		long t = SystemClock.uptimeMillis();
		float x = layout.getWidth() / 2f;
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		for (int i = 1; i <= 20; i++)
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x, 10 + i * 40, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, x, 810, 0));
		// Lets the refresh the pull started reach the server and rebind the list.
		Host.settle(300);
	}

	/** Drags a finger across the pager, leftwards (-1) or rightwards (1), over most of its width. */
	private static void swipe(View pager, int direction) throws Exception {
		long t = SystemClock.uptimeMillis();
		// Starts 0.3 of the width off centre, against the direction, and moves 0.6 of the width in
		// total. For a width of 1000 swiped left (-1), the finger goes from 800 to 200 in ten
		// steps of 60.
		float y = pager.getHeight() / 2f, from = pager.getWidth() / 2f - direction * pager.getWidth() * 0.3f;
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
		for (int i = 1; i <= 10; i++)
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, MotionEvent.ACTION_MOVE, from + direction * i * pager.getWidth() * 0.06f, y, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 330, MotionEvent.ACTION_UP, from + direction * pager.getWidth() * 0.6f, y, 0));
		for (int frame = 0; frame < 12; frame++) { // the frames that animate the slide (Robolectric draws none)
			Host.settle(50);
			// computeScroll advances the pager's scroller one step on each pass, so the slide
			// finishes.
			pager.computeScroll();
		}
	}

	@Test
	public void bankWealthTabsTeamDetailsWithFavouriteAndDescriptionNonGuaranteedListRefreshes() throws Exception {
		String team = "拼车理财 中行90天", feibaoben = "建行乾元 非保本182天";
		launchLoggedIn();
		press(R.id.bank_licai_relativelayout, "银行理财");
		// the team list shows first; a tab slides its own list in
		assertTrue(onScreen(view(R.id.group_purchase_xExpandableListView)));
		assertFalse(onScreen(view(R.id.market_purchase_xExpandableListView)));
		// a swipe across the lists slides the next one in and moves the tab's mark, and back
		swipe(view(R.id.sliderPager), -1);
		// The swipe left brings in the next list, and its tab becomes the selected one.
		assertTrue(view(R.id.purchase_market_bt).isSelected());
		swipe(view(R.id.sliderPager), 1);
		assertTrue(onScreen(view(R.id.group_purchase_xExpandableListView)));
		tapRow(R.id.group_purchase_xExpandableListView, team);
		assertTrue(top() instanceof TeamInformationActivity);
		await(() -> text(R.id.pro_name).length() > 0);
		assertEquals("中国银行", text(R.id.bank_name));
		assertEquals("45%", text(R.id.jindu_data)); // 450000 of 1000000 sold
		tapAfterAWhile(R.id.collect_btn);
		await(() -> "收藏成功".equals(toast()));
		tapAfterAWhile(R.id.collect_btn);
		// A second favourite tap is refused because the product is already saved.
		await(() -> "您已收藏过该产品".equals(toast()));
		tap(R.id.pro_info_rl);
		assertTrue(top() instanceof ProductInformationActivity);
		// The description page loads the product's picture from the server, under a URL built from
		// the product's id.
		assertEquals(server.url() + "/img/product" + server.productId(team) + ".png",
				shadowOf((android.webkit.WebView) view(R.id.product_info_webview)).getLastLoadedUrl());
		tap(R.id.top_layout_back);
		tap(R.id.top_layout_back);
		assertTrue(top() instanceof TestPages);

		press(R.id.purchase_market_bt_feibaoben, "非保本");
		assertTrue(onScreen(view(R.id.market_purchase_xExpandableListView)));
		assertFalse(onScreen(view(R.id.group_purchase_xExpandableListView)));
		View row = row(R.id.market_purchase_xExpandableListView, feibaoben);
		assertEquals(View.VISIBLE, row.findViewById(R.id.jiezhi).getVisibility());
		assertTrue(row.findViewById(R.id.saletoend).isShown());
		assertFalse(row.findViewById(R.id.today_end).isShown()); // 今日结束 only when the sale ends today
		server.endSale(feibaoben);
		// The list's parent is the pull-to-refresh layout that pullDown drags.
		pullDown((View) view(R.id.market_purchase_xExpandableListView).getParent());
		// The row is fetched again on every check because the refresh rebinds the list's views.
		await(() -> row(R.id.market_purchase_xExpandableListView, feibaoben).findViewById(R.id.end).getVisibility() == View.VISIBLE);
		assertTrue(row(R.id.market_purchase_xExpandableListView, feibaoben).findViewById(R.id.today_end).isShown());
		assertFalse(row(R.id.market_purchase_xExpandableListView, feibaoben).findViewById(R.id.saletoend).isShown());
		tapRow(R.id.market_purchase_xExpandableListView, feibaoben);
		assertTrue(top() instanceof MarketInformationActivity);
		assertEquals("非保本理财", text(R.id.top_layout_title));
		await(() -> feibaoben.equals(text(R.id.pro_name)));
	}

	/** The wheel popup the route page shows. */
	private android.widget.PopupWindow popup() throws Exception {
		// Reads the page's private window field, so top() must be InsuranceInformationActivity or
		// get throws.
		Field f = InsuranceInformationActivity.class.getDeclaredField("window");
		f.setAccessible(true);
		return (android.widget.PopupWindow) f.get(top());
	}

	/** Drags a wheel (three items shown) up by one item, slowly (no fling), and lets it settle. */
	private static void scrollDown(View wheel) throws Exception {
		long t = SystemClock.uptimeMillis();
		// With three items shown, an item is a third of the height. The finger starts mid-way down
		// the bottom item and rises one item over a second, too slow to fling. For a height of
		// 300, it moves from y 250 to y 150.
		float x = wheel.getWidth() / 2f, item = wheel.getHeight() / 3f, y = item * 2.5f;
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x, y - item, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, y - item, 0));
		Host.settle(1000);
	}

	@Test
	public void insuranceFromTheListThroughTheTravelRouteToTheConfirmationThenTheClaimPage() throws Exception {
		launchLoggedIn();
		press(R.id.baoxian_chanpin_relativelayout, "保险产品");
		assertTrue(top() instanceof InsuranceListActivity);
		ListView list = (ListView) view(R.id.p2p_purchase_xExpandableListView);
		await(() -> list.getChildCount() > 0);
		// Opens the first insurance in the list, which the server serves as the travel insurance.
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		Host.settle(600);
		assertTrue(top() instanceof InsuranceInfoActivity);
		await(() -> text(R.id.insurance_title).startsWith("出行意外险"));
		tap(R.id.claim_rl); // no policy yet
		assertEquals("投保后才能申请理赔", toast());
		// sharing: the insurance's share content, then the report of the completed share
		assertEquals("出行意外险", wealth().getFenXiangInsurance(0).getTitle());
		// Chooses the platform the next share completes on, so the share reports success without
		// any real sharing.
		UMSocialService.setNextShare(SHARE_MEDIA.WEIXIN);
		tapAfterAWhile(R.id.share_btn);
		await(() -> "分享成功".equals(toast()));

		tapAfterAWhile(R.id.buy_btn);
		assertTrue(top() instanceof InsuranceInformationActivity);
		tapAfterAWhile(R.id.insurance_next);
		// With no route chosen, the next step is refused with a notice.
		assertEquals("请选择投保信息", notice());
		// departure: the first province and its first city
		tap(R.id.start_from_layout);
		View pop = popup().getContentView();
		// one wheel at a time: the province, then after 确定 the city
		assertTrue(pop.findViewById(R.id.insurance_wheelview).isShown());
		assertFalse(pop.findViewById(R.id.insurance_wheelview1).isShown());
		// The first OK confirms the province and swaps in the city wheel.
		pop.findViewById(R.id.insurance_ok).performClick();
		assertFalse(pop.findViewById(R.id.insurance_wheelview).isShown());
		assertTrue(pop.findViewById(R.id.insurance_wheelview1).isShown());
		pop.findViewById(R.id.insurance_ok).performClick();
		Host.settle(300);
		String from = text(R.id.start_from_text);
		assertTrue(from, from.length() > 0);
		// destination: the next province on the wheel
		tap(R.id.end_to_layout);
		pop = popup().getContentView();
		// Moves the province wheel on by one, so the destination's province differs from the
		// departure's.
		scrollDown(pop.findViewById(R.id.insurance_wheelview));
		pop.findViewById(R.id.insurance_ok).performClick();
		// Two OKs again: the province, then the city.
		pop.findViewById(R.id.insurance_ok).performClick();
		Host.settle(300);
		String to = text(R.id.end_to_text);
		assertTrue(to, to.length() > 0 && !to.equals(from));
		tapAfterAWhile(R.id.insurance_next);
		assertTrue(top() instanceof InsuranceConfirmActivity);
		await(() -> "张三".equals(text(R.id.name)));
		// The confirmation shows the user's phone masked.
		assertEquals("138****0000", text(R.id.phone_number));
		assertEquals(from, text(R.id.startplace));
		assertEquals(to, text(R.id.endplace));
		tapAfterAWhile(R.id.confirm_btn);
		Host.settle(1500);

		// the policy is taken out: the details now refuse a second one and open the claim page
		tap(R.id.top_layout_back);
		tap(R.id.top_layout_back);
		tap(R.id.top_layout_back);
		assertTrue(top() instanceof InsuranceListActivity);
		// the row is the insurance's picture the server serves (64 x 64)
		ImageView pic = (ImageView) list.getChildAt(0).findViewById(R.id.img_insurance);
		// A width of 64 shows the row holds the bitmap the server served, not a placeholder.
		assertEquals(64, ((BitmapDrawable) pic.getDrawable()).getBitmap().getWidth());
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		Host.settle(600);
		await(() -> text(R.id.insurance_title).startsWith("出行意外险"));
		tapAfterAWhile(R.id.buy_btn);
		// A second purchase of the same insurance is refused, and the details page stays on top.
		assertEquals("您已投保该保险", toast());
		assertTrue(top() instanceof InsuranceInfoActivity);
		tap(R.id.claim_rl);
		assertTrue(top() instanceof MyClaimActivity);
		android.webkit.WebView page = (android.webkit.WebView) view(R.id.claim_webview);
		await(() -> shadowOf(page).getLastLoadedUrl() != null);
		// The claim page loads the server's claim page for this policy, identified by the id
		// parameter.
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(server.url() + "/web/claim.html?id="));
	}
}
