/*
 * Runs the security settings page: login password, transaction password and a gesture-lock switch.
 * Each action first calls requestIslogin with a type code, which posts the user id and token to a
 * login-check endpoint. onIsLoginResult decodes the reply into a LoginStatus and sends an expired
 * session to LoginPage. Otherwise it routes by type to the matching page or dialog. Pages opened
 * for a result report back to onPagementResult, which resyncs the switch or the
 * transaction-password label from the app's stored state. The switch mirrors whether a gesture
 * password is stored, and failed checks and cancelled dialogs set it back from that state.
 */
package kjkj.zhaocai.wealth.pages;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;

import kjkj.zhaocai.wealth.App;
import kjkj.zhaocai.wealth.LoginStatus;
import kjkj.zhaocai.wealth.PageIntent;
import kjkj.zhaocai.wealth.PageSingle;
import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.UserData;
import kjkj.zhaocai.wealth.dialog.GestureCloseDialog;
import kjkj.zhaocai.wealth.dialog.LoadingDialog;
import kjkj.zhaocai.wealth.object.HttpRequest;
import kjkj.zhaocai.wealth.object.SafeEncode;
import kjkj.zhaocai.wealth.widget.SwitchButton;

import org.json.JSONObject;

public class MoreSecurityCenter extends PageSingle {

	/**
	 * Request codes for pages opened for a result. SET_BUINESS also serves as the type code for
	 * turning the gesture lock on, alongside the literal types 1, 2, 4 and 5.
	 */
	private static final int GESTURE_SET = 1;
	private static final int GESTURE_CHANGED = 2;
	private static final int SET_BUINESS = 3;
	private TextView is_setpaypswd;

	SwitchButton switchBttn;
	private LoadingDialog loadDialog = null;
	GestureCloseDialog closeDialog = null;
	boolean isGesture = true;
	/**
	 * Replaced by each login-check reply and reset to null at its start, so it stays null when
	 * that check fails.
	 */
	LoginStatus loginStatus = null;
	
