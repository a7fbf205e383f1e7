/*
 * Shows the receipt for one operation. The operation id is read from the page extras at build
 * time. Each time the page gains focus, it either shows a no-network dialog or builds a fresh
 * ListTask and reloads it. That task fetches the receipt for the logged-in user. Its resetData
 * fills the header title and a status icon chosen by a numeric code, shows or hides the reminder
 * row, and hands the receipt's entries to HuiZhiDanAdapter. The adapter splits each entry's
 * content on the "$$//$$" marker into a title and a value.
 */
package kjkj.zhaocai.wealth.ui.myzhaocai;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.library.page.PageSingle;

import java.io.IOException;

import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.asyntask.ListTask;
import kjkj.zhaocai.wealth.bean.Group;
import kjkj.zhaocai.wealth.bean.HuiZhiDan;
import kjkj.zhaocai.wealth.exception.WealthException;
import kjkj.zhaocai.wealth.exception.WealthParseException;
import kjkj.zhaocai.wealth.network.Wealth;
import kjkj.zhaocai.wealth.network.WealthHttpApi;
import kjkj.zhaocai.wealth.ui.AppApplication;
import kjkj.zhaocai.wealth.widget.NetworkDetector;
import kjkj.zhaocai.wealth.widget.touziluntan.ScrollViewListView;

import org.json.JSONException;

/**
 * memo 回执单
 * **/
