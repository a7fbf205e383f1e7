/*
 * Shows an investment calculator page with two scales: a bottom one over fixed amounts and a top
 * one over day and rate options loaded from the server, plus an estimated profit computed as
 * money*(rate*days/365). onBuild wires the views, listeners and agreement link, then requests the
 * settings; onTreasureResult decodes the reply, fills the top scale and seeds day and rate.
 * Purchasing needs the agreement toggle selected, then checkIsLogin posts the credentials and
 * onLoginResult routes to login, purchase, recharge or password setup. The fields money, day, lilv
 * and balance are written by both the scale listeners and the server callbacks.
 */
package kjkj.zhaocai.wealth.pages;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import kjkj.zhaocai.wealth.App;
import kjkj.zhaocai.wealth.LoginStatus;
import kjkj.zhaocai.wealth.PageDialog;
import kjkj.zhaocai.wealth.PageIntent;
import kjkj.zhaocai.wealth.PageSingle;
import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.UserData;
import kjkj.zhaocai.wealth.dialog.LoadingDialog;
import kjkj.zhaocai.wealth.dialog.TwoButtonDialog;
import kjkj.zhaocai.wealth.object.HttpRequest;
import kjkj.zhaocai.wealth.object.SafeEncode;
import kjkj.zhaocai.wealth.tools.ScaleObject;
import kjkj.zhaocai.wealth.utils.JSONUtils;
import kjkj.zhaocai.wealth.widget.ScaleView;

import org.json.JSONArray;
import org.json.JSONObject;

public class DemandTreasure extends PageSingle {
	/**
	 * Request codes passed to startPagementForResult and matched again in onPagementResult.
	 */
	private final static int REQUEST_LOGIN = 0x01;
	private final static int REQUEST_TREA = 0x02;

	
	/**
	 * One dialog instance is reused; onLoginResult sets its message and both buttons before every
	 * show, replacing the earlier listeners.
	 */
	TwoButtonDialog twoDialog;
	/**
	 * Shown while the login check runs and hidden at the start of onLoginResult on both the
	 * success and the error path.
	 */
	LoadingDialog blockDialog;
	
	ScaleView scaleTop;
	
	ScaleView scaleBottom;
	
	TextView profit;
	/** 选择金额 */
	List<ScaleObject> datalistbottom;
	/** 体验天数 */
	List<ScaleObject> datalisttop;

	/** 综合年化收益率 */
	float lilv;
	/** 金额 */
	int money=1000;
	/** 天数 */
	int day=1;
	//余额
	float balance=0;
	/**
	 * Stays null until a successful settings reply, so the brief page opened before then gets a
	 * null url.
	 */
	String intro_html;
	
	
	/**
	 * Holds the loading animation from getDemandTreasure until onTreasureResult clears and hides
	 * it.
	 */
	ImageView loadImage = null;
	
