/*
 * Shows one product's details, loaded once on opening through infoTask; kindid 4 selects
 * getFeiBaoBenProInfo, and any other value selects getMarketProInfo. The loaded product is kept in
 * `product`, and clicks on the description row or the buy button do nothing until it is set.
 * Collecting and buying first pass a fast-double-click filter and then checkLogin, which opens
 * LoginActivity for a guest. Buying forwards the user's credentials, the ids, and the amounts
 * parsed by parseJine to PurchaseSelectAccountActivity.
 */
package kjkj.zhaocai.wealth.ui.purchase;

import android.os.Bundle;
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
import kjkj.zhaocai.wealth.utils.ClickTools;
import kjkj.zhaocai.wealth.utils.ImageDownLoader;

import org.json.JSONException;

/**
 * 银行理财产品详情：kindid 0 为理财超市(定期宝)产品，4 为非保本产品。
 * extras: productid (String), kindid (int)。可收藏、看产品说明、购买。
 */
public class MarketInformationActivity extends PageSingle implements View.OnClickListener {

	private TextView top_layout_title;
	private ImageView top_layout_back;
	private ImageView bank_view;
	private TextView bank_name;
	private TextView pro_name;
	private TextView getin;
	private TextView closetime;
	private TextView salebegin;
	private TextView step;
	private TextView saletoend;
	private TextView rateofbank;
	private RelativeLayout pro_info_rl;
	private Button collect_btn;
	private Button buy_btn;

	private AppApplication mAppApplication;
	private ImageDownLoader mImageDownLoader;
	private String productid;
	/**
	 * Stays 0 when the extra is missing, so that case follows the getMarketProInfo path.
	 */
	private int kindid;
	/**
	 * Null until resetData stores a result; the click handlers check it before using it.
	 */
	private FinancingProduct product;
	private ListTask<FinancingProduct> infoTask;
	/**
	 * A new task is built on each collect click.
	 */
	private ListTask<kjkj.zhaocai.wealth.bean.Result> collectTask;

	@Override
	public void onBuild(Bundle bundle) {
		setContentView(R.layout.market_information_activity);
		mAppApplication = (AppApplication) getApplication();
		mImageDownLoader = new ImageDownLoader(activity);
		// If the bundle is null, productid stays null and kindid stays 0.
		if (bundle != null) {
			productid = bundle.getString("productid");
			kindid = bundle.getInt("kindid", 0);
		}
		initView();
		// The task has to exist before reloadList is called on it.
		initInfoTask();
		infoTask.reloadList();
	}

	private void initView() {
		top_layout_title = (TextView) findViewById(R.id.top_layout_title);
		// The title depends only on kindid, so it is set before any data arrives.
		top_layout_title.setText(kindid == 4 ? "非保本理财" : "理财详情");
		top_layout_back = (ImageView) findViewById(R.id.top_layout_back);
		bank_view = (ImageView) findViewById(R.id.bank_view);
		bank_name = (TextView) findViewById(R.id.bank_name);
		pro_name = (TextView) findViewById(R.id.pro_name);
		getin = (TextView) findViewById(R.id.getin);
		closetime = (TextView) findViewById(R.id.closetime);
		salebegin = (TextView) findViewById(R.id.salebegin);
		step = (TextView) findViewById(R.id.step);
		saletoend = (TextView) findViewById(R.id.saletoend);
		rateofbank = (TextView) findViewById(R.id.rateofbank);
		pro_info_rl = (RelativeLayout) findViewById(R.id.pro_info_rl);
		collect_btn = (Button) findViewById(R.id.collect_btn);
		buy_btn = (Button) findViewById(R.id.buy_btn);
		top_layout_back.setOnClickListener(this);
		pro_info_rl.setOnClickListener(this);
		collect_btn.setOnClickListener(this);
		buy_btn.setOnClickListener(this);
	}

	private void showProduct() {
		pro_name.setText(product.getProductname());
		bank_name.setText(product.getFrombank());
		getin.setText(product.getGetin());
		closetime.setText(product.getClosetime());
		salebegin.setText(product.getSalebegin());
		step.setText(product.getStep());
		rateofbank.setText(product.getRateofbank());
		// 剩余 1 天即今日截止
		if ("1".equals(product.getSaletoend())) {
			saletoend.setText("今日截止");
		} else {
			saletoend.setText(product.getSaletoend());
		}
		String pic = product.getBankpic();
		// When the picture URL is null or empty, no download starts and bank_view keeps its layout
		// image.
		if (pic != null && !pic.isEmpty()) {
			mImageDownLoader.downloadImage(0, getResources(), R.drawable.bank_icon, pic,
					bank_view, 1);
		}
	}

