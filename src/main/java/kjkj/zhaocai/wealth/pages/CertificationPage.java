/*
 * Collects a real name and an ID card number, checks them locally, and submits them for identity
 * confirmation. The text watchers enable sureButton through commitSetButtonStaus. When a field
 * loses focus, onFocusChange puts a format message in messageText. A click runs a login check
 * first, and only a logged-in answer leads to setPayPswdTask, which posts the name and card
 * number. On success it updates the stored user name, marks the card as confirmed in App's
 * LoginStatus, and closes.
 */
package kjkj.zhaocai.wealth.pages;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.ParseException;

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
import kjkj.zhaocai.wealth.utils.RegHelper;

import org.json.JSONObject;

/**
 * 认证界面
 *
 */
public class CertificationPage extends PageSingle implements View.OnFocusChangeListener{

	private ImageView appBack = null;
	private EditText realName = null;
	private EditText idcardCode = null;
	private TextView messageText = null;
	private Button sureButton = null;
	/**
	 * These static fields are written by commitSetButtonStaus and onFocusChange. setPayPswdTask
	 * sends them and onAuthorResult stores username, so the request carries the text from the last
	 * edit or focus change.
	 */
	private static String username;
	private static String idcard;
	LoadingDialog  loadDialog = null;
	@Override
	public void onBuild() {
		super.onBuild();
		setContentView(R.layout.certification_page);
		loadDialog  = new LoadingDialog(this);
		appBack = (ImageView) findViewById(R.id.appBack);
		appBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		realName = (EditText) findViewById(R.id.realName);
		messageText = (TextView) findViewById(R.id.messageText);
		idcardCode = (EditText) findViewById(R.id.idcardCode);
		sureButton = (Button) findViewById(R.id.sureButton);
		sureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestIslogin();
			}
		});
		hideInputOnEnter(idcardCode);
		realName.setOnFocusChangeListener(this);
		idcardCode.setOnFocusChangeListener(this);
		realName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The name is filtered through RegHelper.StringFilter. If filtering changed it,
				// setText fires this watcher again with the filtered text, which then equals its
				// own filter result and stops. setSelection keeps the cursor at the end after a
				// replacement.
				String editable = realName.getText().toString();
				String str = RegHelper.StringFilter(editable);
				if (!editable.equals(str)) {
					realName.setText(str);
				}
				realName.setSelection(realName.length());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// commitSetButtonStaus declares ParseException, so each watcher catches it and
				// leaves the button state unchanged when it is thrown.
				try {
					commitSetButtonStaus();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		idcardCode.addTextChangedListener(new TextWatcher() {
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
				try {
					commitSetButtonStaus();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * The button is enabled only when both fields are non-empty, the name passes checkNameChese
	 * with 2 to 8 characters, and IDCardValidate returns "", which this code treats as valid. For
	 * example, a one-character name disables the button whatever the card number is.
	 */
	private void commitSetButtonStaus() throws ParseException {
		username = realName.getText().toString();
		idcard = idcardCode.getText().toString();
		if (username == null || username.equals("")
				|| idcard == null || idcard.equals("")) {
			isClickAble(sureButton, false);
		} else {
			boolean isCommitBtn = true;
			if (!RegHelper.checkNameChese(username) || username.length() < 2
					|| username.length() > 8) {
				isCommitBtn = false;
			}
			if (!RegHelper.IDCardValidate(idcard).equals("")) {
				isCommitBtn = false;
			}
			isClickAble(sureButton, isCommitBtn);
		}
	}
	private void isClickAble(View v, boolean status) {
		switch (v.getId()) {
		case R.id.sureButton:
			if (status) {
				sureButton.setEnabled(status);
			} else {
				sureButton.setEnabled(status);
			}
			break;
		}
	}
	/**
	 * This sends the same login check as the payment-password page, with empty userid and token
	 * when no user data exists. Both callbacks funnel into onIsLoginResult, with null marking a
	 * network error.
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
	 * This decodes "safejson" and branches on loginornot: 0 sends the user to the login page, and
	 * 1 submits the identity. Unlike the payment-password page, the parsed status is not stored in
	 * App here. Parse failures toast network_falied for a null response and json_falied otherwise.
	 */
	public void onIsLoginResult(String response) {
		loadDialog.hide();
		LoginStatus loginStatus = null;
		String message = "";
		try {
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
		} catch (Exception e) {
			e.printStackTrace();
			message = getResources().getString(response==null?R.string.network_falied:R.string.json_falied);
		}
		if (loginStatus != null && loginStatus.getLoginornot() == 0) {
			doToast("登录过期您需要重新登录");
			PageIntent intent = new PageIntent(this, LoginPage.class);
			startPagement(intent);
		} else if (loginStatus != null && loginStatus.getLoginornot() == 1) {
			setPayPswdTask();
		} else {
			doToast(message);
		}
	}
	/**
	 * This runs only after a loginornot of 1. It posts userid, token, idcard and name, with user
	 * data read without a null check. The result is handled by onAuthorResult.
	 */
	private void setPayPswdTask() {
		loadDialog.show();
		JSONObject obj = new JSONObject();
		App app = (App) this.getApplication();
		UserData user = app.getUserData();
		try {
			obj.put("userid", user.getUserId());
			obj.put("token", user.getUserToken());
			obj.put("idcard", idcard);
			obj.put("name", username);
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpRequest.getInstance().executePost(true, "https://xinban.service.example/index.php?m=newwuyimember&a=idcardconfirm", obj,
				new HttpRequest.ResultListener() {
					@Override
					public void onRightResult(String response) {
						onAuthorResult(response);
					}
					@Override
					public void onErrorResult(String errorMsg) {
						onAuthorResult(null);
					}
				});
	}
	/**
	 * statu defaults to -1, so only a decoded statu of 0 counts as success. Anything else toasts
	 * either the server's "reason" or the network or parse message.
	 */
	public void onAuthorResult(String response) {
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
			doToast("认证成功");
			App app = (App) this.getApplication();
			UserData userdata = app.getUserData();
			// The confirmed name replaces the stored user name, then the user data is saved back
			// through setUserToken.
			userdata.setUserName(username);
			app.setUserToken(userdata);
		
			// The LoginStatus kept in App is updated in place and stored again, so it shows the
			// card as confirmed without another login check.
			LoginStatus loginStatus = app.getLoginStatus();
			loginStatus.setIdcardornot(1);
			app.setLoginStatus(loginStatus);
			close();
		} else {
			doToast(message);
		}
	}
	/**
	 * This only reacts when a field loses focus, and it ignores empty fields. Each branch clears
	 * messageText only when it holds that field's own error. So a valid name typed after an
	 * invalid card number does not erase the card-number message.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.realName:
			if (!hasFocus) {
				username = realName.getText().toString();
				if (!username.equals("")) {
					if (!RegHelper.checkNameChese(username)
							|| username.length() < 2 || username.length() > 8) {
						messageText.setText("请输入正确的格式");
					} else if (messageText.getText().toString().equals("请输入正确的格式")) {
						messageText.setText("");
					}
				}
			}
			break;
		case R.id.idcardCode:
			if (!hasFocus) {
				idcard = idcardCode.getText().toString();
				if (!idcard.equals("")) {
					// The call sits in a try because IDCardValidate can throw; when it does,
					// messageText is left unchanged.
					try {
						if (!RegHelper.IDCardValidate(idcard).equals("")) {
							messageText.setText("身份证号码格式不正确，请重新输入");
						} else if (messageText.getText().toString().equals("身份证号码格式不正确，请重新输入")) {
							messageText.setText("");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			break;
		}
	}
	
}
