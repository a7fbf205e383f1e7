/*
 * Shows the user's accumulated income as a total, a count and a paged list. When the network is
 * up, onBuild builds the ListTask and reloads it; when it is down, only the no-network layout is
 * shown. Each request asks getIncomeList for 10 entries at the given index. resetData replaces the
 * list and creates a new IncomeAdapter, while combineData appends a later page to the same list
 * and refreshes that adapter. Pulling down calls reloadList and pulling up calls loadMore.
 */
package kjkj.zhaocai.wealth.ui.myzhaocai;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.library.page.PageSingle;

import java.text.DecimalFormat;

import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.adapter.IncomeAdapter;
import kjkj.zhaocai.wealth.asyntask.ListTask;
import kjkj.zhaocai.wealth.bean.Group;
import kjkj.zhaocai.wealth.bean.TotalIncome;
import kjkj.zhaocai.wealth.exception.WealthException;
import kjkj.zhaocai.wealth.exception.WealthParseException;
import kjkj.zhaocai.wealth.network.Wealth;
import kjkj.zhaocai.wealth.network.WealthHttpApi;
import kjkj.zhaocai.wealth.ui.AppApplication;
import kjkj.zhaocai.wealth.widget.refreshAndload.PullToRefreshLayout;
import kjkj.zhaocai.wealth.widget.refreshAndload.PullableListView;

public class TotalIncomeActivity extends PageSingle implements View.OnClickListener{
		private SharedPreferences mPrefs;
		private SharedPreferences.Editor mEditor;
		private IncomeAdapter myAdapter;
		private AppApplication mAppApplication;
		
		private LinearLayout nullstr;
		private LinearLayout connected_work_line;
		private LinearLayout nulldata;
		private TextView nodata_tv;
		
		private TextView income_money_tv;
		private TextView income_num_tv;
		private PullToRefreshLayout refreshLayout;
		private PullableListView incomeListview;
		private ImageView top_layout_back;
		private TextView top_layout_title;
		
		private DataRefreshListener refreshListener;
		
		/**
		 * Backs the adapter; replaced by the server's list on reload and extended in place on
		 * load-more.
		 */
		private Group<TotalIncome> group;
		private ListTask<TotalIncome> income_task;

	@Override
	public void onBuild(Bundle data) {
		mAppApplication = AppApplication.getInstance();
		mPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
		mEditor = mPrefs.edit();
		this.setContentView(R.layout.total_income_list);
		initView();
		requestData();
	}

	@Override
	public void onFocus() {
		
	}

	@Override
	public void onPause() {
		
	}

	@Override
	public void onClose() {
		
	}

	private void initView() {
		nullstr = (LinearLayout) findViewById(R.id.nullstr);
		nulldata = (LinearLayout) findViewById(R.id.nullData);
		nodata_tv = (TextView) findViewById(R.id.nodata_tv);
		connected_work_line = (LinearLayout) findViewById(R.id.connected_work_line);
		//---------标题栏
		top_layout_back = (ImageView) findViewById(R.id.top_layout_back);
		top_layout_title = (TextView) findViewById(R.id.top_layout_title);
		top_layout_title.setText("累计收益");
		income_money_tv = (TextView) findViewById(R.id.income_money_tv);
		income_num_tv = (TextView) findViewById(R.id.income_num_tv);
		refreshLayout = (PullToRefreshLayout) findViewById(R.id.income_refresh_view);
		incomeListview = (PullableListView) findViewById(R.id.income_xExpandableListView);
		//下拉listView
		refreshListener = new DataRefreshListener();
		//监听事件
		top_layout_back.setOnClickListener(this);
		refreshLayout.setOnRefreshListener(refreshListener);
		
		// Starts empty so that resetData can clear it on the first reload.
		group = new Group<TotalIncome>();
	}
	
	
	private void requestData() {
		// The task is only built when connected, so the refresh listener relies on this branch
		// having run.
		if (mAppApplication.isNetworkConnected(activity)) {
			nullstr.setVisibility(View.GONE);
			connected_work_line.setVisibility(View.VISIBLE);
			initIncomeTask();
			income_task.reloadList();
		} else {
			nullstr.setVisibility(View.VISIBLE);
			connected_work_line.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 加载累计收益列表
	 */
	private void initIncomeTask() {
		income_task = new ListTask<TotalIncome>(activity) {
			
			@Override
			protected void beforeReloadBegine(int method) {
				TotalIncomeActivity.this.showLoading(null);
			}

			@Override
			protected void beforeReloadEnd(int method) {
				TotalIncomeActivity.this.hideLoading();
			}

			@Override
			protected TotalIncome getDataFromTask(int index) throws WealthException,
					WealthParseException {
				WealthHttpApi wealthApi = new WealthHttpApi("api.example/",
						"");
				Wealth wealth = new Wealth(wealthApi);

				TotalIncome incomeList;
				try {
				incomeList = wealth.getIncomeList(mAppApplication.getLoginUser()
						.getMemberid(), mAppApplication.getLoginUser().getToken(), index, 10, 1);
				return incomeList;
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected String getSharedPreferencesName() {
				return null;
			}

			@Override
			protected void combineData(TotalIncome result) {
				Group<TotalIncome> group1 = new Group<TotalIncome>();
				group1 = result.getIncome_list();
				// Appends the page's entries one by one to the list the adapter already holds,
				// then notifies it so rows are added below.
				for(int i = 0; i < group1.size(); i++){
					group.add(group1.get(i));
				}
				// myAdapter is created only in resetData when the list is non-empty, so this needs
				// such a reload to have happened first.
				myAdapter.setGroup(group);
				myAdapter.notifyDataSetChanged();
			}

			@Override
			protected void resetData(TotalIncome result) {
				if (result == null) {
					
				} else {
					// Empties the old list object before the field is pointed at the list from the
					// response, so later pages are appended to that new list.
					group.clear();
					group = result.getIncome_list();
					// getTotalMoney must parse as a double. It is shown with two decimals: "1234.5"
					// becomes "1234.50" and "0" becomes "0.00".
					income_money_tv.setText(new DecimalFormat("##0.00").format(Double.parseDouble(result.getTotalMoney())));
					income_num_tv.setText(result.getTotalNum());
					// An empty first page swaps the list for the no-data layout; otherwise a new
					// adapter is built over the fresh list.
					if (group.size() == 0) {
						nulldata.setVisibility(View.VISIBLE);
						refreshLayout.setVisibility(View.GONE);
					}else {
						nulldata.setVisibility(View.GONE);
						refreshLayout.setVisibility(View.VISIBLE);
						myAdapter = new IncomeAdapter(TotalIncomeActivity.this.activity, group);
						incomeListview.setAdapter(myAdapter);
					}
				}
			}
		};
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
	
	class DataRefreshListener implements PullToRefreshLayout.OnRefreshListener {

		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			income_task.reloadList();
			// Called as soon as reloadList returns, so the pull indicator is closed without
			// waiting for the task's hooks.
			pullToRefreshLayout.refreshFinish(0);
		}

		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			income_task.loadMore();
			// Same immediate finish for the pull-up gesture.
			pullToRefreshLayout.refreshFinish(0);
		}

	}
}
