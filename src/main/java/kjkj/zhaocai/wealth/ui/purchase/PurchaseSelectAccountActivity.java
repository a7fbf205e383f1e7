/*
 * Lets the user pick how to pay for a purchase: from the account balance or by quick payment. Each
 * time the page gains focus, a ListTask fetches the logged-in user and shows the balance, which is
 * also kept in accountyue. The balance option first compares qishoujine with that balance and
 * shows a notice dialog when it is larger. Otherwise both options start AccountZhaocaiActivity
 * with the purchase values and a goumaileixing of 0 or 1. When that page returns a true "close"
 * flag, this page closes as well.
 */
package kjkj.zhaocai.wealth.ui.purchase;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.library.page.PageIntent;
import com.android.library.page.PageSingle;

import java.text.DecimalFormat;

import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.asyntask.ListTask;
import kjkj.zhaocai.wealth.bean.User;
import kjkj.zhaocai.wealth.exception.WealthException;
import kjkj.zhaocai.wealth.exception.WealthParseException;
import kjkj.zhaocai.wealth.network.Wealth;
import kjkj.zhaocai.wealth.network.WealthHttpApi;
import kjkj.zhaocai.wealth.ui.AppApplication;
import kjkj.zhaocai.wealth.utils.CauseMediaDialog;

/**
 * @description 购买选择账户
 */
public class PurchaseSelectAccountActivity extends PageSingle implements View.OnClickListener{
	private LinearLayout purchase_account_zhaocai;
	private LinearLayout purchase_account_bank;
	private ImageView top_layout_back;
	private TextView top_layout_title;
	private SharedPreferences sp;
	private String userid,token;
	private int kindid;
	private String productid;
	private ListTask<User> userIsLoginTask;
	private AppApplication mApplication;
	/**
	 * Request code set on both outgoing intents and matched in onPageResult.
	 */
	private final int ACCOUNT_PAGE=1;
	/**
	 * Static, so the value is shared by all instances; it is 0.0 until a fetch has completed, so a
	 * click before the first fetch compares qishoujine against 0.
	 */
	private static double accountyue;
	private TextView zhaocaiaccount;
	private int step_min;//最小申购价
	private CauseMediaDialog market_dialog;
	private TextView dialog_title;//标题
	private TextView dialog_webview_name;//内容
	private Button dialog_webview_sure;//确定
	private int qishoujine;
	/**
	 * Only read from the bundle when kindid is 1 or 3; for other kinds it stays 0.0 and is still
	 * passed on.
	 */
	private double shengyujine;
	@Override
	public void onBuild(Bundle preBundle) {
		mApplication=(AppApplication) getApplication();
		setContentView(R.layout.activity_purchase_select_account);
		initView();
		setListener();
		sp=PreferenceManager.getDefaultSharedPreferences(activity);
		userid=preBundle.getString("userid");
		token=preBundle.getString("token");
		kindid=preBundle.getInt("kindid",0);
		productid=preBundle.getString("productid");
		// A missing "shengyujine" key yields 1.0 here, while a missing "qishoujine" or "step_min"
		// key yields 1 below.
		if(kindid==1||kindid==3){
			shengyujine=preBundle.getDouble("shengyujine", 1.0);
			shengyujine=preBundle.getDouble("shengyujine", 1.0);
		}
		qishoujine=preBundle.getInt("qishoujine", 1);
		step_min=preBundle.getInt("step_min", 1);
	}

	public void initView() {
		top_layout_back=(ImageView) findViewById(R.id.top_layout_back);//返回上层页面
		top_layout_title=(TextView) findViewById(R.id.top_layout_title);
		top_layout_title.setText("选择账户");
		purchase_account_zhaocai= (LinearLayout) findViewById(R.id.purchase_account_zhaocai);
		purchase_account_bank=(LinearLayout) findViewById(R.id.purchase_account_bank);
		zhaocaiaccount=(TextView) findViewById(R.id.zhaocaiaccount);
	}

	public void setListener() {
		top_layout_back.setOnClickListener(this);
		purchase_account_zhaocai.setOnClickListener(this);
		purchase_account_bank.setOnClickListener(this);
	}

