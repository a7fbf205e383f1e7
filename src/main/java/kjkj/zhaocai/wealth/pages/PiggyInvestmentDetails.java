package kjkj.zhaocai.wealth.pages;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import kjkj.zhaocai.wealth.App;
import kjkj.zhaocai.wealth.PageIntent;
import kjkj.zhaocai.wealth.PageSingle;
import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.UserData;
import kjkj.zhaocai.wealth.object.HttpRequest;
import kjkj.zhaocai.wealth.object.HttpSubtask;
import kjkj.zhaocai.wealth.object.SafeEncode;
import kjkj.zhaocai.wealth.utils.JSONUtils;
import kjkj.zhaocai.wealth.utils.RegHelper;
import kjkj.zhaocai.wealth.widget.FreshLayout;

import org.json.JSONArray;
import org.json.JSONObject;

public class PiggyInvestmentDetails extends PageSingle {
	private final static int REQUEST_LOGIN = 1;

	LinearLayout no_product_ll = null;
	ExpandableListView listView = null;
	FreshLayout freshLayout = null;

	InvestmentAdapter adapter = null;
	/**
	 * Lock held by initTask and by both response callbacks, so paging state and datalist are never
	 * changed by both at once.
	 */
	Object syncObjec = null;

	List<InvestGroup> datalist = null;

	final int PAGE_FROM = 1;
	final int PAGE_SIZE = 5;
	/**
	 * Last page that loaded successfully; load-more asks for the page after it.
	 */
	int curr_page = 0;
	/**
	 * Page of the latest request; replies for any other page are discarded in onResult.
	 */
	int load_page = 0;

	HttpSubtask mRequest = null;
	ImageView loadImage = null;

