/*
 * Lists who bought one product, given by the productid and productname extras, showing each
 * buyer's masked name, amount and order time. Pages of 20 are loaded through FreshLayout.
 * getMemberData builds the request and cancels the previous one, and onDataResult parses the
 * "result" array and manages the header and adapter. As in the list page, request setup and
 * callbacks lock on syncObjec and drop answers for pages that are no longer current.
 */
package kjkj.zhaocai.wealth.pages;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kjkj.zhaocai.wealth.App;
import kjkj.zhaocai.wealth.PageSingle;
import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.UserData;
import kjkj.zhaocai.wealth.object.HttpRequest;
import kjkj.zhaocai.wealth.object.HttpSubtask;
import kjkj.zhaocai.wealth.utils.JSONUtils;
import kjkj.zhaocai.wealth.widget.FreshLayout;

import org.json.JSONArray;
import org.json.JSONObject;

public class PtoPurchaseMemberPage extends PageSingle {
	FreshLayout freshLayout = null;
	ListView listView = null;
	TextView nullText = null;
	ImageView loadImage = null;
	List<MemberObject> datalist = null;
	View headerView = null;
	TextView proname = null;
	LinearLayout info = null;
	private int productid;
	private String productname;
	Object syncObjec;
	
	final int PAGE_FROM = 1;
	/**
	 * Sent as countperpage and also compared with the returned row count to detect the last page.
	 */
	final int PAGE_SIZE = 20;
	
	int curr_page = 0, load_page = 0;
	HttpSubtask mRequest = null;
	MemberAdapter mAdapter = null;
	@Override
	public void onBuild() {
		super.onBuild();

		setContentView(R.layout.pto_purchasemember_page);
		
		syncObjec = new Object();
		Bundle data = getExtras();
		// getExtras must return a bundle here; a null bundle would throw on this call.
		productid = data.getInt("productid");
		productname = data.getString("productname");
		ImageView appBack = (ImageView)findViewById(R.id.appBack);
		appBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		
		freshLayout = (FreshLayout)findViewById(R.id.freshLayout);
		listView = (ListView)findViewById(R.id.listView);
		nullText = (TextView)findViewById(R.id.nullText);
		loadImage = (ImageView)findViewById(R.id.loadImage);

		datalist = new ArrayList<MemberObject>();
		
		freshLayout.setRefreshOrLoadListener(new FreshLayout.RefreshOrLoadListener() {
			
			@Override
			public void onRefresh() {
				getMemberData(true);
			}

			@Override
			public void onGetmore() {
				getMemberData(false);
			}
		});
		getMemberData(true);
	}
	
