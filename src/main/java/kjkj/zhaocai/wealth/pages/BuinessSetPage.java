/*
 * Lets the user set a six-digit payment password, entered twice. The two text watchers keep the
 * commit button enabled only while both entries match. A click first asks the server whether the
 * session is still logged in. Only on a logged-in answer does setPswdtask post the password. Each
 * response carries a "safejson" field that SafeEncode decodes before it is parsed. The static
 * paypswd fields, written by editableButtonStatus, are what the save request sends.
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置界面
 */
public class BuinessSetPage extends PageSingle {
	private SpecialEdit paypswd_agin_edit;
	private SpecialEdit paypswd_edit;
	private static String paypswd;
	private static String paypswd_agin;
	
	private TextView messagePassword;
	private Button commit_pswd_btn;
	private LoadingDialog  loadDialog;

	/**
	 * Stays -1 unless the opener passed an "index" extra; a successful save sends this value
	 * through getPageAgent().sendMessage before closing.
	 */
	int mainIndex = -1;
	
	@Override
	public void onBuild() {
		super.onBuild();
		setContentView(R.layout.buiness_set_page);
		loadDialog  = new LoadingDialog(this);
		Bundle extras = getExtras();
		if (extras != null) {
			if (extras.containsKey("index")) {
				mainIndex = extras.getInt("index");
			}
		}
		final ImageView appBack = (ImageView) findViewById(R.id.appBack);
		commit_pswd_btn = (Button) findViewById(R.id.commit_set_paypswd_btn);
		messagePassword = (TextView) findViewById(R.id.messagePassword);
		appBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		commit_pswd_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The keyboard is hidden before the loading dialog appears, so it does not stay
				// open over it.
				hideInputMethod();
				requestIslogin();
			}
		});
		paypswd_edit = (SpecialEdit) findViewById(R.id.set_pswd_edit);
		paypswd_agin_edit = (SpecialEdit) findViewById(R.id.set_agin_pswd_edit);

		paypswd_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any edit clears the mismatch message; editableButtonStatus sets it again only if
				// both entries are still six characters and differ.
				messagePassword.setText("");
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				editableButtonStatus();
			}
		});
		paypswd_agin_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				messagePassword.setText("");
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				editableButtonStatus();
			}
		});
		hideInputOnEnter(paypswd_agin_edit);
	}

	/**
	 * Only the commit button's id is handled; any other view passed in is ignored.
	 */
	private void isEditable(View v, boolean status) {
		switch (v.getId()) {
		case R.id.commit_set_paypswd_btn:
			commit_pswd_btn.setEnabled(status);
			break;
		}
	}

	/**
	 * This is the first of two requests. If no user data exists, it sends empty userid and token
	 * strings. Both callbacks go to onIsLoginResult, with null standing for a network failure.
	 */
	private void requestIslogin(){
		loadDialog.show();
		JSONObject obj = new JSONObject();
		App app = (App) this.getApplication();
		UserData user = app.getUserData();
		try {
			obj.put("userid", user == null ? "" : user
					.getUserId());
			obj.put("token", user == null ? "" : user
					.getUserToken());
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpRequest.getInstance().executePost(true, "https://service.example/xinbanceshibaofu/cheakon.php", obj,
				new HttpRequest.ResultListener() {

		@Override
		public void onRightResult(String response) {
			onIsLoginResult(response);
		}

		@Override
		public void onErrorResult(String errorMsg) {
			onIsLoginResult(null);
		}
		});
	}
	/**
	 * A parsed loginornot of 0 opens the login page and 1 continues to the save request. Any other
	 * value toasts message, which is still "" when parsing succeeded (for example, loginornot 2
	 * gives an empty toast).
	 */
	public void onIsLoginResult(String response) {
		loadDialog.hide();
		LoginStatus loginStatus = null;
		String message = "";
		try {
			// A null response makes this constructor throw, so a network error reaches the catch.
			// There, message becomes network_falied for null and json_falied for a body that did
			// not parse.
			JSONObject json = new JSONObject(response);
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
			loginStatus = new LoginStatus(loginornot, phoneornot, safecodeornot,
					idcardornot, haverightornot, balancemyzhaocai, balancebank);
			App app = (App) this.getApplication();
			// The parsed status is stored in App before branching.
			app.setLoginStatus(loginStatus);
		} catch (Exception e) {
			e.printStackTrace();
			message = getResources().getString(response==null?R.string.network_falied:R.string.json_falied);
		}
		if (loginStatus != null && loginStatus.getLoginornot() == 0) {
			doToast("登录过期您需要重新登录");
			PageIntent intent = new PageIntent(this, LoginPage.class);
			startPagement(intent);
		} else if (loginStatus != null && loginStatus.getLoginornot() == 1) {
			setPswdtask();
		} else {
			doToast(message);
		}
	}
	/**
	 * The user data is read without a null check; the method is only reached after the server
	 * reported loginornot 1. paypswd is the last text captured by editableButtonStatus.
	 */
	private void setPswdtask() {
		loadDialog.show();
		JSONObject params = new JSONObject();
		App app = (App) this.getApplication();
		UserData user = app.getUserData();
		try {
			params.put("userid", user.getUserId());
			params.put("token", user.getUserToken());
			params.put("zhifumima", paypswd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpRequest.getInstance().executePost(true, "https://xinban.service.example/index.php?m=newwuyimember&a=setzhifupasswordonly", params,
				new HttpRequest.ResultListener() {

					@Override
					public void onRightResult(String response) {
						onSetpaypswdResult(response);
					}

					@Override
					public void onErrorResult(String errorMsg) {
						onSetpaypswdResult(null);
					}

				});
	}
	/**
	 * statu starts at -1 and changes only if parsing succeeds, so any network or parse failure
	 * takes the else branch and toasts message.
	 */
	public void onSetpaypswdResult(String response) {
		loadDialog.hide();
		int statu = -1;
		String message;
		try {
			JSONObject jsonObj = new JSONObject(response);
			String safejson = (String) jsonObj.get("safejson");
			safejson = SafeEncode.decodeZhaocai(safejson);
			JSONObject json = new JSONObject(safejson);
			statu = JSONUtils.getJSONInt(json, "statu");
			message = JSONUtils.getJSONString(json, "reason");
		} catch (Exception e) {
			e.printStackTrace();
			message = getResources().getString(response==null?R.string.network_falied:R.string.json_falied);
		}
		if (statu == 0) {
			doToast("设置交易密码成功");
			App app = (App) this.getApplication();
			UserData user=app.getUserData();
			// The updated user is written back through app.setUserToken so the stored user data
			// records that a payment password exists.
			user.setHaveornot(1);
			app.setUserToken(user);
			Bundle data = new Bundle();
			data.putBoolean("success", true);
			// The opener receives RESULT_OK with "success" set to true.
			setResult(RESULT_OK, data);
			if(mainIndex != -1){
				getPageAgent().sendMessage(mainIndex);
			}
			close();
		} else {
			doToast(message);
		}
	}
	/**
	 * The button state is recomputed from the current text on every edit. "123456" twice enables
	 * it. "123456" and "123457" show the mismatch text and disable it. "12345" in either field
	 * disables it without a message.
	 */
	private void editableButtonStatus() {
		paypswd = paypswd_edit.getText().toString();
		paypswd_agin = paypswd_agin_edit.getText().toString();
		if (paypswd.length() == 6 && paypswd_agin.length() == 6
				&& paypswd_agin.equals(paypswd)) {
			isEditable(commit_pswd_btn, true);
		} else if (paypswd.length() == 6 && paypswd_agin.length() == 6
				&& !paypswd_agin.equals(paypswd)) {
			messagePassword.setText("两次密码输入不一致");
			isEditable(commit_pswd_btn, false);
		} else{
			if(paypswd.length() != 6 || paypswd_agin.length() != 6)
			isEditable(commit_pswd_btn, false);
		}
	}

}
