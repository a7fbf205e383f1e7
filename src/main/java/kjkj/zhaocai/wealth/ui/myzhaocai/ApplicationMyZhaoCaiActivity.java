/*
 * Shows the signed-in user's account summary (total assets, available balance, frozen funds,
 * expected earnings, principal due, total investment and total income) and sends taps to detail,
 * top-up, withdrawal and bank-card pages. When the page is built, a ListTask asks the server
 * whether the user is still logged in and offers a way to the login page if not. Each time the
 * page gets focus, a new ListTask fetches the MyZhaoCai summary, writes its amounts into the views
 * and stores zican, tishi and yue for later taps. A tap is debounced, checked for network, and
 * turned into an integer code for PublicWealth. PublicWealth builds a WhetherLand task whose
 * resetData sends logged-out users to login and otherwise opens the page for that code; codes 1 to
 * 3 also need a pay password, and withdrawal further depends on tishi.
 */
package kjkj.zhaocai.wealth.ui.myzhaocai;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.library.page.PageIntent;
import com.android.library.page.PageSingle;

import java.io.IOException;

import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.asyntask.ListTask;
import kjkj.zhaocai.wealth.bean.MyZhaoCai;
import kjkj.zhaocai.wealth.bean.User;
import kjkj.zhaocai.wealth.bean.WhetherLand;
import kjkj.zhaocai.wealth.diaog.SelectDialog;
import kjkj.zhaocai.wealth.exception.WealthException;
import kjkj.zhaocai.wealth.exception.WealthParseException;
import kjkj.zhaocai.wealth.network.Wealth;
import kjkj.zhaocai.wealth.network.WealthHttpApi;
import kjkj.zhaocai.wealth.ui.AppApplication;
import kjkj.zhaocai.wealth.ui.LoginActivity;
import kjkj.zhaocai.wealth.ui.more.PayPswdSetActivity;
import kjkj.zhaocai.wealth.utils.ClickTools;
import kjkj.zhaocai.wealth.widget.NetworkDetector;

import org.json.JSONException;

/**
 * 
 * 我的招财页面
 * 
 */
public class ApplicationMyZhaoCaiActivity extends PageSingle implements View.OnClickListener{
	
	//返回按钮
	private ImageView top_layout_back;
	//title按钮
	private TextView top_layout_title;
	//总资产
	private TextView myzhaocai_zongzichan;
	//总资产小数点后两位
	private TextView myzhaocai_zongzichan_decimal;
	//可用余额
	private TextView myzhao_caimingxi_keyongyue;
	//可用余额小数点后两位
	private TextView myzhao_caimingxi_keyongyue_decimal;

	//冻结资金
	private TextView myzhao_caimingxi_dongjiejine;
	//冻结资金小数点后两位
	private TextView myzhao_caimingxi_dongjiejine_decimal;
	//预计收益
	private TextView myzhao_caimingxi_yujishouyi;
	//预计收益小数点后两位
	private TextView myzhao_caimingxi_yujishouyi_decimal;
	//代收本金
	private TextView myzhao_caimingxi_daishoubenjin;
	//代收本金小数点后两位
	private TextView myzhao_caimingxi_daishoubenjin_decimal;
	//累计投资
	private TextView myzhao_qingkuang_leijitouzi;
	//累计投资小数点后两位
	private TextView myzhao_qingkuang_leijitouzi_decimal;
	//累计收益
	private TextView myzhao_qingkuang_leijishouyi;
	//累计收益小数点后两位
	private TextView myzhao_qingkuang_leijishouyi_decimal;
	//冻结资金
	private RelativeLayout myzhao_caimingxi_dongjiejine_layout;
	//预计收益
	private RelativeLayout myzhao_caimingxi_yujishouyi_layout;
	//代收本金
	private RelativeLayout myzhao_caimingxi_daishoubenjin_layout;
	//累计投资
	private RelativeLayout myzhao_qingkuang_leijitouzi_layout;
	//累计收益
	private RelativeLayout myzhao_qingkuang_leijishouyi_layout;
	//提现
	private Button myzhaocai_tixianButton;
	//充值
	private Button myzhaocai_chongzhiButton;
	//资金明细
	private RelativeLayout myzhaocai_zijinmingxi;
	//投资记录
	private RelativeLayout myzhaocai_touzijilu;
	//活动中心
	private Button myzhaocai_huodongzhongxin;
	/**
	 * Bank-card binding button; its taps map to PublicWealth code 3, which opens BankListActivity
	 * once login and pay-password checks pass.
	 */
	private Button myzhaocai_bangdingyinhangka;
	
