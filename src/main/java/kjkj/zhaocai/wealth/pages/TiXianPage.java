/*
 * Shows the user's withdrawable balance, card tail and minimum amount, then checks an entered
 * amount before passing it on to TiXianNextPage. onBuild wires the views and a text watcher, then
 * calls tixianTask, which posts the user's id and token and hands the reply to onTixianResult.
 * onTixianResult fills balance, bankNumber, charge and leastcharge, which the confirm button later
 * reads to validate the amount and to fill the extras for the next page. A RESULT_OK coming back
 * from that page is passed up to this page's caller, and this page then closes.
 */
package kjkj.zhaocai.wealth.pages;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import kjkj.zhaocai.wealth.App;
import kjkj.zhaocai.wealth.PageIntent;
import kjkj.zhaocai.wealth.PageSingle;
import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.UserData;
import kjkj.zhaocai.wealth.object.HttpRequest;
import kjkj.zhaocai.wealth.object.SafeEncode;
import kjkj.zhaocai.wealth.utils.JSONUtils;

import org.json.JSONObject;

public class TiXianPage extends PageSingle{
	public static final int JINE        = 20141119;
	public static final int REQUSETCODE = 1;
	public static final int REQUEST_TIXIAN_NEXT = 2;
	
	TextView  bankText    = null;
	EditText  moneyEdit   = null;
	TextView  balanceText = null;
	TextView  timeText    = null;
	Button    sureBttn    = null;
	ImageView loadImage   = null;
	
	/**
	 * Stays 0 until the server reply is parsed, so before that any positive amount fails the
	 * balance check at the click handler.
	 */
	float     balance     = 0.00f;
	String    bankNumber;
	float     charge      = 0;
	float     leastcharge = 0;
	
