/*
 * Shows a pull-to-refresh, paged list of a product's subscribing members, with the data source
 * chosen by kindid. A kindid of 1 loads through getTeamMemberInfo and 3 through getP2PMemberInfo;
 * any other value loads nothing. Each request builds a ListTask whose getDataFromTask calls the
 * API with productid, the member id (empty when nobody is logged in), the task code, a page size
 * of 30 and SAFETYPE. resetData replaces the shared group, attaches two header views and sets a
 * new adapter. combineData then appends later pages to that same group. Pull and load-more
 * gestures are routed by kindid to the matching task.
 */
package kjkj.zhaocai.wealth.ui.purchase;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.library.page.PageSingle;

import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.adapter.TeamPurchaseMemberAdapter;
import kjkj.zhaocai.wealth.asyntask.ListTask;
import kjkj.zhaocai.wealth.bean.Group;
import kjkj.zhaocai.wealth.bean.TeamMember;
import kjkj.zhaocai.wealth.bean.User;
import kjkj.zhaocai.wealth.exception.WealthException;
import kjkj.zhaocai.wealth.exception.WealthParseException;
import kjkj.zhaocai.wealth.network.Wealth;
import kjkj.zhaocai.wealth.network.WealthHttpApi;
import kjkj.zhaocai.wealth.ui.AppApplication;
import kjkj.zhaocai.wealth.widget.refreshAndload.PullToRefreshLayout;
import kjkj.zhaocai.wealth.widget.refreshAndload.PullableListView;

/**
 * @description 成员列表
 */
@SuppressLint("InflateParams")
public class TeamPurchaseMemberActivity extends PageSingle implements View.OnClickListener{
	private AppApplication mApplication;
	private SharedPreferences sp;
	private ImageView top_layout_back;
	private TextView top_layout_title;
	private ListTask<TeamMember> teammemberTask;
	/**
	 * Shared by both task kinds: resetData replaces it and combineData appends to it, so the
	 * adapter and the list always point at the same instance.
	 */
	private Group<TeamMember> group;
	private TeamPurchaseMemberAdapter adapter;
	private PullableListView listview_member;
	private PullToRefreshLayout pullToRefreshLayout;
	private TeamMemberFreshListener teamfreshlistener; 
	private LinearLayout nullstr;
	/**
	 * Header views are inflated once in initView and reused across reloads.
	 */
	View biaotiView;
	View infoView;
	RelativeLayout pro_name_rr;
	TextView proname;
	RelativeLayout info;
	LayoutInflater layoutInflater;
	private int kindid;
	private String productid,productname;
	private TextView nonetwork;
	/**
	 * Passed as the last argument of every member query; nothing in this class changes it from 0.
	 */
	private int SAFETYPE=0;
	private TeamPurchaseMemberAdapter p2padapter;
	private ListTask<TeamMember> p2pmemberTask;
	@Override
	public void onBuild(Bundle preBundle) {
		sp=PreferenceManager.getDefaultSharedPreferences(activity);
		mApplication=(AppApplication) getApplication();
		setContentView(R.layout.activity_team_purchase_member);
		nullstr=(LinearLayout)findViewById(R.id.nullstr);
		nonetwork=(TextView)findViewById(R.id.nonetwork);
		kindid=preBundle.getInt("kindid", 0);
		productid=preBundle.getString("productid");
		productname=preBundle.getString("productname");
		initView();
		setListener();
	}
	public void initView() {
		top_layout_title=(TextView)findViewById(R.id.top_layout_title);
		top_layout_title.setText("申购成员列表");
		top_layout_back=(ImageView)findViewById(R.id.top_layout_back);//返回上层页面
		listview_member=(PullableListView)findViewById(R.id.listview_member);
		pullToRefreshLayout=(PullToRefreshLayout)findViewById(R.id.refresh_view);
		teamfreshlistener=new TeamMemberFreshListener();
		pullToRefreshLayout.setOnRefreshListener(teamfreshlistener);
		group=new Group<TeamMember>();
		layoutInflater=activity.getLayoutInflater();
		// Inflated without a parent; the class-level SuppressLint covers the lint warning this
		// raises.
		biaotiView=layoutInflater.inflate(R.layout.layout_item_member_biaoti, null);
		proname=(TextView)biaotiView.findViewById(R.id.pro_name);
		pro_name_rr=(RelativeLayout)biaotiView.findViewById(R.id.pro_name_rr);
		proname.setText(productname);
		// Kind 1 gets a gray header background and kind 3 white; other kinds keep the layout's
		// default.
		if(kindid==1){
			pro_name_rr.setBackgroundColor(activity.getResources().getColor(R.color.myzhaocai_gray_item));
		}else if(kindid==3){
			pro_name_rr.setBackgroundColor(activity.getResources().getColor(R.color.white));
		}
		infoView=layoutInflater.inflate(R.layout.layout_item_member_info, null);
		info=(RelativeLayout)infoView.findViewById(R.id.info);
		if(kindid==1){
			info.setBackgroundColor(activity.getResources().getColor(R.color.myzhaocai_gray_item));
		}else if(kindid==3){
			info.setBackgroundColor(activity.getResources().getColor(R.color.white));
		}
	}