	private Intent myzhaocai_intent;
	private SharedPreferences mPrefs;

	/**
	 * Passed as the third argument to getWhetherLand and getMyZhaoCai. It is never reassigned in
	 * this class, so both requests always send 1.
	 */
	private int SafeType=1;
	
    private AppApplication mAppApplication;
    
    /**
     * Status text from the last summary load, read only by the withdrawal branch. It starts as
     * "asnet", which shows the refresh dialog, so withdrawal cannot proceed until a non-null
     * summary has replaced it. "正常" opens TiXianActivity, and any other text shows the bank-card
     * prompt.
     */
    private String tishi="asnet";
    
    /**
     * Total-assets string from the last summary, "0.00" until one arrives. It is sent to
     * BankListActivity under the key "zican" and gates the top-up branch.
     */
    private String zican="0.00";
    
    /**
     * Available-balance string from the last summary. It goes to ZiJinMingXiActivity under "title"
     * and to ChongZhiActivity under "zican".
     */
    private String yue="0.00";

	/**
	 * Rebuilt by initMyZhaoCai before every reload, both in onFocus and in the refresh dialog. It
	 * is null until initMyZhaoCai first runs.
	 */
	private ListTask<MyZhaoCai> zhaocaiTask;

	@Override
	public void onBuild(Bundle savedInstanceState) {
		// The page is set up in a fixed order. init can only find views after setContentView has
		// inflated the layout. setListener assigns mAppApplication, so it must run before the
		// network check below, or that check would hit a null field.
		mPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
		setContentView(R.layout.myzhaocai_activity);			
		init();
		
		setListener();
		// The login check runs only when online. Offline, the user only gets a toast, and the
		// summary load in onFocus makes its own network check.
		if(mAppApplication.isNetworkConnected(activity)){
			requestIsLogin();
		}else{
			ZhaoCaiTools.ToastShow(activity, "无网络连接，请设置网络");
		}
		
	}
	
	@Override
	public void onFocus() {
		// A new summary task is built on every focus, so returning from top-up or withdrawal
		// refreshes the amounts. When offline, the views and the stored zican, tishi and yue keep
		// their earlier values.
		initMyZhaoCai();		
		if(mAppApplication.isNetworkConnected(activity)){
			zhaocaiTask.reloadList();	
		}else{
			ZhaoCaiTools.ToastShow(activity, "无网络连接，请设置网络");
		}
	}

