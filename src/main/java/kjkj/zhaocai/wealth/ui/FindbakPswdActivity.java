/*
 * Runs the first step of password recovery: the user types an 11-digit mobile number, requests an
 * SMS code, types a six-digit code, and the server checks the pair before the reset-password page
 * opens. Text watchers on both fields recompute which buttons are enabled, and the phone and code
 * sit in static fields that the watchers, the focus handler, the timer and both background tasks
 * read and overwrite. A MyCount timer locks the code button for 60 seconds and records the seconds
 * left in the static time, so typing cannot re-enable the button early. When the reset page
 * returns with FIND_BACK_STEP_TWO, this page closes too.
 */
package kjkj.zhaocai.wealth.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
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
import kjkj.zhaocai.wealth.exception.WealthException;
import kjkj.zhaocai.wealth.exception.WealthParseException;
import kjkj.zhaocai.wealth.network.Wealth;
import kjkj.zhaocai.wealth.network.WealthHttpApi;

import org.json.JSONException;

public class FindbakPswdActivity extends PageSingle implements View.OnClickListener, View.OnFocusChangeListener {

	private TextView top_layout_title;
	private ImageView top_layout_back;
	private Button next_step_btn,get_code_btn;
	private EditText input_phone_edit,input_msgcode_edit;
	private TextView error_msg_hint_tv,phone_code_hint_tv;
	/**
	 * Refreshed from the edit texts by the watchers, focus handler, alterStepOneBtnStatus and the
	 * timer; the background tasks read them when they run, and being static they are shared beyond
	 * this instance.
	 */
	private static String phonenumber,code;
	private ListTask<Result> send_code_task,invalidate_phone_task;
	/**
	 * Request code given to ResetLoginPswdActivity and matched again in onPageResult.
	 */
	final int FIND_BACK_STEP_TWO = 1;	
	/**
	 * Created on the first tap of the code button and reused for later taps; cancelled in onClose.
	 */
	private MyCount mc;
	// seconds left on the resend countdown, 0 when idle
	private static int time = 0;
	@Override
	public void onBuild(Bundle data) {
		setContentView(R.layout.find_pswd_activity);
		initView();
		registerEditTextListener();
	}

