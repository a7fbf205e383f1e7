/*
 * Runs the second step of changing the account's phone number: the user types a new number and a
 * 6-digit SMS code. Text watchers and focus handlers check both fields and enable or disable the
 * two buttons. The get-code button posts the number and starts a 60-second countdown on the button
 * when the server accepts it. The confirm button first checks the login status and, only when
 * logged in, posts the change. On success it returns a result and closes the page. The static
 * fields newphone and code carry the last field values into the requests.
 */
package kjkj.zhaocai.wealth.pages;

import android.app.Activity;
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

import org.json.JSONObject;

/**
 * Also registered as the focus listener of both input fields, so onFocusChange shows a format hint
 * when a field loses focus.
 */
public class PhoneChanged2Page extends PageSingle implements View.OnFocusChangeListener {

	/**
	 * Created on the first successful code request and reused after that. It is cancelled on back
	 * and on a successful change.
	 */
	private MyCount mc;
	private ImageView appBack = null;
	private EditText newPhone = null;
	/**
	 * Static, so it is shared by every instance of this page. The watchers, focus handler and
	 * countdown refresh it from the field, and sendCode and alterTwoStep read it.
	 */
	static private String newphone;
	// 验证码
	private EditText yanPassword = null;
	/**
	 * Refreshed from the code field by isCommitButtonStatus and onFocusChange, and sent as
	 * "veryfycode" by alterTwoStep.
	 */
	static private String code;
	// 获取验证码按钮
	private Button yanButton = null;
	// 确认按钮
	private Button sureButton = null;
	private TextView messageText = null;// 显示错误
	LoadingDialog loadDialog = null;

	// 短信验证码类型
	private static final String MSG_CODE_ACTION_CHANGEPHONE = "changephone";