	public void setListener() {
		top_layout_back.setOnClickListener(this);
	}


	@Override
	public void onFocus() {
		switch(kindid){
			case 1:
				requesTeamMemtData();
			break;
			case 3:
				requestP2PMemData();
			break;
		}
	}
	
	private void requestP2PMemData() {
		// When offline, the empty view shows a network message and the list is hidden; no task is
		// created in that case.
		if(mApplication.isNetworkConnected(activity)){
			initp2pMemberTask();
			p2pmemberTask.reloadList();
		}else{
			nonetwork.setText("请检查网络设置");
			nonetwork.setVisibility(View.VISIBLE);
			nullstr.setVisibility(View.VISIBLE);
			pullToRefreshLayout.setVisibility(View.GONE);
		}
	}
	private void initp2pMemberTask() {
		p2pmemberTask=new ListTask<TeamMember>(activity) {
			@Override
			protected void beforeReloadBegine(int what) {
				TeamPurchaseMemberActivity.this.showLoading(null);
			}
			@Override
			protected void beforeReloadEnd(int what) {
				TeamPurchaseMemberActivity.this.hideLoading();
			}

			@Override
			protected void combineData(TeamMember result) {
				if(result!=null){
						TeamMember temp=result;
						Group<TeamMember> temp_group=new Group<TeamMember>();
						temp_group=temp.getResultData();
						for(int i=0;i<temp_group.size();i++){
							group.add(temp_group.get(i));
						}
						p2padapter.setGroup(group);
						p2padapter.notifyDataSetChanged();
				}
			}

			@Override
			protected void resetData(TeamMember result) {
				if(result!=null){
					group=result.getResultData();
					// An empty first page hides the list and shows the empty view instead of
					// setting an adapter.
					if(group.size()==0){
						nullstr.setVisibility(View.VISIBLE);
						pullToRefreshLayout.setVisibility(View.GONE);
					}else{
						listview_member.removeHeaderView(biaotiView);
						listview_member.removeHeaderView(infoView);
						listview_member.addHeaderView(biaotiView);
						listview_member.addHeaderView(infoView);
						p2padapter=new TeamPurchaseMemberAdapter(activity, group);
						listview_member.setAdapter(p2padapter);
					}
				}else{
					nullstr.setVisibility(View.VISIBLE);
					pullToRefreshLayout.setVisibility(View.GONE);
				}
			}

			@Override
			protected String getSharedPreferencesName() {
				return null;
			}

			@Override
			protected TeamMember getDataFromTask(int taskCode) throws WealthException,WealthParseException {
				WealthHttpApi wealthApi=new WealthHttpApi("api.example/","");
				Wealth wealth=new Wealth(wealthApi);
				TeamMember member=null;
				try {
					AppApplication mApplication=(AppApplication) TeamPurchaseMemberActivity.this.getApplication();
					User loginUser=mApplication.getLoginUser();
					if(loginUser!=null){
						member=wealth.getP2PMemberInfo(productid,loginUser.getMemberid(),taskCode, 30, SAFETYPE);
					}else{
						member=wealth.getP2PMemberInfo(productid,"",taskCode, 30, SAFETYPE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return member;
			}
		};
	}
	private void requesTeamMemtData() {
		if(mApplication.isNetworkConnected(activity)){
			initTeamMemberTask();
			teammemberTask.reloadList();
		}else{
			nonetwork.setText("请检查网络设置");
			nonetwork.setVisibility(View.VISIBLE);
			nullstr.setVisibility(View.VISIBLE);
			pullToRefreshLayout.setVisibility(View.GONE);
		}
	}
	/**加载团队申购的成员列表**/
	private void initTeamMemberTask() {
		teammemberTask=new ListTask<TeamMember>(activity) {
			@Override
			protected void beforeReloadBegine(int what) {
				TeamPurchaseMemberActivity.this.showLoading(null);
			}
			@Override
			protected void beforeReloadEnd(int what) {
				TeamPurchaseMemberActivity.this.hideLoading();
			}

			@Override
			protected void combineData(TeamMember result) {
				if(result!=null){
						TeamMember temp=result;
						Group<TeamMember> temp_group=new Group<TeamMember>();
						temp_group=temp.getResultData();
						for(int i=0;i<temp_group.size();i++){
							group.add(temp_group.get(i));
						}
						adapter.setGroup(group);
						adapter.notifyDataSetChanged();
					}
			}

			@Override
			protected void resetData(TeamMember result) {
				if(result!=null){
					group=result.getResultData();
					if(group.size()==0){
						nullstr.setVisibility(View.VISIBLE);
						pullToRefreshLayout.setVisibility(View.GONE);
					}else{
						listview_member.removeHeaderView(biaotiView);
						listview_member.removeHeaderView(infoView);
						listview_member.addHeaderView(biaotiView);
						listview_member.addHeaderView(infoView);
						adapter=new TeamPurchaseMemberAdapter(activity, group);
						listview_member.setAdapter(adapter);
					}
				}else{
					nullstr.setVisibility(View.VISIBLE);
					pullToRefreshLayout.setVisibility(View.GONE);
				}
			}

			@Override
			protected String getSharedPreferencesName() {
				return null;
			}

			@Override
			protected TeamMember getDataFromTask(int taskCode) throws WealthException,WealthParseException {
				WealthHttpApi wealthApi=new WealthHttpApi("api.example/","");
				Wealth wealth=new Wealth(wealthApi);
				TeamMember member=null;
				try {
					AppApplication mApplication=(AppApplication) TeamPurchaseMemberActivity.this.getApplication();
					User loginUser=mApplication.getLoginUser();
					if(loginUser!=null){
						member=wealth.getTeamMemberInfo(productid,loginUser.getMemberid(),taskCode, 30, SAFETYPE);
					}else{
						member=wealth.getTeamMemberInfo(productid,"",taskCode, 30, SAFETYPE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return member;
			}
		};
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.top_layout_back:
				close(17, 7);
				break;
		}
	}
	/**
	 * refreshFinish(0) is called as soon as reloadList or loadMore returns, for every kindid,
	 * including kinds that start no task.
	 */
	class TeamMemberFreshListener implements PullToRefreshLayout.OnRefreshListener{
		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			switch(kindid){
				case 1:
					teammemberTask.reloadList();
				break;
				case 3:
					p2pmemberTask.reloadList();
				break;
			}
			pullToRefreshLayout.refreshFinish(0);
		}
		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			switch(kindid){
				case 1:
					teammemberTask.loadMore();
				break;
				case 3:
					p2pmemberTask.loadMore();
				break;
			}
			pullToRefreshLayout.refreshFinish(0);
		}
	}
	/**
	 * Fields for the title header's product name and its container.
	 */
	class ViewHolderBiaoti{
		public TextView pro_name;
		public RelativeLayout pro_name_rr;
	}
	/**
	 * Field for the info header's container.
	 */
	class ViewHolderInfo{
		public RelativeLayout info;
	}
}
