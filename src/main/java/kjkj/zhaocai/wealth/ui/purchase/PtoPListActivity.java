/*
 * Lists products in a pull-to-refresh list and opens a detail page for the tapped row. onBuild
 * builds the views and wires listeners, then requestData either shows an empty placeholder when
 * offline or creates a ListTask whose callbacks fetch product pages, replace the list on reload
 * and append on load more. The activity's group and the adapter's group are kept as the same
 * object, so appends through one show in the other. When a detail page returns, onPageResult
 * copies its progress and status back into the matching product and redraws the list.
 */
package kjkj.zhaocai.wealth.ui.purchase;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.library.page.PageIntent;
import com.android.library.page.PageSingle;

import java.util.logging.Logger;

import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.asyntask.ListTask;
import kjkj.zhaocai.wealth.bean.FinancingProduct;
import kjkj.zhaocai.wealth.bean.Group;
import kjkj.zhaocai.wealth.exception.WealthException;
import kjkj.zhaocai.wealth.exception.WealthParseException;
import kjkj.zhaocai.wealth.network.Wealth;
import kjkj.zhaocai.wealth.network.WealthHttpApi;
import kjkj.zhaocai.wealth.ui.AppApplication;
import kjkj.zhaocai.wealth.utils.ImageDownLoader;
import kjkj.zhaocai.wealth.view.HomeProgressWheel;
import kjkj.zhaocai.wealth.widget.refreshAndload.PullToRefreshLayout;
import kjkj.zhaocai.wealth.widget.refreshAndload.PullToRefreshLayout.OnRefreshListener;
import kjkj.zhaocai.wealth.widget.refreshAndload.PullableListView;

