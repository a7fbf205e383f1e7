/*
 * Lets the user bind a bank card to the signed-in account. As soon as the page is built, it posts
 * the user id and token and shows the holder's name and ID number that come back. The user picks a
 * bank from a dialog and types a card number. Pressing next checks both and posts them with the
 * account credentials. A blocking loading dialog is shown during each request and hidden when the
 * response handler runs, and the page closes only when the second request reports status 0.
 */
package kjkj.zhaocai.wealth.pages;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kjkj.zhaocai.wealth.App;
import kjkj.zhaocai.wealth.PageSingle;
import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.UserData;
import kjkj.zhaocai.wealth.dialog.ListPickDialog;
import kjkj.zhaocai.wealth.dialog.ListPickDialog.Pickdata;
import kjkj.zhaocai.wealth.dialog.LoadingDialog;
import kjkj.zhaocai.wealth.object.HttpRequest;
import kjkj.zhaocai.wealth.object.SafeEncode;
import kjkj.zhaocai.wealth.utils.JSONUtils;
import kjkj.zhaocai.wealth.utils.RegHelper;

import org.json.JSONObject;

public class AddBankCardpage extends PageSingle implements View.OnClickListener,
		View.OnFocusChangeListener {

	/**
	 * Modal loading dialog, shown before each POST and hidden first thing in each result handler.
	 */
	private LoadingDialog blockDialog;

	private EditText bankcard_edit;
	private TextView bankcard_hint;
	private Button delete_bankcard, next_step_btn;

	private FrameLayout select_bank_fl;
	private TextView bank_name_text, bank_hint, username_edit, idcard_edit;

	/**
	 * Created once in onBuild; initBank refills its rows from scratch on every open.
	 */
	private ListPickDialog bankdialog;
	/**
	 * Filled from the picked bank and the card field only when next is pressed, then read by
	 * initMyTianJia to build the request.
	 */
	private String bankname = "", bank_idcard = "";

	/**
	 * Last row picked in bankdialog; stays null until the user picks, which the next-step check
	 * treats as no bank chosen.
	 */
	private Pickdata bankdata = null;
	List<Bank> mBanklist = new ArrayList<Bank>();

	@Override
	public void onBuild() {
		super.onBuild();
		this.setContentView(R.layout.add_bankcard_page);
		blockDialog = new LoadingDialog(this);
		ImageView appBack;
		appBack = (ImageView) findViewById(R.id.appBack);

		username_edit = (TextView) findViewById(R.id.username_edit);
		idcard_edit = (TextView) findViewById(R.id.idcard_edit);
		bankcard_edit = (EditText) findViewById(R.id.bankcard_edit);
		bankcard_hint = (TextView) findViewById(R.id.bankcard_hint);
		delete_bankcard = (Button) findViewById(R.id.delete_bankcard);

		bank_name_text = (TextView) findViewById(R.id.bank_name_text);
		bank_hint = (TextView) findViewById(R.id.bank_hint);
		select_bank_fl = (FrameLayout) findViewById(R.id.select_bank_fl);

		next_step_btn = (Button) findViewById(R.id.next_step_btn);

		appBack.setOnClickListener(this);
		setPrompetForEdit(bankcard_edit, bankcard_hint);
		delete_bankcard.setOnClickListener(this);
		select_bank_fl.setOnClickListener(this);
		next_step_btn.setOnClickListener(this);

		// Both this watcher and the focus listener control the delete button, so its state follows
		// whichever event fired last.
		setButtonEdit(bankcard_edit, delete_bankcard);
		bankcard_edit.setOnFocusChangeListener(this);

		bankdialog = new ListPickDialog(this);

		bankdialog
				.setOnItemChangeListener(new ListPickDialog.OnItemChangeListener() {

					@Override
					public void onPickChange(Pickdata data) {
						bankdata = data;
						bank_name_text.setText(data.name);
					}

				});

		// Runs on every build, so the holder details are requested before the user touches
		// anything.
		addBankCard();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.appBack:
			close();
			break;
		case R.id.delete_bankcard:
			bankcard_edit.setText("");
			break;
		case R.id.select_bank_fl:
			// 选择银行卡
			bank_hint.setVisibility(View.INVISIBLE);
			initBank();
			break;

		case R.id.next_step_btn:
			// 下一步

			bankname = bankdata == null ? "" : bankdata.name;
			bank_idcard = bankcard_edit.getText().toString();

			if (bankname.equals("")) {
				doToast("请选择银行");
			} else if (bank_idcard.equals("")) {
				doToast("请输入银行卡号");
			} else if (bank_idcard.length() > 19 || bank_idcard.length() < 16) {
				doToast("请输入16-19位银行卡号");
			} else {
				initMyTianJia();

			}

			break;

		default:

			break;
		}

	}


	/**
	 * Sends only userid and token; both the success and error callbacks go to onAddResult, with
	 * null marking a network failure.
	 */
	private void addBankCard() {

		blockDialog.show();

		JSONObject obj = new JSONObject();

		App app = (App) getApplication();
		UserData user = app.getUserData();

		try {
			obj.put("userid", user.getUserId());
			obj.put("token", user.getUserToken());
		} catch (Exception e) {
			e.printStackTrace();
		}

		HttpRequest.getInstance().executePost(true,"https://api.example/index.php?m=newbank&a=addbankcard1", obj,
				new HttpRequest.ResultListener() {

					@Override
					public void onRightResult(String response) {

						onAddResult(response);

					}

					@Override
					public void onErrorResult(String errorMsg) {

						onAddResult(null);
					}

				});

	}

	/**
	 * The server wraps its reply: the outer JSON carries a "safejson" string that
	 * SafeEncode.decodeZhaocai turns into the real JSON with statu, reason, name and idcard. statu
	 * starts at -1, so any failure before it is read leads to the toast branch.
	 */
	public void onAddResult(String response) {

		blockDialog.hide();
		
		String idcard = "", name = "",reason;
		int statu = -1;

		try {

			JSONObject json1 = new JSONObject(JSONUtils.removeBOM(response));

			String safejson = (String) json1.get("safejson");
			safejson = SafeEncode.decodeZhaocai(safejson);
			JSONObject json = new JSONObject(safejson);

			statu = json.getInt("statu");

			reason=json.getString("reason");
			name=json.getString("name");
			idcard=json.getString("idcard");

		} catch (Exception e) {
			e.printStackTrace();
			// A null response means the error callback fired, so the network message is chosen;
			// otherwise the body could not be parsed.
			if(response==null)
				reason=getResources().getString(R.string.network_falied);
			else
				reason=getResources().getString(R.string.json_falied);
		}

		if(statu==0){
			
			username_edit.setText(name);
			idcard_edit.setText(idcard);
			
		}else{
			doToast(reason);
		}
		
		
	}

	/**
	 * Province, city, county and subbank are always sent as a single space; only cardno and
	 * bankname carry user input.
	 */
	private void initMyTianJia() {

		blockDialog.show();

		JSONObject obj = new JSONObject();

		App app = (App) getApplication();
		UserData user = app.getUserData();

		try {
			obj.put("userid", user.getUserId());
			obj.put("token", user.getUserToken());

			obj.put("province", " ");
			obj.put("city", " ");
			obj.put("county", " ");

			obj.put("cardno", bank_idcard);// 银行卡号

			obj.put("subbank", " ");

			obj.put("bankname", bankname);// 银行

		} catch (Exception e) {
			e.printStackTrace();
		}

		HttpRequest.getInstance().executePost(true,"https://api.example/index.php?m=newbank&a=addbankcard2", obj,
				new HttpRequest.ResultListener() {

					@Override
					public void onRightResult(String response) {

						onTianjiaResult(response);

					}

					@Override
					public void onErrorResult(String errorMsg) {

						onTianjiaResult(null);
					}

				});

	}

	/**
	 * Status 0 shows the server's reason and closes the page, returning to the caller. Status 1
	 * and every other value only show the reason, leaving the form in place for another try.
	 */
	public void onTianjiaResult(String response) {

		blockDialog.hide();
		String reason;
		int statu = -1;

		try {

			JSONObject json1 = new JSONObject(JSONUtils.removeBOM(response));

			String safejson = (String) json1.get("safejson");
			safejson = SafeEncode.decodeZhaocai(safejson);
			JSONObject json = new JSONObject(safejson);

			statu = json.getInt("statu");
			reason=json.getString("reason");
			

		} catch (Exception e) {
			e.printStackTrace();
			if(response==null)
				reason=getResources().getString(R.string.network_falied);
			else
				reason=getResources().getString(R.string.json_falied);
		}

		if(statu==0){
			
			doToast(reason);
			close();
			
		}else if(statu==1){
			
			doToast(reason);
			
		}else{
			
			doToast(reason);
		}
		
		
	}

	/**
	 * Each row gets an empty id and the name from RegHelper.BANKNAME, so the pick listener can
	 * rely only on Pickdata.name.
	 */
	void initBank() {
		String[] bankNames = RegHelper.BANKNAME;
		int length = bankNames.length;
		List<Pickdata> list_bank = new ArrayList<Pickdata>();

		for (int i = 0; i < length; i++) {
			Pickdata bank = new Pickdata("", bankNames[i]);
			list_bank.add(bank);
		}

		bankdialog.setDatalist(list_bank);
		bankdialog.show();
	}

	/**
	 * Simple id and name holder; setString replaces the id.
	 */
	class Bank {
		private String id, name;

		public Bank(String id, String name) {
			super();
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

	/***
	 * 
	 * 只用于编辑框控制按钮的显示和隐藏
	 * 
	 * */
	public void setButtonEdit(final EditText edit, final Button button) {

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
				// Text that is only whitespace counts as empty here and hides the button.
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

			// Unlike the text watcher, this check does not trim, so a field holding only spaces
			// keeps the button visible while focused.
			if (hasfocus && !bankcard_edit.getText().toString().equals("")) {
				delete_bankcard.setVisibility(View.VISIBLE);
			} else {
				delete_bankcard.setVisibility(View.GONE);
			}

			break;

		}
	}

	/**
	 * Shows the hint label while the field's trimmed text is empty and hides it once any non-space
	 * character is typed.
	 */
	public void setPrompetForEdit(final EditText edit, final TextView text) {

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
					text.setVisibility(View.VISIBLE);
				} else {
					text.setVisibility(View.GONE);
				}

			}
		});

	}
}
