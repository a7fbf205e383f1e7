/*
 * Lets a signed-in user reset a forgotten payment password by entering a name, an ID card number
 * and an SMS code. The send button asks the server to text a code to the phone stored in the app's
 * UserData and then runs a 60-second countdown on itself. The commit button checks the form
 * locally, copies the inputs into the name/idcard/code fields and posts them. On success it opens
 * ModifyBusinessPassword2 for a result and closes itself when that page reports close=true. Text
 * watchers and focus changes keep the empty-field hints and clear buttons in step with the inputs.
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

import kjkj.zhaocai.wealth.App;
import kjkj.zhaocai.wealth.PageIntent;
import kjkj.zhaocai.wealth.PageSingle;
import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.UserData;
import kjkj.zhaocai.wealth.dialog.LoadingDialog;
import kjkj.zhaocai.wealth.object.HttpRequest;
import kjkj.zhaocai.wealth.object.SafeEncode;
import kjkj.zhaocai.wealth.utils.JSONUtils;
import kjkj.zhaocai.wealth.utils.RegHelper;

import org.json.JSONObject;

/**
 *	找回商家密码
 */
public class RetrieveBuinessPage extends PageSingle implements View.OnFocusChangeListener{

	private EditText username_edit;
	private TextView username_hint;
	private Button delete_name;
	
	private EditText idcard_edit;
	private TextView idcard_hint;
	private Button delete_idcard;
	
	private EditText code_edit;
	private TextView code_hint;
	
	private Button sendcode_btn;
	private Button commit_btn;
	
	/**
	 * Created on the first successful send and reused for later sends; cancelled in onClose so no
	 * tick touches the views after the page is gone.
	 */
	private MyCount mc;
	
	private LoadingDialog loadDialog;

	/**
	 * Set from the inputs only on a commit tap and read by verifyIdcardTask, so they must be
	 * assigned before that request is built.
	 */
	private String name = "";
	private String idcard = "";
	private String code = "";

	/**
	 * Request code for the password-reset page, matched again in onPagementResult.
	 */
	private static final int RESET_PASSWORD = 1;
	
