/*
 * Shows two lists of frozen amounts, one for withdrawals and one for purchases, as two slides of a
 * SliderPager whose tab labels follow the current slide. onBuild wires the layout and creates two
 * inner helper objects, WithdrawalFragment and PurchaseFragment; each helper's intialize looks up
 * its views. onFocus then asks each helper to load. Each helper checks connectivity. Offline, it
 * shows a hint with a settings button; online, it builds a ListTask that fetches page 1 for the
 * logged-in member and passes the result to resetData, which fills a ListView or shows an empty
 * hint. Both helpers search the activity's single layout, so each uses its own set of view ids.
 */
package kjkj.zhaocai.wealth.ui.myzhaocai;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.library.page.PageSingle;
import com.android.library.view.SliderPager;

import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.asyntask.ListTask;
import kjkj.zhaocai.wealth.bean.Group;
import kjkj.zhaocai.wealth.bean.PurchaseBean;
import kjkj.zhaocai.wealth.bean.WithdrawalBean;
import kjkj.zhaocai.wealth.exception.WealthException;
import kjkj.zhaocai.wealth.exception.WealthParseException;
import kjkj.zhaocai.wealth.network.Wealth;
import kjkj.zhaocai.wealth.network.WealthHttpApi;
import kjkj.zhaocai.wealth.ui.AppApplication;
import kjkj.zhaocai.wealth.utils.ImageDownLoader;

/**
 * Acts as its own click listener for the back button and both tab labels, and as the slider's
 * position listener; the ViewPager page-change callbacks are left empty.
 */
