/*
 * Collects a real name, an ID card number and a six-character trade password typed twice, and
 * keeps the submit button enabled only while all of these pass validation. Text watchers and the
 * focus listener copy the inputs into static fields and into safecodeIsPass, which
 * commitSetButtonStaus reads to enable or disable the button. Pressing submit first posts the
 * stored user id and token to a login-check endpoint. Only a reported logged-in state leads on to
 * posting the password, ID card and name. A success status refreshes the cached login status,
 * updates the stored user, returns a success result and closes the page.
 */
package kjkj.zhaocai.wealth.pages;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.ParseException;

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
import kjkj.zhaocai.wealth.utils.RegHelper;
import kjkj.zhaocai.wealth.widget.SpecialEdit;

import org.json.JSONObject;

/**
 * 设置交易密码
 */
public class IdCardBuinessSet extends PageSingle implements View.OnFocusChangeListener {

	private EditText real_name_edit; // 姓名编辑框
	private EditText idcard_code_edit; // 身份证号码编辑框
	private Button commit_set_paypswd_btn; // 提交按钮
	private SpecialEdit paypswd_edit; // 交易密码编辑框
	private SpecialEdit paypswd_agin_edit;// 确认密码编辑框

	TextView messageName = null;
	TextView messagePassword = null;
	/**
	 * Being static, these values belong to the class rather than to one page instance; the request
	 * methods send whatever the watchers and focus handler last wrote here.
	 */
	private static String paypswd; // 提交的支付密码
	private static String username; // 提交的用户名
	private static String idcard;// 提交的身份证号
	private static String paypswd_agin;// 确认的支付密码
	/**
	 * True only while both password boxes hold the same six characters; written by
	 * editableButtonStatus and checked by commitSetButtonStaus.
	 */
	boolean safecodeIsPass = false;

