/*
 * Shows the logged-in user's investment records as a paged list, filtered by one of three tabs
 * that set TypeId. Each tab click, and every onFocus, builds a fresh ListTask through
 * initJiaoYiMingXi and calls reloadList on it. The task fetches a page over the network, then
 * either replaces the list and binds a new TouZiAdapter (resetData) or appends to the shown list
 * (combineData). The adapter reads TypeId when it binds each row to choose its captions, and
 * tapping a row opens HuiZiDanActivity with that record's caozuoid. initJiaoYiMingXi has to run
 * before reloadList or loadMore, because touzijiluTask is only assigned there.
 */
package kjkj.zhaocai.wealth.ui.myzhaocai;

import android.annotation.SuppressLint;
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
import kjkj.zhaocai.wealth.bean.MyTouZiJiLu;
import kjkj.zhaocai.wealth.exception.WealthException;
import kjkj.zhaocai.wealth.exception.WealthParseException;
import kjkj.zhaocai.wealth.network.Wealth;
import kjkj.zhaocai.wealth.network.WealthHttpApi;
import kjkj.zhaocai.wealth.ui.AppApplication;
import kjkj.zhaocai.wealth.utils.ImageDownLoader;
import kjkj.zhaocai.wealth.widget.refreshAndload.PullToRefreshLayout;

import org.json.JSONException;