	@Override
	public void onBuild() {
		super.onBuild();
		setContentView(R.layout.phone_changed2_page);
		loadDialog = new LoadingDialog(this);
		appBack = (ImageView) findViewById(R.id.appBack);
		appBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The timer is cancelled before closing, so it no longer updates the button after
				// the page is gone.
				if (mc != null) {
					mc.cancel();
				}
				close();
			}
		});

		// 新手机号
		newPhone = (EditText) findViewById(R.id.newPhone);
		// 验证码
		yanPassword = (EditText) findViewById(R.id.yanPassword);
		// 获取验证码按钮
		yanButton = (Button) findViewById(R.id.yanButton);
		// 确认按钮
		sureButton = (Button) findViewById(R.id.sureButton);
		// 显示错误
		messageText = (TextView) findViewById(R.id.messageText);
		// 获取验证码按钮
		yanButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 软键盘隐藏
				hideInputMethod();
				sendCode();
			}
		});
		// 确认按钮
		sureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 软键盘隐藏
				hideInputMethod();
				// Confirm does not send the change directly. onIsLoginResult calls alterTwoStep
				// only when the server reports the user as logged in.
				requestIslogin();// 请求是否登录
			}
		});
		hideInputOnEnter(yanPassword);// 键盘监听

		// 监视器
		newPhone.setOnFocusChangeListener(this);
		yanPassword.setOnFocusChangeListener(this);

		newPhone.addTextChangedListener(new TextWatcher() {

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
				// Enables the get-code button only for an 11-character number that passes
				// isMobileNum. For example, "1381234567" (10 digits) disables it and "13812345678"
				// enables it.
				newphone = newPhone.getText().toString();
				if (newphone.length() < 11) {
					isClickAble(yanButton, false);
				} else if (newphone.length() == 11 && !isMobileNum(newphone)) {
					isClickAble(yanButton, false);
				} else if (newphone.length() == 11 && isMobileNum(newphone)) {
					isClickAble(yanButton, true);
				}
				// 确认按钮什么时候可以用
				isCommitButtonStatus();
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
				isCommitButtonStatus();
			}
		});
	}

	/*
	 * 确认按钮
	 */
	private void isCommitButtonStatus() {
		newphone = newPhone.getText().toString();
		code = yanPassword.getText().toString();
		// Confirm is enabled only when the code has exactly 6 characters and the number is 11
		// characters matching the phone pattern. For example, code "12345" keeps it disabled.
		if (newphone == null || newphone.equals("") || code == null
				|| code.equals("")) {
			isClickAble(sureButton, false);
		} else {
			boolean isCommitButton;
			isCommitButton = true;
			if (6 != code.length()) {
				isCommitButton = false;
			}
			if (11 != newphone.length() || !isMobileNum(newphone)) {
				isCommitButton = false;
			}
			isClickAble(sureButton, isCommitButton);
		}
	}

	/*
	 * 确认按钮并重新获取验证码
	 */
	private void isClickAble(View v, boolean status) {
		// Chooses the button by view id, so only sureButton and yanButton are ever toggled; any
		// other view is ignored.
		switch (v.getId()) {
		case R.id.sureButton:
			if (status) {
				sureButton.setEnabled(status);
			} else {
				sureButton.setEnabled(status);
			}
			break;
		case R.id.yanButton:
			if (status) {
				yanButton.setEnabled(status);
			} else {
				yanButton.setEnabled(status);
			}
			break;
		default:
			break;
		}
	}

	/*
	 * 获取手机验证码
	 */
	private void sendCode() {
		// The button is disabled and relabelled before the request is sent, so repeated taps
		// cannot start a second request while one is pending.
		yanButton.setBackgroundResource(R.color.page_title_bg);
		yanButton.setEnabled(false);
		yanButton.setText("正在获取");
		loadDialog.show();
		JSONObject json = new JSONObject();
		try {
			json.put("phonenumber", newphone);
			json.put("nowaction", MSG_CODE_ACTION_CHANGEPHONE);

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Both callbacks go to onSendCodeResult, and a failure passes null, which makes the parse
		// there fail.
		HttpRequest.getInstance().executePost(false,
				"https://xinban.server.example/index.php?m=Interfacemember&a=resband1",
				json, new HttpRequest.ResultListener() {
					@Override
					public void onRightResult(String response) {
						onSendCodeResult(response);
					}

					@Override
					public void onErrorResult(String errorMsg) {
						onSendCodeResult(null);
					}
				});
	}

	/*
	 * 发送手机验证码
	 */
	public void onSendCodeResult(String response) {
		loadDialog.hide();
		// statu starts at -1, so a parse failure lands in the final branch. That branch shows the
		// network-failure text when the response is null and the JSON-failure text otherwise.
		int statu = -1;
		String message;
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
		if (statu == 0) // 0: 申请验证码成功
		{
			if (mc == null) {
				// 60000 ms with 1000 ms ticks makes the button count down from about 60 seconds to
				// 1 before onFinish runs.
				mc = new MyCount(60000, 1000);// 一分钟的时间，1000毫秒运行一次规则
			}
			mc.start();
			doToast("成功");
		} else if (statu == 1) // 1: 验证码发送失败
		{
			doToast("获取验证码失败");
			// 还复原获取验证码
			yanButton.setEnabled(true);
			yanButton.setBackgroundResource(R.color.page_title_bg);
			yanButton.setText("获取验证码");
		} else
		{
			doToast(message);
			yanButton.setEnabled(true);
			yanButton.setText("获取验证码");
			yanButton.setBackgroundResource(R.color.page_title_bg);
		}

	}

	/*
	 * 请求用户是否登录
	 */
	private void requestIslogin() {
		loadDialog.show();
		JSONObject obj = new JSONObject();
		App app = (App) getApplication();
		UserData user = app.getUserData();
		try {
			// When there is no user data, empty strings are sent instead of stopping the request.
			obj.put("userid", (user == null ? "" : user.getUserId()));
			obj.put("token", (user == null ? "" : user.getUserToken()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpRequest.getInstance().executePost(true,
				"https://server.example/xinbanceshibaofu/cheakon.php", obj,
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

	/*
	 * 请求用户是否登录结果
	 */
	public void onIsLoginResult(String response) {
		loadDialog.hide();
		LoginStatus loginStatus = null;
		String message = "";
		try {
			JSONObject json = new JSONObject(response);
			// The useful fields sit inside an encoded "safejson" string, which is decoded and
			// parsed again. A missing key throws, so loginStatus stays null and the message is
			// shown.
			String safejson = (String) json.get("safejson");
			safejson = SafeEncode.decodeZhaocai(safejson);
			JSONObject json1 = new JSONObject(safejson);
			int loginornot = json1.getInt("loginornot");
			int phoneornot = json1.getInt("phoneornot");
			int safecodeornot = json1.getInt("safecodeornot");
			int idcardornot = json1.getInt("idcardornot");
			int haverightornot = json1.getInt("haverightornot");
			double balancemyzhaocai = json1.getDouble("balancemyzhaocai");
			int balancebank = json1.getInt("balancebank");
			loginStatus = new LoginStatus(loginornot, phoneornot, safecodeornot,
					idcardornot, haverightornot, balancemyzhaocai, balancebank);
		} catch (Exception e) {
			e.printStackTrace();
			message = getResources().getString(
					response == null ? R.string.network_falied
							: R.string.json_falied);
		}
		// loginornot 0 opens the login page and 1 continues with the change. Any other value, or a
		// parse failure, shows message, which is empty when parsing succeeded.
		if (loginStatus != null && loginStatus.getLoginornot() == 0) {
			doToast("登录过期您需要重新登录");
			PageIntent intent = new PageIntent(this, LoginPage.class);
			startPagement(intent);
		} else if (loginStatus != null && loginStatus.getLoginornot() == 1) {
			alterTwoStep();// 修改手机号第二步
		} else {
			doToast(message);
		}
	}

	/*
	 * 修改手机号第二步
	 */
	private void alterTwoStep() {
		loadDialog.show();
		JSONObject obj = new JSONObject();
		App app = (App) getApplication();
		UserData user = app.getUserData();
		try {
			obj.put("userid", user.getUserId());
			obj.put("token", user.getUserToken());
			// Sends the values last captured in the static fields. isCommitButtonStatus refreshes
			// both fields on every edit, and confirm is only clickable after such an edit.
			obj.put("phonetochange", newphone);
			// 短信验证码
			obj.put("veryfycode", code);
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpRequest.getInstance().executePost(true,
				"https://xinban.server.example/index.php?m=newmember&a=changephone2", obj,
				new HttpRequest.ResultListener() {
					@Override
					public void onRightResult(String response) {
						onAlterTwoResult(response);
					}

					@Override
					public void onErrorResult(String errorMsg) {
						onAlterTwoResult(null);
					}
				});
	}

	/*
	 * 修改手机号结果第二步
	 */
	public void onAlterTwoResult(String response) {
		loadDialog.hide();
		int statu = -1;
		String message;
		try {
			// The BOM is stripped before parsing, then "safejson" is decoded the same way as in
			// onIsLoginResult.
			JSONObject json = new JSONObject(JSONUtils.removeBOM(response));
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
		if (statu == 0) // 0：成功
		{
			// Returns RESULT_OK with "close" set to true so the calling page can react. The timer
			// is cancelled before this page closes.
			Bundle data = new Bundle();
			data.putBoolean("close", true);
			setResult(Activity.RESULT_OK, data);
			if (mc != null) {
				mc.cancel();
			}
			close();
		} else if (statu == 1)
		{
			doToast(message);
		} else if (statu == 2) // 2: 没有权限，请重新登录
		{
			// For statu 2 a fixed text is shown instead of the server's reason.
			doToast("没有权限，请重新登录");
		} else
		{
			doToast(message);
		}
	}

	/**
	 * 判断号码是否符合手机号码格式
	 * 
	 * @param mobiles
	 *            (需要效验的手机号码)
	 * @return 如果是符合格式的字符串,返回 <b>true</b> ,否则为 <b>false</b>
	 */
	public static boolean isMobileNum(String mobiles) {
		// Accepts exactly 11 digits that start with 13, 14, 15, 17 or 18. For example,
		// "13912345678" matches and "16912345678" does not.
		Pattern p = Pattern
				.compile("^((13[0-9])|(14[0-9])|(15[0-9])|(17[0-9])|(18[0-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		System.out.println(m.matches() + "---");
		return m.matches();
	}

	/*
	 * 输入框监听
	 * 
	 * @see
	 * android.view.View.OnFocusChangeListener#onFocusChange(android.view.View,
	 * boolean)
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.newPhone:
			// Hints are shown only when the field loses focus with non-empty text, and the next
			// edit clears them through onTextChanged. Fewer than 11 characters gives the length
			// hint, and 11 characters that fail the pattern give the format hint.
			if (!hasFocus) {
				newphone = newPhone.getText().toString();
				if (newphone.length() != 0 && newphone.length() < 11
						&& !isMobileNum(newphone)) {
					messageText.setText("请输入11位手机号码");
				}
				if (newphone.length() != 0 && newphone.length() == 11
						&& !isMobileNum(newphone)) {
					messageText.setText("请输入正确的11位手机号码");
				}
			}
			break;
		case R.id.yanPassword:
			if (!hasFocus) {
				code = yanPassword.getText().toString();
				// Any non-empty code whose length is not 6 gets the hint when the field loses
				// focus.
				if (code.length() != 0 && 6 != code.length()) {
					messageText.setText("请输入6位验证码");
				}
			}
			break;
		default:
			break;
		}
	}

	/*
	 * 定时任务
	 */

	class MyCount extends CountDownTimer {
		/**
		 * @param millisInFuture
		 *            The number of millis in the future from the call to
		 *            {@link #start()} until the countdown is done and
		 * 
		 *            {@link #onFinish()} is called.
		 * @param countDownInterval
		 *            The interval along the way to receive
		 * 
		 *            {@link #onTick(long)} callbacks.
		 */
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Repeats the watcher's check, so the button comes back enabled only if the number
			// currently typed is valid.
			newphone = newPhone.getText().toString();
			if (newphone.length() < 11) {
				isClickAble(yanButton, false);
			} else if (newphone.length() == 11 && !isMobileNum(newphone)) {
				isClickAble(yanButton, false);
			} else if (newphone.length() == 11 && isMobileNum(newphone)) {
				isClickAble(yanButton, true);
			}
			yanButton.setText("获取验证码");
			yanButton.setBackgroundResource(R.color.page_title_bg);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Runs every second and disables the button again, which overrides any re-enabling by
			// the phone watcher during the countdown. For example, 45300 ms left shows "重新获取45秒".
			yanButton.setBackgroundResource(R.color.colorababab);
			yanButton.setEnabled(false);
			yanButton.setText("重新获取" + millisUntilFinished / 1000 + "秒");
		}
	}
}