	/**
	 * Looks up every view in the inflated layout. Each later method assumes these fields are
	 * non-null, so this must run after setContentView.
	 */
	private void init()
	{
		//返回按钮
		top_layout_back=(ImageView)findViewById(R.id.top_layout_back);
		//title按钮
		top_layout_title=(TextView)findViewById(R.id.top_layout_title);
		//总资产
		myzhaocai_zongzichan=(TextView)findViewById(R.id.myzhaocai_zongzichan);
		//可用余额
		myzhao_caimingxi_keyongyue=(TextView)findViewById(R.id.myzhao_caimingxi_keyongyue);
		//可用余额小数点后两位
		myzhao_caimingxi_keyongyue_decimal=(TextView)findViewById(R.id.myzhao_caimingxi_keyongyue_decimal);
		//冻结资金
		myzhao_caimingxi_dongjiejine=(TextView)findViewById(R.id.myzhao_caimingxi_dongjiejine);
		//冻结资金小数点后两位
		myzhao_caimingxi_dongjiejine_decimal=(TextView)findViewById(R.id.myzhao_caimingxi_dongjiejine_decimal);
		//预计收益
		myzhao_caimingxi_yujishouyi=(TextView)findViewById(R.id.myzhao_caimingxi_yujishouyi);
		//预计收益小数点后两位
		myzhao_caimingxi_yujishouyi_decimal=(TextView)findViewById(R.id.myzhao_caimingxi_yujishouyi_decimal);
		//代收本金
		myzhao_caimingxi_daishoubenjin=(TextView)findViewById(R.id.myzhao_caimingxi_daishoubenjin);
		//代收本金小数点后两位
		myzhao_caimingxi_daishoubenjin_decimal=(TextView)findViewById(R.id.myzhao_caimingxi_daishoubenjin_decimal);
		//累计投资
		myzhao_qingkuang_leijitouzi=(TextView)findViewById(R.id.myzhao_qingkuang_leijitouzi);
		//累计投资小数点后两位
		myzhao_qingkuang_leijitouzi_decimal=(TextView)findViewById(R.id.myzhao_qingkuang_leijitouzi_decimal);
		//累计收益
		myzhao_qingkuang_leijishouyi=(TextView)findViewById(R.id.myzhao_qingkuang_leijishouyi);
		//累计收益小数点后两位
		myzhao_qingkuang_leijishouyi_decimal=(TextView)findViewById(R.id.myzhao_qingkuang_leijishouyi_decimal);
		//冻结资金
		myzhao_caimingxi_dongjiejine_layout=(RelativeLayout)findViewById(R.id.myzhao_caimingxi_dongjiejine_layout);
		//预计收益	
		myzhao_caimingxi_yujishouyi_layout=(RelativeLayout)findViewById(R.id.myzhao_caimingxi_yujishouyi_layout);
		//代收本金
		myzhao_caimingxi_daishoubenjin_layout=(RelativeLayout)findViewById(R.id.myzhao_caimingxi_daishoubenjin_layout);
		//累计投资
		myzhao_qingkuang_leijitouzi_layout=(RelativeLayout)findViewById(R.id.myzhao_qingkuang_leijitouzi_layout);
		//累计收益
		myzhao_qingkuang_leijishouyi_layout=(RelativeLayout)findViewById(R.id.myzhao_qingkuang_leijishouyi_layout);
		//资金明细
		myzhaocai_zijinmingxi=(RelativeLayout)findViewById(R.id.myzhaocai_zijinmingxi);
		//投资记录
		myzhaocai_touzijilu=(RelativeLayout)findViewById(R.id.myzhaocai_touzijilu);
		//提现
		myzhaocai_tixianButton=(Button)findViewById(R.id.myzhaocai_tixianButton);
		//充值
		myzhaocai_chongzhiButton=(Button)findViewById(R.id.myzhaocai_chongzhiButton);
		
		myzhaocai_huodongzhongxin=(Button)findViewById(R.id.myzhaocai_huodongzhongxin);
		
		myzhaocai_bangdingyinhangka=(Button)findViewById(R.id.myzhaocai_bangdingyinhangka);
		
		myzhaocai_zongzichan_decimal=(TextView)findViewById(R.id.myzhaocai_zongzichan_decimal);
		
		
	}
	/**
	 * Sets the title, caches the application object in mAppApplication and routes every clickable
	 * view's taps to this activity's onClick.
	 */
	private void setListener(){
		//设置title按钮的名字
		top_layout_title.setText(R.string.my_zhaocai);
		
		mAppApplication = (AppApplication)getApplication();
		//Intent 
		myzhaocai_intent = new Intent();
		//返回按钮
		top_layout_back.setOnClickListener(this);
		//冻结资金
		myzhao_caimingxi_dongjiejine_layout.setOnClickListener(this);
		//预计收益
		myzhao_caimingxi_yujishouyi_layout.setOnClickListener(this);
		//代收本金
		myzhao_caimingxi_daishoubenjin_layout.setOnClickListener(this);
		//累计投资
		myzhao_qingkuang_leijitouzi_layout.setOnClickListener(this);
		//累计收益
		myzhao_qingkuang_leijishouyi_layout.setOnClickListener(this);
		//资金明细
		myzhaocai_zijinmingxi.setOnClickListener(this);
		//投资记录
		myzhaocai_touzijilu.setOnClickListener(this);
		//提现
		myzhaocai_tixianButton.setOnClickListener(this);
		//充值
		myzhaocai_chongzhiButton.setOnClickListener(this);
		
		myzhaocai_huodongzhongxin.setOnClickListener(this);
		
		myzhaocai_bangdingyinhangka.setOnClickListener(this);
			
		
		
		
	}

