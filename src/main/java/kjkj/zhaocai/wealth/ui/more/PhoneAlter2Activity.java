/*
 * Drives a form for changing the logged-in user's phone number, with a new number and a six-digit
 * SMS code. Text watchers and focus listeners check both fields as they change and turn the two
 * buttons on or off, red or gray, through one shared helper. The code button starts a sixty-second
 * countdown that keeps it disabled and sends a code request for the typed number. The submit
 * button sends the number, the code and the login user's member id and token. A success status
 * closes the page.
 */
package kjkj.zhaocai.wealth.ui.more;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.library.page.PageSingle;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.asyntask.ListTask;
import kjkj.zhaocai.wealth.bean.Result;
import kjkj.zhaocai.wealth.bean.User;
import kjkj.zhaocai.wealth.exception.WealthException;
import kjkj.zhaocai.wealth.exception.WealthParseException;
import kjkj.zhaocai.wealth.network.Wealth;
import kjkj.zhaocai.wealth.network.WealthHttpApi;
import kjkj.zhaocai.wealth.ui.AppApplication;

import org.json.JSONException;

/**
 * 手机号更改的信息填写页面
 *
 */
public class PhoneAlter2Activity extends PageSingle implements OnClickListener,OnFocusChangeListener{

	private TextView top_layout_title;
	private Button get_newphone_code_btn;
	private Button make_alter_btn;
	private EditText new_phone_edit;//新手机号
	private EditText new_get_msgcode_edit;//验证码
	/**
	 * Static, so every instance shares it; each task copies it when built, so it holds whatever
	 * text was last copied from the edit.
	 */
	private static String newphone;//新手机号
	private static String code;//验证码
	private SharedPreferences mPrefs;
	/**
	 * Each task is rebuilt on every click, so it always carries the values copied at that moment.
	 */
	private ListTask<Result> send_task;//发送验证码
	private ListTask<Result> alter_phone_two_task;
	private ImageView top_layout_back;
	private MyCount mc;
	@Override
	public void onBuild(Bundle data) {
		setContentView(R.layout.alter_phone2_activity);
		// Views must be looked up only after setContentView, so the listeners are attached after
		// it.
		mPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
		initView();
		registerEditTextListener();
	}
	private void initView(){
		top_layout_title = (TextView)findViewById(R.id.top_layout_title);
		top_layout_title.setText(R.string.alter_user_phonenumber);
		top_layout_back = (ImageView)findViewById(R.id.top_layout_back);
		top_layout_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				close(17, 7);
			}
		});
		new_phone_edit = (EditText)findViewById(R.id.new_phone_edit);
		new_get_msgcode_edit = (EditText)findViewById(R.id.new_get_msgcode_edit);
		
		get_newphone_code_btn = (Button)findViewById(R.id.get_newphone_code_btn);
		make_alter_btn = (Button)findViewById(R.id.make_alter_btn);
		
		get_newphone_code_btn.setOnClickListener(this);
		make_alter_btn.setOnClickListener(this);
	}
	
	private void registerEditTextListener(){
		makeHideInputOnEnter(new_get_msgcode_edit);
		new_phone_edit.setOnFocusChangeListener(this);
		new_get_msgcode_edit.setOnFocusChangeListener(this);
		new_phone_edit.addTextChangedListener(new TextWatcher() {
			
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
				//判断手机号的长度  是否为11
				newphone = new_phone_edit.getText().toString();
				if (newphone.length()<11) {
					isClickAble(get_newphone_code_btn, false);
				}else if((newphone.length()==11) && (!isMobileNum(newphone))){
					isClickAble(get_newphone_code_btn, false);
				}else if(newphone.length()==11 && isMobileNum(newphone)){
					isClickAble(get_newphone_code_btn,true);
				}
				//判断提交按钮的状态
				isCommitButtonStatus();
			}
		});
		new_get_msgcode_edit.addTextChangedListener(new TextWatcher() {
			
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
				//判断提交按钮的状态
				isCommitButtonStatus();
			}
		});
	}
	
	//判断提交按钮的状态
	private void isCommitButtonStatus(){
		// Both buttons depend on both fields, so both values are read again here whichever field
		// changed.
		newphone = new_phone_edit.getText().toString();
		code = new_get_msgcode_edit.getText().toString();
		
		if (newphone==null || newphone.isEmpty() || code == null || code.isEmpty() ) {
			isClickAble(make_alter_btn, false);
		} else{
			boolean isCommitButton = true;
			// Example: a valid phone with code "12345" still leaves the submit button disabled,
			// because exactly six characters are needed.
			if(6!=code.length()){//验证码不符合要求
				isCommitButton =false;
			}
			if(11!=newphone.length() || !isMobileNum(newphone)){//手机号不符合要求
				isCommitButton = false;
			}
			isClickAble(make_alter_btn, isCommitButton);
		}
	}
	/**
	 * 抽取的 设置按钮 是否可用的方法
	 * @param status：按钮的状态
	 * @param v：控件
	 */
	private void isClickAble(View v,boolean status){
		switch (v.getId()) {
		case R.id.get_newphone_code_btn:
			if(status==true){
				get_newphone_code_btn.setEnabled(status);
				get_newphone_code_btn.setBackgroundResource(R.drawable.red_btn_selected);
			}else{
				get_newphone_code_btn.setEnabled(status);
				get_newphone_code_btn.setBackgroundResource(R.drawable.gray_btn_selected);
			}
			break;
		case R.id.make_alter_btn:
			if(status==true){
				make_alter_btn.setEnabled(status);
				make_alter_btn.setBackgroundResource(R.drawable.red_btn_selected);
			}else{
				make_alter_btn.setEnabled(status);
				make_alter_btn.setBackgroundResource(R.drawable.gray_btn_selected);
			}
			break;
		default:
			break;
		}
	}

	private void sendCode(){
		initCodeTask();
		send_task.reloadList();
	}

	private void initCodeTask(){
		// The static field is copied into a final local so the request uses the number from build
		// time, even if the field changes before the work runs.
		final String phone = newphone;
		send_task = new ListTask<Result>(activity) {

			@Override
			protected void beforeReloadBegine(int method) {
			}

			@Override
			protected void beforeReloadEnd(int method) {
			}

			@Override
			protected Result getDataFromTask(int page)
					throws WealthException, WealthParseException {
				
				WealthHttpApi wealthHttpApi = new WealthHttpApi("service.example/", "");

				Wealth wealth = new Wealth(wealthHttpApi);
				Result result;
				try {
					//获取验证码
					result = wealth.getMsgCode(phone, "changephone",0);
					return result;
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected String getSharedPreferencesName() {
				return null;
			}

			@Override
			protected void combineData(Result t) {
			}

			@Override
			protected void resetData(Result t) {
				if (t!=null) {
					// Status 0 means sent and 1 means failed. Any other status shows nothing.
					if (0 == t.getStatu()) {
						Toast.makeText(activity, "验证码发送成功", Toast.LENGTH_SHORT).show();
					} else if(1 == t.getStatu()){
						Toast.makeText(activity, "获取验证码失败", Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
	}

	private void alterTwoStep(){
		initTwoStepTask();
		alter_phone_two_task.reloadList();
	}

	private void initTwoStepTask(){
		final String phone = newphone;
		final String smsCode = code;
		// Unlike the code task, this one shows a loading view before the request and hides it when
		// the reload ends.
		alter_phone_two_task = new ListTask<Result>(activity) {

			@Override
			protected void beforeReloadBegine(int method) {
				showLoading(null);
			}

			@Override
			protected void beforeReloadEnd(int method) {
				hideLoading();
			}

			@Override
			protected Result getDataFromTask(int page)
					throws WealthException, WealthParseException {
				
				WealthHttpApi wealthHttpApi = new WealthHttpApi("service.example/", "");

				Wealth wealth = new Wealth(wealthHttpApi);
				Result result;
				try {
					// The login user is read from the application when the work runs, and its
					// member id and token go with the request.
					AppApplication app = (AppApplication)getApplication();
					User user = app.getLoginUser();
					
					result = wealth.altPhoneNumber2(user.getMemberid(), user.getToken(), phone,smsCode, 1);
					return result;
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected String getSharedPreferencesName() {
				return null;
			}

			@Override
			protected void combineData(Result t) {
			}

			@Override
			protected void resetData(Result t) {
				if (t!=null) {
					if (0 == t.getStatu()) {
						// Success closes the page with the same arguments as the back arrow.
						// Status 2 asks the user to log in again.
						close(17, 7);
					} else if(1 == t.getStatu()){
						Toast.makeText(activity, "验证失败", Toast.LENGTH_SHORT).show();
					} else if(2 == t.getStatu()){
						Toast.makeText(activity, "没有权限，请重新登录", Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
	}

	// 1：手机号不符合要求，2：验证码不符合要求，0：通过
	private int invalidate(){
		newphone = new_phone_edit.getText().toString();
		code = new_get_msgcode_edit.getText().toString();

		if ((newphone.length() == 11) && (isMobileNum(newphone))) {
			if (code.length() != 6)
				return 2;
		} else {
			return 1;
		}
		return 0;
	}

	/**
	 * Accepts exactly 11 digits whose first two are 13, 14, 15, 17 or 18. Example: "17012345678"
	 * passes and "16012345678" fails. The pattern is compiled again on every call.
	 */
	public static boolean isMobileNum(String mobiles){
		String telRegex = "^((13[0-9])|(14[0-9])|(15[0-9])|(17[0-9])|(18[0-9]))\\d{8}$";
		Pattern p = Pattern.compile(telRegex);
		Matcher m = p.matcher(mobiles);
		System.out.println(m.matches() + "---");
		return m.matches();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.new_phone_edit:
			if (hasFocus) {
				new_phone_edit.setBackgroundResource(R.drawable.red_edit_bg);
			} else {
				newphone = new_phone_edit.getText().toString();
				new_phone_edit.setBackgroundResource(R.drawable.gray_edit_bg);
				// Any non-empty number shorter than 11 fails the regex, so every such number gets
				// the "enter 11 digits" toast. An 11-digit number that fails the regex gets the
				// "enter a correct number" toast.
				if ((newphone.length() != 0) && (newphone.length() < 11) && (!isMobileNum(newphone))) {
					Toast.makeText(activity, "请输入11位手机号码", Toast.LENGTH_SHORT).show();
				}
				if ((newphone.length() != 0) && (newphone.length() == 11) && (!isMobileNum(newphone))) {
					Toast.makeText(activity, "请输入正确的11位手机号码", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.new_get_msgcode_edit:
			if (hasFocus) {
				new_get_msgcode_edit.setBackgroundResource(R.drawable.red_edit_bg);
			} else {
				code = new_get_msgcode_edit.getText().toString();
				new_get_msgcode_edit.setBackgroundResource(R.drawable.gray_edit_bg);
				// An empty code is not flagged here. Any other length that is not 6 shows the
				// toast.
				if ((code.length() != 0) && (6 != code.length())) {
					Toast.makeText(activity, "请输入6位验证码", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.get_newphone_code_btn:
			// The timer is built on the first click and reused after that, so its saved label is
			// the button text at that moment.
			if (mc == null) {
				mc = new MyCount(60000L, 1000L);
			}
			// The countdown starts before the request and does not depend on the request's result.
			mc.start();
			sendCode();
			break;
		case R.id.make_alter_btn:
			alterTwoStep();
			break;
		default:
			break;
		}
	}

	// 获取验证码按钮的倒计时
	class MyCount extends CountDownTimer {
		/**
		 * The button's original text is saved so onFinish can put it back after the countdown has
		 * overwritten it.
		 */
		private final CharSequence label = get_newphone_code_btn.getText();
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			get_newphone_code_btn.setText(label);
			newphone = new_phone_edit.getText().toString();
			if (newphone.length()<11) {
				isClickAble(get_newphone_code_btn, false);
			}else if((newphone.length()==11) && (!isMobileNum(newphone))){
				isClickAble(get_newphone_code_btn, false);
			}else if(newphone.length()==11 && isMobileNum(newphone)){
				isClickAble(get_newphone_code_btn,true);
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division rounds down, so 59400 ms remaining shows 59 seconds.
			get_newphone_code_btn.setEnabled(false);
			get_newphone_code_btn.setBackgroundResource(R.drawable.get_code_unpass_bg);
			get_newphone_code_btn.setText("重新获取" + millisUntilFinished / 1000L + "秒");
		}
	}
}
