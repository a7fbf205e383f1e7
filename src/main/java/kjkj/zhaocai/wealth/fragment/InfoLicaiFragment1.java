package kjkj.zhaocai.wealth.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.library.page.PageIntent;
import com.android.library.page.PageSingle;

import java.io.IOException;

import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.asyntask.ListTask;
import kjkj.zhaocai.wealth.bean.Group;
import kjkj.zhaocai.wealth.bean.TodayInfo;
import kjkj.zhaocai.wealth.exception.WealthException;
import kjkj.zhaocai.wealth.exception.WealthParseException;
import kjkj.zhaocai.wealth.network.Wealth;
import kjkj.zhaocai.wealth.network.WealthHttpApi;
import kjkj.zhaocai.wealth.ui.AppApplication;
import kjkj.zhaocai.wealth.ui.insurance.InsuranceInfoActivity;
import kjkj.zhaocai.wealth.ui.purchase.MarketInformationActivity;
import kjkj.zhaocai.wealth.ui.purchase.PtoPInformationActivity;
import kjkj.zhaocai.wealth.ui.purchase.TeamInformationActivity;

import org.json.JSONException;

/**
 * 消息-理财资讯：登录用户的理财消息列表（TodayInfo 的 licainewslist），
 * 同时更新 TodayFragment1 上的数字。点一条消息打开对应产品的详情页。
 */
public class InfoLicaiFragment1 extends PageSingle implements
		AdapterView.OnItemClickListener {

	private TextView notice_tv;
	private ListView listview_licai;
	private LinearLayout include_listview;
	private LinearLayout nullstr;
	private AppApplication mApplication;
	private TodayFragment1 todayFragment1;
	private ListTask<TodayInfo> todayTask;
	private Group<TodayInfo> group;
	private LicaiAdapter adapter;
	private int licaiNum;
	private int accountNum;

	@Override
	public void onBuild(Bundle bundle) {
		mApplication = AppApplication.getInstance();
		todayFragment1 = (TodayFragment1) getParent();
		if (mApplication.getLoginUser() != null) {
			setContentView(R.layout.frgmt_info_licai);
			notice_tv = (TextView) findViewById(R.id.nullproduct);
			listview_licai = (ListView) findViewById(R.id.listview_licai);
			include_listview = (LinearLayout) findViewById(R.id.include_listview);
			nullstr = (LinearLayout) findViewById(R.id.nullstr);
			group = new Group<TodayInfo>();
			listview_licai.setOnItemClickListener(this);
		} else {
			setContentView(R.layout.infomyaccount_unlogin_frag);
			nullstr = (LinearLayout) findViewById(R.id.nullstr);
			notice_tv = (TextView) findViewById(R.id.user_name_tv);
			notice_tv.setText("亲，还没有登录哦!");
		}
	}

	@Override
	public void onFocus() {
		if (mApplication.getLoginUser() == null) {
			return;
		}
		if (mApplication.isNetworkConnected(activity)) {
			initTodayTask();
			todayTask.reloadList();
		} else {
			notice_tv.setText("请检查网络设置");
			nullstr.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		TodayInfo info = group.get(position);
		// 未读的消息点开后数字减一
		if (info.getStatus() == 0) {
			info.setStatus(1);
			licaiNum = licaiNum - 1;
			showCount();
			adapter.notifyDataSetChanged();
		}
		Class<? extends PageSingle> target = null;
		int kindid = info.getKindid();
		if (kindid == 0 || kindid == 4) {
			target = MarketInformationActivity.class;
		} else if (kindid == 1) {
			target = TeamInformationActivity.class;
		} else if (kindid == 3) {
			target = PtoPInformationActivity.class;
		} else if (kindid == 5) {
			target = InsuranceInfoActivity.class;
		}
		if (target == null) {
			Toast.makeText(activity, info.getIntroduction(), Toast.LENGTH_SHORT).show();
			return;
		}
		PageIntent pi = new PageIntent(this, target);
		pi.putExtra("productid", info.getDetailid());
		pi.putExtra("kindid", kindid);
		pi.setAnim(5, 17);
		start(pi);
	}

	/**
	 * 两个分类的数字和消息总数，0 时隐藏，超过 99 显示 99+。
	 */
	private void showCount() {
		setCount(todayFragment1.getToday_info_count_licai(), licaiNum);
		setCount(todayFragment1.getToday_info_count_account(), accountNum);
		setCount(todayFragment1.getMsg_count_tv(), licaiNum + accountNum);
	}

	private static void setCount(TextView view, int num) {
		if (view == null) {
			return;
		}
		if (num <= 0) {
			view.setVisibility(View.INVISIBLE);
		} else {
			view.setVisibility(View.VISIBLE);
			view.setText(num > 99 ? "99+" : String.valueOf(num));
		}
	}

	private void initTodayTask() {
		this.todayTask = new ListTask<TodayInfo>(activity) {

			@Override
			protected String getSharedPreferencesName() {
				return null;
			}

			@Override
			protected void beforeReloadBegine(int type) {
				showLoading(null);
			}

			@Override
			protected void beforeReloadEnd(int type) {
				hideLoading();
			}

			@Override
			protected TodayInfo getDataFromTask(int page)
					throws WealthException, WealthParseException {
				WealthHttpApi wealthHttpApi = new WealthHttpApi("api.example/", "");
				Wealth wealth = new Wealth(wealthHttpApi);
				try {
					AppApplication app = (AppApplication) getApplication();
					return wealth.getTodayInfo(app.getLoginUser().getMemberid(),
							app.getLoginUser().getToken(), 0);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void resetData(TodayInfo result) {
				if (result == null) {
					return;
				}
				licaiNum = result.getLicainewsshu();
				accountNum = result.getAccountchangeshu();
				showCount();
				group = result.getLicai_list();
				if (group == null) {
					group = new Group<TodayInfo>();
				}
				TodayFragment1.licaiList = group;
				if (group.size() == 0) {
					include_listview.setVisibility(View.GONE);
					notice_tv.setText("亲，暂无理财消息哦！");
					nullstr.setVisibility(View.VISIBLE);
				} else {
					include_listview.setVisibility(View.VISIBLE);
					nullstr.setVisibility(View.GONE);
					adapter = new LicaiAdapter();
					listview_licai.setAdapter(adapter);
				}
			}

			@Override
			protected void combineData(TodayInfo result) {
			}
		};
	}

	class LicaiAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return group.size();
		}

		@Override
		public TodayInfo getItem(int position) {
			return group.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(activity, R.layout.layout_today_item_licai, null);
				convertView.setTag(new ViewHolderLicai(convertView));
			}
			ViewHolderLicai holder = (ViewHolderLicai) convertView.getTag();
			TodayInfo info = group.get(position);
			holder.title.setText(info.getTitle());
			holder.introduction.setText(info.getIntroduction());
			holder.getpersent.setText(info.getGetpersent());
			holder.status.setVisibility(info.getStatus() == 0 ? View.VISIBLE : View.INVISIBLE);
			return convertView;
		}

		class ViewHolderLicai {
			TextView title;
			TextView introduction;
			TextView getpersent;
			ImageView status;

			ViewHolderLicai(View view) {
				title = (TextView) view.findViewById(R.id.title);
				introduction = (TextView) view.findViewById(R.id.introduction);
				getpersent = (TextView) view.findViewById(R.id.getpersent);
				status = (ImageView) view.findViewById(R.id.status);
			}
		}
	}
}