	/**
	 * 响应事件
	 */
	@Override
	public void onClick(View view) {
		// Almost every case follows the same guard. It returns early on a fast double click, shows
		// a toast when offline, and otherwise calls PublicWealth with a code. Codes: 1 withdraw, 2
		// top up, 3 bank card, 4 fund details, 5 investment records, 6 frozen funds, 7 expected
		// earnings, 8 principal due, 9 total investment, 10 total income.
		switch (view.getId()) {
		//返回按钮
		case R.id.top_layout_back:
			close(17,7);
			break;
		//充值
		case R.id.myzhaocai_chongzhiButton:
			if(!ClickTools.isFastDoubleClick()){
				if(mAppApplication.isNetworkConnected(activity)){
					PublicWealth(2);
				}else{
					ZhaoCaiTools.ToastShow(activity, "无网络连接，请设置网络");
				}		
			}
			break;
		//提现
		case R.id.myzhaocai_tixianButton:
			if(!ClickTools.isFastDoubleClick()){
				if(mAppApplication.isNetworkConnected(activity)){
					PublicWealth(1);
				}else{
					ZhaoCaiTools.ToastShow(activity, "无网络连接，请设置网络");
				}	
			}
			break;
		//冻结资金
		case R.id.myzhao_caimingxi_dongjiejine_layout:
			if(!ClickTools.isFastDoubleClick()){
				if(mAppApplication.isNetworkConnected(activity)){
					PublicWealth(6);
				}else{
					ZhaoCaiTools.ToastShow(activity, "无网络连接，请设置网络");
				}	
			}
			break;
		//预计收益
		case R.id.myzhao_caimingxi_yujishouyi_layout:
			if(!ClickTools.isFastDoubleClick()){
				if(mAppApplication.isNetworkConnected(activity)){
					PublicWealth(7);
				}else{
					ZhaoCaiTools.ToastShow(activity, "无网络连接，请设置网络");
				}	
			}
			break;	
		//代收本金
		case R.id.myzhao_caimingxi_daishoubenjin_layout:
			if(!ClickTools.isFastDoubleClick()){
				if(mAppApplication.isNetworkConnected(activity)){
					PublicWealth(8);
				}else{
					ZhaoCaiTools.ToastShow(activity, "无网络连接，请设置网络");
				}	
			}
			break;
		//累计投资
		case R.id.myzhao_qingkuang_leijitouzi_layout:
			if(!ClickTools.isFastDoubleClick()){
				if(mAppApplication.isNetworkConnected(activity)){
					PublicWealth(9);
				}else{
					ZhaoCaiTools.ToastShow(activity, "无网络连接，请设置网络");
				}	
			}
			break;
		//累计收益
		case R.id.myzhao_qingkuang_leijishouyi_layout:
			if(!ClickTools.isFastDoubleClick()){
				if(mAppApplication.isNetworkConnected(activity)){
					PublicWealth(10);
				}else{
					ZhaoCaiTools.ToastShow(activity, "无网络连接，请设置网络");
				}	
			}
			break;
		//资金明细
		case R.id.myzhaocai_zijinmingxi:
			if(!ClickTools.isFastDoubleClick()){
				if(mAppApplication.isNetworkConnected(activity)){
					PublicWealth(4);
				}else{
					ZhaoCaiTools.ToastShow(activity, "无网络连接，请设置网络");
				}	
			}
			break;
		//投资记录
		case R.id.myzhaocai_touzijilu:
			if(!ClickTools.isFastDoubleClick()){
				if(mAppApplication.isNetworkConnected(activity)){
					PublicWealth(5);
				}else{
					ZhaoCaiTools.ToastShow(activity, "无网络连接，请设置网络");
				}	
			}
			break;
		//活动中心
		case R.id.myzhaocai_huodongzhongxin:
			if(!ClickTools.isFastDoubleClick()){
				if(mAppApplication.isNetworkConnected(activity)){
					// The activity-centre button opens YouHuiQuanActivity directly. Unlike the
					// other buttons it skips PublicWealth, so no login check runs first.
					PageIntent intent=new PageIntent(this, YouHuiQuanActivity.class);
					intent.setAnim(5,17);
					start(intent);
				}else{
					ZhaoCaiTools.ToastShow(activity, "无网络连接，请设置网络");
				}	
				
			}			
			break;
		case R.id.myzhaocai_bangdingyinhangka:
			if(!ClickTools.isFastDoubleClick()){
				if(mAppApplication.isNetworkConnected(activity)){
					PublicWealth(3);
				}else{
					ZhaoCaiTools.ToastShow(activity, "无网络连接，请设置网络");
				}	
			}
			break;
		}
	}
	
