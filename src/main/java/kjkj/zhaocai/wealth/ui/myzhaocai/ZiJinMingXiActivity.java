/*
 * Shows a paged list of records fetched for the logged-in user, with four tabs that filter it.
 * Each tab click and each onFocus call builds a new ListTask through initJiaoYiMingXi and calls
 * reloadList. The task's getDataFromTask requests one page, resetData replaces listview and binds
 * a new ZiJinMingXiAdapter to it, and combineData appends later pages to that same Group.
 * Pull-down reloads and pull-up loads more through whichever task was built last. Tapping a row
 * opens HuiZiDanActivity with that record's caozuoid.
 */
package kjkj.zhaocai.wealth.ui.myzhaocai;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.library.page.PageIntent;
import com.android.library.page.PageSingle;

import java.io.IOException;

import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.asyntask.ListTask;
import kjkj.zhaocai.wealth.bean.Group;
import kjkj.zhaocai.wealth.bean.MyZiJInMingXi;
import kjkj.zhaocai.wealth.exception.WealthException;
import kjkj.zhaocai.wealth.exception.WealthParseException;
import kjkj.zhaocai.wealth.network.Wealth;
import kjkj.zhaocai.wealth.network.WealthHttpApi;
import kjkj.zhaocai.wealth.ui.AppApplication;
import kjkj.zhaocai.wealth.widget.refreshAndload.PullToRefreshLayout;

import org.json.JSONException;