public class FreezeSubsidiaryActivity extends PageSingle implements
		View.OnClickListener, ViewPager.OnPageChangeListener, SliderPager.PositionListener {
	private PurchaseFragment purchaseFrg;
	private WithdrawalFragment withDrawalFrg;
	private ImageView top_layout_back;
	private TextView top_layout_title;
	private SliderPager sliderPager;
	private TextView freeze_tixiandongjie;
	private TextView freeze_shengoudongjie;
	private SharedPreferences mPrefs;
	private AppApplication mAppApplication;

	@Override
	public void onBuild(Bundle savedInstanceState) {
		mAppApplication = AppApplication.getInstance();
		mPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
		this.setContentView(R.layout.myzhaocai_freezesubsidiary_activity);
		sliderPager = (SliderPager) findViewById(R.id.sliderPager);
		sliderPager.setPositionListener(this);
		// Starts on slide 0, the withdrawal list; initView later marks the matching label selected
		// directly.
		sliderPager.slideTopPosition(0);
		initView();
		setListener();
		// The helpers are created after initView. Their intialize must run before Withdrawal or
		// Purchase, because both methods use the views it looks up.
		withDrawalFrg = new WithdrawalFragment();
		purchaseFrg = new PurchaseFragment();
		withDrawalFrg.intialize();
		purchaseFrg.intialize();
	}

	@Override
	public void onFocus() {
		// Each onFocus call rebuilds and reloads both lists, and each load checks the network
		// first.
		withDrawalFrg.Withdrawal();
		purchaseFrg.Purchase();
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPositionChange(int position) {
		// Keeps the labels in step with the slider: position 0 selects the withdrawal label, 1
		// selects the purchase label, and any other value clears both.
		freeze_tixiandongjie.setSelected(position == 0 ? true : false);
		freeze_shengoudongjie.setSelected(position == 1 ? true : false);
	}

	private void initView() {
		top_layout_back = (ImageView) findViewById(R.id.top_layout_back);
		top_layout_title = (TextView) findViewById(R.id.top_layout_title);
		freeze_tixiandongjie = (TextView) findViewById(R.id.freeze_tixiandongjie);
		freeze_shengoudongjie = (TextView) findViewById(R.id.freeze_shengoudongjie);
		// Matches the slider's starting position 0.
		freeze_tixiandongjie.setSelected(true);
	}

	private void setListener() {
		top_layout_title.setText(R.string.freeze_subsidiary);
		top_layout_back.setOnClickListener(this);
		freeze_tixiandongjie.setOnClickListener(this);
		freeze_shengoudongjie.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back:
			this.close(17, 7);
			break;
		case R.id.freeze_tixiandongjie:
			// A label click moves the slider and also sets both labels' selection here, so the
			// highlight does not depend only on onPositionChange.
			sliderPager.slideTopPosition(0);
			freeze_tixiandongjie.setSelected(true);
			freeze_shengoudongjie.setSelected(false);
			break;
		case R.id.freeze_shengoudongjie:
			sliderPager.slideTopPosition(1);
			freeze_tixiandongjie.setSelected(false);
			freeze_shengoudongjie.setSelected(true);
			break;
		default:
			break;
		}
	}

	/**
	 * A plain inner class, not an Android Fragment. It reaches findViewById, activity and the
	 * loading dialog through the enclosing activity instance.
	 */
	public class WithdrawalFragment {
		private ListTask<WithdrawalBean> withdrawalTask;
		private ListView withdrawal_listview;
		private RelativeLayout withdrawal_tishi;
		private int network;// 用于判断刷新时无网络时的状态，1：刷新无网络时显示手机网络按钮，2：刷新无网络时显示无网络重试按钮
		private ImageView no_network_image;
		private TextView no_network_text;
		private Button no_network_button;

		public void intialize() {
			withdrawal_listview = (ListView) findViewById(R.id.withdrawal_listview);
			withdrawal_tishi = (RelativeLayout) findViewById(R.id.withdrawal_tishi);
			no_network_image = (ImageView) findViewById(R.id.no_network_image);
			no_network_text = (TextView) findViewById(R.id.no_network_text);
			no_network_button = (Button) findViewById(R.id.no_network_button);
			no_network_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Withdrawal sets 1 when offline, so the button then opens wireless settings;
					// a value of 2 re-runs the load instead.
					if (network == 1) {
						Intent i;
						// API levels above 10 use the standard Wi-Fi settings action. Older levels
						// target the settings app's wireless screen by explicit component with a
						// VIEW action.
						if (Build.VERSION.SDK_INT > 10) {
							i = new Intent(
									android.provider.Settings.ACTION_WIFI_SETTINGS);
						} else {
							i = new Intent();
							ComponentName comp = new ComponentName(
									"com.android.settings",
									"com.android.settings.WirelessSettings");
							i.setComponent(comp);
							i.setAction("android.intent.action.VIEW");
						}
						activity.startActivity(i);
					} else if (network == 2) {
						Withdrawal();
					}

				}
			});
		}

		private void Withdrawal() {
			if (mAppApplication.isNetworkConnected(activity)) {
				withdrawal_listview.setVisibility(View.VISIBLE);
				withdrawal_tishi.setVisibility(View.GONE);
				// Builds a new ListTask on every call, replacing the earlier one, and then starts
				// it with reloadList.
				initWithdrawaltTask();
				withdrawalTask.reloadList();
			} else {
				// Offline: shows the hint with nodata2 text, a nodata4 button and the image, and
				// records 1 so the button opens settings.
				network = 1;
				withdrawal_listview.setVisibility(View.GONE);
				withdrawal_tishi.setVisibility(View.VISIBLE);
				no_network_text.setText(R.string.nodata2);
				no_network_button.setText(R.string.nodata4);
				no_network_button.setVisibility(View.VISIBLE);
				no_network_image.setVisibility(View.VISIBLE);
			}
		};

		private void initWithdrawaltTask() {
			withdrawalTask = new ListTask<WithdrawalBean>(activity) {
				@Override
				protected void beforeReloadBegine(int method) {
					// Shows the activity's loading indicator while a reload runs; beforeReloadEnd
					// hides it again.
					FreezeSubsidiaryActivity.this.showLoading(null);
				}

				@Override
				protected void beforeReloadEnd(int method) {
					FreezeSubsidiaryActivity.this.hideLoading();
				}

				@Override
				protected WithdrawalBean getDataFromTask(int page)
						throws WealthException, WealthParseException {
					// Builds a fresh API client on every fetch. The page argument is not used:
					// page 1 is always requested with the logged-in user's member id and token.
					WealthHttpApi whttp = new WealthHttpApi(
							"wealth.example/", "");
					Wealth wealth = new Wealth(whttp);
					WithdrawalBean withdrawalBean = null;
					// Any exception is printed and swallowed, so the method returns null;
					// resetData answers a null result with a toast.
					try {
						withdrawalBean = wealth.getWithdrawal(
								mAppApplication.getLoginUser().getMemberid(),
								mAppApplication.getLoginUser().getToken(), 1);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return withdrawalBean;
				}

				@Override
				protected String getSharedPreferencesName() {
					// Returns no preferences name, and combineData is empty, so only resetData
					// shapes what the list shows.
					return null;
				}

				@Override
				protected void combineData(WithdrawalBean result) {
				}

				@Override
				protected void resetData(WithdrawalBean result) {
					// Three outcomes. A null result shows a toast and leaves the views as they
					// are. An empty list shows the hint with nodata text and hides the button and
					// image. Otherwise a new adapter over the result group replaces the old one.
					if (result != null) {
						if (result.getResultData().size() == 0) {
							withdrawal_listview.setVisibility(View.GONE);
							withdrawal_tishi.setVisibility(View.VISIBLE);
							no_network_text.setText(R.string.nodata);
							no_network_button.setVisibility(View.GONE);
							no_network_image.setVisibility(View.GONE);
						} else {
							withdrawal_listview.setVisibility(View.VISIBLE);
							withdrawal_tishi.setVisibility(View.GONE);
							WithdrawalAdapter adapter = new WithdrawalAdapter(
									result.getResultData());
							withdrawal_listview.setAdapter(adapter);
						}
					} else {
						Toast.makeText(FreezeSubsidiaryActivity.this.activity, "没有数据", Toast.LENGTH_SHORT)
								.show();
					}

				}

			};
		}

		/**
		 * Reads each row straight from the group it is given, by position.
		 */
		public class WithdrawalAdapter extends BaseAdapter {
			private Group<WithdrawalBean> listview;
			private LayoutInflater mInflater = LayoutInflater
					.from(FreezeSubsidiaryActivity.this.activity);

			public WithdrawalAdapter(Group<WithdrawalBean> listview) {
				super();
				this.listview = listview;
			}

			@Override
			public int getCount() {
				return listview.size();
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Holder pattern: a row is inflated and its text views looked up only when no
				// recycled view is offered; a recycled row gets its holder back from its tag.
				ViewHolder viewHolder;
				if (convertView == null) {
					convertView = mInflater.inflate(
							R.layout.myzhaocai_withdrawal_item, null);
					viewHolder = new ViewHolder();
					viewHolder.withdrawal_tixiandongdongjiejine_values = (TextView) convertView
							.findViewById(R.id.withdrawal_tixiandongdongjiejine_values);
					viewHolder.withdrawal_tixiantime_values = (TextView) convertView
							.findViewById(R.id.withdrawal_tixiantime_values);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				// Both texts are set on every call, because a recycled row still shows its
				// previous entry's values.
				viewHolder.withdrawal_tixiandongdongjiejine_values
						.setText(listview.get(position).getAccount());
				viewHolder.withdrawal_tixiantime_values.setText(listview.get(
						position).getThedate());
				return convertView;
			}

			class ViewHolder {
				private TextView withdrawal_tixiandongdongjiejine_values;
				private TextView withdrawal_tixiantime_values;
			}
		}
	}

	/**
	 * Follows the same flow as WithdrawalFragment, with PurchaseBean data, view ids ending in 1,
	 * and an ImageDownLoader for the bank icons.
	 */
	public class PurchaseFragment {
		private ListTask<PurchaseBean> purchaselTask;
		private ListView purchase_listview;
		private ImageDownLoader mImageDownLoader;
		private RelativeLayout purchase_tishi;
		private int network;// 用于判断刷新时无网络时的状态，1：刷新无网络时显示手机网络按钮，2：刷新无网络时显示无网络重试按钮
		private ImageView no_network_image;
		private TextView no_network_text;
		private Button no_network_button;

		public void intialize() {
			purchase_listview = (ListView) findViewById(R.id.purchase_listview);
			purchase_tishi = (RelativeLayout) findViewById(R.id.purchase_tishi);
			// One downloader is created per intialize call and passed to every adapter built
			// afterwards.
			mImageDownLoader = new ImageDownLoader(activity);
			no_network_image = (ImageView) findViewById(R.id.no_network_image1);
			no_network_text = (TextView) findViewById(R.id.no_network_text1);
			no_network_button = (Button) findViewById(R.id.no_network_button1);
			no_network_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same branch rule as the withdrawal button: 1 opens wireless settings and 2
					// re-runs Purchase.
					if (network == 1) {
						Intent i;
						if (Build.VERSION.SDK_INT > 10) {
							i = new Intent(
									android.provider.Settings.ACTION_WIFI_SETTINGS);
						} else {
							i = new Intent();
							ComponentName comp = new ComponentName(
									"com.android.settings",
									"com.android.settings.WirelessSettings");
							i.setComponent(comp);
							i.setAction("android.intent.action.VIEW");
						}
						activity.startActivity(i);
					} else if (network == 2) {
						Purchase();
					}

				}
			});
		}

		private void Purchase() {
			if (mAppApplication.isNetworkConnected(activity)) {
				purchase_listview.setVisibility(View.VISIBLE);
				purchase_tishi.setVisibility(View.GONE);
				// Despite its name, this builds the purchase task, which reloadList then starts.
				initWithdrawaltTask();
				purchaselTask.reloadList();
			} else {
				network = 1;
				purchase_listview.setVisibility(View.GONE);
				purchase_tishi.setVisibility(View.VISIBLE);
				no_network_text.setText(R.string.nodata2);
				no_network_button.setText(R.string.nodata4);
				no_network_button.setVisibility(View.VISIBLE);
				no_network_image.setVisibility(View.VISIBLE);
			}
		}

		public void initWithdrawaltTask() {
			purchaselTask = new ListTask<PurchaseBean>(activity) {
				@Override
				protected void beforeReloadBegine(int method) {
					FreezeSubsidiaryActivity.this.showLoading(null);
				}

				@Override
				protected void beforeReloadEnd(int method) {
					FreezeSubsidiaryActivity.this.hideLoading();
				}

				@Override
				protected PurchaseBean getDataFromTask(int page)
						throws WealthException, WealthParseException {
					// Same fetch shape as the withdrawal task: a fresh client, always page 1, and
					// any exception printed and turned into a null result.
					WealthHttpApi whttp = new WealthHttpApi(
							"wealth.example/", "");
					Wealth wealth = new Wealth(whttp);
					PurchaseBean purchaseBean = null;
					try {
						purchaseBean = wealth.getPurchase(mAppApplication
								.getLoginUser().getMemberid(), mAppApplication
								.getLoginUser().getToken(), 1);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return purchaseBean;
				}

				@Override
				protected String getSharedPreferencesName() {
					return null;
				}

				@Override
				protected void combineData(PurchaseBean result) {
				}

				@Override
				protected void resetData(PurchaseBean result) {
					// A null result shows a toast, an empty group shows the nodata hint without
					// button or image, and anything else gets a new PurchaseAdapter.
					if (result != null) {
						if (result.getResultData().size() == 0) {
							purchase_listview.setVisibility(View.GONE);
							purchase_tishi.setVisibility(View.VISIBLE);
							no_network_text.setText(R.string.nodata);
							no_network_button.setVisibility(View.GONE);
							no_network_image.setVisibility(View.GONE);
						} else {
							purchase_listview.setVisibility(View.VISIBLE);
							purchase_tishi.setVisibility(View.GONE);
							PurchaseAdapter adapter = new PurchaseAdapter(
									FreezeSubsidiaryActivity.this.activity, result.getResultData(),
									mImageDownLoader);
							purchase_listview.setAdapter(adapter);
						}
					} else {
						Toast.makeText(FreezeSubsidiaryActivity.this.activity, "没有数据", Toast.LENGTH_SHORT)
								.show();
					}

				}

			};
		}

		/**
		 * Takes its context, rows and downloader through the constructor, but getView still gets
		 * resources from the enclosing activity.
		 */
		public class PurchaseAdapter extends BaseAdapter {
			private Activity activitys;
			private LayoutInflater mInflater;
			private Group<PurchaseBean> listview;
			private ImageDownLoader mImageDownLoaders;

			public PurchaseAdapter(Activity activity,
					Group<PurchaseBean> listview,
					ImageDownLoader mImageDownLoader) {
				mInflater = LayoutInflater.from(activity);
				activitys = activity;
				this.listview = listview;
				mImageDownLoaders = mImageDownLoader;
			}

			@Override
			public int getCount() {
				return listview.size();
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder viewHolder;
				// Inflates and looks up the four views only when no recycled row is offered;
				// otherwise the holder comes back from the row's tag.
				if (convertView == null) {
					convertView = mInflater.inflate(
							R.layout.myzhaocai_purchase_item, null);
					viewHolder = new ViewHolder();
					viewHolder.purchase_textview = (TextView) convertView
							.findViewById(R.id.purchase_textview);
					viewHolder.purchase_dongjiejine_values = (TextView) convertView
							.findViewById(R.id.purchase_dongjiejine_values);
					viewHolder.purchase_shengoudongjietime_values = (TextView) convertView
							.findViewById(R.id.purchase_shengoudongjietime_values);
					viewHolder.purchase_bank_icon = (ImageView) convertView
							.findViewById(R.id.purchase_bank_icon);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				viewHolder.purchase_textview.setText(listview.get(position)
						.getProductname());
				viewHolder.purchase_dongjiejine_values.setText(listview.get(
						position).getAccount());
				viewHolder.purchase_shengoudongjietime_values.setText(listview
						.get(position).getThedate());
				// An empty picture string falls back to the local bank_icon as the background.
				// Otherwise the downloader fetches the picture into the icon view and is also
				// given bank_icon.
				if (listview.get(position).getPic().toString().equals("")) {
					viewHolder.purchase_bank_icon
							.setBackgroundResource(R.drawable.bank_icon);
				} else {
					mImageDownLoaders
							.downloadImage(
									0,
									FreezeSubsidiaryActivity.this.activity.getResources(),
									R.drawable.bank_icon,
									listview.get(position).getPic().toString(),
									viewHolder.purchase_bank_icon, 1);
				}
				return convertView;
			}

			class ViewHolder {
				private TextView purchase_textview;
				private TextView purchase_dongjiejine_values;
				private TextView purchase_shengoudongjietime_values;
				private ImageView purchase_bank_icon;
			}
		}
	}
}