public class HuiZiDanActivity extends PageSingle implements OnClickListener {
	private AppApplication mAppApplication;
	private SharedPreferences mPrefs;
	private Dialog myDialog;
	private ImageView top_layout_back;//返回键
	private TextView top_layout_title;//标题
	private ListTask<HuiZhiDan> huizhidanTask;//显示回执单
	private ScrollViewListView huizhidan_listview;//显示回执单的列表
	/**
	 * Sent with every receipt request as the last argument; nothing in this class changes it from
	 * 1.
	 */
	private int SafeType =1;
	/**
	 * Filled from the extras in setListener and read by getDataFromTask, so it must be set before
	 * onFocus starts a load.
	 */
	private String CaoZuoId;
	private ImageView huizhi_values_image;//成功还是失败的图标
	private TextView huizhi_values;//成功还是失败的信息提示
	private ImageView huizhi_bank_shiji_message_image;//友情提醒图标
	private TextView huizhi_bank_shiji_message;//友情提醒信息
	@Override
	public void onBuild(Bundle savedInstanceState) {
		mPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
		mAppApplication = (AppApplication) this.getApplication();
		// The content view must be set before init, because init looks the views up in it;
		// setListener then needs top_layout_back from init.
		setContentView(R.layout.myzhaocai_huizhidanactivity1);
		init();
		setListener();
	}
	private void init() {
		/***********初始化控件**************/
		activity = activity;
		top_layout_back = (ImageView) findViewById(R.id.top_layout_back);
		top_layout_title = (TextView) findViewById(R.id.top_layout_title);
		huizhidan_listview = (ScrollViewListView) findViewById(R.id.huizhidan_listview);
		huizhi_values_image = (ImageView) findViewById(R.id.huizhi_values_image);
		huizhi_values = (TextView) findViewById(R.id.huizhi_values);
		huizhi_bank_shiji_message = (TextView) findViewById(R.id.huizhi_bank_shiji_message);
		huizhi_bank_shiji_message_image = (ImageView) findViewById(R.id.huizhi_bank_shiji_message_image);
		
		}
	private void setListener() {
		Bundle bundle = this.getExtras();
		// The extras bundle is expected to carry the operation id under "caozuoid"; a missing key
		// leaves CaoZuoId null and it is sent as such.
		CaoZuoId = bundle.getString("caozuoid");
		top_layout_back.setOnClickListener(this);
		}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back:
			this.close(17, 7);
			break;
		}
	}

	@Override
	public void onFocus() {
		// Runs on every focus, so an offline user gets a new dialog each time and an online user
		// gets a fresh reload each time.
		if (!NetworkDetector.detect(activity)) {
			myDialog = new Dialog(activity, R.style.app_Dialog);
			myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			myDialog.setContentView(R.layout.no_network_dialog);
			myDialog.setCanceledOnTouchOutside(false);
			myDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			((TextView) myDialog.findViewById(R.id.dialog_nonetwork_title)).setText("收藏");
			((TextView) myDialog.findViewById(R.id.dialog_nonetwork_message)).setText("网络异常，请检查网络设置");
			((Button) myDialog.findViewById(R.id.nonetwork_ok)).setText("确定");
			((Button) myDialog.findViewById(R.id.nonetwork_ok)).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							myDialog.dismiss();
						}
					});
			myDialog.show();
		} else {
			// The task is rebuilt before reloadList, so each reload reads the current CaoZuoId and
			// SafeType.
			initMyJiaoYiXiangXiCai();
			huizhidanTask.reloadList();
		}
	}
	
	private void initMyJiaoYiXiangXiCai() {
		huizhidanTask = new ListTask<HuiZhiDan>(activity) {
			
			@Override
			protected void combineData(HuiZhiDan newData) {

			}

			@Override
			protected void beforeReloadBegine(int reloadType) {
				// The loading indicator is shown when a reload begins and hidden in
				// beforeReloadEnd, so it brackets the fetch.
				HuiZiDanActivity.this.showLoading(null);
			}

			@Override
			protected void beforeReloadEnd(int reloadType) {
				HuiZiDanActivity.this.hideLoading();
			}

			@Override
			protected String getSharedPreferencesName() {
				return null;
			}

			@Override
			protected HuiZhiDan getDataFromTask(int start)
					throws WealthException, WealthParseException {
				WealthHttpApi api = new WealthHttpApi("service.example/","");
				Wealth wealth = new Wealth(api);
				try {
					return wealth.getHuiZhiDan(mAppApplication.getLoginUser().getMemberid(), 
								mAppApplication.getLoginUser().getToken(),
								CaoZuoId,
								SafeType);
				} catch (IOException e) {
					// IOException and JSONException are only printed, and null is returned;
					// resetData ignores null, so the page keeps what it showed before.
					// WealthException and WealthParseException propagate to ListTask.
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void resetData(HuiZhiDan newData) {
				if(newData!=null){
					top_layout_title.setText(newData.getMaintitle());
					huizhi_values.setText(newData.getTitle2());
					// Pic code 0 picks the check drawable, 1 the exclamation mark and 2 the cross;
					// any other code leaves the previous background in place.
					if(newData.getPic()==0){
						huizhi_values_image.setBackgroundResource(R.drawable.my_huizhi_dui);//对
					}else if(newData.getPic()==1){
						huizhi_values_image.setBackgroundResource(R.drawable.my_huizhi_tan);//惊叹号
					}else if(newData.getPic()==2){
						huizhi_values_image.setBackgroundResource(R.drawable.my_huizhi_cha);//叉
					}
					// An empty bottompic hides both the reminder icon and its text, and any other
					// value shows them; the reminder text itself is not set here.
					if(newData.getBottompic().equals("")){
						huizhi_bank_shiji_message_image.setVisibility(View.GONE);
						huizhi_bank_shiji_message.setVisibility(View.GONE);
					}else{
						huizhi_bank_shiji_message_image.setVisibility(View.VISIBLE);
						huizhi_bank_shiji_message.setVisibility(View.VISIBLE);
					}
					// A new adapter is installed on every successful reload, replacing the rows
					// from the previous one.
					huizhidan_listview.setAdapter(new HuiZhiDanAdapter(activity, newData.getResultData()));
				}
			}
		};
	}
	class HuiZhiDanAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Group<HuiZhiDan> resultData;

		public HuiZhiDanAdapter(Context context,Group<HuiZhiDan> resultData) {
			mInflater = LayoutInflater.from(context);
			this.resultData = resultData;
			}

		@Override
		public int getCount() {
			// Row count is the size of the receipt's result group; getItem and getItemId return
			// fixed values, and nothing in this class reads them.
			return resultData.size();
			}

		@Override
		public Object getItem(int position) {
			return null;
			}

		@Override
		public long getItemId(int id) {
			return 0;
			}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycles rows: a new row is inflated and its ViewHolder stored as the tag only when
			// no convertView is given, otherwise the stored holder is reused.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.my_huizhidan_listview_item, null);
				holder = new ViewHolder(); 
				holder.huizhi_listview_title = (TextView) convertView.findViewById(R.id.huizhi_listview_title);
				holder.huizhi_listview_values = (TextView) convertView.findViewById(R.id.huizhi_listview_values);
				// 将holder绑定到convertView
				convertView.setTag(holder);
				} 
			else {
				// 从convertView中获取holder
				holder = (ViewHolder) convertView.getTag();
		}
			/**获取$$//$$后的数据**/
			String name_temporary = resultData.get(position).getContent();
			// The value is everything after the last marker, whose length is 6. For
			// "Amount$$//$$100.00", lastIndexOf returns 6, so the value starts at 12 ("100.00")
			// and the title is characters 0 to 6 ("Amount"). An earlier marker stays in the title.
			String value = name_temporary.substring((name_temporary.lastIndexOf("$$//$$")+6), (name_temporary.length())); 
			/**获取$$//$$前的数据**/
			String title = name_temporary.substring(0, (name_temporary.lastIndexOf("$$//$$")));
			holder.huizhi_listview_title.setText(title);
			holder.huizhi_listview_values.setText(value);
	return convertView;
	
	}
}
	/**
	 * Holds the two text views of one list row, so getView can skip findViewById on recycled rows.
	 */
	class ViewHolder {
		private TextView huizhi_listview_title;//回执单名称
		private TextView huizhi_listview_values;//回执单说明
	}
	
}
