/*
 * Shows the logged-in user's collected principal as a list, switching between the list and a
 * shared hint panel. Each call to onFocus runs CollectedPrincipal, which checks connectivity and
 * then either shows the offline hint or builds a fresh ListTask and reloads it. The task fetches
 * one result using the user's member id and token. resetData then chooses the empty hint, the list
 * bound through CollectedPrincipalAdapter, or a toast. The network field records the last check so
 * the hint button can choose between opening network settings and retrying.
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

import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.asyntask.ListTask;
import kjkj.zhaocai.wealth.bean.Group;
import kjkj.zhaocai.wealth.bean.MyDaiShouBenJin;
import kjkj.zhaocai.wealth.exception.WealthException;
import kjkj.zhaocai.wealth.exception.WealthParseException;
import kjkj.zhaocai.wealth.network.Wealth;
import kjkj.zhaocai.wealth.network.WealthHttpApi;
import kjkj.zhaocai.wealth.ui.AppApplication;
import kjkj.zhaocai.wealth.utils.ImageDownLoader;

import org.json.JSONException;

public class CollectedPrincipalActivity extends PageSingle implements View.OnClickListener{
	
	private SharedPreferences mPrefs;
	/*本金列表*/
	private ListView collected_principal_listview;
	/*无网或无数据时提示*/
	private RelativeLayout collected_principal_tishi;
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
	/**安全类型**/
	private int SafeType = 1;
	/**已收本金的AsyncTask**/
	private ListTask<MyDaiShouBenJin> daishoubenjinTask;
	/**无网络显示**/
	private ImageView no_network_image;
	private TextView no_network_text;
	/**重新加载按钮*/
	private Button no_network_button;
	
	@Override
	public void onBuild(Bundle savedInstanceState) {
		/*设置布局*/
		setContentView(R.layout.myzhaocai_collectedprincipal_activity);
		//初始化控件
		init();
		//设置点击事件
		setListener();
	}
	/**
	 * Each onFocus call reruns the connectivity check and the fetch, so the list is rebuilt each
	 * time rather than kept from an earlier load.
	 */
	@Override
	public void onFocus() {
		CollectedPrincipal();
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
		/**已收本金集合**/
		collected_principal_tishi = (RelativeLayout) findViewById(R.id.collected_principal_tishi);
		// The list and the hint panel share the screen, and every state that CollectedPrincipal
		// and resetData set makes exactly one of them visible.
		collected_principal_listview = (ListView) findViewById(R.id.collected_principal_listview);
		/**无网络显示**/
		no_network_image = (ImageView) findViewById(R.id.no_network_image);
		// The no-network image, text and button inside the hint panel are reused for the
		// empty-data state, where only the text stays visible.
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
		top_layout_title.setText(R.string.collected_principal);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.top_layout_back:
			close(Gravity.CENTER, 7);
			break;
		case R.id.no_network_button:
			// Value 1 is set when the connectivity check fails; while still offline the button then
			// opens the system network settings, otherwise it reloads.
			if(network == 1 && !mAppApplication.isNetworkConnected(activity)){
				Intent intent;
				// SDK_INT above 10 means API 11 and later, which get the standard Wi-Fi settings
				// action; older releases are sent to the settings app's wireless screen by
				// explicit component name.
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
			}else{
				// Reached when the last check was online, or was offline but the device has
				// reconnected since, so the button retries the fetch instead of opening settings.
				CollectedPrincipal();
			}
			break;
		}
	}
	/**已收本金获取数据**/
	private void CollectedPrincipal(){
		// network becomes 2 when online and 1 when offline; it stays 0 until the first check.
		if(mAppApplication.isNetworkConnected(activity)){
			network = 2;
			collected_principal_listview.setVisibility(View.VISIBLE);
			collected_principal_tishi.setVisibility(View.GONE);
			// The task must be built before reloadList because daishoubenjinTask is null until
			// initCollectedPrincipal runs; each call replaces the previous task with a new one.
			initCollectedPrincipal();
			daishoubenjinTask.reloadList();
		}else{
			network = 1;
			/*隐藏列表*/
			collected_principal_listview.setVisibility(View.GONE);
			/*设置提示错误信息为显示*/
			collected_principal_tishi.setVisibility(View.VISIBLE);
			// This branch makes the button and image visible again, since the empty-data branch of
			// resetData hides them.
			no_network_text.setText(R.string.nodata2);
			no_network_button.setText(R.string.nodata4);
			no_network_button.setVisibility(View.VISIBLE);
			no_network_image.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * 异步获取已收本金
	 */
	private void initCollectedPrincipal(){
		// The anonymous ListTask ties the fetch to this activity's views: getDataFromTask produces
		// the data, resetData applies it, and the two before-reload hooks wrap the load in the
		// loading indicator.
		daishoubenjinTask = new ListTask<MyDaiShouBenJin>(activity) {

			@Override
			protected MyDaiShouBenJin getDataFromTask(int page)
					throws WealthException, WealthParseException {
				// The page argument is not used, and every call makes the same single request
				// through a newly built client.
				MyDaiShouBenJin myDaiShouBenJin = null;
				WealthHttpApi wealthClient = new WealthHttpApi(
						"api.wealth.example/", "");
				Wealth wealth = new Wealth(wealthClient);
				try {
					// Member id and token come from the logged-in user held by AppApplication, and
					// SafeType is 1 for every request.
					myDaiShouBenJin = wealth.getCollectedPrincipal(
							mAppApplication.getLoginUser().getMemberid(),
							mAppApplication.getLoginUser().getToken(),
							SafeType);
					return myDaiShouBenJin;
				} catch (IOException e) {
					// IOException and JSONException are printed and turned into a null result,
					// which resetData reports with a toast; WealthException and
					// WealthParseException are thrown on to the caller.
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return null;
			}

			// Leaves the result unused; rows are shown only through resetData.
			@Override
			protected void combineData(MyDaiShouBenJin result) {
				
			}

			@Override
			protected void resetData(MyDaiShouBenJin mydaishoubenjin) {
				if (mydaishoubenjin != null) {
					// An empty result shows only the no-data text in the hint panel and hides the
					// retry button and image, so this state offers no reload from the panel.
					if (mydaishoubenjin.getResultData().size() == 0) {
						collected_principal_listview.setVisibility(View.GONE);
						collected_principal_tishi.setVisibility(View.VISIBLE);
						no_network_text.setText(R.string.nodata);
						no_network_button.setVisibility(View.GONE);
						no_network_image.setVisibility(View.GONE);
					} else {
						collected_principal_listview.setVisibility(View.VISIBLE);
						collected_principal_tishi.setVisibility(View.GONE);
						// A new adapter is set on each successful load, replacing the rows of any
						// earlier one.
						CollectedPrincipalAdapter CollectedPrincipalAdapter = new CollectedPrincipalAdapter(
								context,mydaishoubenjin.getResultData(),mImageDownLoader);
						collected_principal_listview.setAdapter(CollectedPrincipalAdapter);
					}
				} else {
					// Null covers both caught exceptions and a null server result; no views
					// change, so the previous list or hint stays on screen.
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
	/**CollectedPrincipalAdapter*/
	public class CollectedPrincipalAdapter extends BaseAdapter{
		/**ImageDownLoader*/
		private ImageDownLoader mImageDownLoader;
		private Context contexts;
		private Group<MyDaiShouBenJin> listview;
		/**CollectedPrincipalAdapter**/
		public CollectedPrincipalAdapter(Context context,Group<MyDaiShouBenJin> listview,ImageDownLoader mImageDownLoaders){
			contexts = context;
			this.listview=listview;
			mImageDownLoader = mImageDownLoaders;
		}
		
		@Override
		public int getCount() {
			// Row count is the size of the group passed to the constructor, which the adapter
			// keeps by reference.
			return listview.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Only a new row is inflated and given a ViewHolder, while recycled rows reuse the
			// holder from their tag. Every field below must therefore be set for each position so
			// stale values are overwritten.
			if(convertView==null){
				convertView = LayoutInflater.from(contexts).inflate(R.layout.myzhaocai_collectedprincipal_item, null);
				viewHolder = new ViewHolder();
				/**标题**/
				viewHolder.collected_title = (TextView) convertView.findViewById(R.id.collected_title);
				/**已收本金**/
				viewHolder.collected_money = (TextView) convertView.findViewById(R.id.collected_money);
				/**封闭期**/
				viewHolder.collected_fengbi = (TextView) convertView.findViewById(R.id.collected_fengbi);
				/**赎回时间**/
				viewHolder.collected_shuhuitime_values = (TextView) convertView.findViewById(R.id.collected_shuhuitime_values);
				/**起息时间**/
				viewHolder.collected_qixitime_values = (TextView) convertView.findViewById(R.id.collected_qixitime_values);
				viewHolder.collected_bank_image = (ImageView) convertView.findViewById(R.id.collected_bank_image);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			/*设置标题*/
			viewHolder.collected_title.setText(listview.get(position).getProductname());
			/*设置本金*/
			if(listview.get(position).getAccount().lastIndexOf(".") == -1){
				viewHolder.collected_money.setText(listview.get(position).getAccount());
			}else{
				// Cuts the amount string at its last dot without rounding, e.g. "1000.00" becomes
				// "1000" and "99.99" becomes "99"; a string with no dot is shown unchanged.
				viewHolder.collected_money.setText(listview.get(position).getAccount().substring(0,listview.get(position).getAccount().lastIndexOf(".")));
			}
			/*设置赎回时间*/
			viewHolder.collected_shuhuitime_values.setText(listview.get(position).getGetbackdate());
			/*设置起息时间*/
			viewHolder.collected_qixitime_values.setText(listview.get(position).getBegindate());
			/*设置封闭期*/
			viewHolder.collected_fengbi.setText("封闭期"+listview.get(position).getClosetime()+"天");
			/* 设置图片 */
			if (listview.get(position).getPic().toString().equals("")) {
				viewHolder.collected_bank_image.setBackgroundResource(R.drawable.bank_icon);
			} else {
				mImageDownLoader.downloadImage(0, contexts.getResources(), R.drawable.bank_icon, 
						listview.get(position).getPic().toString(), viewHolder.collected_bank_image, 1);
			}
			return convertView;
		}
		/**
		 * Holds the row's views so findViewById runs once per inflated row rather than on every
		 * bind.
		 */
		class ViewHolder {
			/**标题**/
			TextView collected_title;
			/**已收本金**/
			TextView collected_money;
			/**赎回时间**/
			TextView collected_shuhuitime_values;
			/**起息时间**/
			TextView collected_qixitime_values;
			/**封闭期**/
			TextView collected_fengbi;
			/**图片**/
			ImageView collected_bank_image;
		}
	}

}
