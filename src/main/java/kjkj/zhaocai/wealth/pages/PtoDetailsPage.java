/*
 * Shows one product's details and takes the user through the checks that come before buying it.
 * onBuild reads productid and type from the extras, binds the views and wires the click handlers,
 * then calls getDetailsData. The detail response goes to onP2PResult, which fills the views and
 * stores fields such as biaoshi, salebegin, getin and the two web URLs; the click handlers read
 * these fields later. The share button and the purchase button both call requestIsLogin with
 * clickId 1 or 2. For clickId 2 the chain can continue through requestProIsSell and onIsSellResult
 * to PtoPurchase, opened for result NEXT.
 */
package kjkj.zhaocai.wealth.pages;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;

import kjkj.zhaocai.wealth.App;
import kjkj.zhaocai.wealth.LoginStatus;
import kjkj.zhaocai.wealth.PageDialog;
import kjkj.zhaocai.wealth.PageIntent;
import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.UserData;
import kjkj.zhaocai.wealth.dialog.AlertDialog;
import kjkj.zhaocai.wealth.dialog.TwoButtonDialog;
import kjkj.zhaocai.wealth.object.HttpRequest;
import kjkj.zhaocai.wealth.object.SafeEncode;
import kjkj.zhaocai.wealth.utils.JSONUtils;
import kjkj.zhaocai.wealth.utils.RegHelper;
import kjkj.zhaocai.wealth.widget.LineProgress;

import org.json.JSONObject;

public class PtoDetailsPage extends PageUMSingle {

	/**
	 * Request code for PtoPurchase; onPagementResult only reacts to results that carry this code.
	 */
	private final static int NEXT = 1;
	
	TextView productName = null;
	TextView shouyiText = null;
	TextView moneyText = null;
	TextView timeText = null;
	TextView lowText = null;
	LineProgress jinduView = null;
	TextView mujiMoney = null;
	FrameLayout jieshaoFrame = null;
	TextView startText = null;
	TextView endText = null;
	FrameLayout memberFrame = null;
	TextView memberText = null;//已有用户
	TextView messageText = null;
	LinearLayout bottomLayout = null;
	ImageView agreeImage = null;
	TextView agreeText = null;
	Button sureBttn = null;
	TextView nullText = null;
	ImageView loadImage = null;
	
	AlertDialog alertDialog = null;
	TwoButtonDialog twoDialog = null;
	
	/**
	 * Read from the extras; 1 selects the first agreement title and any other value selects the
	 * second; it is also forwarded to PtoPurchase.
	 */
	int type = -1;
	