	/**
	 * 资金界面处理
	 */
	private void PublicWealth(int val){	
		// A new task is built for each tap so that its resetData captures this tap's code. It must
		// exist before reloadList is called on it.
		WhetherLand(val);
		whether_listTask.reloadList();		
	}

	/**
	 * 判断是否登陆
	 */
	private ListTask<WhetherLand> whether_listTask;	
	/**
	 * Builds, but does not start, the task that asks the server for the login and pay-password
	 * state and then acts on val. The loading indicator is shown when the reload begins and hidden
	 * when it ends.
	 */
	private void WhetherLand(int val){	
		whether_listTask= new ListTask<WhetherLand>(activity){
			
			@Override
			protected String getSharedPreferencesName() {
			return null;
			}
			

			@Override
			protected void beforeReloadBegine(int method) {
				showLoading(null);
			}
			
			@Override
			protected WhetherLand getDataFromTask(int page)throws WealthException, WealthParseException {
				WhetherLand bannerEmptyEntity = null;
				WealthHttpApi wealthHttpApi = new WealthHttpApi("api.example/","");
				Wealth wealth = new Wealth(wealthHttpApi);
				
                try {
                	return wealth.getWhetherLand(mAppApplication.getLoginUser().getMemberid(), mAppApplication.getLoginUser().getToken(), SafeType);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				return bannerEmptyEntity;
			}
			
			@Override
			protected void beforeReloadEnd(int method) {
				hideLoading();
			}
			
			@Override
			protected void combineData(WhetherLand result) {
			}
			
			@Override
			protected void resetData(WhetherLand result) {
				
				// A null result, whether from a failed request or from parsing, only shows a
				// toast; no page is opened.
				if(result!=null)
				{
					// The logged-out check comes before any code, so every tap sends a logged-out
					// user to LoginActivity.
					if(result.getLoginornot()==0)
					{
						PageIntent intent=new PageIntent(ApplicationMyZhaoCaiActivity.this, LoginActivity.class);
						intent.setAnim(5,17);
						start(intent);
					}
					else
					{
						// Codes 4 to 10 are tested before the pay-password check, so their detail
						// pages open without one.
						if(val==4){
							
							PageIntent intent=new PageIntent(ApplicationMyZhaoCaiActivity.this, ZiJinMingXiActivity.class);
							intent.setAnim(5,17);
							// Fund details receives the available balance yue under the key
							// "title".
							intent.putExtra("title",yue);
							start(intent);
						}
						else
						{
							if(val==5)
							{							
								PageIntent intent=new PageIntent(ApplicationMyZhaoCaiActivity.this, TouZiJiLuActivity.class);
								intent.setAnim(5,17);
								start(intent);							
							}
							else
							{
								if(val==6){
									
									PageIntent intent=new PageIntent(ApplicationMyZhaoCaiActivity.this, FreezeSubsidiaryActivity.class);
									intent.setAnim(5,17);
									start(intent);
								}
								else
								{
									if(val==7){
										
										PageIntent intent=new PageIntent(ApplicationMyZhaoCaiActivity.this, ExpectedEarningsActivity.class);
										intent.setAnim(5,17);
										start(intent);
									}
									else
									{
										if(val==8){
											
											PageIntent intent=new PageIntent(ApplicationMyZhaoCaiActivity.this, CollectedPrincipalActivity.class);
											intent.setAnim(5,17);
											start(intent);
										}
										else
										{
											if(val==9){
												
												PageIntent intent=new PageIntent(ApplicationMyZhaoCaiActivity.this, TotalInvestActivity.class);
												intent.setAnim(5,17);
												start(intent);
											}
											else
											{
												if(val==10)
												{
													
													PageIntent intent=new PageIntent(ApplicationMyZhaoCaiActivity.this, TotalIncomeActivity.class);
													intent.setAnim(5,17);
													start(intent);
												}
												else
												{													
													// Only codes outside 4 to 10 reach this point, which
													// in this class means 1, 2 or 3. A result whose
													// safe-code flag is 0 sends the user to set a pay
													// password before any of these actions.
													if(result.getSafecodeornot()==0)
													{
														PageIntent intent=new PageIntent(ApplicationMyZhaoCaiActivity.this, PayPswdSetActivity.class);
														intent.setAnim(5,17);
														start(intent);
													}
													else
													{
														// Withdrawal branches on tishi from the last
														// summary. For example, while tishi is still "asnet"
														// this shows the refresh dialog; after a load that
														// set it to "正常" the withdrawal page opens.
														if(val==1){
															
															
															if(tishi.equals("asnet")){
																final Dialog gprsDialog = new Dialog(activity, R.style.app_Dialog);
																gprsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
																gprsDialog.setContentView(R.layout.app_update_message_dialog);
																// The dialog cannot be dismissed by touching outside
																// it, so the user must pick one of its two buttons.
																gprsDialog.setCanceledOnTouchOutside(false);
																gprsDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
																((TextView)gprsDialog.findViewById(R.id.dialog_title)).setText("提示");
																((TextView)gprsDialog.findViewById(R.id.dialog_message)).setText("由于网络不稳定，数据加载有误，请重刷新");
																((Button)gprsDialog.findViewById(R.id.ok)).setText("刷新");													
																((Button)gprsDialog.findViewById(R.id.cancel)).setText("稍后刷新");
																((Button)gprsDialog.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
																	
																	@Override
																	public void onClick(View v) {
																		gprsDialog.dismiss();
																	}
																});
																((Button)gprsDialog.findViewById(R.id.ok)).setOnClickListener(new View.OnClickListener() {
																	
																	@Override
																	public void onClick(View v) {
																		// The connection is checked again at tap time.
																		// initMyZhaoCai builds a fresh summary task before
																		// the reload because the earlier one has already
																		// run.
																		if(NetworkDetector.detect(activity)){
																			initMyZhaoCai();																			
																			zhaocaiTask.reloadList();
																		}else{
																			ZhaoCaiTools.ToastShow(activity, "无网络连接，请设置网络");
																		}
																		gprsDialog.dismiss();
																	}
																});
																gprsDialog.show();
																
															}else{
																// Any tishi other than "asnet" and "正常" shows the
																// bind-a-bank-card prompt rather than the withdrawal
																// page.
																if(tishi.equals("正常"))
																{
															
																	PageIntent intent=new PageIntent(ApplicationMyZhaoCaiActivity.this, TiXianActivity.class);
																	intent.setAnim(5,17);
																	start(intent);
																}
																else
																{
																	final Dialog gprsDialog = new Dialog(activity, R.style.app_Dialog);
																	gprsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
																	gprsDialog.setContentView(R.layout.app_update_message_dialog);
																	gprsDialog.setCanceledOnTouchOutside(false);
																	gprsDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
																	((TextView)gprsDialog.findViewById(R.id.dialog_title)).setText("提示");
																	((TextView)gprsDialog.findViewById(R.id.dialog_message)).setText("您尚未绑定银行卡，请先去绑定");
																	((Button)gprsDialog.findViewById(R.id.ok)).setText("去添加");													
																	((Button)gprsDialog.findViewById(R.id.cancel)).setText("以后再说");
																	((Button)gprsDialog.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
																		
																		@Override
																		public void onClick(View v) {
																			gprsDialog.dismiss();
																		}
																	});
																	((Button)gprsDialog.findViewById(R.id.ok)).setOnClickListener(new View.OnClickListener() {
																		
																		@Override
																		public void onClick(View v) {
																			PageIntent intent=new PageIntent(ApplicationMyZhaoCaiActivity.this, BankListActivity.class);
																			// The bank list receives the total-assets string
																			// zican, the same as with code 3.
																			intent.putExtra("zican",zican);
																			intent.setAnim(5,17);
																			start(intent);
																			gprsDialog.dismiss();
																		}
																	});
																	gprsDialog.show();
																}
															}
														
														}
														else
														{	
															if(val==2)
															{
																// Top-up is gated on zican but passes the balance
																// yue under the key "zican". Without this check
																// nothing happens at all.
																if(!zican.equals("")){
																	PageIntent intent=new PageIntent(ApplicationMyZhaoCaiActivity.this, ChongZhiActivity.class);
																	intent.putExtra("zican",yue);
																	intent.setAnim(5,17);
																	start(intent);
																}
															}
															else
															{
																if(val==3)
																{
																	// Code 3 opens the bank list directly with zican; no
																	// dialog is shown.
																	PageIntent intent=new PageIntent(ApplicationMyZhaoCaiActivity.this, BankListActivity.class);
																	intent.putExtra("zican",zican);
																	intent.setAnim(5,17);
																	start(intent);	
																}
															}
															
														}
													}
												}
											}																				
										}
									}									
								}									
							}										
						}								
					}					
				}else{
					// Reached when getDataFromTask returned null.
					ZhaoCaiTools.ToastShow(activity, "没有权限");
				}
			}
		};
		
	}
	
	private ListTask<User> userTask;
	
	/**
	 * 判断是否登陆
	 */
	private void requestIsLogin(){
		// The task must be built before it can be started.
		initIsLoginTask();		
		userTask.reloadList();
	}
	
	/**
	 * Builds the task that checks the login state when the page opens. It shows no loading
	 * indicator, because both hooks are empty.
	 */
	private void initIsLoginTask(){
		userTask = new ListTask<User>(activity){
			
			@Override
			protected String getSharedPreferencesName() {
				return null;
			}
			
			@Override
			protected void beforeReloadBegine(int method) {
			}
			
			@Override
			protected User getDataFromTask(int page)throws WealthException, WealthParseException {
				WealthHttpApi wealthHttpApi = new WealthHttpApi("api.example/","");
				Wealth wealth = new Wealth(wealthHttpApi);
				
                try {
                	// Reads the login user from the application rather than mAppApplication and
                	// sends 1 as the third argument. Any IOException or JSONException leads to a
                	// null return.
                	AppApplication app = (AppApplication)getApplication();
					User user = app.getLoginUser();
					return wealth.getIsLogin(user.getMemberid(), user.getToken(), 1);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return null;
			}
			
			@Override
			protected void beforeReloadEnd(int method) {
			}
			
			@Override
			protected void combineData(User result) {
			}
			
			@Override
			protected void resetData(final User result) {
				// A null result does nothing: no toast and no dialog.
				if(result != null){
					// When the server reports the user as logged out, updateUser(null) clears the
					// stored user. A toast and a dialog follow, and both dialog buttons close this
					// page. Only "确定" opens LoginActivity first.
					if(result.getLoginornot()==0)
					{
						((AppApplication)getApplication()).updateUser(null);

						Toast.makeText(activity, "您没有登录，请登录", Toast.LENGTH_SHORT)
						.show();
						SelectDialog dialog = new SelectDialog(activity);
						dialog.setMessage("请重新登录");
						dialog.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										PageIntent intent=new PageIntent(ApplicationMyZhaoCaiActivity.this, LoginActivity.class);
										intent.setAnim(5,17);
										start(intent);
										close(17,7);
									}
								});
						dialog.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										close(17,7);
									}
								});
						dialog.show();
					}else{
						result.getLoginornot();
					}
				}
			}
		};
	}
	
	/**
	 * Builds the summary task and stores it in zhaocaiTask; callers start it with reloadList.
	 */
	private void initMyZhaoCai(){
		zhaocaiTask= new ListTask<MyZhaoCai>(activity){
			
			@Override
			protected String getSharedPreferencesName() {
			return null;
			}
			

			@Override
			protected void beforeReloadBegine(int method) {
				showLoading(null);
			}
			
			@Override
			protected MyZhaoCai getDataFromTask(int page)throws WealthException, WealthParseException {
				MyZhaoCai bannerEmptyEntity = null;
				WealthHttpApi wealthHttpApi = new WealthHttpApi("api.example/","");
				Wealth wealth = new Wealth(wealthHttpApi);
				
                try {
                	// Any exception, not just IO or JSON errors, is printed and turns into a null
                	// result. resetData then leaves the views and fields as they were.
                	bannerEmptyEntity = wealth.getMyZhaoCai(mAppApplication.getLoginUser().getMemberid(), mAppApplication.getLoginUser().getToken(), SafeType);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				return bannerEmptyEntity;
			}
			
			@Override
			protected void beforeReloadEnd(int method) {
				hideLoading();
			}
			
			@Override
			protected void combineData(MyZhaoCai result) {
			}
			
			// zican, tishi and yue are assigned before the views are filled, because the
			// total-assets row reads zican. A null result leaves the earlier values and views
			// unchanged.
			@Override
			protected void resetData(MyZhaoCai result) {
				if(result!=null)
				{
					zican=result.getTotalwehave();
					tishi=result.getTishixiaoxi();
					yue=result.getZhanghuyue();
					//总资产
					 ZhaoCaiTools.ZhaoCaiSetText(myzhaocai_zongzichan, myzhaocai_zongzichan_decimal, zican, activity);
					//可用余额
					 ZhaoCaiTools.ZhaoCaiSetText(myzhao_caimingxi_keyongyue, myzhao_caimingxi_keyongyue_decimal, result.getZhanghuyue(), activity);					
					//冻结金额
					 ZhaoCaiTools.ZhaoCaiSetText(myzhao_caimingxi_dongjiejine, myzhao_caimingxi_dongjiejine_decimal, result.getDongjiejine(), activity);
					//预计收益
					 ZhaoCaiTools.ZhaoCaiSetText(myzhao_caimingxi_yujishouyi, myzhao_caimingxi_yujishouyi_decimal, result.getWecanget(), activity);
					//待收本金
					 ZhaoCaiTools.ZhaoCaiSetText(myzhao_caimingxi_daishoubenjin, myzhao_caimingxi_daishoubenjin_decimal, result.getHavepay(), activity);
					//累计投资
					 ZhaoCaiTools.ZhaoCaiSetText(myzhao_qingkuang_leijitouzi, myzhao_qingkuang_leijitouzi_decimal, result.getAlltouzi(), activity);
					//累计收益
					 ZhaoCaiTools.ZhaoCaiSetText(myzhao_qingkuang_leijishouyi, myzhao_qingkuang_leijishouyi_decimal, result.getAllweget(), activity);
					
					
				}
			}
		};
	}
	
	


}