	private LoadingDialog loadDialog;
	/**
	 * Stays -1 when the opening bundle has no "index" key; any other value is passed to the page
	 * agent after a successful submit.
	 */
	int mainIndex = -1;
	@Override
	public void onBuild() {
		super.onBuild();

		setContentView(R.layout.idcard_buiness_set);
		loadDialog = new LoadingDialog(this);
		Bundle bundle = getExtras();
		if ( bundle != null && bundle.containsKey("index") ) {
			mainIndex = bundle.getInt("index");
		}
		// 返回按钮
		ImageView appBack = (ImageView) findViewById(R.id.appBack);
		appBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				close();

			}
		});

		messageName = (TextView) findViewById(R.id.messageName);
		messagePassword = (TextView) findViewById(R.id.messagePassword);
		// 初始化提交按钮，并注册点击触发事件
		commit_set_paypswd_btn = (Button) findViewById(R.id.commit_set_paypswd_btn);

		real_name_edit = (EditText) findViewById(R.id.real_name_edit);
		idcard_code_edit = (EditText) findViewById(R.id.idcard_code_edit);
		paypswd_edit = (SpecialEdit) findViewById(R.id.set_pswd_edit);
		paypswd_agin_edit = (SpecialEdit) findViewById(R.id.set_agin_pswd_edit);
		commit_set_paypswd_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The typed values are not read again here; the request uses the static fields
				// already filled by the watchers.
				hideInputMethod();
				requestIslogin();

			}
		});
		paypswd_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any edit to either password box clears the old mismatch message, and
				// afterTextChanged then re-checks the pair.
				messagePassword.setText("");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				editableButtonStatus();
			}
		});
		paypswd_agin_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				messagePassword.setText("");

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				editableButtonStatus();

			}
		});

		hideInputOnEnter(paypswd_agin_edit);

		// 设置失去焦点监听器
		real_name_edit.setOnFocusChangeListener(this);
		idcard_code_edit.setOnFocusChangeListener(this);

		// 编辑框状态监听器
		real_name_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				messageName.setText("");
				// Replacing the text fires this watcher again, but on that pass the filtered text
				// equals itself, so it stops after one extra pass; the cursor is then moved to the
				// end.
				String str = real_name_edit.getText().toString();
				String newStr = RegHelper.StringFilter(str);
				if ( !str.equals(newStr) ) {
					real_name_edit.setText(newStr);
				}
				real_name_edit.setSelection(real_name_edit.length());

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				try {

					// A validation exception is only printed, so the button keeps whatever state
					// it had.
					commitSetButtonStaus();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// 编辑框状态监听器
		idcard_code_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				messageName.setText("");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				try {

					commitSetButtonStaus();

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

	}

	/**
	 * 设置提交按钮的状态
	 * 
	 * @throws ParseException
	 */
	private void commitSetButtonStaus() throws ParseException {
		username = real_name_edit.getText().toString();
		idcard = idcard_code_edit.getText().toString();

		// The button is disabled while the name or ID card is empty, while paypswd is null, or
		// while paypswd_agin is empty.
		if ( username == null || username.equals("") || idcard == null
				|| idcard.equals("") || paypswd == null
				|| paypswd_agin.equals("") || paypswd == null
				|| paypswd_agin.equals("") ) {
			isClickAble(commit_set_paypswd_btn, false);
		} else {

			// The button is enabled only if every rule below holds, for example a 3-character name
			// accepted by checkNameChese, a valid ID card and a matching password pair.
			boolean isCommitBtn = true;

			if ( !RegHelper.checkNameChese(username) ) {

				isCommitBtn = false;

			}
			else if ( username.length() < 2 || username.length() > 8 ) {

				isCommitBtn = false;
			}

			// IDCardValidate returns an empty string for a valid number, and any other text means
			// the number was rejected.
			if ( !RegHelper.IDCardValidate(idcard).equals("") ) {
				isCommitBtn = false;
			}
			if ( safecodeIsPass == false ) {
				isCommitBtn = false;
			}
			isClickAble(commit_set_paypswd_btn, isCommitBtn);
		}

	}

	/**
	 * 设置按钮的状态
	 * 
	 * @param v
	 * @param status
	 */
	private void isClickAble(View v, boolean status) {
		// Only the submit button's id is handled, and both branches set its enabled state directly
		// from status.
		switch ( v.getId() ) {
		case R.id.commit_set_paypswd_btn: {
			if ( status ) {
				commit_set_paypswd_btn.setEnabled(status);
			}
			else {
				commit_set_paypswd_btn.setEnabled(status);
			}

			break;
		}
		default:
			break;

		}

	}

	/**
	 * 判断用户是否登陆
	 */
	private void requestIslogin() {
		loadDialog.show();
		JSONObject obj = new JSONObject();
		App app = (App) getApplication();
		UserData user = app.getUserData();
		try {
			// With no stored user, empty strings are sent, and the server's reply decides the
			// outcome.
			obj.put("userid", user == null ? "" : user.getUserId());
			obj.put("token", user == null ? "" : user.getUserToken());

		}
		catch (Exception e) {
			e.printStackTrace();
		}

		HttpRequest.getInstance().executePost(true, "https://app-server.example/xinbanceshibaofu/cheakon.php", obj,
				new HttpRequest.ResultListener() {

					@Override
					public void onRightResult(String result) {

						onIsLoginResult(result);

					}

					@Override
					public void onErrorResult(String result) {
						onIsLoginResult(null);

					}
				});

	}

	/**
	 * 用户是否登录网络接口
	 * 
	 * @param result
	 */
	public void onIsLoginResult(String result) {
		loadDialog.hide();
		LoginStatus loginStatus = null;
		String message = "";
		try {
			// The reply carries an encoded "safejson" string that must be decoded and parsed
			// again; a null result or any parse failure lands in the catch, which picks a
			// network-failure text for null and a JSON-failure text otherwise.
			JSONObject obj = new JSONObject(JSONUtils.removeBOM(result));
			String enCode = (String) obj.get("safejson");
			String deString = SafeEncode.decodeZhaocai(enCode);
			JSONObject json = new JSONObject(deString);
			int login = json.getInt("loginornot");
			int phoneornot = json.getInt("phoneornot");
			int safecodeornot = json.getInt("safecodeornot");
			int idcardornot = json.getInt("idcardornot");
			int haverightornot = json.getInt("haverightornot");
			double myzhaocai = json.getDouble("balancemyzhaocai");
			int bankcard = json.getInt("balancebank");
			loginStatus = new LoginStatus(login, phoneornot, safecodeornot,
					idcardornot, haverightornot, myzhaocai, bankcard);
		}
		catch (Exception e) {
			e.printStackTrace();
			message = getResources().getString(
					result == null ? R.string.network_falied
							: R.string.json_falied);
		}
		// A loginornot value of 0 sends the user to the login page and 1 continues to the password
		// request. Any other value, or a failed parse, shows the message, which stays empty when
		// parsing succeeded.
		if ( loginStatus != null && loginStatus.getLoginornot() == 0 ) {
			doToast("登录过期您需要重新登录");
			PageIntent intent = new PageIntent(this, LoginPage.class);
			startPagement(intent);
		}
		else if ( loginStatus != null && loginStatus.getLoginornot() == 1 ) {
			setPayPswdTask();
		}
		else {
			doToast(message);
		}
	}

	/**
	 * 获取网络接口交易密码设置
	 */
	private void setPayPswdTask() {
		loadDialog.show();
		JSONObject obj = new JSONObject();
		App app = (App) getApplication();
		UserData user = app.getUserData();
		try {
			obj.put("userid", user.getUserId());
			obj.put("token", user.getUserToken());
			// The password, ID card and name come from the static fields, so they match the last
			// values the watchers and focus handler captured.
			obj.put("zhifumima", paypswd);
			obj.put("idcard", idcard);
			obj.put("name", username);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		HttpRequest.getInstance().executePost(true,
				"https://xinban.app-server.example/index.php?m=newmember&a=setzhifupassword", obj,
				new HttpRequest.ResultListener() {

					@Override
					public void onRightResult(String result) {
						onSetPayPswdResult(result);
					}

					@Override
					public void onErrorResult(String error) {
						onSetPayPswdResult(null);
					}
				});

	}

	/**
	 * 获取密码提交，回调事件接口
	 */
	public void onSetPayPswdResult(String result) {
		loadDialog.hide();
		// Stays -1 unless a statu value is parsed, so a failed request falls through to the final
		// toast with the network or JSON message.
		int statu = -1;
		String message = "";
		try {
			JSONObject obj = new JSONObject(JSONUtils.removeBOM(result));
			String safejson = (String) obj.get("safejson");

			safejson = SafeEncode.decodeZhaocai(safejson);

			JSONObject json = new JSONObject(safejson);
			statu =	JSONUtils.getJSONInt(json, "statu");
		} catch (Exception e) {
			e.printStackTrace();
			message = getResources().getString(
					result == null ? R.string.network_falied
							: R.string.json_falied);
		}

		if ( statu == 0 ) {
			// The status refresh is started in the background and its reply arrives after this
			// method goes on.
			changedUser();
			App app = (App) getApplication();
			doToast("交易密码设置成功");

			UserData user = app.getUserData();
			// The cached user is marked as having a trade password and takes the submitted name,
			// then is saved back through the app.
			user.setHaveornot(1);
			user.setUserName(username);
			app.setUserToken(user);
			Bundle bundle = new Bundle();
			bundle.putBoolean("success", true);
			// The calling page receives RESULT_OK with "success" set to true before this page
			// closes.
			setResult(RESULT_OK, bundle);
			if( mainIndex != -1 ) {
				getPageAgent().sendMessage(mainIndex);
			}
			close();

		}
		else if ( statu == 1 ) {

			doToast("密码修改失败");
		}
		else if ( statu == 2 ) {
			doToast("没有权限，请重新登录");

		}

		else {
			doToast(message);
		}

	}

	/**
	 * Asks the login-check endpoint again and stores the parsed LoginStatus in the app, so other
	 * pages see the new flags. Parse errors are printed and errors from the request are ignored,
	 * which leaves the cached status unchanged.
	 */
	private void changedUser() {

		JSONObject obj = new JSONObject();
		final App app = (App) getApplication();
		UserData user = app.getUserData();
		try {
			obj.put("userid", user.getUserId());
			obj.put("token", user.getUserToken());

		}
		catch (Exception e) {
			e.printStackTrace();
		}

		HttpRequest.getInstance().executePost(true, "https://app-server.example/xinbanceshibaofu/cheakon.php",
				obj, new HttpRequest.ResultListener() {

					@Override
					public void onRightResult(String result) {
						try {
							
							JSONObject	obj = new JSONObject(JSONUtils.removeBOM(result));
							String enCode =  (String) obj.get("safejson");
							String deString = SafeEncode.decodeZhaocai(enCode);
							JSONObject json = new JSONObject(deString);
							int login =	json.getInt("loginornot");
							int phoneornot = json.getInt("phoneornot");
							int safecodeornot = json.getInt("safecodeornot");
							int idcardornot = json.getInt("idcardornot");
							int haverightornot = json.getInt("haverightornot");
							double myzhaocai =	json.getDouble("balancemyzhaocai");
							int bankcard =	json.getInt("balancebank");
							LoginStatus loginStatus = new LoginStatus(login,
							phoneornot,safecodeornot,idcardornot,haverightornot,
							myzhaocai, bankcard);
							app.setLoginStatus(loginStatus);
							
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onErrorResult(String error) {

					}
				});
	}

	/**
	 * 焦点监听事件
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Validates a field only when it loses focus and only if it is not empty. Name and ID card
		// errors share messageName, so the later error overwrites the earlier one, and typing in
		// either field clears it.
		switch ( v.getId() ) {

		case R.id.real_name_edit: {

			if ( !hasFocus ) {
				username = real_name_edit.getText().toString();
				if ( !"".equals(username) ) {
					// The same rules as in commitSetButtonStaus apply here: the name must pass
					// checkNameChese and be 2 to 8 characters long.
					if ( !RegHelper.checkNameChese(username) ) {
						messageName.setText("请输入正确的格式");
					}
					else if ( username.length() < 2 || username.length() > 8 ) {

						messageName.setText("请输入正确的格式");

					}
				}

			}
			break;
		}
		case R.id.idcard_code_edit: {

			if ( !hasFocus ) {
				idcard = idcard_code_edit.getText().toString();
				if ( !"".equals(idcard) ) {
					try {
						// Any exception from the ID card check is printed and no message is shown.
						if ( !RegHelper.IDCardValidate(idcard).equals("") ) {

							messageName.setText("身份证号码格式不正确，请重新输入");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			break;

		}

		default:
			break;

		}

	}

	/**
	 * 验证密码确认密码
	 */
	private void editableButtonStatus() {
		paypswd = paypswd_edit.getText().toString();
		paypswd_agin = paypswd_agin_edit.getText().toString();
		// For example, "123456" in both boxes sets the flag to true, while "123456" and "123450"
		// set it to false and show the mismatch text.
		if ( paypswd.length() == 6 && paypswd_agin.length() == 6
				&& paypswd_agin.equals(paypswd) ) {
			safecodeIsPass = true;
			try {

				commitSetButtonStaus();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else if ( paypswd.length() == 6 && paypswd_agin.length() == 6
				&& !paypswd_agin.equals(paypswd) ) {
			safecodeIsPass = false;
			try {
				messagePassword.setText("两次密码输入不一致");
				commitSetButtonStaus();

			} catch (Exception e) {

				e.printStackTrace();
			}

		}
		else if ( paypswd.length() != 6 || paypswd_agin.length() != 6 ) {

			safecodeIsPass = false;

			try {

				commitSetButtonStaus();

			} catch (Exception e) {

				e.printStackTrace();

			}

		}
	}
}