	@Override
	public void onBuild() {
		super.onBuild();
		this.setContentView(R.layout.more_securitycenter);
		loadDialog = new LoadingDialog(this);
		closeDialog = new GestureCloseDialog(this);
		ImageView appBack = (ImageView) this.findViewById(R.id.appBack);
		appBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				close();
			}
		});
		FrameLayout sc_loginPassword = (FrameLayout) this
				.findViewById(R.id.sc_loginPassword);
		sc_loginPassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				StatService.onEvent(getApplicationContext(),
						"my_security_loginpassword", "pass", 1);
				requestIslogin(1);
			}
		});
		is_setpaypswd = (TextView) findViewById(R.id.is_setpaypswd);
		App app = (App) getApplication();
		UserData user = app.getUserData();
		// Values of haveornot other than 1 or 0 leave the label text from the layout.
		if(user.getHaveornot()==1){
			is_setpaypswd.setText("修改交易密码");
		}else if(user.getHaveornot()==0){
			is_setpaypswd.setText("设置交易密码");
		}
		FrameLayout sc_jiaoyiPassword = (FrameLayout) this
				.findViewById(R.id.sc_jiaoyiPassword);
		sc_jiaoyiPassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				StatService.onEvent(getApplicationContext(),
						"my_security_dealpassword", "pass", 1);
				requestIslogin(2);
			}
		});

		switchBttn = (SwitchButton) this.findViewById(R.id.switchBttn);
		// An empty stored gesture password means the lock is off.
		switchBttn.setChecked(!app.getGesturePassword().equals(""));
		switchBttn.onStateChangeListener(new SwitchButton.onStateChangeListener() {

			@Override
			public void onStateChanged(boolean isopen) {
				// The length checks send a request only when the new switch position disagrees
				// with whether a gesture password is stored. A resync to the stored state
				// therefore starts nothing.
				if (isopen && app.getGesturePassword().length() == 0) {// 打开手势密码
					StatService.onEvent(getApplicationContext(),
							"my_security_shoushijiesuo_open", "pass", 1);
					requestIslogin(SET_BUINESS);
				}
				if (!isopen && app.getGesturePassword().length() > 0) {// 关闭手势密码
					StatService.onEvent(getApplicationContext(),
							"my_security_shoushijiesuo_close", "pass", 1);
					requestIslogin(4);
				}
			}
		});
		closeDialog
				.setOnPasswordListener(new GestureCloseDialog.OnPasswordLinstener() {

					@Override
					public void onPasswordListener(String password) {
						// An empty entry counts as cancelling, so the switch stays on.
						if (password.equals("")) {
							switchBttn.setChecked(true);
						} else {
							App app = (App) getApplication();
							// Clearing the gesture password needs a stored, nonempty login
							// password that matches the entry; anything else puts the switch back
							// on.
							if (app.getLoginPassword() != null
									&& !app.getLoginPassword().equals("")
									&& app.isLoginPassword(password)) {
								app.setUpdateGesturePW(0, "");
								switchBttn.setChecked(false);
							} else {
								switchBttn.setChecked(true);
								doToast("您的登录密码不正确");
							}
						}
					}
				});
		FrameLayout sc_shoushi = (FrameLayout) this
				.findViewById(R.id.sc_shoushi);
		sc_shoushi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				StatService.onEvent(getApplicationContext(),
						"my_securitu_changeshoushi", "pass", 1);
				requestIslogin(5);
			}
		});

	}

	private void requestIslogin(final int type) {
		loadDialog.show();
		JSONObject obj = new JSONObject();
		App app = (App) getApplication();
		final UserData user = app.getUserData();
		try {
			// A missing user is sent as an empty id and token rather than skipping the check.
			obj.put("userid", user == null ? "" : user.getUserId());
			obj.put("token", user == null ? "" : user.getUserToken());
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpRequest.getInstance().executePost(
				true,
				"https://app.example/xinbanceshibaofu/cheakon.php",
				obj, new HttpRequest.ResultListener() {

					@Override
					public void onRightResult(String result) {
						onIsLoginResult(result, type);
					}

					@Override
					public void onErrorResult(String error) {
						onIsLoginResult(null, type);
					}
				});
	}

	public void onIsLoginResult(String islogin, int type) {
		loadDialog.hide();
		App app = (App) getApplication();
		String message = "";
		// drop the status of an earlier request so a failed one is reported
		loginStatus = null;
		try {
			// The reply carries an encoded string under "safejson", which SafeEncode decodes and
			// which is then parsed again. Any missing key throws, leaving loginStatus null.
			JSONObject json = new JSONObject(islogin);
			String safejson = (String)json.get("safejson");
			safejson =SafeEncode.decodeZhaocai(safejson);
			json = new JSONObject(safejson);
			int loginornot = json.getInt("loginornot");
			int phoneornot = json.getInt("phoneornot");
			int safecodeornot = json.getInt("safecodeornot");
			int idcardornot = json.getInt("idcardornot");
			int haverightornot = json.getInt("haverightornot");
			double balancemyzhaocai = json.getDouble("balancemyzhaocai");
			int balancebank = json.getInt("balancebank");
			loginStatus = new LoginStatus(loginornot, phoneornot,
					safecodeornot, idcardornot, haverightornot,
					balancemyzhaocai, balancebank);
			app.setLoginStatus(loginStatus);
		} catch (Exception e) {
			e.printStackTrace();
			// The network message is chosen when the result was null, and the JSON message when it
			// was not.
			message = getResources().getString(
					islogin == null ? R.string.network_falied
							: R.string.json_falied);
		}
		if (loginStatus == null) {
			doToast(message);
			// The requested action never ran, so the user's toggle is undone.
			switchBttn.setChecked(app.getGesturePassword().length() > 0);
		} else {
			if (loginStatus.getLoginornot() == 0) {// 已登录但超时
				doToast("登录过期您需要重新登录");
				switchBttn.setChecked(app.getGesturePassword().length() > 0);
				// The stored token is cleared and the login page opened, and the requested action
				// is dropped.
				app.setUserToken(null);
				PageIntent intent = new PageIntent(this, LoginPage.class);
				startPagement(intent);
			} else {
				if (type == 1) {// 修改登录密码
					PageIntent intent = new PageIntent(this,
							ModifyLoginPassword.class);
					startPagement(intent);
				} else if (type == 2) {// 已开通资金账户，修改/设置交易密码，没有开通，开通
					if (loginStatus.getSafecodeornot() == 1) {
						PageIntent intent = new PageIntent(this,
								ModifyBusinessPassword.class);
						startPagement(intent);
					} else if (loginStatus.getSafecodeornot() == 0) {
						// With safecodeornot 0, an account without a bound ID card goes to
						// IdCardBuinessSet first. Both setup pages use request code SET_BUINESS,
						// so the label is refreshed when they return OK.
						if (loginStatus.getIdcardornot() == 0) {// 绑定身份证
							PageIntent intent = new PageIntent(this,
									IdCardBuinessSet.class);
							startPagementForResult(intent, SET_BUINESS);
						} else if (loginStatus.getIdcardornot() == 1) {// 交易密码设置页
							PageIntent intent = new PageIntent(this,
									BuinessSetPage.class);
							startPagementForResult(intent, SET_BUINESS);
						}
					}
				} else if (type == SET_BUINESS) {// 手势解锁
					PageIntent intent = new PageIntent(this,
							GestureCreatePage.class);
					Bundle extras = new Bundle();
					// Type 0 opens GestureCreatePage for a new gesture; type 5 below passes 1 for
					// a change.
					extras.putInt("type", 0);
					intent.setExtras(extras);
					startPagementForResult(intent, GESTURE_SET);
				} else if (type == 4) {// 关闭手势解锁
					GestureIsLockDialog lockDialog = new GestureIsLockDialog(
							MoreSecurityCenter.this);
					// A matching gesture clears the stored gesture. A failed one falls back to
					// closeDialog, which checks the login password instead.
					lockDialog
							.setIsLockCallback(new GestureIsLockDialog.IslockCallback() {

								@Override
								public void isLockRight() {
									app.setUpdateGesturePW(0, "");
									switchBttn.setChecked(false);
								}

								@Override
								public void isLockFaile() {
									closeDialog.setGestureTitle("关闭手势");
									closeDialog.show();
								}
							});
					lockDialog.show();
				} else if (type == 5) {// 修改手势解锁
					// Changing the gesture needs one to be stored already.
					if (app.getGesturePassword().length() > 0) {
						PageIntent intent = new PageIntent(this,
								GestureCreatePage.class);
						Bundle extras = new Bundle();
						extras.putInt("type", 1);
						intent.setExtras(extras);
						startPagementForResult(intent, GESTURE_CHANGED);
					} else {
						doToast("请打开手势解锁");
					}
				} else {
					doToast(message);
				}
			}
		}
	}

	@Override
	public void onPagementResult(int requestCode, int resultCode, Bundle data) {
		App app = (App) getApplication();
		// When gesture creation returns, or a change succeeds, the switch is resynced with the
		// stored gesture password.
		if (requestCode == GESTURE_SET) {
			switchBttn.setChecked(app.getGesturePassword().length() > 0);
		}
		if (requestCode == GESTURE_CHANGED && resultCode == Activity.RESULT_OK) {
			switchBttn
					.setChecked(app.getGesturePassword().length() > 0 == true);
		}
		if (requestCode == SET_BUINESS&& resultCode == Activity.RESULT_OK) {
			// Relabels from the user data after a setup page returns OK, using the same 1/0 rule
			// as onBuild.
			UserData user = app.getUserData();
			if(user.getHaveornot()==1){
				is_setpaypswd.setText("修改交易密码");
			}else if(user.getHaveornot()==0){
				is_setpaypswd.setText("设置交易密码");
			}
		}
	}
}
