/*
 * Shows the signed-in user's purchased products as a pull-to-refresh, load-more list, along with a
 * badge counting envelopes still to be shared. onBuild wires the views, then requestData checks
 * the network and calls initTask. initTask posts a page request and cancels the previous one.
 * onDataResult decodes the "safejson" payload, replaces or extends datalist, and updates the
 * adapter and FreshLayout. initTask and both callbacks lock on syncObjec, so load_page cannot
 * change while a result is handled. getSharedEnvelope runs separately, on build and on message 18,
 * to fill the badge and the share parameters.
 */
package kjkj.zhaocai.wealth.pages;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import kjkj.zhaocai.wealth.App;
import kjkj.zhaocai.wealth.PageIntent;
import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.UserData;
import kjkj.zhaocai.wealth.dialog.RedEnvelopeDialog;
import kjkj.zhaocai.wealth.object.HttpRequest;
import kjkj.zhaocai.wealth.object.HttpSubtask;
import kjkj.zhaocai.wealth.object.SafeEncode;
import kjkj.zhaocai.wealth.utils.JSONUtils;
import kjkj.zhaocai.wealth.utils.RegHelper;
import kjkj.zhaocai.wealth.widget.FreshLayout;

import org.json.JSONArray;
import org.json.JSONObject;

public class PtoPListHas extends PageUMSingle {

	/**
	 * Passed to startPagementForResult for the login page and matched again in onPagementResult.
	 */
	final int REQUEST_LOGIN = 1;
	
	FreshLayout freshLayout = null;
	ListView listView = null;
	ImageView loadImage = null;
	FrameLayout envelopeFrame = null;
	ImageView envelopeImage = null;
	TextView envelopeNumber = null;
	LinearLayout noFrameLayout;
	Object syncObjec;
	PtoPListAdapter adapter;
	/**
	 * Filled by onSharedResult and passed to UMSharedInterface when the envelope frame is tapped;
	 * both stay 0 until a response parses.
	 */
	int sharetype;
	int shareid;
	
	final int PAGE_FROM = 1;
	/**
	 * Not sent with the request; it is only compared with the returned row count, so a page with
	 * fewer than 5 rows marks the list fully loaded.
	 */
	final int PAGE_SIZE = 5;
	
	/**
	 * One purchased-product row. Amount and earnings are parsed to float, and the other fields
	 * keep the JSON strings.
	 */
	class ListHas{
		String productname;
		String status;
		float amount;
		float earnings;
		String duetime ;
		String starttime;
		String getpersent;
		public ListHas(String productname, String status, float amount,
				float earnings, String duetime,String starttime,String getpersent) {
			this.productname = productname;
			this.status = status;
			this.amount = amount;
			this.earnings = earnings;
			this.duetime = duetime;
			this.starttime = starttime;
			this.getpersent = getpersent;
		}
		
	}
	
	List<ListHas> datalist;
	
	/**
	 * curr_page is the last page that loaded successfully, and load_page is the page of the
	 * request in flight.
	 */
	int curr_page = 0, load_page = 0;
	
