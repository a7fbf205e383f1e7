/*
 * Runs the second step of a card payment: it shows the card chosen on BeifooExtraPage, requests an
 * SMS code for it, then submits that code to pay. onBuild reads the card and order data from the
 * extras. The send-code button calls sendCodeTask, and its reply in onSendCodeResult sets success
 * and starts the MyCount resend countdown. The pay button is enabled only while a code is typed
 * and the agreement box is ticked, and it pays only after a successful code request, through
 * goZhifuTask and onZhifuResult. A successful payment shows a dialog whose button returns
 * RESULT_OK with close set, which makes the calling page close as well.
 */
package kjkj.zhaocai.wealth.pages;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import kjkj.zhaocai.wealth.App;
import kjkj.zhaocai.wealth.PageIntent;
import kjkj.zhaocai.wealth.PageSingle;
import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.UserData;
import kjkj.zhaocai.wealth.dialog.AlertDialog;
import kjkj.zhaocai.wealth.dialog.LoadingDialog;
import kjkj.zhaocai.wealth.object.HttpRequest;
import kjkj.zhaocai.wealth.object.SafeEncode;
import kjkj.zhaocai.wealth.utils.JSONUtils;
import kjkj.zhaocai.wealth.utils.RegHelper;
import kjkj.zhaocai.wealth.widget.CircleImage;

import org.json.JSONException;
import org.json.JSONObject;

