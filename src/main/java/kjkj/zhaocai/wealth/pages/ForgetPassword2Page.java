/*
 * Second step of password recovery: the page takes the phone number passed in by the first step
 * and asks for the new password twice. The commit button is enabled only while both fields hold at
 * least 6 characters. On commit, both fields are checked for length 6–16 and for equality before
 * phone and password are posted. The response's "safejson" field is decoded and its "statu"
 * decides the outcome. Only on 0 does the page return a result of true and close, which also
 * closes ForgetPasswordPage.
 */
package kjkj.zhaocai.wealth.pages;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import kjkj.zhaocai.wealth.PageSingle;
import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.dialog.LoadingDialog;
import kjkj.zhaocai.wealth.object.HttpRequest;
import kjkj.zhaocai.wealth.object.SafeEncode;
import kjkj.zhaocai.wealth.utils.JSONUtils;

import org.json.JSONObject;

public class ForgetPassword2Page extends PageSingle {
	private LoadingDialog loadDialog;
	private EditText new_login_pswd_edit;
	private EditText new_login_pswd_agin_edit;
	private TextView messageText;
	private Button commit_alter_btn;
	/**
	 * Static copies of the inputs; the password fields are re-read from the edit texts before
	 * every check, so older values never drive a decision.
	 */
	private static String pswd;
	private static String pswd1;
	private static String phonenumber;
	TextView newMessage = null;

	@Override
	public void onBuild() {
		super.onBuild();
		loadDialog = new LoadingDialog(this);
		setContentView(R.layout.forget_password2_page);
		// Read from the "phone" extra that ForgetPasswordPage puts in its bundle; it is sent
		// unchanged as the request's "phone" field.
		phonenumber = this.getExtras().getString("phone");
		
		ImageView appBack = (ImageView) this.findViewById(R.id.appBack);
		appBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		new_login_pswd_edit = (EditText) this.findViewById(R.id.new_login_pswd_edit);
		new_login_pswd_agin_edit = (EditText) this.findViewById(R.id.new_login_pswd_agin_edit);
		newMessage = (TextView) this.findViewById(R.id.newMessage);
		messageText = (TextView) this.findViewById(R.id.messageText);
		commit_alter_btn = (Button) this.findViewById(R.id.commit_alter_btn);
		
		commit_alter_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alterLoginPswdTask();
			}
		});
		
		hideInputOnEnter(new_login_pswd_agin_edit);
		new_login_pswd_edit.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The hint in newMessage shows only while the first field is blank or whitespace
				// only, and any edit clears the last error shown in messageText.
				newMessage.setVisibility(s.toString().trim().equals("")?View.VISIBLE:View.GONE);
				messageText.setText("");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				pswd = new_login_pswd_edit.getText().toString();
				alterpswdBtnStatus();
			}
			
		});
		new_login_pswd_agin_edit.addTextChangedListener(new TextWatcher(){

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
				pswd1 = new_login_pswd_agin_edit.getText().toString();
				alterpswdBtnStatus();
			}
			
		});
	}
	
	/**
	 * Gating needs both fields non-empty and each at least 6 characters; for example, "abc123"
	 * with "abc12" keeps the button disabled. No upper limit is applied here, so the 16-character
	 * cap is enforced only on commit.
	 */
	private void alterpswdBtnStatus() {
		pswd = new_login_pswd_edit.getText().toString();
		pswd1 = new_login_pswd_agin_edit.getText().toString();
		if (pswd != null && !pswd.equals("") && pswd1 != null && !pswd1.equals("")) {
			boolean isCommitBtn = true;
			if (pswd.length() < 6) {
				isCommitBtn = false;
			}else if(pswd1.length() < 6){
				isCommitBtn = false;
			}
			isClickAble(commit_alter_btn, isCommitBtn);
		}else{
			isClickAble(commit_alter_btn, false);
		}
	}
	/**
	 * Only the commit button's id is handled, so a call with any other view does nothing.
	 */
	private void isClickAble(View v, boolean status) {
		switch (v.getId()) {
		case R.id.commit_alter_btn:
			commit_alter_btn.setEnabled(status);
			break;
		}
	}
	
	//修改登录密码
	private void alterLoginPswdTask() {
		// Checks run in a fixed order (first empty, first length 6–16, second empty, second
		// length, then equality), and only the first failing check's message is shown. For
		// example, "abc1234" with "abc1235" passes both length checks but gets the mismatch text
		// and sends nothing.
		pswd = new_login_pswd_edit.getText().toString();
		pswd1 = new_login_pswd_agin_edit.getText().toString();
		if (TextUtils.isEmpty(pswd)) {
			messageText.setText("请输入新的登录密码");
		}else if(pswd.length()>=6 && pswd.length()<=16){
			if (TextUtils.isEmpty(pswd1)) {
				messageText.setText("请输入新的确认登录密码");
			}else if(pswd1.length()>=6 && pswd1.length()<=16){
				if (pswd1.equals("") || pswd1.equals(pswd)) {
					//发送请求修改登录密码
					loadDialog.show();
					// The body holds only phone and new password; a failing put is printed and the
					// post still goes out.
					JSONObject obj = new JSONObject();
					try {
						obj.put("phone", phonenumber);
						obj.put("password", pswd);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Both callbacks end in onResult; errors pass null, so onResult shows the
					// network-failure string instead of the parse-failure one.
					HttpRequest.getInstance().executePost(true, "https://server.example/index.php?m=newmember&a=findbackpassword2", obj, new HttpRequest.ResultListener() {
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
				else{
					messageText.setText("两次密码输入不一致");
				}
			}else{
				messageText.setText("请输入6-16位数字、字母组合");
			}
		}else{
			messageText.setText("请输入6-16位数字、字母组合");
		}
	}
	public void onResult(String response) {
		// Hidden first so the loading dialog is dismissed on every outcome, including parse
		// failures.
		loadDialog.hide();
		int statu = -1;
		String reason; 
		String message;
		try {
			
			// The outer JSON is parsed after removing a BOM, and its "safejson" string goes
			// through SafeEncode.decodeZhaocai before being parsed again; any exception along the
			// way leaves statu at -1.
			JSONObject json1 = new JSONObject(JSONUtils.removeBOM(response));
			String safejson = (String) json1.get("safejson");
			safejson = SafeEncode.decodeZhaocai(safejson);
			JSONObject json = new JSONObject(safejson);
			
			statu = JSONUtils.getJSONInt(json, "statu");//用来判断后续操作
			reason = JSONUtils.getJSONString(json, "reason");
			message = reason;
			JSONUtils.getJSONString(json, "newpic");
			// These reads are discarded and do not affect the outcome.
			JSONUtils.getJSONInt(json, "success");
			JSONUtils.getJSONInt(json, "start");
			JSONUtils.getJSONInt(json, "haveornot");
			
		} catch (Exception e) {
			e.printStackTrace();
			// A null response, which is what the error callback passes, picks network_falied;
			// anything else that failed to parse picks json_falied.
			message = getResources().getString( response == null ? R.string.network_falied : R.string.json_falied);
		}
		// The bundle's "result" flag is what ForgetPasswordPage.onPagementResult checks before
		// closing itself, so both pages close on success.
		if(statu == 0){
			Bundle data = new Bundle();
			data.putBoolean("result", true);
			setResult(RESULT_OK, data);
			
			doToast(message);
			close();
		}else if(statu == 1){
			// Status 1 shows fixed text and ignores the server's reason.
			doToast("修改失败");
		}else{
			doToast(message);
		}
	}	
}
