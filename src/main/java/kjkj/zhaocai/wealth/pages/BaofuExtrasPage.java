/*
 * Collects a payer's name, ID number, bank, card number and phone, checks them, and then runs a
 * chain of HTTP requests that ends in the Baofoo payment SDK and a card-binding call. onBuild
 * reads the launch extras and prefills the fields, then fetches the bank list used by the picker.
 * Submit validates the input and chooses a path from isinsure: 1 goes requestDindan →
 * onOrderResult, 0 goes dingdanTask → onChongZhiResult. Both paths meet in buyStepLast →
 * onBaofuResult, which opens BaofooPayActivity. A PAY_RESULT of "1" in onActivityResult leads to
 * bindTask → onBindResult, which returns a result and closes the page. The card fields captured at
 * submit are shared by every later step, and blockDialog stays up across the chained requests
 * until a final outcome hides it.
 */
package kjkj.zhaocai.wealth.pages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baofoo.sdk.vip.BaofooPayActivity;

import java.util.ArrayList;
import java.util.List;

import kjkj.zhaocai.wealth.App;
import kjkj.zhaocai.wealth.PageSingle;
import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.UserData;
import kjkj.zhaocai.wealth.dialog.ListPickDialog;
import kjkj.zhaocai.wealth.dialog.LoadingDialog;
import kjkj.zhaocai.wealth.object.HttpRequest;
import kjkj.zhaocai.wealth.object.SafeEncode;
import kjkj.zhaocai.wealth.tools.BaoxianOrder;
import kjkj.zhaocai.wealth.utils.JSONUtils;
import kjkj.zhaocai.wealth.utils.RegHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks and focus changes for all of its own widgets, dispatching on the view id.
 */
public class BaofuExtrasPage extends PageSingle implements View.OnClickListener, View.OnFocusChangeListener {
	private EditText phonenumber_edit;
	private EditText userIdcard_edit;
	private EditText bankIdcard_edit;
	private EditText username_edit;
	private TextView bankname_tv;
	private TextView phonenumber_tv;
	private TextView userIdcard_tv;
	private TextView username_tv;
	private TextView bankIdcard_tv;
	private Button submit_btn;
	private Button delete_phone;
	private Button delete_idcard;
	private Button delete_bankcard;
	private Button delete_name;
	private FrameLayout select_bank_fl;
	/**
	 * Stays null until the user picks a bank in the dialog; submit reads its name and code, so a
	 * missing pick blocks submission.
	 */
	private ListPickDialog.Pickdata bankdata = null;
	private TextView bank_idcard_text_hint;
	private ListPickDialog bankdialog;
	LoadingDialog blockDialog;
	/**
	 * Filled by onBankListResult and turned into picker rows again each time initBank runs.
	 */
	List<Bank> mBanklist = new ArrayList<Bank>();

	/**
	 * A value of 5 means the extras carry a BaoxianOrder parcel instead of plain product and
	 * amount strings.
	 */
	private int kindid;
	private BaoxianOrder order;
	private String name = "";
	private String idcard = "";
	private String bankname = "";
	private String bankcode = ""; // 银行的银行代码
	private String bank_idcard = "";
	private String phone_number = "";
	private String content = "";
	private String productid = "";
	private String safecode = "";
	private String jine = "";
	/**
	 * Set only from a successful insurance order response, and handed back to the caller by
	 * onBindResult.
	 */
	private String orderId = "";
	private int isinsure = 0; // 0为充值 1为保险

	/**
	 * Request code that onActivityResult matches to recognise the return from BaofooPayActivity.
	 */
	public static final int REQUEST_CODE_BAOFOO_SDK = 301;
	private Bundle extraData = null;

