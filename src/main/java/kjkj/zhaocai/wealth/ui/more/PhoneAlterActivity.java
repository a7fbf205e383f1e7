/*
 * Runs the first step of changing the account's phone number: the user enters the old number, an
 * SMS code and a six-digit trade password, may request a code, then submits. Text watchers and
 * focus listeners copy the fields into the static oldphone, code and paypswd and update both
 * buttons through isClickAble. A 60-second MyCount timer locks the code button, sharing its
 * progress through the static time. Each button press builds a fresh ListTask, and the Result it
 * gets decides between a toast and opening PhoneAlter2Activity.
 */
package kjkj.zhaocai.wealth.ui.more;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.library.page.PageIntent;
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

public class PhoneAlterActivity extends PageSingle implements View.OnClickListener, View.OnFocusChangeListener {
	/**
	 * 原始手机号码
	 */
	private EditText orignal_phone_edit,orignal_get_msgcode_edit,orignal_pay_pswd_edit;
	/**
	 * 获取验证码按钮，下一步按钮
	 */
	private Button get_code_btn,next_btn;
	private TextView error_msg_hint_tv;
	private SharedPreferences mPrefs;
	/**
	 * Static copies of the three inputs, refreshed by the watchers, focus handlers and
	 * isNextStepButtonStatus, so the tasks read the latest values when they run.
	 */
	private static String oldphone,code,paypswd;
	/**
	 * 获取验证码
	 */
	private ListTask<Result> send_task;
	/**
	 * 修改手机号1
	 */
	private ListTask<Result> alter_phone_one_task;
	/**
	 * 上层布局相关的控件
	 */
	private TextView top_layout_title;
	private ImageView top_layout_back;
	private MyCount mc;
	/**
	 * Holds the seconds left on the countdown; onTick sets it and onFinish resets it to 0, and
	 * isClickAble only re-enables the code button while it is 0.
	 */
	private static int time=0;//用于标识倒计时按钮是否点击

