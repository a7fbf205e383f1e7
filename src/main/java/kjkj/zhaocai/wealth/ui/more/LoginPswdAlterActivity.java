/*
 * Lets a logged-in user change the login password through three fields (old password, new password
 * and its repeat), a submit button and a network task. A text watcher on each field strips the
 * characters StringFilter matches, shows or hides that field's hint, and calls
 * alterCommitBtnStatus. That method copies all three texts into the static fields and enables the
 * button only when each text is 6 to 16 characters long. On click, a mismatch between the new
 * password and its repeat opens a notice dialog. A match runs a ListTask that sends both passwords
 * for the logged-in user and reports the returned code with a toast.
 */
package kjkj.zhaocai.wealth.ui.more;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.library.page.PageSingle;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.asyntask.ListTask;
import kjkj.zhaocai.wealth.bean.Result;
import kjkj.zhaocai.wealth.bean.User;
import kjkj.zhaocai.wealth.exception.WealthException;
import kjkj.zhaocai.wealth.exception.WealthParseException;
import kjkj.zhaocai.wealth.network.Wealth;
import kjkj.zhaocai.wealth.network.WealthHttpApi;
import kjkj.zhaocai.wealth.ui.AppApplication;
import kjkj.zhaocai.wealth.utils.CauseMediaDialog;

import org.json.JSONException;

/**
 * Clicks are handled by anonymous listeners, so the onClick required by the implemented interface
 * is left empty.
 */
public class LoginPswdAlterActivity extends PageSingle implements View.OnClickListener, View.OnFocusChangeListener {
	private ImageView top_layout_back;// 返回键
	private TextView top_layout_title;// 顶部标题栏
	private EditText new_login_pswd_agin_edit, orignal_login_pswd_edit, new_login_pswd_edit;// 密码输入框
	/**
	 * These are static, so every instance of this page shares them. alterCommitBtnStatus refreshes
	 * them on each text change, and the submit click and the network task read them.
	 */
	private static String aginPswd, newPswd,oldPswd;// 输入的密码
	private Button commit_alter_btn;// 密码修改按钮
	private AppApplication mAppApplication;
	/**
	 * Rebuilt by initAltTask on every submit.
	 */
	private ListTask<Result> alt_login_pswd;
	private TextView pswd_hint1_tv, pswd_hint2_tv, pswd_hint3_tv;// 密码输入框左边的提示
	private SharedPreferences mPrefs;
	private CauseMediaDialog team_dialog;// 弹出对话框
	private TextView dialog_webview_name, dialog_title;
	private Button  dialog_webview_sure;

	@Override
	public void onBuild(Bundle data) {
		setContentView(R.layout.alter_login_pswd_activity);
		mAppApplication = (AppApplication) getApplication();
		mPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
		// initView must run first, because registerEditTextListener attaches listeners to the
		// fields that initView looks up.
		initView();
		registerEditTextListener();
	}