	@Override
	public void onBuild() {
		super.onBuild();
		setContentView(R.layout.retrieve_buiness_page);
		
		loadDialog = new LoadingDialog(this);
		
		ImageView appBack = (ImageView) this.findViewById(R.id.appBack);
		appBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				close();
				
			}
		});
		
		username_edit = (EditText) findViewById(R.id.username_edit);
		username_hint = (TextView) findViewById(R.id.username_hint);
		delete_name = (Button) findViewById(R.id.delete_name);
		
		idcard_edit = (EditText) findViewById(R.id.idcard_edit);
		idcard_hint = (TextView) findViewById(R.id.idcard_hint);
		delete_idcard = (Button) findViewById(R.id.delete_idcard);
		
		code_edit = (EditText) findViewById(R.id.code_edit);
		code_hint = (TextView) findViewById(R.id.code_hint);
		
		sendcode_btn = (Button) findViewById(R.id.sendcode_btn);
		commit_btn = (Button) findViewById(R.id.commit_btn);
		
		// The hint for each field is visible only while its trimmed text is empty, so whitespace
		// alone still shows the prompt.
		setPrompetForEdit(username_edit,username_hint);
		setPrompetForEdit(idcard_edit,idcard_hint);
		setPrompetForEdit(code_edit,code_hint);
			
		delete_name.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				username_edit.setText("");
				
			}
		});
		
		delete_idcard.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				idcard_edit.setText("");
				
			}
		});
		
		sendcode_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendCode();
				
			}
		});
		
		
		commit_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				name = username_edit.getText().toString();
				idcard = idcard_edit.getText().toString();
				code = code_edit.getText().toString();
				
				// Checks run in order: name present, name length 2 to 14 characters (a
				// two-character name passes, a 15-character one gets the 'correct name' toast), ID
				// number present, code present, then ID format. Only the first failing check is
				// reported.
				if(name.equals("")){
					doToast("请输入姓名");
				}else if(name.length()>=2&&name.length()<15){
					if(idcard.equals("")){
						doToast("请输入证件号");
					}else{
						if(code.equals("")){
							doToast("请输入验证码");
						}else{
							try {
								String sfzhStyle = RegHelper.IDCardValidate(idcard);
								// Any non-empty string from RegHelper.IDCardValidate is treated as
								// a format error.
								if(!sfzhStyle.equals("")){
									doToast("您输入的身份证号码错误，请重新输入");
								}else{
									verifyIdcardTask();
								}
							} catch (Exception e) {
								// An exception here is only printed, so the tap gives no visible
								// feedback.
								e.printStackTrace();
							}
							
						}
					}
				}else{
					doToast("请输入正确姓名");
				}
				
			}
		});
		
		// Clear buttons appear while their field has non-blank text.
		setButtonEdit(username_edit,delete_name);
		setButtonEdit(idcard_edit,delete_idcard);
		
		// The focus listener also hides each clear button when its field loses focus. The code
		// field has no clear button and is not registered.
		username_edit.setOnFocusChangeListener(this);
		idcard_edit.setOnFocusChangeListener(this);
		
	}
	
	private void sendCode(){
		// Disabling the button first blocks repeat taps until onSendResult either starts the timer
		// or re-enables it.
		sendcode_btn.setEnabled(false);
		sendcode_btn.setText("正在获取");
		sendcode_btn.setBackgroundResource(R.color.page_title_bg);
		loadDialog.show();
		
		JSONObject obj = new JSONObject();
		App app = (App) getApplication();
		UserData userData = app.getUserData();
		try {
			// The phone number comes from the stored user data, not from the form.
			obj.put("phonenumber", userData.getUserPhone());
			obj.put("nowaction", "zhuce");
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpRequest.getInstance().executePost(false, "https://api.example/index.php?m=Interfacemember&a=resband1", obj, new HttpRequest.ResultListener() {
			
			@Override
			public void onRightResult(String response) {
				onSendResult(response);
				
			}
			
			@Override
			public void onErrorResult(String errorMsg) {
				// A transport error is passed on as null so onSendResult can pick the
				// network-failure text.
				onSendResult(null);
				
			}
		});
		
		
	}
	
	
	  
	/*验证码发送结果*/
	public void onSendResult(String response){
		loadDialog.hide();
		// -1 means no status was read, which routes parse and network failures to the last branch.
		int statu = -1;
		// Replaced only when parsing fails. A parsed status other than 0 or 1 still shows this
		// default text.
		String message = "网络连接失败";
		try {
			JSONObject json = new JSONObject(response);
			statu = json.getInt("statu");
		} catch (Exception e) {
			e.printStackTrace();
			message = getResources().getString(
					response == null ? R.string.network_falied
							: R.string.json_falied);
		}
		if (statu == 0) {
			if (mc == null) {
				// 60 000 ms with 1 000 ms ticks gives a one-minute lockout before a resend.
				mc = new MyCount(60 * 1000, 1000);
			}
			mc.start();
		}  else if(statu == 1){
			doToast("获取验证码失败");
			sendcode_btn.setEnabled(true);
			sendcode_btn.setText("获取验证码");
			sendcode_btn.setBackgroundResource(R.color.page_title_bg);
		}else {
			doToast(message);
			sendcode_btn.setEnabled(true);
			sendcode_btn.setText("获取验证码");
			sendcode_btn.setBackgroundResource(R.color.page_title_bg);
		}
	}
	
	/**
	 * Drives the send button while the lockout runs: greyed and counting down during ticks,
	 * enabled again with a resend label at the end.
	 */
	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			sendcode_btn.setEnabled(true);
			sendcode_btn.setText("重发");
			sendcode_btn.setBackgroundResource(R.color.page_title_bg);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			sendcode_btn.setEnabled(false);
			// Integer division drops the fraction, e.g. 59 500 ms left shows "59s".
			sendcode_btn.setText(millisUntilFinished / 1000 + "s");
			sendcode_btn.setBackgroundResource(R.color.colorababab);
		}
	}
	
	private void verifyIdcardTask(){
		loadDialog.show();
		
		JSONObject obj = new JSONObject();
		App app = (App) getApplication();
		UserData user = app.getUserData();
		try {
			// Identity comes from the stored session token; the form supplies only name, ID number
			// and code.
			obj.put("userid", user.getUserId());
			obj.put("token",user.getUserToken());
			obj.put("name", name);
			obj.put("idcardnumber", idcard);
			obj.put("verifycode",code);
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpRequest.getInstance().executePost(true, "https://api.example//index.php?m=newmember&a=findzhifupassword", obj, new HttpRequest.ResultListener() {
			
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
	
	private void onResult(String response){
		loadDialog.hide();
		String message = "";
		int statu = -1;
		try {
			// The reply wraps its payload: the BOM is stripped, the 'safejson' string is decoded
			// with SafeEncode and parsed again before status and reason are read.
			JSONObject json = new JSONObject(JSONUtils.removeBOM(response));
			String safejson = (String) json.get("safejson");
			safejson = SafeEncode.decodeZhaocai(safejson);
			json = new JSONObject(safejson);
			statu = json.getInt("statu");
			// statu is assigned before reason is read, so a missing 'reason' key still leaves a
			// parsed status in effect while the message becomes the JSON-failure text.
			message = json.getString("reason");
		} catch (Exception e) {
			e.printStackTrace();
			message = getResources().getString(
					response == null ? R.string.network_falied
							: R.string.json_falied);
		}
		if (statu == 0) {
			PageIntent intent = new PageIntent(RetrieveBuinessPage.this,ModifyBusinessPassword2.class);
			Bundle extras = new Bundle();
			// isforget=1 tells the next page it was opened from the forgotten-password flow.
			extras.putInt("isforget", 1);
			intent.setExtras(extras);
			startPagementForResult(intent,RESET_PASSWORD);
		} else {
			doToast(message);
		}
	}
	
	public void setButtonEdit(EditText edit,final Button button){
		edit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Whitespace-only text counts as empty, so the clear button stays hidden.
				String text = s.toString().trim();
				if(text.equals("")){
					button.setVisibility(View.GONE);
				}else{
					button.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public void onFocusChange(View v, boolean hasfocus) {
		switch (v.getId()) {
			case R.id.username_edit:
				// The clear button shows only when the field both has focus and holds text.
				if(hasfocus){
					if(!username_edit.getText().toString().equals("")){
						delete_name.setVisibility(View.VISIBLE);
					}else{
						delete_name.setVisibility(View.GONE);
					}
				}else{
					delete_name.setVisibility(View.GONE);
				}
				break;
			case R.id.idcard_edit:
				if(hasfocus){
					if(!idcard_edit.getText().toString().equals("")){
						delete_idcard.setVisibility(View.VISIBLE);
					}else{
						delete_idcard.setVisibility(View.GONE);
					}
				}else{
					delete_idcard.setVisibility(View.GONE);
				}
				break;
			default:
				break;
		}
		
	}
	
	@Override
	public void onPagementResult(int requestCode, int resultCode, Bundle data) {
		switch(requestCode){
		case RESET_PASSWORD:
			// This page closes only when the reset page returns RESULT_OK with a bundle whose
			// 'close' flag is true. Other results leave it open.
			if(resultCode==Activity.RESULT_OK&&data!=null){
				boolean close = data.getBoolean("close");
				if(close){
					close();
				}
			}
			break;
		}
	}

	@Override
	public void onClose() {
		if (mc != null) {
			mc.cancel();
		}
	}
	
	/*输入为空时显示提示*/
	private void setPrompetForEdit(EditText edit , final TextView view){
		// The watcher checks the text after each change, so the hint is set again after typing,
		// pasting or clearing.
		edit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String password = s.toString().trim();
				if(password.equals("")){
					view.setVisibility(View.VISIBLE);
				}else{
					view.setVisibility(View.GONE);
				}
			}
		});
	}
}
