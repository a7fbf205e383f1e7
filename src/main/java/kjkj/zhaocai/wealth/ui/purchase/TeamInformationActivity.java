/*
 * Shows one team-purchase product, loaded once on opening through infoTask and kept in `product`.
 * showProduct fills the views, picks the deadline text from biaoshi, and enables the buy button
 * only for biaoshi 1. percent and toInt turn server strings into integers, both here and for
 * PtoPInformationActivity. backResult packs progress, status and days left into the page result;
 * it runs on back-key release and before the back icon closes the page. Collecting and buying pass
 * the double-click filter and then checkLogin, which opens LoginActivity for a guest.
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
import kjkj.zhaocai.wealth.utils.ClickTools;
import kjkj.zhaocai.wealth.utils.ImageDownLoader;

import org.json.JSONException;

/**
 * 拼车(团购)产品详情，kindid 1。extras: productid。
 * 返回时把 productid、jinduData(整数百分比)、biaoshi、date(剩余天数) 交给打开它的页面，
 * 列表据此更新这一项。
 */
public class TeamInformationActivity extends PageSingle implements View.OnClickListener {

	/**
	 * Sent to the collect call, the member page and the purchase page.
	 */
	private static final int KINDID = 1;

	private TextView top_layout_title;
	private ImageView top_layout_back;
	private ImageView bank_view;
	private TextView bank_name;
	private TextView pro_name;
	private TextView getin;
	private TextView closetime;
	private TextView salebegin;
	private TextView jindu_data;
	private TextView saletoend;
	private TextView havejoinacount;
	private TextView stillhave;
	private RelativeLayout pro_info_rl;
	private RelativeLayout member_rl;
	private Button collect_btn;
	private Button buy_btn;

	private AppApplication mAppApplication;
	private ImageDownLoader mImageDownLoader;
	private String productid;
	private FinancingProduct product;
	private ListTask<FinancingProduct> infoTask;
	private ListTask<kjkj.zhaocai.wealth.bean.Result> collectTask;

	@Override
	public void onBuild(Bundle bundle) {
		setContentView(R.layout.team_information_activity);
		mAppApplication = (AppApplication) getApplication();
		mImageDownLoader = new ImageDownLoader(activity);
		if (bundle != null) {
			productid = bundle.getString("productid");
		}
		initView();
		initInfoTask();
		infoTask.reloadList();
	}

	private void initView() {
		top_layout_title = (TextView) findViewById(R.id.top_layout_title);
		top_layout_title.setText("拼车详情");
		top_layout_back = (ImageView) findViewById(R.id.top_layout_back);
		bank_view = (ImageView) findViewById(R.id.bank_view);
		bank_name = (TextView) findViewById(R.id.bank_name);
		pro_name = (TextView) findViewById(R.id.pro_name);
		getin = (TextView) findViewById(R.id.getin);
		closetime = (TextView) findViewById(R.id.closetime);
		salebegin = (TextView) findViewById(R.id.salebegin);
		jindu_data = (TextView) findViewById(R.id.jindu_data);
		saletoend = (TextView) findViewById(R.id.saletoend);
		havejoinacount = (TextView) findViewById(R.id.havejoinacount);
		stillhave = (TextView) findViewById(R.id.stillhave);
		pro_info_rl = (RelativeLayout) findViewById(R.id.pro_info_rl);
		member_rl = (RelativeLayout) findViewById(R.id.member_rl);
		collect_btn = (Button) findViewById(R.id.collect_btn);
		buy_btn = (Button) findViewById(R.id.buy_btn);
		top_layout_back.setOnClickListener(this);
		pro_info_rl.setOnClickListener(this);
		member_rl.setOnClickListener(this);
		collect_btn.setOnClickListener(this);
		buy_btn.setOnClickListener(this);
		// Stays disabled until a loaded product reports biaoshi 1.
		buy_btn.setEnabled(false);
	}

