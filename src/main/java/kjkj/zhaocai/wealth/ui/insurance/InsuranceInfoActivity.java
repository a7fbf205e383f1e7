/*
 * Shows one insurance product and the actions on it. onBuild reads the product id and an optional
 * title from the bundle, binds the views and starts infoTask; that task's result is kept in
 * product and drawn by showProduct. The claim and buy buttons do nothing until product is set.
 * Claim, buy and share all need a logged-in user, and loginUser opens the login page when there is
 * none. Sharing runs two tasks in turn: shareTask fetches the share content and opens the share
 * panel, and a successful share starts sharedTask to report it to the server.
 */
package kjkj.zhaocai.wealth.ui.insurance;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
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
import kjkj.zhaocai.wealth.bean.InsuranceProduct;
import kjkj.zhaocai.wealth.bean.MyTiXianZhuiHou;
import kjkj.zhaocai.wealth.bean.SharedUM;
import kjkj.zhaocai.wealth.bean.User;
import kjkj.zhaocai.wealth.exception.WealthException;
import kjkj.zhaocai.wealth.exception.WealthParseException;
import kjkj.zhaocai.wealth.network.Wealth;
import kjkj.zhaocai.wealth.network.WealthHttpApi;
import kjkj.zhaocai.wealth.ui.AppApplication;
import kjkj.zhaocai.wealth.ui.LoginActivity;
import kjkj.zhaocai.wealth.ui.umshared.SingleShareActivity;
import kjkj.zhaocai.wealth.utils.ClickTools;
import kjkj.zhaocai.wealth.utils.ImageDownLoader;

import org.json.JSONException;

/**
 * 保险产品详情，kindid 5。extras: productid，可带 name（推送标题）。
 * 投保进入 InsuranceInformationActivity，理赔进入 MyClaimActivity，
 * 投保后经友盟分享（分享成功后投保金额返还）。
 */
public class InsuranceInfoActivity extends PageSingle implements View.OnClickListener {

	/**
	 * Sent as the "kindid" extra to the insurance information page when buying.
	 */
	private static final int KINDID = 5;

	private TextView top_layout_title;
	private ImageView top_layout_back;
	private ImageView img_insurance;
	private TextView insurance_title;
	private TextView insurance_account;
	private TextView insurance_salebegin;
	private WebView insurance_webview;
	private RelativeLayout claim_rl;
	private Button share_btn;
	private Button buy_btn;

	private AppApplication mAppApplication;
	private ImageDownLoader mImageDownLoader;
	private String productid;
	/**
	 * Stays null until the info request gives a result; onClick checks it before claiming or
	 * buying.
	 */
	private InsuranceProduct product;
	private ListTask<InsuranceProduct> infoTask;
	private ListTask<SharedUM> shareTask;
	private ListTask<MyTiXianZhuiHou> sharedTask;

	@Override
	public void onBuild(Bundle bundle) {
		setContentView(R.layout.insurance_info_activity);
		mAppApplication = (AppApplication) getApplication();
		mImageDownLoader = new ImageDownLoader(activity);
		String name = null;
		if (bundle != null) {
			productid = bundle.getString("productid");
			name = bundle.getString("name");
		}
		initView();
		// When the name extra is missing or empty, the fixed title text is shown.
		top_layout_title.setText(name == null || name.isEmpty() ? "保险详情" : name);
		// initInfoTask only creates the task, so it has to run before reloadList is called.
		initInfoTask();
		infoTask.reloadList();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		top_layout_title = (TextView) findViewById(R.id.top_layout_title);
		top_layout_back = (ImageView) findViewById(R.id.top_layout_back);
		img_insurance = (ImageView) findViewById(R.id.img_insurance);
		insurance_title = (TextView) findViewById(R.id.insurance_title);
		insurance_account = (TextView) findViewById(R.id.insurance_account);
		insurance_salebegin = (TextView) findViewById(R.id.insurance_salebegin);
		insurance_webview = (WebView) findViewById(R.id.insurance_webview);
		insurance_webview.getSettings().setJavaScriptEnabled(true);
		claim_rl = (RelativeLayout) findViewById(R.id.claim_rl);
		share_btn = (Button) findViewById(R.id.share_btn);
		buy_btn = (Button) findViewById(R.id.buy_btn);
		top_layout_back.setOnClickListener(this);
		claim_rl.setOnClickListener(this);
		share_btn.setOnClickListener(this);
		buy_btn.setOnClickListener(this);
	}

	private void showProduct() {
		insurance_title.setText(product.getTitle());
		insurance_account.setText(product.getAccount());
		// getSalebegin is shown through String.valueOf, so it is not a String; the same value goes
		// on as the "qishoujine" extra when buying.
		insurance_salebegin.setText(String.valueOf(product.getSalebegin()));
		String pic = product.getPic();
		// An empty picture address skips the download, and the layout's own image stays in place.
		if (pic != null && !pic.isEmpty()) {
			mImageDownLoader.downloadImage(0, getResources(), R.drawable.bank_icon, pic,
					img_insurance, 1);
		}
		String webview = product.getWebview();
		if (webview != null && !webview.isEmpty()) {
			insurance_webview.loadUrl(webview);
		}
	}

	/**
	 * "…ornot" 字段为 "1" 时可以，否则提示服务器给的原因。
	 */
	static boolean allowed(String ornot) {
		// The constant is compared first, so a null field counts as not allowed instead of
		// throwing.
		return "1".equals(ornot);
	}

