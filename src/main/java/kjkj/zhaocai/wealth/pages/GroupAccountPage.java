/*
 * Account overview page that checks the user's session with the server and then loads and shows
 * account totals and product entries. Every button tap and every page refresh goes through
 * checkLoginUser, whose reply freshUserResult parses. A logged-out reply opens LoginPage. A
 * positive id routes through clickToNext to the target page. An id of zero or less chains to
 * requestAccount and onAccountResult, which render the data. Fields such as balance,
 * huoqibao_is_had and the two close flags are written by onAccountResult and read by later click
 * handlers. Pages opened for a result come back through onPagementResult, which usually re-runs
 * freshAccountView(0).
 */
package kjkj.zhaocai.wealth.pages;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;

import java.text.DecimalFormat;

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

import org.json.JSONObject;

/**
 * Page built on PageSingle. Views and listeners are wired once in onBuild, and everything after
 * that is driven by network callbacks and returning pages.
 */
public class GroupAccountPage extends PageSingle{
	
	/**
	 * Request codes passed to startPagementForResult and matched again in onPagementResult, so
	 * each value must stay distinct to tell returning pages apart.
	 */
	private static final int REQUEST_TIXIAN=1, REQUEST_CHONGZHI=2,REQUEST_DEMAND=3,
			REQUEST_PIGG=4,REQUEST_EXPER=5,REQUEST_PTO = 6,REQUEST_PIGGUN = 7,REQUEST_DEMANDLIST=8;
	/**
	 * REQUEST_RATE is used both for the coupon list and for the beginner list, so a RESULT_OK from
	 * either one refreshes the page.
	 */
	private static final int REQUEST_ENVELOPE=9,REQUEST_RATE=16,REQUEST_LOGIN=17;
	
	TextView appTitle=null;
	private AlertDialog alertDialog;
	private TwoButtonDialog twoDialog;
	private LoadingDialog loadDialog;
	
	/**
	 * Inline loading animation shown only on the refresh path (click id of zero or less); button
	 * taps use loadDialog instead.
	 */
	ImageView loadImage=null;
	TextView totalAssets,withdrawals,recharge,fundDetails;//总资产 ，提现、充值、详情按钮
	TextView balanceText,expectedReturn,collectPrincipal;//可用余额、预计收益、待收本金
	
	FrameLayout menu_beginner,menu_tank,menu_Preferred,menu_current,menu_experience,menu_envelope,menu_ratecoupon;
	TextView beginnerStatu,tankStatu,perferValues,currentValues,experienceValues,envelopeValues,ratecouponValues;
	
	String detail_url;//指向url
	/**
	 * Stays -1 until an account reply contains a huoqibao block. clickToNext case 6 opens a page
	 * only for 0 or 1, so while it is -1 that tap leads nowhere.
	 */
	int huoqibao_is_had=-1;//0没有1已拥有该宝贝
	/**
	 * Written by onAccountResult and checked by the withdraw button. It starts at 0, so before the
	 * first successful load a tap shows the no-amount alert.
	 */
	float balance=0;//余额
	float totalwehave=0;//拥有的资产（总资产）
	
	/**
	 * Stays -1 until account data arrives. The tank tap acts only on 0 (open) or 1 (toast the
	 * reason), so at -1 it only records the analytics event.
	 */
	int moneybox_isClose = -1;//存钱罐中的是否被关闭状态
	String moneybox_closeReason = "";//存钱罐关闭或不关闭的原因
	/**
	 * Same -1/0/1 scheme as moneybox_isClose, read by the current-product tap.
	 */
	int huoqibao_isClose = -1;
	String huoqibao_closeReason = "";
	
