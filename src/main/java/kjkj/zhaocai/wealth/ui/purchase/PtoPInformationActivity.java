/*
 * Shows one P2P product, loaded once on opening through infoTask, with the buy button disabled
 * until showProduct finds biaoshi 1. backResult packs the progress and status into the page
 * result; it runs on back-key release and before the back icon closes the page. Three rows open
 * WebViewActivity with product URLs, and the member row opens even before the data loads. Buying
 * needs a logged-in user; a guest is sent to LoginActivity.
 */
package kjkj.zhaocai.wealth.ui.purchase;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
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
import kjkj.zhaocai.wealth.bean.FinancingProduct;
import kjkj.zhaocai.wealth.bean.User;
import kjkj.zhaocai.wealth.exception.WealthException;
import kjkj.zhaocai.wealth.exception.WealthParseException;
import kjkj.zhaocai.wealth.network.Wealth;
import kjkj.zhaocai.wealth.network.WealthHttpApi;
import kjkj.zhaocai.wealth.ui.AppApplication;
import kjkj.zhaocai.wealth.ui.LoginActivity;
import kjkj.zhaocai.wealth.ui.WebViewActivity;
import kjkj.zhaocai.wealth.utils.ClickTools;

import org.json.JSONException;

/**
 * 招财优选(P2P)产品详情，kindid 3。extras: productid。
 * 返回时把 productid、jinduData(整数百分比)、biaoshi 交给打开它的页面。
 */
public class PtoPInformationActivity extends PageSingle implements View.OnClickListener {

	/**
	 * Sent to both the member page and the purchase page.
	 */
	private static final int KINDID = 3;

	private TextView top_layout_title;
	private ImageView top_layout_back;
	private TextView pro_name;
	private TextView getin;
	private TextView closetime;
	private TextView salebegin;
	private TextView jindu_data;
	private TextView totalaccount;
	private TextView stillhave;
	private TextView havejoinacount;
	private TextView timespace;
	private RelativeLayout p2p_webview_rl;
	private RelativeLayout plan_webview_rl;
	private RelativeLayout agreement_webview_rl;
	private RelativeLayout member_rl;
	private Button buy_btn;

	private AppApplication mAppApplication;
	private String productid;
	private FinancingProduct product;
	private ListTask<FinancingProduct> infoTask;

	@Override
	public void onBuild(Bundle bundle) {
		setContentView(R.layout.ptop_information_activity);
		mAppApplication = (AppApplication) getApplication();
		if (bundle != null) {
			productid = bundle.getString("productid");
		}
		initView();
		initInfoTask();
		infoTask.reloadList();
	}

	private void initView() {
		top_layout_title = (TextView) findViewById(R.id.top_layout_title);
		top_layout_title.setText("招财优选");
		top_layout_back = (ImageView) findViewById(R.id.top_layout_back);
		pro_name = (TextView) findViewById(R.id.pro_name);
		getin = (TextView) findViewById(R.id.getin);
		closetime = (TextView) findViewById(R.id.closetime);
		salebegin = (TextView) findViewById(R.id.salebegin);
		jindu_data = (TextView) findViewById(R.id.jindu_data);
		totalaccount = (TextView) findViewById(R.id.totalaccount);
		stillhave = (TextView) findViewById(R.id.stillhave);
		havejoinacount = (TextView) findViewById(R.id.havejoinacount);
		timespace = (TextView) findViewById(R.id.timespace);
		p2p_webview_rl = (RelativeLayout) findViewById(R.id.p2p_webview_rl);
		plan_webview_rl = (RelativeLayout) findViewById(R.id.plan_webview_rl);
		agreement_webview_rl = (RelativeLayout) findViewById(R.id.agreement_webview_rl);
		member_rl = (RelativeLayout) findViewById(R.id.member_rl);
		buy_btn = (Button) findViewById(R.id.buy_btn);
		top_layout_back.setOnClickListener(this);
		p2p_webview_rl.setOnClickListener(this);
		plan_webview_rl.setOnClickListener(this);
		agreement_webview_rl.setOnClickListener(this);
		member_rl.setOnClickListener(this);
		buy_btn.setOnClickListener(this);
		// Stays disabled until a loaded product reports that it is on sale.
		buy_btn.setEnabled(false);
	}

