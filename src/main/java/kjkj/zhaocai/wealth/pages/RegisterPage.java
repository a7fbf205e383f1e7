/*
 * Drives a phone-number sign-up screen: it checks the number is not yet registered, requests an
 * SMS code, runs a 60-tick countdown on the code button, validates the form and posts the
 * registration. A valid tap on the code button first asks for a suggested invite code. Then, only
 * while both messageTask and messageTimer are null, it chains verifyPhone, verifyResult,
 * getCodeMessage and onMessageResult, whose success starts a SecondCounter that calls
 * updateSecondLable once a second. Those two fields are the shared guard against duplicate SMS
 * sends, and onClose cancels whichever is live. The confirm button runs startRegister, whose reply
 * goes to registerResult; each network callback funnels into one result method, with null meaning
 * a transport error.
 */
package kjkj.zhaocai.wealth.pages;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import kjkj.zhaocai.wealth.App;
import kjkj.zhaocai.wealth.PageIntent;
import kjkj.zhaocai.wealth.PageSingle;
import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.UserData;
import kjkj.zhaocai.wealth.dialog.LoadingDialog;
import kjkj.zhaocai.wealth.dialog.RedEnvelopeDialog;
import kjkj.zhaocai.wealth.object.HttpRequest;
import kjkj.zhaocai.wealth.object.HttpSubtask;
import kjkj.zhaocai.wealth.object.SafeEncode;
import kjkj.zhaocai.wealth.utils.RegHelper;

import org.json.JSONObject;

public class RegisterPage extends PageSingle {

	/**
	 * Pending SMS-code request; set in getCodeMessage and cleared as soon as onMessageResult runs,
	 * so non-null means a send is in flight.
	 */
	HttpSubtask messageTask;
	/**
	 * Countdown timer created only after the server accepts an SMS send; nulled when the count
	 * reaches zero or the page closes.
	 */
	Timer messageTimer;
	/**
	 * Bound to the looper of the thread that constructs the page; SecondCounter posts through it
	 * so the button is updated off the Timer thread.
	 */
	Handler timerHandler = new Handler();
	
	EditText phoneEdit = null;
	EditText codeEdit = null;
	Button codeBttn = null;
	EditText pwd1Edit = null;
	EditText pw2Edit = null;
	LinearLayout inviteYes = null;
	LinearLayout inviteNo = null;
	EditText inviteEdit = null;
	ImageView agreeImage = null;
	TextView agreeText = null;
	Button confirmBttn;
	
	LoadingDialog loadDialog;
	boolean confir = false;
	/**
	 * Last invite code parsed by onInviteResult; empty until such a reply arrives, and copied back
	 * into the field whenever the 'yes' option is tapped.
	 */
	String invite_code = "";
	
