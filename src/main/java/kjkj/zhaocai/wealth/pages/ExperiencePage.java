/*
 * Shows the user's balance in a list header above a paged list of holdings, each with amount,
 * earnings, dates and a rate. onBuild wires the back button, a details button, the FreshLayout
 * callbacks and a retry tap, then calls requestData. requestData checks connectivity before
 * initTask, which cancels any running request, records load_page and posts user id, token and page
 * number. onDataResult runs under syncObjec, applies only the reply for the newest page and
 * appends its rows. On error code 2 it clears the token and opens LoginPage, and onPagementResult
 * reloads once login succeeds.
 */
package kjkj.zhaocai.wealth.pages;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;

import java.text.DecimalFormat;
import java.text.MessageFormat;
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

public class ExperiencePage extends PageSingle {
	
	FreshLayout freshLayout = null;
	// 显示数据的列表
	ListView listView = null;
	// 空数据布局控件
	LinearLayout noFrameLayout;
	//加载图片
    ImageView loadImage=null;
    // 头布局
    View headerView=null;
    
    //体验金额
    TextView tiyanMoney;
	
	int mDuration = 600;
	Handler handler = new Handler();
	
	//数据集合
	List<TiHas> datalist;
	//同步对象
	Object syncObjec;
	
	//适配器
	PtoPListAdapter adapter;
	
	final int PAGE_FROM = 1;
	/**
	 * A successful page with fewer rows than PAGE_SIZE is taken as the last one.
	 */
	final int PAGE_SIZE = 5;
	//当前页
	int curr_page = 0;
	/**
	 * load_page is the page of the newest request; curr_page is the last page applied.
	 */
	int load_page = 0;
	// 请求事务
	HttpSubtask mRequest = null;
	// 请求码
	private static final int REQUEST_LOGIN = 1;
	
	/**
	 * onPagementResult reloads when a page started under this code returns RESULT_OK with a true
	 * close flag.
	 */
	private static final int REQUEST_EXPER = 2;
	//是否能购买
	int is_canbuy;
	 //产品id
	int productid=0;
	