	@Override
	public void onBuild(Bundle savedInstanceState) {
		// The layout must be set before initView looks up views, and initView must run before
		// registerEditTextListener attaches listeners to those views.
		setContentView(R.layout.alter_phone_activity);
		mPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
		initView();
		registerEditTextListener();
		
	}
	/**
	 * 初始化控件 并设置监听器
	 */
	private void initView() {
		top_layout_title=(TextView)findViewById(R.id.top_layout_title);
		top_layout_title.setText(R.string.alter_user_phonenumber);
		top_layout_back=(ImageView)findViewById(R.id.top_layout_back);
		top_layout_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				close(17, 7);
			}
		});
		
		orignal_phone_edit=(EditText)findViewById(R.id.orignal_phone_edit);
		orignal_get_msgcode_edit=(EditText)findViewById(R.id.orignal_get_msgcode_edit);
		orignal_pay_pswd_edit=(EditText)findViewById(R.id.orignal_pay_pswd_edit);
		error_msg_hint_tv=(TextView)findViewById(R.id.error_msg_hint_tv);
		get_code_btn=(Button)findViewById(R.id.get_oldphone_code_btn);
		next_btn=(Button)findViewById(R.id.next_btn);
		get_code_btn.setOnClickListener(this);
		next_btn.setOnClickListener(this);
		
	}
	/**
	 * 注册编辑框监听器
	 */
	private void registerEditTextListener() {
		// 设置点击回车时软键盘消失
		makeHideInputOnEnter(orignal_get_msgcode_edit);
		makeHideInputOnEnter(orignal_pay_pswd_edit);
		orignal_phone_edit.setOnFocusChangeListener(this);
		orignal_get_msgcode_edit.setOnFocusChangeListener(this);
		orignal_pay_pswd_edit.setOnFocusChangeListener(this);
		orignal_phone_edit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The code button is enabled only for exactly 11 characters that pass isMobileNum;
				// shorter or non-matching input disables it. The next button is re-checked on
				// every edit.
				oldphone=orignal_phone_edit.getText().toString();
				if (oldphone.isEmpty()) {
					error_msg_hint_tv.setText("");
				}
				if (oldphone.length() < 11) {
					isClickAble(get_code_btn, false);
				} else if (oldphone.length() == 11
						&& !isMobileNum(oldphone)) {
					isClickAble(get_code_btn, false);
				} else if (oldphone.length() == 11
						&& isMobileNum(oldphone)) {
					isClickAble(get_code_btn, true);
				}
				isNextStepButtonStatus();
			}
		});
		
		orignal_get_msgcode_edit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Emptying a field also clears any error text left by the focus checks.
				code=orignal_get_msgcode_edit.getText().toString();
				if (code.isEmpty()) {
					error_msg_hint_tv.setText("");
				}
				isNextStepButtonStatus();
			}
		});
		
		orignal_pay_pswd_edit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				paypswd=orignal_pay_pswd_edit.getText().toString();
				if (paypswd.isEmpty()) {
					error_msg_hint_tv.setText("");
				}
				isNextStepButtonStatus();
			}
		});
		
	}
	/**
	 * 下一步按钮的状态设置，只有当三个编辑框都有合理的值时，下一步按钮才可以点击
	 */
	private void isNextStepButtonStatus() {
		oldphone=orignal_phone_edit.getText().toString();
		paypswd=orignal_pay_pswd_edit.getText().toString();
		code=orignal_get_msgcode_edit.getText().toString();
		// All three fields must be non-empty, the code and password exactly 6 characters and the
		// phone a valid 11-digit number. For example, a valid phone with code 12345 and a
		// six-digit password fails the code length check, so next stays disabled and gray.
		if ((oldphone==null)||(oldphone.isEmpty())||(paypswd==null)||(paypswd.isEmpty())||(code==null)||(code.isEmpty())) {
			isClickAble(next_btn, false);
		}else {
			boolean isNextStepBtn=true;
			if (6!=code.length()) {
				isNextStepBtn=false;
			}
			if (6!=paypswd.length()) {
				isNextStepBtn=false;
			}
			if (11!=oldphone.length()||!isMobileNum(oldphone)) {
				isNextStepBtn=false;
			}
			isClickAble(next_btn, isNextStepBtn);
		}
		
	}
	/**
	 * 根据状态改变按钮的背景 及是否可以点击
	 * @param v
	 * @param status
	 */
	private void isClickAble(View v, boolean status) {
		// Disabling always applies, but enabling the code button is skipped while time is nonzero,
		// so typing a valid number during the countdown cannot end the lockout early. Enabling
		// next also hides the error hint.
		switch (v.getId()) {
		case R.id.get_oldphone_code_btn:
			if (status) {
				if (time==0) {
					get_code_btn.setEnabled(status);
					get_code_btn.setBackgroundResource(R.drawable.get_code_pass_bg);
				}
			}else{
				get_code_btn.setEnabled(status);
				get_code_btn.setBackgroundResource(R.drawable.get_code_unpass_bg);
			}
			break;
			
		case R.id.next_btn:
			if (status) {
				error_msg_hint_tv.setVisibility(View.INVISIBLE);
				next_btn.setEnabled(status);
				next_btn.setBackgroundResource(R.drawable.red_btn_selected);
			}else{
				next_btn.setEnabled(status);
				next_btn.setBackgroundResource(R.drawable.gray_btn_selected);
			}
			
			break;

		default:
			break;
		}
	}
	/**
	 * 点击获取手机验证码按钮，向用户输入的手机号发送验证码
	 */
	private void sendCode() {
		initCodeTask();
		send_task.reloadList();
	}

	private void initCodeTask() {
		// A new task is built on each press, so every request reads the current static oldphone.
		send_task=new ListTask<Result>(activity) {

			@Override
			protected void beforeReloadBegine(int arg0) {
			}

			@Override
			protected void beforeReloadEnd(int arg0) {
			}

			@Override
			protected Result getDataFromTask(int arg0) throws WealthException,
					WealthParseException {
				WealthHttpApi wealthHttpApi = new WealthHttpApi("api.example/", "");
				Wealth wealth = new Wealth(wealthHttpApi);
				Result result;
				try {
					// Network or JSON failures are printed and turned into null, which resetData
					// ignores, so the user sees no message in that case.
					result = wealth.getMsgCode(oldphone, "changephone", 0);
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
			protected void combineData(Result arg0) {
				
			}

			@Override
			protected void resetData(Result arg0) {
				if (arg0!=null) {
					// Status 0 shows a success toast and 1 a failure toast; any other status shows
					// nothing.
					if (arg0.getStatu()==0) {
						Toast.makeText(activity, "成功", Toast.LENGTH_SHORT).show();
					}else{
						if (arg0.getStatu()==1) {
							Toast.makeText(activity, "获取验证码失败", Toast.LENGTH_SHORT).show();
						}
					}
				}
				
			}
		};

	}
	/**
	 * 点击修改手机号 第一步时， 发送验证码和手机号修改第一步信息
	 */
	private void alterOneStep() {
		initOneStepTask();
		alter_phone_one_task.reloadList();
	}

	private void initOneStepTask() {
		alter_phone_one_task = new ListTask<Result>(activity) {

			@Override
			protected void beforeReloadBegine(int arg0) {
				// These two hooks show the loading indicator before the request and hide it
				// afterwards.
				showLoading(null);
			}

			@Override
			protected void beforeReloadEnd(int arg0) {
				hideLoading();
			}

			@Override
			protected Result getDataFromTask(int arg0) throws WealthException,
					WealthParseException {
				WealthHttpApi wealthHttpApi = new WealthHttpApi("api.example/", "");
				Wealth wealth = new Wealth(wealthHttpApi);
				Result result;
				try {
					// Member id and token come from the logged-in user held by AppApplication; any
					// exception here is printed and yields null, so no navigation or toast
					// follows.
					AppApplication app = (AppApplication) getApplication();
					User user=app.getLoginUser();
					result=wealth.altPhoneNumber1(user.getMemberid(), user.getToken(), oldphone, code, paypswd, 1);
					return result;
				} catch (Exception e) {
					e.printStackTrace();
				} 
				return null;
			}

			@Override
			protected String getSharedPreferencesName() {
				return null;
			}

			@Override
			protected void combineData(Result arg0) {
			}

			@Override
			protected void resetData(Result arg0) {
				if (arg0!=null) {
					if (arg0.getStatu()==0) {
						// Only status 0 advances to the second step; statuses 1 and 2 show the
						// server's reason, and other statuses are ignored.
						PageIntent intent=new PageIntent(PhoneAlterActivity.this, PhoneAlter2Activity.class);
						intent.setAnim(5, 17);
						start(intent);
					}else if (arg0.getStatu()==1) {
						Toast.makeText(activity, arg0.getReason(), Toast.LENGTH_SHORT).show();
					}
					else if (arg0.getStatu()==2) {
						Toast.makeText(activity, arg0.getReason(), Toast.LENGTH_SHORT).show();
					}
				}
				
			}
		};

	}
	
	/**
	 * Counts down the lockout of the code button, writing the remaining seconds into its label and
	 * into time.
	 */
	class MyCount extends CountDownTimer{

		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);

		}

		@Override
		public void onFinish() {
			// Clearing time first lets isClickAble re-enable the button if the number currently
			// entered is valid.
			time=0;
			oldphone=orignal_phone_edit.getText().toString();
			if (oldphone.length() < 11) {
				isClickAble(get_code_btn, false);
			} else if (oldphone.length() == 11
					&& !isMobileNum(oldphone)) {
				isClickAble(get_code_btn, false);
			} else if (oldphone.length() == 11
					&& isMobileNum(oldphone)) {
				isClickAble(get_code_btn, true);
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			get_code_btn.setEnabled(false);
			get_code_btn.setBackgroundResource(R.drawable.get_code_unpass_bg);
			// The cast applies before the division; with at most 60000 ms it cannot overflow.
			// Example: 45300 ms left shows 45 and sets time to 45.
			get_code_btn.setText("倒计时("+millisUntilFinished/1000+")s");
			time=(int) millisUntilFinished/1000;
		}
		
	}
	/**
	 * 判断是否是合法的手机号
	 * @param mobiles 手机号
	 * @return
	 */
	public static boolean isMobileNum(String mobiles) {
		// Accepts exactly 11 digits starting with 13, 14, 15, 17 or 18; for example 13800000000
		// matches while 16800000000 and the 10-digit 1380000000 do not. The result is also printed
		// to standard output.
		Pattern p = Pattern
				.compile("^((13[0-9])|(14[0-9])|(15[0-9])|(17[0-9])|(18[0-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		System.out.println(m.matches() + "---");
		return m.matches();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// A focused field gets a red background; on leaving, its value is checked and a hint is
		// shown only when it is non-empty and wrong.
		switch (v.getId()) {
		case R.id.orignal_pay_pswd_edit:
			if (hasFocus) {
				orignal_pay_pswd_edit.setBackgroundResource(R.drawable.red_edit_bg);
			}else {
				paypswd=orignal_pay_pswd_edit.getText().toString();
				orignal_pay_pswd_edit.setBackgroundResource(R.drawable.gray_edit_bg);
				if ((paypswd.length() != 0)&&(6!=paypswd.length())) {
					showError("请输入6位的原始交易密码");
				}
			}
			break;
		case R.id.orignal_phone_edit:
			if (hasFocus) {
				orignal_phone_edit.setBackgroundResource(R.drawable.red_edit_bg);
			}else {
				oldphone=orignal_phone_edit.getText().toString();
				orignal_phone_edit.setBackgroundResource(R.drawable.gray_edit_bg);
				// Any length from 1 to 10 gets the 11-digit hint, since such input never matches
				// the pattern; 11 characters that fail the pattern get the correct-number hint.
				if ((oldphone.length() != 0) && (oldphone.length() < 11)
						&& !isMobileNum(oldphone)) {
					showError("请填写11位手机号码");
				}
				if ((oldphone.length() != 0) && (oldphone.length() == 11)
						&& !isMobileNum(oldphone)) {
					showError("请填写正确的11位手机号码");
				}
			}
			break;
		case R.id.orignal_get_msgcode_edit:
			if (hasFocus) {
				orignal_get_msgcode_edit.setBackgroundResource(R.drawable.get_red_code_edit);
			}else {
				code=orignal_get_msgcode_edit.getText().toString();
				orignal_get_msgcode_edit.setBackgroundResource(R.drawable.get_msgcode_edit);
				if ((code.length() != 0)&&(6!=code.length())) {
					showError("请输入6位验证码");
				}
			}
			break;
		
		default:
			break;
		}
	}
	/**
	 * 提示信息
	 * @param msg 需要显示的信息
	 */
	private void showError(String msg) {
		// The hint stays visible until isClickAble enables next; emptying a field clears its text.
		error_msg_hint_tv.setVisibility(View.VISIBLE);
		error_msg_hint_tv.setText(msg);
	}
	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.get_oldphone_code_btn:
			// The timer is created once, for 60 seconds with 1-second ticks, and reused on later
			// presses; starting it before sending means the lockout does not depend on the
			// request's outcome.
			if (mc==null) {
				mc=new MyCount(60000, 1000);
			}
			mc.start();
			sendCode();
			break;
			
		case R.id.next_btn:
			alterOneStep();
			break;
		}
	}
	
}
