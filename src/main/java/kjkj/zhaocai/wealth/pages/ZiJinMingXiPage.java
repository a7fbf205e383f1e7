/*
 * Lists the user's account records, filtered by a type chosen from a dialog and loaded five per
 * page. Pull-to-refresh and type changes reload from page 1, while get-more requests the page
 * after the last one that loaded. getZiJinData sends each request and remembers its page in
 * load_page; onDataResult accepts only the reply whose page matches, appends or replaces datalist,
 * and updates ZiJinAdapter. syncObjec serialises sending a request with handling a reply, and
 * curr_page moves forward only after a successful load.
 */
package kjkj.zhaocai.wealth.pages;

import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.List;

import kjkj.zhaocai.wealth.App;
import kjkj.zhaocai.wealth.PageSingle;
import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.UserData;
import kjkj.zhaocai.wealth.dialog.VerListDialog;
import kjkj.zhaocai.wealth.object.HttpRequest;
import kjkj.zhaocai.wealth.object.HttpSubtask;
import kjkj.zhaocai.wealth.object.SafeEncode;
import kjkj.zhaocai.wealth.tools.ItemObject;
import kjkj.zhaocai.wealth.utils.JSONUtils;
import kjkj.zhaocai.wealth.widget.FreshLayout;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZiJinMingXiPage  extends PageSingle{
	
	FreshLayout    freshLayout = null;
	ListView       listView    = null;
	LinearLayout   nullLayout  = null;
	ImageView      loadImage   = null;
	ItemObject     itemObject  = null;
	List<ItemObject> list;	
	List<DetailObject> datalist = null;
	/**
	 * Number of the first page; replies for it rebuild the adapter instead of updating it.
	 */
	final int PAGE_FROM = 1;
	/**
	 * A page with fewer rows than this ends paging: 3 rows marks all data loaded, while exactly 5
	 * still allows get-more.
	 */
	final int PAGE_SIZE = 5;
	final int REQUEST_LOGIN = 1;
	/**
	 * curr_page is the last page loaded successfully; load_page is the page of the newest request
	 * and acts as its id.
	 */
	int     curr_page  = 0;
	int     load_page  = 0;
	/**
	 * Lock held both while a request is sent and while its reply is handled.
	 */
	Object  syncObjec;
	
	/**
	 * The request in flight; it is cancelled before a new one starts.
	 */
	HttpSubtask   mRequest = null;
	ZiJinAdapter  mAdapter = null;
	
	private VerListDialog listDialog;
	
	public ZiJinMingXiPage(){		
		// Filled by onBuild with the filter choices shown in the dialog.
		list = new ArrayList<ItemObject>();
	}

	@Override
	public void onBuild() {
		super.onBuild();
		setContentView(R.layout.zijin_mingxi_page);
		
		listDialog   = new VerListDialog(this);
		syncObjec    = new Object();
		datalist     = new ArrayList<DetailObject>();

		//初始化返回按钮
		ImageView appBack = (ImageView) findViewById(R.id.appBack);
		appBack.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				close();
			}
		});
		
		final LinearLayout titleLayout = (LinearLayout) findViewById(R.id.titleLayout);
		final TextView     appTitle    = (TextView) findViewById(R.id.appTitle);
		freshLayout = (FreshLayout) findViewById(R.id.freshLayout);
		listView    = (ListView) findViewById(R.id.listView);
		nullLayout  = (LinearLayout) findViewById(R.id.nullLayout);
		loadImage   = (ImageView)    findViewById(R.id.loadImage);
		
		// The typeId here is sent as "typeid"; menu order differs from id order, and only the
		// first entry starts selected.
		list.add(new ItemObject(0, "全部",   true));
		list.add(new ItemObject(3, "申购和转入 ", false));	
		list.add(new ItemObject(4, "赎回和转出 ",   false));
		list.add(new ItemObject(1, "充值",   false));	
		list.add(new ItemObject(2, "提现",   false));			
		list.add(new ItemObject(5, "奖励",     false));
		
		titleLayout.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {		
				// The title's selected state is flipped while the dialog is open and flipped back
				// by the item listener.
				titleLayout.setSelected(!titleLayout.isSelected());			
				listDialog.setDataList(list);
				listDialog.show();		
			}
		});
		
		listDialog.setOnItemClickListeners(new VerListDialog.OnItemClickListeners() {	
			@Override
			public void onItemListener(ItemObject object) {		
				if(object != null){
					for(ItemObject item : list){
						// Marks only the entry with the chosen typeId as selected, so the dialog
						// shows one active filter.
						item.isSelect = item.typeId == object.typeId ? true : false;				
					}	
					itemObject = object;
					// A new filter always reloads from page 1.
					getZiJinData(true);	
					appTitle.setText(object.typeName);
					titleLayout.setSelected(!titleLayout.isSelected() ? true : false);
					// Sends one StatService event per filter type; other ids send nothing.
					switch (itemObject.typeId) {
					case 0:
						StatService.onEvent(getApplicationContext(), "account_capital_de_all", "pass", 1);
						break;
					case 1:
						StatService.onEvent(getApplicationContext(), "account_capital_de_recharge", "pass", 1);
						break;
					case 2:
						StatService.onEvent(getApplicationContext(), "account_capital_de_withdrawals", "pass", 1);
						break;
					case 3:
						StatService.onEvent(getApplicationContext(), "account_capital_de_into", "pass", 1);
						break;
					case 4:
						StatService.onEvent(getApplicationContext(), "account_capital_de_hui", "pass", 1);
						break;
					case 5:
						StatService.onEvent(getApplicationContext(), "account_capital_de_reward", "pass", 1);
						break;
					default:
						break;
					}
				} else {
					// A null choice only restores the title state, with no reload.
					titleLayout.setSelected(!titleLayout.isSelected() ? true : false);
				}
			}
		});
		
		freshLayout.setRefreshOrLoadListener(new FreshLayout.RefreshOrLoadListener() {
			
			@Override
			public void onRefresh() {
				getZiJinData(true);
			}
			
			@Override
			public void onGetmore() {
				getZiJinData(false);
			}
		});
		
		//首次进入页面,请求数据
		itemObject = list.get(0);
		appTitle.setText(itemObject.typeName);
		getZiJinData(true);
	}

	private void getZiJinData(boolean refresh){
		nullLayout.setVisibility(View.GONE);
		
		synchronized (syncObjec) {	
			// Only a refresh shows the loading image; get-more does not.
			if (refresh) { //加载图片
				AnimationDrawable animationDrawable = (AnimationDrawable)getResources().getDrawable(R.drawable.ui_loading);
                loadImage.setImageDrawable(animationDrawable);
                loadImage.setVisibility(View.VISIBLE);
                animationDrawable.start();
			}
			if(mRequest != null){
				// Cancelling does not replace the page check in onDataResult, which also drops any
				// reply that still arrives late.
				mRequest.cancle();
			}
			// With curr_page 2, get-more requests page 3, while a refresh always requests page 1.
			load_page = refresh ? 1 : curr_page + 1;
			
			JSONObject	json = new JSONObject();		
			App app = (App) getApplication();
			UserData user = app.getUserData();
			try {
				json.put("userid", user.getUserId());
				json.put("token", user.getUserToken());
				json.put("typeid", itemObject.typeId);
				json.put("pageno", load_page);
			}catch (Exception e) {
				e.printStackTrace();
			}
			
			// Each callback keeps the page it asked for, so onDataResult can compare it with the
			// newest load_page.
			final int taskid = load_page;
			mRequest = HttpRequest.getInstance().executePost(true, "https://api.example//index.php?m=Newthirdtwo&a=accountinfoDetail", json, new HttpRequest.ResultListener() {
				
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
	
	private void onDataResult(String response, int taskid){
		 loadImage.setImageDrawable(null);
		 loadImage.setVisibility(View.GONE);
		 // Drops stale replies: if a page-3 get-more is pending when a refresh sets load_page to
		 // 1, its reply with taskid 3 is ignored.
		 if (taskid == load_page) {
			int erroe_code = -1; int dataLength = 0; String message;
			try {
				JSONObject responseJson = new JSONObject(response);
				String   safejson = responseJson.getString("safejson");
				safejson = SafeEncode.decodeZhaocai(safejson);
				JSONObject json   = new JSONObject(safejson);
				erroe_code = JSONUtils.getJSONInt(json, "error_code");
				message    = JSONUtils.getJSONString(json, "message");	
				if (erroe_code == 0) {
					// Page 1 replaces the list and later pages append to it, so rows accumulate in
					// page order.
					if (taskid == 1) datalist.clear();
					String data        = JSONUtils.getJSONArrayText(json, "result");
					JSONArray jsonArray= new JSONArray(data);
					dataLength = jsonArray.length();
					for(int i = 0; i < dataLength; i++){
						JSONObject obj = jsonArray.getJSONObject(i);						
						datalist.add(new DetailObject(
								JSONUtils.getJSONString(obj, "productname"),
								JSONUtils.getJSONString(obj, "caozuotime"),
								JSONUtils.getJSONFloat(obj,  "account"),
								JSONUtils.getJSONInt(obj,    "caozuoid"),
								JSONUtils.getJSONString(obj, "timelan")
								));
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
				// Reached on any failure, with erroe_code still -1; a null response selects the
				// network message.
				message = getResources().getString(response==null ? R.string.network_falied : R.string.json_falied);
			}
			
			// The same success flag ends both refresh and get-more, since either could have
			// started this load.
			freshLayout.noticeRefreshDone(erroe_code == 0);
			freshLayout.noticeGetmoreDone(erroe_code == 0);
			freshLayout.noticeDataAllLoad(erroe_code == 0 && (dataLength < PAGE_SIZE) ? true : false);
			
			if (erroe_code == 0) {
				if (taskid == PAGE_FROM) {
					// The adapter and the page share one datalist, so later pages only need to
					// notify the adapter.
					mAdapter = new ZiJinAdapter(getLayoutInflater(), datalist);
					listView.setAdapter(mAdapter);
				}else {
					mAdapter.setUpdateData(datalist);
				}		
				nullLayout.setVisibility(datalist.size()>0 ? View.GONE : View.VISIBLE);
				// Assumes the second child of the empty layout is its TextView.
				TextView nullText = (TextView) nullLayout.getChildAt(1);
				nullText.setText("亲，暂无数据哦");
				// curr_page advances only on success, so a failed get-more retries the same page.
				curr_page = load_page;				
			}else {
				// Code 2 clears the stored token with no toast; any other failure shows the
				// server's or the local message.
				if (erroe_code == 2) {
					App app   = (App) getApplication();
					app.setUserToken(null);
				}else{
					doToast(message);
				}
			}
			
		 }
	}
	
	//下为专属数据结构，及其对应的适配器，适用于此页面
	public class DetailObject{
		String   productname; //条目标题
		String   caozuotime;  //操作时间
		float    account;     //金额
		int      caozuoid;    //类型
		String   timelan;     //时间频道，过滤重复用
		
		public DetailObject (String pname,String type,float amount,int id,String time){
			productname   = pname;
			caozuotime    = type;
			account       = amount;
			caozuoid      = id;
			timelan       = time;
		}
	
	}
	
	/**
	 * Reads rows straight from the list it was given, so rows added to that list appear after
	 * setUpdateData or notifyDataSetChanged.
	 */
	public class ZiJinAdapter extends BaseAdapter{
		LayoutInflater mInflater;
		List<DetailObject> datalist;
		
		public ZiJinAdapter(LayoutInflater inflater,List<DetailObject> list){
			mInflater    = inflater;
			datalist     = list;
		}
		
		public void setUpdateData(List<DetailObject> list){
			datalist     = list;
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return datalist.size();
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
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_zijin_mingxi, null);			
			}
			TextView timeTitle  = (TextView) convertView.findViewById(R.id.timeTitle);
			TextView statuText  = (TextView) convertView.findViewById(R.id.statuText);
			TextView timeText   = (TextView) convertView.findViewById(R.id.timeText);
			TextView valuesText = (TextView) convertView.findViewById(R.id.valuesText);
			DetailObject obj = datalist.get(position);
			// The group header appears on the first row and wherever timelan changes: labels A, A,
			// B give headers on rows 0 and 2.
			if (position == 0) {
				timeTitle.setVisibility(View.VISIBLE);
				timeTitle.setText(obj.timelan);
			}else {
				// Visibility is set on every call, so a reused convertView never keeps a header it
				// should not show.
				timeTitle.setVisibility(obj.timelan.equals(datalist.get(position-1).timelan) ? View.GONE : View.VISIBLE);
				timeTitle.setText(obj.timelan);
			}		
			
			statuText.setText(obj.productname);
			timeText.setText(obj.caozuotime);
			// The amount is shown as a float followed by the currency suffix.
			valuesText.setText(obj.account+"元");
			return convertView;
		}
		
	}	
}
