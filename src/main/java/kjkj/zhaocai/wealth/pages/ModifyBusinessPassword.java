/*
 * Runs the first step of a password change: the user types the old six-character password and a
 * six-character verification code, may request that code for the stored phone number, and then
 * taps next. Text watchers copy both fields into the static oldpswd and code, and enable the next
 * button only when both are six characters long. Next first checks the login state, and the old
 * password and code are posted only when the server reports logged in. A success opens
 * ModifyBusinessPassword2 for a result. After a code is sent, a 60-second MyCount timer locks the
 * code button, and it is cancelled whenever this page closes.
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
import kjkj.zhaocai.wealth.widget.SpecialEdit;

import org.json.JSONObject;

public class ModifyBusinessPassword  extends PageSingle implements View.OnFocusChangeListener{

	private  Button  next_alter_btn;
	private Button get_code_btn;
	private EditText alt_paypswd_msgcode_edit;
	/**
	 * Latest verification-code text, refreshed by alterStepOneBtnStatus and posted as verifycode
	 * by alterOneStep; being static, it is shared by every instance of this page.
	 */
	private static String code;
	/**
	 * Latest old-password text, refreshed by editableButtonStatus and posted as yuanmima by
	 * alterOneStep.
	 */
	private static String oldpswd; 
	
	private SpecialEdit old_pswd_edit;
	TextView messageText=null;
	//倒计时
	private static int time=0;
	private  LoadingDialog loadDialog;
	/**
	 * Countdown for the code button, created on the first successful send and reused afterwards;
	 * it is cancelled on back and on close so its callbacks stop updating this page's button.
	 */
	private MyCount  mc;
	/**
	 * Request code for the step-two page, matched again in onPagementResult.
	 */
	private static final int   ALTER_PASSWORD=1;
	@Override
	public void onBuild() {
		super.onBuild();
		setContentView(R.layout.modify_business_password);
		loadDialog = new LoadingDialog(this);
		ImageView appBack = (ImageView)findViewById(R.id.appBack);
		appBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideInputMethod();
				// Stop the countdown before closing, otherwise its ticks would keep updating the
				// button of a closed page.
				if(null!=mc){
					mc.cancel();
				}
				close();
			}
		});
		get_code_btn	 =(Button) findViewById(R.id.get_code_btn);
		next_alter_btn=(Button) findViewById(R.id.next_alter_btn);
		alt_paypswd_msgcode_edit=(EditText) findViewById(R.id.alt_paypswd_msgcode_edit);
		old_pswd_edit=(SpecialEdit) findViewById(R.id.old_pswd_edit);
		messageText = (TextView) findViewById(R.id.messageText);
		next_alter_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideInputMethod();
				// Next does not post right away: it first checks the login state, and alterOneStep
				// runs only if that check reports logged in.
				requestIslogin();
				
			}
		});
		get_code_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideInputMethod();
				sendCode();
			}
		});
		
		old_pswd_edit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Both watchers go through editableButtonStatus, so oldpswd is refreshed before
				// the button check reads it.
				editableButtonStatus();
			}
		});
		
		alt_paypswd_msgcode_edit.setOnFocusChangeListener(this);
		alt_paypswd_msgcode_edit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				editableButtonStatus();
			}
		});
		hideInputOnEnter(alt_paypswd_msgcode_edit);
	}
	
	/**
	 * Sets a button's enabled state by view id. A request to enable the code button is ignored
	 * while time is non-zero, so a running countdown cannot be overridden; disabling always
	 * applies, and unknown ids do nothing.
	 */
	private void isEditable(View v,boolean status){
		switch (v.getId()) {
		case R.id.get_code_btn:
			if(status){
				if(0==time){
					get_code_btn.setEnabled(status);
				}
			}else{
				get_code_btn.setEnabled(status);
			}
			break;
		case R.id.next_alter_btn:
			next_alter_btn.setEnabled(status);
			break;
		default:
			break;
		}
	}
	
	private void sendCode(){
		// Lock the button and show a busy label before the request, so repeated taps cannot send
		// again until onSendResult or the countdown restores it.
		get_code_btn.setBackgroundResource(R.color.page_title_bg);
		get_code_btn.setEnabled(false);
		get_code_btn.setText("正在获取");
		loadDialog.show();
		JSONObject obj = new JSONObject();
		App app = (App) getApplication();
		UserData  userData = app.getUserData();
		try{
				// The code is requested for the phone number held in the app's UserData.
				obj.put("phonenumber", userData.getUserPhone());
				obj.put("nowaction","zhuce");
		}catch (Exception e){
			e.printStackTrace();
		}
		HttpRequest.getInstance().executePost(false,"https://api.example/index.php?m=Interfacemember&a=resband1",obj , new HttpRequest.ResultListener() {
			public void onRightResult(String response) {
				onSendResult(response); 
			}
			
			public void onErrorResult(String errorMsg) {
				onSendResult(null); 
			}
		});
	
	}
	
	/**
	 * Handles the code-request reply, where null means the request failed. statu stays -1 when
	 * parsing throws, and message then names a network failure for null input or a parse failure
	 * otherwise.
	 */
	public void onSendResult(String response) {
		loadDialog.hide();
		int statu = -1;
		String message = "";
		try {
			JSONObject json = new JSONObject(response);
			statu = JSONUtils.getJSONInt(json, "statu");
		} catch (Exception e) {
			e.printStackTrace();
			message = getResources().getString(response == null ? R.string.network_falied : R.string.json_falied);
		}
		// Status 0 means the code was sent: start a 60-second countdown ticking each second, which
		// keeps the button disabled until onFinish.
		if(0==statu){
			if(null==mc){
				mc = new MyCount(60000,1000);
			}	
			mc.start();
		}else if(1==statu){
			doToast("获取验证码失败");
			get_code_btn.setEnabled(true);
			get_code_btn.setText("获取验证码");
			get_code_btn.setBackgroundResource(R.color.page_title_bg);
		}else{
			doToast(message);
			get_code_btn.setEnabled(true);
			get_code_btn.setText("获取验证码");
			get_code_btn.setBackgroundResource(R.color.page_title_bg);
		}
	}
	
	/**
	 * 
	 * 是否登录验证
	 */
	private void requestIslogin(){
		loadDialog.show();
		JSONObject obj = new JSONObject();
		App app = (App) getApplication();
		UserData user = app.getUserData();
		try {
			// Missing user data sends empty strings rather than skipping the check.
			obj.put("userid",user==null?"":user.getUserId());
			obj.put("token", user==null?"":user.getUserToken());
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpRequest.getInstance().executePost(true,"https://www.example/xinbanceshibaofu/cheakon.php",obj , new HttpRequest.ResultListener() {
			public void onRightResult(String response) {
				onIsLoginResult(response);
			}
			
			public void onErrorResult(String errorMsg) {
				onIsLoginResult(null);
			}
		});
	}
	public void onIsLoginResult(String response) {
		loadDialog.hide();
		LoginStatus  loginStatus = null;
		String message = "";
		try {
			// The reply is stripped of a BOM, its safejson string is decoded with
			// SafeEncode.decodeZhaocai and parsed again, and all seven fields are read with getInt
			// or getDouble, so any missing or non-numeric one throws and leaves loginStatus null.
			JSONObject  json = new JSONObject(JSONUtils.removeBOM(response));
			String  safejson = (String) json.get("safejson");
			safejson = SafeEncode.decodeZhaocai(safejson);
			JSONObject json1 = new JSONObject(safejson);
			int loginornot = json1.getInt("loginornot");
			int phoneornot = json1.getInt("phoneornot");
			int safecodeornot = json1.getInt("safecodeornot");
			int idcardornot = json1.getInt("idcardornot");
			int haverightornot= json1.getInt("haverightornot");
			double balancemyzhaocai= json1.getDouble("balancemyzhaocai");
			int balancebank= json1.getInt("balancebank");
			loginStatus = new LoginStatus( loginornot,  phoneornot,  safecodeornot,
					 idcardornot,  haverightornot,  balancemyzhaocai,
					 balancebank);
		} catch (Exception e) {
			e.printStackTrace();
			message = getResources().getString(response == null ? R.string.network_falied : R.string.json_falied);
		}
		// loginornot 0 sends the user to LoginPage and 1 continues with alterOneStep; any other
		// value, or a failed parse, reaches the last branch, and only a failed parse fills
		// message.
		if(loginStatus!=null&&loginStatus.getLoginornot()==0){
			doToast("登录过期您需要重新登录");
			PageIntent intent = new PageIntent(this, LoginPage.class);
			startPagement(intent);
		}else if(loginStatus!=null&&loginStatus.getLoginornot()==1){
			 alterOneStep();
		}else{
		   doToast(message);	
		}
		
	}
	private void alterOneStep(){
		loadDialog.show();
		JSONObject obj = new JSONObject();
		App app = (App) getApplication();
		UserData user = app.getUserData();
		try {
			// Values come from the static fields the text watchers last filled;
			// alterStepOneBtnStatus enables the next button only when both are six characters.
			obj.put("userid", user.getUserId());
			obj.put("token", user.getUserToken());
			obj.put("yuanmima", oldpswd);  
			obj.put("verifycode", code);
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpRequest.getInstance().executePost(true,"https://api.example/index.php?m=newmember&a=changezhifupassword",obj , new HttpRequest.ResultListener() {
			public void onRightResult(String response) {
				onStepOneResult(response);
			}
			
			public void onErrorResult(String errorMsg) {
				onStepOneResult(null);
			}
		});
	}
	
	
	public void onStepOneResult(String response) {
		loadDialog.hide();
		int statu = -1;
		String message = "";
		try {
			// Same safejson unwrapping as the login check; getInt throws when statu is missing,
			// which leaves it at -1 so the reason or failure message is shown.
			JSONObject json1 = new JSONObject(response);
			String  safejson = (String) json1.get("safejson");
			safejson = SafeEncode.decodeZhaocai(safejson);
			JSONObject json = new JSONObject(safejson);
			statu = json.getInt("statu");
			message = JSONUtils.getJSONString(json, "reason");
		} catch (Exception e) {
			e.printStackTrace();
			message = getResources().getString(response == null ? R.string.network_falied : R.string.json_falied);
		}
		if(0==statu){
			// isforget 0 tells the step-two page which title to show; the result comes back to
			// onPagementResult under ALTER_PASSWORD.
			PageIntent intent= new PageIntent(this, ModifyBusinessPassword2.class);
			Bundle bundle =new Bundle();
			bundle.putInt("isforget",0);
			intent.setExtras(bundle);
			startPagementForResult(intent, ALTER_PASSWORD);
		}else{
			doToast(message);
		}
	}
	
	/**
	 * Rereads the code field but relies on oldpswd already being refreshed, so call it through
	 * editableButtonStatus. Example: old password 123456 with code 12345 disables next, while
	 * 123456 with 654321 enables it; an empty or null value disables it early.
	 */
	private void alterStepOneBtnStatus(){
		code=alt_paypswd_msgcode_edit.getText().toString();
		if(oldpswd==null||oldpswd.equals("")||code==null||code.equals("")){
			isEditable(next_alter_btn, false); 
			return;
		}
		boolean isNextStepBtn=true;
		if(6!=code.length()){
			isNextStepBtn=false;
		}
		if(oldpswd.length()!=6){
			isNextStepBtn=false;
		}
		isEditable(next_alter_btn, isNextStepBtn);
	}
	/**
	 * 
	 * 获得焦点事件
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.alt_paypswd_msgcode_edit:
			// The cursor is shown only while the code field has focus.
			alt_paypswd_msgcode_edit.setCursorVisible(hasFocus);
			break;

		default:
			break;
		}
		
	}
	
	private void editableButtonStatus(){
		oldpswd=old_pswd_edit.getText().toString();
		alterStepOneBtnStatus();
	}
	
	/**
	 * 
	 * 倒计时
	 *
	 */
  class MyCount extends CountDownTimer { 
		public MyCount(long millisInFuture, long countDownInterval) { 
		super(millisInFuture, countDownInterval); 
		}
		/**
		 * Restores the code button's label, colour and enabled state once the 60 seconds have
		 * passed.
		 */
		@Override public void onFinish() {  
			get_code_btn.setEnabled(true);
			get_code_btn.setText("获取验证码");
			get_code_btn.setBackgroundResource(R.color.page_title_bg);
		}  
		@Override  
		public void onTick(long millisUntilFinished){  
			get_code_btn.setBackgroundResource(R.color.colorababab);
			get_code_btn.setEnabled(false);
			// Example: with 45300 ms left, the label shows 45 and time stores 45.
			get_code_btn.setText("倒计时("+millisUntilFinished /1000+ ")s");  
			time=(int)millisUntilFinished/1000;
		}
  } 
	
  @Override
  public void onPagementResult(int requestCode, int resultCode, Bundle data) {
	  // -1: the second step finished successfully
	  if (requestCode == ALTER_PASSWORD && resultCode == RESULT_OK && data != null) {
		  // Step two sets close to true only after its own success, so this page closes along with
		  // it; the timer is cancelled first.
		  boolean shouldClose = data.getBoolean("close");  
		  if (shouldClose) {
			  if(null!=mc){
				  mc.cancel();
			  }
			  close();
		  }
	   }
  }

	
}