	/**
	 * The headerView null check keeps the header from being added to the list more than once; the
	 * name and backgrounds are reapplied on every call.
	 */
	private void addHeaderView(){
		if(headerView==null){
			headerView = getLayoutInflater().inflate(R.layout.header_member_page, null);
			proname = (TextView)headerView.findViewById(R.id.pro_name);
			info = (LinearLayout)headerView.findViewById(R.id.info);
			listView.addHeaderView(headerView);
		}
		
		proname.setText(productname);
		proname.setBackgroundColor(getResources().getColor(R.color.app_base_white));
		info.setBackgroundColor(getResources().getColor(R.color.app_base_white));
	}
	
	
	/**
	 * Makes the centre loading animation appear only for the very first refresh; the first result,
	 * even a stale one, clears it.
	 */
	boolean isFirst = true;
	private void getMemberData(boolean refresh) {
		// Hidden at the start of every request, so an earlier "no data" or error text disappears.
		nullText.setVisibility(View.GONE);
		synchronized (syncObjec) {
			if(refresh&&isFirst){
				AnimationDrawable animationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.ui_loading);
				loadImage.setImageDrawable(animationDrawable);
				loadImage.setVisibility(View.VISIBLE);
				animationDrawable.start();
			}
			if(mRequest!=null){
				mRequest.cancle();
			}
			// With curr_page 3, a refresh asks for page 1 and a load-more asks for page 4.
			load_page = refresh ? PAGE_FROM : curr_page+1;
			
			JSONObject obj = new JSONObject();
			App app = (App)getApplication();
			UserData user = app.getUserData();
			try {
				// Without user data, an empty userid is sent instead of throwing.
				obj.put("userid", (user==null?"":user.getUserId()));
				obj.put("productid", productid);
				obj.put("pageno", load_page);
				obj.put("countperpage", PAGE_SIZE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Captures this request's page so a late answer for an older page is dropped.
			final int taskid = load_page;
			mRequest = HttpRequest.getInstance().executePost(false, "http://api.example/index.php?m=newp2p&a=buying", obj, new HttpRequest.ResultListener() {
				@Override
				public void onRightResult(String response) {
					synchronized (syncObjec) {
						onDataResult(response, taskid);
					}
				}
				
				@Override
				public void onErrorResult(String errorMsg) {
					synchronized (syncObjec) {
						onDataResult(null, taskid);
					}
				}
			});
		}
	}
	
	/**
	 * The response is plain JSON with no safejson layer. erroe_code becomes 0 only if parsing
	 * finishes, since no server error field is read.
	 */
	private void onDataResult(String response, int taskid) {
		loadImage.setImageDrawable(null);
		loadImage.setVisibility(View.GONE);
		if(isFirst){
			isFirst = false;
		}

		if(taskid != load_page) {
			return;
		}

		int erroe_code = -1;
		String message = "";
		int dataLength = 0;
		
		try {
			JSONObject json = new JSONObject(response);

			// Clearing happens once the outer JSON parses, so a bad "result" array still leaves
			// the list empty for page 1.
			if(taskid == PAGE_FROM) {
				datalist.clear();
				if(mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			}
			
			String data = JSONUtils.getJSONArrayText(json, "result");
			JSONArray array = new JSONArray(data);
			dataLength = array.length();
			for(int index=0; index<dataLength; index++) {
				JSONObject child = array.getJSONObject(index);
				datalist.add(new MemberObject(JSONUtils.getJSONString(child, "username"), JSONUtils.getJSONString(child, "account"), JSONUtils.getJSONString(child, "v_orderdate")));
			}
			erroe_code = 0;
		} catch(Exception e) {
			e.printStackTrace();
			message = (response==null) ? getResources().getString(R.string.network_falied) : getResources().getString(R.string.json_falied);
		}

		freshLayout.noticeRefreshDone((0 == erroe_code));
		freshLayout.noticeGetmoreDone((0 == erroe_code));
		// A full page of 20 keeps load-more open, while 7 rows mark the list complete.
		freshLayout.noticeDataAllLoad((0 == erroe_code) && dataLength < PAGE_SIZE);
		
		if(0 == erroe_code) {
			if(datalist.size() > 0){
				addHeaderView();
				// Page 1 gets a fresh adapter through setAdapter, and later pages only notify the
				// existing one.
				if(taskid == PAGE_FROM) {
					mAdapter = new MemberAdapter(getLayoutInflater(), datalist);
					listView.setAdapter(mAdapter);
				} else {
					mAdapter.updateData(datalist);
				}
			} else {
				nullText.setVisibility(View.VISIBLE);
				nullText.setText("暂无数据！");
			}
			curr_page = load_page;
		} else {
			// On failure the message goes into nullText and is shown as a toast.
			nullText.setText(message);
			if(2 == erroe_code) {
				((App)getApplication()).setUserToken(null);
			} else {
				doToast(message);
			}
		}	
	}
	
	/**
	 * The constructor stores the page's datalist field, the same list onDataResult fills, so
	 * notifyDataSetChanged shows new rows.
	 */
	class MemberAdapter extends BaseAdapter {
		List<MemberObject> memberlist;
		LayoutInflater mInflater;
		
		public MemberAdapter(LayoutInflater mInflater, List<MemberObject> memberlist) {
			this.mInflater = mInflater;
			this.memberlist = datalist;
		}
		
		public void updateData(List<MemberObject> memberlist){
			this.memberlist = memberlist;
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return memberlist.size();
		}

		@Override
		public Object getItem(int position) {
			return memberlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.item_member_purchase, null);
			}
			
			TextView username = (TextView)convertView.findViewById(R.id.username);
			TextView amount_jine = (TextView)convertView.findViewById(R.id.amount_jine);
			TextView buy_time = (TextView)convertView.findViewById(R.id.buy_time);
			LinearLayout layout = (LinearLayout)convertView.findViewById(R.id.bg_color);
			
			MemberObject object = memberlist.get(position);
			// 用户名只显示首字，其余用星号遮盖
			if(object.username.length()==2){
				username.setText(object.username.substring(0, 1)+"*");
			}else if(object.username.length()>2){
				username.setText(object.username.substring(0, 1)+"**");
			}else{
				username.setText(object.username);
			}
			amount_jine.setText(object.account+"元");
			buy_time.setText(object.v_orderdate);
			
			return convertView;
		}
		
	}

 	/**
 	 * One purchase record, holding the three strings read from each "result" element.
 	 */
 	class MemberObject{
		String username;
		String account;
		String v_orderdate;
		
		public MemberObject(String username, String account, String v_orderdate){
			this.username = username;
			this.account = account;
			this.v_orderdate = v_orderdate;
		}
	}
	
}