	@Override
	public void onBuild() {
		super.onBuild();
		setContentView(R.layout.tixian_page);
		//初始化返回按钮
		ImageView appBack = (ImageView) findViewById(R.id.appBack);
		appBack.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				close();
			}
		});
		//初始化整体Component
		bankText    = (TextView) findViewById(R.id.bankText);
		moneyEdit   = (EditText) findViewById(R.id.moneyEdit);
		balanceText = (TextView) findViewById(R.id.balanceText);
		timeText    = (TextView) findViewById(R.id.timeText);
		sureBttn    = (Button)   findViewById(R.id.sureBttn);
		loadImage   = (ImageView)findViewById(R.id.loadImage);
		// Each setText below fires this watcher again; the rewritten text already conforms, so the
		// nested call changes nothing and the recursion ends.
		moneyEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				CharSequence temp   = s;
				if (temp.toString().contains(".")) {
					// Truncates to two decimal places: for "12.345", indexOf is 2 and 6-1-2 = 3 >
					// 2, so subSequence(0, 5) leaves "12.34".
					if (temp.length()-1-temp.toString().indexOf(".") > 2) {
						s   = temp.toString().subSequence(0,temp.toString().indexOf(".")+3);
						moneyEdit.setText(s);
						moneyEdit.setSelection(s.length());
					}
				}
				// A lone "." becomes "0.", and the cursor goes after the point at position 2.
				if (temp.toString().trim().substring(0).equals(".")) {
					s   = "0" + temp;
					moneyEdit.setText(s);
					moneyEdit.setSelection(2);
				}
				// A leading zero followed by another digit is cut back to just "0": "05" becomes
				// "0", while "0.5" is kept because its second character is ".".
				if (temp.toString().startsWith("0")&&temp.toString().trim().length()>1 && !temp.toString().substring(1, 2).equals(".")) {
					moneyEdit.setText(s.subSequence(0, 1));
					moneyEdit.setSelection(1);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, 
					int count, int after) {
				// Runs on every edit, so while the balance is zero or not yet loaded, each
				// keystroke shows the no-assets toast.
				if (balance<=0) {
					doToast("暂无资产，不能提现");
				}
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Reads the field rather than s, so the value is taken after any rewrite by
				// onTextChanged.
				String moneyString = moneyEdit.getText().toString().trim();
				if (moneyString.length() == 0) {
					sureBttn.setEnabled(false);
				}else {
					sureBttn.setEnabled(true);
				}
			}
		});
		
		//添加点即下一步的事件
		sureBttn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String moneyString = moneyEdit.getText().toString().trim();
				if (TextUtils.isEmpty(moneyString)) {
					doToast("请输入提现金额");
				}else {
					float tiMoney = Float.valueOf(moneyString);
					// The minimum is checked first, then the balance, so an amount that fails both
					// only reports the minimum.
					if (tiMoney<leastcharge) {
						doToast("提现金额必须不低于"+leastcharge+"元");
					}else if(balance<tiMoney){
						doToast("请核对账户余额提现");
					}else {
						PageIntent intent = new PageIntent(TiXianPage.this, TiXianNextPage.class);
						Bundle bundle = new Bundle();
						// The keys "timoney", "bank_number" and "charge" are what TiXianNextPage
						// receives; the charge is passed on as the server sent it.
						bundle.putFloat("timoney", tiMoney);
						bundle.putString("bank_number", bankNumber);
						bundle.putFloat("charge", charge);
						intent.setExtras(bundle);
						// Any result from the next page arrives in onPagementResult under
						// REQUEST_TIXIAN_NEXT.
						startPagementForResult(intent, REQUEST_TIXIAN_NEXT);
					}
				}
			}
		});	
		// 开始 提现任务
		tixianTask();
	}
	
	private void tixianTask(){
		App app = (App) getApplication();
		UserData user   = app.getUserData();
		// With no logged-in user, the login page is opened and no request is sent, so the fields
		// keep their defaults.
		if(user == null){
			PageIntent intent = new PageIntent(this, LoginPage.class);
			startPagement(intent);
		}else{
			AnimationDrawable animationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.ui_loading);
			loadImage.setImageDrawable(animationDrawable);
	        loadImage.setVisibility(View.VISIBLE);
	        animationDrawable.start();
	        
	        JSONObject  obj      = new JSONObject();
			try {
				obj.put("userid", user.getUserId());
				obj.put("token",  user.getUserToken());
			}catch (Exception e) {
				e.printStackTrace();
			}
			// Success and error both go to onTixianResult; the error path passes null so that
			// method can tell a network failure from a bad reply.
			HttpRequest.getInstance().executePost(true, "https://api.example/index.php?m=newmyzhaocai&a=zichantixian",
			obj, new HttpRequest.ResultListener() {		
				@Override
				public void onRightResult(String response) {	
					onTixianResult(response);
				}
				
				@Override
				public void onErrorResult(String errorMsg) {
					onTixianResult(null);
				}
			});	
		}
	}
	
	public void onTixianResult(String response){
		 loadImage.setImageDrawable(null);
		 loadImage.setVisibility(View.GONE);
		 
		String yinhangkaname = "";
		String extra         = "";
		// statu becomes 0 only if every step in the try completes; any exception leaves it at -1
		// and sets reason instead.
		int statu = -1;  String reason = "";
		try {
			// The reply holds an encoded "safejson" string that must be decoded by SafeEncode
			// before its inner JSON can be read.
			JSONObject obj  = new JSONObject(JSONUtils.removeBOM(response));
			String safejson = (String) obj.get("safejson");	
			safejson        = SafeEncode.decodeZhaocai(safejson);	
			JSONObject json = new JSONObject(safejson);
			balance         = JSONUtils.getJSONFloat(json, "zican");
			yinhangkaname   = JSONUtils.getJSONString(json, "yinhangkaname"); // 银行卡名
			bankNumber      = JSONUtils.getJSONString(json, "kahao"); // 卡号
			charge          = JSONUtils.getJSONFloat(json, "charge");
			leastcharge     = JSONUtils.getJSONFloat(json, "leastcharge");
			extra           = JSONUtils.getJSONString(json, "extra");
			statu = 0;
		}catch (Exception e) {
			e.printStackTrace();
			// A null response means the request failed, so the network message is chosen;
			// otherwise the reply could not be parsed.
			reason = getResources().getString(response==null ? R.string.network_falied : R.string.json_falied);
		}
		
		if (statu == 0) {
			// Shows only the last four characters of the card number; Math.max keeps shorter
			// numbers whole, so "6222001234" shows "1234" and "12" shows "12".
			bankText.setText(yinhangkaname+"("+bankNumber.substring(Math.max(0, bankNumber.length()-4))+")");
			balanceText.setText("您的账户余额："+balance+"元");
			timeText.setText(extra);
		} else {
			doToast(reason);
		}
	}
	
	//回调的处理
	@Override
	public void onPagementResult(int requestCode, int resultCode, Bundle data) {
		// Only a successful return from the next page closes this one and forwards its data; a
		// cancel leaves the form open.
		if (requestCode == REQUEST_TIXIAN_NEXT && resultCode == Activity.RESULT_OK) {
			setResult(Activity.RESULT_OK, data);
			close();
		}
	}	
}