	@Override
	public void onFocus() {
		requestAccount();
	}
	private void requestAccount() {
		// Without a connection only a toast is shown, and the balance text and accountyue keep
		// their previous values.
		if(mApplication.isNetworkConnected(activity)){
			initUserIsLoginTask();
			userIsLoginTask.reloadList();
		}else{
			Toast.makeText(activity,"无网络连接，请设置网络", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * @category 获取账户余额的任务
	 */
	private void initUserIsLoginTask() {
		// A new task is built for every request.
		userIsLoginTask=new ListTask<User>(activity) {
			@Override
			protected void beforeReloadBegine(int what) {
				PurchaseSelectAccountActivity.this.showLoading(null);
			}

			@Override
			protected void beforeReloadEnd(int what) {
				PurchaseSelectAccountActivity.this.hideLoading();
			}

			@Override
			protected void combineData(User result) {}

			@Override
			protected void resetData(User result) {
				if(result!=null){
					accountyue=result.getBalancemyzhaocai();
					DecimalFormat df = new DecimalFormat("##0.00");
					zhaocaiaccount.setText(df.format(accountyue)+"元");
				}
			}

			@Override
			protected String getSharedPreferencesName() {
				return null;
			}

			@Override
			protected User getDataFromTask(int taskCode) throws WealthException,WealthParseException {
				WealthHttpApi wealthApi=new WealthHttpApi("api.example/","");
				Wealth wealth=new Wealth(wealthApi);
				User user=null;
				try {
					AppApplication mApplication=(AppApplication) PurchaseSelectAccountActivity.this.getApplication();
					User loginUser=mApplication.getLoginUser();
					user=wealth.getIsLogin(loginUser.getMemberid(),loginUser.getToken(),1);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return user;
			}
		};
	}
	/**
	 * Builds and shows a new dialog on each call. Because it can be closed neither by Back nor by
	 * an outside touch, the confirm-button listener the caller sets is the only way to dismiss it.
	 */
	private void initDialog() {
		market_dialog=new CauseMediaDialog(activity,R.style.customDialog,R.layout.notice_dialog);
		market_dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		market_dialog.setCancelable(false);//按返回键,dialog不销毁
		market_dialog.setCanceledOnTouchOutside(false);//触摸屏幕其他位置,dialog不销毁
		market_dialog.show();
		dialog_title=(TextView) market_dialog.findViewById(R.id.dialog_title);//设置标题
		dialog_webview_name=(TextView) market_dialog.findViewById(R.id.dialog_webview_name);//内容
		dialog_webview_sure=(Button) market_dialog.findViewById(R.id.dialog_webview_sure);//确定
		
	}
	@Override
	public void onClick(View v) {
		AppApplication mApplication=(AppApplication) getApplication();
		User loginUser=mApplication.getLoginUser();
		switch(v.getId()){
		case R.id.top_layout_back:
			close(17, 7);
			break;
		case R.id.purchase_account_zhaocai://进入账户支付的页面
			// Example: with qishoujine 100 and a balance of 99.99 the dialog appears; with a
			// balance of exactly 100 the payment page opens.
			if(qishoujine>accountyue){
				initDialog();
				dialog_title.setText("支付金额");
				dialog_webview_name.setText("可用额度不足，请先充值");
				dialog_webview_sure.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						market_dialog.dismiss(); 
					}
				});
				
			}else{
				// The balance path also passes accountyue, which the quick-payment path below does
				// not.
				PageIntent intent=new PageIntent(this,AccountZhaocaiActivity.class);
				intent.putExtra("account_biaoshi", 0);
				intent.putExtra("kindid", kindid);
				intent.putExtra("userid", loginUser.getMemberid());
				intent.putExtra("token", loginUser.getToken());
				intent.putExtra("productid", productid);
				intent.putExtra("goumaileixing", 0);//购买类型是账户支付
				intent.putExtra("accountyue", accountyue);
				intent.putExtra("step_min", step_min);
				intent.putExtra("qishoujine", qishoujine);
				intent.putExtra("shengyujine", shengyujine);
				intent.setAnim(5, 17);
				intent.setCode(ACCOUNT_PAGE);
				start(intent);
			}
			
			break;
		case R.id.purchase_account_bank://进入快捷支付的页面
			// Quick payment skips the balance check and goes straight to the same page with
			// account_biaoshi 1.
			PageIntent intent1=new PageIntent(this,AccountZhaocaiActivity.class);
			intent1.putExtra("account_biaoshi", 1);
			intent1.putExtra("kindid", kindid);
			intent1.putExtra("userid", loginUser.getMemberid());
			intent1.putExtra("token", loginUser.getToken());
			intent1.putExtra("productid", productid);
			intent1.putExtra("shengyujine", shengyujine);
			intent1.putExtra("step_min", step_min);
			intent1.putExtra("qishoujine", qishoujine);
			intent1.putExtra("goumaileixing", 1);//购买类型是快捷支付
			intent1.setAnim(5, 17);
			intent1.setCode(ACCOUNT_PAGE);
			start(intent1);
			break;
		}
	}
	
	@Override
	public void onPageResult(int requestCode, Bundle bundle) {
			if(requestCode==ACCOUNT_PAGE&&bundle!=null&&bundle.getBoolean("close")){
				close(17, 7);
			}		
	}
}