	private User loginUser() {
		User user = mAppApplication.getLoginUser();
		// With no user, the login page opens and null is still returned, so the caller stops its
		// action; the user has to tap again after logging in.
		if (user == null) {
			PageIntent intent = new PageIntent(this, LoginActivity.class);
			intent.setAnim(5, 17);
			start(intent);
		}
		return user;
	}

	private void initInfoTask() {
		infoTask = new ListTask<InsuranceProduct>(activity) {

			@Override
			protected void beforeReloadBegine(int method) {
				showLoading(null);
			}

			@Override
			protected void beforeReloadEnd(int method) {
				hideLoading();
				// 请求失败时不会调用 resetData
				if (product == null) {
					// Only the outcome is checked here: if product is still null after the load,
					// nothing usable arrived.
					Toast.makeText(activity, "请检查网络设置", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected InsuranceProduct getDataFromTask(int method)
					throws WealthException, WealthParseException {
				Wealth wealth = new Wealth(new WealthHttpApi("api.example/", ""));
				User user = mAppApplication.getLoginUser();
				try {
					// Without a login user, empty strings are sent for the member id and the
					// token, so the details can load before login.
					return wealth.getInsuranceInfo(user == null ? "" : user.getMemberid(),
							user == null ? "" : user.getToken(), productid, 0);
				} catch (IOException e) {
					// Network errors and JSON errors are printed and become a null result;
					// WealthException and WealthParseException are passed on to the task.
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void resetData(InsuranceProduct result) {
				product = result;
				showProduct();
			}

			@Override
			protected void combineData(InsuranceProduct extraData) {
			}

			@Override
			protected String getSharedPreferencesName() {
				return null;
			}
		};
	}

	/**
	 * 取保险的分享内容，交给友盟分享面板；分享成功后报告。
	 */
	private void share() {
		shareTask = new ListTask<SharedUM>(activity) {

			@Override
			protected void beforeReloadBegine(int method) {
				showLoading(null);
			}

			@Override
			protected void beforeReloadEnd(int method) {
				hideLoading();
			}

			@Override
			protected SharedUM getDataFromTask(int method)
					throws WealthException, WealthParseException {
				Wealth wealth = new Wealth(new WealthHttpApi("api.example/", ""));
				try {
					return wealth.getFenXiangInsurance(0);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void resetData(SharedUM result) {
				// With no share content, no share panel opens.
				if (result == null) {
					return;
				}
				SingleShareActivity.openShare(activity, result, new SingleShareActivity.OnShared() {
					@Override
					public void onShared(int theway) {
						// The share channel number from the panel is passed unchanged to the
						// report request.
						reportShared(theway);
					}
				});
			}

			@Override
			protected void combineData(SharedUM extraData) {
			}

			@Override
			protected String getSharedPreferencesName() {
				return null;
			}
		};
		shareTask.reloadList();
	}

	/**
	 * 分享成功：告诉服务器（分享后投保金额返还）。
	 */
	private void reportShared(final int theway) {
		// When no user is logged in, nothing is reported; getDataFromTask reads the user again
		// when it runs.
		if (mAppApplication.getLoginUser() == null) {
			return;
		}
		sharedTask = new ListTask<MyTiXianZhuiHou>(activity) {

			@Override
			protected void beforeReloadBegine(int method) {
			}

			@Override
			protected void beforeReloadEnd(int method) {
			}

			@Override
			protected MyTiXianZhuiHou getDataFromTask(int method)
					throws WealthException, WealthParseException {
				Wealth wealth = new Wealth(new WealthHttpApi("api.example/", ""));
				User user = mAppApplication.getLoginUser();
				try {
					return wealth.getSharedUMInsurance(user.getMemberid(), user.getToken(),
							theway, 0);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void resetData(MyTiXianZhuiHou result) {
				// Only a non-empty reason from the server is shown; otherwise the report gives no
				// visible response.
				if (result != null && result.getReason() != null && !result.getReason().isEmpty()) {
					Toast.makeText(activity, result.getReason(), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected void combineData(MyTiXianZhuiHou extraData) {
			}

			@Override
			protected String getSharedPreferencesName() {
				return null;
			}
		};
		sharedTask.reloadList();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back:
			close(17, 7);
			break;
		case R.id.claim_rl:
			// Nothing happens until the details have loaded, and then a login is required; because
			// of the short-circuit, loginUser is not called while product is null.
			if (product == null || loginUser() == null) {
				break;
			}
			if (allowed(product.getCangetornot())) {
				PageIntent claim = new PageIntent(this, MyClaimActivity.class);
				claim.putExtra("productid", productid);
				claim.setAnim(5, 17);
				start(claim);
			} else {
				// When the claim is refused, the server's reason is shown as it is.
				Toast.makeText(activity, product.getCangetreason(), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.share_btn:
			// The fast-click check comes first, so a double tap that is turned away never opens
			// the login page.
			if (!ClickTools.isFastDoubleClick() && loginUser() != null) {
				share();
			}
			break;
		case R.id.buy_btn:
			// The login page opens only after the product has loaded and the tap is not a fast
			// repeat.
			if (product == null || ClickTools.isFastDoubleClick() || loginUser() == null) {
				break;
			}
			if (allowed(product.getCansumbitornot())) {
				PageIntent intent = new PageIntent(this, InsuranceInformationActivity.class);
				intent.putExtra("kindid", KINDID);
				intent.putExtra("productid", productid);
				intent.putExtra("qishoujine", product.getSalebegin());
				intent.setAnim(5, 17);
				start(intent);
			} else {
				Toast.makeText(activity, product.getCansumbitreason(), Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
}
