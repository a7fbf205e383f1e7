/*
 * Runs the first step of changing the account's phone number. The user enters the current phone
 * number, an SMS code and a six-character pay password. Text watchers and focus listeners check
 * the input and switch the code and next buttons on or off. The code button posts a send request,
 * and on success a 60-second countdown keeps that button off. The next button first posts a login
 * check, and only if the decoded reply says the user is logged in does it post the change request
 * and open the second page. The static fields hold the latest input and countdown seconds, shared
 * by the listeners, requests and timer.
 */
package kjkj.zhaocai.wealth.pages;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kjkj.zhaocai.wealth.App;
import kjkj.zhaocai.wealth.LoginStatus;
import kjkj.zhaocai.wealth.PageIntent;
import kjkj.zhaocai.wealth.PageSingle;
import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.UserData;
import kjkj.zhaocai.wealth.dialog.LoadingDialog;
import kjkj.zhaocai.wealth.object.HttpRequest;
import kjkj.zhaocai.wealth.object.SafeEncode;
import kjkj.zhaocai.wealth.utils.JSONUtils;
import kjkj.zhaocai.wealth.widget.SpecialEdit;

import org.json.JSONObject;

public class PhoneChangedPage extends PageSingle implements View.OnFocusChangeListener {
	private static final int ALTER_NEXT = 1;
	ImageView appBack = null;
	EditText oldPhoneEdit = null;
	EditText yanPassword = null;
	Button yanButton = null;
	TextView messageText = null;
	SpecialEdit passWord = null;
	Button nextButton = null;
	LoadingDialog loadDialog = null;
	UserData user = null;
	/**
	 * These fields are static, so their values outlive this page instance and are shared with any
	 * later instance.
	 */
	private static String oldphone;
	private static String code;// 验证码
	private static String paypswd;
	/**
	 * Seconds left on the code countdown, 0 when no countdown runs; isClickAble reads it to refuse
	 * enabling the code button.
	 */
	private static int time = 0;
	private static final String MSG_CODE_ACTION_CHANGEPHONE = "changephone";
	/**
	 * Created on the first successful code send and reused for later sends.
	 */
	private MyCount mc;