	@Override
	public void onBuild() {
		super.onBuild();
		setContentView(R.layout.baofu_extras_page);
		blockDialog = new LoadingDialog(this);
		extraData = this.getExtras();
		// getInt yields 0 when the key is absent, so a missing kindid takes the non-insurance
		// branch.
		kindid = extraData.getInt("kindid");
		safecode = extraData.getString("safecode");
		// For insurance orders the product, amount and isinsure flag come from the parcel;
		// otherwise they come from separate extras.
		if (kindid == 5) {
			order = extraData.getParcelable("baoxianorder");
			productid = String.valueOf(order.getProductid());
			jine = order.getPrice() + "";
			isinsure = order.getIsinsure();
		} else {
			productid = extraData.getString("productid");
			jine = extraData.getString("shengou_jine");
			isinsure = extraData.getInt("isinsure");
		}
		ImageView appBack = (ImageView) findViewById(R.id.appBack);
		phonenumber_edit = (EditText) findViewById(R.id.phone_edit);
		phonenumber_tv = (TextView) findViewById(R.id.phone_hint);
		delete_phone = (Button) findViewById(R.id.delete_phone);
		userIdcard_edit = (EditText) findViewById(R.id.idcard_edit);
		userIdcard_tv = (TextView) findViewById(R.id.idcard_hint);
		delete_idcard = (Button) findViewById(R.id.delete_idcard);
		select_bank_fl = (FrameLayout) findViewById(R.id.select_bank_fl);
		username_edit = (EditText) findViewById(R.id.username_edit);
		username_tv = (TextView) findViewById(R.id.username_hint);
		delete_name = (Button) findViewById(R.id.delete_name);
		bankname_tv = (TextView) findViewById(R.id.bank_name_text);
		bankIdcard_edit = (EditText) findViewById(R.id.bankcard_edit);
		bankIdcard_tv = (TextView) findViewById(R.id.bankcard_hint);
		delete_bankcard = (Button) findViewById(R.id.delete_bankcard);
		bank_idcard_text_hint = (TextView) findViewById(R.id.bank_hint);
		submit_btn = (Button) findViewById(R.id.next_step_btn);
		// Prefills only a non-empty name. The hint is hidden by hand because the text watchers are
		// attached further down and will not react to this setText.
		if (extraData.containsKey("username") && !extraData.getString("username").equals("")) {
			name = extraData.getString("username");
			username_edit.setText(name);
			username_tv.setVisibility(View.GONE);
		}

		// The delete button is hidden here as well, since the focus and text listeners are not
		// attached yet.
		if (extraData.containsKey("id_card") && !extraData.getString("id_card").equals("")) {
			idcard = extraData.getString("id_card");
			userIdcard_edit.setText(idcard);
			userIdcard_tv.setVisibility(View.GONE);
			delete_idcard.setVisibility(View.GONE);
		}

		// A "userinfo" object inside content overrides the username and id_card extras. If
		// userinfo is not an object nothing changes, and parse errors are only logged.
		if (extraData.getString("content") != null) {
			content = extraData.getString("content");

			try {
				Object obj = new JSONObject(JSONUtils.removeBOM(content)).get("userinfo");
				if (obj instanceof JSONObject) {
					JSONObject userinfo = (JSONObject) obj;
					username_tv.setVisibility(View.GONE);
					userIdcard_tv.setVisibility(View.GONE);
					name = userinfo.getString("name");
					idcard = userinfo.getString("idcard");
					username_edit.setText(name);
					userIdcard_edit.setText(idcard);
					username_edit.setEnabled(true);
					userIdcard_edit.setEnabled(true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		// Attached after prefilling, so these watchers react only to later edits: a blank field
		// shows its hint, and a non-blank one shows its delete button.
		setPrompetForEdit(username_edit, username_tv);
		setPrompetForEdit(userIdcard_edit, userIdcard_tv);
		setPrompetForEdit(bankIdcard_edit, bankIdcard_tv);
		setPrompetForEdit(phonenumber_edit, phonenumber_tv);
		setButtonEdit(username_edit, delete_name);
		setButtonEdit(userIdcard_edit, delete_idcard);
		setButtonEdit(bankIdcard_edit, delete_bankcard);
		setButtonEdit(phonenumber_edit, delete_phone);

		username_edit.setOnFocusChangeListener(this);
		userIdcard_edit.setOnFocusChangeListener(this);
		bankIdcard_edit.setOnFocusChangeListener(this);
		phonenumber_edit.setOnFocusChangeListener(this);

		appBack.setOnClickListener(this);
		delete_name.setOnClickListener(this);
		delete_idcard.setOnClickListener(this);
		delete_bankcard.setOnClickListener(this);
		delete_phone.setOnClickListener(this);
		select_bank_fl.setOnClickListener(this);
		submit_btn.setOnClickListener(this);

		// The bank list is requested once per build; until it arrives, tapping the bank selector
		// opens nothing.
		getBankListTask();

		// 初始化银行弹窗
		bankdialog = new ListPickDialog(this);
		bankdialog.setOnItemChangeListener(new ListPickDialog.OnItemChangeListener() {

			@Override
			public void onPickChange(ListPickDialog.Pickdata data) {
				// The picked item becomes bankdata, which submit reads for both the bank name and
				// the bank code.
				bankdata = data;
				bankname_tv.setText(data.name);

			}
		});

	}

	/**
	 * Shows the loading dialog and routes both callbacks to onBankListResult, passing null when
	 * the request fails.
	 */
	private void getBankListTask() {
		blockDialog.show();
		String url = "http://api.payment.example//zunxiangbaofu/getbanks.php";
		HttpRequest.getInstance().executePost(false, url, null, new HttpRequest.ResultListener() {

			@Override
			public void onRightResult(String result) {
				onBankListResult(result);
			}

			@Override
			public void onErrorResult(String err) {
				onBankListResult(null);

			}
		});
	}

	/**
	 * A null result fails to parse inside the try and leaves the list empty. Entries that are not
	 * objects are skipped. An entry missing code or name throws and ends the loop, keeping earlier
	 * banks: with [{code,name},{name}] only the first is added.
	 */
	private void onBankListResult(String result) {
		blockDialog.hide();
		try {
			Object obj = new JSONObject(result).get("banks");
			if (obj instanceof JSONArray) {
				JSONArray array = (JSONArray) obj;
				for (int i = 0; i < array.length(); ++i) {
					obj = array.get(i);
					if (obj instanceof JSONObject) {
						JSONObject item = (JSONObject) obj;
						Bank bank = new Bank(item.getString("code"), item.getString("name"));
						mBanklist.add(bank);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only a network failure gets a toast; a malformed response is silently logged.
		if (result == null) {
			doToast("网络连接失败");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.appBack:
			close();
			break;
		case R.id.delete_name:
			username_edit.setText("");
			delete_name.setVisibility(View.INVISIBLE);
			break;
		case R.id.delete_idcard:
			userIdcard_edit.setText("");
			delete_idcard.setVisibility(View.INVISIBLE);
			break;

		case R.id.delete_bankcard:
			bankIdcard_edit.setText("");
			delete_bankcard.setVisibility(View.INVISIBLE);
			break;
		case R.id.delete_phone:
			phonenumber_edit.setText("");
			delete_phone.setVisibility(View.INVISIBLE);
			break;
		case R.id.select_bank_fl:
			// Hides the soft keyboard so it does not cover the picker dialog.
			hideInputMethod();
			bank_idcard_text_hint.setVisibility(View.INVISIBLE);
			// With an empty bank list the tap only hides the hint.
			if (mBanklist.size() != 0) {
				initBank();
			}

			break;
		case R.id.next_step_btn:
			// Copies the inputs into fields, because buyStepLast and bindTask send these values
			// later, after the edit texts may have changed.
			name = username_edit.getText().toString();
			idcard = userIdcard_edit.getText().toString();
			bankname = bankdata == null ? "" : bankdata.name;
			bankcode = bankdata == null ? "" : bankdata.code;
			bank_idcard = bankIdcard_edit.getText().toString();
			phone_number = phonenumber_edit.getText().toString();
			if (name.equals("")) {
				doToast("请输入姓名");
				return;
			}

			// Accepts names of 2 to 14 characters: a one-character name or a 15-character name is
			// rejected.
			if (name.length() < 2 || name.length() >= 15) {
				doToast("请输入正确姓名");
				return;
			}
			if (idcard.equals("")) {
				doToast("请输入证件号");
				return;
			}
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
			}
			if (!RegHelper.isMobileNO(phone_number)) {
				doToast("手机号格式不正确");
				return;
			}
			// A non-empty string from IDCardValidate counts as a failure. Any exception here,
			// including one from starting a request, is logged and submission stops.
			try {
				if (!RegHelper.IDCardValidate(idcard).equals("")) {
					doToast("身份证号码格式不正确，请重新输入");
					return;
				}
				// Picks the insurance order path for 1 and the recharge order path for 0.
				if (isinsure == 1) {
					requestDindan();
				} else if (isinsure == 0) {
					dingdanTask();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void onFocusChange(View v, boolean hasfocus) {
		switch (v.getId()) {
		case R.id.username_edit:
			if (hasfocus && !username_edit.getText().toString().equals("")) {
				delete_name.setVisibility(View.VISIBLE);
			} else {
				delete_name.setVisibility(View.GONE);
			}
			break;
		case R.id.idcard_edit:
			if (hasfocus && !userIdcard_edit.getText().toString().equals("")) {
				delete_idcard.setVisibility(View.VISIBLE);
			} else {
				delete_idcard.setVisibility(View.GONE);
			}
			break;

		case R.id.bankcard_edit:
			if (hasfocus && !bankIdcard_edit.getText().toString().equals("")) {
				delete_bankcard.setVisibility(View.VISIBLE);
			} else {
				delete_bankcard.setVisibility(View.GONE);
			}
			break;
		case R.id.phone_edit:
			if (hasfocus && !phonenumber_edit.getText().toString().equals("")) {
				delete_phone.setVisibility(View.VISIBLE);
			} else {
				delete_phone.setVisibility(View.GONE);
			}
		default:
			break;
		}

	}

	/**
	 * Uses the trimmed text, so a field holding only spaces, such as "  ", hides its button.
	 */
	public void setButtonEdit(EditText edit, final Button button) {
		edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				button.setVisibility(s.toString().trim().equals("") ? View.GONE : View.VISIBLE);
			}
		});
	}

	/**
	 * 请求订单
	 */
	private void requestDindan() {
		// Builds the insurance order from the BaoxianOrder parcel, which is only assigned when
		// kindid is 5.
		blockDialog.show();
		JSONObject obj = new JSONObject();
		App app = (App) getApplication();
		UserData user = app.getUserData();
		try {
			obj.put("userid", user.getUserId());
			obj.put("token", user.getUserToken());
			obj.put("planId", order.getProductid());
			obj.put("email", order.getEmail());
			obj.put("name", order.getName());
			obj.put("insComName", order.getInsComName());
			obj.put("Province", order.getProvince());
			obj.put("City", order.getCity());
			obj.put("discountPrice", order.getPrice()); 
			obj.put("tag", order.getTag());
			obj.put("is_me", order.getIsMe());
			if (order.getIsMe() == 0) { // 0 为给他人投保，1 为给自己投保
				// InsurePeopleId is sent only when insuring someone else.
				obj.put("InsurePeopleId", order.getInsure_peopleid());
			}
			// engname is left out of the request when it is null or empty.
			if ((order.getEngname() != null) && (!order.getEngname().equals(""))) {
				obj.put("engname", order.getEngname());
			}
			obj.put("starttime", order.getStarttime());
			obj.put("endtime", order.getEndtime());
			obj.put("buyCopies", order.getBuyCopies());
			obj.put("relation", order.getRelatioin());
			obj.put("relation_name", order.getRelation_name());
			// The pay password sent here is the safecode extra from the launch bundle.
			obj.put("PayPassWord", safecode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String url = "https://api.payment.example//index.php?m=Insure&a=InsureOrderAdd";
		HttpRequest.getInstance().executePost(false, url, obj, new HttpRequest.ResultListener() {

			@Override
			public void onRightResult(String result) {
				onOrderResult(result);
			}

			@Override
			public void onErrorResult(String err) {
				onOrderResult(null);
			}
		});
	}

	/**
	 * A null response, from a network error, fails to parse and shows the network toast. On statu
	 * 0, ZcOrderId is kept for the final result, and z_id goes on as the order number. The dialog
	 * stays visible because buyStepLast continues the chain.
	 */
	private void onOrderResult(String response) {
		JSONObject result = null;

		try {
			result = new JSONObject(response);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (result != null) {
			try {
				if (result.getInt("statu") == 0) { // 请求成功的时候
					JSONObject obj = result.getJSONObject("data");
					String z_id = obj.getString("z_id");
					orderId = obj.getString("ZcOrderId");
					buyStepLast(z_id);
				} else { // 失败
					blockDialog.hide();
					doToast(result.getString("reason"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			blockDialog.hide();
			doToast("网络连接失败");
		}

	}

	/**
	 * 提交银行卡信息，获取宝付交易号
	 */
	private void buyStepLast(String dingdanhao) {
		JSONObject obj = new JSONObject();
		App app = (App) getApplication();
		UserData user = app.getUserData();
		try {
			obj.put("userid", user.getUserId());
			obj.put("token", user.getUserToken());
			obj.put("dingdanhao", dingdanhao);
			obj.put("name", name);
			obj.put("idcard", idcard);
			obj.put("bankcode", bankcode);
			obj.put("cardno", bank_idcard);
			obj.put("mobile", phone_number);
			obj.put("isinsure", isinsure);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String url = "https://api.payment.example//zunxiangbaofu/get_trade_no.php";
		HttpRequest.getInstance().executePost(true, url, obj, new HttpRequest.ResultListener() {

			@Override
			public void onRightResult(String result) {
				onBaofuResult(result);
			}

			@Override
			public void onErrorResult(String err) {
				onBaofuResult(null);
			}
		});
	}

	/**
	 * The response must be JSON whose "safejson" string, once decoded by SafeEncode, is JSON
	 * holding error_code, reason and tradeNo. Only error_code 0 opens the SDK, with tradeNo passed
	 * as PAY_TOKEN.
	 */
	private void onBaofuResult(String response) {
		String message = "";
		String orderNo = "";
		boolean isOK = false;
		blockDialog.hide();
		try {
			String destStr = (String) new JSONObject(JSONUtils.removeBOM(response)).get("safejson");
			String str = SafeEncode.decodeZhaocai(destStr);
			JSONObject json = new JSONObject(str);
			if (json.getInt("error_code") == 0) {
				isOK = true;
			} else
				isOK = false;
			message = json.getString("reason");
			orderNo = json.optString("tradeNo");
		} catch (Exception e) {
			e.printStackTrace();
			// Tells a failed request (null) apart from a response that could not be read or
			// decoded.
			if (response == null)
				message = "网络连接失败";
			else
				message = "解析数据出错";
		}
		if (isOK) {
			Intent intent = new Intent(getActivity(), BaofooPayActivity.class);
			intent.putExtra("PAY_TOKEN", orderNo);
			intent.putExtra("PAY_BUSINESS", true);
			startActivityForResult(intent, REQUEST_CODE_BAOFOO_SDK);
		} else
			doToast(message);
	}

	// 银行弹窗
	void initBank() {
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
	 * One bank from the bank list response: id holds its "code" value and name holds its display
	 * name.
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
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_BAOFOO_SDK:
			String result = "", message = ""; // PAY_RESULT "1" means the payment succeeded
			if (data != null && data.getExtras() != null) {
				result = data.getExtras().getString("PAY_RESULT");
				message = data.getExtras().getString("PAY_MESSAGE");
			}
			if (result.equals("1")) {
				bindTask();
			}

			break;
		}
	}

	/**
	 * 绑定银行卡
	 */
	public void bindTask() {
		// Binds the same card details that were captured at submit and already sent to
		// get_trade_no.
		blockDialog.show();
		JSONObject obj = new JSONObject();
		App app = (App) getApplication();
		UserData user = app.getUserData();
		try {
			obj.put("userid", user.getUserId());
			obj.put("token", user.getUserToken());
			obj.put("name", name);
			obj.put("idcard", idcard);
			obj.put("bankcode", bankcode);
			obj.put("cardno", bank_idcard);
			obj.put("mobile", phone_number);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String url = "https://api.payment.example//zunxiangbaofu/bindbankcard.php";
		HttpRequest.getInstance().executePost(true, url, obj, new HttpRequest.ResultListener() {

			@Override
			public void onRightResult(String result) {
				onBindResult(result);
			}

			@Override
			public void onErrorResult(String err) {
				onBindResult(null);
			}
		});
	}

	/**
	 * Closes the page with RESULT_OK and close=true whatever the bind response was: success,
	 * failure or null. Parse errors are only logged.
	 */
	private void onBindResult(String result) {
		String message = "";
		blockDialog.hide();
		try {
			String destStr = (String) new JSONObject(JSONUtils.removeBOM(result)).get("safejson");
			String str = SafeEncode.decodeZhaocai(destStr);
			JSONObject json = new JSONObject(str);
			message = json.getString("message");
		} catch (Exception e) {
			e.printStackTrace();
		}
		Bundle data = new Bundle();
		data.putBoolean("close", true);
		if (isinsure == 1) {
			// orderId is only filled on the insurance path by onOrderResult, so it is returned
			// just for that path.
			data.putString("orderID", orderId); // 当为保险的时候，orderId有值
		}
		setResult(Activity.RESULT_OK, data);
		close();

	}

	/**
	 * 创建订单
	 */
	private void dingdanTask() {
		// Creates a recharge order from the product id, kindid, safecode and amount taken from the
		// launch extras.
		blockDialog.show();
		JSONObject obj = new JSONObject();
		App app = (App) getApplication();
		UserData user = app.getUserData();
		try {
			obj.put("userid", user.getUserId());
			obj.put("token", user.getUserToken());
			obj.put("productid", productid);
			obj.put("kindid", kindid);
			obj.put("safecode", safecode);
			obj.put("amount", jine);
			obj.put("tagfrom", "android");
		} catch (Exception e) {
			e.printStackTrace();
		}
		String url = "https://api.payment.example//zunxiangbaofu/createorder.php";
		HttpRequest.getInstance().executePost(true, url, obj, new HttpRequest.ResultListener() {

			@Override
			public void onRightResult(String result) {
				onChongZhiResult(result);
			}

			@Override
			public void onErrorResult(String err) {
				onChongZhiResult(null);
			}
		});
	}

	/**
	 * A decoded reason of "通过" passes dingdanhao on to buyStepLast and keeps the dialog up. Any
	 * other reason is shown as a toast. A parse failure sets the parse-error text, but a null
	 * response shows the network message instead.
	 */
	public void onChongZhiResult(String response) {
		String reason = "";
		String dingdanhao = "";
		try {
			String safejson = (String) new JSONObject(JSONUtils.removeBOM(response)).get("safejson");
			safejson = SafeEncode.decodeZhaocai(safejson);
			JSONObject json = new JSONObject(safejson);
			reason = JSONUtils.getJSONString(json, "reason"); // 返回“通过”说明可以充值，否则通不过
			dingdanhao = JSONUtils.getJSONString(json, "dingdanhao"); // 订单号，提交宝付SDK要用到
		} catch (Exception e) {
			e.printStackTrace();
			reason = "解析数据出错";
		}
		if (response != null) {
			if (reason.equals("通过")) {
				buyStepLast(dingdanhao);
			} else {
				blockDialog.hide();
				doToast(reason);
			}
		} else {
			blockDialog.hide();
			doToast("网络连接失败");
		}
	}

	/**
	 * Puts the caret after the last character; for example, text of length 5 gets selection 5.
	 */
	public void setEditTextCursorLocation(EditText editText) {
		CharSequence text = editText.getText();
		if (text instanceof Spannable) {

			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}
	}

	public static String filterChinese(String chin) {
		String chinese = "[\\u4e00-\\u9fa5]";
		chin = chin.replaceAll(chinese, "");
		return chin;
	}

	/**
	 * Removes ASCII letters only, so "ab12" becomes "12".
	 */
	public static String filterAlphabet(String alph) {
		String alphabet = "[A-Za-z]"; // 去除字母
		alph = alph.replaceAll(alphabet, "");
		return alph;
	}

	public void setPrompetForEdit(final EditText edit, final TextView text) {
		edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The hint is the reverse of the delete button: it is visible only while the
				// trimmed text is empty.
				text.setVisibility(s.toString().trim().equals("") ? View.VISIBLE : View.GONE);
			}
		});
	}

}