	@Override
	public void onBuild() {
		super.onBuild();
		
		setContentView(R.layout.register_page);
		loadDialog = new LoadingDialog(RegisterPage.this);
		
		ImageView appBack = (ImageView)findViewById(R.id.appBack);
		appBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { close(); }
		});
		
		phoneEdit = (EditText)findViewById(R.id.phoneEdit);
		codeEdit = (EditText)findViewById(R.id.codeEdit);
		codeBttn = (Button)findViewById(R.id.codeBttn);
		pwd1Edit = (EditText)findViewById(R.id.pwd1Edit);
		pw2Edit = (EditText)findViewById(R.id.pw2Edit);
		inviteYes = (LinearLayout)findViewById(R.id.inviteYes);
		inviteNo = (LinearLayout)findViewById(R.id.inviteNo);
		inviteEdit = (EditText)findViewById(R.id.inviteEdit);
		agreeImage = (ImageView)findViewById(R.id.agreeImage);
		agreeText = (TextView)findViewById(R.id.agreeText);
		confirmBttn = (Button)findViewById(R.id.confirmBttn);
		
		phoneEdit.addTextChangedListener(new TextWatcher() {				
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}				
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}				
			@Override
			public void afterTextChanged(Editable s) {
				String phone = s.toString().trim();
				// Only an exact 11-character trimmed value enables the code button; any other
				// length greys it out and disables it. Full format checking still happens on click
				// through RegHelper.
				if(phone.length()==11) {
					codeBttn.setBackgroundResource(R.color.page_title_bg);
					codeBttn.setEnabled(true);
					hideInputMethod();
				} else {
					codeBttn.setBackgroundResource(R.color.colorababab);
					codeBttn.setEnabled(false);
				}
			}
		});
		
		codeBttn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				final String phone = phoneEdit.getText().toString().trim();
				if (TextUtils.isEmpty(phone)) {
					doToast("请填写手机号");
				}
				else if (!RegHelper.isMobileNO(phone)) {
					doToast("手机号格式不正确");
				}
				else {
					// The invite lookup runs on every valid tap, even while an SMS send or
					// countdown is active; only the verify chain below is skipped then.
					getInviteCode(phone);
					if(messageTask==null&&messageTimer==null) {
						verifyPhone(phone);
					}
				}
			}
		});

		confirmBttn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				startRegister();
			}
		});
				
		// 'Yes' is the default, so startRegister demands an invite code unless the user switches
		// to 'no'.
		inviteYes.setSelected(true);
		inviteYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inviteYes.setSelected(true);
				inviteNo.setSelected(false);
				inviteEdit.setVisibility(View.VISIBLE);
				// Overwrites whatever was typed before switching away with the cached invite_code.
				inviteEdit.setText(invite_code);
			}
		});
		
		inviteNo.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				inviteNo.setSelected(true);
				inviteYes.setSelected(false);
				inviteEdit.setVisibility(View.GONE);
			}
		});
		
		agreeImage.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				agreeImage.setSelected(!agreeImage.isSelected());
			}
		});
		// The span covers the whole title string, so every character of it acts as a link opening
		// the agreement in WebViewPage with sharing turned off.
		SpannableString spStr = new SpannableString("《招财服务协议书》");
		spStr.setSpan(new ClickableSpan(){
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(0xffe85551);
				ds.setUnderlineText(false); 
			}
			@Override
			public void onClick(View widget) {
				PageIntent intent = new PageIntent(RegisterPage.this, WebViewPage.class);
				Bundle bundle = new Bundle();
				bundle.putString("title", "《招财服务协议书》");
				bundle.putString("url", "http://api.service.example//index.php?m=Newthirdtwo&a=zhaocaiProtocol");
				bundle.putBoolean("isShare", false);
				intent.setExtras(bundle);
				startPagement(intent);
			}
		}, 0, "《招财服务协议书》".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		// A transparent highlight stops a coloured block flashing on tap; LinkMovementMethod below
		// is what lets the ClickableSpan receive clicks at all.
		agreeText.setHighlightColor(Color.TRANSPARENT);
		agreeText.append("我已阅读并同意");
		agreeText.append(spStr);
		agreeText.setMovementMethod(LinkMovementMethod.getInstance());
	}
		
	@Override
	public void onClose() {
		
		// Both are cancelled so no countdown tick or SMS reply is handled for a closed page.
		if(messageTimer!=null) {
			messageTimer.cancel();
			messageTimer = null;
		}
		if(messageTask!=null) {
			messageTask.cancle();
			messageTask = null;
		}
	}
	
	public void verifyPhone(final String phone) {
		
		JSONObject json = new JSONObject();
		try {
			json.put("phoneorusername", phone);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Disabling the button is what blocks a second verify while this request is pending, since
		// neither guard field is set yet.
		codeBttn.setEnabled(false);
		codeBttn.setText("正在获取");
		HttpRequest.getInstance().executePost(true, "https://api.service.example/index.php?m=newmember&a=verify", json, new HttpRequest.ResultListener() {			
			@Override
			public void onRightResult(String result) {
				verifyResult(result, phone);
			}			
			@Override
			public void onErrorResult(String result) {
				verifyResult(null, phone);
			}
		});
	}

	public void verifyResult(String result, String phone) {
		
		boolean success = false;
		boolean isCanUse = false;
		try {
			// A null result makes this constructor throw, leaving success false; the final toast
			// then tells a network failure from a malformed reply by checking result for null.
			JSONObject json = new JSONObject(result);
			String safeString = json.getString("safejson");
			safeString = SafeEncode.decodeZhaocai(safeString);
			JSONObject safeJson = new JSONObject(safeString);
			// The string "0" means the number is free; any other value, such as "1", resets the
			// button and shows the already-registered toast.
			isCanUse = safeJson.getString("haveornot").equals("0");
			success = true;
		} catch (Exception e) { e.printStackTrace(); }
		
		if(success) {
			if(isCanUse) {
				// The button stays disabled with its in-progress text until onMessageResult either
				// starts the countdown or resets it.
				getCodeMessage(phone);				
			} else {
				codeBttn.setBackgroundResource(R.color.page_title_bg);
				codeBttn.setEnabled(true);
				codeBttn.setText("获取验证码");				
				doToast("您所输入的手机号已被注册");
			}	
		} else {
			codeBttn.setBackgroundResource(R.color.page_title_bg);
			codeBttn.setEnabled(true);
			codeBttn.setText("获取验证码");
			doToast(result==null?"网络连接失败":"服务器接口错误");
		}
	}
	
	public void getCodeMessage(final String phone) {
		
		JSONObject json = new JSONObject();
		try {
			json.put("phonenumber", phone);
			json.put("nowaction", "zhuce");
		} catch (Exception e) {
			e.printStackTrace();
		}
		messageTask = HttpRequest.getInstance().executePost(false, "https://api.service.example/index.php?m=Interfacemember&a=resband1", json, new HttpRequest.ResultListener(){
			@Override
			public void onRightResult(String result) {
				onMessageResult(result);
			}
			
			@Override
			public void onErrorResult(String errMsg) {
				onMessageResult(null);
			}
		});
	}
	
	public void onMessageResult(String result) {
		boolean success;
		String reason;
		try {
			// Cleared before parsing can throw, so even a failed send lets the next tap pass the
			// guard.
			messageTask = null;
			JSONObject json = new JSONObject(result);
			// Here 'statu' is compared as the string "0", while registerResult reads it as an int;
			// a missing 'reason' key throws and turns even a success into the generic retry
			// message.
			success = json.getString("statu").equals("0");
			reason = json.getString("reason");
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
			reason = "获取认证码失败请重试";
		}
		
		if(success) {
			messageTimer = new Timer();
			// First tick after one second, then one each second.
			messageTimer.schedule(new SecondCounter(), 1000, 1000);	
		} else {
			codeBttn.setBackgroundResource(R.color.page_title_bg);
			codeBttn.setEnabled(true);
			codeBttn.setText("获取验证码");			
			doToast(reason);
		}
	}
	
	public void updateSecondLable(int sec) {
		
		// At zero the button is restored and the timer cancelled and nulled, which reopens the
		// guard in the code-button handler; other ticks keep the grey background and show the
		// remaining seconds, such as "59s".
		if(sec == 0) {
			codeBttn.setBackgroundResource(R.color.page_title_bg);
			codeBttn.setEnabled(true);
			codeBttn.setText("获取验证码");		
			messageTimer.cancel();
			messageTimer = null;
		} else {
			codeBttn.setBackgroundResource(R.color.colorababab);
			codeBttn.setText(sec+"s");
		}
	}
	
	public void startRegister() {
		
		String phone = phoneEdit.getText().toString().trim();
		String code = codeEdit.getText().toString().trim();
		String pwd1 = pwd1Edit.getText().toString().trim();
		String pwd2 = pw2Edit.getText().toString().trim();
		String invite = inviteEdit.getText().toString().trim();
		
		// Checks run in this order and only the first failing one shows a toast, so the agreement
		// tick is demanded before any field is looked at.
		if(!agreeImage.isSelected()) {
			doToast("请阅读并同意《招财服务协议书》");
		}
		else if (TextUtils.isEmpty(phone)) {
			doToast("请填写手机号");
		}
		else if (!RegHelper.isMobileNO(phone)) {
			doToast("手机号格式不正确");
		}
		else if(TextUtils.isEmpty(code)) {
			doToast("请填写短信认证码");
		}
		else if(code.length()!=6) {
			doToast("请填写完整短信认证码");
		}
		else if(TextUtils.isEmpty(pwd1)) {
			doToast("请设置登录密码");
		}
		else if (pwd1.length()<6) {
			doToast("请输入 6-16位数字、字母组合登录密码");
		}
		else if(TextUtils.isEmpty(pwd2)) {
			doToast("请填写确认密码");
		}
		else if (pwd2.length()<6) {
			doToast("请输入 6-16位数字、字母组合确认密码");
		}
		else if(!pwd1.equals(pwd2)) {
			// On mismatch both password fields are wiped so the user retypes them together.
			doToast("两次密码输入不一致");
			pwd1Edit.setText("");
			pw2Edit.setText("");
		}
		else if(inviteYes.isSelected()&&invite.length()==0) {
			doToast("请填写邀请码");
		}
		else {
			loadDialog.show();
			// Credentials are stored on App before the request; registerResult resets them to null
			// and an empty string if registration fails.
			App app = (App)getApplication();
			app.setLoginID(phone);
			app.setLoginPassword(pwd2);
			JSONObject json = new JSONObject();
			try {
				json.put("phonenumber", phone);
				json.put("password", pwd1);
				json.put("identifycode", code);
				json.put("fromtitle", "");
				json.put("devicetoken", app.getDeviceToken());
				json.put("theway",getChannelCode());
				// The typed invite is sent only while 'yes' is selected; otherwise referee is
				// empty even if text remains in the hidden field.
				json.put("referee",inviteYes.isSelected()?invite:"");
			} catch (Exception e) {
				e.printStackTrace();
			}
			HttpRequest.getInstance().executePost(true, "https://api.service.example//index.php?m=newwuyimember&a=newtanchuangreg", json, new HttpRequest.ResultListener() {			
				@Override
				public void onRightResult(String result) {
					registerResult(result);
				}			
				@Override
				public void onErrorResult(String result) {
					registerResult(null);
				}
			});
		}
	}
	/**
	 * Reply values kept on the page; they are written only from a successful reply.
	 */
	int showitornot;
	String boxtitle;
	String ruletitle;
	String rulecontent;
	public void registerResult(String result) {
		
		loadDialog.hide();

		boolean success = false;
		String message = "";
		String Showtext = "";
		UserData userData = null;
		try {
			JSONObject json = new JSONObject(result);
			String safeString = (String)json.get("safejson");
			safeString = SafeEncode.decodeZhaocai(safeString);
			JSONObject safeJson = new JSONObject(safeString);
			// Every key read after a zero status must be present; if any get call throws, the
			// catch turns the whole reply into a failure with the parse-error string, even though
			// the status was zero.
			success = safeJson.getInt("statu") == 0;
			if(success) {
				String memberid = safeJson.getString("memberid");
				String token = safeJson.getString("token");
				String username = safeJson.getString("username");
				String picurl = safeJson.getString("picurl");
				String phonenumber = safeJson.getString("phonenumber");
				userData = new UserData(memberid, token, username, 0, "",
						"", "", picurl, phonenumber, phonenumber, "", -1, -1);
				
				showitornot = safeJson.getInt("showitornot");
				boxtitle = safeJson.getString("boxtitle");
				ruletitle = safeJson.getString("ruletitle");
				rulecontent = safeJson.getString("rulecontent");
				Showtext = safeJson.getString("Showtext");
				
			} else {
				message = safeJson.getString("reason");
			}
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
			// A null result means the request itself failed, so the network string is chosen;
			// otherwise the reply could not be parsed.
			message = getResources().getString(result==null?R.string.network_falied:R.string.json_falied);
		}
		App app = (App)getApplication();
		if(success) {
			app.setUserToken(userData);
			closePosh();
			// A non-zero showitornot flags the main group with 1 and opens RedEnvelopeDialog with
			// showitornot and Showtext; zero opens nothing further.
			if(showitornot!=0){
				app.setMainGroupChanged(1);
				PageIntent intent = new PageIntent(this,RedEnvelopeDialog.class);
				Bundle bundle = new Bundle();
				bundle.putInt("showitornot",showitornot);
				bundle.putString("Showtext", Showtext);
				intent.setExtras(bundle);
				startPagement(intent);
			}
		} else {
			app.setLoginID(null);
			app.setLoginPassword("");
			doToast(message);
		}
	}
	
	public void getInviteCode(String phone) {
		
		JSONObject json = new JSONObject();
		try { 
			json.put("phone", phone); 
		} catch (Exception e1) { 
			e1.printStackTrace(); 
		}
		HttpRequest.getInstance().executePost(true, "https://api.service.example//index.php?m=Newthirdtwo&a=getInviteCode", json, new HttpRequest.ResultListener(){			
			@Override
			public void onRightResult(String result) {
				onInviteResult(result);
			}		
			@Override
			public void onErrorResult(String errMsg) {
				onInviteResult(null);
			}
		});
	}
	
	public void onInviteResult(String result) {
		
		// Stays -1 unless parsing reaches the error_code read, so any transport or parse failure
		// leaves the field untouched.
		int error_code = -1;
		try {
			JSONObject json = new JSONObject(result);
			String safeString = (String)json.get("safejson");
			safeString = SafeEncode.decodeZhaocai(safeString);
			JSONObject safeJson = new JSONObject(safeString);
			error_code = safeJson.getInt("error_code");
			// The value is discarded, but a missing 'message' key still throws and keeps
			// invite_code from being updated.
			safeJson.getString("message");
			invite_code = safeJson.getString("invite_code");
		} catch (Exception e) { 
			e.printStackTrace(); 
		}		
		// The field is filled only when error_code is 0 and 'yes' is still chosen; invite_code is
		// cached even for a non-zero code, so a later tap on 'yes' shows it.
		if(error_code==0&&inviteYes.isSelected()) {
			inviteEdit.setText(invite_code);
		}
	}
	
	public String getChannelCode() {
		String code = getMetaData("CHANNEL");
		// Falls back to "17" when the manifest has no CHANNEL meta-data or it cannot be read.
		if (code == null) {
			code = "17";
		}
		return code;
	}
	
	private String getMetaData(String key) {
		try {
			ApplicationInfo appInfo = getActivity().getPackageManager()
					.getApplicationInfo(getActivity().getPackageName(), PackageManager.GET_META_DATA);
			// metaData is null when the manifest declares none; the resulting exception is caught
			// and null returned, just as for a missing key.
			Object code = appInfo.metaData.get(key);
			if (code != null) {
				return code.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	// Counts down from 60 seconds on the main thread
	class SecondCounter extends TimerTask {
		/**
		 * Pre-decremented on the handler's thread, so the label shows 59s down to 1s and the 60th
		 * tick, about a minute in, reaches 0 and stops the timer.
		 */
		int count = 60;
		@Override
		public void run() {
			timerHandler.post(new Runnable() {		
				@Override
				public void run() {
					updateSecondLable(--count);
				}
			});
		}	
	}
}