	@Override
	public void onBuild() {
		super.onBuild();
		setContentView(R.layout.phone_changed_page);
		loadDialog = new LoadingDialog(this);
		App app = (App) getApplication();
		// Kept for the listeners, which compare the typed number with the account's phone.
		user = app.getUserData();
		appBack = (ImageView) findViewById(R.id.appBack);
		appBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stops the countdown before closing so it no longer updates this page's button.
				cancelCount();
				close();
			}
		});
		oldPhoneEdit = (EditText) findViewById(R.id.oldPhone);
		yanPassword = (EditText) findViewById(R.id.yanPassword);
		yanButton = (Button) findViewById(R.id.yanButton);
		messageText = (TextView) findViewById(R.id.messageText);
		passWord = (SpecialEdit) findViewById(R.id.passWord);
		nextButton = (Button) findViewById(R.id.nextButton);
		yanButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideInputMethod();
				sendCode();
			}
		});

		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideInputMethod();
				requestIslogin();
			}
		});
		passWord.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				paypswd = passWord.getText().toString();
				isNextStepButtonStatus();
			}
		});

		registerEditTextListener();// 注册文本监听

	}

	// 监听
	private void registerEditTextListener() {

		oldPhoneEdit.setOnFocusChangeListener(this);
		yanPassword.setOnFocusChangeListener(this);
		oldPhoneEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				messageText.setText("");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				oldphone = oldPhoneEdit.getText().toString();
				// Empty input changes nothing here. The code button is turned on only for a valid
				// 11-digit mobile number equal to the account's phone. For example, "1381234" (7
				// digits) greys it out, and an 11-digit number failing the pattern also disables
				// it.
				if (!"".equals(oldphone)) {
					if (oldphone.length() < 11) {
						isClickAble(yanButton, false);
						yanButton
								.setBackgroundResource(R.color.colorababab);
						yanButton.setEnabled(false);
					} else if (oldphone.length() == 11
							&& !isMobileNum(oldphone)) {
						isClickAble(yanButton, false);
						yanButton.setBackgroundResource(R.color.font_hint_gray);
						yanButton.setEnabled(false);
					} else if (oldphone.length() == 11 && isMobileNum(oldphone)) {
						if (oldphone.equals(user.getUserPhone())) {
							isClickAble(yanButton, true);
							yanButton.setBackgroundResource(
									R.color.page_title_bg);
							yanButton.setEnabled(true);
						}
					}
				}
				isNextStepButtonStatus();
			}
		});
		yanPassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				messageText.setText("");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				code = yanPassword.getText().toString();
				isNextStepButtonStatus();
			}
		});
	}

	// 控制下一步按钮是否可点击
	private void isNextStepButtonStatus() {
		// Re-reads all three fields from the views rather than trusting the statics, since each
		// watcher updates only its own one.
		oldphone = oldPhoneEdit.getText().toString();
		paypswd = passWord.getText().toString();
		code = yanPassword.getText().toString();
		if (oldphone == null || oldphone.equals("") || paypswd == null
				|| paypswd.equals("") || code == null || code.equals("")) {
			isClickAble(nextButton, false);

		} else {
			// All three checks must pass. For example, code "12345", pay password "123456" and a
			// correct phone still leave next disabled because the code has five characters.
			boolean isNextStepBtn = true;
			if (6 != code.length()) {
				isNextStepBtn = false;
			}
			if (6 != paypswd.length()) {
				isNextStepBtn = false;
			}
			if (11 != oldphone.length() || !isMobileNum(oldphone)) {
				isNextStepBtn = false;
			} else if (!oldphone.equals(user.getUserPhone())) {
				isNextStepBtn = false;
			}
			isClickAble(nextButton, isNextStepBtn);
		}
	}

	/**
	 * For the code button, a request to enable is ignored while time is non-zero (countdown
	 * running), but disabling always applies. For the next button, both branches simply apply the
	 * status.
	 */
	private void isClickAble(View v, boolean status) {
		switch (v.getId()) {
		case R.id.yanButton:
			// 倒计时未结束时不启用验证码按钮
			if (status) {
				if (time == 0) {
					yanButton.setEnabled(status);
				}
			} else {
				yanButton.setEnabled(status);
			}
			break;
		case R.id.nextButton:
			if (status) {
				nextButton.setEnabled(status);
			} else {
				nextButton.setEnabled(status);
			}
			break;
		}
	}

	private void sendCode() {
		// Disabled during the request so repeated taps send nothing more until onSendResult
		// re-enables it or the countdown takes over.
		yanButton.setEnabled(false);
		yanButton.setText("正在获取");
		yanButton.setBackgroundResource(R.color.page_title_bg);
		loadDialog.show();
		JSONObject obj = new JSONObject();
		try {
			// Sends the number last stored in oldphone by the phone watcher.
			obj.put("phonenumber", oldphone);
			obj.put("nowaction", MSG_CODE_ACTION_CHANGEPHONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpRequest.getInstance().executePost(false,
				"https://api.wealth-app.example/index.php?m=Interfacemember&a=resband1", obj,
				new HttpRequest.ResultListener() {

					@Override
					public void onRightResult(String response) {
						onSendResult(response);
					}

					@Override
					public void onErrorResult(String errorMsg) {
						// Passing null makes onSendResult report a network failure instead of a
						// parse failure.
						onSendResult(null);
					}
				});
	}

	/**
	 * A null or unparsable response throws inside the try and leaves statu at -1. That falls to
	 * the last branch, which toasts the network or JSON failure text. Statu 0 starts the
	 * countdown, 1 shows a fixed failure text, and any other value shows the server's reason. Both
	 * failure branches restore the code button.
	 */
	public void onSendResult(String response) {
		loadDialog.hide();
		String message = "";
		int statu = -1;
		try {
			JSONObject json = new JSONObject(response);
			statu = JSONUtils.getJSONInt(json, "statu");
			message = JSONUtils.getJSONString(json, "reason");
		} catch (Exception e) {
			e.printStackTrace();
			message = getResources().getString(
					response == null ? R.string.network_falied
							: R.string.json_falied);
		}
		if (statu == 0) {
			if (mc == null) {
				// Runs 60000 ms with a tick every 1000 ms, so the button label counts down from
				// about 60 seconds.
				mc = new MyCount(60000, 1000);
			}
			mc.start();
			doToast("成功");
		} else if (statu == 1) {
			doToast("获取验证码失败");
			yanButton.setEnabled(true);
			yanButton.setText("获取验证码");
			yanButton.setBackgroundResource(R.color.page_title_bg);
		} else {
			doToast(message);
			yanButton.setEnabled(true);
			yanButton.setText("获取验证码");
			yanButton.setBackgroundResource(R.color.page_title_bg);
		}
	}

	private void requestIslogin() {
		loadDialog.show();
		JSONObject json = new JSONObject();
		App app = (App) getApplication();
		UserData user = app.getUserData();
		try {
			// A missing user sends empty strings rather than failing here.
			json.put("userid", user == null ? "" : user.getUserId());
			json.put("token", user == null ? "" : user.getUserToken());
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpRequest.getInstance().executePost(
				true,
				"https://wealth-app.example/xinbanceshibaofu/cheakon.php", json,
				new HttpRequest.ResultListener() {

					@Override
					public void onRightResult(String response) {
						onIsLoginResult(response);
					}

					@Override
					public void onErrorResult(String errorMsg) {
						onIsLoginResult(null);
					}
				});
	}

	/**
	 * The reply carries its payload in the "safejson" field, which is decoded with SafeEncode and
	 * parsed again. A missing key or bad payload throws and leaves loginStatus null, so only the
	 * failure message is shown. Loginornot 0 opens the login page, 1 continues to the change
	 * request, and any other value does nothing.
	 */
	public void onIsLoginResult(String response) {
		loadDialog.hide();
		LoginStatus loginStatus = null;
		String message = "";
		try {
			JSONObject json = new JSONObject(response);
			String safejson = (String) json.get("safejson");
			safejson = SafeEncode.decodeZhaocai(safejson);
			json = new JSONObject(safejson);
			int loginornot = json.getInt("loginornot"); // 登录
			int phoneornot = json.getInt("phoneornot"); // 手机
			int safecodeornot = json.getInt("safecodeornot"); // 支付密码
			int idcardornot = json.getInt("idcardornot"); // 身份证
			int haverightornot = json.getInt("haverightornot"); // 实名
			double balancemyzhaocai = json.getDouble("balancemyzhaocai");
			int balancebank = json.getInt("balancebank");

			loginStatus = new LoginStatus(loginornot, phoneornot,
					safecodeornot, idcardornot, haverightornot,
					balancemyzhaocai, balancebank);
		} catch (Exception e) {
			e.printStackTrace();
			message = getResources()
					.getString(
							response == null ? R.string.network_falied
									: R.string.json_falied);

		}

		if (loginStatus == null) {
			doToast(message);

		} else {
			if (loginStatus.getLoginornot() == 0) {
				doToast("登录过期您需要重新登录");
				PageIntent intent = new PageIntent(this, LoginPage.class);
				startPagement(intent);
			} else if (loginStatus.getLoginornot() == 1) {
				alterOneStep();
			}
		}
	}

	// 更换手机号第一步
	private void alterOneStep() {
		loadDialog.show();
		JSONObject obj = new JSONObject();
		App app = (App) getApplication();
		UserData user = app.getUserData();
		try {
			// Posts the three values the watchers stored in the static fields, with the user's id
			// and token.
			obj.put("userid", user.getUserId());
			obj.put("token", user.getUserToken());
			obj.put("phonetochange", oldphone);
			obj.put("veryfycode", code);
			obj.put("paypassword", paypswd);
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpRequest.getInstance().executePost(true,
				"https://api.wealth-app.example/index.php?m=newmember&a=changephone1",
				obj, new HttpRequest.ResultListener() {

					@Override
					public void onRightResult(String response) {
						onOneStepResult(response);
					}

					@Override
					public void onErrorResult(String errorMsg) {
						onOneStepResult(null);
					}
				});
	}

	/**
	 * The payload is decoded the same way as the login check. Statu 0 opens the second page with
	 * ALTER_NEXT, so onPagementResult can close this page when that step succeeds; anything else
	 * toasts the reason or the failure text.
	 */
	public void onOneStepResult(String response) {
		loadDialog.hide();
		String message = "";
		int statu = -1;
		try {
			JSONObject json = new JSONObject(response);
			String safejson = (String) json.get("safejson");
			safejson = SafeEncode.decodeZhaocai(safejson);
			json = new JSONObject(safejson);
			statu = JSONUtils.getJSONInt(json, "statu");
			message = JSONUtils.getJSONString(json, "reason");
		} catch (Exception e) {
			e.printStackTrace();
			message = getResources().getString(
					response == null ? R.string.network_falied
							: R.string.json_falied);
		}
		if (statu == 0) {
			PageIntent intent = new PageIntent(this, PhoneChanged2Page.class);
			startPagementForResult(intent, ALTER_NEXT);
		} else {
			doToast(message);
		}
	}

	// 正则检测手机号
	public static boolean isMobileNum(String mobiles) {
		Pattern p = Pattern
				.compile("^((13[0-9])|(14[0-9])|(15[0-9])|(17[0-9])|(18[0-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		System.out.println(m.matches() + "---");
		return m.matches();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.yanPassword:
			if (!hasFocus) {
				code = yanPassword.getText().toString();
				// An empty code gives no hint; only a non-empty code whose length is not six does.
				if (code.length() == 0) {

				} else {
					if (6 != code.length()) {
						messageText.setText("请输入6位验证码");
					}
				}
			}
			break;
		case R.id.oldPhone:
			if (!hasFocus) {
				oldphone = oldPhoneEdit.getText().toString();
				if (oldphone.length() != 0) {
					// For example, "138" gets the 11-digit hint.
					if (oldphone.length() < 11 && !isMobileNum(oldphone)) {
						messageText.setText("请填写11位手机号码");
					}
				}
				if (oldphone.length() != 0) {
					if (oldphone.length() == 11 && !isMobileNum(oldphone)) {
						messageText.setText("请填写正确的11位手机号码");
					} else if (oldphone.length() == 11
							&& isMobileNum(oldphone)) {
						// The number is well formed but is not the one on the account.
						if (!oldphone.equals(user.getUserPhone())) {
							messageText.setText("请输入原手机号");
						}
					}
				}
			}
			break;

		}
	}

	/**
	 * Each tick disables the code button, shows the remaining seconds and stores them in time.
	 * Finishing resets time and re-enables the button only if the current input still qualifies.
	 */
	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Must be zeroed before the isClickAble calls below, otherwise they would still refuse
			// to enable the button.
			time = 0;
			oldphone = oldPhoneEdit.getText().toString();
			if (oldphone.length() < 11) {
				isClickAble(yanButton, false);
			} else if (oldphone.length() == 11 && !isMobileNum(oldphone)) {
				isClickAble(yanButton, false);
			} else if (oldphone.length() == 11 && isMobileNum(oldphone)) {
				isClickAble(yanButton, oldphone.equals(user.getUserPhone()));
			}
			yanButton.setText("获取验证码");
			yanButton.setBackgroundResource(R.color.page_title_bg);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			yanButton.setBackgroundResource(R.color.colorababab);
			yanButton.setEnabled(false);
			yanButton.setText("倒计时(" + millisUntilFinished / 1000 + ")s");
			// For example, 45300 ms left gives 45 seconds, both on the label and in time.
			time = (int) millisUntilFinished / 1000;
		}
	}

	@Override
	public void onPagementResult(int requestCode, int resultCode, Bundle data) {
		// Only a RESULT_OK from the second page with ALTER_NEXT closes this page, after stopping
		// the countdown.
		if (requestCode == ALTER_NEXT && resultCode == RESULT_OK) {
			cancelCount();
			close();
		}
	}

	private void cancelCount() {
		if (mc != null) {
			mc.cancel();
		}
		// Because time is static, resetting it keeps a later instance of this page from treating
		// the code button as still counting down.
		time = 0;
	}
}