	@Override
	public void onBuild() {
		super.onBuild();
		setContentView(R.layout.group_account_page);
		
		loadDialog=new LoadingDialog(this);
		alertDialog=new AlertDialog(getActivity());
		twoDialog=new TwoButtonDialog(this);
	
		appTitle=(TextView)findViewById(R.id.appTitle);
		
		fundDetails=(TextView)findViewById(R.id.fundDetails);
		
		TextView totalTitle=(TextView)findViewById(R.id.totalTitle);
		// Html.fromHtml is used only to colour the fixed title text white.
		totalTitle.setText(Html.fromHtml("<font color=#FFFFFF>总资产（元）</font>"));
		totalAssets=(TextView)findViewById(R.id.totalAssets);
		balanceText=(TextView)findViewById(R.id.balance);
		expectedReturn=(TextView)findViewById(R.id.expectedReturn);
		collectPrincipal=(TextView)findViewById(R.id.collectPrincipal);
		
		withdrawals=(TextView)findViewById(R.id.withdrawals);
		recharge=(TextView)findViewById(R.id.recharge);
		
		menu_beginner=(FrameLayout)findViewById(R.id.menu_beginner);
		beginnerStatu=(TextView)findViewById(R.id.beginnerStatu);
		menu_tank=(FrameLayout)findViewById(R.id.menu_tank);
		tankStatu=(TextView)findViewById(R.id.tankStatu);
		menu_Preferred=(FrameLayout)findViewById(R.id.menu_Preferred);
		perferValues=(TextView)findViewById(R.id.perferValues);
		menu_current=(FrameLayout)findViewById(R.id.menu_current);
		currentValues=(TextView)findViewById(R.id.currentValues);
		menu_experience=(FrameLayout)findViewById(R.id.menu_experience);
		experienceValues=(TextView)findViewById(R.id.experienceValues);
		menu_envelope=(FrameLayout)findViewById(R.id.menu_envelope);
		envelopeValues=(TextView)findViewById(R.id.envelopeValues);
		menu_ratecoupon=(FrameLayout)findViewById(R.id.menu_ratecoupon);
		ratecouponValues=(TextView)findViewById(R.id.ratecouponValues);
		
		loadImage=(ImageView)findViewById(R.id.loadImage);
		
		// Each listener records an analytics event and then calls checkLoginUser with its own
		// positive id. The session is checked again on every tap, and clickToNext later uses that
		// same id to choose the destination.
		fundDetails.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 资金明细
				StatService.onEvent(getApplicationContext(),"account_capital_details","pass",1);
				checkLoginUser(1);
			}
		});
		withdrawals.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 提现
				StatService.onEvent(getApplicationContext(),"account_withdrawals","pass",1);
				// Uses the balance from the last account load. A value of zero or less shows the
				// alert and sends no request.
				if(balance>0f)
					checkLoginUser(2);
				else{
					alertDialog.setMessage("您无提现金额");
					alertDialog.show();
				}
			}
		});
		
		recharge.setOnClickListener(new OnClickListener() {//实现充值功能
			@Override
			public void onClick(View v) {
				// 充值
				StatService.onEvent(getApplicationContext(),"account_recharge","pass",1);
				checkLoginUser(3);
				
			}
		});
		
		menu_beginner.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//新手宝
				StatService.onEvent(getApplicationContext(),"account_xin","pass",1);
				checkLoginUser(10);
				
			}
		});
		menu_tank.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//存钱罐
				StatService.onEvent(getApplicationContext(),"account_cun","pass",1);
				// Both close fields come from the last account reply. The toast shows the reason
				// text the server sent with the close state.
				if(moneybox_isClose == 0)
					checkLoginUser(4);
				else if(moneybox_isClose == 1){
					doToast(moneybox_closeReason);
				}
			}
		});
		menu_Preferred.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//优选
				StatService.onEvent(getApplicationContext(),"account_you_list","pass",1);
				checkLoginUser(5);	
			}
		});
		menu_current.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//活期宝
				StatService.onEvent(getApplicationContext(),"account_huo_page","pass",1);
				if(huoqibao_isClose == 0)
					checkLoginUser(6);
				else if(huoqibao_isClose == 1)
					doToast(huoqibao_closeReason);
			}
		});
		
		menu_experience.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//体验金
				StatService.onEvent(getApplicationContext(),"account_fulibiao","pass",1);
				checkLoginUser(7);
			}
		});
		
		menu_envelope.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				//红包
				StatService.onEvent(getApplicationContext(),"account_hongbao","pass",1);
				checkLoginUser(8);
			}
		});
		
		menu_ratecoupon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//加息券
				StatService.onEvent(getApplicationContext(),"account_jiaxiquan","pass",1);
				checkLoginUser(9);
			}
		});
		
		// Style 0 marks a page refresh: with no stored user it opens LoginPage, otherwise it
		// starts the session check with the loading animation.
		freshAccountView(0);
	}
	
	/**
	 * Only style 0 with no stored user goes to login. Every other case calls checkLoginUser(-1),
	 * so this method always takes the refresh path and never a button route.
	 */
	public void freshAccountView(int style){
		App app=(App)getApplication();
		UserData u=app.getUserData();
		if(u==null&&style==0){
			PageIntent intent=new PageIntent(this, LoginPage.class);
			startPagementForResult(intent, REQUEST_LOGIN);
		}else checkLoginUser(-1);
	}
	
	/**
	 * 首先验证是否登录，再验证手机号码和身份证等信息是否完整，而后得到会话信息
	 * @param style 大于0为按钮点击（显示加载对话框），否则为页面刷新（显示加载动画）
	 */
	private void checkLoginUser(int style){
		// The indicator shown here is hidden again by freshUserResult, or by onAccountResult when
		// the refresh chain reaches it.
		if(style>0){
			loadDialog.show();
		}else{
			// The drawable is cast to AnimationDrawable and started only after it has been
			// attached to the visible ImageView.
			AnimationDrawable ad=(AnimationDrawable)getResources().getDrawable(R.drawable.ui_loading);
			loadImage.setImageDrawable(ad);
			loadImage.setVisibility(View.VISIBLE);
			
			ad.start();
		}
		App app=(App)getApplication();
		UserData u=app.getUserData();
		// If putting the user id or token fails, the exception is only printed and the request is
		// still sent with whatever the object holds.
		JSONObject param=new JSONObject();
		try {
			param.put("userid",u.getUserId());
			param.put("token",u.getUserToken());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The style is copied into a final local so the anonymous listener can capture it and pass
		// it on as clickId.
		final int clickId=style;
		HttpRequest httpRequest=HttpRequest.getInstance();
		// Both outcomes go to freshUserResult. The error branch passes null, so parsing fails and
		// the network-failure message is chosen there.
		httpRequest.executePost(true,"https://app.example/xinbanceshibaofu/cheakon.php",param,
				new HttpRequest.ResultListener() {
					@Override
					public void onRightResult(String result) {
						freshUserResult(result,clickId);
					}
					public void onErrorResult(String result) {
						freshUserResult(null,clickId);
					}
				}
		);
	}
	
	/**
	 * 解析会话信息
	 */
	public void freshUserResult(String result,final int clickId){
		LoginStatus loginStatus=null;
		String promptMessage="";
		try {
			JSONObject json = new JSONObject(result);
			String safejson = (String) json.get("safejson");
			safejson = SafeEncode.decodeZhaocai(safejson);//safejson=json字符串的加密
			json = new JSONObject(safejson);
			
			int loginornot=json.getInt("loginornot");//登陆
			int phoneornot=json.getInt("phoneornot");//手机
			int safecodeornot=json.getInt("safecodeornot");//密码
			int idcardornot=json.getInt("idcardornot");//身份证
			int haverightornot=json.getInt("haverightornot");
			
			double balancemyzhaocai=json.getDouble("balancemyzhaocai");//余额
			int balancebank=json.getInt("balancebank");
			
			loginStatus=new LoginStatus(loginornot,
					phoneornot,
					safecodeornot,
					idcardornot,
					haverightornot,
					balancemyzhaocai,
					balancebank);
		} catch (Exception e) {
			e.printStackTrace();
			// A null result means the request failed (network message); otherwise the reply did
			// not parse (JSON message).
			promptMessage=getResources().getString((result==null)?R.string.network_falied:R.string.json_falied);	
		}
		// The indicator hidden here must match the one checkLoginUser showed for the same clickId,
		// either the dialog or the animation.
		if(loginStatus==null)
		{
			if(clickId>0)loadDialog.hide();
			else{
				loadImage.setImageDrawable(null);
				loadImage.setVisibility(View.GONE);
			}
			doToast(promptMessage);
		}else{
			// loginornot 0 means the session is gone. The stored token is cleared and LoginPage is
			// opened for REQUEST_LOGIN, and the return stops any routing or data load.
			if(loginStatus.getLoginornot()==0){
				if(clickId>0)loadDialog.hide();
				else{
					loadImage.setImageDrawable(null);
					loadImage.setVisibility(View.GONE);
				}
				
				App app=(App)getApplication();
				app.setUserToken(null);
				PageIntent intent=new PageIntent(this, LoginPage.class);
				startPagementForResult(intent, REQUEST_LOGIN);
				return;
			}
			// Button taps close the dialog before navigating. A refresh leaves the animation
			// running until onAccountResult hides it at the end of the second request.
			if(clickId>0){
				loadDialog.hide();
				clickToNext(loginStatus,clickId);
			}
			else requestAccount();
		}
	}
	
	/**
	 * 请求展示页面的全部数据
	 */
	public void requestAccount(){
		JSONObject param=new JSONObject();
		App app=(App)getApplication();
		UserData u=app.getUserData();
		try {
			param.put("userid",u.getUserId());
			param.put("token",u.getUserToken());
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpRequest httpRequest=HttpRequest.getInstance();
		httpRequest.executePost(true, "https://xinban.app.example//index.php?m=Account&a=index",
				param,
                new HttpRequest.ResultListener() {
                    @Override
                    public void onRightResult(String result) {
                        onAccountResult(result);
                    }
                    public void onErrorResult(String result) {
                    	onAccountResult(null);
                    }
                }
		);
	}
	
	/**
	 * 解析展示界面数据，并渲染
	 */
	public void onAccountResult(String result){
		// The animation is hidden first so it disappears whether the reply renders or fails.
		loadImage.setImageDrawable(null);
		loadImage.setVisibility(View.GONE);
		// Starts at -1, so an exception before error_code is read leaves it non-zero and the error
		// message is shown instead of rendering.
		int error_code=-1;
		String message="";
		// These locals reset on every call, so a block missing from the reply shows its default.
		// The instance fields, by contrast, keep values from earlier loads.
		float daishoubenjin=0f;//代收本金
		float wecanget=0f;//预计收益
		float youxuan=0f;//优选
		float tiyanjin=0f;//体验金
		
		int moneybox_is_activate=-1;
		float moneybox_amount=0f;
		
		float huoqibao_amount = 0f;//活期宝 
		
		int hongbao_nums = 0;
		int jiaxiquan_nums=0;
		String title = "";
		
		int xinshou_is_had=-1;
		float xinshou_amount=0;
		try {	
			JSONObject	json = new JSONObject(result);
			String safejson = (String) json.get("safejson");
			safejson = SafeEncode.decodeZhaocai(safejson);
			json = new JSONObject(safejson);
			// 解析json
			error_code=JSONUtils.getJSONInt(json, "error_code");
			message=JSONUtils.getJSONString(json,"message");
			
			if (error_code==0) {
				balance=JSONUtils.getJSONFloat(json,"balance");//余额
				daishoubenjin=JSONUtils.getJSONFloat(json,"daishoubenjin");//代收本金
				wecanget=JSONUtils.getJSONFloat(json,"wecanget");//预计收益
				totalwehave=JSONUtils.getJSONFloat(json,"totalwehave");//拥有的资产（总资产）
				
				// getJSONObjectText guards each optional block. If "moneybox" is absent,
				// is_activate stays -1 and the close fields keep their previous values.
				if(JSONUtils.getJSONObjectText(json, "moneybox")){
					JSONObject moneybox=json.getJSONObject("moneybox");
					moneybox_is_activate=moneybox.getInt("is_activate");//存钱罐状态
					moneybox_amount=JSONUtils.getJSONFloat(moneybox,"amount");//存钱罐金额
					moneybox_isClose = moneybox.getInt("is_close");
					moneybox_closeReason = moneybox.getString("close_reason");
				}
				
				youxuan=JSONUtils.getJSONFloat(json,"youxuan");//优选

				if(JSONUtils.getJSONObjectText(json, "huoqibao")){
					JSONObject huoqibao=json.getJSONObject("huoqibao");
					huoqibao_is_had=huoqibao.getInt("is_had");//活期宝
					huoqibao_amount=JSONUtils.getJSONFloat(huoqibao,"amount");//活期宝金额
					huoqibao_isClose = huoqibao.getInt("is_close");
					huoqibao_closeReason = huoqibao.getString("close_reason");
				}
				
				tiyanjin=JSONUtils.getJSONFloat(json,"tiyanjin");//体验金
				
				hongbao_nums=JSONUtils.getJSONInt(json,"hongbao_nums");//红包
				jiaxiquan_nums=JSONUtils.getJSONInt(json,"jiaxiquan_nums");//加息券
				title = JSONUtils.getJSONString(json,"title");//标题
				
				// Without this block xinshou_is_had stays -1, which hides the beginner menu below.
				if(JSONUtils.getJSONObjectText(json, "xinsoubiao")){
					JSONObject xinshou=json.getJSONObject("xinsoubiao");
					xinshou_is_had=xinshou.getInt("is_had");//新手标
					xinshou_amount=JSONUtils.getJSONFloat(xinshou,"amount");//新手标金额
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			message=getResources().getString((result==null)?R.string.network_falied:R.string.json_falied);	
		}
		
		if(error_code==0){	
			// An empty title from the server falls back to the fixed label.
			appTitle.setText((title.equals(""))?"账户":title);
			
			// The pattern forces at least one integer digit and exactly two decimals with no
			// grouping, e.g. 1234.5 becomes "1234.50" and 0f becomes "0.00".
			totalAssets.setText(new StringBuilder().append(new DecimalFormat("############0.00").format(totalwehave)).toString());
			//总资产
			balanceText.setText(new StringBuilder().append(new DecimalFormat("############0.00").format(balance)).toString());
			//余额
			expectedReturn.setText(new StringBuilder().append(new DecimalFormat("############0.00").format(wecanget)).toString());
			//预计收益
			collectPrincipal.setText(new StringBuilder().append(new DecimalFormat("############0.00").format(daishoubenjin)).toString());
			//待收本金
			perferValues.setText(new StringBuilder().append(new DecimalFormat("############0.00").format(youxuan)).toString());
			//优选 金额
			experienceValues.setText(new StringBuilder().append(new DecimalFormat("############0.00").format(tiyanjin)).toString());
			//体验金
			tankStatu.setText((moneybox_is_activate==0)?Html.fromHtml("<font color=#d9d9d9>未激活</font>"):
				Html.fromHtml(new StringBuilder("<font color=#ea5753>").append(new DecimalFormat("########0.00").format(moneybox_amount)).append("</font>").toString()));
			//存钱罐状态
			
			currentValues.setVisibility((huoqibao_is_had==0)?View.GONE:View.VISIBLE);
			currentValues.setText(new StringBuilder().append(new DecimalFormat("############0.00").format(huoqibao_amount)).toString());
			// Coupon and red-envelope counts are hidden when zero. For example, 3 shows as "3张".
			envelopeValues.setVisibility((hongbao_nums>0)?View.VISIBLE:View.GONE);
			//红包个数
			envelopeValues.setText(new StringBuilder().append(hongbao_nums).append("张").toString());
			ratecouponValues.setVisibility((jiaxiquan_nums>0)?View.VISIBLE:View.GONE);
			//加息券个数
			ratecouponValues.setText(new StringBuilder().append(jiaxiquan_nums).append("张").toString());
			// The beginner menu shows only when is_had is exactly 1, so it is hidden for 0 and for
			// -1.
			menu_beginner.setVisibility((xinshou_is_had==1)?View.VISIBLE:View.GONE);
			//新手标
			beginnerStatu.setText(new StringBuilder().append(xinshou_amount).toString());
			
		}else doToast(message);	
	}
	
	/**
	 * 解析处理各个按钮点击事件
	 */
	private void clickToNext(LoginStatus loginStatus,final int clickId){
		if(clickId==1){
			// 跳到资金明细
			PageIntent intent = new PageIntent(this,ZiJinMingXiPage.class);
			startPagement(intent);			
		}else if(clickId==2){
			// 跳到提现
			final int Idcardornot = loginStatus.getIdcardornot();
			// With a trading password set, withdrawal is confirmed by the server in checkIsTiXian.
			// Otherwise the dialog offers setup.
			if(loginStatus.getSafecodeornot()==1){
				checkIsTiXian();
			}else{	
				twoDialog.setMessage("请设置交易密码");
				// twoDialog is one shared instance, so its message and both listeners are set
				// again each time before show.
				twoDialog.setPositiveButton("去设置",new PageDialog.OnClickListener() {
					public void onClick(PageDialog dialog2) {
						// Idcardornot 0 sends the user to ID-card plus password setup and 1 to
						// password setup only. Any other value just closes the dialog.
						if (Idcardornot == 0) {								
							PageIntent intent = new PageIntent(GroupAccountPage.this,IdCardBuinessSet.class);
							startPagement(intent);		
						} else if (Idcardornot == 1) {
							PageIntent intent = new PageIntent(GroupAccountPage.this,BuinessSetPage.class);
							startPagement(intent);	
						}
						dialog2.hide();
					}
				});
				twoDialog.setNegativeButton("以后再说",new PageDialog.OnClickListener() {
					public void onClick(PageDialog dialog2) {
						dialog2.hide();
					}
				});
				twoDialog.show();
			}
		}else if(clickId==3){
			// 跳到充值
			StatService.onEvent(getApplicationContext(),"recharge","pass",1);
			
			final int Idcardornot = loginStatus.getIdcardornot();
			// Recharge follows the same password gate as withdrawal but opens ChongZhiPage
			// directly, with no server pre-check.
			if (loginStatus.getSafecodeornot() == 1) {
				PageIntent intent = new PageIntent(this,ChongZhiPage.class);
				startPagementForResult(intent, REQUEST_CHONGZHI);
			}else{
				twoDialog.setMessage("请设置交易密码");
				twoDialog.setPositiveButton("去设置",new PageDialog.OnClickListener() {
					public void onClick(PageDialog dialog2) {
						if (Idcardornot == 0) {								
							PageIntent intent = new PageIntent(GroupAccountPage.this,IdCardBuinessSet.class);
							startPagement(intent);		
						} else if (Idcardornot == 1) {
							PageIntent intent = new PageIntent(GroupAccountPage.this,BuinessSetPage.class);
							startPagement(intent);	
						}
						dialog2.hide();
					}
				});
				twoDialog.setNegativeButton("以后再说",new PageDialog.OnClickListener() {
					public void onClick(PageDialog dialog2) {
						dialog2.hide();
					}
				});
				twoDialog.show();
			}
		}else if(clickId==4){
			// The tank tap does its own server check of the activation state before choosing a
			// page.
			checkIsPiggyPage();
		}else if(clickId==5){
			PageIntent intent=new PageIntent(GroupAccountPage.this, PtoPListHas.class);
			startPagementForResult(intent, REQUEST_PTO);
		}else if(clickId==6){
			StatService.onEvent(getApplicationContext(),"account_demand","pass",1);

			// Uses huoqibao_is_had from the last account load: 0 opens the product intro, 1 opens
			// the holdings list, and -1 opens nothing.
			if(huoqibao_is_had==0){
				PageIntent intent=new PageIntent(GroupAccountPage.this, DemandTreasure.class);
				startPagementForResult(intent, REQUEST_DEMAND);
			}else if(huoqibao_is_had==1){
				PageIntent intent=new PageIntent(GroupAccountPage.this, DemandPrdocutList.class);
				startPagementForResult(intent, REQUEST_DEMANDLIST);
			}
		}else if(clickId==7){
			PageIntent intent = new PageIntent(this,ExperiencePage.class);
			startPagementForResult(intent, REQUEST_EXPER);
		}else if(clickId==8){
			//红包
			PageIntent intent=new PageIntent(GroupAccountPage.this, EnvelopeListPage.class);
			startPagementForResult(intent, REQUEST_ENVELOPE);
		}else if(clickId==9){
			PageIntent intent=new PageIntent(GroupAccountPage.this, RateCouponList.class);
			startPagementForResult(intent, REQUEST_RATE);
		}else if(clickId==10){
			PageIntent intent=new PageIntent(GroupAccountPage.this, BeginnerListPage.class);
			startPagementForResult(intent, REQUEST_RATE);
			
		}
	}
	
	/**
	 * 是否可以提现到银行卡
	 */
	private void checkIsTiXian(){
		App app=(App)getApplication();
		UserData u=app.getUserData();
		
		JSONObject param=new JSONObject();
		try {
			param.put("userid",u.getUserId());
			param.put("token",u.getUserToken());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		HttpRequest httpRequest=HttpRequest.getInstance();
		String URL = "https://xinban.app.example//index.php?m=Account&a=isTixian";
		httpRequest.executePost(true, URL,
				param, new HttpRequest.ResultListener() {
					@Override
					public void onRightResult(String result) {
						try {	
							JSONObject	json = new JSONObject(result);
							String safejson = (String) json.get("safejson");
							safejson = SafeEncode.decodeZhaocai(safejson);
							json = new JSONObject(safejson);
							int error_code=json.getInt("error_code");
							String message=json.getString("message");
							if(error_code==0){//可提现
								PageIntent intent=new PageIntent(GroupAccountPage.this,TiXianPage.class);
								startPagementForResult(intent,REQUEST_TIXIAN);
							}else if(error_code==1){//不可提现
								twoDialog.setMessage(message);
								twoDialog.setPositiveButton("取消", new PageDialog.OnClickListener() {
									@Override
									public void onClick(PageDialog dialog) {
										dialog.hide();
									}
								});
								twoDialog.setNegativeButton("充值", new PageDialog.OnClickListener() {
									@Override
									public void onClick(PageDialog dialog) {
										App app=(App)getApplication();
										UserData u=app.getUserData();
										// If the user data was cleared since the tap, recharge is
										// replaced by LoginPage, opened without a result.
										if(u!=null){
											PageIntent intent = new PageIntent(GroupAccountPage.this,ChongZhiPage.class);
											startPagement(intent);
										}
										else{
											PageIntent intent=new PageIntent(GroupAccountPage.this, LoginPage.class);
											startPagement(intent);
										}
										dialog.hide();
									}
								});
								twoDialog.show();
							}
						} catch (Exception e) {
							e.printStackTrace();
							doToast(getResources().getString(R.string.json_falied));
						}
					}
					@Override
					public void onErrorResult(String result) {
						doToast("网络加载异常");	
					}
		});	
	}
	
	/**
	 * 检验存钱罐状态
	 * 然后决定调到激活页面还是产品页面
	 */
	private void checkIsPiggyPage(){
		App app=(App)getApplication();
		UserData u=app.getUserData();
		JSONObject param=new JSONObject();
		try {
			param.put("userid",u.getUserId());
			param.put("token",u.getUserToken());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		HttpRequest httpRequest=HttpRequest.getInstance();
		String URL = "https://xinban.app.example//index.php?m=Moneybox&a=isActivate";
		
		httpRequest.executePost(true, URL,param, new HttpRequest.ResultListener() {
			@Override
			public void onRightResult(String result) {
				try {
					JSONObject jsonObject=new JSONObject(result);
					String json_str=(String)jsonObject.get("safejson");
					json_str=SafeEncode.decodeZhaocai(json_str);
					// removeBOM strips a byte-order mark from the decoded text before it is parsed
					// again.
					jsonObject=new JSONObject(JSONUtils.removeBOM(json_str));//转换为json格式
					String message=jsonObject.getString("message");
					int error_code=jsonObject.getInt("error_code");//解析json
					/**
					 * 明确error为
					 * 0正确
					 * 3完善信息
					 * 4未设置交易密码
					 * 其他Error
					 */
					if(error_code==0){
						//跳到存钱罐授权页面
						StatService.onEvent(getApplicationContext(),"piggy","pass",1);
						// is_activate 0 or 1 opens the activation page and 2 opens the product
						// page. Both receive is_activate and detail_url in the extras, and any
						// other value opens nothing.
						if(jsonObject.getInt("is_activate")==0||jsonObject.getInt("is_activate")==1){
							PageIntent intent2=new PageIntent(GroupAccountPage.this, PiggyUnActPage.class);
							Bundle extras=new Bundle();
							extras.putInt("is_activate", jsonObject.getInt("is_activate"));//激活：2，未激活：1,0
							extras.putString("detail_url", jsonObject.getString("detail_url"));
							intent2.setExtras(extras);
							startPagementForResult(intent2, REQUEST_PIGGUN);
						}else if(jsonObject.getInt("is_activate")==2){
							//跳到产品页面（含操作界面）
							PageIntent intent=new PageIntent(GroupAccountPage.this, PiggyProductPage.class);
							Bundle extras=new Bundle();
							extras.putInt("is_activate", jsonObject.getInt("is_activate"));
							extras.putString("detail_url", jsonObject.getString("detail_url"));
							
							intent.setExtras(extras);
							startPagementForResult(intent, REQUEST_PIGG);
						}
					}else if(error_code==3){
						//将用户引导到完善身份证信息页面
						twoDialog.setMessage("请完善信息");
						twoDialog.setPositiveButton("去设置", new PageDialog.OnClickListener() {
							public void onClick(PageDialog dialog2) {
								PageIntent intent = new PageIntent(GroupAccountPage.this,IdCardBuinessSet.class);
								startPagement(intent);		
								dialog2.hide();
							}
						});
						twoDialog.setNegativeButton("以后再说",new PageDialog.OnClickListener() {
							public void onClick(PageDialog dialog2) {
								dialog2.hide();
							}
						});
						twoDialog.show();
					}else if(error_code==4){
						twoDialog.setMessage("请设置交易密码");
						twoDialog.setPositiveButton("去设置", new PageDialog.OnClickListener() {
							public void onClick(PageDialog dialog2) {
								PageIntent intent = new PageIntent(GroupAccountPage.this,BuinessSetPage.class);
								startPagement(intent);		
								dialog2.hide();
							}
						});
						twoDialog.setNegativeButton("以后再说",new PageDialog.OnClickListener() {
							public void onClick(PageDialog dialog2) {
								dialog2.hide();
							}
						});
						twoDialog.show();
					}else{
						doToast(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
					doToast(getResources().getString(R.string.json_falied));
				}
			}
			public void onErrorResult(String result) {
				// The raw error string from HttpRequest is shown as the toast text.
				doToast(result);
			}
		});
	}
	
	/**
	 * 以两位小数显示金额，整数部分字号大于小数部分
	 */
	public void displayAccountText(String str,TextView textview){
		double amount=0;
		try {
			amount= Double.valueOf(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		DecimalFormat df=new DecimalFormat("########0.00");
		String amountText=df.format(amount);
		
		int index=amountText.indexOf(".");//小数点位置
		SpannableString wordtospan = new SpannableString(amountText);
		wordtospan.setSpan(new AbsoluteSizeSpan(18,true), 0,index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		wordtospan.setSpan(new AbsoluteSizeSpan(16,true), index,amountText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		textview.setText(wordtospan);
	}
	
	@Override
	public void onPagementResult(int requestCode, int resultCode, Bundle data) {	
		if(requestCode==REQUEST_TIXIAN&&resultCode==Activity.RESULT_OK){// 提现页面回来刷新会话
			freshAccountView(0);
		}else if(requestCode==REQUEST_CHONGZHI&&resultCode==Activity.RESULT_OK){// 充值页面回来刷新会话
			freshAccountView(0);
		}else if((requestCode==REQUEST_DEMANDLIST&&resultCode==Activity.RESULT_OK)||
					(requestCode==REQUEST_PIGG&&resultCode==Activity.RESULT_OK)||
					(requestCode==REQUEST_EXPER&&resultCode==Activity.RESULT_OK)||
					(requestCode==REQUEST_PTO&&resultCode==Activity.RESULT_OK)||
					(requestCode==REQUEST_ENVELOPE&&resultCode==Activity.RESULT_OK)||
					requestCode==REQUEST_RATE&&resultCode==Activity.RESULT_OK){
			freshAccountView(0);
		}else if(requestCode==REQUEST_PIGGUN&&resultCode==Activity.RESULT_OK&&data!=null&&data.getBoolean("close")){
			freshAccountView(0);
		}else if(requestCode==REQUEST_DEMAND&&resultCode==Activity.RESULT_OK&&data!=null&&data.getBoolean("demand")){
			freshAccountView(0);
		}else if(requestCode==REQUEST_LOGIN&&resultCode==Activity.RESULT_OK){
			// Checks data for null before getBoolean("login") is read.
			boolean flag=(data==null)?false:true;
			if(flag&&data.getBoolean("login"))freshAccountView(0);
		}
	}
	@Override
	public void onFocus() {
		super.onFocus();
		StatService.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
	
}
