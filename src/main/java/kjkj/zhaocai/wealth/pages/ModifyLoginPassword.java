/*
 * Lets a logged-in user change the login password using three filtered input fields and two
 * network requests in a row. Each field's watcher strips special characters, copies the text into
 * a shared static field and re-checks the commit button, which is enabled only when all three
 * fields hold 6 to 16 characters. Pressing commit first compares the two new entries, then asks
 * the server whether the session is still logged in; only a logged-in answer leads to the password
 * update request. Both replies carry a "safejson" string that is decoded and parsed, and a loading
 * dialog covers each request until its result handler hides it.
 */
package kjkj.zhaocai.wealth.pages;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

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

public class ModifyLoginPassword extends PageSingle implements View.OnFocusChangeListener {
	private EditText oldPassword;// 旧密码
	private EditText new_login_pswd_edit;// 新密码
	/**
	 * These copies are static, so every instance of this page shares them and they outlive it; the
	 * watchers and alterCommitBtnStatus refresh them from the fields before they are used.
	 */
	private static String oldPswd;// 旧密码
	private static String newPswd;// 新密码
	private EditText new_login_pswd_agin_edit;// 新密码agin
	private static String aginPswd;// 新密码
	private Button commit_alter_btn;// 提交
	private TextView messageText;// 提示
	/**
	 * Shown at the start of each request and hidden first thing in the matching result handler.
	 */
	private LoadingDialog loadDialog = null;