	/**
	 * Fields from here to productid stay at their defaults until a successful detail response;
	 * onIsSellResult forwards them to PtoPurchase.
	 */
	String productname = "";
	int salebegin = 0;
	float getin = 0;
	int stillhave = 0;
	int step = 0;
	int closetime = 0;
	int productid;
	/**
	 * Set by onP2PResult; sureBttn acts on values 1 to 4 and does nothing for any other value,
	 * including the default 0 before data arrives.
	 */
	private int biaoshi;
	/**
	 * Null until the detail response sets it; jieshaoFrame opens it in WebViewPage.
	 */
	private String p2pwebview;
	private String agreementwebview;
	@Override
	public void onBuild() {
		super.onBuild();
		
		setContentView(R.layout.pto_details_page);
		alertDialog = new AlertDialog(getActivity());
		twoDialog = new TwoButtonDialog(this);
		// Bundle.getInt returns 0 for a missing key, so an absent productid is sent to the server
		// as 0.
		productid = getExtras().getInt("productid");
		type = getExtras().getInt("type");
		ImageView appBack = (ImageView)findViewById(R.id.appBack);
		appBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle data = new Bundle();
				// Returns OK with an empty bundle so the caller's result handler sees no "close"
				// flag.
				setResult(Activity.RESULT_OK,data);
				close();
			}
		});
		TextView appBttn = (TextView)findViewById(R.id.appBttn);
		appBttn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// clickId 1 is the share path in onIsLoginResult.
				requestIsLogin(1);
			}
		});
		productName = (TextView)findViewById(R.id.productName);
		shouyiText = (TextView)findViewById(R.id.shouyiText);
		moneyText = (TextView)findViewById(R.id.moneyText);
		timeText = (TextView)findViewById(R.id.timeText);
		lowText = (TextView)findViewById(R.id.lowText);
		jinduView = (LineProgress)findViewById(R.id.jinduView);
		mujiMoney = (TextView)findViewById(R.id.mujiMoney);
		jieshaoFrame = (FrameLayout)findViewById(R.id.jieshaoFrame);
		startText = (TextView)findViewById(R.id.startText);
		endText = (TextView)findViewById(R.id.endText);
		memberFrame = (FrameLayout)findViewById(R.id.memberFrame);
		memberText = (TextView)findViewById(R.id.memberText);
		messageText = (TextView)findViewById(R.id.messageText);
		bottomLayout = (LinearLayout)findViewById(R.id.bottomLayout);
		agreeImage = (ImageView)findViewById(R.id.agreeImage);
		agreeText = (TextView)findViewById(R.id.agreeText);
		sureBttn = (Button)findViewById(R.id.sureBttn);
		nullText = (TextView)findViewById(R.id.nullText);
		loadImage = (ImageView)findViewById(R.id.loadImage);
		jieshaoFrame.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PageIntent intent = new PageIntent(PtoDetailsPage.this,WebViewPage.class);
    			Bundle extras = new Bundle();
    			extras.putString("url",p2pwebview);
    			extras.putString("title", "产品介绍");
    			extras.putBoolean("isShare", false);
    			intent.setExtras(extras);
    			startPagement(intent);
			}
		});
		
		memberFrame.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PageIntent intent = new PageIntent(PtoDetailsPage.this,PtoPurchaseMemberPage.class);
    			Bundle extras = new Bundle();
    			extras.putInt("productid", productid);
    			extras.putString("productname", productname);
    			intent.setExtras(extras);
    			startPagement(intent);
			}
		});
		
		String s;
		if (type == 1) {
			s = "《招财优选说明书》";
		}else {
			s = "《招财优学说明书》";
		}
		SpannableString spStr = new SpannableString(s);
		
		// Final copy, so the anonymous ClickableSpan can use the same title as the web page title.
		final String xieyi = s;
		ClickableSpan span = new ClickableSpan() {
			@Override
			public void updateDrawState(TextPaint ds) {
				// Color and no underline override the default link look; the span still covers the
				// whole title.
				super.updateDrawState(ds);
				ds.setColor(0xffe85551);
				ds.setUnderlineText(false);
			}
			@Override
			public void onClick(View widget) {
				
				PageIntent intent = new PageIntent(PtoDetailsPage.this,WebViewPage.class);
    			Bundle extras = new Bundle();
    			extras.putString("url",agreementwebview);
    			extras.putString("title", xieyi);
    			extras.putBoolean("isShare", false);
    			intent.setExtras(extras);
    			startPagement(intent);
				
			}
		};
		spStr.setSpan(span, 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// A transparent highlight stops the tapped span from flashing a colored background.
		agreeText.setHighlightColor(0x00000000);
		agreeText.append("我已阅读并同意");
		agreeText.append(spStr);
		// Without LinkMovementMethod the ClickableSpan never receives taps.
		agreeText.setMovementMethod(LinkMovementMethod.getInstance());
		
		agreeImage.setOnClickListener(new ImageView.OnClickListener(){
			@Override
			public void onClick(View view) {
				// The selected state is the only record of agreement; sureBttn checks it before
				// anything else.
				agreeImage.setSelected(!agreeImage.isSelected());
			}
		});
		
		sureBttn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Agreement is checked before biaoshi, so an unselected box blocks every biaoshi
				// value.
				if (!agreeImage.isSelected()) {
					String s = "";
					if (type == 1) {
						s = "优选";
					}else {
						s = "优学";
					}
					alertDialog.setMessage("请先阅读并同意《招财"+s+"说明书》");
					alertDialog.show();
				}else if (biaoshi==1) {
					// Logs the analytics event, then checks login with clickId 2, the purchase
					// path.
					StatService.onEvent(getApplicationContext(), "pto_purchase", "pass",1);
					requestIsLogin(2);
				}else if (biaoshi==2){
					alertDialog.setMessage("该产品已售罄");
					alertDialog.show();
				}else if (biaoshi==3){
					alertDialog.setMessage("该产品已售罄");
					alertDialog.show();
				}else if (biaoshi==4){
					alertDialog.setMessage("该产品已结束");
					alertDialog.show();
				}
			}
		});
		
		// Called last, after every view is bound, because onP2PResult writes into those views.
		getDetailsData();
	}
	
	private void getDetailsData() {
		// When offline, no request is sent and nullText shows the network_falied string instead.
		if (RegHelper.isNetworkConnected(getApplicationContext())) {
			nullText.setVisibility(View.GONE);
			requestInfoData();
		}else {
			nullText.setVisibility(View.VISIBLE);
			nullText.setText(getResources().getString(R.string.network_falied));
		}
	}
	
	private void requestInfoData() {
		// Starts the loading animation; onP2PResult stops it by clearing the drawable and hiding
		// the image.
		AnimationDrawable drawable = (AnimationDrawable)getResources().getDrawable(R.drawable.ui_loading);
		loadImage.setImageDrawable(drawable);
		loadImage.setVisibility(View.VISIBLE);
		drawable.start();
		
		JSONObject obj = new JSONObject();
		App app =(App) getApplication();
		UserData user = app.getUserData();
		try {
			obj.put("productid", productid);
			// A missing user sends empty strings for userid and token, so the request still goes
			// out.
			obj.put("userid", user==null?"":user.getUserId());
			obj.put("token", user==null?"":user.getUserToken());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpRequest.getInstance().executePost(false,
				"https://xinban.app.example//index.php?m=Newthirdtwo&a=p2pdetail", obj, new HttpRequest.ResultListener() {
					
					@Override
					public void onRightResult(String response) {
						// Success and failure both end in onP2PResult; failure passes null, so the
						// parse fails and the network message is chosen.
						onP2PResult(response);
					}
					
					@Override
					public void onErrorResult(String errorMsg) {
						onP2PResult(null);
					}
				});
		
	}
	
	public void onP2PResult(String response) {
		
		loadImage.setImageDrawable(null);
		loadImage.setVisibility(View.GONE);
		
		int statu = -1;
		String message = "";//信息
		int totalaccount = 0;
		int havejoin = 0;//已有多少用户参加
		float jindu = 0;
		String fengbikaishi = "";
		String fengbijieshu = "";
		String daoqitxt = "";
		try {
			// A null or malformed response throws here; control then skips to the catch with statu
			// still -1.
			JSONObject json = new JSONObject(response);
			statu = json.getInt("error_code");
			message = JSONUtils.getJSONString(json,"message");
			// The data object is optional; when it is absent, the fields keep their earlier values
			// while statu can still be 0.
			boolean isJson = JSONUtils.getJSONObjectText(json, "data");
			if (isJson) {
				json = json.getJSONObject("data");
				JSONUtils.getJSONInt(json, "type");
				productname = JSONUtils.getJSONString(json, "productname");
				JSONUtils.getJSONString(json, "producttype");
				totalaccount = JSONUtils.getJSONInt(json,"totalaccount");
				getin = JSONUtils.getJSONFloat(json, "getin");
				closetime = JSONUtils.getJSONInt(json, "closetime");
				salebegin = JSONUtils.getJSONInt(json, "salebegin");
				step = JSONUtils.getJSONInt(json, "step");
				havejoin = JSONUtils.getJSONInt(json, "havejoin");
				biaoshi = JSONUtils.getJSONInt(json, "biaoshi");
				jindu = JSONUtils.getJSONFloat(json, "jindu");
				stillhave = JSONUtils.getJSONInt(json, "stillhave");
				fengbikaishi = JSONUtils.getJSONString(json, "fengbikaishi");
				fengbijieshu = JSONUtils.getJSONString(json,"fengbijieshu");
				p2pwebview = JSONUtils.getJSONString(json, "p2pwebview");
				JSONUtils.getJSONString(json, "planwebview");
				agreementwebview = JSONUtils.getJSONString(json, "agreementwebview");
				daoqitxt = JSONUtils.getJSONString(json, "daoqitxt");
			}
		}catch (Exception e) {
			e.printStackTrace();
			// A null response picks network_falied; any other parse failure picks json_falied.
			message = getResources().getString(response==null?R.string.network_falied:R.string.json_falied);
		}
		
		// nullText is shown only for a null response, not for a server error code.
		nullText.setVisibility(response==null?View.VISIBLE:View.GONE);
		
		// Any nonzero error_code or failed parse goes to the else branch and shows the message as
		// a toast.
		if(statu==0){
			jieshaoFrame.setVisibility(p2pwebview.equals("")?View.GONE:View.VISIBLE);
			productName.setText(productname);
			// Values are shown as plain concatenation; for example getin 8.5 gives "8.5" and
			// salebegin 100 gives "100元".
			shouyiText.setText(getin+"");
			moneyText.setText(salebegin+"元");
			timeText.setText(closetime+"天");
			lowText.setText(stillhave+"元");
			jinduView.setProgress(jindu);
			mujiMoney.setText(totalaccount+"元");
			startText.setText(fengbikaishi);
			endText.setText(fengbijieshu);
			memberText.setText(havejoin+"人");
			messageText.setText(daoqitxt);
			// The purchase controls appear only when biaoshi is 1, the same value sureBttn needs
			// to go on.
			bottomLayout.setVisibility(biaoshi==1?View.VISIBLE:View.GONE);
		}else{
			doToast(message);
			// Keeps the error message on nullText as its tag.
			nullText.setTag(message);
		}
	}
	
	
	/**
	 * loadDialog is shown here and hidden by whichever branch of onIsLoginResult ends the flow;
	 * when haverightornot is 1 it stays up until onIsSellResult.
	 */
	private void requestIsLogin(int clickId) {
		loadDialog.show();
		JSONObject obj = new JSONObject();
		App app =(App) getApplication();
		UserData user = app.getUserData();
		try {
			obj.put("userid", user==null?"":user.getUserId());
			obj.put("token", user==null?"":user.getUserToken());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// clickId travels through the callback so that one login check can serve both buttons.
		HttpRequest.getInstance().executePost(true, "https://app.example/xinbanceshibaofu/cheakon.php", obj, 
				new HttpRequest.ResultListener() {
					
					@Override
					public void onRightResult(String response) {
						onIsLoginResult(response, clickId);
					}
					
					@Override
					public void onErrorResult(String errorMsg) {
						onIsLoginResult(null, clickId);
					}
				});
	}
	
	/**
	 * Parses an envelope whose "safejson" string is decoded by SafeEncode.decodeZhaocai and parsed
	 * again; a missing key anywhere throws and leaves statu at -1.
	 */
	public void onIsLoginResult(String resposne, final int clickId) {
		int statu = -1;
		String message = "";//登录信息
		LoginStatus loginStatus = null;
		try {
			// removeBOM runs before parsing so that a leading byte-order mark does not break
			// JSONObject.
			JSONObject json = new JSONObject(JSONUtils.removeBOM(resposne));
			String safejson = (String) json.get("safejson");
			safejson = SafeEncode.decodeZhaocai(safejson);
			json = new JSONObject(safejson);
			int loginornot = json.getInt("loginornot");//是否登录
			int phoneornot = json.getInt("phoneornot");//验证手机
			int safecodeornot = json.getInt("safecodeornot");//交易密码
			int idcardornot =  json.getInt("idcardornot");//实名认证
			int haverightornot =  json.getInt("haverightornot");//是否有购买权限
			double balancemyzhaocai = json.getDouble("balancemyzhaocai");//本金账户资金
			int balancebank = json.getInt("balancebank");//绑定银行卡信息
			loginStatus = new LoginStatus(loginornot, phoneornot, safecodeornot, idcardornot,haverightornot,balancemyzhaocai,balancebank);
			// Set only after all seven keys are read, so a partial response never reaches the
			// branches below.
			statu = 0;
		} catch (Exception e) {
			e.printStackTrace();
			message = getResources().getString(resposne==null?R.string.network_falied:R.string.json_falied);
		}
		
		
		if(statu==0){
			
			if (loginStatus.getLoginornot() == 0) {
				//未登录
				loadDialog.hide();
				doToast("您没有登录，请登录");
				App app =(App) getApplication();
    			// Clears the stored token before opening LoginPage.
    			app.setUserToken(null);
    			PageIntent intent = new PageIntent(PtoDetailsPage.this,LoginPage.class);
    			startPagement(intent);	
			}else if (loginStatus.getLoginornot() == 1) {
				if (clickId == 1) {
					loadDialog.hide();
					// Share path: hides the dialog and hands productid to UMSharedInterface with
					// code 4.
					UMSharedInterface(4, productid, false);
				}else if (clickId == 2) {
					// The two flags pick the setup page: both 0 opens IdCardBuinessSet, safecode 0
					// with idcard 1 opens BuinessSetPage, safecode 1 with idcard 0 opens
					// CertificationPage, and both 1 goes on to the purchase-right check.
					if (loginStatus.getSafecodeornot()==0&&loginStatus.getIdcardornot()==0) {
						loadDialog.hide();
						twoDialog.setMessage("请设置交易密码");
						// twoDialog is shared, so each branch sets its own message and positive
						// listener before showing it.
						twoDialog.setPositiveButton("确定", new PageDialog.OnClickListener() {
							
							@Override
							public void onClick(PageDialog dialog) {
								PageIntent intent = new PageIntent(PtoDetailsPage.this,IdCardBuinessSet.class);
								startPagement(intent);
								dialog.hide();
							}
						});
						twoDialog.show();
					}else if (loginStatus.getSafecodeornot()==0&&loginStatus.getIdcardornot()==1) {
						loadDialog.hide();
						twoDialog.setMessage("请设置交易密码");
						twoDialog.setPositiveButton("确定", new PageDialog.OnClickListener() {
							
							@Override
							public void onClick(PageDialog dialog) {
								PageIntent intent = new PageIntent(PtoDetailsPage.this,BuinessSetPage.class);
								startPagement(intent);
								dialog.hide();
							}
						});
						twoDialog.show();
					}else if (loginStatus.getSafecodeornot()==1&&loginStatus.getIdcardornot()==0) {
						loadDialog.hide();
						twoDialog.setMessage("实名认证");
						twoDialog.setPositiveButton("确定", new PageDialog.OnClickListener() {
							
							@Override
							public void onClick(PageDialog dialog) {
								PageIntent intent = new PageIntent(PtoDetailsPage.this,CertificationPage.class);
								startPagement(intent);
								dialog.hide();
							}
						});
						twoDialog.show();
					}else if (loginStatus.getSafecodeornot()==1&&loginStatus.getIdcardornot()==1) {
						// With both flags set, haverightornot decides: 0 shows a refusal, 1 asks
						// the server whether the product is open.
						if (loginStatus.getHaverightornot() == 0) {
							loadDialog.hide();
							alertDialog.setMessage("您不能购买该产品，亲");
							alertDialog.show();
						}else if (loginStatus.getHaverightornot() == 1) {
							//是否可以购买产品
							requestProIsSell();
						}
					}
				}
			}
		}else{
			loadDialog.hide();
			doToast(message);
		}
	}
	
	
	/**
	 * Sends a null body; both callbacks end in onIsSellResult, with null on failure.
	 */
	private void requestProIsSell() {
		HttpRequest.getInstance().executePost(true,
				 "http://app.example/xinbanceshibaofu/cheakopen.php", null, new HttpRequest.ResultListener() {
					
					@Override
					public void onRightResult(String response) {
						onIsSellResult(response);
					}
					
					@Override
					public void onErrorResult(String errorMsg) {
						onIsSellResult(null);
					}
				});
	}
	
	public void onIsSellResult(String response) {
		
		// Ends the loading dialog left open by the haverightornot 1 branch, before any parsing.
		loadDialog.hide();
		
		int statu = -1;
		String message = "";//原因
		int start = -1;//-1失败，0不可以，1可以
		try {
			JSONObject json = new JSONObject(response);
			String safejson = (String) json.get("safejson");
			safejson = SafeEncode.decodeZhaocai(safejson);
			json = new JSONObject(safejson);
			// start 1 opens the purchase page; start 0 shows the server's reason; other values do
			// nothing.
			start = json.getInt("start");
			message = json.getString("reason");
			statu = 0;
		}catch (Exception e) {
			e.printStackTrace();
			message = getResources().getString(response==null?R.string.network_falied:R.string.json_falied);
		}
		
		
		if(statu==0){
			//判断是否可以购买产品
			if (start==1) {
				App app =(App) getApplication();
				// The user is checked again here, and LoginPage opens when no user data is held.
				if (app.getUserData()!=null) {
					PageIntent intent = new PageIntent(PtoDetailsPage.this, PtoPurchase.class);
					Bundle extras = new Bundle();
					extras.putInt("productid", productid);
					extras.putInt("salebegin", salebegin);
					extras.putFloat("getin", getin);
					// stillhave is passed under the key "shengyujine", so PtoPurchase must read
					// that name.
					extras.putInt("shengyujine", stillhave);
					extras.putBoolean("isXieYi", true);
					extras.putInt("closetime", closetime);
					extras.putInt("type", type);
					intent.setExtras(extras);
					// Opened for result so that onPagementResult can close this page when the
					// purchase finishes.
					startPagementForResult(intent, NEXT);
				}else {
					PageIntent intent = new PageIntent(PtoDetailsPage.this,LoginPage.class);
					startPagement(intent);
				}
			}else if (start==0) {
				alertDialog.setMessage(message);
				alertDialog.show();
			}
		}else{
			doToast(message);
		}
	}
	
	@Override
	public void onPagementResult(int requestCode, int resultCode, Bundle data) {
		// Acts only on an OK result from the NEXT request with a bundle whose "close" flag is
		// true.
		if (requestCode == NEXT&&resultCode == Activity.RESULT_OK&&data!=null) {
			if(data.getBoolean("close")) {
	    		// Sends a new detail request, passes the same bundle up to this page's caller,
	    		// then closes.
	    		requestInfoData();
	    		setResult(Activity.RESULT_OK,data);
				close();
			}
		}
	}
	
	@Override
	public void onFocus() {
		super.onFocus();
		// Analytics resume here is paired with the pause in onPause.
		StatService.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