	HttpSubtask mRequest = null;
	@Override
	public void onBuild() {
		super.onBuild();

		setContentView(R.layout.pto_listhas);
		
		// A non-null extras bundle makes the back button also call setMainGroupChanged(2) before
		// closing.
		final Bundle extras = getExtras();
		
		syncObjec = new Object();
		datalist = new ArrayList<ListHas>();
		
		ImageView pageBack = (ImageView)findViewById(R.id.appBack);
		pageBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(extras==null){
					close();
				}else{
					App app = (App)getApplication();
					app.setMainGroupChanged(2);
					close();
				}
			}
		});
		
		noFrameLayout = (LinearLayout)findViewById(R.id.no_product_ll);
		freshLayout = (FreshLayout)findViewById(R.id.freshLayout);
		listView = (ListView)findViewById(R.id.listView);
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
		
		noFrameLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the empty or error panel starts over: it clears the rows, then rechecks
				// the network and reloads page 1.
				datalist.clear();
				requestData();
			}
		});
		
		envelopeFrame = (FrameLayout)findViewById(R.id.envelopeFrame);
		envelopeImage = (ImageView)findViewById(R.id.envelopeImage);
		envelopeNumber = (TextView)findViewById(R.id.envelopeNumber);
		envelopeFrame.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UMSharedInterface(sharetype,shareid,true);
			}
		});
		
		// The list request and the envelope request are independent and may finish in either
		// order.
		requestData();
		
		getSharedEnvelope();
	}

	@Override
	public void onMessage(int message) {
		// Message 18 re-fetches the envelope count so the badge stays current.
		if(18 == message){
			getSharedEnvelope();
		}
	}
	
	private void requestData(){
		// When offline, no request is sent; the panel's second child shows the network-failure
		// text and the list is hidden.
		if(!RegHelper.isNetworkConnected(getApplicationContext())) {
			noFrameLayout.setVisibility(View.VISIBLE);
			freshLayout.setVisibility(View.GONE);
			TextView nullText = (TextView)noFrameLayout.getChildAt(1);
			nullText.setText(getResources().getString(R.string.network_falied));
			return;
		}
		noFrameLayout.setVisibility(View.GONE);
		freshLayout.setVisibility(View.VISIBLE);
		initTask(true);
	}
	
	private void initTask(boolean refresh){
		synchronized (syncObjec) {
			// Only a refresh shows the centre loading animation; load-more does not.
			if(refresh){
				AnimationDrawable animationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.ui_loading);
				loadImage.setImageDrawable(animationDrawable);
				loadImage.setVisibility(View.VISIBLE);
				animationDrawable.start();
			}
			if(mRequest!=null){
				mRequest.cancle();
			}
			// With curr_page 2, a refresh requests page 1 and a load-more requests page 3.
			load_page = refresh ? PAGE_FROM : curr_page+1;
			
			App app = (App)getApplication();
			UserData user = app.getUserData();
			JSONObject obj = new JSONObject();
			// A failed put is only logged, and the request still goes out with whatever fields
			// were set.
			try {
				obj.put("userid", user.getUserId());
				obj.put("token", user.getUserToken());
				obj.put("pageno", load_page);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Captures this request's page so onDataResult can ignore answers to superseded
			// requests.
			final int taskid = load_page;
			mRequest = HttpRequest.getInstance().executePost(true, "https://api.example//index.php?m=Account&a=youxuanBuys", obj, new HttpRequest.ResultListener() {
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
	 * Hides the spinner before the stale check, so even a discarded answer stops it. The outer
	 * JSON carries a "safejson" string that SafeEncode.decodeZhaocai turns into inner JSON with
	 * error_code, message and datainfo.
	 */
	public void onDataResult(String response, int taskid) {
		loadImage.setImageDrawable(null);
		loadImage.setVisibility(View.GONE);
		
		if(taskid != load_page) {
			return;
		}
		int error_code = -1;
		String message = "";
		int dataLength = 0;

		try {
			// A null response makes this constructor throw, so the catch picks the network-failure
			// message.
			JSONObject json = new JSONObject(response);
			String safejson = SafeEncode.decodeZhaocai((String)json.get("safejson"));
			JSONObject json2 = new JSONObject(safejson);
			error_code = json2.getInt("error_code");
			message = json2.getString("message");
			
				if(error_code==0) {
					// Page 1 replaces the rows and later pages append to them.
					if(taskid == PAGE_FROM) {
						datalist.clear();
					}
					String data = JSONUtils.getJSONArrayText(json2, "datainfo");
					JSONArray array = new JSONArray(data);
					dataLength = array.length();
					for (int index = 0; index < dataLength; index++) {
						JSONObject child = array.getJSONObject(index);
						// A non-numeric amount or earnings throws here, and the catch then treats
						// the page as a JSON failure; rows added before that row stay in datalist.
						datalist.add(new ListHas(child.getString("productname"),
								child.getString("status"),
								Float.valueOf(child.getString("amount")),
								Float.valueOf(child.getString("earnings")),
								child.getString("duetime"),
								child.getString("starttime"),
								child.getString("getpersent")));
					}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Reset because the exception may come after error_code was already read as 0.
			error_code = -1;
			if(response == null) {
				message = getResources().getString(R.string.network_falied);
			} else {
				message = getResources().getString(R.string.json_falied);
			}
		}
		
		freshLayout.noticeRefreshDone((0 == error_code));
		freshLayout.noticeGetmoreDone((0 == error_code));
		// With 3 rows returned, this reports everything loaded; with exactly 5, load-more stays
		// available.
		freshLayout.noticeDataAllLoad((0 == error_code) && dataLength < PAGE_SIZE);
		
		if(0 == error_code) {
			if (0==datalist.size()) {
				noFrameLayout.setVisibility(View.VISIBLE);
				TextView nullText = (TextView)noFrameLayout.getChildAt(1);
				nullText.setText("亲，暂无数据哦");
				freshLayout.setVisibility(View.GONE);
			}else{
				// The adapter is created once, and later results hand it the same list through
				// updateData.
				if(adapter == null) {
					adapter = new PtoPListAdapter(getLayoutInflater(), datalist);
					listView.setAdapter(adapter);
				} else {
					adapter.updateData(datalist);
				}
			}
			// Advanced only on success, so a failed load-more asks for the same page next time.
			curr_page = load_page;
		} else {
			// Code 2 clears the token and opens the login page; a successful login comes back
			// through onPagementResult and reloads.
			if(2 == error_code) {
				((App)getApplication()).setUserToken(null);
				// 登录失效，跳转登录页
				PageIntent intent = new PageIntent(this, LoginPage.class);
				startPagementForResult(intent, REQUEST_LOGIN);
			}else{
				// Other failures show the panel with a tap-to-load prompt, while freshLayout stays
				// visible.
				noFrameLayout.setVisibility(View.VISIBLE);
				TextView nullText = (TextView)noFrameLayout.getChildAt(1);
				nullText.setText("点击加载");
			}
		}
	}
	
	/**
	 * Keeps a reference to the page's own list rather than a copy. getItem returns null and
	 * getItemId returns 0 for every row.
	 */
	class PtoPListAdapter extends BaseAdapter{
		LayoutInflater inflater;
		List<ListHas> datalist ;
		
		public PtoPListAdapter(LayoutInflater inflater, List<ListHas> datalist) {
			this.inflater = inflater;
			this.datalist = datalist;
		}
		
		public void updateData(List<ListHas> datalist){
			this.datalist = datalist;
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
			if(convertView==null){
				// Reuses a recycled row when one is given; the child views are still looked up on
				// every call.
				convertView = inflater.inflate(R.layout.item_ptolist, null);
			}
			ListHas data = datalist.get(position);
			TextView ptoName = (TextView)convertView.findViewById(R.id.ptoName);
			TextView ptoStatus = (TextView)convertView.findViewById(R.id.ptoStatus);
			TextView ptoMoney = (TextView)convertView.findViewById(R.id.ptoMoney);
			TextView ptoShouYi = (TextView)convertView.findViewById(R.id.ptoShouYi);
			TextView ptoTime = (TextView)convertView.findViewById(R.id.ptoTime);
			TextView ptoSTime = (TextView)convertView.findViewById(R.id.ptoSTime);
			TextView ptoLiLv = (TextView)convertView.findViewById(R.id.ptoLiLv);
			
			ptoName.setText(data.productname);
			ptoStatus.setText(MessageFormat.format(" {0} ", data.status));
			ptoMoney.setText(data.amount+"");
			ptoShouYi.setText(data.earnings+"");
			ptoTime.setText(data.duetime);
			// The start-date line stays empty except for the 封闭期 and 已赎回 statuses, which show
			// starttime.
			String sTime = "";
			if(data.status.equals("冻结期")){
				ptoStatus.setBackgroundResource(R.drawable.pto_dong);
			}else if(data.status.equals("封闭期")){
				sTime = MessageFormat.format("起息时间:{0}", data.starttime);
				ptoStatus.setBackgroundResource(R.drawable.pto_feng);
			}else if(data.status.equals("已赎回")){
				sTime = MessageFormat.format("起息时间:{0}", data.starttime);
				ptoStatus.setBackgroundResource(R.drawable.pto_shu);
			}
			ptoSTime.setText(sTime);
			
			// Renders the rate as HTML so the percentage gets its own font colour.
			ptoLiLv.setText(Html.fromHtml("年化利率:<font color=#ea605d>"+data.getpersent+"%</font>"));
			return convertView;
		}
		
	}
	@Override
	public void onPagementResult(int requestCode, int resultCode, Bundle data) {
		// Reloads only if login returned RESULT_OK with a bundle whose "login" flag is true.
		if(REQUEST_LOGIN==requestCode&&Activity.RESULT_OK==resultCode&&data!=null&&data.getBoolean("login")){
			requestData();
		}
	}
	private void setEnvelopeNumber(int num) {
		// A count of 0 or less hides the badge frame, but the number text is set either way.
		envelopeFrame.setVisibility((num>0)?View.VISIBLE:View.GONE);
		
		envelopeNumber.setText(new StringBuilder().append(num).toString());
	}

	/**
	 * Shows the spinner, then posts with a null body; onRedResult hides the spinner whether the
	 * request succeeds or fails.
	 */
	private void getRedEnvelope(){
		AnimationDrawable animationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.ui_loading);
		loadImage.setImageDrawable(animationDrawable);
		loadImage.setVisibility(View.VISIBLE);
		animationDrawable.start();
		
		HttpRequest.getInstance().executePost(false, "http://api.example/index.php?m=bonus&a=sharenow", null, new HttpRequest.ResultListener() {
			@Override
			public void onRightResult(String response) {
				onRedResult(response);
			}
			
			@Override
			public void onErrorResult(String errorMsg) {
				onRedResult(null);
			}
		});
	}
	
	/**
	 * Parses plain JSON after stripping a BOM, not the safejson wrapper. RedEnvelopeDialog opens,
	 * with Showtext and showitornot 3, only when Needshowornot is 2; failures are only logged.
	 */
	public void onRedResult(String response) {
		loadImage.setImageDrawable(null);
		loadImage.setVisibility(View.GONE);
		
		try {
			JSONObject json = new JSONObject(JSONUtils.removeBOM(response));
			int statu = json.getInt("statu");
			String reason = json.getString("reason");
			int Needshowornot = json.getInt("Needshowornot");
			String Showtext = json.getString("Showtext");
			
			if(Needshowornot == 2){
				PageIntent intent = new PageIntent(this, RedEnvelopeDialog.class);
				Bundle extras = new Bundle();
				extras.putInt("showitornot", 3);
				extras.putString("Showtext", Showtext);
				intent.setExtras(extras);
				startPagement(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
			String reason = (response==null) ? getResources().getString(R.string.network_falied) : getResources().getString(R.string.json_falied);
		}
	}
	
	private void getSharedEnvelope() {

		App app = (App)getApplication();
		UserData user = app.getUserData();
		JSONObject obj = new JSONObject();
		try {
			// Only userid is sent, and a failed put still sends the request.
			obj.put("userid", user.getUserId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		HttpRequest.getInstance().executePost(true, "http://api.example//index.php?m=Newthirdone&a=shareHongbao", obj, new HttpRequest.ResultListener() {
			
			@Override
			public void onRightResult(String response) {
				onSharedResult(response);
			}
			
			@Override
			public void onErrorResult(String errorMsg) {
				onSharedResult(null);
			}
		});
	}

	
	/**
	 * Reads the same safejson wrapper as the list. A null response or a missing key lands in the
	 * catch, which only logs, so the badge keeps its previous state.
	 */
	public void onSharedResult(String response) {
		try {
			JSONObject json = new JSONObject(JSONUtils.removeBOM(response));
			String safejson = (String)json.get("safejson");
			safejson = SafeEncode.decodeZhaocai(safejson);
			JSONObject json2 = new JSONObject(safejson);
			int error_code = json2.getInt("error_code");
			String message = json2.getString("message");
			sharetype = json2.getInt("type");
			shareid = json2.getInt("id");
			int noshared_nums = json2.getInt("noshared_nums");
			
			setEnvelopeNumber(noshared_nums);
		} catch (Exception e) {
			e.printStackTrace();
			String message = (response==null) ? getResources().getString(R.string.network_falied) : getResources().getString(R.string.json_falied);
		}
	}

	@Override
	public void onClose() {
		super.onClose();
		// Reports RESULT_OK with no data to whichever page opened this one.
		setResult(Activity.RESULT_OK, null);
	}
	
}