public class TouZiJiLuActivity extends PageSingle implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private SharedPreferences mPrefs;
	private Context context;
	private ImageView top_layout_back;
	private TextView top_layout_title;
	private ListTask<MyTouZiJiLu> touzijiluTask;
	private ImageDownLoader mImageDownLoader;
	/**
	 * Sent unchanged as the last argument of every getMyTouZiJiLu request; nothing in this class
	 * changes it.
	 */
	private int SafeType = 1;
	/**
	 * 1申购 2持有 3赎回
	 */
	private int TypeId = 1;
	/**
	 * Page size passed with each request, so load-more asks for 20 further records at a time.
	 */
	private int PageperCount = 20;
	private LinearLayout touzijilu_shengouzhong, touzijilu_yichiyou,
			touzijilu_yishuhui;
	private AppApplication mAppApplication;
	private TextView touzijilu_shengouzhong_bottom,
			touzijilu_yichiyou_bottom, touzijilu_yishuhui_bottom;
	private ListView touzijilu_listView;
	/**
	 * Replaced by resetData with the group from the response. The adapter keeps this same object,
	 * so combineData can append to it in place and onItemClick can index it with the adapter's
	 * positions.
	 */
	private Group<MyTouZiJiLu> list;
	private TouZiAdapter touzi_adapter;
	private TextView touzijilu_no_network;
	private PullToRefreshLayout touzijilu_refresh_view;

	/**
	 * init must run before setListener, because setListener attaches listeners to the views that
	 * init looks up.
	 */
	@Override
	public void onBuild(Bundle savedInstanceState) {
		mPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
		mAppApplication = ((AppApplication) getApplication());
		setContentView(R.layout.myzhaocai_touzijiluactivity);
		init();
		setListener();
	}

	private void init() {
		context = activity;
		top_layout_back = (ImageView) findViewById(R.id.top_layout_back);
		top_layout_title = (TextView) findViewById(R.id.top_layout_title);
		touzijilu_no_network = (TextView) findViewById(R.id.touzijilu_no_network);
		touzijilu_shengouzhong = (LinearLayout) findViewById(R.id.touzijilu_shengouzhong);
		touzijilu_yichiyou = (LinearLayout) findViewById(R.id.touzijilu_yichiyou);
		touzijilu_yishuhui = (LinearLayout) findViewById(R.id.touzijilu_yishuhui);
		touzijilu_shengouzhong_bottom = (TextView) findViewById(R.id.touzijilu_shengouzhong_bottom);
		touzijilu_yichiyou_bottom = (TextView) findViewById(R.id.touzijilu_yichiyou_bottom);
		touzijilu_yishuhui_bottom = (TextView) findViewById(R.id.touzijilu_yishuhui_bottom);
		touzijilu_listView = (ListView) findViewById(R.id.touzijilu_listView);
		touzijilu_refresh_view = (PullToRefreshLayout) findViewById(R.id.touzijilu_refresh_view);
	}

	private void setListener() {
		top_layout_title.setText("投资记录");
		mImageDownLoader = new ImageDownLoader(context);
		top_layout_back.setOnClickListener(this);
		touzijilu_shengouzhong.setOnClickListener(this);
		touzijilu_yichiyou.setOnClickListener(this);
		touzijilu_yishuhui.setOnClickListener(this);
		top_layout_back.setOnClickListener(this);
		touzijilu_listView.setOnItemClickListener(this);

		// Both callbacks act on whichever task the last tab click or onFocus created. The finish
		// calls come right after the request starts, without waiting for its result.
		touzijilu_refresh_view
				.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
						// 下拉刷新操作
						touzijiluTask.reloadList();
						pullToRefreshLayout.refreshFinish(0);
					}

					@Override
					public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
						touzijiluTask.loadMore();
						pullToRefreshLayout.loadmoreFinish(0);
					}
				});
	}

	/**
	 * getItem returns null, so the record is read from list at the same position the adapter uses.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		PageIntent intent = new PageIntent(this, HuiZiDanActivity.class);
		intent.putExtra("caozuoid", list.get(position).getCaozuoid());
		start(intent);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back:
			close(17, 7);
			break;
		// Each tab shows its own underline, hides the other two, stores its TypeId and rebuilds
		// the task before reloading. For example, tapping the third tab sets TypeId to 3, so the
		// next request asks for type 3 and the rows get the redemption captions.
		case R.id.touzijilu_shengouzhong:
			touzijilu_shengouzhong_bottom.setVisibility(View.VISIBLE);
			touzijilu_yichiyou_bottom.setVisibility(View.INVISIBLE);
			touzijilu_yishuhui_bottom.setVisibility(View.INVISIBLE);
			TypeId = 1;
			initJiaoYiMingXi();
			touzijiluTask.reloadList();
			break;
		case R.id.touzijilu_yichiyou:
			touzijilu_shengouzhong_bottom.setVisibility(View.INVISIBLE);
			touzijilu_yichiyou_bottom.setVisibility(View.VISIBLE);
			touzijilu_yishuhui_bottom.setVisibility(View.INVISIBLE);
			TypeId = 2;
			initJiaoYiMingXi();
			touzijiluTask.reloadList();
			break;
		case R.id.touzijilu_yishuhui:
			touzijilu_shengouzhong_bottom.setVisibility(View.INVISIBLE);
			touzijilu_yichiyou_bottom.setVisibility(View.INVISIBLE);
			touzijilu_yishuhui_bottom.setVisibility(View.VISIBLE);
			TypeId = 3;
			initJiaoYiMingXi();
			touzijiluTask.reloadList();
			break;
		}
	}

	/**
	 * Runs each time the page gains focus, so the records are fetched again, for example after
	 * returning from the detail page.
	 */
	@Override
	public void onFocus() {
		initJiaoYiMingXi();
		touzijiluTask.reloadList();
	}

	/**
	 * The anonymous task reads TypeId, list and the adapter from the outer fields when its
	 * callbacks run, not when it is created.
	 */
	private void initJiaoYiMingXi() {
		touzijiluTask = new ListTask<MyTouZiJiLu>(activity) {

			@Override
			protected void beforeReloadBegine(int method) {
				showLoading(null);
			}

			@Override
			protected void beforeReloadEnd(int method) {
				hideLoading();
			}

			@Override
			protected MyTouZiJiLu getDataFromTask(int page)
					throws WealthException, WealthParseException {
				WealthHttpApi api = new WealthHttpApi(
						"service.example/", "");
				Wealth wa = new Wealth(api);
				try {
					return wa.getMyTouZiJiLu(mAppApplication.getLoginUser()
							.getMemberid(), mAppApplication.getLoginUser()
							.getToken(), TypeId, page, PageperCount, SafeType);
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
			protected void combineData(MyTouZiJiLu result) {
				list.addAll(result.getResultData());
				touzi_adapter.notifyDataSetChanged();
			}

			@Override
			protected void resetData(MyTouZiJiLu result) {
				if (result != null) {
					list = result.getResultData();
					if (list.size() == 0) {
						touzijilu_no_network.setVisibility(View.VISIBLE);
						touzijilu_refresh_view.setVisibility(View.GONE);
						touzijilu_no_network.setText("暂无数据");
					} else {
						touzi_adapter = new TouZiAdapter(context, list,
								mImageDownLoader);
						touzijilu_no_network.setVisibility(View.GONE);
						touzijilu_refresh_view
								.setVisibility(View.VISIBLE);
						touzijilu_listView.setAdapter(touzi_adapter);
					}
				} else {
					Toast.makeText(context, "没有权限", Toast.LENGTH_SHORT).show();
				}
			}
		};
	}

	/**
	 * Binds MyTouZiJiLu rows from the group given at construction. getCount follows that group's
	 * size, so rows appended to it appear after notifyDataSetChanged.
	 */
	@SuppressLint("ResourceAsColor")
	public class TouZiAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private Context context;
		private Group<MyTouZiJiLu> listview;
		private ImageDownLoader mImageDownLoaders;

		public TouZiAdapter(Context context, Group<MyTouZiJiLu> listview,
				ImageDownLoader mImageDownLoaders) {
			this.mInflater = LayoutInflater.from(context);
			this.context = context;
			this.listview = listview;
			this.mImageDownLoaders = mImageDownLoaders;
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
			// Recycled rows reuse the ViewHolder stored in their tag, so the child views are
			// looked up only when a row is first inflated.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.my_touzijinlu_list_item, null);
				holder = new ViewHolder();
				holder.touzi_bank_icon = (ImageView) convertView
						.findViewById(R.id.touzi_bank_icon);
				holder.touzi_bank_name = (TextView) convertView
						.findViewById(R.id.touzi_bank_name);
				holder.touzi_product_name = (TextView) convertView
						.findViewById(R.id.touzi_product_name);
				holder.touzi_shengou_values_title = (TextView) convertView
						.findViewById(R.id.touzi_shengou_values_title);
				holder.touzi_shengou_values = (TextView) convertView
						.findViewById(R.id.touzi_shengou_values);
				holder.touzi_shengou_time_title = (TextView) convertView
						.findViewById(R.id.touzi_shengou_time_title);
				holder.touzi_shengou_time = (TextView) convertView
						.findViewById(R.id.touzi_shengou_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The captions come from the outer TypeId when the row is bound, so after a tab change
			// every bound row shows the new tab's captions. If TypeId is outside 1 to 3, a
			// recycled row keeps its old captions.
			if (TypeId == 1) {
				holder.touzi_shengou_values_title.setText("申购金额");
				holder.touzi_shengou_time_title.setText("申购时间");
			} else if (TypeId == 2) {
				holder.touzi_shengou_values_title.setText("持有金额");
				holder.touzi_shengou_time_title.setText("持有时间");
			} else if (TypeId == 3) {
				holder.touzi_shengou_values_title.setText("投资金额");
				holder.touzi_shengou_time_title.setText("赎回时间");
			}

			holder.touzi_bank_name.setText(listview.get(position).getBankname());
			holder.touzi_product_name.setText(listview.get(position)
					.getProductname());
			// The amount is shown with the "元" suffix appended, for example an account value of
			// 5000 is displayed as "5000元".
			holder.touzi_shengou_values.setText(listview.get(position)
					.getAccount() + "元");
			holder.touzi_shengou_time.setText(listview.get(position)
					.getBuydate());
			// With no picture URL, the row clears any bitmap left from a recycled row and shows
			// the default drawable. Otherwise downloadImage is given that same drawable as its
			// default.
			if (listview.get(position).getBankpic().equals("")) {
				holder.touzi_bank_icon.setImageBitmap(null);
				holder.touzi_bank_icon
						.setBackgroundResource(R.drawable.sina_login_img);
			} else {
				mImageDownLoaders.downloadImage(0, context.getResources(),
						R.drawable.sina_login_img, listview.get(position)
								.getBankpic(), holder.touzi_bank_icon, 0);
			}
			return convertView;
		}

		/**
		 * Holds the child views of one row and is stored as the row's tag for reuse.
		 */
		public final class ViewHolder {
			public ImageView touzi_bank_icon;
			public TextView touzi_bank_name;
			public TextView touzi_product_name;
			public TextView touzi_shengou_values_title;
			public TextView touzi_shengou_values;
			public TextView touzi_shengou_time_title;
			public TextView touzi_shengou_time;
		}
	}
}
