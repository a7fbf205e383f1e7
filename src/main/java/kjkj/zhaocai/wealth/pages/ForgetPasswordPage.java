/*
 * First step of password recovery: the user enters an 11-digit mobile number, requests an SMS
 * code, and then submits the number with the 6-character code. The get-code button follows
 * RegHelper.isMobileNO on the typed number, but after a successful send a 60-second MyCount
 * countdown keeps it disabled through the shared time field. The next-step post returns a
 * "safejson"-wrapped answer. On status 0 it opens ForgetPassword2Page with the phone, waiting
 * under FIND_BACK_STEP_TWO. When that page reports success this page closes too, and closing
 * cancels any running countdown.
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

import kjkj.zhaocai.wealth.PageIntent;
import kjkj.zhaocai.wealth.PageSingle;
import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.dialog.LoadingDialog;
import kjkj.zhaocai.wealth.object.HttpRequest;
import kjkj.zhaocai.wealth.object.SafeEncode;
import kjkj.zhaocai.wealth.utils.JSONUtils;
import kjkj.zhaocai.wealth.utils.RegHelper;

import org.json.JSONObject;

public class ForgetPasswordPage extends PageSingle implements View.OnFocusChangeListener{
	
	/**
	 * Request code passed to startPagementForResult and matched again in onPagementResult.
	 */
	final int FIND_BACK_STEP_TWO = 1;
	private EditText input_phone_edit;
	private EditText input_msgcode_edit;
	private TextView messageText;
	private Button get_code_btn;
	private Button next_step_btn;
	private MyCount mc;
	private LoadingDialog loadDialog;
	/**
	 * Seconds left on the countdown as last set by onTick; isClickAble re-enables the get-code
	 * button only when this is 0, and onFinish resets it.
	 */
	private int time = 0;
	/**
	 * Static copies refreshed from the fields by the watchers and alterStepOneBtnStatus; sendCode
	 * and alterTwoStep post whatever was stored last.
	 */
	private static String phonenumber;
	private static String code;

	@Override
	public void onBuild() {
		super.onBuild();
		loadDialog = new LoadingDialog(this);
		setContentView(R.layout.forget_password_page);
		ImageView appBack = (ImageView) this.findViewById(R.id.appBack);
		appBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		
		input_phone_edit = (EditText) this.findViewById(R.id.input_phone_edit);
		input_msgcode_edit = (EditText) this.findViewById(R.id.input_msgcode_edit);
		messageText = (TextView) this.findViewById(R.id.messageText);
		get_code_btn = (Button) this.findViewById(R.id.get_code_btn);
		next_step_btn = (Button) this.findViewById(R.id.next_step_btn);
		
		get_code_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendCode();
			}
		});
		
		next_step_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alterTwoStep();
			}
		});
		
		hideInputOnEnter(input_msgcode_edit);
		// The page itself handles focus changes for both fields; see onFocusChange.
		input_phone_edit.setOnFocusChangeListener(this);
		input_msgcode_edit.setOnFocusChangeListener(this);
		
		input_phone_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				messageText.setText("");
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// The get-code button is disabled for fewer than 11 characters or an 11-character
				// number failing isMobileNO. It is enabled only for an 11-character valid number,
				// and isClickAble still blocks that during a countdown.
				phonenumber = input_phone_edit.getText().toString();
				if (phonenumber.length() < 11) {
					isClickAble(get_code_btn, false);
					alterStepOneBtnStatus();
				}else if(phonenumber.length() == 11 && !RegHelper.isMobileNO(phonenumber)){
					isClickAble(get_code_btn, false);
					alterStepOneBtnStatus();
				}else if(phonenumber.length() == 11 && RegHelper.isMobileNO(phonenumber)){
					isClickAble(get_code_btn, true);
					alterStepOneBtnStatus();
				}
			}
		});
		
		//验证码
		input_msgcode_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				messageText.setText("");
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {				
			}
			@Override
			public void afterTextChanged(Editable s) {
				code = input_msgcode_edit.getText().toString();
				alterStepOneBtnStatus();
			}
		});
	}
	
	/**
	 * The next-step button needs both fields non-empty, a code of exactly 6 characters and an
	 * 11-character number that passes isMobileNO. For example, a valid number with code "12345"
	 * leaves it disabled.
	 */
	private void alterStepOneBtnStatus() {
		phonenumber = input_phone_edit.getText().toString();
		code = input_msgcode_edit.getText().toString();
		if (phonenumber != null && !phonenumber.equals("") && code != null && !code.equals("")) {
			boolean isNextStepBtn = true;
			if (6 != code.length()) {
				isNextStepBtn = false;
			}
			if (11 != phonenumber.length() || !RegHelper.isMobileNO(phonenumber)) {
				isNextStepBtn = false;
			}else if(11 == phonenumber.length() && RegHelper.isMobileNO(phonenumber)){}
			isClickAble(next_step_btn, isNextStepBtn);
		}else{
			isClickAble(next_step_btn, false);
		}
	}
	/**
	 * Disabling the get-code button always takes effect, but enabling it is ignored while time is
	 * non-zero. This keeps typing from undoing a running countdown.
	 */
	private void isClickAble(View v, boolean status) {
		switch (v.getId()) {
		case R.id.next_step_btn:
			next_step_btn.setEnabled(status);
			break;
		case R.id.get_code_btn:
			if (status) {
				if (time==0) {
					get_code_btn.setEnabled(status);
				}
			}else{
				get_code_btn.setEnabled(status);
			}
			break;

		}
	}
	
	private void sendCode() {
		// Clearing the code makes the watcher disable next step until a fresh code is typed; the
		// button is disabled and relabelled before the request so it cannot be tapped again
		// meanwhile.
		input_msgcode_edit.setText("");
		get_code_btn.setEnabled(false);
		get_code_btn.setText("正在获取");
		get_code_btn.setBackgroundResource(R.color.page_title_bg);
		loadDialog.show();
		
		JSONObject obj = new JSONObject();
		try {
			obj.put("phonenumber", phonenumber);
			obj.put("nowaction", "findback");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// This answer is parsed as plain JSON in onSendcodeResult, unlike the "safejson"-wrapped
		// answers of the other two posts.
		HttpRequest.getInstance().executePost(false, "https://server.example/index.php?m=Interfacemember&a=resband1", obj, new HttpRequest.ResultListener() {
			public void onRightResult(String response) {
				onSendcodeResult(response);
			}
			public void onErrorResult(String errorMsg) {
				onSendcodeResult(null);
			}
		});
	}

	public void onSendcodeResult(String response) {
		loadDialog.hide();
		
		int statu = -1;
		String reason;
		String message;
		try {
			// The response is read directly with no decoding step; any exception leaves statu at
			// -1 and falls to the generic failure branch.
			JSONObject json1 = new JSONObject(response);
			JSONObject json = json1;
			
			statu = JSONUtils.getJSONInt(json, "statu");//用来判断后续操作
			reason = JSONUtils.getJSONString(json, "reason");
			message = reason;
			JSONUtils.getJSONString(json, "newpic");
			JSONUtils.getJSONInt(json, "success");
			JSONUtils.getJSONInt(json, "start");
			JSONUtils.getJSONInt(json, "haveornot");
		} catch (Exception e) {
			e.printStackTrace();
			message = getResources().getString( response == null ? R.string.network_falied : R.string.json_falied);
		}
		// The timer is created once and reused, so repeated successful sends each restart the same
		// 60-second, 1-second-tick countdown.
		if(statu == 0){
			if (mc == null) {
				mc = new MyCount(60000, 1000);//倒计时60s,每隔1s刷新
			}
			mc.start();
		}else if(statu == 1){
			doToast("获取验证码失败");
			get_code_btn.setEnabled(true);
			get_code_btn.setText("获取验证码");
			get_code_btn.setBackgroundResource(R.color.page_title_bg);
		}else{
			doToast("网络连接失败");
			get_code_btn.setEnabled(true);
			get_code_btn.setText("获取验证码");
			get_code_btn.setBackgroundResource(R.color.page_title_bg);
		}
	}	
	
	private void alterTwoStep() {
		// Posts the phone and code last stored by the watchers; the button is only enabled when
		// both passed alterStepOneBtnStatus.
		loadDialog.show();
		JSONObject obj = new JSONObject();
		try {
			obj.put("phone", phonenumber);
			obj.put("verifycode", code);
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpRequest.getInstance().executePost(true, "https://server.example/index.php?m=newmember&a=findbackpassword1", obj, new HttpRequest.ResultListener() {
			@Override
			public void onRightResult(String response) {
				onResult(response);
			}
			@Override
			public void onErrorResult(String errorMsg) {
				onResult(null);
			}
		});
	}
	
	public void onResult(String response) {
		loadDialog.hide();
		int statu = -1;
		String reason; 
		String message;
		try {
			
			// Same envelope as ForgetPassword2Page: strip the BOM, decode the "safejson" string,
			// then parse it; a failure keeps statu at -1.
			JSONObject json1 = new JSONObject(JSONUtils.removeBOM(response));
			String safejson = (String) json1.get("safejson");
			safejson = SafeEncode.decodeZhaocai(safejson);
			JSONObject json = new JSONObject(safejson);
			
			statu = JSONUtils.getJSONInt(json, "statu");//用来判断后续操作
			reason = JSONUtils.getJSONString(json, "reason");
			message = reason;
			JSONUtils.getJSONString(json, "newpic");
			JSONUtils.getJSONInt(json, "success");
			JSONUtils.getJSONInt(json, "start");
			JSONUtils.getJSONInt(json, "haveornot");
			
		} catch (Exception e) {
			e.printStackTrace();
			message = getResources().getString( response == null ? R.string.network_falied : R.string.json_falied);
		}
		if(statu == 0){
			// The phone goes under "phone", the key ForgetPassword2Page reads in onBuild.
			PageIntent intent = new PageIntent(this, ForgetPassword2Page.class);
			Bundle bundle = new Bundle();
			bundle.putString("phone", phonenumber);
			intent.setExtras(bundle);
			startPagementForResult(intent, FIND_BACK_STEP_TWO);
		}else{
			doToast(message);
		}
	}	
	@Override
	public void onPagementResult(int requestCode, int resultCode, Bundle data) {
		// This page closes only if step two returned RESULT_OK with result true; leaving step two
		// any other way keeps this page open for another try.
		if (requestCode == FIND_BACK_STEP_TWO && resultCode == RESULT_OK && data != null) {
			if (data.getBoolean("result")) {
				close();
			}
		}
	}

	@Override
	public void onClose() {
		// Cancelling stops later onTick and onFinish calls from updating this page's button after
		// it has closed.
		if (mc != null) {
			mc.cancel();
		}
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.input_phone_edit:
			if (!hasFocus) {
				phonenumber = input_phone_edit.getText().toString();
				// On losing focus, a non-empty number shorter than 11 that fails isMobileNO gets
				// the length message, and an 11-character number failing it gets the format
				// message. An empty field shows nothing.
				if (phonenumber.length()!=0 && (phonenumber.length()<11) && !RegHelper.isMobileNO(phonenumber)) {
					messageText.setText("请填写11位手机号码");
				}
				if (phonenumber.length()!=0 && (phonenumber.length()==11) && !RegHelper.isMobileNO(phonenumber)) {
					messageText.setText("请填写正确的11位手机号码");
				}
			}
			break;
		case R.id.input_msgcode_edit:
			// The code field shows its cursor only while focused.
			if (hasFocus) {
				input_msgcode_edit.setCursorVisible(true);
			} else {
				input_msgcode_edit.setCursorVisible(false);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * The inner class reads and writes the page's time field and buttons directly.
	 */
	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			phonenumber = input_phone_edit.getText().toString();
			// Reset before isClickAble so the valid-number branch is allowed to re-enable the
			// button.
			time = 0;
			if (phonenumber.length() < 11) {
				isClickAble(get_code_btn, false);
			}else if(phonenumber.length() == 11 && !RegHelper.isMobileNO(phonenumber)){
				isClickAble(get_code_btn, false);
			}else if(phonenumber.length() == 11 && RegHelper.isMobileNO(phonenumber)){
				isClickAble(get_code_btn, true);
			}
			get_code_btn.setText("获取验证码");
			get_code_btn.setBackgroundResource(R.color.page_title_bg);
		}
		
		@Override
		public void onTick(long millisUntilFinished) {
			get_code_btn.setEnabled(false);
			get_code_btn.setText("倒计时(" + millisUntilFinished / 1000 + ")s");	
			// The cast applies before the division, so for example 45000 becomes 45; values never
			// exceed 60000, so the cast cannot overflow.
			time = (int)millisUntilFinished / 1000;
			get_code_btn.setBackgroundResource(R.color.colorababab);
		}
	}
}
