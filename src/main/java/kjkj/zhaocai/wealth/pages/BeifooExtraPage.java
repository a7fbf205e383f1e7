/*
 * Collects the bank-card details needed to pay the order passed in as "dingdanhao", then hands
 * them to BeifooSendCodePage. onBuild wires the views and starts getBeifuInfomation. Its reply
 * goes to onResultInfo, which fills the read-only name and ID-number fields and the bank list in
 * mBanklist; initBank turns that list into the picker that sets bankdata. The next-step click
 * validates the inputs and starts the send-code page for a result. onPagementResult closes this
 * page, passing the child's bundle on, when that page reports close, while the text watchers and
 * the focus listener keep hint labels and clear buttons in step with the edit boxes.
 */
package kjkj.zhaocai.wealth.pages;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kjkj.zhaocai.wealth.App;
import kjkj.zhaocai.wealth.PageIntent;
import kjkj.zhaocai.wealth.PageSingle;
import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.UserData;
import kjkj.zhaocai.wealth.dialog.ListPickDialog;
import kjkj.zhaocai.wealth.dialog.LoadingDialog;
import kjkj.zhaocai.wealth.object.HttpRequest;
import kjkj.zhaocai.wealth.object.SafeEncode;
import kjkj.zhaocai.wealth.utils.JSONUtils;
import kjkj.zhaocai.wealth.utils.RegHelper;

import org.json.JSONObject;

public class BeifooExtraPage extends PageSingle implements View.OnClickListener, View.OnFocusChangeListener {
	private EditText username_edit;// 姓名
	private EditText idcard_edit;// 身份证号
	private EditText bankcard_edit;// 银行卡号
	private EditText phone_edit;// 预留手机号
	private TextView username_hint;
	private TextView idcard_hint;
	private TextView bankcard_hint;
	private TextView bank_hint;
	private TextView phone_hint;
	/**
	 * Order number from the opening extras; it is sent with the info request and forwarded to the
	 * next page.
	 */
	private String dingdanhao = "";
	private String name = "";
	private String idcard = "";
	private String bankname = "";
	private String bankcode="";
	private String bank_idcard = "";
	private String phone_number = "";
	/**
	 * The amount and insure value come from the extras; this page only forwards them.
	 */
	private String chongzhi_jine;
	private int insure;
	private TextView bank_name_text;
	private FrameLayout select_bank_fl;
	private LoadingDialog blockDialog;// 加载框
	private Button delete_bankcard;// 删除银行卡button
	private Button delete_phone;// 删除预留手机号
	private Button next_step_btn;// 下一步
	private ListPickDialog bankdialog;
	/**
	 * Last bank chosen in the picker; it stays null until the user picks one, which the next-step
	 * check treats as no bank chosen.
	 */
	private ListPickDialog.Pickdata bankdata = null;
	/**
	 * Request code that onPagementResult matches to recognise the send-code page's result.
	 */
	public static final int REQUEST_CODE_BEIFOO = 100;

	/**
	 * Banks from the server reply, filled in onResultInfo and copied into the picker by initBank;
	 * entries are only ever appended.
	 */
	List<Bank> mBanklist = new ArrayList<Bank>();

	/**
	 * Key/name pair for one bank from the "bankcardlist" object: id holds the JSON key and name
	 * holds its string value.
	 */
	class Bank {
		private String id;
		private String name;

		public Bank(String id, String name) {
			this.id = id;
			this.name = name;
		}

		public String getId() {
			return id;
		}

		public void setString(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
		
	}

	@Override
	public void onBuild() {
		super.onBuild();

		setContentView(R.layout.beifoo_extra_page);
		blockDialog = new LoadingDialog(this);
		// The extras must carry "dingdanhao", "chongzhi_jine" and "insure"; a missing int reads as
		// 0 and a missing string as null.
		dingdanhao = getExtras().getString("dingdanhao");
		chongzhi_jine = getExtras().getString("chongzhi_jine");
		insure=getExtras().getInt("insure");
		ImageView appBack = (ImageView) findViewById(R.id.appBack);
		username_edit = (EditText) findViewById(R.id.username_edit);
		username_hint = (TextView) findViewById(R.id.username_hint);
		idcard_edit = (EditText) findViewById(R.id.idcard_edit);
		idcard_hint = (TextView) findViewById(R.id.idcard_hint);
		bankcard_edit = (EditText) findViewById(R.id.bankcard_edit);
		bankcard_hint = (TextView) findViewById(R.id.bankcard_hint);
		delete_bankcard = (Button) findViewById(R.id.delete_bankcard);
		bank_name_text = (TextView) findViewById(R.id.bank_name_text);
		bank_hint = (TextView) findViewById(R.id.bank_hint);
		select_bank_fl = (FrameLayout) findViewById(R.id.select_bank_fl);
		phone_edit = (EditText) findViewById(R.id.phone_edit);
		phone_hint = (TextView) findViewById(R.id.phone_hint);
		delete_phone = (Button) findViewById(R.id.delete_phone);
		next_step_btn = (Button) findViewById(R.id.next_step_btn);
		
	

		appBack.setOnClickListener(this);
		// The hint labels for card and phone reappear whenever the box is blank after trimming.
		setPrompetForEdit(bankcard_edit, bankcard_hint);
		setPrompetForEdit(phone_edit, phone_hint);
		

		delete_bankcard.setOnClickListener(this);
		delete_phone.setOnClickListener(this);
		select_bank_fl.setOnClickListener(this);
		next_step_btn.setOnClickListener(this);
		

		setButtonEdit(bankcard_edit, delete_bankcard);
		setButtonEdit(phone_edit, delete_phone);
		// Name and ID number are not user-editable; they are filled only from the server reply in
		// onResultInfo.
		username_edit.setEnabled(false);
		idcard_edit.setEnabled(false);
		// The focus listener hides a clear button when its box loses focus, which the
		// setButtonEdit watchers cannot do because they react only to edits.
		bankcard_edit.setOnFocusChangeListener(this);
		phone_edit.setOnFocusChangeListener(this);

		bankdialog = new ListPickDialog(this);
		// Picking an item stores it in bankdata and shows its name; its code later becomes the
		// bankcode sent onward.
		bankdialog.setOnItemChangeListener(new ListPickDialog.OnItemChangeListener() {
			@Override
			public void onPickChange(ListPickDialog.Pickdata data) {
				bankdata = data;
				bank_name_text.setText(data.name);
			}
		});
		// Called last, so the dialog and views used by onResultInfo already exist.
		getBeifuInfomation();
	}