public class ZiJinMingXiActivity extends PageSingle implements View.OnClickListener ,AdapterView.OnItemClickListener {
	private Context context;
	private AppApplication mAppApplication;
	private SharedPreferences mPrefs;
	private ListTask<MyZiJInMingXi> jiaoyimingxiTask;
	private ImageView top_layout_back;
	private TextView top_layout_title;
	private LinearLayout zijinmingxi_quanbujilu;
	private LinearLayout zijinmingxi_chongzitixian;
	private LinearLayout zijinmingxi_shengoushuhui;
	private LinearLayout zijinmingxi_qita;
	private TextView zijinmingxi_quanbujilu_bottom;
	private TextView zijinmingxi_chongzitixian_bottom;
	private TextView zijinmingxi_shengoushuhui_bottom;
	private TextView zijinmingxi_qita_bottom;
	private ZiJinMingXiAdapter zijinmingxi_adapter;
	/**
	 * Reassigned by each non-null resetData and appended to by combineData; the adapter holds this
	 * same instance, so appended rows appear after notifyDataSetChanged and onItemClick positions
	 * line up with the shown rows.
	 */
	private Group<MyZiJInMingXi> listview;
	private ListView zijinmingxi_listview;
	private PullToRefreshLayout zijinmingxi_refresh_view;
	private TextView zijinmingxi_no_network;
	/**
	 * Sent unchanged as the last argument of every page request.
	 */
	private int SafeType=1;
	/**
	 * Filter sent with each request; 3 matches the tab selected by default, and the four tabs set
	 * 3, 1, 2 and 4.
	 */
	private int TypeId=3;
	/**
	 * Number of records asked for per page.
	 */
	private int PageperCount=20;
	@Override
	public void onBuild(Bundle savedInstanceState) {
		setContentView(R.layout.myzhaocai_jiaoyimingxiactivity);
		mPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
		mAppApplication=(AppApplication)getApplication();
		init();
		setListener();
	}
	private void init() {
		context=activity;
		top_layout_back =(ImageView) findViewById(R.id.top_layout_back);
		top_layout_title=(TextView) findViewById(R.id.top_layout_title);
		zijinmingxi_no_network=(TextView) findViewById(R.id.zijinmingxi_no_network);
		zijinmingxi_quanbujilu=(LinearLayout) findViewById(R.id.zijinmingxi_quanbujilu);
		zijinmingxi_chongzitixian=(LinearLayout) findViewById(R.id.zijinmingxi_chongzitixian);
		zijinmingxi_shengoushuhui=(LinearLayout) findViewById(R.id.zijinmingxi_shengoushuhui);
		zijinmingxi_qita=(LinearLayout) findViewById(R.id.zijinmingxi_qita);
		zijinmingxi_quanbujilu_bottom=(TextView) findViewById(R.id.zijinmingxi_quanbujilu_bottom);
		zijinmingxi_chongzitixian_bottom=(TextView) findViewById(R.id.zijinmingxi_chongzitixian_bottom);
		zijinmingxi_shengoushuhui_bottom=(TextView) findViewById(R.id.zijinmingxi_shengoushuhui_bottom);
		zijinmingxi_qita_bottom=(TextView) findViewById(R.id.zijinmingxi_qita_bottom);
		zijinmingxi_listview=(ListView) findViewById(R.id.zijinmingxi_listView);
		zijinmingxi_refresh_view=(PullToRefreshLayout) findViewById(R.id.zijinmingxi_refresh_view);
	}
	private void setListener() {
		top_layout_title.setText("资金明细");
		top_layout_back.setOnClickListener(this);
		zijinmingxi_quanbujilu.setOnClickListener(this);
		zijinmingxi_chongzitixian.setOnClickListener(this);
		zijinmingxi_shengoushuhui.setOnClickListener(this);
		zijinmingxi_qita.setOnClickListener(this);
		zijinmingxi_listview.setOnItemClickListener(this);
		// jiaoyimingxiTask is assigned only in initJiaoYiMingXi, reached from onFocus or a tab
		// click, so both callbacks rely on one of those having run first.
		zijinmingxi_refresh_view.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToFRefreshLayout) {
				jiaoyimingxiTask.reloadList();
				// The pull state is ended right after reloadList is called, apart from when
				// resetData runs.
				pullToFRefreshLayout.refreshFinish(0);
				
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToFRefreshLayout) {
				jiaoyimingxiTask.loadMore();
				pullToFRefreshLayout.loadmoreFinish(0);
			}
		});
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// position is used directly as an index into listview, which must still hold the rows the
		// adapter is showing.
		PageIntent intent = new PageIntent(ZiJinMingXiActivity.this, HuiZiDanActivity.class);
		intent.putExtra("caozuoid",listview.get(position).getCaozuoid());
		start(intent);
	}
	@Override
	public void onClick(View v) {
		// Each tab case shows only its own bottom view and hides the other three, sets TypeId (3,
		// 1, 2 or 4) and reloads from the first page.
		switch (v.getId()) {
		case R.id.top_layout_back:
			close(17, 7);
			break;
		case R.id.zijinmingxi_quanbujilu:
			zijinmingxi_quanbujilu_bottom.setVisibility(View.VISIBLE);
			zijinmingxi_chongzitixian_bottom.setVisibility(View.INVISIBLE);
			zijinmingxi_shengoushuhui_bottom.setVisibility(View.INVISIBLE);
			zijinmingxi_qita_bottom.setVisibility(View.INVISIBLE);
			TypeId=3;
			ZiJinMingXi_Data();
			break;
		case R.id.zijinmingxi_chongzitixian:
			zijinmingxi_quanbujilu_bottom.setVisibility(View.INVISIBLE);
			zijinmingxi_chongzitixian_bottom.setVisibility(View.VISIBLE);
			zijinmingxi_shengoushuhui_bottom.setVisibility(View.INVISIBLE);
			zijinmingxi_qita_bottom.setVisibility(View.INVISIBLE);
			TypeId=1;
			ZiJinMingXi_Data();
			break;
		case R.id.zijinmingxi_shengoushuhui:
			zijinmingxi_quanbujilu_bottom.setVisibility(View.INVISIBLE);
			zijinmingxi_chongzitixian_bottom.setVisibility(View.INVISIBLE);
			zijinmingxi_shengoushuhui_bottom.setVisibility(View.VISIBLE);
			zijinmingxi_qita_bottom.setVisibility(View.INVISIBLE);
			TypeId=2;
			ZiJinMingXi_Data();
			break;
		case R.id.zijinmingxi_qita:
			zijinmingxi_quanbujilu_bottom.setVisibility(View.INVISIBLE);
			zijinmingxi_chongzitixian_bottom.setVisibility(View.INVISIBLE);
			zijinmingxi_shengoushuhui_bottom.setVisibility(View.INVISIBLE);
			zijinmingxi_qita_bottom.setVisibility(View.VISIBLE);
			TypeId=4;
			ZiJinMingXi_Data();
			break;
		default:
			break;
		}
	}
	@Override
	public void onFocus() {
		// Every focus refetches the list for the current TypeId, so the tab chosen before is kept.
		ZiJinMingXi_Data(); 
	}
	/**
	 * A new task is built before every reload, so the refresh callbacks always reach the task
	 * created for the latest request.
	 */
	private void ZiJinMingXi_Data() {
		 initJiaoYiMingXi();
		 jiaoyimingxiTask.reloadList();
	}
	private void initJiaoYiMingXi() {
		jiaoyimingxiTask = new ListTask<MyZiJInMingXi>(activity) {
			
			@Override
			protected void beforeReloadBegine(int method) {
				// Shows the loading indicator for a reload; beforeReloadEnd hides it again.
				ZiJinMingXiActivity.this.showLoading(null);
			}
			
			@Override
			protected void beforeReloadEnd(int method) {
				ZiJinMingXiActivity.this.hideLoading();
			}
			
			@Override
			protected MyZiJInMingXi getDataFromTask(int page)
					throws WealthException, WealthParseException {
				// A new HTTP client and Wealth wrapper are built for each page fetch. The request
				// carries the logged-in user's member id and token plus TypeId, the page number,
				// PageperCount and SafeType. An IOException or JSONException is printed and
				// becomes a null result, while WealthException and WealthParseException pass on to
				// ListTask.
				WealthHttpApi wealthHttpApi=new WealthHttpApi("wealth.example/","");
				Wealth myzencai=new Wealth(wealthHttpApi);
				try {
					return myzencai.getMyZiJInMingXi(mAppApplication.getLoginUser().getMemberid(), mAppApplication.getLoginUser().getToken(), TypeId, page, PageperCount, SafeType);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return null;
			}
			
			@Override
			protected String getSharedPreferencesName() {
				return null;
			}
			
			@Override
			protected void combineData(MyZiJInMingXi result) {
				// Appends the next page to listview, the instance the current adapter shows, then
				// redraws.
				listview.addAll(result.getResultData());
				zijinmingxi_adapter.notifyDataSetChanged();
			}
			
			@Override
			protected void resetData(MyZiJInMingXi result) {
				// A null result only shows a toast and leaves the previous list and views in
				// place.
				if (result!=null) {
					listview=result.getResultData();
					// An empty page hides the refresh layout and shows "暂无数据", which also removes
					// pull-to-refresh until a tab click or focus reloads; otherwise a new adapter
					// is bound and the list shown.
					if (listview.size()==0) {
						zijinmingxi_no_network.setVisibility(View.VISIBLE);
						zijinmingxi_refresh_view.setVisibility(View.GONE);
						zijinmingxi_no_network.setText("暂无数据");
					}else{
						zijinmingxi_adapter=new ZiJinMingXiAdapter(context,listview);
						zijinmingxi_no_network.setVisibility(View.GONE);
						zijinmingxi_refresh_view.setVisibility(View.VISIBLE);
						zijinmingxi_listview.setAdapter(zijinmingxi_adapter);
					}
				}else{
					Toast.makeText(context, "没有数据", Toast.LENGTH_SHORT).show();
				}
				
			}
		};
	}
	/**
	 * Row adapter over a Group held by reference, so rows appended to that Group by combineData
	 * show up after notifyDataSetChanged.
	 */
	public class ZiJinMingXiAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context context;
		private Group<MyZiJInMingXi> listview;
		public ZiJinMingXiAdapter(Context ctx,Group<MyZiJInMingXi> listview) {
			mInflater = LayoutInflater.from(ctx);
			this.context=ctx;
			this.listview=listview;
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
		public View getView(int position,  View convertView,ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are recycled: a row is inflated only when convertView is null, and its four
			// TextViews are cached in a ViewHolder stored as the tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.myzhaocai_xiangxi_item, null);
				holder = new ViewHolder();
				holder.myzhaocai_xiangxi_title=(TextView) convertView.findViewById(R.id.myzhaocai_xiangxi_title);
				holder.myzhaocai_xiangxi_qingkuang=(TextView) convertView.findViewById(R.id.myzhaocai_xiangxi_qingkuang);
				holder.myzhaocai_xiangxi_time=(TextView) convertView.findViewById(R.id.myzhaocai_xiangxi_time);
				holder.myzhaocai_xiangxi_values=(TextView) convertView.findViewById(R.id.myzhaocai_xiangxi_values);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// The timelan title shows on the first row and whenever it differs from the row above,
			// e.g. timelan values A, A, B give titles on rows 0 and 2 only; both branches set
			// visibility because a recycled row keeps its old one.
			if (position==0) {
				holder.myzhaocai_xiangxi_title.setVisibility(View.VISIBLE);
				holder.myzhaocai_xiangxi_title.setText(listview.get(position).getTimelan());
			}else{
				if(listview.get(position).getTimelan().equals(listview.get(position-1).getTimelan())){
					holder.myzhaocai_xiangxi_title.setVisibility(View.GONE);
				}else{
					holder.myzhaocai_xiangxi_title.setVisibility(View.VISIBLE);
					holder.myzhaocai_xiangxi_title.setText(listview.get(position).getTimelan());
				}
			}
			holder.myzhaocai_xiangxi_qingkuang.setText(listview.get(position).getProductname());
			holder.myzhaocai_xiangxi_time.setText(listview.get(position).getCaozuotime());
			// The amount is whatever String.valueOf gives for getAccount(), followed by 元.
			holder.myzhaocai_xiangxi_values.setText(String.valueOf(listview.get(position).getAccount())+"元");
			return convertView;
		}
		/**
		 * Holds a row's four TextViews so getView looks them up once per inflated row.
		 */
		public final class ViewHolder {
			public TextView myzhaocai_xiangxi_title;
			public TextView myzhaocai_xiangxi_qingkuang;
			public TextView myzhaocai_xiangxi_time;
			public TextView myzhaocai_xiangxi_values;
		}
	}


}
