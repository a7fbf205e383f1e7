/*
 * Builds a page that shows three pull-to-refresh product lists inside a SliderPager, with three
 * tab TextViews kept in step with the pager both on tap and through onPositionChange. Each list is
 * owned by an inner class whose intialize finds its views, attaches a refresh listener and, when
 * the network is connected, builds a ListTask and reloads it. The task's getDataFromTask fetches
 * one page, resetData replaces the shown rows and combineData appends to them. Tapping a row opens
 * a detail page keyed by that row's productid. Only the team list starts its detail page with
 * REQUEST_TEAM, so onPageResult updates only that list's rows.
 */
package kjkj.zhaocai.wealth.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.library.page.PageIntent;
import com.android.library.page.PageSingle;
import com.android.library.view.SliderPager;

import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.adapter.MyMarketAdapter;
import kjkj.zhaocai.wealth.adapter.MyMarketFeiBaobeAdapter;
import kjkj.zhaocai.wealth.adapter.MyTeamAdapter;
import kjkj.zhaocai.wealth.asyntask.ListTask;
import kjkj.zhaocai.wealth.bean.FinancingProduct;
import kjkj.zhaocai.wealth.bean.Group;
import kjkj.zhaocai.wealth.exception.WealthException;
import kjkj.zhaocai.wealth.exception.WealthParseException;
import kjkj.zhaocai.wealth.network.Wealth;
import kjkj.zhaocai.wealth.network.WealthHttpApi;
import kjkj.zhaocai.wealth.ui.purchase.MarketInformationActivity;
import kjkj.zhaocai.wealth.ui.purchase.TeamInformationActivity;
import kjkj.zhaocai.wealth.utils.ImageDownLoader;
import kjkj.zhaocai.wealth.widget.refreshAndload.PullToRefreshLayout;
import kjkj.zhaocai.wealth.widget.refreshAndload.PullableListView;

public class TestPages extends PageSingle implements SliderPager.PositionListener {
	/**
	 * Request code that only the team list's row clicks set; onPageResult ignores results carrying
	 * any other code.
	 */
	private static final int REQUEST_TEAM = 2;

	private SliderPager sliderPager;
	private TeamLvFrgmt  teamLvFrgmt;
	private MarketLvFrgmt marketLvFrgmt;
	private MarketLvFeiBaobenFrgmt marketLvFeiBaobenFrgmt;
	private ImageView top_layout_back;
	private TextView top_layout_title;
	private TextView purchase_group_bt, purchase_market_bt , purchase_market_bt_feibaoben;

