/*
 * Shows the logged-in user's expected earnings as a list, with a hint panel for the offline and
 * empty cases. Each call to onFocus runs ExpectedEarnings, which checks connectivity and either
 * shows the offline hint or builds a new ListTask and reloads it. The task fetches one result with
 * the user's member id and token. resetData then chooses the empty hint, the list bound through
 * ExpectedEarningsAdapter, or a toast. The hint button recomputes the network field before
 * choosing between network settings and a retry. Rows show amounts in two forms: a two-decimal
 * string handed to ZhaoCaiTools, and a whole-number string truncated at the dot.
 */
package kjkj.zhaocai.wealth.ui.myzhaocai;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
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

import java.io.IOException;
import java.text.DecimalFormat;

import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.asyntask.ListTask;
import kjkj.zhaocai.wealth.bean.Group;
import kjkj.zhaocai.wealth.bean.MyYuQiShouYi;
import kjkj.zhaocai.wealth.exception.WealthException;
import kjkj.zhaocai.wealth.exception.WealthParseException;
import kjkj.zhaocai.wealth.network.Wealth;
import kjkj.zhaocai.wealth.network.WealthHttpApi;
import kjkj.zhaocai.wealth.ui.AppApplication;
import kjkj.zhaocai.wealth.utils.ImageDownLoader;

import org.json.JSONException;

public class ExpectedEarningsActivity extends PageSingle implements View.OnClickListener{
	
	private SharedPreferences mPrefs;
	/*预期收益列表*/
	private ListView expected_earnings_listview;
	/*无网或无数据时提示*/
	private RelativeLayout expected_earnings_tishi;
	/**判断是否有网络  1没有网络**/
	private int network;
	/**返回**/
	private ImageView top_layout_back;
	/**GroupTitle**/
	private TextView top_layout_title;
	/**ImageDownLoader*/
	private ImageDownLoader mImageDownLoader;
	/**
	 * Set to the hosting activity in init, then used for preferences, the image loader, the
	 * adapter and toasts.
	 */
	private Context context;
	/**mAppApplication*/
	private AppApplication mAppApplication;
	/**无网络显示**/
	private ImageView no_network_image;
	private TextView no_network_text;
	/**重新加载按钮*/
	private Button no_network_button;
	/**安全类型**/
	private int SafeType = 1;
	/**预期收益AsyncTask**/
	private ListTask<MyYuQiShouYi> yuqishouyiTask;
	
