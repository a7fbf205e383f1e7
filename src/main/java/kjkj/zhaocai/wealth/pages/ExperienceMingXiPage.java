/*
 * Loads the signed-in user's detail entries from the server and shows them in a pull-to-refresh
 * list. onBuild wires the back button, the FreshLayout refresh and load-more callbacks and the
 * empty-state text to getMingXiData, then starts the first load. getMingXiData cancels any running
 * request, records the awaited page in load_page and posts the user id and token. onMingXiResult
 * then runs under the same lock, decodes the reply, refills datalist and binds it through
 * MingAdapter.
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

import java.util.ArrayList;
import java.util.List;

import kjkj.zhaocai.wealth.App;
import kjkj.zhaocai.wealth.PageSingle;
import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.UserData;
import kjkj.zhaocai.wealth.object.HttpRequest;
import kjkj.zhaocai.wealth.object.HttpSubtask;
import kjkj.zhaocai.wealth.object.SafeEncode;
import kjkj.zhaocai.wealth.utils.JSONUtils;
import kjkj.zhaocai.wealth.widget.FreshLayout;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExperienceMingXiPage extends PageSingle {
	
	FreshLayout freshLayout = null;
	
	private ListView listView;
	private LinearLayout nullLayout;
	// 空数据控件
	private TextView nullstrText;
    ImageView loadImage=null;
	
    /**
     * Lock shared by getMingXiData and both HTTP callbacks, so setting load_page and checking a
     * reply against it do not interleave.
     */
    Object syncObjec;
	List<MingObject> datalist = null;
	
	final int PAGE_FROM = 1;
	final int PAGE_SIZE = 5;
	/**
	 * curr_page is the last page whose reply was applied; load_page is the page of the newest
	 * request.
	 */
	int curr_page = 0;
	int load_page = 0;
	HttpSubtask mRequest = null;
	
	MingAdapter mAdapter = null;
	/**
	 * Stays true until the first reply of any kind arrives; only refreshes before then show the
	 * loading animation.
	 */
	boolean isFirst=true;
	
	@Override 
	public void onBuild() {
		super.onBuild();
		
		setContentView(R.layout.experience_mingxi_page);
		
		//创建同步对象
	    syncObjec = new Object();	
	    datalist = new ArrayList<>(); 
		
		//返回按钮
		ImageView appBack = (ImageView)findViewById(R.id.appBack);
		appBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				close();
			}
		});
		

		nullLayout = (LinearLayout)findViewById(R.id.nullLayout);
		nullstrText = (TextView)findViewById(R.id.nullstrText);
		freshLayout = (FreshLayout)findViewById(R.id.freshLayout);
	    listView=(ListView)findViewById(R.id.listView);
	    loadImage=(ImageView)findViewById(R.id.loadImage);
		
		freshLayout.setRefreshOrLoadListener(new FreshLayout.RefreshOrLoadListener() {
			@Override
			public void onRefresh() {
				getMingXiData(true);
			}
			
			@Override
			public void onGetmore() {
				getMingXiData(false);
			}
		});
		
		nullstrText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getMingXiData(true);
			}
		});
		
		getMingXiData(true);
	}
	
	// 获得明细列表
	private void getMingXiData(boolean isRefresh){
		
		nullLayout.setVisibility(View.GONE);
		synchronized (syncObjec) {
			if(isRefresh && isFirst){
				AnimationDrawable animationDrawable = (AnimationDrawable)getResources().getDrawable(R.drawable.ui_loading);
		        loadImage.setImageDrawable(animationDrawable);
		        loadImage.setVisibility(View.VISIBLE);
		        animationDrawable.start();
			}
			
			// The earlier request is cancelled so a new refresh or load-more replaces it instead
			// of racing it.
			if(mRequest != null) mRequest.cancle();
			// Refresh restarts at page 1; load-more takes the page after the last applied one,
			// e.g. curr_page 1 gives load_page 2. Here the number only tags the reply, since the
			// body carries just user id and token.
			load_page = isRefresh ? PAGE_FROM : curr_page + 1;
			
			JSONObject obj = new JSONObject();
			
			App app = (App)getApplication();
    		UserData u_data = app.getUserData();
			
			// If getUserData returns null, the exception is caught here and the request goes out
			// without these fields.
			try{
				obj.put("userid", u_data.getUserId());
				obj.put("token", u_data.getUserToken());
			}catch(Exception e){
				e.printStackTrace();
			}
			
			// response listener
	    	final int taskid = load_page;
	    	
	    	mRequest=HttpRequest.getInstance().executePost(
	    		true,
	    		"https://app.example/index.php?m=newpractice&a=practicefrom",
				obj,
				new HttpRequest.ResultListener() {
					@Override
					public void onRightResult(String response) {						
						synchronized (syncObjec) {
							onMingXiResult(response, taskid);
						}
					}
					@Override
					public void onErrorResult(String message) {
						
						synchronized (syncObjec) {
							onMingXiResult(null, taskid);
						}
					}
	    	});
		}
	}
	
	// 明细列表回调
	@SuppressWarnings("unchecked")
	private void onMingXiResult(String response, int taskid){
		// The spinner is cleared even for a stale reply, because this runs before the page check.
		loadImage.setImageDrawable(null);
		loadImage.setVisibility(View.GONE);
		isFirst=false;

	    // Replies for a superseded request are dropped: after a load-more with taskid 2, a refresh
	    // sets load_page to 1, so the late page-2 reply is ignored.
	    if(taskid ==  load_page){
	    	int erroe_code=-1;
	    	String message = "";
	    	int dataLength=0;
			try {
				JSONObject json = new JSONObject(JSONUtils.removeBOM(response));
				String safejson=(String)json.get("safejson");	
		        safejson=SafeEncode.decodeZhaocai(safejson);
		        
				JSONArray array = new JSONArray(safejson);
				// The list is cleared only once the decoded array has parsed, so a failed reply
				// keeps the rows already shown; each good reply replaces the whole list.
				datalist.clear();
				dataLength=array.length();
				for(int i = 0; i < dataLength; ++i) {
					JSONObject item_obj = array.getJSONObject(i);
					
					MingObject objData = new MingObject(
							JSONUtils.getJSONString(item_obj, "account"),
							JSONUtils.getJSONString(item_obj, "tiyantitle"),
							JSONUtils.getJSONString(item_obj, "tiyandate"),
							JSONUtils.getJSONString(item_obj, "tiyancontent")
					);
					datalist.add(objData);
				}
				erroe_code=0;
			} catch (Exception e) {
				e.printStackTrace();
				int resid = 0;
				// A null response comes from the error callback and is reported as a network
				// failure; any other exception counts as a parse failure.
				if(response == null) {
					resid = R.string.network_falied;
				}else {
					resid = R.string.json_falied;
				}
				message = getResources().getString(resid);
			}
			
			// All three FreshLayout notices get the same success flag.
			freshLayout.noticeRefreshDone(erroe_code == 0);
			freshLayout.noticeGetmoreDone(erroe_code == 0);
			freshLayout.noticeDataAllLoad(erroe_code == 0);
			
			if(erroe_code == 0) {  //成功
				// Page 1 builds a new adapter; later pages hand the same datalist to the existing
				// one.
				if (taskid == PAGE_FROM) {
					mAdapter = new MingAdapter(getLayoutInflater(),datalist);
					listView.setAdapter(mAdapter);
				}
				else {
					mAdapter.setUpdateData(datalist);
				}	
				//无数据时显示空布局
				nullLayout.setVisibility(datalist.size()>0 ? View.GONE : View.VISIBLE);
				nullstrText.setText("亲，暂无数据哦");
				// Set only on success, so a failed load-more asks for the same page again.
				curr_page = load_page; // 当前页赋值
			}else {
				doToast(message);
			}
	    }
	}
	
    /**
     * Binds MingObject entries to rows, reusing the recycled view when one is given; setUpdateData
     * swaps the list reference and triggers a redraw.
     */
    public class MingAdapter extends BaseAdapter{
    	
    	List<MingObject> resultData;
    	LayoutInflater inflater;
    	
    	public MingAdapter(LayoutInflater inflater,List<MingObject> resultData){
    		this.resultData=resultData;
    		this.inflater=inflater;
    	}
    	
    	public void setUpdateData(List<MingObject> resultData){
    		this.resultData=resultData;
    		notifyDataSetChanged();
    	}

		@Override
		public int getCount() {
			return resultData.size();
		}

		@Override
		public Object getItem(int position) {
			return resultData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if(view==null){
				view=inflater.inflate(R.layout.item_experience_mingxi, null);
			}
			TextView titleText=(TextView)view.findViewById(R.id.titleText);
			TextView timeText=(TextView)view.findViewById(R.id.timeText);
			TextView accountText=(TextView)view.findViewById(R.id.accountText);
			
			MingObject data=resultData.get(position);			
			// The title view shows tiyancontent, not tiyantitle, and the amount gets a 元 suffix,
			// e.g. "12.5" becomes "12.5元".
			titleText.setText(data.tiyancontent);
			timeText.setText(data.tiyandate);
			accountText.setText(data.account+"元");
			return view;
		}
    }
	
	// 明细数据对象
	class MingObject {
		// 金额
		String account;
		//标题
		String tiyantitle;
		//日期
		String tiyandate;
		//内容
		String tiyancontent;
		
		public MingObject(String account,String tiyantitle,String tiyandate,String tiyancontent) {
			this.account = account;
			this.tiyantitle = tiyantitle;
			this.tiyandate=tiyandate;
			this.tiyancontent=tiyancontent;
		}
		
	}
}
