package kjkj.zhaocai.wealth.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.library.page.PageIntent;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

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
import kjkj.zhaocai.wealth.ui.more.UserHeadAlterActivity;
import kjkj.zhaocai.wealth.ui.more.UserTwoCodeActivity;
import kjkj.zhaocai.wealth.ui.shoushi.CreateGesturePasswordOtherActivity;
import kjkj.zhaocai.wealth.ui.shoushi.UnlockGestureDialog;
import kjkj.zhaocai.wealth.ui.umshared.SingleShareActivity;
import kjkj.zhaocai.wealth.widget.LockPatternUtils;
import kjkj.zhaocai.wealth.widget.LockPatternView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Program B's account jobs, from its start (PagesActivity under AppApplication) against the server
 * replacement: automatic login, login with the gesture set-up, register, forgotten password, the
 * gesture lock after the background, and the profile pages under the "more" tab. The avatar steps
 * (register's and the profile's) write the cropped picture into the device's fixed folder
 * /mnt/sdcard/CONSDCGMPIC/: the test makes it on the host when missing (CI runs as root) and removes
 * what it made afterwards.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class AccountBJobsTest extends ProgramBJobs {

	private final File sdcard = new File("/mnt/sdcard");
	private final File picDir = new File(sdcard, "CONSDCGMPIC");
	private boolean madeSdcard, madePicDir;

	@Override
	@After
	public void tearDown() throws Exception {
		super.tearDown();
		if (madePicDir) {
			File[] written = picDir.listFiles();
			if (written != null)
				for (File f : written)
					f.delete();
			picDir.delete();
		}
		if (madeSdcard)
			sdcard.delete();
	}

	/** The pages' picture folder /mnt/sdcard/CONSDCGMPIC/ (the pages make only its last level). */
	private void pictureFolder() {
		madeSdcard = !sdcard.exists() && sdcard.mkdirs();
		madePicDir = !picDir.exists();
		assertTrue("needs a writable /mnt/sdcard", sdcard.isDirectory() && sdcard.canWrite());
	}

	/** Answers the page's gallery pick with a picture and the crop that follows with a square of the colour. */
	private void pickAndCrop(int colour) {
		ShadowActivity screen = shadowOf(agent);
		Intent pick = screen.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri picture = Uri.parse("content://media/external/images/media/7");
		screen.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
		Intent crop = screen.getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(picture, crop.getData());
		Bitmap photo = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
		photo.eraseColor(colour);
		screen.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
	}

	/** Whether the picture's centre has the colour (within what JPEG keeps of a plain square). */
	private static boolean centreIs(int colour, Bitmap b) {
		if (b == null)
			return false;
		int p = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
		for (int shift = 0; shift <= 16; shift += 8)
			if (Math.abs(((p >> shift) & 0xff) - ((colour >> shift) & 0xff)) > 40)
				return false;
		return true;
	}

	private Bitmap picture(int imageViewId) throws Exception {
		Drawable d = ((ImageView) view(imageViewId)).getDrawable();
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	/** The picture the server answers for the address. */
	private static Bitmap fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return BitmapFactory.decodeStream(in);
		}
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
		assertEquals("密码错误，还可以再输入4次", dialogText(R.id.gesturepwd_unlock_text));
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
		assertEquals("请输入用户名和密码", dialogText(R.id.dialog_webview_name));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_webview_sure).performClick();

		type(R.id.username_edit, PHONE);
		type(R.id.pswd_edit, "wrong123");
		tap(R.id.login_ll);
		await(() -> toast() != null);
		assertEquals("用户名或密码错误", toast());
		assertNull(app.getLoginUser());
		assertTrue(top() instanceof LoginActivity);

		type(R.id.pswd_edit, WealthServer.DEMO_PASSWORD);
		tap(R.id.login_ll);
		await(() -> top() instanceof CreateGesturePasswordOtherActivity);
		assertEquals(server.account(PHONE, "token"), app.getLoginUser().getToken());
		assertEquals(PHONE, Preferences.getUserName(prefs));
		assertTrue(top() instanceof CreateGesturePasswordOtherActivity);

		LockPatternView pad = (LockPatternView) view(R.id.gesturepwd_create_other_lockview);
		draw(pad, 0, 0, 0, 1); // two points are refused, as the prompt says
		assertEquals("至少连接3个点，请重新绘制", text(R.id.gesturepwd_create_text));
		draw(pad, PATTERN);
		assertEquals("请再次绘制手势密码", text(R.id.gesturepwd_create_text));
		draw(pad, 2, 0, 2, 1, 2, 2); // not the same: drawn again from the start
		assertEquals("与上次绘制不一致，请重新绘制", text(R.id.gesturepwd_create_text));
		Host.settle(600);
		draw(pad, PATTERN);
		draw(pad, PATTERN);
		assertEquals("手势密码设置成功", toast());
		assertTrue(new LockPatternUtils(app).checkPattern(cells(PATTERN)));
		Host.settle(1000);
		assertTrue(top() instanceof SingleShareActivity); // the demo user's first login
	}

	@Test
	public void registerWithTheSmsCodeAndTheAgreementThenSetThePayPassword() throws Exception {
		String phone = "13700000007";
		launch();
		openAccountRow();
		tap(R.id.register_iv);
		assertTrue(top() instanceof RegisterActivity);
		assertFalse(view(R.id.get_code_btn).isEnabled() || view(R.id.register_btnn).isEnabled()); // until the number passes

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

		// the optional avatar: picture -> 从相册选择 -> crop; it goes up with the register request
		pictureFolder();
		press(R.id.photo_tv, "上传照片");
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_photo).performClick();
		pickAndCrop(Color.RED);
		assertTrue(centreIs(Color.RED, picture(R.id.phone_register_iv)));
		assertEquals(View.INVISIBLE, view(R.id.photo_tv).getVisibility());

		tap(R.id.agree_proto_tv);
		assertTrue(top() instanceof WebViewActivity);
		tap(R.id.top_layout_back);
		assertTrue(top() instanceof RegisterActivity);
		((CheckBox) view(R.id.is_agree_box)).setChecked(true);
		assertTrue(view(R.id.register_btnn).isEnabled());

		press(R.id.register_btnn, "注册");
		await(() -> top() instanceof CreateGesturePasswordOtherActivity);
		assertEquals("abc12345", server.account(phone, "password"));
		assertEquals(server.account(phone, "token"), app.getLoginUser().getToken());
		String avatar = server.account(phone, "picurl");
		assertTrue(avatar, avatar.startsWith(server.url() + "/avatar/"));
		assertTrue(centreIs(Color.RED, fetch(avatar)));
		assertTrue(top() instanceof CreateGesturePasswordOtherActivity);
		LockPatternView pad = (LockPatternView) view(R.id.gesturepwd_create_other_lockview);
		draw(pad, PATTERN);
		draw(pad, PATTERN);
		// a first login goes on to the share prompt
		assertTrue(top() instanceof SingleShareActivity);
		tap(R.id.share_cancel_btn);

		// the new user has no pay password: the account page's phone row sets it with real name and ID card
		tap(R.id.more_usercenter_rl);
		await(() -> centreIs(Color.RED, picture(R.id.user_head_iv))); // the server's avatar
		assertEquals("137****0007", text(R.id.user_name_tv)); // a new user's nickname is the phone
		assertEquals("未绑定", text(R.id.user_idcard_value_tv));
		tap(R.id.user_bind_phone_rl);
		assertTrue(top() instanceof PayPswdSetActivity);
		type(R.id.real_name_edit, "李四");
		type(R.id.idcard_edit, "11010519491231002x"); // the page sends it in capitals
		type(R.id.pay_pswd_edit, "135790");
		type(R.id.pay_pswd_agin_edit, "135790");
		tapGuarded(R.id.commit_set_btn);
		await(() -> top() instanceof MainActivity);
		assertEquals("135790", server.account(phone, "paypassword"));
		assertEquals("李四", server.account(phone, "name"));
		assertEquals("11010519491231002X", server.account(phone, "idcard"));
		assertEquals("11010519491231002X", app.getLoginUser().getIdcard());
		assertEquals(1, app.getLoginUser().getHaveornot());
		assertEquals(1, app.getLoginUser().getSafecodeornot());

		// the share page came after registering: not again at the next login
		tap(R.id.exit_current_account_btn);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_webview_sure).performClick();
		tap(R.id.more_usercenter_rl);
		type(R.id.username_edit, phone);
		type(R.id.pswd_edit, "abc12345");
		tap(R.id.login_ll);
		await(() -> top() instanceof CreateGesturePasswordOtherActivity);
		draw((LockPatternView) view(R.id.gesturepwd_create_other_lockview), PATTERN);
		draw((LockPatternView) view(R.id.gesturepwd_create_other_lockview), PATTERN);
		Host.settle(1000);
		assertTrue(top() instanceof MainActivity);
	}

	@Test
	public void anAvatarPickedOnALeftRegistrationIsNotSentWithTheNextOne() throws Exception {
		String phone = "13700000007";
		launch();
		openAccountRow();
		tap(R.id.register_iv);
		pictureFolder();
		press(R.id.photo_tv, "上传照片");
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_photo).performClick();
		pickAndCrop(Color.RED);
		tap(R.id.top_layout_back); // left without registering

		openAccountRow();
		tap(R.id.register_iv);
		EditText phoneEdit = (EditText) view(R.id.username_edit);
		phoneEdit.requestFocus();
		phoneEdit.setText(phone);
		view(R.id.pswd_edit).requestFocus();
		await(() -> view(R.id.get_code_btn).isEnabled());
		api().getMsgCode(phone, "zhuce", 0); // the code as the button asks for it (its countdown is static)
		type(R.id.pswd_edit, "abc12345");
		type(R.id.pswd_agin_edit, "abc12345");
		type(R.id.get_msgcode_edit, server.smsCode(phone, "zhuce"));
		((CheckBox) view(R.id.is_agree_box)).setChecked(true);
		press(R.id.register_btnn, "注册");
		await(() -> top() instanceof CreateGesturePasswordOtherActivity);
		assertEquals("", server.account(phone, "picurl"));
	}

	@Test
	public void forgottenPasswordIsResetWithTheSmsCodeAfterAWrongCodeIsRefused() throws Exception {
		launch();
		openAccountRow();
		tap(R.id.forget_pswd_tv);
		assertTrue(top() instanceof FindbakPswdActivity);
		press(R.id.get_code_btn, "获取验证码"); // an empty form: no countdown, no code
		assertEquals("获取验证码", text(R.id.get_code_btn));

		// a phone nobody registered: the server refuses and the page says so
		type(R.id.input_phone_edit, "13700000009");
		tap(R.id.get_code_btn);
		await(() -> "获取验证码失败".equals(toast()));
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
		assertFalse(view(R.id.commit_alter_btn).isEnabled()); // until both fields are filled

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
		launchLoggedIn();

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
	public void profileNicknameAvatarQrCodeAndLogOut() throws Exception {
		launchLoggedIn();
		tap(R.id.rbMore);
		MoreFragment more = (MoreFragment) shownChild((MainActivity) top());
		assertEquals(UserCenterFragment.class, more.getdisplay());
		assertEquals("招财", text(R.id.user_name_tv));
		assertEquals("138****0000", text(R.id.account_value_tv));

		tap(R.id.alter_nickname_rl);
		assertTrue(top() instanceof NickNameAlterActivity);
		assertEquals("昵称为2到7个字", text(R.id.nickname_hint1_tv));
		tap(R.id.nickname_alter_btn); // empty
		assertEquals("昵称为4-14个字符", toast());
		type(R.id.nick_name_edit, "小招财");
		tap(R.id.nickname_alter_btn);
		await(() -> top() instanceof MainActivity);
		assertEquals("小招财", server.account(PHONE, "nicheng"));
		assertTrue(top() instanceof MainActivity);
		assertEquals("小招财", text(R.id.user_name_tv));

		// avatar: picture -> 从相册选择 -> crop -> upload; the server keeps it and the profile shows it
		// (read back from the saved file with BitmapFactory.decodeFile, which under Robolectric on
		// JDK 17 needs the JVM option --add-opens java.base/java.io=ALL-UNNAMED)
		pictureFolder();
		tap(R.id.user_head_iv);
		assertTrue(top() instanceof UserHeadAlterActivity);
		tap(R.id.head_photo_rl);
		pickAndCrop(Color.BLUE);
		await(() -> top() instanceof MainActivity);
		String avatar = server.account(PHONE, "picurl");
		assertTrue(avatar, avatar.startsWith(server.url() + "/avatar/"));
		assertEquals(avatar, app.getLoginUser().getPicUrl());
		assertTrue(centreIs(Color.BLUE, fetch(avatar)));
		assertTrue(centreIs(Color.BLUE, picture(R.id.user_head_iv)));

		tap(R.id.user_two_code_rl);
		assertTrue(top() instanceof UserTwoCodeActivity);
		// the QR code of the invite link the server gives this user
		await(() -> picture(R.id.user_twocode_iv) != null);
		Bitmap qr = picture(R.id.user_twocode_iv);
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		assertEquals(server.url() + "/web/invite.html?code=" + WealthServer.DEMO_INVITE_CODE, new QRCodeReader().decode(
				new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText());
		tap(R.id.top_layout_back);

		tap(R.id.exit_current_account_btn);
		assertEquals("是否退出当前账号？", dialogText(R.id.dialog_webview_name));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_webview_sure).performClick();
		Host.settle(300);
		assertNull(app.getLoginUser());
		assertNull(Preferences.getUserName(prefs));
		assertEquals(InZhaocaiFragment.class, more.getdisplay());
	}

	/** Nothing in Program B opens these two pages (no row leads to them): they are started on top of the tabs. */
	@Test
	public void loginAndPayPasswordChanges() throws Exception {
		launchLoggedIn();

		agent.start(new PageIntent(agent, LoginPswdAlterActivity.class));
		assertFalse(view(R.id.commit_alter_btn).isEnabled()); // each page's buttons wait for its fields
		type(R.id.orignal_login_pswd_edit, WealthServer.DEMO_PASSWORD);
		type(R.id.new_login_pswd_edit, "newpass99");
		type(R.id.new_login_pswd_agin_edit, "newpass99");
		tap(R.id.commit_alter_btn);
		await(() -> top() instanceof MainActivity);
		assertEquals("密码修改成功", toast());
		assertEquals("newpass99", server.account(PHONE, "password"));

		agent.start(new PageIntent(agent, PayPswdAlterActivity.class));
		assertFalse(view(R.id.get_code_btn).isEnabled() || view(R.id.next_alter_btn).isEnabled());
		type(R.id.orignal_pay_pswd_edit, WealthServer.DEMO_PAYPASSWORD);
		tapGuarded(R.id.get_code_btn);
		await(() -> server.smsCode(PHONE, "zhuce") != null);
		type(R.id.alt_paypswd_msgcode_edit, server.smsCode(PHONE, "zhuce"));
		tapGuarded(R.id.next_alter_btn);
		await(() -> top() instanceof PayPswdAlter2Activity);
		assertFalse(view(R.id.commit_alter_btn).isEnabled());
		type(R.id.new_pay_pswd_edit, "654321");
		type(R.id.new_pay_pswd_agin_edit, "654321");
		tapGuarded(R.id.commit_alter_btn);
		await(() -> top() instanceof MainActivity);
		assertEquals("654321", server.account(PHONE, "paypassword"));
	}

	@Test
	public void phoneChangeWithBothSmsCodesAndThePayPassword() throws Exception {
		String newPhone = "13700000009";
		launchLoggedIn();
		tap(R.id.rbMore);
		tap(R.id.user_bind_phone_rl);
		assertTrue(top() instanceof PhoneAlterActivity);
		assertFalse(view(R.id.get_oldphone_code_btn).isEnabled() || view(R.id.next_btn).isEnabled()); // until its fields are filled

		type(R.id.orignal_phone_edit, PHONE);
		tap(R.id.get_oldphone_code_btn);
		await(() -> server.smsCode(PHONE, "changephone") != null);
		type(R.id.orignal_get_msgcode_edit, server.smsCode(PHONE, "changephone"));
		type(R.id.orignal_pay_pswd_edit, WealthServer.DEMO_PAYPASSWORD);
		tap(R.id.next_btn);
		await(() -> top() instanceof PhoneAlter2Activity);
		assertTrue(top() instanceof PhoneAlter2Activity);
		assertFalse(view(R.id.get_newphone_code_btn).isEnabled() || view(R.id.make_alter_btn).isEnabled());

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
