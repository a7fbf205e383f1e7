/*
 * Shows the user's accumulated investment as a total, a count and a paged list. When the network
 * is up, onBuild builds the ListTask and reloads it; when it is down, only the no-network layout
 * is shown. Each request asks getInvestList for 10 entries at the given index. resetData replaces
 * the list and creates a new InvestAdapter, while combineData appends a later page to the same
 * list and refreshes that adapter. Pull-down reloads and pull-up loads more.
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

import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.adapter.InvestAdapter;
import kjkj.zhaocai.wealth.asyntask.ListTask;
import kjkj.zhaocai.wealth.bean.Group;
import kjkj.zhaocai.wealth.bean.TotalInvest;
import kjkj.zhaocai.wealth.exception.WealthException;
import kjkj.zhaocai.wealth.exception.WealthParseException;
import kjkj.zhaocai.wealth.network.Wealth;
import kjkj.zhaocai.wealth.network.WealthHttpApi;
import kjkj.zhaocai.wealth.ui.AppApplication;
import kjkj.zhaocai.wealth.widget.refreshAndload.PullToRefreshLayout;
import kjkj.zhaocai.wealth.widget.refreshAndload.PullableListView;

public class TotalInvestActivity extends PageSingle implements View.OnClickListener{
		private SharedPreferences mPrefs;
		private SharedPreferences.Editor mEditor;
		private InvestAdapter myAdapter;
		private AppApplication mAppApplication;
		
		private LinearLayout nullstr;
		private LinearLayout connected_work_line;
		private LinearLayout nulldata;
		private TextView nodata_tv;
		
		private TextView invest_money_tv;
		private TextView invest_num_tv;
		private PullToRefreshLayout refreshLayout;
		private PullableListView investListview;
		private ImageView top_layout_back;
		private TextView top_layout_title;
		
		private DataRefreshListener refreshListener;
		
		/**
		 * Backs the adapter; replaced by the server's list on reload and extended in place on
		 * load-more.
		 */
		private Group<TotalInvest> group;
		private ListTask<TotalInvest> invest_task;
	@Override
	public void onBuild(Bundle savedInstanceState) {
		mAppApplication = AppApplication.getInstance();
		mPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
		mEditor = mPrefs.edit();
		this.setContentView(R.layout.invest_list);
		initView();
		requestData();
	}
	
	@Override
	public void onFocus() {
		
	}

	@Override
	public void onClose() {
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back:
			// Closes with the exit animation pair 17 and 5.
			close(17, 5);
			break;

		default:
			break;
		}
	}
	
	private void initView() {
		nullstr = (LinearLayout) findViewById(R.id.nullstr);
		nulldata = (LinearLayout) findViewById(R.id.nullData);
		nodata_tv = (TextView) findViewById(R.id.nodata_tv);
		connected_work_line = (LinearLayout) findViewById(R.id.connected_work_line);
		//---------标题栏
		top_layout_back = (ImageView) findViewById(R.id.top_layout_back);
		top_layout_title = (TextView) findViewById(R.id.top_layout_title);
		top_layout_title.setText("累计投资");
		invest_money_tv = (TextView) findViewById(R.id.invest_money_tv);
		invest_num_tv = (TextView) findViewById(R.id.invest_num_tv);
		refreshLayout = (PullToRefreshLayout) findViewById(R.id.invest_refresh_view);
		investListview = (PullableListView) findViewById(R.id.invest_xExpandableListView);
		//下拉listView
		refreshListener = new DataRefreshListener();
		//监听事件
		top_layout_back.setOnClickListener(this);
		refreshLayout.setOnRefreshListener(refreshListener);
		// Starts empty so that resetData can clear it on the first reload.
		group = new Group<TotalInvest>();
	}
	
	private void requestData() {
		// The task is only built when connected, so the refresh listener relies on this branch
		// having run.
		if (mAppApplication.isNetworkConnected(activity)) {
			nullstr.setVisibility(View.GONE);
			connected_work_line.setVisibility(View.VISIBLE);
			initInvestTask();
			invest_task.reloadList();
		} else {
			nullstr.setVisibility(View.VISIBLE);
			connected_work_line.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 加载累计投资列表
	 */
	private void initInvestTask() {
		invest_task = new ListTask<TotalInvest>(activity) {
			
			@Override
			protected void beforeReloadBegine(int method) {
				TotalInvestActivity.this.showLoading(null);
			}

			@Override
			protected void beforeReloadEnd(int method) {
				TotalInvestActivity.this.hideLoading();
			}

			@Override
			protected TotalInvest getDataFromTask(int index) throws WealthException,
					WealthParseException {
				WealthHttpApi wealthApi = new WealthHttpApi("api.example/",
						"");
				Wealth wealth = new Wealth(wealthApi);

				TotalInvest investList;
				try {
				investList = wealth.getInvestList(mAppApplication.getLoginUser()
						.getMemberid(), mAppApplication.getLoginUser().getToken(), index, 10, 1);
				return investList;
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
			protected void combineData(TotalInvest result) {
				Group<TotalInvest> group1 = new Group<TotalInvest>();
				group1 = result.getInvest_list();
				// Appends the page's entries to the list the adapter already holds, then notifies
				// it so rows are added below.
				for(int i = 0; i < group1.size(); i++){
					group.add(group1.get(i));
				}
				// myAdapter is created only in resetData when the list is non-empty, so this needs
				// such a reload first.
				myAdapter.setGroup(group);
				myAdapter.notifyDataSetChanged();
			}

			@Override
			protected void resetData(TotalInvest result) {
				if (result == null) {
					
				} else {
					// Empties the old list object, then points the field at the list from the
					// response, which later pages extend.
					group.clear();
					group = result.getInvest_list();
					// The total is shown as the server sent it, with no number formatting.
					invest_money_tv.setText(result.getTotalMoney());
					invest_num_tv.setText(result.getTotalNum());
					// An empty first page shows the no-data layout in place of the list; otherwise
					// a new adapter is built over the fresh list.
					if (group.size() == 0) {
						nulldata.setVisibility(View.VISIBLE);
						refreshLayout.setVisibility(View.GONE);
					}else {
						nulldata.setVisibility(View.GONE);
						refreshLayout.setVisibility(View.VISIBLE);
						myAdapter = new InvestAdapter(TotalInvestActivity.this.activity, group);
						investListview.setAdapter(myAdapter);
					}
				}
			}
		};
	}
	
	class DataRefreshListener implements PullToRefreshLayout.OnRefreshListener {

		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			invest_task.reloadList();
			// Called as soon as reloadList returns, so the pull indicator is closed without
			// waiting for the task's hooks.
			pullToRefreshLayout.refreshFinish(0);
		}

		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			invest_task.loadMore();
			// Same immediate finish for the pull-up gesture.
			pullToRefreshLayout.refreshFinish(0);
		}

	}

}
