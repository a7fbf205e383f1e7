/*
 * Shows one new-user product and starts its purchase. onBuild binds the views, wires the agreement
 * checkbox and the buy button, then calls getDetailsData. The response goes to onDetailsResult,
 * which fills the text views and stores producturl and serviceurl for the two web-page links. The
 * buy button needs the agree image selected first. With no logged-in user it goes through
 * LoginPage and returns via onPagementResult; otherwise it calls getIsHas directly. getIsHas posts
 * the user id and token, and onBeginnerResult branches on the decoded error_code.
 */
package kjkj.zhaocai.wealth.pages;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import kjkj.zhaocai.wealth.App;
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

import org.json.JSONObject;

/**
 * 标的详情
 * 
 */
public class BeginnerDetailsPage extends PageSingle {

	/**
	 * Passed to startPagementForResult and matched in onPagementResult, so only the login page's
	 * result can trigger the purchase check.
	 */
	private static final int REQUEST_LOGIN = 1;// 请求登录
	
	TextView productName = null;
	TextView shouyiText = null;
	TextView moneyText = null;
	TextView timeText = null;
	TextView lowText = null;
	FrameLayout jieshaoFrame = null;
	
	TextView startText = null;
	TextView endText = null;
	TextView messageText = null;
	
	ImageView agreeImage = null;
	TextView agreeText = null;
	Button sureBttn = null;
	TextView nullText = null;
	ImageView loadImage = null;
	
	/**
	 * Set only by onDetailsResult when the response carries a data object, and read when the intro
	 * frame is tapped; an empty value hides that frame after a successful load. serviceurl is read
	 * the same way by the agreement link.
	 */
	String producturl = "" ;
	String serviceurl = "" ;
	
	/**
	 * Created once in onBuild and reused. onBeginnerResult replaces twoDialog's message and both
	 * buttons each time it shows it.
	 */
	LoadingDialog loadDialog = null ;
	TwoButtonDialog twoDialog = null ;
	AlertDialog alertDialog = null ;
	
