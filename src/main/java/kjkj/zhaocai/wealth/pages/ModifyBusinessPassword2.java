/*
 * Runs the second step: the user types a new six-character password twice, and the commit button
 * is enabled only when both entries are six characters and equal. Commit repeats the login check
 * used by step one, and only a logged-in reply lets alterTwoStep post paypswd as zhifumima. On a
 * success reply the page toasts, returns RESULT_OK with close set to true, and closes, which lets
 * the calling page close as well. The title depends on the isforget extra, and the static paypswd
 * fields carry the latest field text from the watchers to the request.
 */
package kjkj.zhaocai.wealth.pages;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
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

public class ModifyBusinessPassword2 extends PageSingle {
	private Button commit_alter_btn;
	private SpecialEdit pswd_edit;
	private SpecialEdit pswd_agin_edit;
	/**
	 * Latest text of the two new-password fields, refreshed by commitAlterBtnStatus; paypswd is
	 * the value alterTwoStep sends.
	 */
	private static String paypswd;
	private static String paypswd_agin;
	TextView messageText = null;
	private LoadingDialog loadDialog;
	@Override
	public void onBuild() {
		super.onBuild();
		setContentView(R.layout.modify_buiness_password2);
		loadDialog = new LoadingDialog(this);
		TextView appTitle = (TextView) findViewById(R.id.appTitle);
		// Requires an extras bundle; ModifyBusinessPassword passes isforget 0, and values other
		// than 0 and 1 keep the layout's own title.
		Bundle data = getExtras();
		if (0==data.getInt("isforget")){
			appTitle.setText("修改交易密码");
		}else if(1==data.getInt("isforget")){
			appTitle.setText("重置交易密码");
		}
		ImageView appBack = (ImageView) findViewById(R.id.appBack);
		appBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideInputMethod();
				close();
			}
		});
		 
		commit_alter_btn = (Button) findViewById(R.id.commit_alter_btn);
		pswd_edit = (SpecialEdit) findViewById(R.id.set_pswd_edit);
		messageText = (TextView) findViewById(R.id.messageText);
		pswd_agin_edit = (SpecialEdit) findViewById(R.id.set_agin_pswd_edit);
		commit_alter_btn.setOnClickListener(new View.OnClickListener() {

			@Override 
			public void onClick(View v) {
				hideInputMethod();
				requestIslogin();
			}
		});

		pswd_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Clears any mismatch warning on each edit; afterTextChanged then re-evaluates and
				// may set it again.
				messageText.setText("");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				commitAlterBtnStatus();
			}
		});

		pswd_agin_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				messageText.setText("");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				commitAlterBtnStatus();
			}
		});

		hideInputOnEnter(pswd_agin_edit);
	}
	
	/**
	 * Only the commit button is handled; other ids are ignored.
	 */
	private void isEditable(View v, boolean status) {
		switch (v.getId()) {
		case R.id.commit_alter_btn:
			commit_alter_btn.setEnabled(status);
			break;
		default:
			break;
		}
	}
	/**
	 * 
	 * 是否登录验证
	 */
	private void requestIslogin() {
		loadDialog.show();
		JSONObject obj = new JSONObject();
		App app = (App) getApplication();
		UserData user = app.getUserData();
		try {
			// Same login check as step one: missing user data sends empty strings.
			obj.put("userid", user == null ? "" : user.getUserId());
			obj.put("token", user == null ? "" : user.getUserToken());
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpRequest.getInstance().executePost(true,
				"https://www.example/xinbanceshibaofu/cheakon.php", obj,
				new HttpRequest.ResultListener() {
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
		LoginStatus loginStatus = null;
		String message = "";
		try {
			// All seven fields must be present and numeric after the safejson decode; otherwise
			// loginStatus stays null and the parse or network message is shown.
			JSONObject json = new JSONObject(JSONUtils.removeBOM(response));
			String safejson = (String) json.get("safejson");
			safejson = SafeEncode.decodeZhaocai(safejson);
			JSONObject json1 = new JSONObject(safejson);
			int loginornot = json1.getInt("loginornot");
			int phoneornot = json1.getInt("phoneornot");
			int safecodeornot = json1.getInt("safecodeornot");
			int idcardornot = json1.getInt("idcardornot");
			int haverightornot = json1.getInt("haverightornot");
			double balancemyzhaocai = json1.getDouble("balancemyzhaocai");
			int balancebank = json1.getInt("balancebank");
			loginStatus  = new LoginStatus(loginornot,phoneornot,safecodeornot,idcardornot, haverightornot,balancemyzhaocai,balancebank);
		} catch (Exception e) {
			e.printStackTrace();
		      message = getResources().getString(response == null ? R.string.network_falied : R.string.json_falied);
		}
         // loginornot 0 opens LoginPage and 1 continues to alterTwoStep; anything else toasts
         // message, which is empty unless parsing failed.
         if(loginStatus!=null&&loginStatus.getLoginornot()==0){
        	 doToast("登录过期您需要重新登录");
			 PageIntent intent = new PageIntent(this, LoginPage.class);
			 startPagement(intent);
         }else if(loginStatus!=null&&loginStatus.getLoginornot()==1){
        	 alterTwoStep();
         }else{
        	 doToast(message);   
         }
	}
	
	private void alterTwoStep(){
		loadDialog.show();
		JSONObject obj = new JSONObject();
		App app = (App) getApplication();
		UserData user = app.getUserData();
		try {
			obj.put("userid", user.getUserId());
			obj.put("token", user.getUserToken());  
			// Sends paypswd as last captured by the watchers; the commit button is enabled only
			// once both fields hold the same six characters.
			obj.put("zhifumima", paypswd);
		} catch (Exception e) { 
			e.printStackTrace();
		}
		HttpRequest
				.getInstance().executePost(true,"https://api.example/index.php?m=newmember&a=changezhifupassword2",obj , new HttpRequest.ResultListener() {
					public void onRightResult(String response) {
						onAlterTwoPayResult(response);
					}
					
					public void onErrorResult(String errorMsg) {
						onAlterTwoPayResult(null);
					}
				});
	}
	
	public void onAlterTwoPayResult(String response) {
		loadDialog.hide();
		int statu = -1;
		String message="";
		try {
			JSONObject json1 = new JSONObject(response);
			String  safejson = (String) json1.get("safejson");
			safejson = SafeEncode.decodeZhaocai(safejson);
			JSONObject json = new JSONObject(safejson);
			// statu stays -1 if the reply or the decoded safejson cannot be parsed, so the last
			// branch shows the failure message.
			statu = JSONUtils.getJSONInt(json, "statu");
			message = JSONUtils.getJSONString(json, "reason");
		} catch (Exception e) {
			e.printStackTrace();
			message = getResources().getString(response == null ? R.string.network_falied : R.string.json_falied);
		}
		
		if(0==statu){
			doToast("修改成功");
			// close set to true tells ModifyBusinessPassword.onPagementResult to cancel its
			// countdown and close too, so the user returns past both steps.
			Bundle data =new Bundle();
			data.putBoolean("close", true);
			setResult(RESULT_OK, data);
			close();
		 }else if(1==statu){
			doToast("验证失败"); 
		 }else if(2==statu){
			doToast("没有权限，请重新登录"); 
		 }else{
			 doToast(message);
		 }
	}
	
	/**
	 * The three branches cover every case, so each call sets the button. Example: 123456 and
	 * 123456 enable it; 123456 and 123457 disable it and show the mismatch text; 12345 with
	 * anything disables it without a warning.
	 */
	private void commitAlterBtnStatus() {
		paypswd = pswd_edit.getText().toString();
		paypswd_agin = pswd_agin_edit.getText().toString();
		if (paypswd.length() == 6 &&paypswd_agin.length() == 6 &&paypswd_agin.equals(paypswd)) {
			isEditable(commit_alter_btn, true);
		}else if (paypswd.length() == 6 &&paypswd_agin.length() == 6 &&!paypswd_agin.equals(paypswd)) {
			messageText.setText("两次密码输入不一致");
			isEditable(commit_alter_btn, false);
		}else if (paypswd.length() != 6 || paypswd_agin.length() != 6) {
			isEditable(commit_alter_btn, false);
		}
	}

	
}