	/**
	 * 进度是小数字符串（"0.45"），转成整数百分比 45；读不出时为 0。
	 */
	static int percent(String schedule) {
		try {
			// The fraction is rounded to the nearest whole percent: "0.456" gives 46 and "1" gives
			// 100.
			return (int) Math.round(Double.parseDouble(schedule) * 100);
		} catch (NullPointerException e) {
			return 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static int toInt(String s) {
		try {
			// The text is trimmed first, so " 12 " gives 12, while "3.5" or null gives 0.
			return Integer.parseInt(s.trim());
		} catch (NullPointerException e) {
			return 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private void showProduct() {
		pro_name.setText(product.getProductname());
		bank_name.setText(product.getFrombank());
		getin.setText(product.getGetin());
		closetime.setText(product.getClosetime() + "天");
		salebegin.setText(product.getSalebegin());
		// Progress here comes from groupproductschedule; the P2P page reads jindu instead.
		jindu_data.setText(percent(product.getGroupproductschedule()) + "%");
		havejoinacount.setText(product.getHavejoinacount());
		stillhave.setText(String.valueOf(product.getStillhave()));
		int biaoshi = product.getBiaoshi();
		// 1 在售，2/3 已满，4 已结束
		if (biaoshi == 1) {
			// A value of "1" shows "今日截止", and "5" shows "剩余5天".
			saletoend.setText("1".equals(product.getSaletoend()) ? "今日截止"
					: "剩余" + product.getSaletoend() + "天");
		} else if (biaoshi == 4) {
			saletoend.setText("已结束");
		} else {
			// Statuses 2, 3 and any other value not listed show "已满额".
			saletoend.setText("已满额");
		}
		buy_btn.setEnabled(biaoshi == 1);
		String pic = product.getBankpic();
		if (pic != null && !pic.isEmpty()) {
			mImageDownLoader.downloadImage(0, getResources(), R.drawable.bank_icon, pic,
					bank_view, 1);
		}
	}

	/**
	 * 返回打开者：即使详情没有读到，也带上 productid，其余为 0（列表不会改动）。
	 */
	private void backResult() {
		Bundle data = new Bundle();
		data.putString("productid", productid);
		if (product != null) {
			data.putInt("jinduData", percent(product.getGroupproductschedule()));
			data.putInt("biaoshi", product.getBiaoshi());
			// For example, a saletoend of "7" is returned as 7, and unreadable text as 0.
			data.putInt("date", toInt(product.getSaletoend()));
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
				// A guest sends empty strings, so the details load without a login.
				User user = mAppApplication.getLoginUser();
				try {
					return wealth.getTeamProInfo(productid, user == null ? "" : user.getMemberid(),
							user == null ? "" : user.getToken(), 0);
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
		// This task shows no loading indicator, and only a non-null result reaching resetData
		// produces a toast.
		collectTask = new ListTask<kjkj.zhaocai.wealth.bean.Result>(activity) {

			@Override
			protected void beforeReloadBegine(int method) {
			}

			@Override
			protected void beforeReloadEnd(int method) {
			}

			@Override
			protected kjkj.zhaocai.wealth.bean.Result getDataFromTask(int method)
					throws WealthException, WealthParseException {
				Wealth wealth = new Wealth(new WealthHttpApi("api.example/", ""));
				// The user is taken to be non-null, because collect runs only after checkLogin
				// succeeds.
				User user = mAppApplication.getLoginUser();
				try {
					// The kind is sent as the string "1".
					return wealth.getCollectAdd(user.getMemberid(), user.getToken(), productid,
							String.valueOf(KINDID), 0);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void resetData(kjkj.zhaocai.wealth.bean.Result result) {
				if (result == null) {
					return;
				}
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
		case R.id.member_rl:
			PageIntent member = new PageIntent(this, TeamPurchaseMemberActivity.class);
			member.putExtra("kindid", KINDID);
			member.putExtra("productid", productid);
			// If the product has not loaded, the member page gets an empty product name.
			member.putExtra("productname", product == null ? "" : product.getProductname());
			member.setAnim(5, 17);
			start(member);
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
				intent.putExtra("kindid", KINDID);
				intent.putExtra("productid", productid);
				intent.putExtra("shengyujine", product.getStillhave());
				// Reuses parseJine, so "5万" is sent as 50000 and unreadable text as 1.
				intent.putExtra("qishoujine", MarketInformationActivity.parseJine(product.getSalebegin()));
				intent.putExtra("step_min", MarketInformationActivity.parseJine(product.getStep()));
				intent.setAnim(5, 17);
				start(intent);
			}
			break;
		}
	}
}
