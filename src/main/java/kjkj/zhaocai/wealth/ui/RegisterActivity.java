/*
 * Drives a phone-number sign-up screen: it validates the number, password, confirmation and SMS
 * code as the user types and leaves each field, and it enables the register button only when every
 * rule passes. Leaving the number field with a well-formed number starts a server check that sets
 * the static canRegister flag, which gates both the get-code button and the register button. The
 * get-code button starts a 60-second MyCount countdown whose isLock and time fields keep the
 * button disabled until it finishes. An optional avatar goes from gallery or camera (request codes
 * 1 and 2) into a crop step (code 3), is written to a file and put in the static files map. The
 * register task then uploads that map with the form values and, on success, moves to
 * gesture-password setup.
 */
package kjkj.zhaocai.wealth.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.library.page.PageIntent;
import com.android.library.page.PageSingle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import kjkj.zhaocai.wealth.Preferences;
import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.asyntask.ListTask;
import kjkj.zhaocai.wealth.bean.Result;
import kjkj.zhaocai.wealth.bean.User;
import kjkj.zhaocai.wealth.exception.WealthException;
import kjkj.zhaocai.wealth.exception.WealthParseException;
import kjkj.zhaocai.wealth.network.Wealth;
import kjkj.zhaocai.wealth.network.WealthHttpApi;
import kjkj.zhaocai.wealth.ui.shoushi.CreateGesturePasswordOtherActivity;
import kjkj.zhaocai.wealth.utils.DensityUtil;
import kjkj.zhaocai.wealth.utils.ImageDownLoader;
import kjkj.zhaocai.wealth.utils.ImageUtils;

import org.json.JSONException;

/**
 * Page-based activity that listens for its own clicks and field focus changes; most validation
 * state lives in static fields, so it is shared by every instance of this class until onBuild
 * resets it.
 */
