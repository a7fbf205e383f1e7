/*
 * Runs the login page: it checks a phone-number username and a password locally, then sends them
 * to the login service and reacts to the reply. A valid click starts LoginThread, which posts a
 * tick every 10 ms to loginHandler; each tick turns the LoginView spinner. It also builds a fresh
 * ListTask, which performs the login request. On status 0 the task saves the credentials, updates
 * the application user, counts the login and opens gesture-password creation. The static username
 * and password are shared between onClick and the task's callbacks, so onClick must fill them
 * before startLogin runs.
 */
package kjkj.zhaocai.wealth.ui;

import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.library.page.PageIntent;
import com.android.library.page.PageSingle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kjkj.zhaocai.wealth.Preferences;
import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.asyntask.ListTask;
import kjkj.zhaocai.wealth.bean.User;
import kjkj.zhaocai.wealth.exception.WealthException;
import kjkj.zhaocai.wealth.exception.WealthParseException;
import kjkj.zhaocai.wealth.network.Wealth;
import kjkj.zhaocai.wealth.network.WealthHttpApi;
import kjkj.zhaocai.wealth.ui.shoushi.CreateGesturePasswordOtherActivity;
import kjkj.zhaocai.wealth.utils.CauseMediaDialog;
import kjkj.zhaocai.wealth.view.LoginView;

import org.apache.commons.codec.binary.Base64;

/**
 * 登录界面
 */
