/*
 * Drives the app's account features end to end through its real pages, against a WealthServer that
 * the zhaocai.server property routes every app request to. Each test launches the app with
 * Host.launchA, walks it by clicking view ids and letting Host.settle run the main looper for a
 * given time, then checks toasts, which page is on top, what App stores locally and what the
 * server holds under account(phone, field). The private helpers share the agent field: they all
 * search its window's decor view or its top page, so a test must launch first. The helpers stays,
 * tapsDoNothing and touch show a control doing nothing by comparing toast counts, texts and the
 * top page before and after a tap.
 */
package kjkj.zhaocai.wealth.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;

import kjkj.zhaocai.stub.WealthServer;
import kjkj.zhaocai.wealth.App;
import kjkj.zhaocai.wealth.Host;
import kjkj.zhaocai.wealth.MainGroup;
import kjkj.zhaocai.wealth.PageAgent;
import kjkj.zhaocai.wealth.PageSingle;
import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.widget.SwitchButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Program A's account jobs, from the program's start against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * A fresh server for each test; it is started in setUp and stopped in tearDown, so account
	 * changes made by one test are not seen by another.
	 */
	WealthServer server;
	/**
	 * The launched activity, assigned by each test or by loginDemo before any helper that reads
	 * its window is called.
	 */
	PageAgent agent;
	/**
	 * The Robolectric application cast to App; this class sets no application override, so it runs
	 * the app's own App class.
	 */
	App app;

	@Before
	public void setUp() throws Exception {
		// The server is started first because its url() is the value the property must hold.
		server = new WealthServer().start(0);
		// While this property is set, the app's URLs keep their path and query but take the
		// server's scheme, host and port, so requests to the app's real hosts reach this server.
		System.setProperty("zhaocai.server", server.url());
		// Taken once per test; the assertions read the logged-in user, login status and gesture
		// password from it.
		app = (App) RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		ValueAnimator.clearAllAnimations(); // nineoldandroids keeps a slide still running here, whose next frame the looper reset drops: every later slide would stand still
		// The property is cleared before the server stops, so other tests in the same JVM build
		// unrewritten URLs.
		System.clearProperty("zhaocai.server");
		server.stop();
	}

	/**
	 * Runs a rejected login and then a good one, the More page, logout, and a fresh registration
	 * whose state must replace the old user's.
	 */
	@Test
	public void loginAndLogout() throws Exception {
		agent = Host.launchA(true);
		// With nobody logged in, the second tab shows the login page that login() then fills.
		click(R.id.menuSecond, 300);
		// 页面自己的检查：密码太短
		login(WealthServer.DEMO_PHONE, "abc", 300);
		assertEquals("密码是6-16位", ShadowToast.getTextOfLatestToast());
		// 服务器拒绝错误密码，显示它的理由
		login(WealthServer.DEMO_PHONE, "wrong-pass", 2000);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		// A rejected login must leave no user data behind.
		assertNull(app.getUserData());
		login(WealthServer.DEMO_PHONE, WealthServer.DEMO_PASSWORD, 2500);
		assertEquals(WealthServer.DEMO_PHONE, app.getUserData().getUserPhone());
		// The token kept locally must be the one the server issued to this account.
		assertEquals(server.account(WealthServer.DEMO_PHONE, "token"), app.getUserData().getUserToken());
		// 更多页显示登录的用户
		click(R.id.menuThird, 1500);
		assertNotNull(Host.withText(agent.getWindow().getDecorView(), "138****0000"));
		// 退出：设置 -> 退出当前账号 -> 确定，回到首页
		click(R.id.settingFrame, 300);
		assertTrue(Host.top(agent) instanceof MoreSetting);
		click(R.id.exitOut, 300);
		// The logout dialog's confirm button is found by its label, since the test has no id for
		// it.
		Host.withText(agent.getWindow().getDecorView(), "确定").performClick();
		Host.settle(500);
		assertNull(app.getUserData());
		assertTrue(Host.top(agent) instanceof MainGroup);
		// After logout the first bottom tab is selected again.
		assertTrue(agent.getWindow().getDecorView().findViewById(R.id.menuFirst).isSelected());
		// 新注册的用户：更多页显示他的状态，不是上一个用户的
		register("13700000003", "reg12345");
		click(R.id.menuThird, 1500);
		// A new account is not certified, so any other text here would be state left over from the
		// user who logged out.
		assertEquals("未认证", text(R.id.userName));
	}

	@Test
	public void registerWithSmsCode() throws Exception {
		// Covers the empty-form guard, sending the SMS code, a wrong code, a right code, the red
		// envelope, and setting a pay password for a user with no real name yet.
		agent = Host.launchA(true);
		click(R.id.menuSecond, 300);
		click(R.id.registerText, 300);
		PageSingle reg = Host.top(agent);
		assertTrue(reg instanceof RegisterPage);
		// With the phone field empty, the code button must do nothing at all.
		tapsDoNothing(reg, R.id.codeBttn);
		String phone = "13700000001";
		((EditText) reg.findViewById(R.id.phoneEdit)).setText(phone);
		reg.findViewById(R.id.codeBttn).performClick();
		Host.settle(2000);
		// The code the server recorded for this phone under the "zhuce" purpose; null would mean
		// no SMS request arrived.
		String code = server.smsCode(phone, "zhuce");
		assertNotNull(code);
		reg.findViewById(R.id.inviteNo).performClick();
		reg.findViewById(R.id.agreeImage).performClick();
		((EditText) reg.findViewById(R.id.pwd1Edit)).setText("reg12345");
		((EditText) reg.findViewById(R.id.pw2Edit)).setText("reg12345");
		// 错的验证码：服务器拒绝，页面留着
		((EditText) reg.findViewById(R.id.codeEdit)).setText(code.equals("000000") ? "111111" : "000000");
		// The code field holds a value chosen to differ from the real code: if the real one is
		// 000000 it gets 111111, otherwise 000000.
		reg.findViewById(R.id.confirmBttn).performClick();
		Host.settle(1500);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		// The rejected attempt must not create the account on the server.
		assertNull(server.account(phone, "password"));
		// Identity, not type: the same page instance must still be on top.
		assertTrue(Host.top(agent) == reg);
		((EditText) reg.findViewById(R.id.codeEdit)).setText(code);
		reg.findViewById(R.id.confirmBttn).performClick();
		Host.settle(2000);
		assertEquals("reg12345", server.account(phone, "password"));
		assertEquals(phone, app.getUserData().getUserPhone());
		assertEquals(server.account(phone, "token"), app.getUserData().getUserToken());
		assertNotNull(Host.withText(agent.getWindow().getDecorView(), "恭喜您获得20元红包"));
		// 红包上的确定整字显示
		TextView ok = (TextView) agent.getWindow().getDecorView().findViewById(R.id.envelopePositive);
		// The laid-out text height must fit inside the view's height less its top and bottom
		// compound padding, so no line of the label is cut off.
		assertTrue(ok.getLayout().getHeight() <= ok.getHeight() - ok.getCompoundPaddingTop() - ok.getCompoundPaddingBottom());
		Host.tap(ok);

		// 新用户没有实名也没有交易密码：安全中心 -> 交易密码 打开 IdCardBuinessSet
		click(R.id.menuThird, 1500);
		click(R.id.safeCenter, 1500);
		Host.top(agent).findViewById(R.id.sc_jiaoyiPassword).performClick();
		Host.settle(1500);
		PageSingle set = Host.top(agent);
		// A user with no real name gets the page that takes name and ID number along with the pay
		// password.
		assertTrue(set instanceof IdCardBuinessSet);
		tapsDoNothing(set, R.id.commit_set_paypswd_btn);
		assertEquals("请输入身份证号", ((EditText) set.findViewById(R.id.idcard_code_edit)).getHint().toString());
		((EditText) set.findViewById(R.id.real_name_edit)).setText("李四");
		((EditText) set.findViewById(R.id.idcard_code_edit)).setText("110101198501011239");
		((EditText) set.findViewById(R.id.set_pswd_edit)).setText("654321");
		((EditText) set.findViewById(R.id.set_agin_pswd_edit)).setText("654321");
		set.findViewById(R.id.commit_set_paypswd_btn).performClick();
		Host.settle(2500);
		assertEquals("交易密码设置成功", ShadowToast.getTextOfLatestToast());
		assertEquals("654321", server.account(phone, "paypassword"));
		assertEquals("110101198501011239", server.account(phone, "idcard"));
		// The local user record now says a pay password exists.
		assertEquals(1, app.getUserData().getHaveornot());
		assertTrue(Host.top(agent) instanceof MoreSecurityCenter);
		assertNotNull(Host.withText(agent.getWindow().getDecorView(), "修改交易密码"));
	}

	/**
	 * Covers the two-step reset of a forgotten login password, a login with the new one, and a
	 * change from the security centre.
	 */
	@Test
	public void forgottenAndChangedLoginPassword() throws Exception {
		agent = Host.launchA(true);
		click(R.id.menuSecond, 300);
		click(R.id.forgetText, 300);
		PageSingle forget = Host.top(agent);
		assertTrue(forget instanceof ForgetPasswordPage);
		// Both the code button and the next button do nothing while the form is empty.
		tapsDoNothing(forget, R.id.get_code_btn, R.id.next_step_btn);
		// 没注册的手机：服务器拒绝，页面显示它的理由
		((EditText) forget.findViewById(R.id.input_phone_edit)).setText("13700000009");
		forget.findViewById(R.id.get_code_btn).performClick();
		Host.settle(1500);
		assertEquals("获取验证码失败", ShadowToast.getTextOfLatestToast());
		((EditText) forget.findViewById(R.id.input_phone_edit)).setText(WealthServer.DEMO_PHONE);
		forget.findViewById(R.id.get_code_btn).performClick();
		Host.settle(1500);
		((EditText) forget.findViewById(R.id.input_msgcode_edit)).setText(server.smsCode(WealthServer.DEMO_PHONE, "findback"));
		// The code typed is the one the server recorded for the "findback" purpose.
		forget.findViewById(R.id.next_step_btn).performClick();
		Host.settle(1500);
		PageSingle step2 = Host.top(agent);
		assertTrue(step2 instanceof ForgetPassword2Page);
		tapsDoNothing(step2, R.id.commit_alter_btn);
		((EditText) step2.findViewById(R.id.new_login_pswd_edit)).setText("found123");
		((EditText) step2.findViewById(R.id.new_login_pswd_agin_edit)).setText("found123");
		step2.findViewById(R.id.commit_alter_btn).performClick();
		Host.settle(1500);
		assertEquals("found123", server.account(WealthServer.DEMO_PHONE, "password"));
		// After the reset the app goes back to the main tabs and shows the login page again, which
		// login() then fills.
		assertTrue(Host.top(agent) instanceof MainGroup);
		login(WealthServer.DEMO_PHONE, "found123", 2500);
		assertNotNull(app.getUserData());

		// 安全中心 -> 修改登录密码：原密码错被拒，对了就改
		click(R.id.menuThird, 1500);
		click(R.id.safeCenter, 1500);
		PageSingle centre = Host.top(agent);
		assertTrue(centre instanceof MoreSecurityCenter);
		centre.findViewById(R.id.sc_loginPassword).performClick();
		Host.settle(1500);
		PageSingle modify = Host.top(agent);
		assertTrue(modify instanceof ModifyLoginPassword);
		// 还没输入就点提交：按钮不可用，页面留着
		touch(modify.findViewById(R.id.commit_alter_btn));
		assertTrue(Host.top(agent) == modify);
		fillModify(modify, "wrong123", "chang123");
		assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
		fillModify(modify, "found123", "chang123");
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("chang123", server.account(WealthServer.DEMO_PHONE, "password"));
		// A successful change returns to the same security centre instance.
		assertTrue(Host.top(agent) == centre);
	}

	/**
	 * Fills the old password, the new one and its confirmation, submits, and waits; each call ends
	 * with the server's answer as the latest toast.
	 */
	private void fillModify(PageSingle modify, String old, String now) throws Exception {
		((EditText) modify.findViewById(R.id.oldPassword)).setText(old);
		((EditText) modify.findViewById(R.id.new_login_pswd_edit)).setText(now);
		((EditText) modify.findViewById(R.id.new_login_pswd_agin_edit)).setText(now);
		modify.findViewById(R.id.commit_alter_btn).performClick();
		Host.settle(2000);
	}

	/**
	 * A new user certifies through My data, after which the pay password entry opens the page
	 * without name and ID fields.
	 */
	@Test
	public void certificationThenPayPassword() throws Exception {
		agent = Host.launchA(true);
		String phone = "13700000002";
		register(phone, "reg12345");
		// 我的资料 -> 真实姓名 去绑定 -> CertificationPage
		click(R.id.menuThird, 1500);
		Host.tap(agent.getWindow().getDecorView().findViewById(R.id.headFrame));
		assertTrue(Host.top(agent) instanceof MoreUserlData);
		assertEquals("去绑定", text(R.id.nameStatus));
		click(R.id.nameFrame, 300);
		PageSingle cert = Host.top(agent);
		assertTrue(cert instanceof CertificationPage);
		assertEquals("请输入身份证号", ((EditText) cert.findViewById(R.id.idcardCode)).getHint().toString());
		// 填了又返回：再开的空页点确定，不拿上次填的去认证
		((EditText) cert.findViewById(R.id.realName)).setText("李四");
		((EditText) cert.findViewById(R.id.idcardCode)).setText("110101198501011239");
		// Leaving the page after filling it; the next open must start empty.
		back(300);
		click(R.id.nameFrame, 300);
		cert = Host.top(agent);
		// On the reopened, empty page the tap must send nothing, so the new account's idcard stays
		// the empty string.
		Host.tap(cert.findViewById(R.id.sureButton));
		Host.settle(1000);
		assertEquals("", server.account(phone, "idcard"));
		((EditText) cert.findViewById(R.id.realName)).setText("王五");
		// 页面自己的检查：身份证号校验不过，按钮不可用
		((EditText) cert.findViewById(R.id.idcardCode)).setText("110101198501011230");
		// The page's own ID number check rejects this value, so the button stays disabled.
		assertFalse(cert.findViewById(R.id.sureButton).isEnabled());
		((EditText) cert.findViewById(R.id.idcardCode)).setText("440301198808084560");
		Host.tap(cert.findViewById(R.id.sureButton));
		Host.settle(1000);
		assertEquals("认证成功", ShadowToast.getTextOfLatestToast());
		assertEquals("440301198808084560", server.account(phone, "idcard"));
		assertEquals("王五", server.account(phone, "name"));
		assertTrue(Host.top(agent) instanceof MoreUserlData);
		assertEquals("已绑定", text(R.id.nameStatus));
		back(300);
		// 已实名、没有交易密码：安全中心 -> 交易密码 打开 BuinessSetPage
		click(R.id.safeCenter, 1500);
		click(R.id.sc_jiaoyiPassword, 1500);
		PageSingle set = Host.top(agent);
		// A certified user with no pay password gets this page rather than IdCardBuinessSet.
		assertTrue(set instanceof BuinessSetPage);
		tapsDoNothing(set, R.id.commit_set_paypswd_btn);
		((EditText) set.findViewById(R.id.set_pswd_edit)).setText("778899");
		((EditText) set.findViewById(R.id.set_agin_pswd_edit)).setText("778899");
		set.findViewById(R.id.commit_set_paypswd_btn).performClick();
		Host.settle(2500);
		assertEquals("设置交易密码成功", ShadowToast.getTextOfLatestToast());
		assertEquals("778899", server.account(phone, "paypassword"));
		assertTrue(Host.top(agent) instanceof MoreSecurityCenter);
		// The security centre now offers to change the pay password.
		assertEquals("修改交易密码", text(R.id.is_setpaypswd));
	}

	/**
	 * The pay password is changed twice, then retrieved with name, ID and SMS code from the
	 * recharge page.
	 */
	@Test
	public void payPasswordChangeAndRetrieve() throws Exception {
		loginDemo();
		// 修改：安全中心 -> 交易密码 -> 原密码 + 短信码 -> 新密码
		click(R.id.menuThird, 1500);
		click(R.id.safeCenter, 1500);
		click(R.id.sc_jiaoyiPassword, 1500);
		PageSingle modify = Host.top(agent);
		assertTrue(modify instanceof ModifyBusinessPassword);
		// Next does nothing with the old password and code fields empty.
		tapsDoNothing(modify, R.id.next_alter_btn);
		modify.findViewById(R.id.get_code_btn).performClick();
		Host.settle(1500);
		((EditText) modify.findViewById(R.id.old_pswd_edit)).setText(WealthServer.DEMO_PAYPASSWORD);
		((EditText) modify.findViewById(R.id.alt_paypswd_msgcode_edit)).setText(server.smsCode(WealthServer.DEMO_PHONE, "zhuce"));
		modify.findViewById(R.id.next_alter_btn).performClick();
		Host.settle(2500);
		// The second step's submit also does nothing while empty.
		tapsDoNothing(Host.top(agent), R.id.commit_alter_btn);
		newPayPassword(ModifyBusinessPassword2.class, "224466");
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("224466", server.account(WealthServer.DEMO_PHONE, "paypassword"));
		assertTrue(Host.top(agent) instanceof MoreSecurityCenter);
		// 再次修改：只填短信码时下一步不可用，发出的原密码是这次填的
		click(R.id.sc_jiaoyiPassword, 1500);
		modify = Host.top(agent);
		modify.findViewById(R.id.get_code_btn).performClick();
		Host.settle(1500);
		((EditText) modify.findViewById(R.id.alt_paypswd_msgcode_edit)).setText(server.smsCode(WealthServer.DEMO_PHONE, "zhuce"));
		// With only the code filled, next must stay inert.
		stays(modify, R.id.next_alter_btn);
		((EditText) modify.findViewById(R.id.old_pswd_edit)).setText("224466");
		Host.tap(modify.findViewById(R.id.next_alter_btn));
		newPayPassword(ModifyBusinessPassword2.class, "246810");
		assertEquals("246810", server.account(WealthServer.DEMO_PHONE, "paypassword"));
		// Leaves the security centre so the second tab can be reached.
		back(300);

		// 找回：账户 -> 充值 -> 忘记交易密码 -> 姓名 + 身份证 + 短信码 -> 新密码
		click(R.id.menuSecond, 2000);
		click(R.id.recharge, 1500);
		click(R.id.forget_paypswd, 300);
		PageSingle retrieve = Host.top(agent);
		assertTrue(retrieve instanceof RetrieveBuinessPage);
		((EditText) retrieve.findViewById(R.id.username_edit)).setText("张三");
		((EditText) retrieve.findViewById(R.id.idcard_edit)).setText("110101199003070011");
		retrieve.findViewById(R.id.sendcode_btn).performClick();
		Host.settle(1500);
		((EditText) retrieve.findViewById(R.id.code_edit)).setText(server.smsCode(WealthServer.DEMO_PHONE, "zhuce"));
		retrieve.findViewById(R.id.commit_btn).performClick();
		Host.settle(2500);
		// Retrieval ends on the same second step as a change.
		newPayPassword(ModifyBusinessPassword2.class, "135790");
		assertEquals("135790", server.account(WealthServer.DEMO_PHONE, "paypassword"));
	}

	/**
	 * Moves the demo account to a new phone: old phone, code and pay password first, then the new
	 * phone and its code.
	 */
	@Test
	public void phoneChange() throws Exception {
		loginDemo();
		click(R.id.menuThird, 1500);
		Host.tap(agent.getWindow().getDecorView().findViewById(R.id.headFrame));
		click(R.id.phoneFrame, 300);
		PageSingle step1 = Host.top(agent);
		assertTrue(step1 instanceof PhoneChangedPage);
		tapsDoNothing(step1, R.id.nextButton);
		// 不是自己的手机号：获取验证码不可用，不发短信
		((EditText) step1.findViewById(R.id.oldPhone)).setText("13900000009");
		// The code button is disabled for a phone that is not the user's, so the server records no
		// code for it.
		touch(step1.findViewById(R.id.yanButton));
		assertNull(server.smsCode("13900000009", "changephone"));
		// 交易密码填了就返回；再进来时它是空的，下一步要等这次填了才可用
		((EditText) step1.findViewById(R.id.passWord)).setText(WealthServer.DEMO_PAYPASSWORD);
		// Leaving after typing the pay password; the reopened page must not keep it.
		back(300);
		click(R.id.phoneFrame, 300);
		step1 = Host.top(agent);
		((EditText) step1.findViewById(R.id.oldPhone)).setText(WealthServer.DEMO_PHONE);
		step1.findViewById(R.id.yanButton).performClick();
		Host.settle(1500);
		((EditText) step1.findViewById(R.id.yanPassword)).setText(server.smsCode(WealthServer.DEMO_PHONE, "changephone"));
		// Code and phone filled but pay password empty: next stays inert.
		stays(step1, R.id.nextButton);
		((EditText) step1.findViewById(R.id.passWord)).setText(WealthServer.DEMO_PAYPASSWORD);
		Host.tap(step1.findViewById(R.id.nextButton));
		PageSingle step2 = Host.top(agent);
		assertTrue(step2 instanceof PhoneChanged2Page);
		assertEquals("请输入验证码", ((EditText) step2.findViewById(R.id.yanPassword)).getHint().toString());
		tapsDoNothing(step2, R.id.yanButton, R.id.sureButton);
		String phone = "13600000003";
		((EditText) step2.findViewById(R.id.newPhone)).setText(phone);
		step2.findViewById(R.id.yanButton).performClick();
		Host.settle(1500);
		((EditText) step2.findViewById(R.id.yanPassword)).setText(server.smsCode(phone, "changephone"));
		step2.findViewById(R.id.sureButton).performClick();
		Host.settle(2500);
		// The account moved: the old phone has none, and the new phone carries the old login
		// password.
		assertNull(server.account(WealthServer.DEMO_PHONE, "password"));
		assertEquals(WealthServer.DEMO_PASSWORD, server.account(phone, "password"));
		assertTrue(Host.top(agent) instanceof MoreUserlData);
	}

	/**
	 * Creates a gesture, has it asked for after a long background stay, then turns it off through
	 * the password fallback.
	 */
	@Test
	public void gestureLock() throws Exception {
		loginDemo();
		click(R.id.menuThird, 1500);
		click(R.id.safeCenter, 1500);
		PageSingle centre = Host.top(agent);
		SwitchButton sw = (SwitchButton) centre.findViewById(R.id.switchBttn);
		// 创建：打开开关 -> GestureCreatePage，画两遍同一图案
		sw.performClick();
		Host.settle(1500);
		assertTrue(Host.top(agent) instanceof GestureCreatePage);
		// Drawn twice: once to set the pattern and once to confirm it.
		draw(R.id.gesture_container, "1235");
		draw(R.id.gesture_container, "1235");
		assertEquals("手势密码设置成功", ShadowToast.getTextOfLatestToast());
		assertEquals("1235", app.getGesturePassword());
		assertTrue(Host.top(agent) == centre);
		// Extra time before reading the server, which gets the gesture after the page has closed.
		Host.settle(1000);
		assertEquals("1235", server.account(WealthServer.DEMO_PHONE, "gesture"));

		// 解锁：程序退到后台超过 10 秒，回来时要画手势
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(new ArrayList<ActivityManager.RunningAppProcessInfo>());
		// The empty process list and these lifecycle calls make the app look as if it went to the
		// background and came back.
		Instrumentation host = new Instrumentation(); // 系统切后台、回前台时对活动的调用
		host.callActivityOnPause(agent);
		host.callActivityOnStop(agent);
		// Advances the main looper's clock by 11 seconds, past the 10 second limit, while the app
		// is stopped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		host.callActivityOnRestart(agent);
		host.callActivityOnStart(agent);
		host.callActivityOnResume(agent);
		Host.settle(300);
		assertTrue(Host.top(agent) instanceof GestureUnLockDialog);
		draw(R.id.gesture_unlock_container, "1478");
		// The wrong pattern is answered with the remaining attempts count.
		assertEquals("密码错误，还可以再输入4次", text(R.id.gesture_unlock_text));
		Host.settle(1500);
		draw(R.id.gesture_unlock_container, "1235");
		assertTrue(Host.top(agent) == centre);

		// 关闭：关开关要先画对手势；三次画错后改用登录密码
		sw.performClick();
		Host.settle(1500);
		// Three wrong patterns make the dialog ask for the login password instead.
		for (int i = 0; i < 3; i++) {
			draw(R.id.gesture_islock_container, "9876");
			Host.settle(1500);
		}
		// nothing typed: the dialog stays open and asks for the login password
		click(R.id.closeBttn, 1500);
		assertEquals("请输入登录密码", ShadowToast.getTextOfLatestToast());
		assertNotNull(agent.getWindow().getDecorView().findViewById(R.id.passwordEdit));
		((EditText) agent.getWindow().getDecorView().findViewById(R.id.passwordEdit)).setText(WealthServer.DEMO_PASSWORD);
		click(R.id.closeBttn, 1500);
		// Turning it off clears the gesture locally and on the server.
		assertEquals("", app.getGesturePassword());
		assertEquals("", server.account(WealthServer.DEMO_PHONE, "gesture"));
		// the login password that the dialog checked against is not kept in plain text
		assertFalse(app.getSharedPreferences(App.class.getName() + "APP_SHAREEDSP", Context.MODE_PRIVATE).getAll()
				.toString().contains(WealthServer.DEMO_PASSWORD));
	}

	/**
	 * Leaving gesture creation without drawing must put the switch back to off, so the next click
	 * opens creation again.
	 */
	@Test
	public void gestureSwitchGoesOffWhenCreationIsLeft() throws Exception {
		loginDemo();
		click(R.id.menuThird, 1500);
		click(R.id.safeCenter, 1500);
		PageSingle centre = Host.top(agent);
		View sw = centre.findViewById(R.id.switchBttn);
		sw.performClick();
		Host.settle(1500);
		assertTrue(Host.top(agent) instanceof GestureCreatePage);
		// 不画手势，按返回键离开：开关回到关，再点一次重新打开手势设置
		agent.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Host.settle(1000);
		assertTrue(Host.top(agent) == centre);
		assertEquals("", app.getGesturePassword());
		// Had the switch stayed on, this click would not open creation again.
		sw.performClick();
		Host.settle(1500);
		assertTrue(Host.top(agent) instanceof GestureCreatePage);
	}

	/**
	 * The server gives this number the demo user's invite code, but the user picks no invite code.
	 */
	@Test
	public void registerDecliningTheInviteSendsNoReferee() throws Exception {
		agent = Host.launchA(true);
		// 服务器给这个号码填上演示用户的邀请码，用户选了没有邀请码：邀请人不得奖励
		register("13900000001", "reg12345");
		// The demo user's balance must stay at its starting 50000, meaning no referral reward was
		// paid.
		assertEquals(50000, server.balance(WealthServer.DEMO_PHONE), 0.001);
	}

	/**
	 * Checks the safety page's ten pictures, the My data fields for a certified user, and a new
	 * avatar picked, cropped and uploaded.
	 */
	@Test
	public void safetyUserDataAndAvatar() throws Exception {
		loginDemo();
		click(R.id.menuThird, 1500);
		// 安全保障：十张说明图
		click(R.id.safetySecurity, 300);
		PageSingle safety = Host.top(agent);
		assertTrue(safety instanceof MoreSafetySecurity);
		// The picture list's adapter must hold ten entries.
		assertEquals(10, ((ListView) safety.findViewById(R.id.imageList)).getAdapter().getCount());
		back(300);
		assertTrue(Host.top(agent) instanceof MainGroup);
		// 我的资料
		Host.tap(agent.getWindow().getDecorView().findViewById(R.id.headFrame));
		assertTrue(Host.top(agent) instanceof MoreUserlData);
		assertEquals(WealthServer.DEMO_PHONE, text(R.id.phoneStatus));
		assertEquals("已绑定", text(R.id.nameStatus));
		click(R.id.nameFrame, 300);
		// A certified user tapping the name row only gets a toast and stays on the page.
		assertEquals("您已实名认证", ShadowToast.getTextOfLatestToast());

		// 头像：相册选图 -> 裁剪 -> 上传。页面把裁好的图写进设备上的固定目录 /mnt/sdcard/CONSDCGMPIC/
		File sd = new File("/mnt/sdcard");
		File dir = new File(sd, "CONSDCGMPIC");
		// made and madeDir record what this test creates, so the finally block removes only that
		// and leaves existing folders alone.
		boolean made = !sd.exists() && sd.mkdirs();
		boolean madeDir = !dir.exists();
		// Fails early with a clear message when the host cannot provide a writable /mnt/sdcard.
		assertTrue("needs a writable /mnt/sdcard", sd.isDirectory() && sd.canWrite());
		try {
			click(R.id.photoFrame, 300);
			PageSingle pic = Host.top(agent);
			assertTrue(pic instanceof PhotoPicPage);
			pic.findViewById(R.id.photoFrame).performClick();
			ShadowActivity screen = shadowOf(agent);
			// The page must first ask for a picture with ACTION_PICK.
			Intent pick = screen.getNextStartedActivityForResult().intent;
			assertEquals(Intent.ACTION_PICK, pick.getAction());
			// Answers the pick with a content URI; the page then starts the crop action.
			screen.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
			Intent crop = screen.getNextStartedActivityForResult().intent;
			assertEquals("com.android.camera.action.CROP", crop.getAction());
			Bitmap photo = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
			photo.eraseColor(Color.RED);
			// The crop answer carries the cropped picture as a Bitmap in the "data" extra, which
			// the page saves and uploads.
			screen.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
			Host.settle(2500);
			String url = server.account(WealthServer.DEMO_PHONE, "picurl");
			// The server stores the uploaded avatar's URL under its own /avatar/ path, and the app
			// keeps the same URL.
			assertTrue(url, url.startsWith(server.url() + "/avatar/"));
			assertEquals(url, app.getUserData().getUserPicurl());
			assertTrue(Host.top(agent) instanceof MoreUserlData);
		} finally {
			if (madeDir) {
				// The saved picture is named after the user id, so that file is removed before the
				// folder.
				new File(dir, app.getUserData().getUserId() + ".png").delete();
				dir.delete();
			}
			if (made) {
				sd.delete();
			}
		}
	}

	/**
	 * A session expired on the server must log the app out; after logging in again the check
	 * carries back the server's flags and balance.
	 */
	@Test
	public void loginCheckFollowsServerState() throws Exception {
		loginDemo();
		click(R.id.menuThird, 1500);
		// 服务器那边会话过期：更多页的检查把用户送回登录页并清掉本地登录
		server.expireToken(WealthServer.DEMO_PHONE);
		click(R.id.safeCenter, 1500);
		assertEquals(0, app.getLoginStatus().getLoginornot());
		assertNull(app.getUserData());
		assertTrue(Host.top(agent) instanceof LoginPage);
		login(WealthServer.DEMO_PHONE, WealthServer.DEMO_PASSWORD, 2500);
		assertTrue(Host.top(agent) instanceof MainGroup);
		// 重新登录后检查通过，并带回服务器上的交易密码、实名和余额
		server.setBalance(WealthServer.DEMO_PHONE, 1234.5);
		click(R.id.safeCenter, 1500);
		assertTrue(Host.top(agent) instanceof MoreSecurityCenter);
		assertEquals(1, app.getLoginStatus().getLoginornot());
		assertEquals(1, app.getLoginStatus().getSafecodeornot());
		assertEquals(1, app.getLoginStatus().getIdcardornot());
		assertEquals(1234.5, app.getLoginStatus().getBalancemyzhaocai(), 0.001);
	}

	/** Draws a gesture pattern (points 1-9) on the GestureDrawline inside the container. */
	private void draw(int containerId, String code) throws Exception {
		// The line view is the first child of the container's first child; its size gives the 3 by
		// 3 grid cells.
		ViewGroup container = (ViewGroup) agent.getWindow().getDecorView().findViewById(containerId);
		View line = ((ViewGroup) container.getChildAt(0)).getChildAt(0);
		float w = line.getWidth() / 3f, h = line.getHeight() / 3f;
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < code.length(); i++) {
			// Points 1 to 9 run row by row: n is the digit minus one, column n % 3, row n / 3,
			// touched at the cell centre; "5" gives n = 4, the middle cell.
			int n = code.charAt(i) - '1';
			// The first point is the down event and the last the up event; a one-digit code gives
			// only a down, because i == 0 is checked first.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == code.length() - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Each point comes 20 ms after the one before, all from the same down time.
			MotionEvent e = MotionEvent.obtain(t, t + i * 20, action, (n % 3 + 0.5f) * w, (n / 3 + 0.5f) * h, 0);
			line.dispatchTouchEvent(e);
			e.recycle();
		}
		Host.settle(200);
	}

	/** A tap on this control, drawn on a page with a field left empty, sends nothing (no answer, no message): the page stays. */
	private void stays(PageSingle page, int id) throws Exception {
		// A tap that sends nothing shows no new toast and leaves the same page on top.
		int toasts = ShadowToast.shownToastCount();
		Host.tap(page.findViewById(id));
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertTrue(Host.top(agent) == page);
	}

	/** Taps these controls of a page just opened, its fields empty: nothing happens (no answer, no message) and the page stays. */
	private void tapsDoNothing(PageSingle page, int... ids) throws Exception {
		int toasts = ShadowToast.shownToastCount();
		// The form is the parent of the first control; all its texts are taken before and after,
		// so any change to a field or label fails the check.
		View form = (View) page.findViewById(ids[0]).getParent();
		List<String> texts = Host.texts(form);
		for (int id : ids) {
			Host.tap(page.findViewById(id));
		}
		// One wait after all taps, long enough for a request, had one been sent, to answer with a
		// toast.
		Host.settle(1000);
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertEquals(texts, Host.texts(form));
		assertTrue(Host.top(agent) == page);
	}

	/** Fills ModifyBusinessPassword2 (shown on top) with a new pay password and confirms. */
	private void newPayPassword(Class<?> page, String pw) throws Exception {
		PageSingle p = Host.top(agent);
		// The failure message is the page actually on top.
		assertTrue(String.valueOf(p), page.isInstance(p));
		((EditText) p.findViewById(R.id.set_pswd_edit)).setText(pw);
		((EditText) p.findViewById(R.id.set_agin_pswd_edit)).setText(pw);
		p.findViewById(R.id.commit_alter_btn).performClick();
		Host.settle(2500);
	}

	/** Starts Program A and logs the demo user in from the account tab. */
	private void loginDemo() throws Exception {
		// Launched with the same flag as the other tests; the login page is reached from the
		// second tab.
		agent = Host.launchA(true);
		click(R.id.menuSecond, 300);
		login(WealthServer.DEMO_PHONE, WealthServer.DEMO_PASSWORD, 2500);
		assertNotNull(app.getUserData());
	}

	/** Registers a new user on RegisterPage (from the account tab's login page) and closes the red envelope. */
	private void register(String phone, String password) throws Exception {
		// Expects no one to be logged in, since the second tab must show the login page with its
		// register link.
		click(R.id.menuSecond, 300);
		click(R.id.registerText, 300);
		PageSingle reg = Host.top(agent);
		((EditText) reg.findViewById(R.id.phoneEdit)).setText(phone);
		reg.findViewById(R.id.codeBttn).performClick();
		Host.settle(1500);
		// inviteNo declines an invite code and agreeImage ticks the agreement before the form is
		// sent.
		reg.findViewById(R.id.inviteNo).performClick();
		reg.findViewById(R.id.agreeImage).performClick();
		((EditText) reg.findViewById(R.id.codeEdit)).setText(server.smsCode(phone, "zhuce"));
		((EditText) reg.findViewById(R.id.pwd1Edit)).setText(password);
		((EditText) reg.findViewById(R.id.pw2Edit)).setText(password);
		reg.findViewById(R.id.confirmBttn).performClick();
		Host.settle(2000);
		// The red envelope shown after registration has to be closed before the next page is used.
		click(R.id.envelopePositive, 300);
		assertEquals(phone, app.getUserData().getUserPhone());
	}

	private String text(int id) {
		// Searches the whole window, so it reads whichever shown view has the id; a missing id
		// fails with a null pointer.
		return ((TextView) agent.getWindow().getDecorView().findViewById(id)).getText().toString();
	}

	private void back(long settle) throws Exception {
		// Uses the top page's own back button, which pops only that page.
		Host.top(agent).findViewById(R.id.appBack).performClick();
		Host.settle(settle);
	}

	/** Fills the login page that is shown and taps 登录. */
	private void login(String phone, String password, long settle) throws Exception {
		// Searches the whole window, so it fills whichever login page is shown, wherever it was
		// opened from.
		View root = agent.getWindow().getDecorView();
		((EditText) root.findViewById(R.id.phoneEdit)).setText(phone);
		((EditText) root.findViewById(R.id.passwordEdit)).setText(password);
		root.findViewById(R.id.loginBttn).performClick();
		Host.settle(settle);
	}

	/** A finger's tap on the view (a disabled view takes no click). */
	private void touch(View v) throws Exception {
		// Down and up at the view's centre, 50 ms apart, in the view's own coordinates; then the
		// looper runs 1.5 seconds.
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f, 0);
		MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f, 0);
		v.dispatchTouchEvent(down);
		v.dispatchTouchEvent(up);
		down.recycle();
		up.recycle();
		Host.settle(1500);
	}

	private void click(int id, long settle) throws Exception {
		// performClick runs the listener even on a disabled view; use touch to test enabled state.
		agent.getWindow().getDecorView().findViewById(id).performClick();
		Host.settle(settle);
	}
}