public class BeifooSendCodePage extends PageSingle
	implements View.OnClickListener{
	private TextView beifoo_proto;
	private TextView bankcard_weihao_tv;
	private TextView bankname_tv;//银行卡名字
	private TextView code_hint;
	private TextView sendcode_result_tv;//发送成功提示信息
	private TextView zhifu_fail_tv;//支付错误信息
	private Button send_code_btn;
	private Button commit_pay_btn;
	/**
	 * Resend countdown, created on the first successful code request and reused afterwards;
	 * onClose cancels it.
	 */
	private MyCount mc;
	private LoadingDialog blockDialog;// 加载框
	private EditText code_edit;
		
	//创建一个弹框
	private AlertDialog alertDialog;
	private CheckBox is_agree_proto;//是否同意协议
	private int insure;

	private CircleImage bank_icon;
	private String name = "";
	private String bankname = "";
	private String idcard = "";
	private String bank_idcard = "";
	private String bankcode="";
	private String chongzhi_jine;
		
	private String phone_number = "";
	private String dingdanhao="";
	private String code = "";
	/**
	 * True only after the last code request returned result "T"; the pay click does nothing while
	 * it is false.
	 */
	private boolean success=false;
	/**
	 * Outcome of the last payment reply; it is returned to the caller as "zhifuResult".
	 */
	private boolean zhifuResult = false;//支付成功与否
	
	@Override
	public void onBuild() {
		super.onBuild();
		setContentView(R.layout.beifoo_sendcode_page);
		blockDialog = new LoadingDialog(this);
		alertDialog = new AlertDialog(getActivity());
		// These extras keys mirror those BeifooExtraPage puts before starting this page.
		name = getExtras().getString("username");
		bankname = getExtras().getString("bankname");
		idcard = getExtras().getString("idcard");
		bank_idcard = getExtras().getString("bankcard");
		bankcode = getExtras().getString("bankcode");
		phone_number = getExtras().getString("phone");
		dingdanhao=getExtras().getString("dingdanhao");
		chongzhi_jine = getExtras().getString("chongzhi_jine");
		insure=getExtras().getInt("insure");
		
		ImageView appBack = (ImageView) findViewById(R.id.appBack);
		
		sendcode_result_tv = (TextView) findViewById(R.id.sendsuccess_tv);
		zhifu_fail_tv = (TextView) findViewById(R.id.zhifu_fail_tv);
		code_edit = (EditText) findViewById(R.id.code_edit);
		code_hint = (TextView) findViewById(R.id.code_hint);
		send_code_btn = (Button) findViewById(R.id.sendcode_btn);
		is_agree_proto = (CheckBox) findViewById(R.id.protoCheck);
		beifoo_proto = (TextView) findViewById(R.id.beifoo_proto);
		commit_pay_btn = (Button) findViewById(R.id.zhifu_btn);
		bankname_tv = (TextView) findViewById(R.id.bank_name_tv);
		bankcard_weihao_tv = (TextView) findViewById(R.id.bankcard_weihao_tv);
		bank_icon=(CircleImage)findViewById(R.id.yinhang_icon);


		bankname_tv.setText(bankname);
		// Shows only the card's last four characters; for example, "6222000011112222" gives
		// "2222". The card number needs at least four characters for this substring.
		String lastFour=bank_idcard.substring(bank_idcard.length() - 4, bank_idcard.length());
		bankcard_weihao_tv.setText(lastFour);	
		// RegHelper.BankImage chooses the icon resource from the bank name.
		bank_icon.setBackgroundResource(RegHelper.BankImage(bankname));
		

		appBack.setOnClickListener(this);
		setPrompetForEdit(code_edit, code_hint);


		// This listener and the text watcher below apply the same rule, so the pay button is
		// enabled only with a ticked box and a non-empty code, whichever input changed last.
		is_agree_proto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if (isChecked && !code_edit.getText().toString().equals("")){
					commit_pay_btn.setEnabled(true);
				} else {
					commit_pay_btn.setEnabled(false);
				}
			}
		});
		code_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!code_edit.getText().toString().equals("") && is_agree_proto.isChecked()){
					commit_pay_btn.setEnabled(true);
				} else {
					commit_pay_btn.setEnabled(false);
				}
			}
		});


		send_code_btn.setOnClickListener(this);
		beifoo_proto.setOnClickListener(this);
		commit_pay_btn.setOnClickListener(this);


	}

	/**
	 *  向服务器发送请求，得到手机验证码
	 */
	private void sendCodeTask(){
		// Posts the user id with order number, amount, holder name, ID number, card number, bank
		// code and reserved phone. Both callbacks go to onSendCodeResult, the error one with null,
		// and that method hides the loading dialog.
		blockDialog.show();
		JSONObject obj = new JSONObject();
		App app = (App) getApplication();
		UserData userData = app.getUserData();
		try {
			obj.put("uid", userData.getUserId());
			obj.put("out_trade_no", dingdanhao);
			obj.put("amount", chongzhi_jine);
			obj.put("real_name", name);
			obj.put("cert_no", idcard);
			obj.put("card_no", bank_idcard);
			obj.put("bank_code", bankcode);
			obj.put("card_bind_mobile_phone_no", phone_number);
			} catch (Exception e) {
			e.printStackTrace();
		}
		HttpRequest.getInstance().executePost(true, "https://api.example//index.php?m=Beifu&a=Codeissued", obj,
				new HttpRequest.ResultListener() {
					@Override
					public void onRightResult(String response) {
						onSendCodeResult(response);
					}

					@Override
					public void onErrorResult(String errorMsg) {
						onSendCodeResult(null);
					}
				});
	}
	
	private void onSendCodeResult(String response){
		blockDialog.hide();
		String message = "";
		try {
			JSONObject jsonObj = new JSONObject(JSONUtils.removeBOM(response));
			String destStr = (String) jsonObj.get("safejson");
			String decoded = SafeEncode.decodeZhaocai(destStr);
			JSONObject safeJson = new JSONObject(decoded);
			// Only the literal "T" counts as success; otherwise the server's error_message is
			// shown. A parse failure forces success to false and leaves the message empty.
			success = safeJson.getString("result").equals("T");
			if (!success){
				message =  safeJson.getString("error_message");
			}
		} catch (Exception e) {
			success = false;
			e.printStackTrace();
		}
		if(response != null){
			//根据success值显示手机验证码信息或错误信息
			if (success){
				sendcode_result_tv.setVisibility(View.VISIBLE);
				zhifu_fail_tv.setVisibility(View.INVISIBLE);
				// Masks the middle of an 11-digit phone number, so "13812345678" becomes
				// "138****5678"; this needs at least 11 characters.
				String subStr = phone_number.substring(0, 3) + "****" + phone_number.substring(7, 11);//手机号
				sendcode_result_tv.setText(String.format(getResources().getString(R.string.send_code_hint), subStr));
				// The timer is built once and started again on each successful request.
				if (mc == null){
					mc = new MyCount(60000, 1000);
				}
				mc.start();
			} else {
				sendcode_result_tv.setVisibility(View.INVISIBLE);
				zhifu_fail_tv.setVisibility(View.VISIBLE);
				zhifu_fail_tv.setText(message);
			}
			
		} else {
			doToast("网络连接失败");
		}
	}
	
	@Override
	public void onClick(View v) {
		PageIntent intent;
		Bundle extras;
		switch(v.getId()){
			case R.id.appBack:
				close();
				break;
			case R.id.sendcode_btn://发送验证码
				sendCodeTask();
				break;
			case R.id.beifoo_proto://贝付协议
				intent = new PageIntent(this, WebViewPage.class);
				extras = new Bundle();
				extras.putString("url", "http://api.example//beifu.html");
				extras.putString("title", "贝付支付协议");
				extras.putBoolean("isShare", false);
				intent.setExtras(extras);
				startPagement(intent);
				break;
			case R.id.zhifu_btn:
				code = code_edit.getText().toString();
				// The pay click needs a successful code request and a non-empty code; otherwise
				// the tap is silently ignored.
				if(success && !code.equals("")){
					goZhifuTask();
				}
				break;
		}
	}

	/**
	 * 向服务器发送支付请求
	 */
	private void goZhifuTask(){
		// Sends only insure and the typed code as dynamic_code; the reply goes to onZhifuResult,
		// which hides the loading dialog.
		blockDialog.show();
		JSONObject safeJson = new JSONObject();
		try {
			safeJson.put("insure", insure);
			safeJson.put("dynamic_code", code);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		HttpRequest.getInstance().executePost(true, "https://api.example//index.php?m=Beifu&a=payorder", safeJson,
				new HttpRequest.ResultListener() {
					@Override
					public void onRightResult(String response) {
						onZhifuResult(response);
					}

					@Override
					public void onErrorResult(String errorMsg) {
						onZhifuResult(null);
					}
				});
	}
	
	private void onZhifuResult(String response){
		blockDialog.hide();
		JSONObject json = new JSONObject();
		String message = "";
		try {
			JSONObject jsonObj = new JSONObject(JSONUtils.removeBOM(response));
			String destStr = (String) jsonObj.get("safejson");
			String decoded = SafeEncode.decodeZhaocai(destStr);
			json = new JSONObject(decoded);
			// Result "T" means paid; a failure reply supplies error_message for the error label.
			zhifuResult = json.getString("result").equals("T");
			if (!zhifuResult){
				message = json.getString("error_message");
			}
		} catch (Exception e) {
			// On a parse failure zhifuResult keeps its previous value, and this message is shown
			// when that value is false.
			message = "支付结果未知，请稍后查询";
			e.printStackTrace();
		}
		if(response != null){
			//根据zhifuResult值显示支付成功弹框或错误信息
			if(zhifuResult){
				alertSuccess("支付成功", "确定");
			}else{
				sendcode_result_tv.setVisibility(View.INVISIBLE);
				zhifu_fail_tv.setVisibility(View.VISIBLE);
				zhifu_fail_tv.setText(message);
			}
			
		} else {
			doToast("网络连接失败");
		}
	}
	
	/**
	 * 支付成功弹框
	 * @param msg
	 * @param button
	 */
	public void alertSuccess(String msg, String button) {
		// The button returns RESULT_OK with close true and the payment outcome, then closes.
		// BeifooExtraPage.onPagementResult sees close and closes itself with the same bundle.
		alertDialog.setMessage(msg);
		alertDialog.show();
		alertDialog.setButtonListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			
				alertDialog.dismiss();
				Bundle bundle = new Bundle();
				bundle.putBoolean("close", true);
				bundle.putBoolean("zhifuResult", zhifuResult);
				setResult(Activity.RESULT_OK, bundle);
				BeifooSendCodePage.this.close();
			}
		});
	}
	
	
	@Override
	public void onClose() {
		// Stops the countdown so that no later tick touches the send button after the page closes.
		if (mc != null) {
			mc.cancel();
		}
	}

	/**
	 *  输入框为空时显示提示文字
	 * @param edit
	 * @param text
	 */
	public void setPrompetForEdit(final EditText edit, final TextView text) {
		// Uses the trimmed text, so a box holding only spaces still shows the hint.
		edit.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().trim().equals("")) {
					text.setVisibility(View.VISIBLE);
				} else {
					text.setVisibility(View.GONE);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s,
										  int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s,
									  int start, int before, int count) {


			}

		});
	}
	
	/**
	 * 验证码重发倒计时
	 */
	class MyCount extends CountDownTimer{

		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		/**
		 * When the countdown ends, re-enables the send button with the resend label and the
		 * title-bar colour.
		 */
		@Override
		public void onFinish() {
			send_code_btn.setEnabled(true);
			send_code_btn.setText("重发");
			send_code_btn.setBackgroundResource(R.color.page_title_bg);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			send_code_btn.setEnabled(false);
			send_code_btn.setBackgroundResource(R.color.colorababab);
			send_code_btn.setText(millisUntilFinished/1000+"s");
		}
	}
}