	private void initView() {

		top_layout_title = (TextView) findViewById(R.id.top_layout_title);
		top_layout_title.setText(R.string.alter_login_pswd);
		top_layout_back = (ImageView) findViewById(R.id.top_layout_back);
		top_layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close(17, 7);
			}
		});
		pswd_hint1_tv = (TextView) findViewById(R.id.pswd_hint1_tv);
		pswd_hint2_tv = (TextView) findViewById(R.id.pswd_hint2_tv);
		pswd_hint3_tv = (TextView) findViewById(R.id.pswd_hint3_tv);
		orignal_login_pswd_edit = (EditText) findViewById(R.id.orignal_login_pswd_edit);
		new_login_pswd_edit = (EditText) findViewById(R.id.new_login_pswd_edit);
		new_login_pswd_agin_edit = (EditText) findViewById(R.id.new_login_pswd_agin_edit);
		commit_alter_btn = (Button) findViewById(R.id.commit_alter_btn);
		commit_alter_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 判断两次密码是否一致。
				if (newPswd.equals(aginPswd)) {
					alterLoginPswdTask();//调用接口
				}else {
					initDialog();
					dialog_webview_name.setText("两次密码不一致，请重新输入");
					dialog_webview_sure.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							team_dialog.dismiss();
						}
					});
				}
			}
		});
	}

	/**
	 * 初始化对话框
	 */
	private void initDialog() {
		team_dialog = new CauseMediaDialog(activity, R.style.customDialog,R.layout.notice_dialog);
		team_dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT); // 设置对话框大小
		team_dialog.show();
		// Neither the back key nor an outside touch closes the dialog, so the caller must give the
		// confirm button a dismiss listener, as the mismatch branch does.
		team_dialog.setCancelable(false);
		team_dialog.setCanceledOnTouchOutside(false);
		dialog_webview_name = (TextView) team_dialog
				.findViewById(R.id.dialog_webview_name);
		dialog_title = (TextView) team_dialog.findViewById(R.id.dialog_title);
		dialog_title.setText("登录密码修改");
		dialog_webview_sure = (Button) team_dialog.findViewById(R.id.dialog_webview_sure);
		dialog_webview_sure.setText("确定");

	}
	
	/**
	 * EditText 监听注册
	 */
	private void registerEditTextListener() {
		makeHideInputOnEnter(new_login_pswd_agin_edit);
		orignal_login_pswd_edit.setOnFocusChangeListener(this);
		new_login_pswd_edit.setOnFocusChangeListener(this);
		new_login_pswd_agin_edit.setOnFocusChangeListener(this);
		/**
		 * 
		 * 原始登录密码
		 */
		orignal_login_pswd_edit.addTextChangedListener(new TextWatcher() {
			private int cou = 0;

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				cou = before + count;
				String orignalPswd=orignal_login_pswd_edit.getText().toString();
				// Writing the filtered text back fires this watcher again. The second pass finds
				// the text unchanged, so the recursion stops after one extra call; typing "ab#"
				// leaves "ab".
				String str=StringFilter(orignalPswd);
				if (!orignalPswd.equals(str)) {
					orignal_login_pswd_edit.setText(str);
				} 
				// The cursor is moved to the end after a possible setText, so typing continues
				// after the last character.
				orignal_login_pswd_edit.setSelection(orignal_login_pswd_edit
						.length());
				cou = orignal_login_pswd_edit.length();
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			public void afterTextChanged(Editable s) {

				// The hint next to the field is shown only while the field is empty.
				oldPswd = orignal_login_pswd_edit.getText().toString();
				if (!oldPswd.isEmpty()) {
					pswd_hint1_tv.setVisibility(View.INVISIBLE);
				} else {
					pswd_hint1_tv.setVisibility(View.VISIBLE);
				}
				alterCommitBtnStatus();
			}
		});
		/**
		 * 
		 * 新的登录密码
		 */
		new_login_pswd_edit.addTextChangedListener(new TextWatcher() {
			private int cou = 0;

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				cou = before + count;
				// This local variable shadows the static newPswd, which is updated only in
				// afterTextChanged and alterCommitBtnStatus.
				String newPswd=new_login_pswd_edit.getText().toString();
				String str=StringFilter(newPswd);
				if (!newPswd.equals(str)) {
					new_login_pswd_edit.setText(str);
				} 
				new_login_pswd_edit.setSelection(new_login_pswd_edit.length());
				cou = new_login_pswd_edit.length();
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			public void afterTextChanged(Editable s) {

				newPswd = new_login_pswd_edit.getText().toString();
				// 不为空时隐藏提示，为空时显示提示
				if (!newPswd.isEmpty()) {
					pswd_hint2_tv.setVisibility(View.INVISIBLE);
				} else {
					pswd_hint2_tv.setVisibility(View.VISIBLE);
				}
				alterCommitBtnStatus();
			}
		});
		/**
		 * 
		 * 再次输入新的登录密码
		 */
		new_login_pswd_agin_edit.addTextChangedListener(new TextWatcher() {
			private int cou = 0;

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				cou = before + count;
				// This local variable shadows the static aginPswd in the same way.
				String aginPswd=new_login_pswd_agin_edit.getText().toString();
				String str=StringFilter(aginPswd);
				if (!aginPswd.equals(str)) {
					new_login_pswd_agin_edit.setText(str);
				}
				new_login_pswd_agin_edit
						.setSelection(new_login_pswd_agin_edit.length());
				cou = new_login_pswd_agin_edit.length();
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			public void afterTextChanged(Editable s) {

				aginPswd = new_login_pswd_agin_edit.getText().toString();
				if (!aginPswd.isEmpty()) {
					pswd_hint3_tv.setVisibility(View.INVISIBLE);
				} else {
					pswd_hint3_tv.setVisibility(View.VISIBLE);
				}
				alterCommitBtnStatus();
			}
		});
	}

	/**
	 * 修改密码接口
	 */
	private void alterLoginPswdTask() {
		// A fresh task is built on each submit, and its callbacks read the static passwords as
		// they stand at that moment.
		initAltTask();
		alt_login_pswd.reloadList();

	}

	private void initAltTask() {
		alt_login_pswd = new ListTask<Result>(activity) {

			@Override
			protected void beforeReloadBegine(int method) {
				// The loading indicator brackets the reload and is removed in beforeReloadEnd.
				showLoading(null);
			}

			@Override
			protected void beforeReloadEnd(int method) {
				hideLoading();
			}

			@Override
			protected Result getDataFromTask(int page) throws WealthException,
					WealthParseException {
				WealthHttpApi wealthHttpApi = new WealthHttpApi(
						"api.example/", "");
				Wealth wealtApp = new Wealth(wealthHttpApi);
				try {
					AppApplication appApplication=(AppApplication) getApplication();
					User user = appApplication.getLoginUser();
					// Old and new passwords are sent as one value joined by "$$$$$", for example
					// "abc123$$$$$xyz789". StringFilter deletes every '$' from typed text, so
					// neither part can contain the separator.
					return wealtApp.altUserInfo( user.getMemberid(),
							user.getToken(), "password", oldPswd + "$$$$$"
									+ newPswd, 1);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// On IOException or JSONException the task yields null, which resetData ignores,
				// so the page stays open with no message.
				return null;
			}

			@Override
			protected void combineData(Result result) {

			}

			@Override
			protected String getSharedPreferencesName() {
				return null;
			}

			@Override
			protected void resetData(Result result) {
				// Only code 1 closes the page. Codes 2, 3 and 4 show a message and keep the form
				// open, and any other code does nothing.
				if (result != null) {
					switch (result.getSuccess()) {
					case 1:
						Toast.makeText(activity, "密码修改成功", Toast.LENGTH_SHORT)
								.show();
						close(17, 7);
						break;
					case 2:
						Toast.makeText(activity, "修改失败", Toast.LENGTH_SHORT)
								.show();
						break;
					case 3:
						Toast.makeText(activity, "没有权限，请重新登录",
								Toast.LENGTH_SHORT).show();
						break;
					case 4:
						Toast.makeText(activity, "原密码错误", Toast.LENGTH_SHORT)
								.show();
						break;
					default:
						break;
					}
				}
			}

		};
	}
	private void alterCommitBtnStatus() {
		oldPswd = orignal_login_pswd_edit.getText().toString();
		newPswd = new_login_pswd_edit.getText().toString();
		aginPswd = new_login_pswd_agin_edit.getText().toString();
		// Example: old "abc123" (6), new "abcdefg" (7) and repeat "abcdef" (6) enable the button,
		// and the mismatch is caught on click. Any field of 5 or of 17 characters disables it.
		if (oldPswd == null || oldPswd.isEmpty() || newPswd == null || newPswd.isEmpty() || aginPswd==null||aginPswd.isEmpty()) {
			isClickAble(commit_alter_btn, false);
		} else {
			boolean isCommitBtn = true;
			if (oldPswd.length() < 6 || oldPswd.length() > 16 ) {
				isCommitBtn = false;
			}
			if (newPswd.length() < 6 || newPswd.length() > 16 ) {
				isCommitBtn = false;
			}
			if (aginPswd.length() < 6 || aginPswd.length() > 16 ) {
				isCommitBtn = false; 
			}
			isClickAble(commit_alter_btn, isCommitBtn);
		}
	}
	/**
	 * 设置按钮选中样式
	 */
	private void isClickAble(View v, boolean status) {
		// Only the submit button's id is acted on. The red background marks the enabled state and
		// the gray one the disabled state.
		switch (v.getId()) {
		case R.id.commit_alter_btn:
			if (status) {
				commit_alter_btn.setEnabled(status);
				commit_alter_btn.setBackgroundResource(R.drawable.red_btn_selected);
			} else {
				commit_alter_btn.setEnabled(status);
				commit_alter_btn.setBackgroundResource(R.drawable.gray_btn_selected);
			}
			break;
		default:
			break;
		}
	}
	/**
	 * EditText点击以后背景色的变化
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.orignal_login_pswd_edit:// 原始的登录密码
			if (hasFocus) {
				orignal_login_pswd_edit
						.setBackgroundResource(R.drawable.red_edit_bg);
			} else {
				orignal_login_pswd_edit
						.setBackgroundResource(R.drawable.gray_edit_bg);
			}
			break;
		case R.id.new_login_pswd_edit:
			if (hasFocus) {
				new_login_pswd_edit
						.setBackgroundResource(R.drawable.red_edit_bg);
			} else {
				new_login_pswd_edit
						.setBackgroundResource(R.drawable.gray_edit_bg);
			}
			break;
		case R.id.new_login_pswd_agin_edit:
			// Only the repeat field also hides its cursor when it loses focus.
			if (hasFocus) {
				new_login_pswd_agin_edit.setCursorVisible(true);
				new_login_pswd_agin_edit.setBackgroundResource(R.drawable.red_edit_bg);
			} else {
				new_login_pswd_agin_edit.setCursorVisible(false);
				new_login_pswd_agin_edit.setBackgroundResource(R.drawable.gray_edit_bg);
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {
	}
    /**
     * Deletes every character in the bracket class, then trims leading and trailing whitespace.
     * The class holds the listed punctuation, a newline and a tab, and ",-." forms a range
     * covering ',', '-' and '.'. Example: "a:b!c " becomes "abc". The pattern is compiled again on
     * every call.
     */
    public static String StringFilter(String str) throws PatternSyntaxException {     
        // 清除掉所有特殊字符
	String regEx="[/\\:!\"#$%&^'()*+,-./;?<>=@_——|\"\n\t]";
        Pattern p = Pattern.compile(regEx);     
        Matcher m = p.matcher(str);     
        return m.replaceAll("").trim();     
   }   

}