	private void showProduct() {
		pro_name.setText(product.getProductname());
		getin.setText(product.getGetin());
		closetime.setText(product.getClosetime() + "天");
		salebegin.setText(product.getSalebegin());
		// For example, a jindu of "0.456" is shown as "46%".
		jindu_data.setText(TeamInformationActivity.percent(product.getJindu()) + "%");
		totalaccount.setText(String.valueOf(product.getTotalaccount()));
		stillhave.setText(String.valueOf(product.getStillhave()));
		havejoinacount.setText(product.getHavejoinacount());
		timespace.setText(product.getTimespace());
		int biaoshi = product.getBiaoshi();
		// 1 在售，2 已满标，3 已达到预期收益，4 已结束
		if (biaoshi == 1) {
			buy_btn.setText("立即购买");
		} else if (biaoshi == 4) {
			buy_btn.setText("已结束");
		} else {
			buy_btn.setText("已满标");
		}
		buy_btn.setEnabled(biaoshi == 1);
	}

	private void backResult() {
		Bundle data = new Bundle();
		data.putString("productid", productid);
		// Without a loaded product, only productid is returned.
		if (product != null) {
			data.putInt("jinduData", TeamInformationActivity.percent(product.getJindu()));
			data.putInt("biaoshi", product.getBiaoshi());
		}
		setResult(data);
	}

	private void initInfoTask() {
		infoTask = new ListTask<FinancingProduct>(activity) {

			@Override
			protected void beforeReloadBegine(int method) {
				showLoading(null);
			}

			@Override
			protected void beforeReloadEnd(int method) {
				hideLoading();
				// 请求失败时不会调用 resetData
				if (product == null) {
					Toast.makeText(activity, "请检查网络设置", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected FinancingProduct getDataFromTask(int method)
					throws WealthException, WealthParseException {
				Wealth wealth = new Wealth(new WealthHttpApi("api.example/", ""));
				// A guest sends empty strings as the id and token.
				User user = mAppApplication.getLoginUser();
				try {
					return wealth.getP2PInfo(user == null ? "" : user.getMemberid(),
							user == null ? "" : user.getToken(), productid, 0);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void resetData(FinancingProduct result) {
				product = result;
				showProduct();
			}

			@Override
			protected void combineData(FinancingProduct extraData) {
			}

			@Override
			protected String getSharedPreferencesName() {
				return null;
			}
		};
	}

	private void openWeb(String name, String url) {
		// A null or empty URL opens nothing.
		if (url == null || url.isEmpty()) {
			return;
		}
		PageIntent intent = new PageIntent(this, WebViewActivity.class);
		intent.putExtra("name", name);
		intent.putExtra("url", url);
		intent.setAnim(5, 17);
		start(intent);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The result is stored before the key event is passed on to the superclass.
			backResult();
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back:
			// The result is set before close, so it is in place when the page closes.
			backResult();
			close(17, 7);
			break;
		case R.id.p2p_webview_rl:
			if (product != null) {
				openWeb("项目介绍", product.getP2pwebview());
			}
			break;
		case R.id.plan_webview_rl:
			if (product != null) {
				openWeb("还款计划", product.getPlanwebview());
			}
			break;
		case R.id.agreement_webview_rl:
			if (product != null) {
				openWeb("协议", product.getAgreementwebview());
			}
			break;
		case R.id.member_rl:
			PageIntent member = new PageIntent(this, TeamPurchaseMemberActivity.class);
			member.putExtra("kindid", KINDID);
			member.putExtra("productid", productid);
			// If the product has not loaded, the member page gets an empty product name.
			member.putExtra("productname", product == null ? "" : product.getProductname());
			member.setAnim(5, 17);
			start(member);
			break;
		case R.id.buy_btn:
			if (product != null && !ClickTools.isFastDoubleClick()) {
				User user = mAppApplication.getLoginUser();
				// The login check is done inline here, and break leaves the switch without opening
				// the purchase page.
				if (user == null) {
					PageIntent login = new PageIntent(this, LoginActivity.class);
					login.setAnim(5, 17);
					start(login);
					break;
				}
				PageIntent intent = new PageIntent(this, PurchaseSelectAccountActivity.class);
				intent.putExtra("userid", user.getMemberid());
				intent.putExtra("token", user.getToken());
				intent.putExtra("kindid", KINDID);
				intent.putExtra("productid", productid);
				// The remaining amount is passed on unchanged, alongside the start amount and step
				// parsed by parseJine.
				intent.putExtra("shengyujine", product.getStillhave());
				intent.putExtra("qishoujine", MarketInformationActivity.parseJine(product.getSalebegin()));
				intent.putExtra("step_min", MarketInformationActivity.parseJine(product.getStep()));
				intent.setAnim(5, 17);
				start(intent);
			}
			break;
		}
	}
}