	@Override
	public void onBuild(Bundle savedInstanceState) {
		setContentView(R.layout.activity_purchase_list1);
		teamLvFrgmt = new TeamLvFrgmt();
		marketLvFeiBaobenFrgmt = new MarketLvFeiBaobenFrgmt();
		marketLvFrgmt = new MarketLvFrgmt();
		sliderPager = ((SliderPager) findViewById(R.id.sliderPager));
		sliderPager.setPositionListener(this);
		top_layout_back = (ImageView) findViewById(R.id.top_layout_back);
		top_layout_title = (TextView) findViewById(R.id.top_layout_title);
		top_layout_title.setText("银行理财列表");
		purchase_group_bt = (TextView) findViewById(R.id.purchase_group_bt);
		purchase_market_bt = (TextView) findViewById(R.id.purchase_market_bt);
		purchase_market_bt_feibaoben = (TextView) findViewById(R.id.purchase_market_bt_feibaoben);
		// The first tab starts selected to match pager position 0 before any slide happens.
		purchase_group_bt.setSelected(true);
		// Each intialize must run after setContentView, because it finds its views by id and
		// starts its own load at once.
		teamLvFrgmt.intialize();
		marketLvFeiBaobenFrgmt.intialize();
		marketLvFrgmt.intialize();
		top_layout_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				close(17, 7);
			}
		});
		purchase_group_bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Tabs map to pager positions 0, 1 and 2 in the order declared; each click selects
				// its own tab and clears the others, the same state onPositionChange sets after a
				// swipe.
				sliderPager.slideTopPosition(0);
				purchase_group_bt.setSelected(true);
				purchase_market_bt.setSelected(false);
				purchase_market_bt_feibaoben.setSelected(false);
			}
		});
		purchase_market_bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sliderPager.slideTopPosition(1);
				purchase_group_bt.setSelected(false);
				purchase_market_bt.setSelected(true);
				purchase_market_bt_feibaoben.setSelected(false);
			}
		});

		purchase_market_bt_feibaoben.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sliderPager.slideTopPosition(2);
				purchase_group_bt.setSelected(false);
				purchase_market_bt.setSelected(false);
				purchase_market_bt_feibaoben.setSelected(true);
			}
		});
	}
	@Override
	public void onPageResult(int requestCode, Bundle result) {
		if (requestCode == REQUEST_TEAM)
		{
			// Reads the bundle the team detail page returns; any missing int key reads as 0.
			String productidback = result.getString("productid");
			int jinduDataback = result.getInt("jinduData", 0);
			int biaoshi = result.getInt("biaoshi", 0);
			int date = result.getInt("date", 0);
			// Scans every team row; a row whose productid matches is changed in place and the
			// adapter is told to redraw.
			for (FinancingProduct fp : teamLvFrgmt.group)
		{
			if (productidback.equals(fp.getProductid()))
			{
				// A jinduData of 100 or more counts as full: 150 gives 1.5, so biaoshi 2 or 3
				// stores 2 and biaoshi 4 stores 4, while any other biaoshi leaves the row's value
				// as it was.
				if (jinduDataback / 100.0F >= 1.0F) {
					if ((biaoshi == 2) || (biaoshi == 3)) {
						fp.setBiaoshi(2);
					} else if (biaoshi == 4) {
						fp.setBiaoshi(4);
					}
				} else if (biaoshi == 1) {
					fp.setBiaoshi(1);
					fp.setSaletoend(new StringBuilder().append(date).toString());
				}
				// A jinduData of 0 leaves the stored schedule unchanged; otherwise it is stored
				// divided by 100, so 80 becomes "0.8".
				if (jinduDataback > 0)
					fp.setGroupproductschedule(String.valueOf(jinduDataback / 100.0F));
				teamLvFrgmt.teamAdapter.notifyDataSetChanged();
			 }
		  }
		}
	}

	public void setupTeamView() {
	}

	public void setupMaketView() {
	}

	@Override
	public void onPositionChange(int position) {
		// Called by the SliderPager after a slide, so exactly one of the three tabs stays selected
		// for positions 0 to 2.
		purchase_group_bt.setSelected(position == 0);
		purchase_market_bt.setSelected(position == 1);
		purchase_market_bt_feibaoben.setSelected(position == 2);
	}


	/**
	 * Owns the team list: its rows, adapter, refresh listener and ListTask, all set up by
	 * intialize.
	 */
	public class TeamLvFrgmt {
		public static final  int REQUESTCODE = 5;
		private PullableListView                teamListview;
		private MyTeamAdapter                   teamAdapter;
		/**
		 * Rows behind the team list; resetData swaps in a new reference, combineData appends to
		 * it, and both row clicks and onPageResult read it.
		 */
		private Group<FinancingProduct>         group;
		private ImageDownLoader                 mImageDownLoader;
		private AppApplication                  mAppApplication;
		private TeamFreshListener               teamfreshlistener;
		private ListTask<FinancingProduct>      teamTask;
		private PullToRefreshLayout             pullToRefreshLayout;
		private LinearLayout                    nullstr;

		public void intialize() {
			mAppApplication = AppApplication.getInstance();
			// All three list owners look up this same id, so they share one placeholder view.
			nullstr = (LinearLayout) findViewById(R.id.nullstr);
			teamListview = (PullableListView) findViewById(R.id.group_purchase_xExpandableListView);
			// The list's direct parent must be a PullToRefreshLayout, or this cast throws.
			pullToRefreshLayout = ((PullToRefreshLayout) teamListview.getParent());
			group = new Group<FinancingProduct>();
			teamfreshlistener = new TeamFreshListener();
			pullToRefreshLayout.setOnRefreshListener(teamfreshlistener);
			mImageDownLoader = new ImageDownLoader(activity);
			requestTeamData();
			teamListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					PageIntent pageIntent = new PageIntent(TestPages.this, TeamInformationActivity.class);
					// The clicked position indexes group directly, so list positions must line up
					// one-to-one with rows.
					pageIntent.putExtra("productid",  group.get(position).getProductid());
					pageIntent.setCode(REQUEST_TEAM);
					pageIntent.setAnim(5, 17);
					start(pageIntent);
				}
			});
		}

		/**
		 * 请求团队理财列表数据
		 */
		private void requestTeamData() {
			// When offline, the placeholder is shown and the list hidden; no task is built, and
			// nothing in this method retries later.
			if (mAppApplication.isNetworkConnected(activity)) {
				// A new ListTask is built on each call and replaces any earlier one in teamTask.
				initTeamTask();
				teamTask.reloadList();
			} else {
				nullstr.setVisibility(View.VISIBLE);
				pullToRefreshLayout.setVisibility(View.GONE);
			}
		}

		private void initTeamTask() {
			teamTask = new ListTask<FinancingProduct>(activity){

				@Override
				protected void resetData(FinancingProduct result) {
					// A null result, such as a failed fetch, leaves the current rows and adapter
					// untouched.
					if (result != null)
					{
						group.clear();
						group = result.getResultData();
						// An empty first page shows the placeholder instead of the list; otherwise
						// a new adapter is built around the new rows.
						if( group.size() == 0){
							nullstr.setVisibility(View.VISIBLE);
							pullToRefreshLayout.setVisibility(View.GONE);
						}else{
							teamAdapter = new MyTeamAdapter(activity, group, mImageDownLoader, R.drawable.bank_icon);
							teamListview.setAdapter(teamAdapter);
						}
					}
				}

				@Override
				protected String getSharedPreferencesName() {
					return null;
				}

				@Override
				protected FinancingProduct getDataFromTask(int page) throws WealthException, WealthParseException {
					WealthHttpApi wealthApi     = new WealthHttpApi("backend.example/", "");
					Wealth        wealth        = new Wealth(wealthApi);
					FinancingProduct productListV = null;
					try {
						// Requests the given page with 15 rows; any exception is printed and turns
						// into a null result.
						productListV = wealth.getTeamProduct(page, 15, 0);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return productListV;
				}

				@Override
				protected void combineData(FinancingProduct result) {

					Group<FinancingProduct> group1 = new Group<FinancingProduct>();
					group1 = result.getResultData();
					// Appends the next page's rows after the existing ones and hands the grown
					// list back to the adapter.
					for (int i = 0; i < group1.size(); i++) {
						group.add(group1.get(i));
					}
					teamAdapter.setGroup(group);
					teamAdapter.notifyDataSetChanged();
				}

				@Override
				protected void beforeReloadEnd(int method) {
					// Pairs with showLoading in beforeReloadBegine so the loading view is shown
					// only while a reload runs.
					hideLoading();
				}

				@Override
				protected void beforeReloadBegine(int method) {
					showLoading(null);
				}
			};
		}
		/**
		 * 内部类
		 * team理财listview刷新监听器
		 */
		class TeamFreshListener implements PullToRefreshLayout.OnRefreshListener {

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				teamTask.loadMore();
				// The pull gesture is finished with code 0 straight after the load is started, not
				// from inside the task's callbacks.
				pullToRefreshLayout.refreshFinish(0);
			}

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				teamTask.reloadList();
				pullToRefreshLayout.refreshFinish(0);
			}
		}
	}

	/**
	 * Owns the second list, shown at pager position 1, with the same setup and load flow as the
	 * team list.
	 */
	public class MarketLvFrgmt {
		private PullableListView                  marketListview;
		private MyMarketAdapter                   marketAdapter;
		private Group<FinancingProduct>           group;
		private ImageDownLoader                   mImageDownLoader;
		private AppApplication                    mAppApplication;
		private MarketFreshListener               marketfreshlistener;
		private ListTask<FinancingProduct>        marketListTask;
		/**
		 * Sent to the detail page on every row click; it stays 0 here.
		 */
		private int                               kindid = 0;
		private PullToRefreshLayout               pullToRefreshLayout;
		private LinearLayout                      nullstr;
		public void intialize() {
			mAppApplication = AppApplication.getInstance();
			nullstr = (LinearLayout) findViewById(R.id.nullstr);
			marketListview = (PullableListView) findViewById(R.id.test_1_list);
			pullToRefreshLayout = ((PullToRefreshLayout)marketListview.getParent());
			group = new Group<FinancingProduct>();
			marketfreshlistener = new MarketFreshListener();
			pullToRefreshLayout.setOnRefreshListener(marketfreshlistener);
			mImageDownLoader = new ImageDownLoader(activity);
			requestData();
			marketListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					PageIntent pageIntent = new PageIntent(TestPages.this, MarketInformationActivity.class);
					// No request code is set, so the detail page's result is never handled by
					// onPageResult.
					pageIntent.putExtra("kindid", kindid);
					pageIntent.putExtra("productid", group.get(position).getProductid());
					pageIntent.setAnim(5, 17);
					start(pageIntent);
				}
			});
			marketListview.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {

				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				}
			});
		}

		/**
		 * 请求理财列表数据
		 */
		private void requestData() {
			if (mAppApplication.isNetworkConnected(activity)) {
				initMarketListTask();
				// The first reload fills the list through resetData.
				marketListTask.reloadList();
			} else {
				nullstr.setVisibility(View.VISIBLE);
				pullToRefreshLayout.setVisibility(View.GONE);
			}
		}

		private void initMarketListTask() {
			marketListTask = new ListTask<FinancingProduct>(activity){

				@Override
				protected void resetData(FinancingProduct result) {
					// Unlike the team list, an empty result still installs an adapter, so the
					// placeholder is not shown for this list.
					if (result != null)
					{
						group.clear();
						group = result.getResultData();
						marketAdapter = new MyMarketAdapter(activity, group, mImageDownLoader, R.drawable.bank_icon);
						marketListview.setAdapter(marketAdapter);
					}
				}

				@Override
				protected String getSharedPreferencesName() {
					return null;
				}

				@Override
				protected FinancingProduct getDataFromTask(int page) throws WealthException, WealthParseException {
					WealthHttpApi wealthApi     = new WealthHttpApi("backend.example/", "");
					Wealth        wealth        = new Wealth(wealthApi);
					FinancingProduct productListV = null;
					try {
						// Requests the given page with 20 rows; an exception is printed and yields
						// null.
						productListV = wealth.getFinancingProduct(page, 20, 0);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return productListV;
				}

				@Override
				protected void combineData(FinancingProduct result) {

					Group<FinancingProduct> group1 = new Group<FinancingProduct>();
					// A failed page fetch returns null and leaves the rows unchanged.
					if (result == null)
						return;
					group1 = result.getResultData();
					for (int i = 0; i < group1.size(); i++) {
						group.add(group1.get(i));
					}
					marketAdapter.setGroup(group);
					marketAdapter.notifyDataSetChanged();
				}

				@Override
				protected void beforeReloadEnd(int method) {
					hideLoading();
				}

				@Override
				protected void beforeReloadBegine(int method) {
					showLoading(null);
				}
			};
		}
		/**
		 * 内部类
		 * 理财listview刷新监听器
		 */
		class MarketFreshListener implements PullToRefreshLayout.OnRefreshListener {

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				marketListTask.loadMore();
				pullToRefreshLayout.refreshFinish(0);
			}

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// Pulling down reloads from the start, replacing the rows through resetData.
				marketListTask.reloadList();
				pullToRefreshLayout.refreshFinish(0);
			}
		}
	}

	/**
	 * 非保本
	 */
	public class MarketLvFeiBaobenFrgmt {
		private PullableListView		marketbaobenListview;
		private MyMarketFeiBaobeAdapter baobenAdapter;
		private Group<FinancingProduct> group;
		private ImageDownLoader         mImageDownLoader;
		private AppApplication          mAppApplication;
		private MarketFeiBaobeFreshListener baobenfreshlistener;
		private ListTask<FinancingProduct>  marketbaobenListTask;
		private PullToRefreshLayout pullToRefreshLayout;
		private LinearLayout nullstr;
		/**
		 * Sent to the detail page with each clicked row; fixed at 4 here.
		 */
		private int kindid = 4;

		public void intialize() {
			mAppApplication = AppApplication.getInstance();
			nullstr = (LinearLayout) findViewById(R.id.nullstr);
			marketbaobenListview = (PullableListView) findViewById(R.id.market_purchase_xExpandableListView);
			pullToRefreshLayout = ((PullToRefreshLayout)marketbaobenListview.getParent());
			group = new Group<FinancingProduct>();
			baobenfreshlistener = new MarketFeiBaobeFreshListener();
			pullToRefreshLayout.setOnRefreshListener(baobenfreshlistener);
			mImageDownLoader = new ImageDownLoader(activity);
			requestData();
			marketbaobenListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					PageIntent pageIntent = new PageIntent(TestPages.this, MarketInformationActivity.class);
					pageIntent.putExtra("productid", group.get(position).getProductid());
					pageIntent.putExtra("kindid", kindid);
					pageIntent.setAnim(5, 17);
					start(pageIntent);
				}
			});
		}

		/**
		 * 请求非保本理财列表数据
		 */
		private void requestData() {
			if (mAppApplication.isNetworkConnected(activity)) {
				// When connected, the placeholder is hidden and the list shown before loading;
				// since the placeholder is shared and this list is set up second, this also hides
				// a placeholder the team list may have shown.
				nullstr.setVisibility(View.GONE);
				pullToRefreshLayout.setVisibility(View.VISIBLE);
				initMarketListTask();
				marketbaobenListTask.reloadList();
			} else {
				nullstr.setVisibility(View.VISIBLE);
				pullToRefreshLayout.setVisibility(View.GONE);
			}
		}

		private void initMarketListTask() {
			marketbaobenListTask = new ListTask<FinancingProduct>(activity){

				@Override
				protected void resetData(FinancingProduct result) {
					if (result != null)
					{
						group.clear();
						group = result.getResultData();
						baobenAdapter = new MyMarketFeiBaobeAdapter(activity, group, mImageDownLoader, R.drawable.bank_icon);
						baobenAdapter.debug = true;
						marketbaobenListview.setAdapter(baobenAdapter);
					}
				}

				@Override
				protected String getSharedPreferencesName() {
					return null;
				}

				@Override
				protected FinancingProduct getDataFromTask(int page) throws WealthException, WealthParseException {
					WealthHttpApi wealthApi     = new WealthHttpApi("backend.example/", "");
					Wealth        wealth        = new Wealth(wealthApi);
					FinancingProduct productListV = null;
					try {
						// Requests the given page with 10 rows; an exception is printed and yields
						// null.
						productListV = wealth.getFeiBaobenListProduct(page, 10, 0);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return productListV;
				}

				@Override
				protected void combineData(FinancingProduct result) {

					Group<FinancingProduct> group1 = new Group<FinancingProduct>();
					// A null page result is skipped so the adapter is not touched.
					if (result == null)
						return;
					group1 = result.getResultData();
					for (int i = 0; i < group1.size(); i++) {
						group.add(group1.get(i));
					}

					baobenAdapter.setGroup(group);
					baobenAdapter.notifyDataSetChanged();
				}

				@Override
				protected void beforeReloadEnd(int method) {
					hideLoading();
				}

				@Override
				protected void beforeReloadBegine(int method) {
					showLoading(null);
				}
			};
		}
		/**
		 * 内部类
		 * 理财listview刷新监听器
		 */
		class MarketFeiBaobeFreshListener implements PullToRefreshLayout.OnRefreshListener {

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// Loads the next page, which combineData appends to the current rows.
				marketbaobenListTask.loadMore();
				pullToRefreshLayout.refreshFinish(0);
			}

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				marketbaobenListTask.reloadList();
				pullToRefreshLayout.refreshFinish(0);
			}
		}
	}

}