	@Override
	public void onBuild() {
		super.onBuild();
		setContentView(R.layout.piggy_investdetails);

		syncObjec = new Object();
		datalist = new ArrayList<InvestGroup>();

		ImageView pageBack = (ImageView) findViewById(R.id.appBack);
		pageBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});

		no_product_ll = (LinearLayout) findViewById(R.id.no_product_ll);
		freshLayout = (FreshLayout) findViewById(R.id.freshLayout);
		listView = (ExpandableListView) findViewById(R.id.listView);
		loadImage = (ImageView)findViewById(R.id.loadImage);

		freshLayout.setRefreshOrLoadListener(new FreshLayout.RefreshOrLoadListener() {
			@Override
			public void onRefresh() {
				initTask(true);
			}

			@Override
			public void onGetmore() {
				initTask(false);
			}
		});

		no_product_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestData();
			}
		});

		requestData();

	}

	private void requestData() {
		if ((RegHelper.isNetworkConnected(this.getApplicationContext()))) {
			no_product_ll.setVisibility(View.GONE);
			freshLayout.setVisibility(View.VISIBLE);

			initTask(true);

		} else {
			no_product_ll.setVisibility(View.VISIBLE);
			freshLayout.setVisibility(View.GONE);
			
			// The empty-notice layout is expected to hold its text view as child index 1; the same
			// lookup is used in onResult.
			TextView nullText = (TextView) no_product_ll.getChildAt(1);
			nullText.setText(getResources().getString(R.string.network_falied));
		}
	}

	private void initTask(boolean refresh) {
		synchronized (syncObjec) {

			if (refresh) {
				// The loading animation is started only for a refresh, and onResult clears it.
				AnimationDrawable drawable = (AnimationDrawable)getResources().getDrawable(R.drawable.ui_loading);
				loadImage.setImageDrawable(drawable);
				loadImage.setVisibility(View.VISIBLE);

				drawable.start();
			} 

			// Cancelling the previous request keeps at most one page request in flight from this
			// page.
			if (mRequest != null) {
				mRequest.cancle();
			}

			// Example: with curr_page 3, load-more requests page 4, while a refresh always
			// requests page 1.
			load_page = refresh ? PAGE_FROM : (curr_page + 1);
			App app = (App) getApplication();

			UserData user = app.getUserData();

			JSONObject json = new JSONObject();
			try {

				json.put("userid", user.getUserId());
				json.put("token", user.getUserToken());
				json.put("pageno", load_page);

			} catch (Exception e) {
				e.printStackTrace();
			}

			// The captured page number travels with the callback, so onResult can tell whether
			// this reply is still the latest request.
			final int taskid = load_page;

			mRequest = HttpRequest
					.getInstance()
					.executePost(
							true,
							"https://app.example//index.php?m=Moneybox&a=logList",
							json, new HttpRequest.ResultListener() {

								@Override
								public void onRightResult(String response) {
									synchronized (syncObjec) {
										onResult(response, taskid);
									}
								}

								@Override
								public void onErrorResult(String errorMsg) {
									synchronized (syncObjec) {
										onResult(null, taskid);
									}
								}
							});

		}
	}

	private void onResult(String response, int taskid) {
		
		// The indicator is cleared before the stale check, so even a discarded reply hides it.
		loadImage.setImageDrawable(null);
		loadImage.setVisibility(View.GONE);
		// Example: a load-more for page 4 is pending when the user refreshes, so load_page becomes
		// 1 and the late page-4 reply is dropped.
		if (taskid != load_page) {
			return;
		}
		int error_code = -1;
		String message = null;

		int dataLength = 0;
		try {
			// The outer reply has any BOM stripped, and its "safejson" string is decoded into the
			// inner JSON that holds error_code, message and datainfo.
			JSONObject json = new JSONObject(JSONUtils.removeBOM(response));

			String safejson = SafeEncode.decodeZhaocai((String) json
					.get("safejson"));
			JSONObject resultJson = new JSONObject(safejson);
			error_code = resultJson.getInt("error_code");
			message = resultJson.getString("message");

			if (error_code == 0) {
				// A page-1 reply replaces the list, while any later page appends its groups to the
				// end.
				if (taskid == PAGE_FROM) {
					datalist.clear();
				}

				String jsonarray = JSONUtils.getJSONArrayText(resultJson, "datainfo");
				JSONArray array = new JSONArray(jsonarray);
				dataLength = array.length();

				for (int index = 0 ; index < dataLength; index ++) {
					JSONObject child = array.getJSONObject(index);

					InvestGroup group = new InvestGroup(child.getInt("id"),child.getInt("status"),child.getString("title"));
					String itemarray = JSONUtils.getJSONArrayText(child, "loglist");
					JSONArray list = new JSONArray(itemarray);
					
					int lengthItem = list.length();
					InvestItem itemObject = null;
					for (int in = 0 ; in < lengthItem ; in ++) {
						JSONObject childItem = list.getJSONObject(in);
						
						// Type 0 entries carry amount, earnings and days; type 1 entries carry
						// only amount, with -1 filling earnings and days.
						if (childItem.getInt("type") == 0) {
							itemObject = new InvestItem(childItem.getInt("type"),
									childItem.getString("time"), Float.valueOf(childItem.getString("amount")), 
									Float.valueOf(childItem.getString("earnings")), childItem.getInt("days"));
						} else if (childItem.getInt("type") == 1) {
							itemObject = new InvestItem(childItem.getInt("type"),
									childItem.getString("time"), Float.valueOf(childItem.getString("amount")), -1, -1);
						}
						
						group.itemlist.add(itemObject);
					}
					
					datalist.add(group);
				}

				// 记录已加载的页码，供加载更多使用
				curr_page = taskid;
			}

		} catch (Exception e) {
			e.printStackTrace();
			message = getResources().getString(
					response == null ? R.string.network_falied
							: R.string.json_falied);
		}

		// Both done notices are sent whichever action started the request, and each is passed the
		// success flag.
		freshLayout.noticeRefreshDone(error_code == 0);
		freshLayout.noticeGetmoreDone(error_code == 0);

		// A short page ends paging: for example, 3 groups against PAGE_SIZE 5 marks all data
		// loaded, while a full page of 5 leaves load-more on.
		freshLayout.noticeDataAllLoad(error_code == 0 && dataLength < PAGE_SIZE);

		if (error_code == 0) {

			if (datalist.size() == 0) {
				no_product_ll.setVisibility(View.VISIBLE);
				TextView nullText = (TextView) no_product_ll.getChildAt(1);
				nullText.setText("暂无产品");
				freshLayout.setVisibility(View.GONE);
			} else {
				// A new adapter is built on every successful reply, wrapping the same datalist
				// list object that onResult fills.
				adapter = new InvestmentAdapter(getLayoutInflater(),datalist);
				listView.setAdapter(adapter);
				
				openGroupItem();
			}

		} else if (error_code == 2) {
			App app = (App) getApplication();
			app.setUserToken(null);

			PageIntent intent = new PageIntent(this, LoginPage.class);
			startPagementForResult(intent, REQUEST_LOGIN);
		} else {

			// For other errors the notice shows "click to load", and tapping it runs requestData
			// again.
			no_product_ll.setVisibility(View.VISIBLE);
			TextView nullText = (TextView) no_product_ll.getChildAt(1);
			nullText.setText("点击加载");
		}

	}
	
	/**
	 * Groups with status 0 start expanded, and all other groups stay collapsed.
	 */
	private void openGroupItem() {
		int length = datalist.size();
		
		for (int index  = 0 ; index < length ; index ++) {
			InvestGroup data = datalist.get(index);
			
			if (data.status == 0) {
				listView.expandGroup(index);
			}
			
		}
	}

	@Override
	public void onPagementResult(int requestCode, int resultCode, Bundle data) {
		// Reload only when the login page returns OK with a true "login" flag.
		if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK
				&& data != null && data.getBoolean("login")) {
			requestData();
		}
	}

	// 第一层数据实体
	class InvestGroup {
		int id;
		int status;
		String title;
		List<InvestItem> itemlist;
		
		public InvestGroup(int id,int status,String title) {
			this.id = id;
			this.status = status;
			this.title = title;
			
			itemlist = new ArrayList<InvestItem>();
		}
	}

	// 第二层数据实体
	class InvestItem {

		int type;
		String time;
		float amount;
		float earnings;
		int days;

		public InvestItem(int type, String time, float amount, float earnings, int days) {
			this.type = type;
			this.time = time;
			this.amount = amount;
			this.earnings = earnings;
			this.days = days;
		}

	}

	/**
	 * Serves groups and entries straight from the shared list, so row content always reflects its
	 * current state; ids are positions and are declared stable.
	 */
	class InvestmentAdapter extends BaseExpandableListAdapter {

		LayoutInflater inflater = null;
		List<InvestGroup> datalist = null;

		public InvestmentAdapter(LayoutInflater inflater,
				List<InvestGroup> datalist) {
			this.inflater = inflater;
			this.datalist = datalist;
		}

		public void updateData(List<InvestGroup> datalist) {

			this.datalist = datalist;
			this.notifyDataSetChanged();
		}
 
		@Override
		public int getGroupCount() {
			return datalist.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return datalist.get(groupPosition).itemlist.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return datalist.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return datalist.get(groupPosition).itemlist.get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_invesgroup, null);
			}
			
			InvestGroup data = datalist.get(groupPosition);

			LinearLayout conView = (LinearLayout)convertView.findViewById(R.id.conView);
			// The conView block is hidden on the first group and shown on every later one.
			conView.setVisibility(groupPosition == 0 ? View.GONE : View.VISIBLE);
			
			TextView invesTime = (TextView)convertView.findViewById(R.id.invesTime);
			ImageView groutStatu = (ImageView) convertView.findViewById(R.id.groutStatu);

			invesTime.setTextColor(Color.parseColor("#aeaeae"));
			invesTime.setText(data.title);

			groutStatu.setVisibility(View.VISIBLE);
			// The status arrow's selected state follows whether the group is expanded.
			groutStatu.setSelected(isExpanded);

			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			if (convertView == null) {
				// Child rows inflate the same layout as groups, and the entry type decides whether
				// the in-frame or the out-frame is shown.
				convertView = inflater.inflate(R.layout.item_invesgroup, null);
			}
			
			InvestItem data = datalist.get(groupPosition).itemlist.get(childPosition);

			TextView invesTime = (TextView)convertView.findViewById(R.id.invesTime);
			LinearLayout invesFrameIn = (LinearLayout)convertView.findViewById(R.id.invesFrameIn);
			TextView inveComin = (TextView)convertView.findViewById(R.id.inveComin);
			TextView inveShouYi = (TextView)convertView.findViewById(R.id.inveShouYi);
			TextView inveDay = (TextView)convertView.findViewById(R.id.inveDay);
			
			FrameLayout invesFrameOut = (FrameLayout)convertView.findViewById(R.id.invesFrameOut);
			TextView invesComOut = (TextView)convertView.findViewById(R.id.invesComOut);

			if (data.type == 0) {
				invesTime.setTextColor(Color.parseColor("#1c1c1c"));
				invesFrameIn.setVisibility(View.VISIBLE);
				invesFrameOut.setVisibility(View.GONE);
				
				// The pattern always gives two decimals, e.g. 1234.5 becomes "1234.50"; type 1
				// amounts below use the plain float text, e.g. "100.0".
				inveComin.setText(new DecimalFormat("########0.00").format(data.amount));
				inveShouYi.setText(new DecimalFormat("########0.00").format(data.earnings));
				inveDay.setText(data.days+"");

			} else if (data.type == 1) {
				invesTime.setTextColor(Color.parseColor("#aeaeae"));
				invesFrameIn.setVisibility(View.GONE);
				invesFrameOut.setVisibility(View.VISIBLE);

				invesComOut.setText(data.amount+"");
			}

			invesTime.setText(data.time);
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public void onGroupExpanded(int groupPosition) {
			super.onGroupExpanded(groupPosition);
		}
	}

}