	@Override
	public void onBuild() {
		super.onBuild();
		setContentView(R.layout.beginner_details_page);

		alertDialog = new AlertDialog(this.getActivity());
		loadDialog = new LoadingDialog(this);
		twoDialog = new TwoButtonDialog(this);
		
		ImageView appBack = (ImageView) findViewById(R.id.appBack);
		appBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		
		productName = (TextView) findViewById(R.id.productName);
		shouyiText = (TextView) findViewById(R.id.shouyiText);
		moneyText = (TextView) findViewById(R.id.moneyText);
		timeText = (TextView) findViewById(R.id.timeText);
		lowText = (TextView) findViewById(R.id.lowText);
		jieshaoFrame = (FrameLayout) findViewById(R.id.jieshaoFrame);
		
		startText = (TextView) findViewById(R.id.startText);
		endText = (TextView) findViewById(R.id.endText);
		messageText = (TextView) findViewById(R.id.messageText);
		
		agreeImage = (ImageView) findViewById(R.id.agreeImage);
		agreeText = (TextView) findViewById(R.id.agreeText);
		sureBttn = (Button) findViewById(R.id.sureBttn);
		nullText = (TextView) findViewById(R.id.nullText);
		loadImage = (ImageView) findViewById(R.id.loadImage);
		
		// Opens the product intro in WebViewPage with sharing off. producturl is read at tap time,
		// so the link uses whatever the latest details response stored.
		jieshaoFrame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PageIntent intent = new PageIntent(BeginnerDetailsPage.this,WebViewPage.class);
				Bundle to_bundle = new Bundle();
				to_bundle.putString("url", producturl);
				to_bundle.putString("title", "产品介绍");
				to_bundle.putBoolean("isShare", false);
				intent.setExtras(to_bundle);
				startPagement(intent);
			}
		});
		
		// The span runs from 0 to the full string length, so the whole bracketed title is one link
		// to serviceurl. updateDrawState keeps the default paint but sets a fixed opaque color and
		// removes the underline.
		SpannableString spStr = new SpannableString("《招财新手专享标说明书》");
		spStr.setSpan(new ClickableSpan(){

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(0xffe85551);
				ds.setUnderlineText(false);
			}

			@Override
			public void onClick(View widget) {
				PageIntent intent = new PageIntent(BeginnerDetailsPage.this,WebViewPage.class);
				Bundle to_bundle = new Bundle();
				to_bundle.putString("url", serviceurl);
				to_bundle.putString("title", "《招财新手专享标说明书》");
				to_bundle.putBoolean("isShare", false);
				intent.setExtras(to_bundle);
				startPagement(intent);
			}

		}, 0, "《招财新手专享标说明书》".length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		// A transparent highlight hides the press flash. The ClickableSpan only receives taps
		// because LinkMovementMethod is installed.
		agreeText.setHighlightColor(0x00000000);
		agreeText.append("我已阅读并同意");
		agreeText.append(spStr);
		agreeText.setMovementMethod(LinkMovementMethod.getInstance());
		
		// The image's selected state is the only record of agreement, and sureBttn reads it on
		// every press.
		agreeImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				agreeImage.setSelected(!agreeImage.isSelected());
			}
		});
		
		sureBttn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Agreement is checked before login, so the purchase check runs only when both
				// hold.
				if(!agreeImage.isSelected()){
					alertDialog.setMessage("请先阅读并同意《招财新手专享标说明书》");
					alertDialog.show();
				}else{
					App app = (App) getApplication();
					UserData user = app.getUserData();
					if (user == null) {
						PageIntent intent = new PageIntent(BeginnerDetailsPage.this, LoginPage.class);
						// When the login page finishes, control returns to onPagementResult with
						// REQUEST_LOGIN.
						startPagementForResult(intent, REQUEST_LOGIN);
					}else{
						getIsHas();
					}
				}
			}
		});
		
		getDetailsData();
	}

	
	private void getDetailsData() {
		
		// The animation keeps running until onDetailsResult clears the image, which happens on
		// both the success and the error callback.
		AnimationDrawable drawable = (AnimationDrawable) getResources().getDrawable(R.drawable.ui_loading);
		loadImage.setImageDrawable(drawable);
		loadImage.setVisibility(View.VISIBLE);
		drawable.start();

		HttpRequest.getInstance().executePost(false,
				"http://api.wealthapp.example//index.php?m=Newthirdtwo&a=xinshouDetail",
				null, new HttpRequest.ResultListener() {
					
					@Override
					public void onRightResult(String response) {
						onDetailsResult(response);
					}

					@Override
					public void onErrorResult(String errorMsg) {
						// A null response makes new JSONObject throw in onDetailsResult, and the
						// catch then picks the network-failure text.
						onDetailsResult(null);
					}

				});
	}

	@Override
	public void onPagementResult(int requestCode, int resultCode, Bundle data) {
		if (requestCode == REQUEST_LOGIN) {
			if (resultCode == Activity.RESULT_OK) {
				// The check proceeds only if the login page returned RESULT_OK with a true "login"
				// flag; a cancel or a missing bundle leaves the page unchanged.
				if (data != null && data.getBoolean("login")) {
					getIsHas();
				}
			}
		}
	}

	
	private void getIsHas() {
		
		// onBeginnerResult hides this dialog first, whichever callback fires.
		loadDialog.show();
		
		JSONObject obj = new JSONObject();
		App app = (App) getApplication();
		UserData user = app.getUserData();
		// This reads the user without a null check, so both callers reach it only after a user
		// exists: the button handler checks getUserData and the login path requires a successful
		// login.
		try {
			obj.put("userid", user.getUserId());
			obj.put("token", user.getUserToken());
		} catch (Exception e) {
			e.printStackTrace();
		}

		HttpRequest.getInstance().executePost(true,
				"https://api.wealthapp.example//index.php?m=Newthirdtwo&a=xinshouBuy",
				obj, new HttpRequest.ResultListener() {
					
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
	
	
	/**
	 * Unwraps the response: the outer JSON's "safejson" string is decoded by
	 * SafeEncode.decodeZhaocai into the inner JSON that holds error_code and message. Any failure
	 * leaves error_code at -1, which ends in the toast. The toast shows network-failure text when
	 * the response is null and JSON-failure text otherwise.
	 */
	public void onBeginnerResult(String response) {
		
		loadDialog.hide();
		
		int error_code = -1 ;
		String message = "" ;
		try {
			JSONObject json = new JSONObject(response);
			String safejson = (String)json.get("safejson");
			safejson = SafeEncode.decodeZhaocai(safejson);
			
			json = new JSONObject(safejson);
			error_code = json.getInt("error_code");
			message = JSONUtils.getJSONString(json, "message");
		} catch (Exception e) {
			e.printStackTrace();
			message = getResources().getString(response==null?R.string.network_falied:R.string.json_falied);
		}

		// Code 0 opens BeginnerPurchase with isXieYi set to true.
		if(error_code==0){
			PageIntent intent = new PageIntent(this, BeginnerPurchase.class);
			Bundle to_bundle = new Bundle();
			to_bundle.putBoolean("isXieYi",true);
			intent.setExtras(to_bundle);
			startPagement(intent);
		} else if(error_code == 2){// 登录过期
			App app = (App) getApplication();
			app.setUserToken(null);

			PageIntent intent = new PageIntent(this, LoginPage.class);
			startPagement(intent);
		}else if(error_code==3){
			twoDialog.setMessage("请设置交易密码");
			twoDialog.setPositiveButton("去设置", new PageDialog.OnClickListener() {
				@Override
				public void onClick(PageDialog dialog) {
					PageIntent intent = new PageIntent(BeginnerDetailsPage.this, IdCardBuinessSet.class);
					startPagement(intent);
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
		}else if(error_code==4){
			twoDialog.setMessage("请设置交易密码");
			twoDialog.setPositiveButton("去设置", new PageDialog.OnClickListener() {
				@Override
				public void onClick(PageDialog dialog) {
					PageIntent intent = new PageIntent(BeginnerDetailsPage.this, BuinessSetPage.class);
					startPagement(intent);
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
		} else if(error_code==5){
			close();
			App app = (App) getApplication();
			app.setHomeChanged();
		}else{
			doToast(message);
		}	
	}
	
	
	/**
	 * Parses the response as plain JSON, with no safejson unwrapping. The fields keep their empty
	 * or zero defaults unless JSONUtils.getJSONObjectText reports a "data" entry.
	 */
	public void onDetailsResult(String response) {

		loadImage.setImageDrawable(null);
		loadImage.setVisibility(View.GONE);
		
		int error_code = -1 ;
		String message = "";
		String name = "";
		String rate = "";
		int minmoney = 0 ;
		int maxmoney = 0 ;
		int days = 0 ;
		String valuedate = "";
		String duedate = "";
		String duetxt = "";
		try {
			JSONObject json = new JSONObject(response);
			error_code = json.getInt("error_code");
			message = JSONUtils.getJSONString(json, "message");
			boolean has = JSONUtils.getJSONObjectText(json, "data");
			if (has) {
				json = json.getJSONObject("data");
				name = JSONUtils.getJSONString(json, "name");
				rate = JSONUtils.getJSONString(json, "rate");
				minmoney = JSONUtils.getJSONInt(json, "minmoney");
				maxmoney = JSONUtils.getJSONInt(json, "maxmoney");
				days = JSONUtils.getJSONInt(json, "days");
				
				producturl = JSONUtils.getJSONString(json, "producturl");
				valuedate = JSONUtils.getJSONString(json, "valuedate");
				duedate = JSONUtils.getJSONString(json, "duedate");
				duetxt = JSONUtils.getJSONString(json, "duetxt");
				
				serviceurl = JSONUtils.getJSONString(json, "serviceurl");
			}
		} catch (Exception e) {
			e.printStackTrace();
			message = getResources().getString(response==null?R.string.network_falied:R.string.json_falied);
		}

		// The numbers are shown with unit suffixes; for example, minmoney 100 becomes "100元".
		// lowText receives maxmoney.
		if (error_code == 0) {
			jieshaoFrame.setVisibility(producturl.equals("")?View.GONE:View.VISIBLE);
			productName.setText(name);
			shouyiText.setText(rate);
			moneyText.setText(minmoney+"元");
			timeText.setText(days+"天");
			lowText.setText(maxmoney+"元");
			startText.setText(valuedate);
			endText.setText(duedate);
			messageText.setText(duetxt);
		} else {
			// An expired login clears the token but only toasts, with no redirect to login.
			if(error_code == 2){// 登录过期
				App app = (App) getApplication();
				app.setUserToken(null);
			}
			doToast(message);
		}
	}
	
}
