/*
 * Shows the signed-in user's coupons in a grid split into three tabs, lets the user spend a usable
 * coupon with a tap and delete any coupon with a long press. The tab choice is kept in KindId,
 * which decides what is fetched, which empty hint appears, how the adapter styles rows and whether
 * a tap opens the use dialog. Each network action builds a fresh ListTask whose getDataFromTask
 * calls the Wealth API and whose resetData updates the screen, with showLoading and hideLoading
 * around the reload. The use and delete tasks read the shared bonusid field, so it must be set
 * from listgridview before the task is built and reloaded.
 */
package kjkj.zhaocai.wealth.ui.myzhaocai;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.library.page.PageSingle;

import java.io.IOException;

import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.asyntask.ListTask;
import kjkj.zhaocai.wealth.bean.Group;
import kjkj.zhaocai.wealth.bean.MyTiXianZhuiHou;
import kjkj.zhaocai.wealth.bean.YouHuiQuan;
import kjkj.zhaocai.wealth.exception.WealthException;
import kjkj.zhaocai.wealth.exception.WealthParseException;
import kjkj.zhaocai.wealth.network.Wealth;
import kjkj.zhaocai.wealth.network.WealthHttpApi;
import kjkj.zhaocai.wealth.ui.AppApplication;

import org.json.JSONException;