	@Override
	public void onBuild() {
		super.onBuild();
		setContentView(R.layout.demand_treasure);
		
		twoDialog = new TwoButtonDialog(this);
		blockDialog = new LoadingDialog(this);
		
		// Page Load
		
		loadImage = (ImageView) findViewById(R.id.loadImage);

		// Page Setting
		ImageView appBack = (ImageView) findViewById(R.id.appBack);
		appBack.setOnClickListener(new View.OnClickListener() {
			/** 关闭 */
			@Override
			public void onClick(View v) {
				close();
			}
		});
		
		/** 查看简介 */
		TextView pageBrief = (TextView) findViewById(R.id.pageBrief);
		pageBrief.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goto Page Demand Treasure Content
				PageIntent intent = new PageIntent(DemandTreasure.this,
						WebViewPage.class);
				Bundle bundle = new Bundle();
				bundle.putString("title", "产品简介");
				// Read when clicked, not when the listener is built, so it picks up the value set
				// later by onTreasureResult.
				bundle.putString("url", intro_html);
				bundle.putBoolean("isShare", false);
				intent.setExtras(bundle);
				startPagement(intent);
			}
		});

		// put scale
		
		scaleBottom=(ScaleView) findViewById(R.id.scaleBottom);
		profit = (TextView) findViewById(R.id.profit);
		scaleTop=(ScaleView) findViewById(R.id.scaleTop);
		
		
		 // Amount options: i runs from 10 to 2000 inclusive, giving 1991 entries with scaleId
		 // i*100, so 1000 to 200000 in steps of 100; index 0 matches the default money of 1000.
		 datalistbottom=new ArrayList<ScaleObject>();
		int max=2000;
		int min=10;	
		for(int i=min; i<=max; i++){
		datalistbottom.add(new ScaleObject(i*100,""));
		}
		scaleBottom.setData(0, datalistbottom.size(), datalistbottom ,"元");
		scaleBottom.setValueChangeListener(new ScaleView.OnScaleChangeListener() {
			@Override
			public void onScaleChange(int index) {
				// The profit uses the current day and lilv; for example money 1000, lilv 0.05 and
				// day 30 give 1000*(0.05*30/365) = 4.1096, shown as "4.11" because the pattern
				// keeps two decimals and at least one integer digit.
				money = datalistbottom.get(index).scaleId;
				profit.setText(new DecimalFormat("########0.00").format(money*(lilv*day/365)) + "");
				
			}
 		});
		
		
		// datalisttop is only filled, and this scale only given data, in onTreasureResult, so
		// index always refers to the list from the latest reply.
		scaleTop.setValueChangeListener(new ScaleView.OnScaleChangeListener() {
			@Override
			public void onScaleChange(int index) {
				day = datalisttop.get(index).scaleId;
				// scaleValue holds a percent text; for example "5.5%" loses the sign and spaces,
				// and 5.5/100 gives a lilv of 0.055.
				lilv = Float.valueOf(datalisttop.get(index).scaleValue.replace("%", "").trim())/100;
				
				profit.setText(new DecimalFormat("########0.00").format(money*(lilv*day/365)) + "");
			}
 		});
		
		/** 协议按钮 */
		final ImageView xieyiImage = (ImageView) findViewById(R.id.xieyiImage);
		/** 协议说明 */
		TextView xieyiText = (TextView) findViewById(R.id.xieyiText);
		// The span covers the whole title, so every character of it opens the agreement page.
		SpannableString spStr = new SpannableString("《投资咨询与管理服务协议书》");
		spStr.setSpan(new ClickableSpan() {
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(0xffe85551);
				ds.setUnderlineText(false);
			}

			@Override
			public void onClick(View v) {
				App app = (App) getApplication();
				UserData user = app.getUserData();
				
				PageIntent intent = new PageIntent(DemandTreasure.this,
						WebViewPage.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("isShare", false);
				// The agreement address carries the current user id as a query parameter.
				String url = "http://api.wealth.example//index.php?m=Moneybox&a=showProtocol&userid="
						+ user.getUserId();
				String name = "《投资咨询与管理服务协议书》";
				bundle.putString("url", url);
				bundle.putString("name", name);
				intent.setExtras(bundle);
				startPagement(intent);
			}
		}, 0, "《投资咨询与管理服务协议书》".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// A highlight color of 0 is fully transparent, so pressing the link leaves no tinted
		// background.
		xieyiText.setHighlightColor(0);
		xieyiText.append("阅读并同意");
		xieyiText.append(spStr);
		// Without LinkMovementMethod the TextView does not pass touches to the ClickableSpan, and
		// the agreement link would not open.
		xieyiText.setMovementMethod(LinkMovementMethod.getInstance());
		xieyiImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The selected state is the only record of agreement; the purchase button reads
				// it.
				xieyiImage.setSelected(!xieyiImage.isSelected());
			}
		});

		/** 购买按钮 */
		Button purchase = (Button) findViewById(R.id.purchase);
		purchase.setOnClickListener(new View.OnClickListener() {
			/** 已同意协议时检查登录状态，否则提示阅读协议 */
			@Override
			public void onClick(View v) {
				if (xieyiImage.isSelected()) {
					checkIsLogin();
				} else {
					doToast("请先阅读协议书");
				}
			}
		});

		// Server Connect
		getDemandTreasure();
	}
	
	
	
	
	/** 获取活期宝信息 */
	private void getDemandTreasure() {
		// Starts the loading animation; onTreasureResult stops showing it by clearing the
		// drawable.
		AnimationDrawable drawable = (AnimationDrawable) getResources()
				.getDrawable(R.drawable.ui_loading);
		loadImage.setImageDrawable(drawable);
		loadImage.setVisibility(View.VISIBLE);
		drawable.start();

		App app = (App) getApplication();
		UserData user = app.getUserData();
		JSONObject json = new JSONObject();
		
		
		try {
			// A failed put is only printed; the request is still sent with whatever fields were
			// added.
			json.put("userid", user.getUserId());
			json.put("token", user.getUserToken());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Both outcomes go to onTreasureResult; the error path passes null so its catch can choose
		// the network-failure text.
		HttpRequest.getInstance().executePost(true,
				"https://api.wealth.example//index.php?m=Huoqibao&a=setting" , json,
				new HttpRequest.ResultListener() {
					@Override
					public void onRightResult(String response) {
						onTreasureResult(response);
					}
					@Override
					public void onErrorResult(String errorMsg) {
						onTreasureResult(null);
					}
				});
	}

	
	
	
	/** 活期宝返回数据 */
	public void onTreasureResult(String resposne) {
		loadImage.setImageDrawable(null);
		loadImage.setVisibility(View.GONE);
		// Starting at -1 means a reply that fails to parse falls into the final else branch and
		// only toasts the message.
		int error_code = -1;
		String message;

		// A new list on every reply replaces the previous options; on failure it stays empty and
		// the top scale is left untouched.
		datalisttop = new ArrayList<ScaleObject>();
		
		try{
			JSONObject zhaocaiJson = new JSONObject(
					JSONUtils.removeBOM(resposne));
			// The reply wraps an encoded string under "safejson", which SafeEncode turns back into
			// the JSON holding error_code and the data.
			String safejson = (String) zhaocaiJson.get("safejson");
			safejson = SafeEncode.decodeZhaocai(safejson);
			JSONObject json = new JSONObject(safejson);
			error_code = json.getInt("error_code");
			message = json.getString("message");
			if (error_code == 0) {
				/** 产品名 */
				json.getString("productname");
				/**产品简介*/
				intro_html=json.getString("intro_html");	
				/** 余额*/
				balance=Float.valueOf(json.getString("balance"));
				
				/**可投资的天数*/
				String str=JSONUtils.getJSONArrayText(json,"annualrate");
				// Each array entry becomes one top-scale option, with days as scaleId and
				// rate_true as the percent text.
				JSONArray jsonArray = new JSONArray(str);
				int length = jsonArray.length();
				for (int i = 0; i < length; i++){
					JSONObject jon = jsonArray.getJSONObject(i);
					datalisttop.add(new ScaleObject(jon.getInt("days"), jon.getString("rate_true") ));
				}
				
			}
		}catch(Exception e){
			// A null response comes from onErrorResult, so it maps to the network text; any other
			// failure maps to the parse-error text.
			if(resposne==null){
				message=getResources().getString(R.string.network_falied);
			}else{
				message=getResources().getString(R.string.json_falied);
			}
		}
		
		if(error_code==0){
			// With at least one option, the first entry seeds day and lilv and the profit is
			// recomputed with the current money.
			if(datalisttop.size()>0){
				/**滑动到什么位置*/
				scaleTop.setData(0,datalisttop.size(),datalisttop,"天");
				day = datalisttop.get(0).scaleId;
				lilv = Float.valueOf(datalisttop.get(0).scaleValue.replace("%", "").trim())/100;
				
				profit.setText(new DecimalFormat("########0.00").format(money*(lilv*day/365)) + "");
				
			}
			
			
		}else if(error_code==1){
			doToast(message);
		}else{
			// Code 2 clears the stored token and opens login for a result, so a successful login
			// reloads the settings; codes 2, -1 and any others still toast the message.
			if(error_code==2){//需要登陆
				((App)getApplication()).setUserToken(null); 
				PageIntent intent=new PageIntent(this,LoginPage.class);
				startPagementForResult(intent, REQUEST_LOGIN);
			}
			doToast(message);
		}

	
	}
	
	
	/**
	 * Blocks the page with the loading dialog, then posts the user id and token so onLoginResult
	 * can check the account state.
	 */
	private void checkIsLogin(){
		blockDialog.show();
		
		App app=(App) getApplication();
		UserData user=app.getUserData();
		JSONObject json=new JSONObject();
		try {
			json.put("userid", user.getUserId());
			json.put("token", user.getUserToken());
		} catch (Exception e) {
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
		blockDialog.hide();
		LoginStatus loginStatus=null;
		try{
			// Any missing field throws, leaving loginStatus null, so only the toast is shown and
			// no page or dialog opens.
			JSONObject zhaocaiJson=new JSONObject(JSONUtils.removeBOM(response));
			String safejson=(String) zhaocaiJson.get("safejson");
			safejson=SafeEncode.decodeZhaocai(safejson);
			JSONObject json=new JSONObject(safejson);
			 
			int loginornot=json.getInt("loginornot");
			int phoneornot=json.getInt("phoneornot");
			int safecodeornot=json.getInt("safecodeornot");
			int idcardornot=json.getInt("idcardornot");
			int haverightornot=json.getInt("haverightornot");
			double balancemyzhaocai=json.getDouble("balancemyzhaocai");//招财账户 余额
			// balance is overwritten with the account balance from this reply, which the 1000
			// check below uses.
			balance=(float)balancemyzhaocai;
			int balancebank=json.getInt("balancebank");
			
			loginStatus=new LoginStatus(loginornot,phoneornot,safecodeornot,idcardornot,haverightornot,balancemyzhaocai,balancebank);
			
		}catch(Exception e){
			e.printStackTrace();
			doToast(getResources().getString(response==null?R.string.network_falied:R.string.json_falied));
		}
			
		if(loginStatus!=null){
			// Copied into a final local so the dialog listener can read it later.
			final int Idcardornot = loginStatus.getIdcardornot();
			// Checked in order: not logged in opens login (not for a result, so no reload
			// follows); otherwise a set trade password leads to the balance check; otherwise the
			// password setup dialog opens.
			if(loginStatus.getLoginornot() == 0){
				PageIntent intent=new PageIntent(this,LoginPage.class);
				startPagement(intent);
			}else if(loginStatus.getSafecodeornot() == 1){
				// The threshold includes 1000 itself; a balance of 999.5 shows the recharge dialog
				// instead.
				if(balance>=1000){
					StatService.onEvent(getApplicationContext(), "demand_purchase", "pass", 1);//百度统计，每点击一次计数1次
					PageIntent intent=new PageIntent(DemandTreasure.this,DemandPurchase.class);
					startPagementForResult(intent, REQUEST_TREA);
				} else{
					StatService.onEvent(getApplicationContext(), "demand_recharge_dialog", "pass", 1);//百度统计，弹出充值对话框，计数1次
					twoDialog.setMessage("您的账户余额不足1000元，请先充值。");
					// The positive button only hides the dialog; the negative one starts the
					// recharge.
					twoDialog.setPositiveButton("取消", new PageDialog.OnClickListener() {
						@Override
						public void onClick(PageDialog dialog) {
							dialog.hide();
						}
					});
					twoDialog.setNegativeButton("充值", new PageDialog.OnClickListener() {
						@Override
						public void onClick(PageDialog dialog) {
							StatService.onEvent(getApplicationContext(), "demand_recharge_bttn", "pass", 1);//百度统计，点击充值，计数1次
							
							App app = (App) getApplication();
							UserData user = app.getUserData();
							// With no user data the recharge button opens login instead of the
							// recharge page.
							if (user != null) {
								PageIntent intent = new PageIntent(
										DemandTreasure.this, ChongZhiPage.class);
								startPagement(intent);
							} else {
								PageIntent intent = new PageIntent(
										DemandTreasure.this, LoginPage.class);
								startPagement(intent);
							}
							dialog.hide();
							
						}
					});
					
					twoDialog.show();
				}
			}else{
				twoDialog.setMessage("请设置交易密码");
				twoDialog.setPositiveButton("去设置", new PageDialog.OnClickListener() {
					@Override
					public void onClick(PageDialog dialog) {
						// Idcardornot 0 opens the ID card setup page and 1 the trade setup page;
						// any other value only hides the dialog.
						if(Idcardornot == 0){
							PageIntent intent=new PageIntent(DemandTreasure.this,IdCardBuinessSet.class);
							startPagement(intent);
						}else if(Idcardornot == 1){
							PageIntent intent=new PageIntent(DemandTreasure.this,BuinessSetPage.class);
							startPagement(intent);
						}
						dialog.hide();
					}
				});
				
				twoDialog.setNegativeButton("以后再说", new PageDialog.OnClickListener() {
					@Override
					public void onClick(PageDialog dialog) {
						dialog.hide();
					}
				});
				
				twoDialog.show();
			}
		}
	}

	/**
	 * 处理登录页与购买页的返回结果
	 */
	@Override
	public void onPagementResult(int requestCode, int resultCode, Bundle data) {
		if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK) {
			// The settings are reloaded only when the login page returns a true "login" flag.
			if (data != null && data.getBoolean("login")) {
				// State: Login
				getDemandTreasure();
			}
		}
		if (requestCode == REQUEST_TREA && resultCode == RESULT_OK) {
			// A null bundle is checked first, so getBoolean is only called on real data; a true
			// "demand" flag is passed up to this page's caller before it closes.
			boolean flag = data == null ? false : true;
			if (flag && data.getBoolean("demand")) {
				setResult(RESULT_OK, data);
				close();
			}
		}
	}
	
	
	@Override
	public void onFocus() {
		super.onFocus();
		// The statistics session resumes in onFocus and pauses in onPause, so the two calls stay
		// paired for each visible period.
		StatService.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

}