	@Override
	public void onBuild(Bundle savedInstanceState) {
		/*设置布局*/
		setContentView(R.layout.myzhaocai_expectedearnings_activity);
		//初始化控件
		init();
		//设置点击事件
		setListener();
	}
	/**
	 * Each onFocus call reruns the connectivity check and the fetch, rebuilding the list rather
	 * than keeping the earlier one.
	 */
	@Override
	public void onFocus() {
		ExpectedEarnings();
	}
	/**
	 * 初始化控件
	 */
	private void init(){
		//获取上下文
		context = activity;
		//用来存储或者接受数据的
		mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		//获取AppApplication
		mAppApplication = (AppApplication) getApplication();
		//ImageDownLoader
		mImageDownLoader = new ImageDownLoader(context);
		/**返回**/
		top_layout_back = (ImageView) findViewById(R.id.top_layout_back);
		/**GroupTitle**/
		top_layout_title = (TextView) findViewById(R.id.top_layout_title);
		/**预期收益集合**/
		expected_earnings_tishi = (RelativeLayout) findViewById(R.id.expected_earnings_tishi);
		// Every state that ExpectedEarnings and resetData set makes exactly one of the list and
		// the hint panel visible.
		expected_earnings_listview = (ListView) findViewById(R.id.expected_earnings_listview);
		/**无网络显示**/
		no_network_image = (ImageView) findViewById(R.id.no_network_image);
		// These hint views serve both the offline message and the empty-data message; in the empty
		// case the image and button are hidden.
		no_network_text = (TextView) findViewById(R.id.no_network_text);
		/**重新加载按钮*/
		no_network_button = (Button) findViewById(R.id.no_network_button);
	}
	/**
	 * 设置点击事件
	 */
	private void setListener(){
		/**返回**/
		top_layout_back.setOnClickListener(this);
		no_network_button.setOnClickListener(this);
		/**GroupTitle**/
		top_layout_title.setText(R.string.expected_earnings);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.top_layout_back:
			close(Gravity.CENTER, 5);
			break;
		case R.id.no_network_button:
			// Connectivity is rechecked on each click rather than trusting the value stored by the
			// last ExpectedEarnings, so a device that has reconnected gets a retry. Here network
			// can only be 1 or 2, so one of the two branches always runs.
			network = mAppApplication.isNetworkConnected(activity) ? 2 : 1;
			if(network == 1){
				Intent intent;
				// API 11 and later open the standard Wi-Fi settings screen; earlier releases open
				// the settings app's wireless screen by explicit component name.
				if(android.os.Build.VERSION.SDK_INT>10){
				//3.0以上打开wifi设置界面
				intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
				}else {
					intent = new Intent();
					ComponentName comp = new ComponentName("com.android.settings","com.android.settings.WirelessSettings");       
					intent.setComponent(comp);
					intent.setAction("android.intent.action.VIEW");                                          
				}
				activity.startActivity(intent);
			}else if(network == 2){
				// A retry rebuilds the task and reloads it, the same path taken on focus.
				ExpectedEarnings();
			}
			break;
		}
	}
	/**预期收益获取数据**/
	private void ExpectedEarnings(){
		// Sets network to 2 when online and 1 when offline; before the first check it is 0.
		if(mAppApplication.isNetworkConnected(activity)){
			network = 2;
			expected_earnings_listview.setVisibility(View.VISIBLE);
			expected_earnings_tishi.setVisibility(View.GONE);
			// initExpectedEarnings must run first because yuqishouyiTask is null until it does;
			// every call swaps in a new task.
			initExpectedEarnings();
			yuqishouyiTask.reloadList();
		}else{
			network = 1;
			/*隐藏列表*/
			expected_earnings_listview.setVisibility(View.GONE);
			/*设置提示错误信息为显示*/
			expected_earnings_tishi.setVisibility(View.VISIBLE);
			// Makes the image and button visible again, since the empty-data branch of resetData
			// hides them.
			no_network_text.setText(R.string.nodata2);
			no_network_button.setText(R.string.nodata4);
			no_network_image.setVisibility(View.VISIBLE);
			no_network_button.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * 异步获取预期收益
	 */
	private void initExpectedEarnings(){
		// getDataFromTask runs the request and resetData applies the outcome to the views, while
		// the two before-reload hooks show and hide the loading indicator around the load.
		yuqishouyiTask = new ListTask<MyYuQiShouYi>(activity) {

			@Override
			protected MyYuQiShouYi getDataFromTask(int page)
					throws WealthException, WealthParseException {
				// The page argument is ignored, and a new client is built for every request.
				MyYuQiShouYi myYuQiShouYi = null;
				WealthHttpApi wealthClient = new WealthHttpApi(
						"api.wealth.example/", "");
				Wealth wealth = new Wealth(wealthClient);
				try {
					// The request carries the logged-in user's member id and token, with SafeType
					// fixed at 1.
					myYuQiShouYi = wealth.getExpectedEarnings(
							mAppApplication.getLoginUser().getMemberid(),
							mAppApplication.getLoginUser().getToken(),
							SafeType);
					return myYuQiShouYi;
				} catch (IOException e) {
					// IOException and JSONException are printed and yield null, which resetData
					// turns into a toast; WealthException and WealthParseException are thrown on
					// to the caller.
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return null;
			}

			// Leaves the result unused; the list is filled only in resetData.
			@Override
			protected void combineData(MyYuQiShouYi result) {
				
			}

			@Override
			protected void resetData(MyYuQiShouYi myyuqishouyi) {
				if (myyuqishouyi != null) {
					// An empty result leaves only the no-data text in the hint panel, so no retry
					// button is offered from this state.
					if (myyuqishouyi.getResultData().size() == 0) {
						expected_earnings_listview.setVisibility(View.GONE);
						expected_earnings_tishi.setVisibility(View.VISIBLE);
						no_network_text.setText(R.string.nodata);
						no_network_image.setVisibility(View.GONE);
						no_network_button.setVisibility(View.GONE);
					} else {
						expected_earnings_listview.setVisibility(View.VISIBLE);
						expected_earnings_tishi.setVisibility(View.GONE);
						// Each successful load sets a new adapter, replacing the previous rows.
						ExpectedEarningsAdapter ExpectedEarningsAdapter = new ExpectedEarningsAdapter(
								context,myyuqishouyi.getResultData(),mImageDownLoader);
						expected_earnings_listview.setAdapter(ExpectedEarningsAdapter);
					}
				} else {
					// A null result changes no views, so the list or hint from the previous state
					// stays on screen.
					Toast.makeText(context, "没有数据", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected String getSharedPreferencesName() {
				return null;
			}

			@Override
			protected void beforeReloadBegine(int method) {
				// Paired with hideLoading in beforeReloadEnd, which removes the indicator once the
				// reload finishes.
				showLoading(null);
			}

			@Override
			protected void beforeReloadEnd(int method) {
				hideLoading();
			}
		};
	}
	/**ExpectedEarningsAdapter*/
	public class ExpectedEarningsAdapter extends BaseAdapter{
		/** ImageDownLoader **/
		private ImageDownLoader mImageDownLoaders;
		private LayoutInflater mInflater;
		private Context context;
		private Group<MyYuQiShouYi> listview;
		 /**ExpectedEarningsAdapter**/
		public ExpectedEarningsAdapter(Context context,Group<MyYuQiShouYi> listview,ImageDownLoader mImageDownLoaders){
			// The inflater is created once here and reused for every new row.
			mInflater = LayoutInflater.from(context);
			this.context = context;
			this.listview=listview;
			this.mImageDownLoaders = mImageDownLoaders;
		}
		
		@Override
		public int getCount() {
			// Row count is the size of the group given to the constructor, which the adapter keeps
			// by reference.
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
			// Only a new row is inflated and given a ViewHolder, while recycled rows take theirs
			// from the tag. Every field below must therefore be set for each position.
			if(convertView==null){
				convertView = mInflater.inflate(R.layout.myzhaocai_expectedearnings_item, null);
				viewHolder = new ViewHolder();
				/**标题**/
				viewHolder.expected_title = (TextView) convertView.findViewById(R.id.expected_title);
				/**金额**/
				viewHolder.expected_money = (TextView) convertView.findViewById(R.id.expected_money);
				/**小数点金额**/
				viewHolder.expected_money_decial = (TextView) convertView.findViewById(R.id.expected_money_decial);
				/** 封闭期 **/
				viewHolder.expected_fengbi = (TextView) convertView.findViewById(R.id.expected_fengbi);
				/** 投入金额 **/
				viewHolder.expected_touzijine_values = (TextView) convertView.findViewById(R.id.expected_touzijine_values);
				/** 起息时间 **/
				viewHolder.expected_qixitime_values = (TextView) convertView.findViewById(R.id.expected_qixitime_values);
				/** 预期利率 **/
				viewHolder.expected_yuqililv_values = (TextView) convertView.findViewById(R.id.expected_yuqililv_values);
				/** 赎回时间 **/
				viewHolder.expected_shuhuitime_values = (TextView) convertView.findViewById(R.id.expected_shuhuitime_values);
				viewHolder.expected_bank_image = (ImageView) convertView.findViewById(R.id.expected_bank_image);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			/*设置标题*/
			viewHolder.expected_title.setText(listview.get(position).getProductname());
			/* 设置金额 */
			String expectedMoney = new DecimalFormat("##0.00").format(Double.parseDouble(listview.get(position).getAccount()));
			/*设置金额*/
			ZhaoCaiTools.ZhaoCaiSetText(viewHolder.expected_money, viewHolder.expected_money_decial, expectedMoney, context);
			/* 设置封闭期 */
			viewHolder.expected_fengbi.setText("封闭期"+listview.get(position).getClosetime()+"天");
			/* 投入金额 */
			if(listview.get(position).getHaveinsert().lastIndexOf(".") == -1){
				viewHolder.expected_touzijine_values.setText(listview.get(position).getHaveinsert()+"元");
			}else{
				viewHolder.expected_touzijine_values.setText(listview.get(position).getHaveinsert().substring(0,listview.get(position).getHaveinsert().lastIndexOf(".")) + "元");
			}
			/* 设置起息时间 */
			viewHolder.expected_qixitime_values.setText(listview.get(position).getInsertdate());
			/* 设置预期利率 */
			viewHolder.expected_yuqililv_values.setText(listview.get(position).getGetinrate() + "%");
			/* 设置赎回时间 */
			viewHolder.expected_shuhuitime_values.setText(listview.get(position).getGetbackdate());
			/* 设置图片 */
			if (listview.get(position).getPic().toString().equals("")) {
				viewHolder.expected_bank_image.setBackgroundResource(R.drawable.bank_icon);
			} else {
				mImageDownLoaders.downloadImage(0, context.getResources(), R.drawable.bank_icon, 
						listview.get(position).getPic().toString(), viewHolder.expected_bank_image, 1);
			}
			return convertView;
		}
		/**
		 * Caches the row's views so the lookups happen once per inflated row rather than on every
		 * bind.
		 */
		class ViewHolder {
			/**标题**/
			private TextView expected_title;
			/**金额**/
			private TextView expected_money;
			/** 小数点金额 **/
			private TextView expected_money_decial;
			/** 封闭期 **/
			private TextView expected_fengbi;
			/** 投入金额 **/
			private TextView expected_touzijine_values;
			/** 起息时间 **/
			private TextView expected_qixitime_values;
			/** 预期利率 **/
			private TextView expected_yuqililv_values;
			/** 赎回时间 **/
			private TextView expected_shuhuitime_values;
			/**图片**/
			private ImageView expected_bank_image;
		}
	}

}