	/**
	 * 起售金额形如 "5万" 或 "50000"，转成元；读不出时为 1（下一页的默认值）。
	 */
	static int parseJine(String s) {
		if (s == null) {
			return 1;
		}
		s = s.trim();
		int times = 1;
		// "5万" becomes "5" × 10000 = 50000, "1.5万" becomes 15000, and "200元" becomes 200.
		if (s.endsWith("万")) {
			s = s.substring(0, s.length() - 1);
			times = 10000;
		} else if (s.endsWith("元")) {
			s = s.substring(0, s.length() - 1);
		}
		try {
			return (int) Math.round(Double.parseDouble(s) * times);
		} catch (NumberFormatException e) {
			// Unreadable text, such as "abc", falls back to 1.
			return 1;
		}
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
				User user = mAppApplication.getLoginUser();
				// A guest sends empty strings as userid and token, so the details load without a
				// login.
				String userid = user == null ? "" : user.getMemberid();
				String token = user == null ? "" : user.getToken();
				try {
					if (kindid == 4) {
						return wealth.getFeiBaoBenProInfo(productid, userid, token, 0);
					}
					return wealth.getMarketProInfo(productid, userid, token, 0);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void resetData(FinancingProduct result) {
				// The field is set first because showProduct reads `product`.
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

	private void collect() {
		collectTask = new ListTask<kjkj.zhaocai.wealth.bean.Result>(activity) {

			// This flag belongs to each task instance, and since every click builds a new task it
			// starts out false.
			private boolean answered;

			@Override
			protected void beforeReloadBegine(int method) {
			}

			@Override
			protected void beforeReloadEnd(int method) {
				// 请求失败时不会调用 resetData
				if (!answered) {
					Toast.makeText(activity, "请检查网络设置", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected kjkj.zhaocai.wealth.bean.Result getDataFromTask(int method)
					throws WealthException, WealthParseException {
				Wealth wealth = new Wealth(new WealthHttpApi("api.example/", ""));
				// The user is taken to be non-null, because collect is called only after
				// checkLogin succeeds.
				User user = mAppApplication.getLoginUser();
				try {
					return wealth.getCollectAdd(user.getMemberid(), user.getToken(), productid,
							String.valueOf(kindid), 0);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void resetData(kjkj.zhaocai.wealth.bean.Result result) {
				// A null result leaves `answered` false, and beforeReloadEnd reads that flag to
				// show the network toast.
				if (result == null) {
					return;
				}
				answered = true;
				// A success value of 0 means the product was added; any other value shows the
				// server's reason, or "收藏失败" if there is none.
				if (result.getSuccess() == 0) {
					Toast.makeText(activity, "收藏成功", Toast.LENGTH_SHORT).show();
				} else {
					String reason = result.getReason();
					Toast.makeText(activity, reason == null || reason.isEmpty() ? "收藏失败" : reason,
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected void combineData(kjkj.zhaocai.wealth.bean.Result extraData) {
			}

			@Override
			protected String getSharedPreferencesName() {
				return null;
			}
		};
		collectTask.reloadList();
	}

	private boolean checkLogin() {
		// Returning false stops the caller, and the click is not replayed after logging in.
		if (mAppApplication.getLoginUser() == null) {
			PageIntent intent = new PageIntent(this, LoginActivity.class);
			intent.setAnim(5, 17);
			start(intent);
			return false;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back:
			close(17, 7);
			break;
		case R.id.pro_info_rl:
			if (product != null) {
				PageIntent intent = new PageIntent(this, ProductInformationActivity.class);
				Bundle data = new Bundle();
				data.putString("webviewpicUrl", product.getWebviewpic());
				intent.setData(data);
				intent.setAnim(5, 17);
				start(intent);
			}
			break;
		case R.id.collect_btn:
			// The double-click filter runs before checkLogin, so a rapid second tap cannot open
			// the login page a second time.
			if (!ClickTools.isFastDoubleClick() && checkLogin()) {
				collect();
			}
			break;
		case R.id.buy_btn:
			if (product != null && !ClickTools.isFastDoubleClick() && checkLogin()) {
				User user = mAppApplication.getLoginUser();
				PageIntent intent = new PageIntent(this, PurchaseSelectAccountActivity.class);
				intent.putExtra("userid", user.getMemberid());
				intent.putExtra("token", user.getToken());
				intent.putExtra("kindid", kindid);
				intent.putExtra("productid", productid);
				// For example, a salebegin of "5万" is sent as 50000 and a step of "1000" as 1000.
				intent.putExtra("qishoujine", parseJine(product.getSalebegin()));
				intent.putExtra("step_min", parseJine(product.getStep()));
				intent.setAnim(5, 17);
				start(intent);
			}
			break;
		}
	}
}