public class YouHuiQuanActivity extends PageSingle implements OnClickListener,
		OnItemClickListener, OnItemLongClickListener {

	private GridView you_huiquan;

	private TextView top_layout_title;
	private ImageView top_layout_back;
	private RelativeLayout you_keshiyong,you_yishiyong,you_yiguoqi;
	private TextView you_keshiyong_text,you_yishiyong_text,you_yiguoqi_text;
	private TextView you_tishi,you_keshiyong_bottom,you_yishiyong_bottom,you_yiguoqi_bottom;
	/**
	 * Passed unchanged as the last argument of every coupon API call; nothing in this class
	 * changes it.
	 */
	private  int SafeType = 1;
	/**
	 * Selected tab: 0 for usable, 1 for used, 2 for expired, as the tab comments and empty-list
	 * hints show. It starts at 0 to match the tab highlighted in setListener.
	 */
	private  int KindId = 0;
	private Context context;
	private SharedPreferences mPrefs;
	private AppApplication mAppApplication;
	private ListTask<YouHuiQuan> youhuiquanTask;
	private ListTask<MyTiXianZhuiHou> shiyong_youhuiquanTask;
	/**
	 * Latest coupon list from the server. The click handlers index it by grid position, so it must
	 * line up with what the grid shows.
	 */
	private Group<YouHuiQuan> listgridview;
	private ListTask<MyTiXianZhuiHou> delete_youhuiquanTask;
	/**
	 * Coupon id for the next use or delete call. The task reads it only when it fetches, so it is
	 * assigned just before the task is built and reloaded.
	 */
	private String bonusid;
	
	
	
	public static final int REQUSETCODE = 1;
	
	
	@Override
	public void onBuild(Bundle savedInstanceState) {
		// Layout must be set before init looks up views, and init must run before setListener
		// because the listeners attach to the views it finds.
		setContentView(R.layout.my_youhuiquan_activity);
		mPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
		mAppApplication = (AppApplication) getApplication();
		init();
		setListener();
	}



	/**
     * 初始化控件
     */
	private void init() {
		context = activity;
		top_layout_back = (ImageView) findViewById(R.id.top_layout_back);
		top_layout_title = (TextView) findViewById(R.id.top_layout_title);
		
		you_keshiyong = (RelativeLayout) findViewById(R.id.you_keshiyong);
		you_yishiyong = (RelativeLayout) findViewById(R.id.you_yishiyong);
		you_yiguoqi = (RelativeLayout) findViewById(R.id.you_yiguoqi);
		
		you_keshiyong_text = (TextView) findViewById(R.id.you_keshiyong_text);
		you_yishiyong_text = (TextView) findViewById(R.id.you_yishiyong_text);
		you_yiguoqi_text = (TextView) findViewById(R.id.you_yiguoqi_text);
		
		you_tishi = (TextView) findViewById(R.id.you_tishi);
		
		you_keshiyong_bottom = (TextView) findViewById(R.id.you_keshiyong_bottom);
		you_yishiyong_bottom = (TextView) findViewById(R.id.you_yishiyong_bottom);
		you_yiguoqi_bottom = (TextView) findViewById(R.id.you_yiguoqi_bottom);

		you_huiquan = (GridView) findViewById(R.id.you_huiquan);
	}

    /**
     * 对控件进行设置，添加监听事件
     */
	@SuppressLint("ResourceAsColor")
	private void setListener() {
		top_layout_title.setText(R.string.my_youhuiquan);
		
		// Marks the usable tab as selected on entry, in line with KindId starting at 0.
		you_keshiyong_text.setTextColor(Color.parseColor("#E13936"));

		top_layout_back.setOnClickListener(this);
		you_keshiyong.setOnClickListener(this);
		you_yishiyong.setOnClickListener(this);
		you_yiguoqi.setOnClickListener(this);
		you_huiquan.setOnItemClickListener(this);
		you_huiquan.setOnItemLongClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
		// Only coupons on the usable tab can be spent; a tap on the used or expired tabs does
		// nothing.
		if(KindId == 0){
			final Dialog dialog = new Dialog(context,
					R.style.app_Dialog);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.app_update_message_dialog);
			dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			((TextView) dialog.findViewById(R.id.dialog_title)).setText("红包使用");
			((TextView) dialog.findViewById(R.id.dialog_message)).setText("您确定要使用红包么？");
			((Button) dialog.findViewById(R.id.ok)).setText("确定");
			((Button) dialog.findViewById(R.id.cancel)).setText("下次再说");
			((Button) dialog.findViewById(R.id.cancel))
					.setOnClickListener(new Button.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
			((Button) dialog.findViewById(R.id.ok))
					.setOnClickListener(new Button.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							// The position was captured when the grid was tapped, so it picks the
							// coupon that opened this dialog.
							bonusid = listgridview.get(position).getBonusid();
							initYouHuiQuanYong();
							shiyong_youhuiquanTask.reloadList();
						}
					});
			dialog.show();
		}
		
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		// The delete dialog opens on every tab, unlike the use dialog, which only opens on the
		// usable tab.
		final Dialog dialog = new Dialog(context,
				R.style.app_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.app_update_message_dialog);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		((TextView) dialog.findViewById(R.id.dialog_title)).setText("删除红包");
		((TextView) dialog.findViewById(R.id.dialog_message)).setText("您确定要删除红包么？");
		((Button) dialog.findViewById(R.id.ok)).setText("删除");
		((Button) dialog.findViewById(R.id.cancel)).setText("下次再说");
		((Button) dialog.findViewById(R.id.cancel))
				.setOnClickListener(new Button.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		((Button) dialog.findViewById(R.id.ok))
				.setOnClickListener(new Button.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						bonusid = listgridview.get(position).getBonusid();
						initYouHuiQuanDelete();
						delete_youhuiquanTask.reloadList();
						// Drops the coupon from the local list and refreshes the grid right after
						// starting the delete request, without waiting for the server's reply.
						listgridview.remove(position);
						((BaseAdapter) you_huiquan.getAdapter()).notifyDataSetChanged();
					}
				});
		dialog.show();
		// Returning true consumes the long press, so the grid does not also report a normal click
		// for it.
		return true;
	}

	@Override
	public void onClick(View v) {
		// Each tab handler sets KindId, gives the chosen tab the highlight color and its
		// underline, greys the other two, and then reloads the list for the new kind.
		switch (v.getId()) {
		case R.id.top_layout_back:// 返回
			close(17, 7);
			break;
		case R.id.you_keshiyong:// 可使用
			KindId = 0;
			you_keshiyong_text.setTextColor(Color.parseColor("#DA2522"));
			you_yishiyong_text.setTextColor(Color.parseColor("#555555"));
			you_yiguoqi_text.setTextColor(Color.parseColor("#555555"));
			you_keshiyong_bottom.setVisibility(View.VISIBLE);
			you_yishiyong_bottom.setVisibility(View.INVISIBLE);
			you_yiguoqi_bottom.setVisibility(View.INVISIBLE);
			YouHuiQuan_Data();
			break;
		case R.id.you_yishiyong:// 已使用
			KindId = 1;
			you_keshiyong_text.setTextColor(Color.parseColor("#555555"));
			you_yishiyong_text.setTextColor(Color.parseColor("#DA2522"));
			you_yiguoqi_text.setTextColor(Color.parseColor("#555555"));
			you_keshiyong_bottom.setVisibility(View.INVISIBLE);
			you_yishiyong_bottom.setVisibility(View.VISIBLE);
			you_yiguoqi_bottom.setVisibility(View.INVISIBLE);
			YouHuiQuan_Data();
			break;
		case R.id.you_yiguoqi:// 已过期
			KindId = 2;
			you_keshiyong_text.setTextColor(Color.parseColor("#555555"));
			you_yishiyong_text.setTextColor(Color.parseColor("#555555"));
			you_yiguoqi_text.setTextColor(Color.parseColor("#DA2522"));
			you_keshiyong_bottom.setVisibility(View.INVISIBLE);
			you_yishiyong_bottom.setVisibility(View.INVISIBLE);
			you_yiguoqi_bottom.setVisibility(View.VISIBLE);
			YouHuiQuan_Data();
			break;
		}
	}

	@Override
	public void onFocus() {
		// onBuild fetches nothing, so the list is filled through this hook or a tab click.
		// Reloading here also picks up changes made while the page was in the background.
		YouHuiQuan_Data();
		
	}



	/**
	 * Builds a new task on every call, so the fetch reads whatever KindId is current at that
	 * moment.
	 */
	private void YouHuiQuan_Data() {
		initYouHuiQuan();
		youhuiquanTask.reloadList();
	}
	
	
	private void initYouHuiQuan(){
		youhuiquanTask = new ListTask<YouHuiQuan>(activity) {
			

			@Override
			protected YouHuiQuan getDataFromTask(int page) throws WealthException, WealthParseException {
				// Creates a new API client for every request. IOException and JSONException are
				// printed and turned into a null result, which resetData reports as a toast.
				// WealthException and WealthParseException are left to ListTask.
				WealthHttpApi wealthHttpApi = new WealthHttpApi("api.service.example/","");
				Wealth wealth = new Wealth(wealthHttpApi);
				try {
					return wealth.getMyYouHuiQuan(mAppApplication.getLoginUser().getMemberid(),
							mAppApplication.getLoginUser().getToken(),KindId,SafeType);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void resetData(YouHuiQuan result) {
				// A null result, from a caught exception or a null reply from the API, shows only
				// the toast and leaves the previous grid as it was.
				if(result != null){
					listgridview = result.getResultData();
					// An empty list hides the grid and shows a hint for the current tab. For
					// example, KindId 2 with zero coupons shows the expired-coupon message.
					if(listgridview.size() == 0){
						you_tishi.setVisibility(View.VISIBLE);
						you_huiquan.setVisibility(View.GONE);
						if(KindId == 0){
							you_tishi.setText("没有可使用优惠券");
						}else if(KindId == 1){
							you_tishi.setText("没有已使用优惠券");
						}else if(KindId == 2){
							you_tishi.setText("没有已过期优惠券");
						}
					}else{
						you_huiquan.setVisibility(View.VISIBLE);
						you_tishi.setVisibility(View.GONE);
						// A fresh adapter gets the KindId in force now, so its rows keep this
						// tab's styling even after KindId changes.
						you_huiquan.setAdapter(new BankIdListAdapter(mContext, result.getResultData(),KindId));
					}
					
				}else{
					Toast.makeText(context, "没有权限", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected void beforeReloadBegine(int method) {
				showLoading(null);
			}

			@Override
			protected void beforeReloadEnd(int method) {
				hideLoading();
			}

			// Left empty, so there is no page merging; each load replaces the list as a whole in
			// resetData.
			@Override
			protected void combineData(YouHuiQuan results) {
				
			}

			@Override
			protected String getSharedPreferencesName() {
				return null;
			}
		};
	}
	
	
	private void initYouHuiQuanYong(){
		shiyong_youhuiquanTask = new ListTask<MyTiXianZhuiHou>(activity) {
			
			@Override
			protected MyTiXianZhuiHou getDataFromTask(int page)
					throws WealthException, WealthParseException {
				WealthHttpApi wealthHttpApi = new WealthHttpApi("api.service.example/","");
				Wealth wealth = new Wealth(wealthHttpApi);
				try {
					// Sends the member id, token and the bonusid chosen in the dialog. Errors are
					// handled as in the list fetch: caught IO or JSON failures give null.
					return wealth.getMyYouHuiQuanYong(mAppApplication.getLoginUser().getMemberid(),
							mAppApplication.getLoginUser().getToken(),bonusid,SafeType);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return null;
			}
			
			@Override
			protected void resetData(MyTiXianZhuiHou result) {
				if(result != null){
					// Status codes 0, 1 and 2 all show the server's reason text. Any other status
					// shows nothing.
					if(result.getStatu() == 0){
						ZhaoCaiTools.ToastShow(context, result.getReason());
					}else if(result.getStatu() == 1){
						ZhaoCaiTools.ToastShow(context, result.getReason());
					}else if(result.getStatu() == 2){
						ZhaoCaiTools.ToastShow(context, result.getReason());
					}
				}else{
					Toast.makeText(context, "没有权限", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			protected void combineData(MyTiXianZhuiHou results) {
			}
			
			@Override
			protected void beforeReloadBegine(int method) {
				showLoading(null);
			}
			
			@Override
			protected void beforeReloadEnd(int method) {
				hideLoading();
			}
			
			@Override
			protected String getSharedPreferencesName() {
				return null;
			}
		};
	}
	
	
	private void initYouHuiQuanDelete(){
		delete_youhuiquanTask = new ListTask<MyTiXianZhuiHou>(activity) {
			
			@Override
			protected MyTiXianZhuiHou getDataFromTask(int page)
					throws WealthException, WealthParseException {
				WealthHttpApi wealthHttpApi = new WealthHttpApi("api.service.example/","");
				Wealth wealth = new Wealth(wealthHttpApi);
				try {
					// Same as the use request but calls the delete endpoint. The grid has already
					// dropped the item before this reply arrives.
					return wealth.getMyYouHuiQuanDelete(mAppApplication.getLoginUser().getMemberid(),
							mAppApplication.getLoginUser().getToken(),bonusid,SafeType);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return null;
			}
			
			@Override
			protected void resetData(MyTiXianZhuiHou result) {
				if(result != null){
					// Handled the same way as the use result: statuses 0 to 2 show the server's
					// reason and others are silent.
					if(result.getStatu() == 0){
						ZhaoCaiTools.ToastShow(context, result.getReason());
					}else if(result.getStatu() == 1){
						ZhaoCaiTools.ToastShow(context, result.getReason());
					}else if(result.getStatu() == 2){
						ZhaoCaiTools.ToastShow(context, result.getReason());
					}
				}else{
					Toast.makeText(context, "没有权限", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			protected void combineData(MyTiXianZhuiHou results) {
			}
			
			@Override
			protected void beforeReloadBegine(int method) {
				showLoading(null);
			}
			
			@Override
			protected void beforeReloadEnd(int method) {
				hideLoading();
			}
			
			@Override
			protected String getSharedPreferencesName() {
				return null;
			}
		};
	}
	
	
	/**
	 * Binds a coupon list to grid cells. The tab kind is fixed when the adapter is built, so a new
	 * adapter is needed whenever the tab changes.
	 */
	public class BankIdListAdapter extends BaseAdapter{
		
		
		private Context mContext;
		private Group<YouHuiQuan> listview;
		/**
		 * Separate from the activity's field of the same name; it keeps the kind given at
		 * construction.
		 */
		private int KindId; 
		
		
		public BankIdListAdapter(Context mContext,Group<YouHuiQuan> listview,int KindId){
			this.mContext=mContext;
			this.listview = listview;
			this.KindId = KindId;
		}

		@Override
		public int getCount() {
			return listview.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns no item, so callers read coupons from the activity's list by position, as
			// the click handlers do.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder=null;
			// Inflates a cell only when there is none to reuse and caches its text views in a
			// ViewHolder tag. Recycled cells skip the lookups.
			if (convertView==null) {
				convertView=LayoutInflater.from(mContext).inflate(R.layout.my_gridview_item, null);
				viewHolder=new ViewHolder();
				viewHolder.gridview_title = (TextView)convertView.findViewById(R.id.gridview_title);
				viewHolder.gridview_title_l = (TextView)convertView.findViewById(R.id.gridview_title_l);
				viewHolder.gridview_values_fu = (TextView)convertView.findViewById(R.id.gridview_values_fu);
				viewHolder.gridview_values = (TextView)convertView.findViewById(R.id.gridview_values);
				viewHolder.gridview_tiaojian = (TextView)convertView.findViewById(R.id.gridview_tiaojian);
				viewHolder.gridview_time = (TextView)convertView.findViewById(R.id.gridview_time);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder) convertView.getTag();
			}
			
			// Usable coupons get a red amount. Used and expired coupons get a grey title and
			// amount plus a stamp image chosen by kind. Kinds other than 0 to 2 get no title or
			// currency sign.
			if(KindId == 0){
				viewHolder.gridview_title.setText(listview.get(position).getTitle());
				viewHolder.gridview_values_fu.setTextColor(Color.parseColor("#FF3636"));
				viewHolder.gridview_values.setTextColor(Color.parseColor("#FF3636"));
				viewHolder.gridview_values_fu.setText("￥");
			}else if(KindId == 1){
				viewHolder.gridview_title.setText(listview.get(position).getTitle());
				viewHolder.gridview_title.setBackgroundColor(Color.parseColor("#B1B1B1"));
				viewHolder.gridview_values_fu.setTextColor(Color.parseColor("#B1B1B1"));
				viewHolder.gridview_values.setTextColor(Color.parseColor("#B1B1B1"));
				viewHolder.gridview_values_fu.setText("￥");
				viewHolder.gridview_title_l.setBackgroundResource(R.drawable.my_you_yishiyong);
			}else if(KindId == 2){
				viewHolder.gridview_title.setText(listview.get(position).getTitle());
				viewHolder.gridview_title.setBackgroundColor(Color.parseColor("#B1B1B1"));
				viewHolder.gridview_values_fu.setTextColor(Color.parseColor("#B1B1B1"));
				viewHolder.gridview_values.setTextColor(Color.parseColor("#B1B1B1"));
				viewHolder.gridview_values_fu.setText("￥");
				viewHolder.gridview_title_l.setBackgroundResource(R.drawable.my_you_yiguoqi);
			}
			
			viewHolder.gridview_values.setText(listview.get(position).getAccount());
			// Label and value are joined by a colon. For example, a condition title "Min spend"
			// with condition "100" shows "Min spend:100".
			viewHolder.gridview_tiaojian.setText(listview.get(position).getConditiontitle()+":"+listview.get(position).getCondition());
			// The expiry label and date are split over two lines by the newline after the colon.
			viewHolder.gridview_time.setText(listview.get(position).getExpdatetitle()+":\n"+listview.get(position).getExpdate());
			return convertView;
		}
		
		/**
		 * Holds one cell's six text views so getView can rebind a recycled cell without calling
		 * findViewById again.
		 */
		class ViewHolder{
			TextView gridview_title,gridview_title_l,gridview_values_fu,gridview_values,gridview_tiaojian,gridview_time;
		}
		
	}




}
