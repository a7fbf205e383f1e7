/*
 * Runs the purchase screen for a beginner-only product. onBuild wires the amount, password and
 * agreement views, then getBeginnerData fetches the product terms. onBeginnerResult stores the
 * balance, rate, limits, term and document link in fields that the input watchers and the buy
 * button read. Typing an amount recomputes the remaining balance and expected yield, or offers a
 * recharge when the balance would go negative. The buy button validates the input, then runs
 * checkIsLogin, onLoginResult, requestAccount and onResult in that order; each server reply
 * carries a safejson field that SafeEncode decodes before it is read.
 */
package kjkj.zhaocai.wealth.pages;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;

import java.text.DecimalFormat;
import java.text.MessageFormat;

import kjkj.zhaocai.wealth.App;
import kjkj.zhaocai.wealth.LoginStatus;
import kjkj.zhaocai.wealth.PageDialog;
import kjkj.zhaocai.wealth.PageIntent;
import kjkj.zhaocai.wealth.PageSingle;
import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.UserData;
import kjkj.zhaocai.wealth.dialog.AlertDialog;
import kjkj.zhaocai.wealth.dialog.LoadingDialog;
import kjkj.zhaocai.wealth.dialog.TwoButtonDialog;
import kjkj.zhaocai.wealth.object.HttpRequest;
import kjkj.zhaocai.wealth.object.SafeEncode;
import kjkj.zhaocai.wealth.utils.JSONUtils;
import kjkj.zhaocai.wealth.widget.SpecialEdit;

import org.json.JSONObject;

/**
 * A single page whose fields hold its views, reusable dialogs, product terms from the server, and
 * the amount and password captured when the buy button is pressed.
 */
public class BeginnerPurchase extends PageSingle {

	EditText beginnerMoney = null;	//新手专享购买金额输入框
	TextView balanceText = null;	//账户余额
	TextView shouyiText = null;		//预期收益
	SpecialEdit payPswd = null;		//交易密码
	FrameLayout xieYiFrame = null;	//是否同意《新手专享说明书》的布局
	ImageView agreeImage = null;	//同意《新手专享说明书》按钮
	TextView agreeText = null;		//可点击的《新手专享说明书》text
	
	LoadingDialog blockDialog = null;
	AlertDialog alertDialog = null;
	TwoButtonDialog twoDialog = null;
	
	/**
	 * Read from the opening extras; when true, the agreement row is hidden and the buy button
	 * skips the agreement check.
	 */
	boolean isXieYi;		//判断是否隐藏《新手专享说明书》的布局
	double balance = 0.0;	//账户余额
	double rate = 0.0;		//年化收益
	/**
	 * minmoney, dizeng and maxmoney stay 0 until onBeginnerResult fills them from the data object.
	 */
	int minmoney = 0;		//起兑金额(起投金额)
	int dizeng = 0;			//递增金额
	int maxmoney = 0;		//最大金额
	String serviceurl = "";	//《新手专享说明书》的url
	int days = 0;			//期限天数
	
	/**
	 * Written by the buy button handler before checkIsLogin starts, and sent later by
	 * requestAccount.
	 */
	int pamount = 0;		//输入框金额
	String paypassword = "";//交易密码
	
	int productid = 0;		//本产品的id
	
