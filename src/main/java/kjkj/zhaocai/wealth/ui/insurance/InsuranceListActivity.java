/*
 * Shows a list of insurance products fetched from the server and opens InsuranceInfoActivity for
 * the tapped product. On launch it checks the network. When connected, it builds a ListTask whose
 * loader requests page data through Wealth and whose reset hook swaps in the returned group and a
 * new adapter; when offline, it only reveals the empty placeholder. After each reset the group
 * field and the adapter hold the same data, which onItemClick relies on to map a row position to a
 * product id.
 */
package kjkj.zhaocai.wealth.ui.insurance;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.library.page.PageIntent;
import com.android.library.page.PageSingle;

import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.asyntask.ListTask;
import kjkj.zhaocai.wealth.bean.Group;
import kjkj.zhaocai.wealth.bean.InsuranceProduct;
import kjkj.zhaocai.wealth.exception.WealthException;
import kjkj.zhaocai.wealth.exception.WealthParseException;
import kjkj.zhaocai.wealth.network.Wealth;
import kjkj.zhaocai.wealth.network.WealthHttpApi;
import kjkj.zhaocai.wealth.ui.AppApplication;
import kjkj.zhaocai.wealth.utils.ImageDownLoader;

/**
 * 产品列表界面
 *
 */
@SuppressLint("InflateParams")
public class InsuranceListActivity extends PageSingle implements View.OnClickListener,AdapterView.OnItemClickListener{

	private TextView top_layout_title;
	private ImageView top_layout_back;
	private ListView insuranceListview;
	private ListTask<InsuranceProduct> insurancelistTask; 
	private ImageDownLoader mImageDownLoader;
    /**
     * Placeholder drawable id set in initView, which the adapter shows for an empty picture URL
     * and also passes to the image downloader.
     */
    private static int res_id;
	private MyInsuranceAdapter insuranceadapter;
	/**
	 * Products behind the list rows, replaced as a whole by resetData.
	 */
	private Group<InsuranceProduct> group;
	private LinearLayout nullstr;

	
	private AppApplication mAppApplication;

	@Override
	public void onBuild(Bundle savedInstanceState) {
        mAppApplication = AppApplication.getInstance();
		setContentView(R.layout.activity_insurance_list);
		initView();
		setListener();
		insuranceListview.setOnItemClickListener(this);
		// Data is requested last, once the views and listeners exist.
		requestData();
	}
	private void requestData() {
		//检测网络
		if(mAppApplication.isNetworkConnected(activity)){
			// The task is created only when online; offline, the nullstr view is shown and
			// insurancelistTask stays null.
			initTask();
			insurancelistTask.reloadList();
			
		}else{
			nullstr.setVisibility(View.VISIBLE);
		}
	}
	private void initTask() {
		insurancelistTask = new ListTask<InsuranceProduct>(activity) {

			

			@Override
			protected void beforeReloadBegine(int nReloadType) {
				// A loading indicator is shown for the reload and hidden again in beforeReloadEnd.
				InsuranceListActivity.this.showLoading(null);
				
			}

			@Override
			protected void beforeReloadEnd(int nReloadType) {
				InsuranceListActivity.this.hideLoading();
				
			}
		   

			@Override
			protected InsuranceProduct getDataFromTask(int pageindex) throws WealthException,WealthParseException {
				
				WealthHttpApi wealthApi = new WealthHttpApi("api.example/", "");
				Wealth wealth = new Wealth(wealthApi);
				InsuranceProduct pagelist=null;
				try {
					// Requests page pageindex with 10 items. Any exception is printed and null is
					// returned, which resetData ignores, so the current list stays on screen.
					pagelist = wealth.getInsuranceList(pageindex,10,0);
				} catch (Exception e) {
					
					e.printStackTrace();
				}
				return pagelist;
			}
			

			@Override
			protected String getSharedPreferencesName() {
				return null;
			}
			

			// Results passed here are not merged into group, so only data handed to resetData
			// reaches the list.
			@Override
			protected void combineData(InsuranceProduct taskResult) {

				
			}

			@Override
			protected void resetData(InsuranceProduct taskResult) {
				// A null result from a failed request keeps the previous list.
				if(null!=taskResult){
					group.clear();
					group= taskResult.getResultData();
					// A new adapter is built around the new group instead of notifying the old
					// one, so group and the adapter's data stay the same object for onItemClick.
					insuranceadapter = new MyInsuranceAdapter(group,InsuranceListActivity.this.activity);
					insuranceListview.setAdapter(insuranceadapter);
					
				}
			}

		};
			
		}
	private void setListener() {
		//点击事件
		top_layout_back.setOnClickListener(this);
		
	}
	private void initView() {
		nullstr = (LinearLayout) findViewById(R.id.nullstr);
		top_layout_title = (TextView) findViewById(R.id.top_layout_title);
		top_layout_title.setText("保险产品列表");
		top_layout_back=(ImageView) findViewById(R.id.top_layout_back);
		insuranceListview = (ListView) findViewById(R.id.p2p_purchase_xExpandableListView);
		mImageDownLoader = new ImageDownLoader(activity);
		res_id = R.drawable.guide_loading_one;
        group = new Group<InsuranceProduct>();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back://返回按钮
			close(17, 7);
			break;

		default:
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		PageIntent intent = new PageIntent(this, InsuranceInfoActivity.class);
		intent.setAnim(5, 17);
		// The row position indexes group directly, and only the product id is passed on.
		intent.putExtra("productid", group.get(position).getId());
		start(intent);
	}
	//我的保险适配器
	class MyInsuranceAdapter extends BaseAdapter {
		private Context activity;
		/**
		 * This initial empty group is replaced by the constructor argument.
		 */
		private Group<InsuranceProduct> group = new Group<InsuranceProduct>();
		private LayoutInflater mInflater;

		public MyInsuranceAdapter(Group<InsuranceProduct> bui_list, Context actx) {
			activity = actx;
			group = bui_list;
			mInflater = LayoutInflater.from(actx);
		}

		public Group<InsuranceProduct> getGroup() {
			return group;
		}

		public void setGroup(Group<InsuranceProduct> group) {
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
			ViewHolderinsurance holder = null;
			// Rows are inflated once and reused through the holder stored as the view's tag, so
			// img_insurance is looked up only for new rows.
			if (convertView == null) {
				holder = new ViewHolderinsurance();
				convertView = mInflater.inflate(
						R.layout.layout_item_insurance, null);
				holder.img_insurance = (ImageView) convertView
						.findViewById(R.id.img_insurance);
				
				convertView.setTag(holder);

			} else {
				holder = (ViewHolderinsurance) convertView.getTag();
			}
			String imgUrl=group.get(position).getPic();
			
			// An empty URL clears any bitmap left from a recycled row and shows the placeholder as
			// the background. A null URL is not treated as empty and goes to the downloader, whose
			// result, given res_id and the flag 1, becomes the image.
			if("".equals(imgUrl)){
				holder.img_insurance.setImageBitmap(null);
				holder.img_insurance.setBackgroundResource(res_id);
			}else{
				
				holder.img_insurance.setImageBitmap(mImageDownLoader.downloadInsureDrawable(activity, activity.getResources(), res_id, imgUrl, 1));
			}
			
		return convertView;
		}
	}
}