	@Override 
	public void onBuild() {
		super.onBuild();
		
		setContentView(R.layout.experience_page);
		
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
		
		//查看明细按钮
		TextView experDetails=(TextView)findViewById(R.id.experDetails);
		experDetails.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) { 
				// Records a statistics event before navigating.
				StatService.onEvent(getApplicationContext(), "fulijin_details","pass", 1);
				App app = (App)getApplication();
	    		UserData u_data = app.getUserData();
	    		//判断是否登录 未登录改为登录 登录则走
	    		PageIntent intent = new PageIntent(ExperiencePage.this,u_data==null ? LoginPage.class : ExperienceMingXiPage.class);
	    		startPagement(intent);
			}
		});
		
		noFrameLayout=(LinearLayout)findViewById(R.id.no_product_ll);
		freshLayout = (FreshLayout)findViewById(R.id.freshLayout);
		listView=(ListView)findViewById(R.id.listView);
		loadImage=(ImageView)findViewById(R.id.loadImage);
		// The header is added here, before any adapter is set, which older ListView versions
		// require.
		addHeaderView();
		
		//刷新操作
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
		
		//点击重新加载
		noFrameLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				requestData();
			}
		});
		requestData();
		
	}
	
	/**
	 * Inflates the balance header once and keeps tiyanMoney for onDataResult; the null check makes
	 * later calls add nothing.
	 */
	private void addHeaderView() {
		if (headerView == null) {
			headerView = getLayoutInflater().inflate(R.layout.experience_pagetitle, null);
			tiyanMoney=(TextView)headerView.findViewById(R.id.tiyanMoney);
			listView.addHeaderView(headerView);
		}
	}
	
	private void requestData() {
		// Without a connection no request is sent: the list is hidden and the empty layout shows
		// the network-failure text, and tapping it calls this method again.
		if (RegHelper.isNetworkConnected(getApplicationContext())) {
			noFrameLayout.setVisibility(View.GONE);
			freshLayout.setVisibility(View.VISIBLE);
			initTask(true);
		}else {
			noFrameLayout.setVisibility(View.VISIBLE);
			freshLayout.setVisibility(View.GONE);
			
			// Assumes the message TextView is the second child of the empty layout.
			TextView nullText=(TextView)noFrameLayout.getChildAt(1);
			nullText.setText(getResources().getString(R.string.network_falied));
		}
	}
	
	//请求网络
	private void initTask(boolean isRefresh){
		    synchronized (syncObjec) {
			// Every refresh shows the loading animation, not only the first; onDataResult hides
			// it.
			if(isRefresh){
				AnimationDrawable animationDrawable = (AnimationDrawable)getResources().getDrawable(R.drawable.ui_loading);
		        loadImage.setImageDrawable(animationDrawable);
		        loadImage.setVisibility(View.VISIBLE);
		        animationDrawable.start();
			}
			// 请求线程还没结束前取消任务
			if(mRequest != null) mRequest.cancle();
			// 刷新时加载第一页内容
			load_page = isRefresh ? PAGE_FROM : curr_page + 1;
		
			JSONObject obj = new JSONObject();
			
			App app = (App)getApplication();
    		UserData u_data = app.getUserData();
			
			try{
				obj.put("userid", u_data.getUserId());
				obj.put("token", u_data.getUserToken());
				// If getUserData returns null, the first put throws, so none of the three fields
				// is sent.
				obj.put("pageno", load_page);
			}catch(Exception e){
				e.printStackTrace();
			}
			// response listener
			final int taskid = load_page;
			mRequest=HttpRequest.getInstance().executePost(
				true, 
				"https://app.example//index.php?m=Account&a=tiyanjinBuys",
				obj,
				new HttpRequest.ResultListener() {
					
					@Override
					public void onRightResult(String response) {
						synchronized (syncObjec){
							onDataResult(response, taskid);
						}
					}
					
					@Override
					public void onErrorResult(String errorMsg) {
						synchronized (syncObjec){
							onDataResult(null, taskid);
						}
					}
				}
			);
		}
			
	}
	
	//请求结果
	@SuppressWarnings("unchecked")
	public void onDataResult(String response,int taskid){
		// Runs before the staleness check, so even an ignored reply stops the spinner.
		loadImage.setImageDrawable(null);
		loadImage.setVisibility(View.GONE);
		// Only the reply for the newest request is used: a refresh during a page-3 load-more sets
		// load_page to 1, so the late page-3 reply is skipped.
		if(taskid ==  load_page){
			//请求结果码
			int error_code=-1;
			int amount=-1;
			boolean accouSuccess=false;
			int dataLength=0;
			
			String str="";
			try{
				JSONObject json=new JSONObject(JSONUtils.removeBOM(response));
				// The decoded safejson is an object holding error_code, message, datainfo and an
				// optional balance object.
				str=SafeEncode.decodeZhaocai((String)json.get("safejson"));	
	
				JSONObject json2= new JSONObject(str);
				// error_code is set before rows are parsed, so if a row fails, the catch still
				// leaves it 0 and the rows added before that one stay in the list.
				error_code=json2.getInt("error_code");
				str=json2.getString("message");
				if(error_code==0){ 
					// Page 1 starts over; later pages append to the rows already loaded.
					if (taskid == PAGE_FROM) datalist.clear();
					String data=JSONUtils.getJSONArrayText(json2, "datainfo");
					
					// Balance fields are read only when getJSONObjectText reports a balance, and
					// productid only when is_canbuy is 1; otherwise productid keeps its earlier
					// value, 0 at start.
					accouSuccess=JSONUtils.getJSONObjectText(json2, "balance");
					if(accouSuccess){
						json2=json2.getJSONObject("balance");
						amount=json2.getInt("amount");
						is_canbuy=json2.getInt("is_canbuy");
						
						if(is_canbuy==1){
							productid=json2.getInt("productid");
						}
					}
					//下面有listview 最好用JSONUtils 方法 注意前后空格 
					JSONArray array = new JSONArray(data);
					dataLength=array.length();
					for(int i=0;i<dataLength;++i){
						JSONObject obj=array.getJSONObject(i);
						// amount and earnings come as strings parsed by Float.valueOf; a missing
						// key or a non-number throws and ends the loop.
						TiHas objData=new TiHas(obj.getString("productname"),obj.getString("status"),Float.valueOf(obj.getString("amount")),Float.valueOf(obj.getString("earnings")),obj.getString("duetime"),obj.getString("starttime"),obj.getString("getpersent"));
						datalist.add(objData);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
				// A null response means the error callback fired; any other exception is treated
				// as a parse failure.
				str=response==null?getResources().getString(R.string.network_falied):getResources().getString(R.string.json_falied);
			}
			freshLayout.noticeRefreshDone(error_code == 0);
			freshLayout.noticeGetmoreDone(error_code == 0);
			// Load-more ends when a successful page is short, e.g. 3 rows, which is below
			// PAGE_SIZE 5; a full page of 5 leaves it open.
			freshLayout.noticeDataAllLoad(error_code == 0 && dataLength < PAGE_SIZE);
			
			if(error_code==0){
				// Set only on success, so a failed load-more asks for the same page again.
				curr_page = load_page;
				// The header keeps its old text when the reply had no balance.
				if(accouSuccess) tiyanMoney.setText(amount+"");
				// With no rows but a balance, the empty message shows while the list and its
				// balance header stay visible.
				if(datalist.size()==0 && accouSuccess){
					noFrameLayout.setVisibility(View.VISIBLE);
					TextView nullText=(TextView)noFrameLayout.getChildAt(1);
					nullText.setText("亲，暂无数据哦");
					freshLayout.setVisibility(View.VISIBLE);
				}
				// The first successful reply creates the adapter; later ones pass it the same
				// datalist and trigger a redraw.
				if(adapter==null){
					adapter=new PtoPListAdapter(getLayoutInflater(),datalist);
					listView.setAdapter(adapter);
				}else{
					adapter.updateData(datalist);
				}
			}else if(error_code==2){
				App app = (App)getApplication();
				app.setUserToken(null);
				
				PageIntent intent=new PageIntent(ExperiencePage.this, LoginPage.class);
    			startPagementForResult(intent, REQUEST_LOGIN);
			}else{
				
				// Any other error code shows the retry layout; tapping it runs requestData.
				noFrameLayout.setVisibility(View.VISIBLE);
				TextView nullText=(TextView)noFrameLayout.getChildAt(1);
				nullText.setText("点击加载");
			}
		}
	}
		
	
	@Override
	public void onClose() {
		super.onClose();
		// Reports RESULT_OK with no data to the page that started this one.
		setResult(Activity.RESULT_OK,null);
	}
	
	/**
	 * Renders TiHas rows; getItem and getItemId return null and 0, so row data is read from
	 * datalist by position.
	 */
	class PtoPListAdapter extends BaseAdapter{
		LayoutInflater inflater;
		List<TiHas> datalist;
		
		public PtoPListAdapter(LayoutInflater inflater,List<TiHas> datalist){
			this.inflater=inflater;
			this.datalist=datalist;
		}
		
		public void updateData(List<TiHas> datalist){
			this.datalist=datalist;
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
		public View getView(int position, View view, ViewGroup parent) {
			
			if(view==null){
				view=inflater.inflate(R.layout.item_ptolist, null);
			}
			TiHas data=datalist.get(position);
			
			TextView ptoName=(TextView)view.findViewById(R.id.ptoName);
			TextView ptoStatus=(TextView)view.findViewById(R.id.ptoStatus);
			TextView ptoMoney=(TextView)view.findViewById(R.id.ptoMoney);
			TextView ptoShouYi=(TextView)view.findViewById(R.id.ptoShouYi);
			TextView ptoTime=(TextView)view.findViewById(R.id.ptoTime);
			TextView ptoSTime=(TextView)view.findViewById(R.id.ptoSTime);
			TextView ptoLiLv=(TextView)view.findViewById(R.id.ptoLiLv);
			
			ptoName.setText(data.productname);
			
			ptoStatus.setText(MessageFormat.format(" {0} ",data.status));
			
			// Two decimals, with the integer part left unpadded, e.g. 1234.5 becomes "1234.50" and
			// 0.5 becomes "0.50".
			DecimalFormat df = new DecimalFormat("########0.00");   
			String amountText=df.format(data.amount);//返回的是String类型的  保留两位小数
			
			ptoMoney.setText(amountText);
			
			DecimalFormat dfs = new DecimalFormat("########0.00");   
			String earningsText=dfs.format(data.earnings);//返回的是String类型的  保留两位小数
			ptoShouYi.setText(earningsText);
			
			ptoTime.setText(data.duetime);
			
			String sTime="";
			// The status text picks the badge background: 冻结期 rows show no start time, while 封闭期
			// and 已赎回 rows show it.
			if(data.status.equals("冻结期")){
				ptoStatus.setBackgroundResource(R.drawable.pto_dong);
			}else if(data.status.equals("封闭期")){
				sTime=MessageFormat.format("起息时间:{0}", data.starttime);
				ptoStatus.setBackgroundResource(R.drawable.pto_feng);
			}else if(data.status.equals("已赎回")){
				sTime=MessageFormat.format("起息时间:{0}", data.starttime);
				ptoStatus.setBackgroundResource(R.drawable.pto_shu);
			}
			
			ptoSTime.setText(sTime);
			
			// Only the rate and percent sign are colored, e.g. getpersent "8" shows 年化利率:8% with
			// 8% in that color.
			ptoLiLv.setText(Html.fromHtml("年化利率:"+"<font color=#ea605d>"+data.getpersent+"%"+"</font>"));
			return view;
		}
		
	}
	
	/**
	 * One holding from datainfo; amount and earnings are floats so the adapter can format them,
	 * and the other fields stay strings.
	 */
	class TiHas{
		//产品名称
		String productname;
		//状态
		String status;
		//金额
		float amount;
		//收益
		float earnings;
		//结束时间
		String duetime;
		//起始时间
		String starttime;
		//年化利率
		String getpersent;
		
		public TiHas(String productname,String status,float amount,float earnings,String duetime,String starttime,String getpersent){
			this.productname=productname;
			this.status=status;
			this.amount=amount;
			this.earnings=earnings;
			this.duetime=duetime;
			this.starttime=starttime;
			this.getpersent=getpersent;
		}
	}
	
	
	@Override
	public void onPagementResult(int requestCode, int resultCode, Bundle data) {
		// Reloads only when the login page returns RESULT_OK with a Bundle whose login flag is
		// true; any other return leaves the page as it is.
		if(requestCode==REQUEST_LOGIN && resultCode==Activity.RESULT_OK && data!=null &&data.getBoolean("login")){
			//登录成功后重新请求数据
			requestData();
		}
		if(requestCode==REQUEST_EXPER && resultCode==Activity.RESULT_OK && data!=null &&data.getBoolean("close")){
			requestData();
		}
	}
}
