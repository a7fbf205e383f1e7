package kjkj.zhaocai.wealth.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.library.page.PageAgent;
import com.android.library.page.PageGroup;
import com.android.library.page.PageIntent;
import com.android.library.page.PageSingle;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import kjkj.zhaocai.stub.WealthServer;
import kjkj.zhaocai.wealth.Host;
import kjkj.zhaocai.wealth.Preferences;
import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.fragment.InZhaocaiFragment;
import kjkj.zhaocai.wealth.fragment.MoreFragment;
import kjkj.zhaocai.wealth.fragment.UserCenterFragment;
import kjkj.zhaocai.wealth.ui.more.LoginPswdAlterActivity;
import kjkj.zhaocai.wealth.ui.more.NickNameAlterActivity;
import kjkj.zhaocai.wealth.ui.more.PayPswdAlter2Activity;
import kjkj.zhaocai.wealth.ui.more.PayPswdAlterActivity;
import kjkj.zhaocai.wealth.ui.more.PayPswdSetActivity;
import kjkj.zhaocai.wealth.ui.more.PhoneAlter2Activity;
import kjkj.zhaocai.wealth.ui.more.PhoneAlterActivity;
import kjkj.zhaocai.wealth.ui.more.UserTwoCodeActivity;
import kjkj.zhaocai.wealth.ui.shoushi.CreateGesturePasswordOtherActivity;
import kjkj.zhaocai.wealth.ui.shoushi.UnlockGestureDialog;
import kjkj.zhaocai.wealth.ui.umshared.SingleShareActivity;
import kjkj.zhaocai.wealth.widget.LockPatternUtils;
import kjkj.zhaocai.wealth.widget.LockPatternView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Program B's account jobs, from its start (PagesActivity under AppApplication) against the server
 * replacement: automatic login, login with the gesture set-up, register, forgotten password, the
 * gesture lock after the background, and the profile pages under the "more" tab.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class AccountBJobsTest {

	private static final String PHONE = WealthServer.DEMO_PHONE;
	/** 设好的手势：上排三个点，再往下到右下角 */
	private static final int[] PATTERN = { 0, 0, 0, 1, 0, 2, 1, 2, 2, 2 };

	private WealthServer server;
	private AppApplication app;
	private SharedPreferences prefs;
	private ActivityController<PagesActivity> controller;
	private PagesActivity agent;

	@Before
	public void setUp() throws Exception {
		server = new WealthServer().start(0);
		System.setProperty("zhaocai.server", server.url());
		app = (AppApplication) RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// 引导页已看过（GuideActivity 写的同一个标志）
		app.getSharedPreferences("first_pref", Context.MODE_PRIVATE).edit().putBoolean("isFirstIn", false).commit();
	}

	@After
	public void tearDown() {
		// ends the pages (HomeFragment's 5 ms timer would go on into the next test)
		if (controller != null)
			controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		System.clearProperty("zhaocai.server");
		server.stop();
	}

	/** Starts Program B as the host does and lets LoadingActivity end (splash, automatic login). */
	private void launch() throws Exception {
		controller = Robolectric.buildActivity(PagesActivity.class).setup().visible();
		agent = controller.get();
		Host.settle(5200); // 2 s splash fade-in, then the 3 s delay or the automatic login
		await(() -> top() instanceof MainActivity);
	}

	/** A user who logged in before: stored login and password, and a gesture lock set. */
	private void loggedInBefore() {
		Preferences.storeLoginAndPassword(prefs.edit(), PHONE, WealthServer.DEMO_PASSWORD);
		new LockPatternUtils(app).saveLockPattern(cells(PATTERN));
	}

	/** The page on top of Program B's page stack. */
	@SuppressWarnings("unchecked")
	private PageSingle top() throws Exception {
		Field f = PageAgent.class.getDeclaredField("pageList");
		f.setAccessible(true);
		Vector<PageSingle> list = (Vector<PageSingle>) f.get(agent);
		return list.get(list.size() - 1);
	}

	/** The child page a group shows. */
	private static PageSingle shown(PageGroup group) throws Exception {
		Field f = PageGroup.class.getDeclaredField("mCurrent");
		f.setAccessible(true);
		return (PageSingle) f.get(group);
	}

	private View view(int id) throws Exception {
		View v = top().findViewById(id);
		assertNotNull(v);
		return v;
	}

	private void type(int id, String text) throws Exception {
		((EditText) view(id)).setText(text);
	}

	/** Lets a page slide in, taps a view and lets the looper run. */
	private void tap(int id) throws Exception {
		Host.settle(600);
		view(id).performClick();
		Host.settle(600);
	}

	/** A tap on a button behind ClickTools' double-tap guard: 1.5 s of real time since the last such tap. */
	private void tapGuarded(int id) throws Exception {
		Thread.sleep(1600);
		tap(id);
	}

	interface Check {
		boolean ok() throws Exception;
	}

	/** Lets the main looper run until the check holds (a request answered); fails after 10 s of real time. */
	private static void await(Check check) throws Exception {
		long end = System.nanoTime() + 10_000_000_000L;
		while (!check.ok()) {
			assertTrue("timed out", System.nanoTime() < end);
			Host.settle(100);
			Thread.sleep(20);
		}
		Host.settle(100);
	}

	private String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static List<LockPatternView.Cell> cells(int... rowColumn) {
		List<LockPatternView.Cell> list = new ArrayList<LockPatternView.Cell>();
		for (int i = 0; i < rowColumn.length; i += 2)
			list.add(LockPatternView.Cell.of(rowColumn[i], rowColumn[i + 1]));
		return list;
	}

	/** Draws the cells on the pattern view with one stroke through their centres. */
	private static void draw(LockPatternView view, int... rowColumn) throws Exception {
		float w = view.getWidth() / 3f, h = view.getHeight() / 3f;
		assertTrue("pattern view laid out", w > 0 && h > 0);
		long down = SystemClock.uptimeMillis();
		int n = rowColumn.length / 2;
		for (int i = 0; i <= n; i++) {
			int k = Math.min(i, n - 1);
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == n ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(down, down + i * 10, action, (rowColumn[2 * k + 1] + 0.5f) * w,
					(rowColumn[2 * k] + 0.5f) * h, 0);
			view.dispatchTouchEvent(e);
			e.recycle();
		}
		Host.settle(100);
	}

	private UnlockGestureDialog unlockDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof UnlockGestureDialog);
		return (UnlockGestureDialog) d;
	}

	/** From the home tab: "更多", then its "账户安全" row. */
	private void openAccountRow() throws Exception {
		tap(R.id.rbMore);
		tap(R.id.more_usercenter_rl);
	}

	@Test
	public void storedCredentialsLogInAtStartAndTheLockAsksForTheGesture() throws Exception {
		loggedInBefore();
		launch();

		assertTrue(top() instanceof MainActivity);
		assertNotNull(app.getLoginUser());
		assertEquals(server.account(PHONE, "token"), app.getLoginUser().getToken());
		UnlockGestureDialog lock = unlockDialog();
		assertTrue(lock.isShowing());
		LockPatternView pad = (LockPatternView) lock.findViewById(R.id.gesturepwd_unlock_lockview);
		draw(pad, 2, 0, 2, 1, 2, 2);
		assertEquals("密码错误，还可以再输入4次", text(lock.getWindow().getDecorView(), R.id.gesturepwd_unlock_text));
		assertTrue(lock.isShowing());
		Host.settle(2100); // the wrong pattern is cleared after 2 s
		draw(pad, PATTERN);
		assertFalse(lock.isShowing());
		assertNotNull(app.getLoginUser());
	}

	@Test
	public void loginRefusesEmptyFieldsAndAWrongPasswordThenSetsTheGestureLock() throws Exception {
		launch();
		assertNull(app.getLoginUser());
		openAccountRow();
		assertTrue(top() instanceof LoginActivity);

		tap(R.id.login_ll);
		Dialog hint = ShadowDialog.getLatestDialog();
		assertEquals("请输入用户名和密码", text(hint.getWindow().getDecorView(), R.id.dialog_webview_name));
		hint.findViewById(R.id.dialog_webview_sure).performClick();

		type(R.id.username_edit, PHONE);
		type(R.id.pswd_edit, "wrong123");
		tap(R.id.login_ll);
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(app.getLoginUser());
		assertTrue(top() instanceof LoginActivity);

		type(R.id.pswd_edit, WealthServer.DEMO_PASSWORD);
		tap(R.id.login_ll);
		await(() -> top() instanceof CreateGesturePasswordOtherActivity);
		assertEquals(server.account(PHONE, "token"), app.getLoginUser().getToken());
		assertEquals(PHONE, Preferences.getUserName(prefs));
		assertTrue(top() instanceof CreateGesturePasswordOtherActivity);

		LockPatternView pad = (LockPatternView) view(R.id.gesturepwd_create_other_lockview);
		draw(pad, PATTERN);
		assertEquals("请再次绘制手势密码", ((TextView) view(R.id.gesturepwd_create_text)).getText().toString());
		draw(pad, 2, 0, 2, 1, 2, 2); // not the same: drawn again from the start
		assertEquals("与上次绘制不一致，请重新绘制", ((TextView) view(R.id.gesturepwd_create_text)).getText().toString());
		Host.settle(600);
		draw(pad, PATTERN);
		draw(pad, PATTERN);
		assertEquals("手势密码设置成功", ShadowToast.getTextOfLatestToast());
		assertTrue(new LockPatternUtils(app).checkPattern(cells(PATTERN)));
		Host.settle(1000);
		assertTrue(top() instanceof MainActivity);
	}

	@Test
	public void registerWithTheSmsCodeAndTheAgreementThenSetThePayPassword() throws Exception {
		String phone = "13700000007";
		launch();
		openAccountRow();
		tap(R.id.register_iv);
		assertTrue(top() instanceof RegisterActivity);

		EditText phoneEdit = (EditText) view(R.id.username_edit);
		phoneEdit.requestFocus();
		phoneEdit.setText(phone);
		view(R.id.pswd_edit).requestFocus(); // leaving the field checks the number with the server
		await(() -> view(R.id.get_code_btn).isEnabled());
		assertTrue(view(R.id.get_code_btn).isEnabled());
		tap(R.id.get_code_btn);
		await(() -> server.smsCode(phone, "zhuce") != null);
		String code = server.smsCode(phone, "zhuce");
		assertNotNull(code);
		type(R.id.pswd_edit, "abc12345");
		type(R.id.pswd_agin_edit, "abc12345");
		type(R.id.get_msgcode_edit, code);
		assertFalse("agreement not yet accepted", view(R.id.register_btnn).isEnabled());

		tap(R.id.agree_proto_tv);
		assertTrue(top() instanceof WebViewActivity);
		tap(R.id.top_layout_back);
		assertTrue(top() instanceof RegisterActivity);
		((CheckBox) view(R.id.is_agree_box)).setChecked(true);
		assertTrue(view(R.id.register_btnn).isEnabled());

		tap(R.id.register_btnn);
		await(() -> top() instanceof CreateGesturePasswordOtherActivity);
		assertEquals("abc12345", server.account(phone, "password"));
		assertEquals(server.account(phone, "token"), app.getLoginUser().getToken());
		assertTrue(top() instanceof CreateGesturePasswordOtherActivity);
		LockPatternView pad = (LockPatternView) view(R.id.gesturepwd_create_other_lockview);
		draw(pad, PATTERN);
		draw(pad, PATTERN);
		// a first login goes on to the share prompt
		assertTrue(top() instanceof SingleShareActivity);
		tap(R.id.share_cancel_btn);

		// the new user has no pay password: the account page's phone row sets it with real name and ID card
		tap(R.id.more_usercenter_rl);
		assertEquals("未绑定", ((TextView) view(R.id.user_idcard_value_tv)).getText().toString());
		tap(R.id.user_bind_phone_rl);
		assertTrue(top() instanceof PayPswdSetActivity);
		type(R.id.real_name_edit, "李四");
		type(R.id.idcard_edit, "11010519491231002X");
		type(R.id.pay_pswd_edit, "135790");
		type(R.id.pay_pswd_agin_edit, "135790");
		tapGuarded(R.id.commit_set_btn);
		await(() -> top() instanceof MainActivity);
		assertEquals("135790", server.account(phone, "paypassword"));
		assertEquals("李四", server.account(phone, "name"));
		assertEquals(1, app.getLoginUser().getHaveornot());
	}

	@Test
	public void forgottenPasswordIsResetWithTheSmsCodeAfterAWrongCodeIsRefused() throws Exception {
		launch();
		openAccountRow();
		tap(R.id.forget_pswd_tv);
		assertTrue(top() instanceof FindbakPswdActivity);

		type(R.id.input_phone_edit, PHONE);
		tap(R.id.get_code_btn);
		await(() -> server.smsCode(PHONE, "findback") != null);
		type(R.id.input_msgcode_edit, server.smsCode(PHONE, "findback").equals("000000") ? "111111" : "000000");
		tap(R.id.next_step_btn);
		TextView hint = (TextView) view(R.id.error_msg_hint_tv);
		await(() -> "验证码错误".equals(hint.getText().toString()));
		type(R.id.input_msgcode_edit, server.smsCode(PHONE, "findback"));
		tap(R.id.next_step_btn);
		await(() -> top() instanceof ResetLoginPswdActivity);
		assertTrue(top() instanceof ResetLoginPswdActivity);

		type(R.id.new_login_pswd_edit, "newpass88");
		type(R.id.new_login_pswd_agin_edit, "newpass88");
		tap(R.id.commit_alter_btn);
		await(() -> top() instanceof LoginActivity);
		assertEquals("newpass88", server.account(PHONE, "password"));
		assertTrue(top() instanceof LoginActivity);
	}

	/** PagesActivity's clock is the test's (instrumented), so two minutes in the background pass at once. */
	@Test
	@Config(instrumentedPackages = "kjkj.zhaocai.wealth.ui.PagesActivity")
	public void afterTwoMinutesInTheBackgroundTheLockAsksAgainAndForgotLogsOut() throws Exception {
		loggedInBefore();
		launch();
		draw((LockPatternView) unlockDialog().findViewById(R.id.gesturepwd_unlock_lockview), PATTERN);
		assertFalse(unlockDialog().isShowing());

		controller.pause().stop();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(130));
		controller.restart().resume();
		Host.settle(100);
		UnlockGestureDialog lock = unlockDialog();
		assertTrue(lock.isShowing());

		lock.findViewById(R.id.gesturepwd_unlock_forget).performClick();
		Host.settle(1000);
		assertFalse(lock.isShowing());
		assertNull(app.getLoginUser());
		assertFalse(new LockPatternUtils(app).checkPattern(cells(PATTERN)));
		assertTrue(top() instanceof LoginActivity);
	}

	@Test
	public void profileNicknameQrCodeAndLogOut() throws Exception {
		loggedInBefore();
		launch();
		draw((LockPatternView) unlockDialog().findViewById(R.id.gesturepwd_unlock_lockview), PATTERN);
		tap(R.id.rbMore);
		MoreFragment more = (MoreFragment) shown((MainActivity) top());
		assertEquals(UserCenterFragment.class, more.getdisplay());
		assertEquals("招财", ((TextView) view(R.id.user_name_tv)).getText().toString());
		assertEquals("138****0000", ((TextView) view(R.id.account_value_tv)).getText().toString());

		tap(R.id.alter_nickname_rl);
		assertTrue(top() instanceof NickNameAlterActivity);
		tap(R.id.nickname_alter_btn); // empty
		assertEquals("昵称为4-14个字符", ShadowToast.getTextOfLatestToast());
		type(R.id.nick_name_edit, "小招财");
		tap(R.id.nickname_alter_btn);
		await(() -> top() instanceof MainActivity);
		assertEquals("小招财", server.account(PHONE, "nicheng"));
		assertTrue(top() instanceof MainActivity);
		assertEquals("小招财", ((TextView) view(R.id.user_name_tv)).getText().toString());

		tap(R.id.user_two_code_rl);
		assertTrue(top() instanceof UserTwoCodeActivity);
		ImageView qr = (ImageView) view(R.id.user_twocode_iv);
		await(() -> qr.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth() == 64); // the server's picture
		tap(R.id.top_layout_back);

		tap(R.id.exit_current_account_btn);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("是否退出当前账号？", text(ask.getWindow().getDecorView(), R.id.dialog_webview_name));
		ask.findViewById(R.id.dialog_webview_sure).performClick();
		Host.settle(300);
		assertNull(app.getLoginUser());
		assertNull(Preferences.getUserName(prefs));
		assertEquals(InZhaocaiFragment.class, more.getdisplay());
	}

	/** Nothing in Program B opens these two pages (no row leads to them): they are started on top of the tabs. */
	@Test
	public void loginAndPayPasswordChanges() throws Exception {
		loggedInBefore();
		launch();
		draw((LockPatternView) unlockDialog().findViewById(R.id.gesturepwd_unlock_lockview), PATTERN);

		agent.start(new PageIntent(agent, LoginPswdAlterActivity.class));
		type(R.id.orignal_login_pswd_edit, WealthServer.DEMO_PASSWORD);
		type(R.id.new_login_pswd_edit, "newpass99");
		type(R.id.new_login_pswd_agin_edit, "newpass99");
		tap(R.id.commit_alter_btn);
		await(() -> top() instanceof MainActivity);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("newpass99", server.account(PHONE, "password"));

		agent.start(new PageIntent(agent, PayPswdAlterActivity.class));
		type(R.id.orignal_pay_pswd_edit, WealthServer.DEMO_PAYPASSWORD);
		tapGuarded(R.id.get_code_btn);
		await(() -> server.smsCode(PHONE, "zhuce") != null);
		type(R.id.alt_paypswd_msgcode_edit, server.smsCode(PHONE, "zhuce"));
		tapGuarded(R.id.next_alter_btn);
		await(() -> top() instanceof PayPswdAlter2Activity);
		type(R.id.new_pay_pswd_edit, "654321");
		type(R.id.new_pay_pswd_agin_edit, "654321");
		tapGuarded(R.id.commit_alter_btn);
		await(() -> top() instanceof MainActivity);
		assertEquals("654321", server.account(PHONE, "paypassword"));
	}

	@Test
	public void phoneChangeWithBothSmsCodesAndThePayPassword() throws Exception {
		String newPhone = "13700000009";
		loggedInBefore();
		launch();
		draw((LockPatternView) unlockDialog().findViewById(R.id.gesturepwd_unlock_lockview), PATTERN);
		tap(R.id.rbMore);
		tap(R.id.user_bind_phone_rl);
		assertTrue(top() instanceof PhoneAlterActivity);

		type(R.id.orignal_phone_edit, PHONE);
		tap(R.id.get_oldphone_code_btn);
		await(() -> server.smsCode(PHONE, "changephone") != null);
		type(R.id.orignal_get_msgcode_edit, server.smsCode(PHONE, "changephone"));
		type(R.id.orignal_pay_pswd_edit, WealthServer.DEMO_PAYPASSWORD);
		tap(R.id.next_btn);
		await(() -> top() instanceof PhoneAlter2Activity);
		assertTrue(top() instanceof PhoneAlter2Activity);

		type(R.id.new_phone_edit, newPhone);
		tap(R.id.get_newphone_code_btn);
		await(() -> server.smsCode(newPhone, "changephone") != null);
		type(R.id.new_get_msgcode_edit, server.smsCode(newPhone, "changephone"));
		tap(R.id.make_alter_btn);
		await(() -> server.account(newPhone, "token") != null);
		assertNull(server.account(PHONE, "token"));
		assertEquals(app.getLoginUser().getToken(), server.account(newPhone, "token"));
	}
}