public class LoginActivity extends PageSingle implements OnClickListener,
		OnFocusChangeListener {

	/**
	 * Static, so shared by every instance of the class; onClick fills it, and the login task reads
	 * it both for the request and for storing the credentials.
	 */
	private static String password;// 密码
	private static String username;// 用户名
	private EditText pswd_edit;// 密码编辑框

	private Button register_iv;// 注册按钮
	private TextView top_layout_title;// 顶部标题

	private EditText username_edit;// 用户名编辑框
	private ImageView top_title_bcak;// 返回上一页
	private TextView forget_pswd_tv;// 找回密码
	private LinearLayout login_ll;// 登录布局
	/**
	 * Set in onBuild; resetData hands the User returned by a successful login to it.
	 */
	public static AppApplication myAppApplication;

	private String mFragmentID;
	private String mClassName;

	/**
	 * Copied from the login reply and passed to the gesture-password page as the "firstLogin"
	 * extra.
	 */
	private int firstlogin = 0;// 账户是否首次登录
	/**
	 * Static and reassigned on each onBuild; resetData writes the credentials and the login
	 * counter through these.
	 */
	private static SharedPreferences mPrefs; // preferences
	private static SharedPreferences.Editor mEditor; // editor
	private String productid; // 产品标示
	/**
	 * switchActivity forwards this as the kindid extra only when it is 0 or 4.
	 */
	private int kindid;
	/** 收藏的类别list */
	private ArrayList<Map<String, Object>> list_next = new ArrayList<Map<String, Object>>();
	/**
	 * Replaced by initDialog each time a validation message is shown.
	 */
	private CauseMediaDialog hint_dialog; // 提示对话框

	private TextView dialog_webview_name;
	private Button dialog_sure, dialog_nosure;// 确定，取消

	@Override
	public void onBuild(Bundle savedInstanceState) {
		myAppApplication = (AppApplication) getApplication();
		mPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
		mEditor = mPrefs.edit();
		setContentView(R.layout.login_activity);
		// Serializes list_next with Java serialization and Base64-encodes it, then stores that
		// string in collect1 and collect3 with collect2 false. Because list_next is still a new,
		// empty list here, those stored values are reset to an empty list each time the page is
		// built.
		ByteArrayOutputStream bo = new ByteArrayOutputStream(3000);
		try {
			ObjectOutputStream oos = new ObjectOutputStream(bo);
			oos.writeObject(list_next);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		byte[] list = Base64.encodeBase64(bo.toByteArray());
		String strBase64 = new String(list);
		Preferences.storeCollect1(mEditor, strBase64);
		Preferences.storeCollect2(mEditor, false);
		Preferences.storeCollect3(mEditor, strBase64);
		// initView looks views up with findViewById, so it must run after setContentView above.
		initView();
	}

	// 初始化页面
	private void initView() {
		top_layout_title = (TextView) findViewById(R.id.top_layout_title);// 顶部标题
		top_layout_title.setText(R.string.user_login);

		username_edit = (EditText) findViewById(R.id.username_edit);// 用户名
		pswd_edit = (EditText) findViewById(R.id.pswd_edit);// 密码
		register_iv = (Button) findViewById(R.id.register_iv);// 注册按钮
		top_title_bcak = (ImageView) findViewById(R.id.top_layout_back);// 返回上一页
		forget_pswd_tv = (TextView) findViewById(R.id.forget_pswd_tv);// 找回密码
		login_ll = (LinearLayout) this.findViewById(R.id.login_ll);// 登录布局
		// spinAngle on this view is advanced by update() on each animation tick.
		loginView = new LoginView(activity);// 菊花加载布局
		login_ll.addView(loginView);

		top_title_bcak.setOnClickListener(this);
		// The whole login layout acts as the login button, handled by case R.id.login_ll in
		// onClick.
		login_ll.setOnClickListener(this);

		register_iv.setOnClickListener(this);

		forget_pswd_tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		forget_pswd_tv.getPaint().setAntiAlias(true);// 抗锯齿
		forget_pswd_tv.setOnClickListener(this);

		// 回车时隐藏输入法
		makeHideInputOnEnter(pswd_edit);

	}

	// 初始化dialog
	private void initDialog() {
		// Creates and shows a new dialog on every call; callers must call it before using
		// dialog_webview_name or dialog_sure, which it assigns.
		hint_dialog = new CauseMediaDialog(activity, R.style.customDialog,
				R.layout.notice_dialog);
		hint_dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		hint_dialog.show();
		dialog_webview_name = (TextView) hint_dialog
				.findViewById(R.id.dialog_webview_name);
		dialog_sure = (Button) hint_dialog.findViewById(R.id.dialog_webview_sure);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back:
			close(17, 7);
			break;

		// Checks run in order, so only the first failed rule is shown; for example "abc" with
		// "12345" stops at the phone check and never reaches the password-length check.
		case R.id.login_ll:// 登录
			username = username_edit.getText().toString();
			password = pswd_edit.getText().toString();
			if (username.isEmpty() && password.isEmpty()) {
				initDialog();
				dialog_webview_name.setText("请输入用户名和密码");
				dialog_sure.setText("确定");
				dialog_sure.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						hint_dialog.dismiss();
					}
				});
			} else if (username.isEmpty() && !password.isEmpty()) {
				initDialog();
				dialog_webview_name.setText("请输入用户名");
				dialog_sure.setText("确定");
				dialog_sure.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						hint_dialog.dismiss();
					}
				});
			} else if (!username.isEmpty() && password.isEmpty()) {
				initDialog();
				dialog_webview_name.setText("请输入密码");
				dialog_sure.setText("确定");
				dialog_sure.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						hint_dialog.dismiss();
					}
				});
			} else if (username.length() != 11 || !isMobileNum(username)) {
				initDialog();
				dialog_webview_name.setText("请输入正确的手机号码");
				dialog_sure.setText("确定");
				dialog_sure.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						hint_dialog.dismiss();
					}
				});
			} else if (password.length() > 16 || password.length() < 6) {
				initDialog();
				dialog_webview_name.setText("请输入正确格式的密码");
				dialog_sure.setText("确定");
				dialog_sure.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						hint_dialog.dismiss();
					}
				});
			} else if (isMobileNum(username) && password.length() <= 16
					&& password.length() >= 6) {
				// time stops at 3600 because the handler adds 10 only while time <= 3590. Reaching
				// 3600 resets both counters; otherwise time keeps adding up across attempts.
				if (time == 3600) {
					time = 0;
					i = 0;
					thread.interrupt();
				}
				// Interrupts the previous animation thread before starting a new one, so a single
				// thread posts ticks.
				if (thread != null) {
					thread.interrupt();
				}
				thread = new Thread(new LoginThread());
				thread.start();
				// Counts login attempts; it is reset only at the 3600 point above.
				i++;
				startLogin();

			}
			break;

		case R.id.forget_pswd_tv:// 找回密码
			PageIntent pageintent = new PageIntent(this,
					FindbakPswdActivity.class);
			pageintent.setAnim(5, 17);
			start(pageintent);
			break;
		case R.id.register_iv:// 注册按钮

			PageIntent intent = new PageIntent(this, RegisterActivity.class);
			intent.putExtra("fragment_id", mFragmentID);
			intent.putExtra("activity_name", mClassName);
			intent.setAnim(5, 17);
			start(intent);
			close(17, 7);
			break;

		}
	}

	/**
	 * 启动登录
	 */
	private void startLogin() {
		// A new ListTask is built for each attempt, and its callbacks read the current static
		// username and password.
		initLoginTask();
		userTask.reloadList();
	}

	/**
	 * 登录
	 */
	private ListTask<User> userTask;
	/**
	 * Interrupted on a new attempt, when the task finishes, and on status 1.
	 */
	private Thread thread;
	/**
	 * Animation time in units of 10 per tick.
	 */
	private int time = 0;
	private int i = 0;
	private LoginView loginView;
	private int LN = 0;

	// 定时通知界面刷新加载动画，直到线程被中断
	class LoginThread implements Runnable {

		@Override
		public void run() {
			// An interrupt during sleep clears the flag and throws, so the catch sets the flag
			// again and the loop ends.
			while (!Thread.currentThread().isInterrupted()) {

				try {
					// About 100 ticks per second.
					Thread.sleep(10);
					Message message = new Message();
					message.what = 1;
					loginHandler.sendMessage(message);

				} catch (InterruptedException e) {
					e.printStackTrace();
					Thread.currentThread().interrupt();
				}
			}

		}
	};

	/**
	 * Created while the activity is constructed, so it is bound to that thread's looper; update
	 * and invalidate run there, not on LoginThread.
	 */
	private final Handler loginHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// From 0, the 360th tick adds 10 to 3590, making 3600. Later ticks change nothing,
				// so spinAngle grows by at most 360 until time is reset.
				if (time <= 3590) {
					update();
					loginView.invalidate();
					time += 10;
				}
				break;

			default:
				break;
			}
		}

	};

	/**
	 * 登录任务并进行页面跳转
	 */
	private void initLoginTask() {
		userTask = new ListTask<User>(activity) {

			@Override
			protected void beforeReloadEnd(int method) {
				hideLoading();
				if (thread != null) {
					thread.interrupt();
				}
			}

			@Override
			protected User getDataFromTask(int method)
					throws WealthException, WealthParseException {
				// This local mPrefs shadows the static field and is used only to read the device
				// token.
				SharedPreferences mPrefs = PreferenceManager
						.getDefaultSharedPreferences(LoginActivity.this.activity);

				SharedPreferences.Editor mEditor = mPrefs.edit();
				WealthHttpApi wealthHttpApi = new WealthHttpApi(
						"api.example/", "");
				Wealth w = new Wealth(wealthHttpApi);
				User data = null;
				try {
					data = w.login(username, password, "", "",
							Preferences.getDeviceToken(mPrefs), 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return data;
			}

			@Override
			protected String getSharedPreferencesName() {

				return null;
			}

			@Override
			protected void combineData(User data) {

			}

			@Override
			protected void resetData(User data) {
				if (data != null) {
					// On success the credentials and user are saved before switchActivity opens
					// the next page and close ends this one.
					if (data.getStatu() == 0) {
						Preferences.storeLoginAndPassword(mEditor, username, password);
						myAppApplication.updateUser(data);
						// The stored count plus one, e.g. 2 becomes 3.
						Preferences.storeLOGINNUMBER(mEditor,
								Preferences.getIsFirstLogin(mPrefs) + 1);
						firstlogin = data.getFirstLogin();
						Bundle flashbundle = new Bundle();
						flashbundle.putBoolean("login", true);
						// Returns login=true to the page that opened this one.
						setResult(flashbundle);
						// 启动手势密码界面
						switchActivity();
						close(17, 7);
					} else if (data.getStatu() == 1) {
						Toast.makeText(LoginActivity.this.activity, data.getReason(),
								Toast.LENGTH_SHORT).show();
						thread.interrupt();
					}

				}
			}

			@Override
			protected void beforeReloadBegine(int method) {
				// The spinner view is shown only when both fields are non-empty; otherwise a toast
				// appears instead.
				if (!TextUtils.isEmpty(username)
						&& !TextUtils.isEmpty(password)) {
					showLoading(null);
				} else {
					Toast.makeText(LoginActivity.this.activity, "请输入用户名或密码", Toast.LENGTH_SHORT)
							.show();
				}

			}
		};
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Consumes only the back key, closing the page; other keys return false for default
		// handling.
		boolean retval = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			close(17, 7);
		} else {
			retval = false;
		}
		return retval;
	}

	void switchActivity() {

		// Clears any existing lock pattern before the create-pattern page is opened.
		AppApplication.getInstance().getLockPatternUtils().clearLock();

		// 创建手势密码
		PageIntent intent = new PageIntent(this,
				CreateGesturePasswordOtherActivity.class);
		intent.putExtra("type", 0);
		intent.putExtra("firstLogin", firstlogin);
		if (productid != null && !productid.isEmpty()) {
			intent.putExtra("productid", productid);
		}
		if (kindid == 0 || 4 == kindid) {
			intent.putExtra("kindid", kindid);
		}
		if (mFragmentID != null && !mFragmentID.isEmpty()) {
			intent.putExtra("fragment_id", mFragmentID);
		}
		// With no caller class name, MainActivity's name is sent as activity_name.
		if (mClassName != null && !mClassName.isEmpty()) {
			intent.putExtra("activity_name", mClassName);
		} else {
			intent.putExtra("activity_name",
					"kjkj.zhaocai.wealth.ui.MainActivity");
		}
		intent.setAnim(5, 17);
		start(intent);

	}

	private void update() {
		loginView.spinAngle += 1;
	}

	// 判断是否为手机号True or False
	public static boolean isMobileNum(String mobiles) {
		// Allowed prefixes are 13, 14, 15, 17 and 18, followed by eight digits, for 11 in total.
		Pattern p = Pattern
				.compile("^((13[0-9])|(14[0-9])|(15[0-9])|(17[0-9])|(18[0-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		// matches() runs once for the console print and again for the return value; both give the
		// same result for the same input.
		System.out.println(m.matches() + "---");
		return m.matches();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {

		case R.id.username_edit:

			if (hasFocus) {
				username_edit.setCursorVisible(true);// 再次点击显示光标

			} else {
				username_edit.setCursorVisible(false);// 不让显示光标

			}
			break;
		case R.id.pswd_edit:

			if (hasFocus) {
				pswd_edit.setCursorVisible(true);// 再次点击显示光标

			} else {
				pswd_edit.setCursorVisible(false);// 不让显示光标

			}
			break;

		}
	}
}