	private void initView() {
		top_layout_title = (TextView) findViewById(R.id.top_layout_title);
		top_layout_title.setText(R.string.find_back_pswd);
		top_layout_back = (ImageView) findViewById(R.id.top_layout_back);
		top_layout_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				close(17, 7); 
			}
		});
		input_phone_edit = (EditText) findViewById(R.id.input_phone_edit);
		input_msgcode_edit = (EditText) findViewById(R.id.input_msgcode_edit);
		error_msg_hint_tv = (TextView) findViewById(R.id.error_msg_hint_tv);
		get_code_btn = (Button) findViewById(R.id.get_code_btn);
		next_step_btn = (Button) findViewById(R.id.next_step_btn);
		get_code_btn.setOnClickListener(this);
		next_step_btn.setOnClickListener(this);
		phone_code_hint_tv = (TextView) findViewById(R.id.phone_code_hint_tv);
	}
	
	private void registerEditTextListener(){
		makeHideInputOnEnter(input_msgcode_edit);
		input_phone_edit.setOnFocusChangeListener(this);
		input_msgcode_edit.setOnFocusChangeListener(this);
		
		input_phone_edit.addTextChangedListener(new TextWatcher() {  
			public void onTextChanged(CharSequence s, int start, int before, int count) { 
			} 
			public void beforeTextChanged(CharSequence s, int start, int count,int after) { 
			} 
			public void afterTextChanged(Editable s) { 
			// Empty input clears the error and shows the hint; under 11 chars or an 11-char number
			// failing isMobileNum disables the code button; a valid 11-digit number enables it.
			// Lengths above 11 match none of the branches, so neither button is updated.
			phonenumber = input_phone_edit.getText().toString();
			if(phonenumber.isEmpty()){
				error_msg_hint_tv.setText("");
				phone_code_hint_tv.setVisibility(View.VISIBLE);
			} else {
				phone_code_hint_tv.setVisibility(View.INVISIBLE);
			}
			if( phonenumber.length() < 11){ 
					isClickAble(get_code_btn,false);
					alterStepOneBtnStatus();
			} else if(phonenumber.length() == 11 && !isMobileNum(phonenumber)){
					isClickAble(get_code_btn,false);
					alterStepOneBtnStatus();
			} else if(phonenumber.length() == 11 && isMobileNum(phonenumber)){
					isClickAble(get_code_btn,true);
					alterStepOneBtnStatus();
				}
			}
		}); 
		
		input_msgcode_edit.addTextChangedListener(new TextWatcher() {  
			public void onTextChanged(CharSequence s, int start, int before, int count) { 
			} 
			public void beforeTextChanged(CharSequence s, int start, int count,int after) { 
			} 
			public void afterTextChanged(Editable s) { 
				code = input_msgcode_edit.getText().toString();
				// Clears the error when either field is empty, then re-checks whether the next
				// button may be enabled.
				if(phonenumber == null || phonenumber.isEmpty()){
					error_msg_hint_tv.setText("");
				}
				if(code.isEmpty()){
					error_msg_hint_tv.setText("");
				}
				alterStepOneBtnStatus();
			} 
		}); 
	}
	
	
	/**
	 * Enables next only when the phone is exactly 11 chars passing isMobileNum and the code is
	 * exactly 6 chars; for example "13812345678" with "12345" stays disabled because the code
	 * length is 5.
	 */
	private void alterStepOneBtnStatus(){
		phonenumber = input_phone_edit.getText().toString();
		code = input_msgcode_edit.getText().toString();
		if(phonenumber!=null && !phonenumber.isEmpty() && code!=null && !code.isEmpty()){
			boolean isNextStepBtn = true;
			if (6 == code.length()) {
				isNextStepBtn = true;
			} else {
				isNextStepBtn =false;
			}
			if(11 == phonenumber.length()&&isMobileNum(phonenumber)){
				if(11 == phonenumber.length()&&isMobileNum(phonenumber)){
				}
			}else{
				isNextStepBtn = false;
			}
			
			isClickAble(next_step_btn,isNextStepBtn);
		} else {
			isClickAble(next_step_btn,false);
		}
	}
	
	@Override
	public void onFocus() {
		
	}

	
	private void showError(String msg) {
		error_msg_hint_tv.setVisibility(View.VISIBLE);
		error_msg_hint_tv.setText(msg);
	}
	
	/**
	 * Enabling the code button is skipped while time is non-zero so a running countdown keeps it
	 * locked; disabling always applies. Views with other ids are left unchanged.
	 */
	private void isClickAble(View v,boolean status) {
		switch(v.getId()) {
		case R.id.get_code_btn :
			if(status) {
				if(time == 0) {
					get_code_btn.setEnabled(status);
					get_code_btn.setBackgroundResource(R.drawable.get_code_pass_bg);
				}
			} else {
				get_code_btn.setEnabled(status);
				get_code_btn.setBackgroundResource(R.drawable.get_code_unpass_bg);
			}
			break;
		case R.id.next_step_btn :
			if(status) {
				next_step_btn.setEnabled(status);
				next_step_btn.setBackgroundResource(R.drawable.red_btn_selected);
			} else {
				next_step_btn.setEnabled(status);
				next_step_btn.setBackgroundResource(R.drawable.gray_btn_selected);
			}
			break;
		}
	}
	
	public static boolean isMobileNum(String mobiles) {
		// Accepts 11 digits starting 13, 14, 15, 17 or 18 followed by eight digits; "13812345678"
		// matches, "16012345678" does not.
		Pattern p = Pattern.compile("^((13[0-9])|(14[0-9])|(15[0-9])|(17[0-9])|(18[0-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		System.out.println(m.matches() + "---");
		return m.matches();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.get_code_btn :
			// The countdown starts before the request is sent, so the button is locked whether or
			// not the send succeeds.
			if(mc == null) {
				mc = new MyCount(60 * 1000,1000);
			}	
			mc.start();
			sendCode();
			break;
		case R.id.next_step_btn:
			alterTwoStep();
			break;
		}
	}
	
	private void sendCode() {
		initCodeTask();
		send_code_task.reloadList();
	}
	
	private void initCodeTask(){
		// A new task is built for every send; statu 0 does nothing here, statu 1 shows a failure
		// toast, and a null result is ignored.
		send_code_task = new ListTask<Result>(activity) {
			@Override
			protected void beforeReloadEnd(final int method) {
			}
			
			@Override
			protected void resetData(final Result result) {
				//验证码
				if(result != null ) {
					if (result.getStatu() == 0) {

					} else if(result.getStatu() == 1) {
						Toast.makeText(FindbakPswdActivity.this.activity,"获取验证码失败",Toast.LENGTH_SHORT).show();
					}
				}
				
			}
			
			@Override
			protected String getSharedPreferencesName() {
				return null;
			}
			
			@Override
			protected void combineData(Result result) {
				
			}
			
			@Override
			protected void beforeReloadBegine(int method) {
				// Clearing the code field fires the code watcher, which disables the next button
				// until a new code is typed.
				input_msgcode_edit.setText("");
				error_msg_hint_tv.setText("");
			}
			
			@Override
			protected Result getDataFromTask(int page)
					throws WealthException, WealthParseException {
				WealthHttpApi wealthHttpApi = new WealthHttpApi("server.example/", "");
				Wealth wealth = new Wealth(wealthHttpApi);
					try {
						// IO or JSON failures are printed and yield null, which resetData ignores,
						// so no message is shown for them.
						return  wealth.getMsgCode(phonenumber,"findback", 0);
					} catch (IOException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					return null;
				}};
	}
	
	private void alterTwoStep() {
		initTwoStepTask();
		invalidate_phone_task.reloadList();
	}
	private void initTwoStepTask(){
		// Shows a loading view before the check and hides it in beforeReloadEnd.
		invalidate_phone_task = new ListTask<Result>(activity) {
			@Override
			protected void beforeReloadEnd(final int method) {
				hideLoading();
			}
			
			@Override
			protected void resetData(final Result result) {
				//验证码
				if(result != null ) {
					if (result.getStatu() == 0) {
						// On statu 0 the phone is passed to the reset page and the code field is
						// cleared; statu 1 and 2 both show the server's reason in the error line.
						PageIntent intent = new PageIntent(FindbakPswdActivity.this, ResetLoginPswdActivity.class);
						intent.putExtra("phone", phonenumber);
						input_msgcode_edit.setText("");
						intent.setCode(FIND_BACK_STEP_TWO);
						intent.setAnim(5, 17);
						FindbakPswdActivity.this.start(intent);
					} else if(result.getStatu() == 1){
						showError(result.getReason());
					} else if (result.getStatu() == 2){
						showError(result.getReason());
					}
				}
				
			}
			
			@Override
			protected String getSharedPreferencesName() {
				return null;
			}
			
			@Override
			protected void combineData(Result result) {
				
			}
			
			@Override
			protected void beforeReloadBegine(int method) {
				showLoading(null);
			}
			
			@Override
			protected Result getDataFromTask(int page)
					throws WealthException, WealthParseException {
				WealthHttpApi wealthHttpApi = new WealthHttpApi("server.example/", "");
				Wealth wealth = new Wealth(wealthHttpApi);
					try {
						return  wealth.findbackPswd1(phonenumber,code, 1);
					} catch (IOException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					return null;
				}};
	}
	
	@Override
	public void onPageResult(int requestCode, Bundle data) {
		// Closes this page once the reset page returns with this request code.
		if (requestCode == FIND_BACK_STEP_TWO) {
			close(17, 5);
		}
	}

	@Override
	public void onClose() {
		// Stops the timer so onTick and onFinish no longer change the button after closing.
		if (mc != null) {
			mc.cancel();
		}
	}
	
	/**
	 * Each tick disables the code button, shows the seconds left and stores them in time; on
	 * finish time returns to 0 and the button is re-enabled only if the current phone is valid.
	 * With 60000 ms and a 1000 ms interval the label counts down from 60.
	 */
	class MyCount extends CountDownTimer { 
        public MyCount(long millisInFuture, long countDownInterval) { 
            super(millisInFuture, countDownInterval); 
        } 
        @Override 
        public void onFinish() { 
        	phonenumber = input_phone_edit.getText().toString();
        	// Must be zeroed before isClickAble, otherwise the enable branch is skipped.
        	time = 0;
        	if( phonenumber.length() < 11){ 
					isClickAble(get_code_btn,false);
			} else if(phonenumber.length() == 11 && !isMobileNum(phonenumber)){
					isClickAble(get_code_btn,false);
			} else if(phonenumber.length() == 11 && isMobileNum(phonenumber)){
					isClickAble(get_code_btn,true);
				}
			get_code_btn.setText("获取验证码");
        } 
        @Override 
        public void onTick(long millisUntilFinished) { 
        	get_code_btn.setEnabled(false);
        	get_code_btn.setBackgroundResource(R.drawable.get_code_unpass_bg);
			get_code_btn.setText("倒计时("+millisUntilFinished / 1000 + ")s");
			// Whole seconds left, e.g. 42500 ms gives 42.
			time = (int) millisUntilFinished / 1000;
        } 
    }

	/**
	 * Losing focus on the phone field with 1 to 10 chars shows the 11-digit message; 11 chars
	 * failing isMobileNum shows the correct-number message; an empty field shows nothing.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch(v.getId()) {
			case R.id.input_phone_edit :
				if(hasFocus) {
					input_phone_edit.setBackgroundResource(R.drawable.red_edit_bg);
				} else {
					phonenumber = input_phone_edit.getText().toString();
					input_phone_edit.setBackgroundResource(R.drawable.gray_edit_bg);
					if( phonenumber.length()!=0 && phonenumber.length() < 11 && !isMobileNum(phonenumber) ){
						showError("请填写11位手机号码");
					}
					if( phonenumber.length()!=0 && phonenumber.length() == 11 && !isMobileNum(phonenumber)){
						showError("请填写正确的11位手机号码");
					}
				}
				break;
			case R.id.input_msgcode_edit :
				if(hasFocus) {
					input_msgcode_edit.setCursorVisible(true);
					input_msgcode_edit.setBackgroundResource(R.drawable.red_edit_bg);
				} else {
					input_msgcode_edit.setCursorVisible(false);
					input_msgcode_edit.setBackgroundResource(R.drawable.gray_edit_bg);
				}
				break;	
		}
	}
}
