/*
 * Shows a paged list of the user's demand-deposit holdings and keeps it in step with server data
 * through pull-to-refresh and load-more gestures from FreshLayout. initTask builds a JSON body
 * with user id, token, page and page size, cancels any pending request and posts a new one. The
 * callback hands the response to onResult under the same lock object; onResult unwraps the encoded
 * "safejson" payload, fills the shared datalist and binds ProductAdapter. Results from the login,
 * withdrawal and purchase pages either reload page one or close this page. The purchase button
 * slides away during touch scrolling and comes back two seconds later.
 */
package kjkj.zhaocai.wealth.pages;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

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
import kjkj.zhaocai.wealth.widget.FreshLayout;

import org.json.JSONArray;
import org.json.JSONObject;

public class DemandPrdocutList extends PageSingle {

	/**
	 * Request codes passed to startPagementForResult and matched again in onPagementResult.
	 */
	private static final int REQUEST_ZHIQU = 2;
	private static final int REQUEST_PURCH = 3;
	final int REQUEST_LOGIN = 1;
	Button shengou_btn;
	
	
	FreshLayout freshLayout = null;
	ListView listView = null;
	ImageView loadImage = null;
	
	/**
	 * One list shared with ProductAdapter: a page-one result clears it, and later pages append to
	 * it.
	 */
	List<DemandProduct> datalist;
	/**
	 * Lock held by initTask and by both result callbacks, so load_page and datalist only change
	 * under one monitor.
	 */
	Object syncObjec;
	ProductAdapter mAdapter;
	@Override
	public void onBuild() {
		super.onBuild();
		setContentView(R.layout.demand_productlist);
		syncObjec = new Object();
		datalist = new ArrayList<DemandProduct>();
		ImageView appBack = (ImageView) findViewById(R.id.appBack);
		appBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		
		freshLayout = (FreshLayout) findViewById(R.id.freshLayout);
		listView = (ListView) findViewById(R.id.listView);
		loadImage = (ImageView) findViewById(R.id.loadImage);
		shengou_btn = (Button) findViewById(R.id.shengou_btn);
		
		// A refresh reloads page one and shows the spinner; a get-more request asks for the page
		// after curr_page.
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
		
		TextView accountDetials = (TextView) findViewById(R.id.accountDetials);
		accountDetials.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				App app =(App) getApplication();
				UserData user = app.getUserData();
				if(user != null){
					PageIntent intent = new PageIntent(DemandPrdocutList.this, DemandAccountDetials.class);
					startPagement(intent);
				}else{
					PageIntent intent = new PageIntent(DemandPrdocutList.this, LoginPage.class);
					startPagement(intent);
				}
			}
		});
		
		listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only the start of a finger-driven scroll hides the button; flings and idle
				// states leave it alone.
				switch (scrollState) {
					case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
						hideAnimation();
					break;
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			}
		});
		
		shengou_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				/**
				 * 活期申购入口
				 */
				StatService.onEvent(getApplicationContext(),"huo_apply","pass", 1);
				App app =(App) getApplication();
				UserData user = app.getUserData();
				if(user != null){
					PageIntent intent = new PageIntent(DemandPrdocutList.this,DemandTreasure.class);
					startPagementForResult(intent, REQUEST_PURCH);
				}else{
					PageIntent intent = new PageIntent(DemandPrdocutList.this, LoginPage.class);
					startPagement(intent);
				}
			}
		});
		
		initTask(true);
	}

	int mDuration = 600;
	/**
	 * The handler runs the delayed reopen of the purchase button; hideAnimation schedules that
	 * runnable and cancels it again.
	 */
	Handler handler = new Handler();
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			openAnimation();
		}
	};

	/**
	 * Removes any pending reopen first, so each new touch scroll restarts the 2000 ms timer. For
	 * example, if a second scroll starts 1.5 s after the first, the button returns 2 s after the
	 * second scroll. The button slides from -70 down to the screen height over 600 ms.
	 */
	private void hideAnimation() {
		handler.removeCallbacks(runnable);
		AnimatorSet set = new AnimatorSet();
		@SuppressWarnings("deprecation")
		ObjectAnimator animator = ObjectAnimator.ofFloat(shengou_btn, "translationY",-70, getHeightPixel());
		set.playTogether(animator);
		set.setDuration(mDuration);
		set.start();
		handler.postDelayed(runnable, 2000);
	}
	
	@SuppressWarnings("deprecation")
	private void openAnimation(){
		AnimatorSet set = new AnimatorSet();
		ObjectAnimator animator = ObjectAnimator.ofFloat(shengou_btn,"translationY", getHeightPixel(),-70);
		set.playTogether(animator);
		set.setDuration(mDuration);
		set.start();
	}
	
	final int PAGE_FROM = 1;
	/**
	 * Rows asked for per request; a successful page with fewer rows than this marks the list as
	 * fully loaded.
	 */
	final int PAGE_SIZE =5;
	/**
	 * 任务请求
	 **/
	HttpSubtask mRequest =null;
	/**
	 * curr_page is the last page that loaded successfully; load_page is the page most recently
	 * requested.
	 */
	int curr_page =0;
	int load_page = 0;
	private void initTask(boolean refresh){
		synchronized(syncObjec){
			// The loading spinner appears only for page-one loads, not for load-more.
			if(refresh){
				AnimationDrawable anDraw = (AnimationDrawable) getResources().getDrawable(R.drawable.ui_loading);
				loadImage.setImageDrawable(anDraw);
				loadImage.setVisibility(View.VISIBLE);
				anDraw.start();
			}
			
			// Cancelling the previous request, together with the taskid check in onResult, keeps
			// only the newest page's response.
			if (mRequest != null){
				mRequest.cancle();
			}
			// For example, with curr_page 3 a get-more asks for page 4, while a refresh always
			// asks for page 1.
			load_page = refresh?PAGE_FROM:(curr_page+1);
			
			App app = (App) getApplication();
			UserData user = app.getUserData();
	
			JSONObject json =new JSONObject();
			try {
				json.put("userid",user.getUserId());
				json.put("token",user.getUserToken());
				json.put("page",load_page);
				json.put("num",PAGE_SIZE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Captures the page number so the callback can tell onResult which request it answers.
			final int taskid = load_page;
			mRequest =HttpRequest.getInstance().executePost(true,"https://wealth.example//index.php?m=Huoqibao&a=lists",json, new HttpRequest.ResultListener() {
				@Override
				public void onRightResult(String response) {
					synchronized (syncObjec) {
						onResult(response,taskid);
					}
				}
				@Override
				public void onErrorResult(String errorMsg) {
					synchronized (syncObjec) {
						// A null response makes onResult pick the network-failure message when
						// parsing fails.
						onResult(null,taskid);
					}
				}
			});
		}
	}

	/**
	 * Hides the spinner for every response. The rest of the work runs only when taskid equals the
	 * current load_page, so responses for superseded pages are dropped. error_code starts at -1,
	 * so any parse failure counts as an error.
	 */
	public void onResult(String response , int taskid){
		loadImage.setImageDrawable(null);
		loadImage.setVisibility(View.GONE);
		if(taskid == load_page){
			int error_code = -1;
			String message = null;
			int datacount = 0;
			try {
				JSONObject json = new JSONObject(JSONUtils.removeBOM(response));
				// The outer object carries an encoded "safejson" string; after decoding it yields
				// the inner JSON with error_code, message and data.
				String safejson =SafeEncode.decodeZhaocai((String) json.get("safejson"));
				JSONObject json1 =new JSONObject(safejson);
				error_code = json1.getInt("error_code");
				message = json1.getString("message");
				if (error_code == 0) {
					// A page-one result replaces the list, and any other page appends to it.
					if (taskid == PAGE_FROM) {
						datalist.clear();
					}
					String jsondata = JSONUtils.getJSONArrayText(json1, "data");
					JSONArray jsarr = new JSONArray(jsondata);
					datacount = jsarr.length();
					for (int i = 0; i < datacount; i++) {
						JSONObject obj = jsarr.getJSONObject(i);
						DemandProduct product = new DemandProduct(
								obj.getInt("id"), obj.getString("setime"),
								obj.getInt("ramount"), obj.getInt("days"),
								Float.valueOf(obj.getString("days_amount")),
								obj.getString("rate_true"),
								obj.getBoolean("is_record"),
								obj.getInt("is_record_format"));
						datalist.add(product);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A null response selects the network-failure string; any other failure selects
				// the JSON-failure string.
				message = getResources().getString(response == null ?R.string.network_falied :R.string.json_falied);
			}
			
			// Both refresh and get-more are told the outcome, because this method does not know
			// which gesture started the load.
			freshLayout.noticeRefreshDone(error_code == 0);
			freshLayout.noticeGetmoreDone(error_code == 0);
			// For example, 3 rows returned on page 2 mark the list as fully loaded.
			freshLayout.noticeDataAllLoad((error_code == 0 && datacount < PAGE_SIZE));
			
			if (error_code == 0 ) {
				// A new adapter is created only on a page-one result; later pages redraw the
				// existing one. When page one comes back empty and no adapter exists yet, nothing
				// is bound.
				if(datalist.size()>0 || mAdapter != null){
					if(taskid  == PAGE_FROM){
						mAdapter = new ProductAdapter(getLayoutInflater(), datalist);
						listView.setAdapter(mAdapter);
					}else{
						mAdapter.setUpdateData(datalist);
					}
				}
				// curr_page advances only on success, so a failed load-more asks for the same page
				// again next time.
				curr_page = load_page;
			}else{
				// Error code 2 clears the stored token and opens login for a result; a successful
				// login then reloads page one in onPagementResult.
				if (error_code == 2) {
					((App) getApplication()).setUserToken(null);
					PageIntent intent = new PageIntent(DemandPrdocutList.this, LoginPage.class);
					startPagementForResult(intent, REQUEST_LOGIN);
				}
				doToast(message);
			}
		}
	}
	
		/**
		 * One holding row, built from the fields of one element of the server's data array.
		 */
		class DemandProduct{
			int id;
			String setime;
			int ramount;
			int days;
			float days_amount;
			String rate_true;
			boolean is_record;
			int is_record_format;
			public DemandProduct(int id, String setime, int ramount, int days,
					float days_amount, String rate_true, boolean is_record,
					int is_record_format) {
				super();
				this.id = id;
				this.setime = setime;
				this.ramount = ramount;
				this.days = days;
				this.days_amount = days_amount;
				this.rate_true = rate_true;
				this.is_record = is_record;
				this.is_record_format = is_record_format;
			}
			
			
		}
		
		/**
		 * Binds DemandProduct rows to item_demandproduct views and opens the withdrawal page from
		 * each row's button.
		 */
		class ProductAdapter extends BaseAdapter{
			
			LayoutInflater inflater;
			List<DemandProduct>  datalist;
			
			public ProductAdapter(LayoutInflater inflater,List<DemandProduct> datalist) {
				super();
				this.inflater = inflater;
				this.datalist = datalist;
			}
			
			/**
			 * Swaps in the list and asks the ListView to redraw, for example after rows were
			 * appended.
			 */
			public void setUpdateData( List<DemandProduct> datalist){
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
				// Recycled rows are reused; a row view is inflated only when none is supplied.
				if(convertView == null){
					convertView = inflater.inflate(R.layout.item_demandproduct, null);
				}
				final DemandProduct data = datalist.get(position);
				
				TextView productTime = (TextView) convertView.findViewById(R.id.productTime);
				TextView hasDay = (TextView) convertView.findViewById(R.id.hasDay);
				TextView jineTv = (TextView)  convertView.findViewById(R.id.jineTv);
				TextView yearTv = (TextView)  convertView.findViewById(R.id.yearTv);
				TextView shouYi = (TextView)  convertView.findViewById(R.id.shouYi);
				Button zhiquBtn = (Button) convertView.findViewById(R.id.zhiquBtn);
				
				productTime.setText(data.setime);
				hasDay.setText(MessageFormat.format("已持有{0}天", data.days));
				// The pattern always prints two decimals; for example, ramount 1500 shows as
				// "1500.00".
				jineTv.setText(new DecimalFormat("########0.00").format(data.ramount));
				yearTv.setText(data.rate_true);
				shouYi.setText(new DecimalFormat("########0.00").format(data.days_amount));
				// The selected state shows whether this holding can be withdrawn now.
				zhiquBtn.setSelected(data.is_record);
				
				// The listener is set again on every bind, so a recycled row acts on its current
				// data.
				zhiquBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(data.is_record){
							App app =(App) getApplication();
							UserData user = app.getUserData();
							if(user != null){
								PageIntent intent  =  new PageIntent(DemandPrdocutList.this, DemandZhiqu.class);
								Bundle extras = new Bundle();
								extras.putInt("id", data.id);
								// Strips the percent sign, so "5.20% " is passed on as "5.20".
								extras.putString("rate", data.rate_true.replace("%", "").trim());
								extras.putInt("days", data.days);
								extras.putInt("ramount", data.ramount);
								intent.setExtras(extras);
								startPagementForResult(intent, REQUEST_ZHIQU);
							}else{
								PageIntent intent =new PageIntent(DemandPrdocutList.this, LoginPage.class);
								startPagement(intent);
							}
						}else{
							// For ineligible rows, is_record_format 1 shows the
							// already-withdrawn-this-month message, and any other value shows the
							// 30-day holding message.
							doToast((data.is_record_format ==1? "您本月已经支取过了" :"您的存续期满30天才可以支取一次哦!"));
						}
					}
				});
				return convertView;
			}
		}
		
	@Override
	public void onPagementResult(int requestCode, int resultCode, Bundle data) {
		// The & operator evaluates every operand. A null bundle counts as false, so a reload needs
		// the "login" flag set to true.
		if(requestCode == REQUEST_LOGIN && resultCode == RESULT_OK &(data == null ?false: data.getBoolean("login"))){
			initTask(true);
		}
		// A confirmed withdrawal reloads page one to show the updated holdings.
		if(requestCode == REQUEST_ZHIQU && resultCode == RESULT_OK &(data == null ?false: data.getBoolean("zhiqu"))){
			initTask(true);
		}
		
		// A confirmed purchase closes this page instead of reloading it.
		if(requestCode ==REQUEST_PURCH && resultCode == RESULT_OK &(data == null ?false: data.getBoolean("demand"))){
			close();
		}
	}
	
	@Override
	public void onClose() {
		super.onClose();
		// Reports RESULT_OK with no data to whichever page opened this one.
		setResult(RESULT_OK, null);
	}
}