	/**
	 * 获取贝付信息
	 */
	private void getBeifuInfomation() {
		// The loading dialog stays up until onResultInfo hides it. Both callbacks route there, the
		// error one with null.
		blockDialog.show();
		JSONObject obj = new JSONObject();
		App app = (App) getApplication();
		UserData userData = app.getUserData();
		try {
			obj.put("uid", userData.getUserId());
			obj.put("dingdanhao",dingdanhao);
		} catch (Exception e) {
			// A failure while building the body is only logged, so the request is still sent with
			// whatever was put.
			e.printStackTrace();
		}
		HttpRequest.getInstance().executePost(true, "http://api.example//index.php?m=Beifu&a=BindBank", obj,
				new HttpRequest.ResultListener() {
					@Override
					public void onRightResult(String response) {
						onResultInfo(response);
					}

					@Override
					public void onErrorResult(String errorMsg) {
						onResultInfo(null);
					}
				});
	}

	/**
	 * The reply is an object whose "safejson" string SafeEncode.decodeZhaocai decodes into a
	 * second JSON object. That object holds real_name, cert_no, card_bind_mobile_phone_no and the
	 * bankcardlist object. A missing key or a parse failure jumps to the catch, shows a failure
	 * toast and leaves the form unfilled.
	 */
	private void onResultInfo(String response) {
		blockDialog.hide();

		String realname = "";
		// This local shadows the idcard field, which is set only from the edit box on the
		// next-step click.
		String idcard = "";
		String bank_phone = "";
		JSONObject banklistObj = new JSONObject();
		JSONObject json = new JSONObject();
		try {
			JSONObject jsonObj = new JSONObject(JSONUtils.removeBOM(response));
			String destStr = jsonObj.getString("safejson");
			String decoded = SafeEncode.decodeZhaocai(destStr);
			json = new JSONObject(decoded);
			realname = json.getString("real_name");
			idcard = json.getString("cert_no");
			bank_phone = json.getString("card_bind_mobile_phone_no");
			
			banklistObj = json.getJSONObject("bankcardlist");
			// Each key of bankcardlist becomes one Bank; for example {"a":"X","b":"Y"} adds two
			// entries, with ids a and b.
			Iterator<String> it = banklistObj.keys();
			while (it.hasNext()) {
				String key = it.next();
				mBanklist.add(new Bank(key, banklistObj.getString(key)));
			}
		} catch (Exception e) {
			e.printStackTrace();
			doToast("获取信息失败，请稍后重试");
			return;
		}
		if (response != null) {
			
			username_edit.setText(realname);
			// These hints are hidden here because these two boxes have no text watcher to hide
			// them.
			username_hint.setVisibility(View.GONE);
			
			idcard_edit.setText(idcard);
			idcard_hint.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View v) {
		PageIntent intent;
		Bundle extras;
		switch (v.getId()) {
		case R.id.appBack:
			close();
			break;

		case R.id.delete_bankcard:
			bankcard_edit.setText("");
			break;

		case R.id.select_bank_fl:
			// The hint stays invisible once the picker is opened, even if nothing is picked.
			bank_hint.setVisibility(View.INVISIBLE);
			initBank();
			break;

		// Reads every field and checks them in a fixed order, stopping at the first failure with a
		// toast, so each tap shows at most one message.
		case R.id.next_step_btn:
			name = username_edit.getText().toString();
			idcard = idcard_edit.getText().toString();
			bankname = bankdata == null ? "" : bankdata.name;
			bankcode = bankdata == null ? "" : bankdata.code;
			bank_idcard = bankcard_edit.getText().toString();
			phone_number = phone_edit.getText().toString();

			if (name.equals("")) {
				doToast("请输入姓名");
				return;
			} else if (name.length() < 2 || name.length() >= 15) {
				doToast("请输入正确姓名");
				return;
			}

			if (idcard.equals("")) {
				doToast("请输入证件号");
				return;
			}

			// Both name and code come from bankdata, so with no pick both are empty.
			if (bankname.equals("") || bankcode.equals("")) {
				doToast("请选择银行");
				return;
			}

			if (bank_idcard.equals("")) {
				doToast("请输入银行卡号");
				return;
			}

			if (phone_number.equals("")) {
				doToast("请输入手机号");
				return;
			} else if (!RegHelper.isMobileNO(phone_number)) {
				doToast("手机号格式不正确");
				return;
			}
			// RegHelper.IDCardValidate returns an empty string for an acceptable ID and a message
			// otherwise; an exception from it ends the tap without any toast.
			try {
                if (!RegHelper.IDCardValidate(idcard).equals("")) {
                	doToast("身份证号码格式不正确，请重新输入");
    				return; 
    			}
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

			intent = new PageIntent(this, BeifooSendCodePage.class);
			extras = new Bundle();
			// These keys must match those read in BeifooSendCodePage.onBuild.
			extras.putString("username", name);
			extras.putString("idcard", idcard);
			extras.putString("bankcard", bank_idcard);
			extras.putString("bankcode", bankcode);
			extras.putString("bankname", bankname);
			extras.putString("phone", phone_number);
			extras.putString("dingdanhao", dingdanhao);
			extras.putString("chongzhi_jine", chongzhi_jine);
			extras.putInt("insure" , insure);
			intent.setExtras(extras);
			// Started for a result so that a finished payment can close this page too, through
			// onPagementResult.
			startPagementForResult(intent, REQUEST_CODE_BEIFOO);
			break;

		case R.id.delete_name:
			username_edit.setText("");
			break;

		case R.id.delete_idcard:
			idcard_edit.setText("");
			break;

		case R.id.delete_phone:
			phone_edit.setText("");
			break;

		default:
			break;
		}
	}

	/**
	 * 显示银行类型列表
	 * 
	 */
	void initBank() {
		// Rebuilds the picker list from mBanklist on every open, passing each Bank's id and name
		// to Pickdata; with no banks loaded, the dialog opens empty.
		int length = mBanklist.size();
		List<ListPickDialog.Pickdata> list_bank = new ArrayList<ListPickDialog.Pickdata>();
		for (int i = 0; i < length; i++) {
			ListPickDialog.Pickdata bank = new ListPickDialog.Pickdata(mBanklist.get(i).getId(), mBanklist.get(i).getName());
			list_bank.add(bank);
		}
	
		bankdialog.setDatalist(list_bank);
		bankdialog.show();
	}

	/**
	 * 删除按钮功能
	 * 
	 * @param edit
	 * @param button
	 */
	public void setButtonEdit(final EditText edit, final Button button) {
		// Shows the clear button while the box holds non-blank text and hides it otherwise;
		// whitespace-only text counts as blank.
		edit.addTextChangedListener(new TextWatcher() {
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
				if (s.toString().trim().equals("")) {
					button.setVisibility(View.GONE);
				} else {
					button.setVisibility(View.VISIBLE);
				}
			}
		});

	}

	@Override
	public void onFocusChange(View v, boolean hasfocus) {
		switch (v.getId()) {
		case R.id.bankcard_edit:
			// Unlike the watcher, this tests the untrimmed text, so a box holding only spaces
			// shows its clear button on focus.
			if (hasfocus && !bankcard_edit.getText().toString().equals("")) {
				delete_bankcard.setVisibility(View.VISIBLE);
			} else {
				delete_bankcard.setVisibility(View.GONE);
			}
			break;
		case R.id.phone_edit:
			if (hasfocus && !phone_edit.getText().toString().equals("")) {
				delete_phone.setVisibility(View.VISIBLE);
			} else {
				delete_phone.setVisibility(View.GONE);
			}
			break;
		}
	}

	@Override
	public void onPagementResult(int requestCode, int resultCode, Bundle data) {

		// Only a RESULT_OK reply to REQUEST_CODE_BEIFOO with close set true closes this page. The
		// child's bundle, including zhifuResult, is passed up unchanged as this page's result.
		if (requestCode == REQUEST_CODE_BEIFOO && resultCode == Activity.RESULT_OK
				&& data != null) {
			boolean close = data.getBoolean("close");
			if (close) {
				setResult(Activity.RESULT_OK, data);
				close();
			}
		}
	}

	/**
	 * The hint label is visible while the box's trimmed text is empty and hidden otherwise, the
	 * same logic as in BeifooSendCodePage.
	 */
	public void setPrompetForEdit(final EditText edit, final TextView text) {
		edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().trim().equals("")) {
					text.setVisibility(View.VISIBLE);
				} else {
					text.setVisibility(View.GONE);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

		});
	}
}