public class RegisterActivity extends PageSingle implements
		View.OnClickListener,View.OnFocusChangeListener {
	
	private TextView top_layout_title;
	private ImageView top_layout_back;
	/**
	 * Last cropped avatar bitmap taken from the crop result's "data" extra.
	 */
	private static Bitmap photo;
	private static SharedPreferences mPrefs;
	private static SharedPreferences.Editor mEditor;
	private ImageDownLoader mImageDownLoader;
	private ImageView phone_upload_iv;
	private TextView photo_tv;
	private TextView register_hint_message;// 提示信息
	private ImageView phone_number_iv;
	private ImageView phone_number_pswd_iv;
	private EditText pswd_edit;
	private EditText username_edit;
	private ImageView phone_number_pswd_agin_iv;
	private EditText pswd_agin_edit;
	private ImageView phone_number_code_iv;
	private EditText get_msgcode_edit;
	private Button get_code_btn;
	private CheckBox is_agree_box;
	private TextView agree_proto_tv;
	private Button register_btnn;
	private ImageView phone_register_iv;
	/**
	 * Set true only when the server reports the number as unregistered; cleared whenever the
	 * number becomes too short, malformed or already taken.
	 */
	private static boolean canRegister = false;// 判断手机号码是否能注册
	/**
	 * Assigned only here; nothing shown reads or changes it.
	 */
	private static boolean hasCodelock = true;// 判断获取验证码按钮是否可以被点击
	/**
	 * Assigned only here; nothing shown reads or changes it.
	 */
	private static boolean isValidatePswd = false;
	/**
	 * Set on password focus loss when its length is 6 to 16; the confirmation field reads it to
	 * decide whether to compare the two entries.
	 */
	private static boolean pswdLengthOk = false;
	/**
	 * The confirmation field's counterpart of pswdLengthOk, read by the password field's
	 * focus-loss check.
	 */
	private static boolean pswdAginLengthOk = false;
	/**
	 * Set to false on a mismatch found at focus loss and never set back to true in the shown code.
	 */
	private static boolean pswdsMatch = true;
	/**
	 * Records which field lost focus last: 1 number, 2 password, 3 confirmation, 4 code.
	 */
	private static int last_type = 0;
	/**
	 * Rebuilt on each check by initPhoneNumberTask, so every check runs a fresh task object.
	 */
	private ListTask<Result> invalidate_phone_task;// 验证手机号是否已被提交
	/**
	 * Assigned only here; nothing shown reads or changes it.
	 */
	private static boolean isinvalidatePhone = false;
	private ListTask<Result> getCode_task;// 获取验证码
	/**
	 * True while the countdown ticks; stops a successful number check from re-enabling the
	 * get-code button.
	 */
	private static boolean isLock = false;
	private ListTask<User> register_task;// 提交注册信息
	private ImageButton delete_phone_btn;
	private ImageButton delete_pswd_btn;
	private ImageButton delete_agin_pswd_btn;
	private ImageView phone_pass_iv;
	private ImageView pswd_pass_iv;
	private ImageView agin_pswd_pass_iv;
	/**
	 * Countdown created on the first get-code click and reused for later clicks.
	 */
	private MyCount mc;
	private View popupWindowView;
	private PopupWindow popupWindow;
	private Button photo_btn;
	private Button camera_btn;
	private Button cancel_btn;
	/**
	 * Photo folder path that cameraMethod extends to the full file path; onActivityResult reads it
	 * for request 2.
	 */
	private static String strImgPath = "";
	private static String code;
	private static String pswd;
	private static String pswd_sure;
	private static String phoneNumber;
	/**
	 * Application object used for the network check and user storage; public and static, so it is
	 * reachable from other classes.
	 */
	public static AppApplication myAppApplication;// 用于判断网络
	
	/**
	 * ID of the focused view, read when the avatar is tapped to choose which field's keyboard to
	 * hide.
	 */
	private int view_id;
	private View rootView;
	/**
	 * Page to reopen after setup; passed on to the gesture-password screen by switchActivity.
	 */
	private String mClassName; // 启动类名
	private String mFragmentID;
	/**
	 * Path of the saved avatar file; written by storeInSD and not read in the shown code.
	 */
	private static String fileUrl;
	/**
	 * Multipart upload map for the register request; null when no avatar has been stored.
	 */
	private static Map<String, File> files = null;
	/**
	 * Seconds left on the countdown, 0 when idle; isClickAble enables the get-code button only at
	 * 0.
	 */
	private static int time = 0;
	@Override
	public void onBuild(Bundle savedInstanceState) {
		// Runs before the layout is set: it caches the application, preferences and decor view,
		// then reads the caller's extras, binds views and attaches listeners, in that order.
		myAppApplication = (AppApplication) getApplication();
		// files is static, so it is cleared here to keep an avatar from an earlier instance out of
		// this registration.
		files = null;
		mPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
		mEditor = mPrefs.edit();
		mImageDownLoader = new ImageDownLoader(activity);
		rootView = activity.getWindow().getDecorView();
		setContentView(R.layout.register_phone_activity);
		// Both extras may be absent; switchActivity forwards them only when they are non-empty.
		mFragmentID = getExtras().getString("fragment_id");
		mClassName = getExtras().getString("activity_name");
		initView();
		registerEditTextListener();
	}

	/**
	 * Binds every view of the layout and routes the back arrow, avatar, get-code, agreement,
	 * register and clear buttons to onClick.
	 */
	private void initView() {
		top_layout_title = (TextView) findViewById(R.id.top_layout_title);
		top_layout_title.setText(R.string.user_register);
		top_layout_back = (ImageView) findViewById(R.id.top_layout_back);
		top_layout_back.setOnClickListener(this);

		phone_register_iv = (ImageView) findViewById(R.id.phone_register_iv);
		phone_upload_iv = (ImageView) findViewById(R.id.phone_upload_iv);
		photo_tv = (TextView) findViewById(R.id.photo_tv);
		phone_register_iv.setOnClickListener(this);
		register_hint_message = (TextView) findViewById(R.id.register_hint_message);

		phone_number_iv = (ImageView) findViewById(R.id.phone_number_iv);
		phone_number_pswd_iv = (ImageView) findViewById(R.id.phone_number_pswd_iv);
		pswd_edit = (EditText) findViewById(R.id.pswd_edit);
		username_edit = (EditText) findViewById(R.id.username_edit);

		phone_number_pswd_agin_iv = (ImageView) findViewById(R.id.phone_number_pswd_agin_iv);
		pswd_agin_edit = (EditText) findViewById(R.id.pswd_agin_edit);
		phone_number_code_iv = (ImageView) findViewById(R.id.phone_number_code_iv);
		get_msgcode_edit = (EditText) findViewById(R.id.get_msgcode_edit);
		get_code_btn = (Button) findViewById(R.id.get_code_btn);
		get_code_btn.setOnClickListener(this);

		is_agree_box = (CheckBox) findViewById(R.id.is_agree_box);
		agree_proto_tv = (TextView) findViewById(R.id.agree_proto_tv);
		agree_proto_tv.setOnClickListener(this);

		register_btnn = (Button) findViewById(R.id.register_btnn);
		register_btnn.setOnClickListener(this);

		delete_phone_btn = (ImageButton) findViewById(R.id.delete_phone_btn);
		delete_phone_btn.setOnClickListener(this);
		delete_pswd_btn = (ImageButton) findViewById(R.id.delete_pswd_btn);
		delete_pswd_btn.setOnClickListener(this);
		delete_agin_pswd_btn = (ImageButton) findViewById(R.id.delete_agin_pswd_btn);
		delete_agin_pswd_btn.setOnClickListener(this);

		phone_pass_iv = (ImageView) findViewById(R.id.phone_pass_iv);
		pswd_pass_iv = (ImageView) findViewById(R.id.pswd_pass_iv);
		agin_pswd_pass_iv = (ImageView) findViewById(R.id.agin_pswd_pass_iv);
	}

	/**
	 * 监听函数
	 */
	private void registerEditTextListener() {
		// Routes focus changes for the four inputs to onFocusChange, where per-field validation
		// runs when a field loses focus.
		username_edit.setOnFocusChangeListener(this);
		pswd_edit.setOnFocusChangeListener(this);
		pswd_agin_edit.setOnFocusChangeListener(this);
		get_msgcode_edit.setOnFocusChangeListener(this);
		makeHideInputOnEnter(get_msgcode_edit);
		// Ticking or unticking the agreement box reruns the register-button check, because
		// acceptance is one of its conditions.
		is_agree_box
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						registerButtonStaus();
					}
				});
		username_edit.addTextChangedListener(new TextWatcher() {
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
				// Shows the clear button and hint area only while the number field has text;
				// clearing the field also clears the hint.
				phoneNumber = username_edit.getText().toString();
				if (phoneNumber.isEmpty()) {
					delete_phone_btn.setVisibility(View.INVISIBLE);
					register_hint_message.setText("");
					register_hint_message.setVisibility(View.INVISIBLE);
				} else {
					delete_phone_btn.setVisibility(View.VISIBLE);
					register_hint_message.setVisibility(View.VISIBLE);
				}
				// Any edit that makes the number shorter than 11 digits revokes server approval,
				// so a changed number must be checked again on focus loss.
				if (phoneNumber.length() < 11) {
					canRegister = false;
					isClickAble(get_code_btn, false);
					registerButtonStaus();
				} else if (phoneNumber.length() == 11) {
					if (!isMobileNum(phoneNumber)) {
						canRegister = false;
						isClickAble(get_code_btn, false);
						registerButtonStaus();
					}
				}
			}

		});
		// Removes punctuation from the password as it is typed and keeps the caret at the end.
		pswd_edit.addTextChangedListener(new TextWatcher() {
			private int cou = 0;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				this.cou = before + count;
				String editable = pswd_edit.getText()
						.toString();
				// setText below fires this watcher again, but the second pass finds the text
				// already filtered and stops. For example, typing "ab#" becomes "ab".
				String str = StringFilter(editable);
				if (!editable.equals(str)) {
					pswd_edit.setText(str);
				}
				// Needed after setText, which would otherwise leave the caret at the start of the
				// field.
				pswd_edit.setSelection(pswd_edit.length());
				this.cou = pswd_edit.length();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				pswd = pswd_edit.getText().toString();
				if (pswd.isEmpty()) {
					delete_pswd_btn.setVisibility(View.INVISIBLE);
					// An empty password clears the hint unless it holds one of the two
					// phone-number errors, which stay visible until the number is fixed.
					if (!register_hint_message.getText().toString()
							.equals("对不起，您所输入的手机号已被注册")
							&& !register_hint_message.getText().toString()
									.equals("请填写正确的11位手机号码")) {
						register_hint_message.setText("");
						register_hint_message.setVisibility(View.INVISIBLE);
					}
				} else {
					delete_pswd_btn.setVisibility(View.VISIBLE);
					register_hint_message.setVisibility(View.VISIBLE);
				}
				// Reruns the register-button check after each password edit.
				registerButtonStaus();
			}

		});
		// Same filtering and hint handling as the password watcher, applied to the confirmation
		// field.
		pswd_agin_edit.addTextChangedListener(new TextWatcher() {
			private int cou = 0;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				cou = before + count;
				String editable = pswd_agin_edit.getText()
						.toString();
				String str = StringFilter(editable);
				if (!editable.equals(str)) {
					pswd_agin_edit.setText(str);
				}
				pswd_agin_edit.setSelection(pswd_agin_edit.length());
				cou = pswd_agin_edit.length();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				pswd_sure = pswd_agin_edit.getText().toString();
				if (pswd_sure.isEmpty()) {
					delete_agin_pswd_btn.setVisibility(View.INVISIBLE);
					if (!register_hint_message.getText().toString()
							.equals("对不起，您所输入的手机号已被注册")
							&& !register_hint_message.getText().toString()
									.equals("请填写正确的11位手机号码")) {
						register_hint_message.setText("");
						register_hint_message.setVisibility(View.INVISIBLE);
					}
				} else {
					delete_agin_pswd_btn.setVisibility(View.VISIBLE);
					register_hint_message.setVisibility(View.VISIBLE);
				}
				registerButtonStaus();
			}

		});
		get_msgcode_edit.addTextChangedListener(new TextWatcher() {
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
				// The code has no live validation; each edit only rechecks whether registering is
				// allowed.
				registerButtonStaus();
			}

		});

	}

	/**
	 * 判断按钮状态
	 */
	private void registerButtonStaus() {
		// Re-reads all four fields so that the check does not depend on which listener last
		// updated the statics.
		phoneNumber = username_edit.getText().toString();
		pswd = pswd_edit.getText().toString();
		pswd_sure = pswd_agin_edit.getText().toString();
		code = get_msgcode_edit.getText().toString();
		// Any empty field or an unticked agreement disables the button before the finer rules are
		// tried.
		if (phoneNumber == null
				|| phoneNumber.isEmpty()
				|| pswd == null
				|| pswd.isEmpty()
				|| pswd_sure == null
				|| pswd_sure.isEmpty()
				|| code == null
				|| code.isEmpty()
				|| !is_agree_box.isChecked()) {
			isClickAble(register_btnn, false);
		} else {
			boolean isClickRegisterBtn = true;
			// The button stays disabled until the server has approved the number.
			if (isClickRegisterBtn && canRegister) {
				isClickRegisterBtn = true;
			} else {
				isClickRegisterBtn = false;
			}
			// Example: with an approved number, code "12345", password "abcdef" and confirmation
			// "abcdef", the button stays disabled because the code is not 6 characters long.
			if (6 != code.length()) {
				isClickRegisterBtn = false;
			}
			// The password must have 6 to 16 characters and equal the confirmation; the
			// confirmation's length follows from that equality.
			if (pswd.length() < 6 || pswd.length() > 16) {
				isClickRegisterBtn = false;
			} else if (!pswd.equals(pswd_sure)) {
				isClickRegisterBtn = false;
			}
			isClickAble(register_btnn, isClickRegisterBtn);
		}
	}

	/**
	 * Starts the server check only when the network is up; otherwise it shows the no-network hint
	 * and canRegister keeps its value.
	 */
	private void invalidatePhone() {
		if (myAppApplication.isNetworkConnected(activity)) {
			initPhoneNumberTask();
			invalidate_phone_task.reloadList();
			// Hides any earlier hint while the request runs; resetData shows a new one if the
			// number is taken.
			register_hint_message.setVisibility(View.INVISIBLE);
		} else {
			showError("无网络连接，请设置网络");
		}
	}

	/**
	 * Builds a new SMS-code task and runs it; the countdown has already been started by the click
	 * handler.
	 */
	private void sendCode() {
		initCodeTask();
		getCode_task.reloadList();
	}

	/**
	 * Builds a new registration task from the current static form values and runs it.
	 */
	private void startRegister() {
		initRegisterTask();
		register_task.reloadList();
	}

	/**
	 * 判断该手机号是否被注册
	 */
	private void initPhoneNumberTask() {
		// Checks with the server whether the number is already registered and updates canRegister
		// and the number field's pass/fail look.
		invalidate_phone_task = new ListTask<Result>(
				activity) {
			@Override
			protected void beforeReloadBegine(int reloadMethod) {
				// Shows a loading indicator for this check only; the code and register tasks show
				// none.
				RegisterActivity.this.showLoading(null);

			}

			@Override
			protected void beforeReloadEnd(int reloadMethod) {
				RegisterActivity.this.hideLoading();
			}

			@Override
			protected Result getDataFromTask(int reloadMethod) throws WealthException, WealthParseException {
				Result list = null;
				WealthHttpApi wealthHttpApi = new WealthHttpApi("service.example/", "");
				Wealth wealth = new Wealth(wealthHttpApi);
				try {
					list = wealth.invalidatePhone(phoneNumber, 1);
				} catch (Exception e) {
					e.printStackTrace();
					list = null;
				}
				return list;
			}

			@Override
			protected void combineData(Result list) {

			}

			@Override
			protected String getSharedPreferencesName() {
				return null;
			}
			@Override
			protected void resetData(Result list) {
				if (list != null) {
					// haveornot 1 means taken: it sets the error hint, revokes permission and
					// disables both buttons.
					if (list.getHaveornot() == 1) {
						showError("对不起，您所输入的手机号已被注册");
						canRegister = false;
						registerButtonStaus();
						isClickAble(get_code_btn, false);
						phone_number_iv
								.setBackgroundResource(R.drawable.phonenumber_unpass_bg);
						username_edit
								.setBackgroundResource(R.drawable.gray_edit_bg);// 灰色
						phone_pass_iv.setVisibility(View.VISIBLE);
						phone_pass_iv
								.setBackgroundResource(R.drawable.item_unpass);
					} else if (list.getHaveornot() == 0) {
						register_hint_message.setText("");
						canRegister = true;
						// During a running countdown the get-code button stays disabled;
						// MyCount.onFinish enables it later from canRegister.
						if (!isLock) {
							isClickAble(get_code_btn, true);
						}
						phone_number_iv
								.setBackgroundResource(R.drawable.phonenumber_pass_bg);
						username_edit
								.setBackgroundResource(R.drawable.red_edit_bg);// 红色
						phone_pass_iv.setVisibility(View.VISIBLE);
						phone_pass_iv.setBackgroundResource(R.drawable.item_pass);
						registerButtonStaus();
					}
				}
			}
		};
	}

	/**
	 * 点击获取验证码按钮
	 */
	private void initCodeTask() {
		// Asks the server to send an SMS code for the current number; only a failure status is
		// shown to the user.
		getCode_task = new ListTask<Result>(
				activity) {
			@Override
			protected void beforeReloadBegine(int reloadMethod) {
				
			}

			@Override
			protected void beforeReloadEnd(int reloadMethod) {
			}

			@Override
			protected Result getDataFromTask(int reloadMethod) throws WealthException, WealthParseException {
				Result up = null;
				WealthHttpApi wealthHttpApi = new WealthHttpApi("service.example/", "");
				Wealth wealth = new Wealth(wealthHttpApi);
				try {
					up = wealth.getMsgCode(phoneNumber, "zhuce",0);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return up;
			}

			@Override
			protected String getSharedPreferencesName() {
				return null;
			}
			@Override
			protected void resetData(Result list) {
				if (list != null) {
					// Status 0 needs no action; status 1 shows the failure hint.
					if (list.getStatu() == 0) {

					} else if (list.getStatu() == 1) {
						showError("获取验证码失败");
					}
				}
			}

			@Override
			protected void combineData(Result list) {

			}
		};
	}

	/**
	 * 提交注册信息
	 */
	private void initRegisterTask() {
		register_task = new ListTask<User>(
				activity) {
			@Override
			protected void beforeReloadBegine(int reloadMethod) {
			}

			@Override
			protected void beforeReloadEnd(int reloadMethod) {
			}

			@Override
			protected User getDataFromTask(int reloadMethod) throws WealthException, WealthParseException {
				User regble = null;
				SharedPreferences sp = PreferenceManager
                		.getDefaultSharedPreferences(RegisterActivity.this.activity);
				sp.edit();
				try {
					WealthHttpApi wealthHttpApi = new WealthHttpApi(
							"service.example/", "");
					Wealth wealth = new Wealth(wealthHttpApi);
					// files is null when no avatar was chosen or saving it failed.
					regble = wealth.register(getChannelCode(this.mContext), phoneNumber,
							pswd, code,Preferences.getDeviceToken(sp),files);
				} catch (Exception e) {
					e.printStackTrace();
					regble = null;
				}
				return regble;
			}

			@Override
			protected void combineData(User list) {
			}

			@Override
			protected String getSharedPreferencesName() {
				return null;
			}
			@Override
			protected void resetData(User list) {
				// Status 0 stores the returned user in the application and moves on; any other
				// status shows the server's reason as a toast.
				if (list != null) {
					if (list.getStatu() == 0) {
						AppApplication myAppApplication = (AppApplication) RegisterActivity.this
								.getApplication();
						myAppApplication.updateUser(list);
						switchActivity(list.getFirstLogin());
					} else {
						Toast.makeText(RegisterActivity.this.activity, list.getReason(),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(RegisterActivity.this.activity, "没有数据", Toast.LENGTH_SHORT).show();

				}
			}
		};

	}

	/**
	 * 点击按钮状态
	 * 
	 * @param view
	 * @param is_enabled
	 */
	private void isClickAble(View view, boolean is_enabled) {
		// Sets both the enabled state and the matching background for the get-code or register
		// button; other views are ignored.
		switch (view.getId()) {
		case R.id.get_code_btn:
			if (is_enabled) {
				// With time above 0 a countdown is running, so an enable request does nothing and
				// the button stays locked.
				if(time==0){
				get_code_btn.setEnabled(is_enabled);
				get_code_btn
						.setBackgroundResource(R.drawable.get_code_pass_bg);
				}
			} else {
				get_code_btn.setEnabled(is_enabled);
				get_code_btn
						.setBackgroundResource(R.drawable.get_code_unpass_bg);
			}
			break;
		case R.id.register_btnn:
			if (is_enabled) {
				register_btnn.setEnabled(is_enabled);
				register_btnn.setBackgroundResource(R.drawable.red_btn_selected);
			} else {
				register_btnn.setEnabled(is_enabled);
				register_btnn
						.setBackgroundResource(R.drawable.gray_btn_selected);
			}
			break;
		}
	}

	/**
	 * 显示错误提示信息
	 * 
	 * @param msg
	 */
	private void showError(String msg) {
		// Every error goes into the one hint line, so a new message replaces the old one.
		register_hint_message.setVisibility(View.VISIBLE);
		register_hint_message.setText(msg);
	}

	@Override
	public void onFocus() {

	}

	/**
	 * 判断手机号码是否合法
	 * 
	 * @param mobiles
	 * @return
	 */
	public static boolean isMobileNum(String mobiles) {
		// Accepts 11 digits starting with 13, 14, 15, 17 or 18. For example, "13812345678"
		// matches, while "16812345678" and a 10-digit number do not.
		Pattern p = Pattern
				.compile("^((13[0-9])|(14[0-9])|(15[0-9])|(17[0-9])|(18[0-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		System.out.println(m.matches() + "---");
		return m.matches();
	}

	@Override
	public void onClick(View v) {
		// Routes clicks from the page and from the avatar popup, whose buttons also use this
		// listener.
		switch (v.getId()) {
		case R.id.top_layout_back:
			close(17, 7);
			break;
		case R.id.get_code_btn:
			// Reusing one timer means start() restarts the 60-second, 1-second-step countdown
			// rather than adding another.
			if (mc == null) {
				mc = new MyCount(1000 * 60, 1000);
			}
			mc.start();
			sendCode();
			break;
		case R.id.btn_photo:
			popupWindow.dismiss();
			doPickPhotoFromGallery();
			break;
		case R.id.btn_camera:
			popupWindow.dismiss();
			cameraMethod();
			break;
		case R.id.btn_cancel:
			popupWindow.dismiss();
			break;
		case R.id.phone_register_iv:
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the keyboard of whichever input holds focus before the full-screen popup
			// opens.
			view_id = rootView.findFocus().getId();
			switch (view_id) {
			case R.id.username_edit:
				imm.hideSoftInputFromWindow(username_edit.getWindowToken(), 0);
				break;
			case R.id.pswd_edit:
				imm.hideSoftInputFromWindow(pswd_edit.getWindowToken(), 0);
				break;
			case R.id.pswd_agin_edit:
				imm.hideSoftInputFromWindow(
						pswd_agin_edit.getWindowToken(), 0);
				break;
			case R.id.get_msgcode_edit:
				imm.hideSoftInputFromWindow(
						get_msgcode_edit.getWindowToken(), 0);
				break;
			}
			LayoutInflater layoutInflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			popupWindowView = layoutInflater.inflate(
					R.layout.register_head_popwindow, null);
			// A full-screen, focusable popup offering gallery, camera or cancel; its buttons are
			// bound each time it is built.
			popupWindow = new PopupWindow(popupWindowView,
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			photo_btn = (Button) popupWindowView.findViewById(R.id.btn_photo);
			camera_btn = (Button) popupWindowView.findViewById(R.id.btn_camera);
			cancel_btn = (Button) popupWindowView.findViewById(R.id.btn_cancel);
			photo_btn.setOnClickListener(this);
			camera_btn.setOnClickListener(this);
			cancel_btn.setOnClickListener(this);
			popupWindow.showAtLocation(photo_btn, Gravity.CENTER, 0, 0); // 设置layout在PopupWindow中显示的位置
			break;
		case R.id.delete_phone_btn:
			username_edit.setText("");
			// Hides the hint only when it holds the already-registered error.
			if (register_hint_message.getText().equals("对不起，您所输入的手机号已被注册")) {
				register_hint_message.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.delete_pswd_btn:
			pswd_edit.setText("");
			// Hides the hint only when it holds the password-length message.
			if (register_hint_message.getText().equals("请输入6-16位的密码")
					|| register_hint_message.getText().equals("请输入6-16位的密码")) {
				register_hint_message.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.delete_agin_pswd_btn:
			pswd_agin_edit.setText("");
			if (register_hint_message.getText().equals("请输入6-16位的密码")
					|| register_hint_message.getText().equals("请输入6-16位的密码")) {
				register_hint_message.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.agree_proto_tv:
			// Opens the service agreement in the web view page with its URL and title.
			PageIntent page = new PageIntent(this, WebViewActivity.class);
			page.putExtra("url", "http://service.example/xieyi.html");
			page.putExtra("name", "招财服务协议");
			page.setAnim(5, 17);
			start(page);
			break;
		case R.id.register_btnn:
			// Only reachable while registerButtonStaus has the button enabled.
			startRegister();
			break;
		}

	}

	/**
	 * 点击EditText
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Gaining focus gives a field its active (red) look and hides its pass/fail icon; losing
		// focus runs that field's validation and sets the icon and hint.
		switch (v.getId()) {
		case R.id.username_edit:
			if (hasFocus == true) {// 获取焦点
				username_edit.setCursorVisible(true);// 设置输入框中的光标可见
				if (username_edit.getText().toString().length() != 0) {
					delete_phone_btn.setVisibility(View.VISIBLE);
				}
				phone_number_iv
						.setBackgroundResource(R.drawable.phonenumber_pass_bg);
				username_edit.setBackgroundResource(R.drawable.red_edit_bg);// 红色
				phone_pass_iv.setVisibility(View.INVISIBLE);
			} else {// 失去焦点
				last_type = 1;
				username_edit.setCursorVisible(false);// 设置输入框中的光标不可见
				delete_phone_btn.setVisibility(View.INVISIBLE);
				phoneNumber = username_edit.getText().toString();
				// An empty number only turns the field grey and shows no error.
				if (phoneNumber.isEmpty()) {
					phone_number_iv
							.setBackgroundResource(R.drawable.phonenumber_unpass_bg);
					username_edit.setBackgroundResource(R.drawable.gray_edit_bg);// 灰色

				} else if (!phoneNumber.isEmpty() && phoneNumber.length() < 11) {
					showError("请填写正确的11位手机号码");
					phone_number_iv
							.setBackgroundResource(R.drawable.phonenumber_unpass_bg);
					username_edit.setBackgroundResource(R.drawable.gray_edit_bg);// 灰色
					phone_pass_iv.setVisibility(View.VISIBLE);
					phone_pass_iv.setBackgroundResource(R.drawable.item_unpass);
				} else if (phoneNumber.length() == 11 && !isMobileNum(phoneNumber)) {
					showError("请填写正确的11位手机号码");
					phone_number_iv
							.setBackgroundResource(R.drawable.phonenumber_unpass_bg);
					username_edit.setBackgroundResource(R.drawable.gray_edit_bg);// 灰色
					phone_pass_iv.setVisibility(View.VISIBLE);
					phone_pass_iv.setBackgroundResource(R.drawable.item_unpass);
				} else if (phoneNumber.length() == 11 && isMobileNum(phoneNumber)) {
					// Only an 11-digit valid number reaches the server check, which sets the icon
					// when it replies.
					invalidatePhone();
				}
			}
			break;
		case R.id.pswd_edit:
			if (hasFocus == true) {// 获取焦点
				pswd_edit.setCursorVisible(true);// 设置输入框中的光标可见
				if (pswd_edit.getText().toString().length() != 0) {
					delete_pswd_btn.setVisibility(View.VISIBLE);
				}
				phone_number_pswd_iv
						.setBackgroundResource(R.drawable.pswd_pass_bg);// 红色
				pswd_edit.setBackgroundResource(R.drawable.red_edit_bg);
				pswd_pass_iv.setVisibility(View.INVISIBLE);
			} else {// 失去焦点
				last_type = 2;
				pswd_edit.setCursorVisible(false);// 设置输入框中的光标不可见
				delete_pswd_btn.setVisibility(View.INVISIBLE);
				pswd = pswd_edit.getText().toString();
				// An empty password resets its length flag and turns the field grey without a
				// message.
				if (pswd.isEmpty()) {
					pswdLengthOk = false;
					phone_number_pswd_iv
							.setBackgroundResource(R.drawable.pswd_unpass_bg);// 灰色
					pswd_edit.setBackgroundResource(R.drawable.gray_edit_bg);
				} else if (pswd_edit.getText().toString().length() >= 6
						&& pswd_edit.getText().toString().length() <= 16) {
					pswdLengthOk = true;
					// The two entries are compared only once the confirmation has also passed the
					// length check, so leaving the first field early shows no mismatch.
					if (pswdAginLengthOk) {
						pswd_sure = pswd_agin_edit.getText().toString();
						if (!pswd.equals(pswd_sure)) {
							// The mismatch hint is shown only when the number is approved or
							// empty, so a number error already shown is not replaced.
							if (canRegister
									|| username_edit.getText().toString()
											.isEmpty()) {
								showError("两次输入密码不一致");
							}
							pswdsMatch = false;
							phone_number_pswd_iv
									.setBackgroundResource(R.drawable.pswd_unpass_bg);// 灰色
							pswd_edit
									.setBackgroundResource(R.drawable.gray_edit_bg);
							pswd_pass_iv.setVisibility(View.VISIBLE);
							pswd_pass_iv
									.setBackgroundResource(R.drawable.item_unpass);
						} else {
							// On a match the hint is hidden unless it holds a phone-number error.
							if (!register_hint_message
									.getText()
									.toString()
									.equals("对不起，您所输入的手机号已被注册")
									&& !register_hint_message
											.getText()
											.toString()
											.equals("请填写正确的11位手机号码")) {
								register_hint_message
										.setVisibility(View.INVISIBLE);
							}
							phone_number_pswd_iv
									.setBackgroundResource(R.drawable.pswd_pass_bg);// 红色
							pswd_edit.setBackgroundResource(R.drawable.red_edit_bg);
							pswd_pass_iv.setVisibility(View.VISIBLE);
							pswd_pass_iv
									.setBackgroundResource(R.drawable.item_pass);
						}
					} else {
						if (!register_hint_message
								.getText()
								.toString()
								.equals("对不起，您所输入的手机号已被注册")
								&& !register_hint_message
										.getText()
										.toString()
										.equals("请填写正确的11位手机号码")) {
							register_hint_message.setVisibility(View.INVISIBLE);
						}
						phone_number_pswd_iv
								.setBackgroundResource(R.drawable.pswd_pass_bg);// 红色
						pswd_edit.setBackgroundResource(R.drawable.red_edit_bg);
						pswd_pass_iv.setVisibility(View.VISIBLE);
						pswd_pass_iv.setBackgroundResource(R.drawable.item_pass);
					}
				} else {
					pswdLengthOk = false;
					// For a password outside 6 to 16: if the confirmation is not yet valid, the
					// length message is shown; if it is, the mismatch message is shown.
					if (canRegister
							|| username_edit.getText().toString().isEmpty()) {
						if (!pswdAginLengthOk) {
							showError("请输入6-16位的密码");
						} else {
							showError("两次输入密码不一致");
						}
					}
					phone_number_pswd_iv
							.setBackgroundResource(R.drawable.pswd_unpass_bg);// 灰色
					pswd_edit.setBackgroundResource(R.drawable.gray_edit_bg);
					pswd_pass_iv.setVisibility(View.VISIBLE);
					pswd_pass_iv.setBackgroundResource(R.drawable.item_unpass);
				}
			}
			break;
		case R.id.pswd_agin_edit:
			if (hasFocus == true) {// 获取焦点
				pswd_agin_edit.setCursorVisible(true);// 设置输入框中的光标可见
				if (pswd_agin_edit.getText().toString().length() != 0) {
					delete_agin_pswd_btn.setVisibility(View.VISIBLE);
				}
				phone_number_pswd_agin_iv
						.setBackgroundResource(R.drawable.pswd_pass_bg);// 红色
				pswd_agin_edit.setBackgroundResource(R.drawable.red_edit_bg);
				agin_pswd_pass_iv.setVisibility(View.INVISIBLE);
			} else {// 失去焦点
				last_type = 3;
				pswd_agin_edit.setCursorVisible(false);// 设置输入框中的光标不可见
				delete_agin_pswd_btn.setVisibility(View.INVISIBLE);
				// Mirrors the password field: length flag, comparison and hint rules are the same,
				// with the two fields swapped.
				pswd_sure = pswd_agin_edit.getText().toString();
				if (pswd_sure.isEmpty()) {
					pswdAginLengthOk = false;
					phone_number_pswd_agin_iv
							.setBackgroundResource(R.drawable.pswd_unpass_bg);// 灰色
					pswd_agin_edit
							.setBackgroundResource(R.drawable.gray_edit_bg);
				} else if (pswd_sure.length() >= 6
						&& pswd_sure.length() <= 16) {
					pswdAginLengthOk = true;
					if (pswdLengthOk) {
						pswd = pswd_edit.getText().toString();
						if (pswd_sure.equals(pswd)) {
							if (!register_hint_message
									.getText()
									.toString()
									.equals("对不起，您所输入的手机号已被注册")
									&& !register_hint_message
											.getText()
											.toString()
											.equals("请填写正确的11位手机号码")) {
								register_hint_message
										.setVisibility(View.INVISIBLE);
							}
							phone_number_pswd_agin_iv
									.setBackgroundResource(R.drawable.pswd_pass_bg);// 红色
							pswd_agin_edit
									.setBackgroundResource(R.drawable.red_edit_bg);
							agin_pswd_pass_iv.setVisibility(View.VISIBLE);
							agin_pswd_pass_iv
									.setBackgroundResource(R.drawable.item_pass);
						} else {
							if (canRegister
									|| username_edit.getText().toString()
											.isEmpty()) {
								showError("两次输入密码不一致");
							}
							pswdsMatch = false;
							phone_number_pswd_agin_iv
									.setBackgroundResource(R.drawable.pswd_unpass_bg);// 灰色
							pswd_agin_edit
									.setBackgroundResource(R.drawable.gray_edit_bg);
							agin_pswd_pass_iv.setVisibility(View.VISIBLE);
							agin_pswd_pass_iv
									.setBackgroundResource(R.drawable.item_unpass);
						}
					} else {
						if (!register_hint_message
								.getText()
								.toString()
								.equals("对不起，您所输入的手机号已被注册")
								&& !register_hint_message
										.getText()
										.toString()
										.equals("请填写正确的11位手机号码")) {
							register_hint_message.setVisibility(View.INVISIBLE);
						}
						phone_number_pswd_agin_iv
								.setBackgroundResource(R.drawable.pswd_pass_bg);// 红色
						pswd_agin_edit
								.setBackgroundResource(R.drawable.red_edit_bg);
						agin_pswd_pass_iv.setVisibility(View.VISIBLE);
						agin_pswd_pass_iv
								.setBackgroundResource(R.drawable.item_pass);
					}
				} else {
					pswdAginLengthOk = false;
					// This mirrors the password field, with the roles of pswdLengthOk and pswdAginLengthOk swapped.
					if (canRegister
							|| username_edit.getText().toString().isEmpty()) {
						if (!pswdLengthOk) {
							showError("请输入6-16位的密码");
						} else {
							showError("两次输入密码不一致");
						}
					}
					phone_number_pswd_agin_iv
							.setBackgroundResource(R.drawable.pswd_unpass_bg);// 灰色
					pswd_agin_edit
							.setBackgroundResource(R.drawable.gray_edit_bg);
					agin_pswd_pass_iv.setVisibility(View.VISIBLE);
					agin_pswd_pass_iv
							.setBackgroundResource(R.drawable.item_unpass);
				}
			}
			break;
		case R.id.get_msgcode_edit:
			if (hasFocus == true) {// 获取焦点
				get_msgcode_edit.setCursorVisible(true);// 设置输入框中的光标可见
				phone_number_code_iv
						.setBackgroundResource(R.drawable.code_pass_bg);// 红色
				get_msgcode_edit.setBackgroundResource(R.drawable.red_edit_bg);
			} else {// 失去焦点
				last_type = 4;
				get_msgcode_edit.setCursorVisible(false);// 设置输入框中的光标不可见
				code = get_msgcode_edit.getText().toString();
				// Empty turns the field grey; any length other than 6 shows the code-length hint;
				// exactly 6 keeps the active look.
				if (code.isEmpty()) {
					phone_number_code_iv
							.setBackgroundResource(R.drawable.code_unpass_bg);// 灰色
					get_msgcode_edit
							.setBackgroundResource(R.drawable.gray_edit_bg);
				} else if (get_msgcode_edit.getText().toString().length() != 6) {
					showError("请输入6位手机验证码");
					phone_number_code_iv
							.setBackgroundResource(R.drawable.code_unpass_bg);// 灰色
					get_msgcode_edit
							.setBackgroundResource(R.drawable.gray_edit_bg);
				} else {
					phone_number_code_iv
							.setBackgroundResource(R.drawable.code_pass_bg);// 红色
					get_msgcode_edit
							.setBackgroundResource(R.drawable.red_edit_bg);
				}
			}
			break;
		}
	}

	/**
	 * Clears any stored gesture lock, then opens gesture-password setup with the first-login flag
	 * and the caller's target extras, and closes this page.
	 */
	void switchActivity(int firstLogin) {
		AppApplication.getInstance().getLockPatternUtils().clearLock();
		PageIntent intent = new PageIntent(this, CreateGesturePasswordOtherActivity.class);
		intent.putExtra("type", 0);
		intent.putExtra("firstLogin", firstLogin);
		if(!TextUtils.isEmpty(mClassName)){
			intent.putExtra("activity_name", mClassName); 
		}
		if(!TextUtils.isEmpty(mFragmentID)){
			intent.putExtra("fragment_id", mFragmentID);
		}
		intent.setAnim(5, 17);
		start(intent);
		close(17, 7);
	}
	
	/**
	 * 获取验证码倒计时
	 * 
	 */
	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// When the countdown ends the lock is released and the button is enabled only if the
			// number is still approved.
			isLock = false;
			time=0;
			if(canRegister){
			get_code_btn.setEnabled(canRegister);
			get_code_btn.setBackgroundResource(R.drawable.get_code_pass_bg);
			get_code_btn.setText("获取验证码");
			}
			else{
			get_code_btn.setEnabled(canRegister);
			get_code_btn.setBackgroundResource(R.drawable.get_code_unpass_bg);
			get_code_btn.setText("获取验证码");
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Each tick re-disables the button, so an enable that raced the timer is undone within
			// a second.
			isLock = true;
			isClickAble(get_code_btn, false);
			get_code_btn.setText("倒计时(" + millisUntilFinished / 1000 + ")s");
			// Example: 45000 ms left shows 45 and stores time = 45; isClickAble then refuses to
			// enable the button.
			time=((int)millisUntilFinished/1000);
		}
	}

	/**
	 * 监听返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the page with the same animation codes as the back arrow, then still passes
		// the key to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
			this.close(17, 7);
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 is the gallery pick, 2 the camera capture, 3 the crop; 1 and 2 both lead into
		// the crop.
		switch (requestCode) {
		case 1:
			if (data != null)
				startPhotoZoom(data.getData());// 启动系统裁剪图片
			break;
		case 2:
			// The camera writes to the path set in cameraMethod, so only resultCode decides
			// whether a photo exists.
			if (resultCode != Activity.RESULT_OK)
				break;
			File temp = new File(strImgPath);
			startPhotoZoom(Uri.fromFile(temp));
			break;
		case 3:
			if (data != null)
				setPicToView(data);// 得到头像数据，保存
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 打开相机方法
	 */
	private void cameraMethod() {
		Intent imageCaptureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// The photo goes in a folder on external storage, created if needed, under a timestamp
		// name such as 20240101120000.jpg.
		strImgPath = Environment.getExternalStorageDirectory().toString() + "/"
				+ "CONSDCGMPIC" + "/";// 存放照片的文件夹
		String fileName = new SimpleDateFormat("yyyyMMddHHmmss")
				.format(new Date()) + ".jpg";// 照片命名
		File out = new File(strImgPath);
		if (!out.exists()) {
			out.mkdirs();
		}
		out = new File(strImgPath, fileName);
		// After this line strImgPath holds the full file path that request 2 reads back.
		strImgPath = strImgPath + fileName;// 该照片的绝对路径
		Uri uri = Uri.fromFile(out);
		imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		imageCaptureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		activity.startActivityForResult(imageCaptureIntent, 2);
	}

	/**
	 * 相册选择
	 */
	protected void doPickPhotoFromGallery() {
		// Picks any image from the media store; the chosen URI returns under request 1.
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		activity.startActivityForResult(intent, 1);// 采用ForResult打开
	}

	/**
	 * 裁剪图片
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// Asks a crop activity for a square crop 67 dp on each side, returned as a bitmap in the
		// result extras.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop=true是设置在开启的Intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", DensityUtil.dip2px(activity, 67));
		intent.putExtra("outputY", DensityUtil.dip2px(activity, 67));
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, 3);
	}

	/**
	 * 设置头像
	 * 
	 * @param picdata
	 */
	private void setPicToView(Intent picdata) {
		// Stores the cropped bitmap for upload, then shows a round copy scaled to the default head
		// image size in place of the placeholder.
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			photo = extras.getParcelable("data");
			storeInSD(photo);
			Bitmap bmp1 = BitmapFactory.decodeResource(
					getResources(),
					R.drawable.user_head_deafault);
			Bitmap bmp = ImageUtils
					.scaleImg(photo, bmp1.getWidth(), bmp1.getHeight());
			phone_register_iv.setImageBitmap(mImageDownLoader
					.toRoundBitmap(bmp));
			phone_upload_iv.setVisibility(View.INVISIBLE);
			photo_tv.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 保存头像
	 * 
	 * @param bitmap
	 */
	private void storeInSD(Bitmap bitmap) {
		// Writes the avatar to a fixed register.png, so each new pick overwrites the last, and
		// sets the map the register task uploads under key "uploadedfile".
		File file = new File("/mnt/sdcard/CONSDCGMPIC/");
		if (!file.exists()) {
			file.mkdir();
		}
		File imageFile = new File(file, "register.png");
		fileUrl = "/mnt/sdcard/CONSDCGMPIC/register.png";
		files = new HashMap<String, File>();
		files.put("uploadedfile", imageFile);
		try {
			imageFile.createNewFile();
			// Scales to 73 dp square and writes JPEG data at quality 100.
			Bitmap newbmp = ImageUtils.scaleImg(bitmap,
					DensityUtil.dip2px(activity, 73),
					DensityUtil.dip2px(activity, 73));
			FileOutputStream fos = new FileOutputStream(imageFile);
			newbmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
			// On a write failure the map is dropped, so registration proceeds without an avatar.
			files = null;
		}
	}

	/**
	 * 检查特殊字符
	 */
	public static String StringFilter(String str)
			throws PatternSyntaxException {
		// Removes each listed punctuation character, then trims the ends. Example: " pa$s_1 "
		// becomes " pas1 " and then "pas1"; inner spaces stay.
		String regEx = "[/\\:!\"#$%&^'()*+,-./;?<>=@_——|\"\n\t]";

		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.replaceAll("").trim();
	}
	/**
	 * Reads the CHANNEL meta-data value and falls back to "17" when it is missing or cannot be
	 * read.
	 */
	public static String getChannelCode(Context context) {
        String code = getMetaData(context, "CHANNEL");
        if (code == null) {
            code = "17";
        }
        return  code;
    }
	
	/**
	 * Returns null when the key is absent or any exception occurs, including a null metaData
	 * bundle, which the catch absorbs.
	 */
	private static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = ai.metaData.get(key);
            if (value != null) {
                return value.toString();
            }
        } catch (Exception e) {
        }
        return null;
    }
}