	@Override
	public void onBuild() {
		super.onBuild();
		setContentView(R.layout.modify_login_password);
		loadDialog = new LoadingDialog(this);
		// back
		ImageView appBack = (ImageView) this.findViewById(R.id.appBack);
		appBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				close();
			}
		});
		messageText = (TextView) findViewById(R.id.messageText);
		oldPassword = (EditText) findViewById(R.id.oldPassword);// 旧密码
		new_login_pswd_edit = (EditText) findViewById(R.id.new_login_pswd_edit); // 新密码
		new_login_pswd_agin_edit = (EditText) findViewById(R.id.new_login_pswd_agin_edit); // 再次输入新密码
		commit_alter_btn = (Button) findViewById(R.id.commit_alter_btn);
		commit_alter_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				hideInputMethod();
				// Compares the copies kept by the watchers; on a mismatch only the message is
				// shown and no request is sent.
				if (newPswd.equals(aginPswd))
					requestIslogin();
				else {
					messageText.setText("两次密码不一致，请重新输入");
				}
			}

		});
		// 回车收键盘
		hideInputOnEnter(new_login_pswd_agin_edit);

		oldPassword.setOnFocusChangeListener(this);
		new_login_pswd_edit.setOnFocusChangeListener(this);
		new_login_pswd_agin_edit.setOnFocusChangeListener(this);

		oldPassword.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 出现当文本改变时要执行的动作
				messageText.setText("");
				// Writing the filtered text back fires this watcher again; on that pass nothing is
				// left to strip, so setText is skipped and the recursion stops.
				final String editable = oldPassword.getText().toString();
				final String str = StringFilter(editable);
				if (!editable.equals(str)) {
					oldPassword.setText(str);
				}
				// Moves the cursor back to the end, since setText resets the selection.
				oldPassword.setSelection(oldPassword.length());

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				// 有文字输入时作一系列逻辑判断
				oldPswd = oldPassword.getText().toString();
				alterCommitBtnStatus();
			}
		});

		new_login_pswd_edit.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 出现当文本改变时要执行的动作
				messageText.setText("");
				// Same filtering and cursor handling as the old-password watcher.
				final String editable = new_login_pswd_edit.getText().toString();
				final String str = StringFilter(editable);
				if (!editable.equals(str)) {
					new_login_pswd_edit.setText(str);
				}
				new_login_pswd_edit.setSelection(new_login_pswd_edit.length());

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				// 有文字输入时作一系列逻辑判断
				newPswd = new_login_pswd_edit.getText().toString();
				alterCommitBtnStatus();
			}
		});

		new_login_pswd_agin_edit.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 出现当文本改变时要执行的动作
				messageText.setText("");
				// Same filtering and cursor handling as the old-password watcher.
				final String editable = new_login_pswd_agin_edit.getText().toString();
				final String str = StringFilter(editable);
				if (!editable.equals(str)) {
					new_login_pswd_agin_edit.setText(str);
				}
				new_login_pswd_agin_edit.setSelection(new_login_pswd_agin_edit.length());

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				// 有文字输入时作一系列逻辑判断
				aginPswd = new_login_pswd_agin_edit.getText().toString();
				alterCommitBtnStatus();
			}
		});
	}

	/**
	 * 修改登录密码
	 */
	private void alterLoginPswdTask() {
		loadDialog.show();

		String url = "https://app.vendor.example/index.php?m=newmember&a=update";
		JSONObject obj = new JSONObject();
		App app = (App) getApplication();
		UserData user = app.getUserData();
		// A failed put is only logged, and the request is still sent with whatever was filled in.
		try {
			obj.put("userid", user.getUserId());
			obj.put("token", user.getUserToken());
			obj.put("changekind", "password");
			// The old and new passwords are joined with five dollar signs. For example, old
			// "abc123" and new "xyz789" become "abc123$$$$$xyz789". String.valueOf turns a null
			// old password into the text "null".
			obj.put("finishdata", new StringBuilder(String.valueOf(oldPswd)).append("$$$$$").append(newPswd).toString()); // xxx$$$$$yyyy
		} catch (Exception e) {
			e.printStackTrace();
		}

		HttpRequest req = HttpRequest.getInstance();
		// Both outcomes go to onAlterPswdResult; an error passes null so that the handler reports
		// a network failure.
		req.executePost(true, url, obj, new HttpRequest.ResultListener() {

			@Override
			public void onRightResult(String datainfo) {
				onAlterPswdResult(datainfo);
			}

			@Override
			public void onErrorResult(String error) {
				onAlterPswdResult(null);
			}
		});
	}

	/**
	 * 修改密码请求返回
	 * 
	 * @param data
	 */
	public void onAlterPswdResult(String data) {
		loadDialog.hide();
		String message = "";// 提示
		// Stays -1 when parsing fails, which falls through to the last branch and shows the
		// message chosen in the catch.
		int success = -1;
		JSONObject json;
		JSONObject jsonObj;

		try {

			// The reply is an outer object whose "safejson" string is decoded by SafeEncode and
			// parsed as a second object that holds the result code.
			json = new JSONObject(JSONUtils.removeBOM(data));
			String safejson = (String) json.get("safejson");
			safejson = SafeEncode.decodeZhaocai(safejson);
			jsonObj = new JSONObject(safejson);
			success = JSONUtils.getJSONInt(jsonObj, "success");

		} catch (Exception e) {
			e.printStackTrace();
			// A null reply comes from onErrorResult, so it is reported as a network failure; any
			// other reply that fails to parse is reported as a data error.
			if (data == null) {
				message = getResources().getString(R.string.network_falied);
			} else {
				message = getResources().getString(R.string.json_falied);
			}

		}

		// 请求成功
		if (success == 1) {
			doToast("密码修改成功");
			close();
		} else if (success == 2) {
			doToast("修改失败");
		} else if (success == 3) {
			doToast("没有权限，请重新登录");
		} else if (success == 4) {
			doToast("原密码错误");
		} else {
			doToast(message);
		}

	}

	/**
	 * 提交按钮
	 */
	private void alterCommitBtnStatus() {
		// Reads all three fields again, so the static copies match the screen even though only one
		// watcher fired.
		oldPswd = oldPassword.getText().toString();
		newPswd = new_login_pswd_edit.getText().toString();
		aginPswd = new_login_pswd_agin_edit.getText().toString();
		// Edittext没有内容按钮不可点击
		if (oldPswd == null || oldPswd.equals("") || newPswd == null || newPswd.equals("") || aginPswd == null
				|| aginPswd.equals("")) {

			isClickAble(commit_alter_btn, false);

		} else {
			// 有内容
			boolean isCommitBtn = true;// 提交按钮状态
			// 密码长度不在6到16位之间按钮不可点击
			if (oldPswd.length() < 6 || oldPswd.length() > 16) {
				isCommitBtn = false;
			}
			if (newPswd.length() < 6 || newPswd.length() > 16) {
				isCommitBtn = false;
			}

			if (aginPswd.length() < 6 || aginPswd.length() > 16) {
				isCommitBtn = false;
			}

			isClickAble(commit_alter_btn, isCommitBtn);
		}
	}

	private void isClickAble(View v, boolean status) {
		// Acts only for the commit button, and any other view is ignored; both branches pass
		// status straight to setEnabled.
		switch (v.getId()) {
		case R.id.commit_alter_btn:
			if (status) {
				commit_alter_btn.setEnabled(status);
			} else {
				commit_alter_btn.setEnabled(status);
			}
			break;
		default:
			break;
		}
	}

	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		// Only the repeat field toggles its cursor with focus; the other two fields register this
		// listener but fall to default.
		case R.id.new_login_pswd_agin_edit:
			new_login_pswd_agin_edit.setCursorVisible(hasFocus);
			break;
		default:
			break;
		}
	}

	/**
	 * 过略特殊字符
	 * 
	 * @param str
	 * @return
	 * @throws PatternSyntaxException
	 */
	public static String StringFilter(String str) throws PatternSyntaxException {
		// 清除掉所有特殊字符
		String regEx = "[/\\:!\"#$%&^'()*+,-./;?<>=@_——|\"\n\t]";
		// Removes the listed punctuation, the Chinese dash, newlines and tabs anywhere in the
		// text; ",-." inside the class is a range covering comma, hyphen and period. Inner spaces
		// survive and only outer whitespace is trimmed, so "a@b c!" becomes "ab c".
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.replaceAll("").trim();
	}

	private void requestIslogin() {
		loadDialog.show();

		String url = "https://vendor.example/xinbanceshibaofu/cheakon.php";
		JSONObject obj = new JSONObject();
		App app = (App) getApplication();
		UserData user = app.getUserData();
		try {
			// With no user, empty strings are sent instead of throwing.
			obj.put("userid", user == null ? "" : user.getUserId());
			obj.put("token", user == null ? "" : user.getUserToken());
		} catch (Exception e) {
			e.printStackTrace();
		}

		HttpRequest req = HttpRequest.getInstance();
		// Both outcomes go to onIsLoginResult, and an error passes null.
		req.executePost(true, url, obj, new HttpRequest.ResultListener() {

			@Override
			public void onRightResult(String datainfo) {
				onIsLoginResult(datainfo);
			}

			@Override
			public void onErrorResult(String error) {
				onIsLoginResult(null);
			}
		});

	}

	/**
	 * 用户请求是否登录返回
	 * 
	 * @param data
	 */
	public void onIsLoginResult(String data) {

		loadDialog.hide();

		LoginStatus loginStatus = null;
		String message = "";// 提示

		try {
			// All seven fields are read with getInt or getDouble, which throw when a key is
			// missing, so one absent field leaves loginStatus null and shows the error message.
			JSONObject json = new JSONObject(JSONUtils.removeBOM(data));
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
			loginStatus = new LoginStatus(loginornot, phoneornot, safecodeornot, idcardornot, haverightornot,
					balancemyzhaocai, balancebank);

		} catch (Exception e) {
			e.printStackTrace();
			if (data == null) {
				message = getResources().getString(R.string.network_falied);
			} else {
				message = getResources().getString(R.string.json_falied);
			}

		}

		// 请求成功
		if (loginStatus != null && loginStatus.getLoginornot() == 0) {
			doToast("登录过期您需要重新登录");
			PageIntent intent = new PageIntent(this, LoginPage.class);
			startPagement(intent);
		} else if (loginStatus != null && loginStatus.getLoginornot() == 1) {
			alterLoginPswdTask();
		} else {
			doToast(message);
		}

	}

}