public class PtoPListActivity extends PageSingle implements OnClickListener,
		OnItemClickListener {

	private ImageView top_layout_back;
	private TextView top_layout_title;
	private PullToRefreshLayout pullToRefreshLayout;
	private PullableListView p2pListview;
	private MyP2PAdapter p2padapter;
	private P2PFreshListener p2pfreshlistener;
	private Group<FinancingProduct> group;
	private AppApplication mAppApplication;
	private ListTask<FinancingProduct> p2pTask;
	private LinearLayout nullstr;
	private ImageDownLoader mImageDownLoader;
	/**
	 * Drawable used both as the download placeholder and as the background when a product has no
	 * picture; it is static, so every instance shares it, and each initView sets it again.
	 */
	private static int res_id;
	protected static final Logger LOG = Logger
			.getLogger(PtoPListActivity.class.getCanonicalName());
	/**
	 * Request code given to the detail page; onPageResult only handles results that come back with
	 * this code.
	 */
	public static final int REQUESTCODE = 5;
	Parcelable listState;
	@Override
	public void onBuild(Bundle savedInstanceState) {
		mAppApplication = AppApplication.getInstance();
		setContentView(R.layout.activity_pto_plist);
		initView();
		setListener();
		requestData();
	}

	private void initView() {
		top_layout_back = (ImageView) findViewById(R.id.top_layout_back);
		top_layout_title = (TextView) findViewById(R.id.top_layout_title);
		top_layout_title.setText("招财优选列表");
		nullstr = (LinearLayout) findViewById(R.id.nullstr);
		pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		p2pListview = (PullableListView) findViewById(R.id.p2p_purchase_xExpandableListView);
		group = new Group<FinancingProduct>();
		// The list view gets no adapter here; one is attached in resetData once a non-empty result
		// arrives.
		p2padapter = new MyP2PAdapter(group, activity);
		p2pfreshlistener = new P2PFreshListener();
		res_id = R.drawable.bank_icon;

		pullToRefreshLayout.setOnRefreshListener(p2pfreshlistener);
		mImageDownLoader = new ImageDownLoader(activity);
	}

	private void setListener() {
		top_layout_back.setOnClickListener(this);
		p2pListview.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back:
			close(17, 7);
			break;

		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		final PageIntent intent = new PageIntent(this,
				PtoPInformationActivity.class);
		// The tapped position is used directly as an index into group, which after resetData and
		// combineData is the same object the adapter shows.
		intent.putExtra("productid", group.get(position).getProductid());
		intent.setAnim(5, 17);
		intent.setCode(REQUESTCODE);
		start(intent);

	}

	@Override
	public void onPageResult(int requestCode, Bundle resultData) {
		// Every product whose id equals the returned productid is updated, and the adapter is
		// notified once per match.
		if (requestCode == REQUESTCODE) {
			if (resultData != null) {
				String productidback = resultData.getString("productid");
				int jinduDataback = resultData.getInt("jinduData", 0);
				int biaoshi = resultData.getInt("biaoshi", 0);
				for (FinancingProduct fp : group) {
					if (productidback.equals(fp.getProductid())) {
						// jinduData is a percentage: 100 gives 1.0, so status 2 or 3 becomes 2 and
						// 4 stays 4; 45 gives 0.45, below 1, so only status 1 is copied and other
						// statuses are ignored.
						if ((jinduDataback / 100.0f) >= 1) {
							if (biaoshi == 2 || biaoshi == 3) {
								fp.setBiaoshi(2);
							} else if (biaoshi == 4) {
								fp.setBiaoshi(4);
							}
						} else {
							if (biaoshi == 1) {
								fp.setBiaoshi(1);
							}
						}
						// A zero progress leaves the old jindu string; otherwise it is stored as a
						// fraction, e.g. 45 becomes "0.45", which getView turns back into 45%.
						if (jinduDataback > 0) {
							fp.setJindu(String.valueOf(jinduDataback / 100.0f));
						}
						p2padapter.notifyDataSetChanged();

					}
				}
			}
		}
	}

	/**
	 * request data
	 */
	private void requestData() {
		// Offline, the task is never created and only the empty placeholder shows; online, a fresh
		// ListTask is built on each call before reloadList.
		if (mAppApplication.isNetworkConnected(activity)) {
			initTask();
			nullstr.setVisibility(View.GONE);
			pullToRefreshLayout.setVisibility(View.VISIBLE);
			p2pTask.reloadList();
		} else {
			nullstr.setVisibility(View.VISIBLE);
			pullToRefreshLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * The anonymous ListTask's hooks split the work: getDataFromTask fetches a page, resetData
	 * handles a reload, combineData a load more, and the before-reload hooks show and hide the
	 * loading indicator.
	 */
	private void initTask() {
		p2pTask = new ListTask<FinancingProduct>(activity) {

			@Override
			protected void resetData(FinancingProduct result) {
				if (result != null) {
					group.clear();
					// group is swapped for the result's list rather than filled, so the cleared
					// old list is dropped; an empty list switches to the placeholder.
					group = result.getResultData();
					if (group.size() == 0) {
						nullstr.setVisibility(View.VISIBLE);
						pullToRefreshLayout.setVisibility(View.GONE);
					} else {
						// A new adapter over the same Group object rebuilds wheelRunnings, so
						// every row animates its wheel again.
						p2padapter = new MyP2PAdapter(group, PtoPListActivity.this.activity);
						p2pListview.setAdapter(p2padapter);
					}
				} else {
					nullstr.setVisibility(View.VISIBLE); // 为null显示
					pullToRefreshLayout.setVisibility(View.GONE);
				}
			}

			@Override
			protected FinancingProduct getDataFromTask(int method)
					throws WealthException, WealthParseException {

				WealthHttpApi wealthApi = new WealthHttpApi(
						"api.example/", "");
				Wealth wealth = new Wealth(wealthApi);
				FinancingProduct resultData = null;

				try {
					// Any exception from the request is printed and swallowed, so a failure
					// returns null, and resetData then shows the empty placeholder.
					resultData = wealth.getP2PProduct(method, 10, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return resultData;
			}

			@Override
			protected void combineData(FinancingProduct result) {
				// New items are appended to the existing group, which the adapter already holds,
				// so earlier rows keep their positions.
				Group<FinancingProduct> newcollect = new Group<FinancingProduct>();
				newcollect = result.getResultData();
				for (int i = 0; i < newcollect.size(); i++) {
					group.add(newcollect.get(i));
				}
				// setGroup resizes wheelRunnings to the new count and sets every flag true, so
				// rows already animated animate again after a load more.
				p2padapter.setGroup(group);
				p2padapter.notifyDataSetChanged();

			}

			@Override
			protected void beforeReloadEnd(int method) {
				PtoPListActivity.this.hideLoading();
			}

			@Override
			protected void beforeReloadBegine(int method) {
				PtoPListActivity.this.showLoading(null);
			}

			@Override
			protected String getSharedPreferencesName() {
				return null;
			}

		};

	}

	// 招财优选列表刷新
	class P2PFreshListener implements OnRefreshListener {

		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			// refreshFinish(0) is called as soon as reloadList or loadMore returns, not from the
			// task's callbacks.
			p2pTask.reloadList();
			pullToRefreshLayout.refreshFinish(0);
		}

		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			p2pTask.loadMore();
			pullToRefreshLayout.refreshFinish(0);
		}
	}

	// 招财优选适配器
	class MyP2PAdapter extends BaseAdapter {
		private Group<FinancingProduct> group = new Group<FinancingProduct>();
		private LayoutInflater mInflater;
		private Context activity;
		boolean[] wheelRunnings;

		/**
		 * wheelRunnings holds one flag per row, all true at first; MyThread clears a row's flag
		 * after its first animation, so later binds of that row set the wheel directly.
		 */
		public MyP2PAdapter(Group<FinancingProduct> group, Context activity) {
			super();
			this.activity = activity;
			this.group = group;
			wheelRunnings = new boolean[group.size()];
			for (int i = 0; i < group.size(); i++) {
				wheelRunnings[i] = true;
			}
			mInflater = LayoutInflater.from(activity);
		}

		public Group<FinancingProduct> getGroup() {
			return group;
		}

		public void setGroup(Group<FinancingProduct> group) {
			this.wheelRunnings = new boolean[group.size()];
			for (int i = 0; i < group.size(); i++) {
				wheelRunnings[i] = true;
			}
			this.group = group;
		}

		@Override
		public int getCount() {
			return group.size();
		}

		@Override
		public Object getItem(int position) {
			return group.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolderp2p holder;
			if (convertView == null) {
				holder = new ViewHolderp2p();
				convertView = mInflater.inflate(R.layout.layout_item_ptop, null);
				holder.bank_view = (ImageView) convertView
						.findViewById(R.id.bank_view);
				holder.market_r11 = (RelativeLayout) convertView
						.findViewById(R.id.market_r11);
				holder.bank_name = (TextView) convertView
						.findViewById(R.id.bank_name);
				holder.product_name = (TextView) convertView
						.findViewById(R.id.pro_name);
				holder.img_today = (ImageView) convertView
						.findViewById(R.id.img_today);
				holder.closetime = (TextView) convertView
						.findViewById(R.id.closetime);
				holder.getin = (TextView) convertView.findViewById(R.id.getin);
				holder.jindu_view = (HomeProgressWheel) convertView
						.findViewById(R.id.jindu_view);
				holder.jindu_data = (TextView) convertView
						.findViewById(R.id.jindu_data);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderp2p) convertView.getTag();
			}

			// Status picks the badge and row background: 1 shows team_selling, 2 and 3 share
			// team_sell_out, 4 shows team_over on the item_team_bg color; any other value leaves
			// whatever a recycled row showed before.
			if (group.get(position).getBiaoshi() == 1) {
				holder.img_today.setBackgroundResource(R.drawable.team_selling);
				holder.market_r11.setBackgroundColor(activity.getResources()
						.getColor(R.color.white));
			}
			// 标识为已卖完
			else if (group.get(position).getBiaoshi() == 2) {
				holder.img_today.setBackgroundResource(R.drawable.team_sell_out);
				holder.market_r11.setBackgroundColor(activity.getResources()
						.getColor(R.color.white));
			}
			// 标识售罄
			else if (group.get(position).getBiaoshi() == 4) {
				holder.img_today.setBackgroundResource(R.drawable.team_over);
				holder.market_r11.setBackgroundColor(activity.getResources()
						.getColor(R.color.item_team_bg));
			}
			// 标识以达到预期收益
			else if (group.get(position).getBiaoshi() == 3) {
				holder.img_today.setBackgroundResource(R.drawable.team_sell_out);// 显示达到预期收益的图片
				holder.market_r11.setBackgroundColor(activity.getResources()
						.getColor(R.color.white));
			}
			holder.closetime.setText(group.get(position).getClosetime() + "天");
			String imgUrl = group.get(position).getPic();
			// An empty picture URL clears any bitmap left from a recycled row and shows res_id;
			// otherwise the downloader receives res_id alongside the URL.
			if ("".equals(imgUrl)) {
				holder.bank_view.setImageBitmap(null);
				holder.bank_view.setBackgroundResource(res_id);
			} else {
				// 为imageview设置图片
				mImageDownLoader.downloadImage(0, activity.getResources(),
						res_id, imgUrl, holder.bank_view, 1);
			}

			holder.product_name.setText(group.get(position).getProductname());
			// 获得收益的百分比
			holder.getin.setText(group.get(position).getGetin());
			String jindustr = group.get(position).getJindu();
			// jindu is a fraction turned into a whole percent with edge rules: 0.005 gives 0.5 and
			// shows 1%, 0.456 gives 45.6 and rounds to 46%, 0.995 shows 99% rather than 100%, 1.2
			// caps at 100%, and exactly 0 or a negative value shows 0%.
			float jindufloat = Float.parseFloat(jindustr) * 100;
			int jinduint = 0;
			if (jindufloat < 0) {
				jinduint = 0;
			} else if (jindufloat > 0 && jindufloat < 1) { // 成团进度大于0但是小于1的时候显示1%
				jinduint = 1;
			} else if (jindufloat >= 1 && jindufloat < 99) {// 成团进度大于1小于99时，成团进度显示进度值
				jinduint = Math.round(jindufloat);
			} else if (jindufloat >= 99 && jindufloat < 100) {// 成团进度大于99小于100时，成团进度显示99%
				jinduint = 99;
			} else if (jindufloat == 100) { // 成团进度等于100显示100%
				jinduint = (int) jindufloat;
			} else if (jindufloat > 100) { // 成团进度大于100显示100%
				jinduint = 100;
			}
			holder.jindu_data.setText(jinduint + "%");

			// The wheel value is jindu scaled to 360 steps, so 0.45 becomes 162; the cast
			// truncates rather than rounds.
			int data = (int) (Float.parseFloat(group.get(position).getJindu()) * 360);
			if (convertView != null) {
				// A thread is started on every bind; it reads and clears wheelRunnings[position]
				// to choose between animating from zero and jumping straight to the value.
				MyThread t = new MyThread((ViewHolderp2p) convertView.getTag(),
						data, 0, wheelRunnings, position);
				t.start();
			}

			return convertView;
		}

	}
}