	@Override
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onBuild()
	{
		super.onBuild();
		setContentView(R.layout.beginner_purchase);
		blockDialog = new LoadingDialog(this);
		alertDialog = new AlertDialog(getActivity());
		// Each dialog is created once and reused; twoDialog gets fresh button listeners every time
		// before it is shown, so the last setup wins.
		twoDialog = new TwoButtonDialog(this);
		
		isXieYi = getExtras().getBoolean("isXieYi");
		
		ImageView pageBack = (ImageView)findViewById(R.id.appBack);
		pageBack.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				close();
			}
		});
		
		beginnerMoney = (EditText)findViewById(R.id.beginnerMoney);
		balanceText = (TextView)findViewById(R.id.balanceText);
		shouyiText = (TextView)findViewById(R.id.shouyiText);
		payPswd = (SpecialEdit)findViewById(R.id.payPswd);
		TextView forget_paypswd = (TextView)findViewById(R.id.forget_paypswd);
		xieYiFrame = (FrameLayout)findViewById(R.id.xieYiFrame);
		agreeImage = (ImageView)findViewById(R.id.agreeImage);
		agreeText = (TextView)findViewById(R.id.agreeText);
		Button sureBttn = (Button)findViewById(R.id.sureBttn);
		
		// Hiding the agreement row matters because the buy check only requires agreeImage to be
		// selected while isXieYi is false.
		xieYiFrame.setVisibility(isXieYi ? View.GONE : View.VISIBLE);
		
		//设置beginnerMoney长按的菜单样式，防止进行粘贴、复制等操作
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){//API 19
			beginnerMoney.setLongClickable(false);
			beginnerMoney.setTextIsSelectable(false);
			// Returning false from onCreateActionMode stops the selection menu from opening, so no
			// copy or paste actions are offered.
			beginnerMoney.setCustomSelectionActionModeCallback(new ActionMode.Callback(){

				@Override
				public boolean onCreateActionMode(ActionMode mode, Menu menu) {
					return false;
				}

				@Override
				public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
					return false;
				}

				@Override
				public boolean onActionItemClicked(ActionMode mode,
						MenuItem item) {
					return false;
				}

				@Override
				public void onDestroyActionMode(ActionMode mode) {
				}
			});
		}else{
			// Below API 19 only long press is disabled.
			beginnerMoney.setLongClickable(false);
		}
		
		//设置输入金额输入不合法时弹窗提示框
		beginnerMoney.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// A leading zero clears the field. That setText runs this watcher again with empty
				// text, which afterTextChanged reads as 0.
				if(s.toString().startsWith("0")){
					beginnerMoney.setText("");
					shouyiText.setText(Html.fromHtml(MessageFormat.format("预期收益   <font color=#e84641>{0}</font>", new DecimalFormat("########0.00").format(0.0))));
					doToast("输入数字不符合要求");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty text counts as 0. balan is what would remain: a balance of 500 and an
				// input of 800 give -300.00, which opens the shortage dialog.
				double inputMoney = Double.valueOf(s.toString().equals("") ? "0" : s.toString());
				double balan = balance - inputMoney;
				if(balan < 0){
					hideInputMethod();
					balanceText.setText(Html.fromHtml(MessageFormat.format("账户余额   <font color=#e84641>{0}</font>", new DecimalFormat("########0.00").format(balan))));
					twoDialog.setMessage("您的账户余额不足");
					// Both buttons restore the full balance, zero the yield and clear the amount.
					// Recharge then also leaves this page for ChongZhiPage.
					twoDialog.setPositiveButton("充值", new PageDialog.OnClickListener(){

						@Override
						public void onClick(PageDialog dialog) {
							balanceText.setText(Html.fromHtml(MessageFormat.format("账户余额   <font color=#e84641>{0}</font>", new DecimalFormat("########0.00").format(balance))));
							shouyiText.setText(Html.fromHtml(MessageFormat.format("预期收益: <font color=#e84641>{0}</font>", new DecimalFormat("########0.00").format(0.0))));
							beginnerMoney.setText("");
							dialog.hide();
							closePosh();
							((App)getApplication()).setMainGroupChanged(2);
							PageIntent intent = new PageIntent(BeginnerPurchase.this, ChongZhiPage.class);
							startPagement(intent);
						}
					});
					twoDialog.setNegativeButton("取消", new PageDialog.OnClickListener(){
						@Override
						public void onClick(PageDialog dialog) {
							balanceText.setText(Html.fromHtml(MessageFormat.format("账户余额   <font color=#e84641>{0}</font>", new DecimalFormat("########0.00").format(balance))));
							shouyiText.setText(Html.fromHtml(MessageFormat.format("预期收益: <font color=#e84641>{0}</font>", new DecimalFormat("########0.00").format(0.0))));
							beginnerMoney.setText("");
							dialog.hide();
						}
					});
					twoDialog.show();
				}else{
					// Yield is an annual percentage pro-rated by days. For rate 8, days 30 and
					// input 1000, 8*30/365*1000/100 ≈ 6.5753, which is shown as 6.58.
					shouyiText.setText(Html.fromHtml(MessageFormat.format("预期收益: <font color=#e84641>{0}</font>", new DecimalFormat("########0.00").format(rate*days/365*inputMoney/100))));
					balanceText.setText(Html.fromHtml(MessageFormat.format("账户余额   <font color=#e84641>{0}</font>", new DecimalFormat("########0.00").format(balan))));
				}
			}
		});
		
		payPswd.addTextChangedListener(new TextWatcher(){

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
				// The keyboard closes once six characters are typed, the same length the buy
				// button demands.
				if(s.toString().length() == 6){
					hideInputMethod();
				}
			}
		});
		
		//“忘记密码”点击事件
		forget_paypswd.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				PageIntent intent = new PageIntent(BeginnerPurchase.this, RetrieveBuinessPage.class);
				startPagement(intent);
			}
		});
		
		//实现文字点击跳转到相应页面
		SpannableString spStr = new SpannableString("《招财新手专享标说明书》");
		ClickableSpan clickSpan = new ClickableSpan()
		{
			//除去ClickableSpan的点击下划线
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				// Draws the link in a fixed red with no underline, so it reads as styled text
				// rather than a default link.
				ds.setColor(0xffe85551);
				ds.setUnderlineText(false);
			}
			
			@Override
			public void onClick(View widget) 
			{
				PageIntent intent = new PageIntent(BeginnerPurchase.this, WebViewPage.class);
				Bundle extras = new Bundle();
				extras.putString("url", serviceurl);
				extras.putString("title", "《招财新手专享标说明书》");
				extras.putBoolean("isShare", false);
				intent.setExtras(extras);
				startPagement(intent);
			}
		};
		// The span covers the whole title. Its click opens WebViewPage with whatever serviceurl
		// holds at click time, which onBeginnerResult sets.
		spStr.setSpan(clickSpan, 0, "《招财新手专享标说明书》".length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// A highlight color of 0 keeps a colored box from flashing when the link is pressed.
		agreeText.setHighlightColor(0);
		agreeText.append("我已阅读并同意");
		agreeText.append(spStr);
		// Without LinkMovementMethod, touches would not reach the ClickableSpan.
		agreeText.setMovementMethod(LinkMovementMethod.getInstance());
		
		//同意《新手专享说明书》按钮的点击事件
		agreeImage.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The selected state is the agreement flag that the buy button checks.
				agreeImage.setSelected(!agreeImage.isSelected());
			}
		});
		
		//“确定购买”按钮的点击事件。进行判断输入框金额是否满足条件
		sureBttn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				String jine = beginnerMoney.getText().toString().trim();
				// Empty input parses as 0 so that pamount is always set. The empty-text check
				// below still reports it first.
				pamount = Integer.parseInt(jine.equals("") ? "0" : jine);
				paypassword = payPswd.getText().toString().trim();
				// Checks run in a fixed order and only the first failure is reported: amount
				// present, password present and six long, at least minmoney, agreement, at most
				// maxmoney, then the step size.
				if(TextUtils.isEmpty(jine)){
					doToast("请输入申购金额");
				}else if(TextUtils.isEmpty(paypassword)){
					doToast("请输入交易密码");
				}else if(paypassword.length() != 6){
					doToast("请输入6位交易密码");
				}else if(pamount < minmoney){
					alertDialog.setMessage("该产品的起购金额为" + minmoney + "元，请输入。");
					alertDialog.show();
				}else if(!agreeImage.isSelected() && !isXieYi){
					alertDialog.setMessage("请先阅读并同意《招财新手专享标说明书》");
					alertDialog.show();
				}else if(pamount > maxmoney){
					alertDialog.setMessage("当前该产品的最大申购金额为" + maxmoney + "元。");
					alertDialog.show();
				}
				//输入金额减去起购金额后对递增金额取余，判断是否为递增金额的整数倍
				else if((pamount - minmoney)%dizeng != 0){
					// Reached when (pamount - minmoney) is not a multiple of dizeng. With minmoney
					// 100 and dizeng 50, 250 passes (150 % 50 = 0) but 230 stops here (130 % 50 =
					// 30).
					alertDialog.setMessage("支付金额的递增金额需为" + dizeng + "元整数倍");
					alertDialog.show();
				}else{
					// Only fully validated input starts the network chain.
					checkIsLogin();
				}
			}
		});
		
		//获取《新手专享产品》数据
		getBeginnerData();
	}
	
	//获取《新手专享产品》数据网络请求回调
	public void onBeginnerResult(String response){
		// Stays -1 if parsing fails before error_code is read, so the else branch below shows the
		// failure message.
		int error_code = -1;
		String message;
		String inputtxt = "";		//输入框的默认提示字样
		try{
			String safejson = (String)new JSONObject(response).get("safejson");
			safejson = SafeEncode.decodeZhaocai(safejson);
			JSONObject json = new JSONObject(safejson);
			error_code = json.getInt("error_code");
			message = JSONUtils.getJSONString(json, "message");
			// Fields are only overwritten when a data object is present; otherwise they keep their
			// earlier values.
			if(JSONUtils.getJSONObjectText(json, "data")){
				json = json.getJSONObject("data");
				balance = JSONUtils.getJSONDouble(json, "balance");
				inputtxt = JSONUtils.getJSONString(json, "inputtxt");
				rate = JSONUtils.getJSONDouble(json, "rate");
				minmoney = JSONUtils.getJSONInt(json, "minmoney");
				dizeng = JSONUtils.getJSONInt(json, "dizeng");
				maxmoney = JSONUtils.getJSONInt(json, "maxmoney");
				days = JSONUtils.getJSONInt(json, "days");
				serviceurl = JSONUtils.getJSONString(json, "serviceurl");
			}
		}catch(Exception e){
			e.printStackTrace();
			// The error callback passes null, which selects the network-failure text; any other
			// failure selects the parse-failure text.
			message = getResources().getString(response == null ? R.string.network_falied : R.string.json_falied);
		}
		// The yield always resets to 0.00 when terms arrive, whether or not the request succeeded.
		shouyiText.setText(Html.fromHtml(MessageFormat.format("预期收益: <font color=#e84641>{0}</font>", new DecimalFormat("############0.00").format(0.0))));
		if(error_code == 0){
			balanceText.setText(Html.fromHtml(MessageFormat.format("账户余额   <font color=#e84641>{0}</font>", new DecimalFormat("############0.00").format(balance))));
			// On success the server-supplied inputtxt becomes the amount hint. On failure the old
			// balance is shown with the message.
			beginnerMoney.setHint(inputtxt);
		}else{
			balanceText.setText(Html.fromHtml(MessageFormat.format("账户余额   <font color=#e84641>{0}</font>", new DecimalFormat("########0.00").format(balance))));
			doToast(message);
		}
	}
	
	//获取“新手专享产品”数据的网络请求
	private void getBeginnerData(){
		JSONObject obj = new JSONObject();
		App app = (App)getApplication();
		UserData user = app.getUserData();
		try{
			obj.put("userid", user.getUserId());
			obj.put("token", user.getUserToken());
		}catch(Exception e){
			e.printStackTrace();
		}
		// Both callbacks go to onBeginnerResult, with null marking a transport error.
		HttpRequest.getInstance().executePost(true, "https://xinban.wealth.example//index.php?m=Newthirdtwo&a=xinshouBuy", obj, new HttpRequest.ResultListener() {
			@Override
			public void onRightResult(String response) {
				onBeginnerResult(response);
			}
			
			@Override
			public void onErrorResult(String errorMsg) {
				onBeginnerResult(null);
			}
		});
	}
	
	private void checkIsLogin(){
		// blockDialog stays up from here until onLoginResult hides it, or, when the chain
		// continues, until onResult does.
		blockDialog.show();
		App app = (App)getApplication();
		UserData user = app.getUserData();
		JSONObject json = new JSONObject();
		try{
			json.put("userid", user.getUserId());
			json.put("token", user.getUserToken());
		}catch(Exception e){
			e.printStackTrace();
		}
		HttpRequest.getInstance().executePost(true, "https://wealth.example/xinbanceshibaofu/cheakon.php", json, new HttpRequest.ResultListener() {

			@Override
			public void onRightResult(String response) {
				onLoginResult(response);
			}

			@Override
			public void onErrorResult(String errorMsg) {
				onLoginResult(null);
			}
		});
	}
	
	private void onLoginResult(String response){
		LoginStatus loginStatus = null;
		int statu = -1;
		String message = "";
		try{
			// removeBOM strips a leading byte-order mark before parsing. A null response fails
			// here and is caught.
			JSONObject json = new JSONObject(JSONUtils.removeBOM(response));
			String safejson = (String)json.get("safejson");
			safejson = SafeEncode.decodeZhaocai(safejson);
			JSONObject json1 = new JSONObject(safejson);
			int loginornot = json1.getInt("loginornot");
			int phoneornot = json1.getInt("phoneornot");
			int safecodeornot = json1.getInt("safecodeornot");
			int idcardornot = json1.getInt("idcardornot");
			int haverightornot = json1.getInt("haverightornot");
			double balancemyzhaocai = json1.getDouble("balancemyzhaocai");
			int balancebank = json1.getInt("balancebank");
			loginStatus = new LoginStatus(loginornot, phoneornot, safecodeornot, idcardornot, haverightornot, balancemyzhaocai, balancebank);
			// statu becomes 0 only after every status field has parsed, so loginStatus is non-null
			// whenever statu is 0.
			statu = 0;
		}catch(Exception e){
			e.printStackTrace();
			message = getResources().getString(response == null ? R.string.network_falied : R.string.json_falied);
		}
		if(statu == 0){
			// A loginornot of 0 sends the user to LoginPage instead of submitting.
			if(loginStatus.getLoginornot() == 0){
				blockDialog.hide();
				PageIntent intent = new PageIntent(BeginnerPurchase.this, LoginPage.class);
				startPagement(intent);
			}else{
				// A final copy is needed so the dialog listener below can read the ID-card status
				// after this method returns.
				final int Idcardornot = loginStatus.getIdcardornot();
				if(loginStatus.getSafecodeornot() == 1){
					// A trade password is set, so the purchase is submitted. blockDialog stays
					// shown for requestAccount.
					requestAccount();
				}else{
					blockDialog.hide();
					twoDialog.setMessage("请设置交易密码");
					twoDialog.setPositiveButton("去设置", new PageDialog.OnClickListener(){

						@Override
						public void onClick(PageDialog dialog) {
							// The entered password is cleared before leaving. An Idcardornot of 0
							// opens IdCardBuinessSet, 1 opens BuinessSetPage, and any other value
							// only closes the dialog.
							payPswd.setText("");
							if(Idcardornot == 0){
								PageIntent intent = new PageIntent(BeginnerPurchase.this, IdCardBuinessSet.class);
								startPagement(intent);
							}else if(Idcardornot == 1){
								PageIntent intent = new PageIntent(BeginnerPurchase.this, BuinessSetPage.class);
								startPagement(intent);
							}
							dialog.hide();
						}
						
					});
					twoDialog.setNegativeButton("以后再说", new PageDialog.OnClickListener(){

						@Override
						public void onClick(PageDialog dialog) {
							dialog.hide();
						}
						
					});
					twoDialog.show();
				}
			}
		}else{
			blockDialog.hide();
			doToast(message);
		}
	}
	
	private void requestAccount() {
		App app = (App)getApplication();
		UserData user = app.getUserData();
		JSONObject json = new JSONObject();
		try{
			json.put("userid", user.getUserId());
			json.put("token", user.getUserToken());
			// Sends the amount and password captured by the buy button, not the fields' current
			// text.
			json.put("amount", pamount);
			json.put("paypassword", paypassword);
		}catch(Exception e){
			e.printStackTrace();
		}
		HttpRequest.getInstance().executePost(true, "https://xinban.wealth.example//index.php?m=Newthirdtwo&a=xinshouSubmit", json, new HttpRequest.ResultListener() {

			@Override
			public void onRightResult(String response) {
				BeginnerPurchase.this.onResult(response);
			}

			@Override
			public void onErrorResult(String errorMsg) {
				BeginnerPurchase.this.onResult(null);
			}
		});
	}

	public void onResult(String response){
		// Hides the loading dialog first, whether the submit succeeded or failed.
		blockDialog.hide();
		int error_code = -1;
		String message;
		try{
			String safejson = (String)new JSONObject(JSONUtils.removeBOM(response)).get("safejson");
			safejson = SafeEncode.decodeZhaocai(safejson);
			JSONObject json = new JSONObject(safejson);
			error_code = json.getInt("error_code");
			message = JSONUtils.getJSONString(json, "message");
		}catch(Exception e){
			e.printStackTrace();
			message = getResources().getString(response == null ? R.string.network_falied : R.string.json_falied);
		}
		// On success the server message is shown, and confirming it leaves for BeginnerListPage.
		// Any other code only shows a toast.
		if(error_code == 0){
			alertDialog.setMessage(message);
			alertDialog.setButtonListener(new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// The dialog is dismissed before the page change, so it does not outlive this
					// page.
					closePosh();
					((App)getApplication()).setMainGroupChanged(2);
					PageIntent intent = new PageIntent(BeginnerPurchase.this, BeginnerListPage.class);
					startPagement(intent);
				}
			});
			alertDialog.show();
		}else{
			doToast(message);
		}
	}

	@Override
	public void onFocus()
	{
		super.onFocus();
		// Reports page resume to Baidu statistics. onPause reports the matching pause.
		StatService.onResume(this);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		StatService.onPause(this);
	}
}
