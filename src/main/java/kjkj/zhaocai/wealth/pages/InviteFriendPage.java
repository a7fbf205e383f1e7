/*
 * Shows the signed-in user's invite code, total reward amount and a paged list of invited friends,
 * with buttons to open the reward rules, copy the code and share an invitation. getInviteData
 * posts a page request and remembers the requested page in load_page, and onDataResult decodes the
 * reply, fills datalist and refreshes the views. Both run under syncObjec, and each reply carries
 * the page number it was requested for, so a reply to an outdated request is dropped. The first
 * page also supplies the invite code, the amount and the rules URL; later pages only append rows.
 */
package kjkj.zhaocai.wealth.pages;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.List;

import kjkj.zhaocai.wealth.App;
import kjkj.zhaocai.wealth.PageIntent;
import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.UserData;
import kjkj.zhaocai.wealth.object.HttpRequest;
import kjkj.zhaocai.wealth.object.HttpSubtask;
import kjkj.zhaocai.wealth.object.SafeEncode;
import kjkj.zhaocai.wealth.utils.JSONUtils;
import kjkj.zhaocai.wealth.widget.FreshLayout;
import kjkj.zhaocai.wealth.widget.GapText;

import org.json.JSONArray;
import org.json.JSONObject;

public class InviteFriendPage extends PageUMSingle {
	
	TextView appImage=null;
	TextView moneyText=null;
	GapText inviteEdit=null;
	Button copyBtt=null;
	FreshLayout freshLayout=null;
	ListView listView=null;
	TextView nullText=null;
	Button inviteBttn=null;
	ImageView loadImage=null;
	
	/**
	 * Lock shared by the request start and both response callbacks, so load_page, mRequest and
	 * datalist are not changed while a reply is being applied.
	 */
	Object syncObjec=null;
	
	class InviteObject{
		int id;
		String name;
		String phone;
		String title;
		String remark;
		public InviteObject(int _id,String _name,String _phone,String _title,String _remark){
			id=_id;name=_name;phone=_phone;title=_title;remark=_remark;
		}
	}
	
	/**
	 * The same list instance is handed to InviteAdapter, so clearing and appending here changes
	 * what the list shows once the adapter is notified.
	 */
	List<InviteObject> datalist=null;
	
	/**
	 * Compared with a reply's page number to tell a first-page load, which resets the list and
	 * header fields, from a get-more.
	 */
	final int PAGE_FROM=1;//起始页码
	/**
	 * A page with fewer rows than this is taken as the last one.
	 */
	final int PAGE_SIZE=5;//每页的资讯条数
	/**
	 * Advanced only after a successful reply; a get-more requests curr_page+1.
	 */
	int curr_page=0;//当前的页码
	/**
	 * Page of the newest request; replies for any other page are ignored.
	 */
	int load_page=0;
	
	HttpSubtask mRequest=null;
	InviteAdapter mAdapter=null;
	
	String rules_url="";
	String invite_code="";
	
	@Override
	public void onBuild() {
		super.onBuild();
		setContentView(R.layout.invite_friend_page);
		syncObjec=new Object();
		datalist=new ArrayList<InviteObject>();
		
		ImageView appBack=(ImageView)findViewById(R.id.appBack);
		appBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		
		appImage=(TextView)findViewById(R.id.appImage);
		moneyText=(TextView)findViewById(R.id.moneyText);
		inviteEdit=(GapText)findViewById(R.id.inviteEdit);
		// Blocks keyboard input, so the code can only be shown and copied with copyBtt.
		inviteEdit.setInputType(InputType.TYPE_NULL);
		copyBtt=(Button)findViewById(R.id.copyBtt);
		freshLayout=(FreshLayout)findViewById(R.id.freshLayout);
		listView=(ListView)findViewById(R.id.listView);
		inviteBttn=(Button)findViewById(R.id.inviteBttn);
		loadImage=(ImageView)findViewById(R.id.loadImage);
		nullText=(TextView)findViewById(R.id.nullText);
		
		appImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				StatService.onEvent(getApplicationContext(), "my_invite_rule", "pass", 1);
				// rules_url stays empty until the first page has loaded, so the click does nothing
				// before that.
				if(rules_url.equals("")||rules_url==null){
					return;
				}
				PageIntent intent=new PageIntent(InviteFriendPage.this, WebViewPage.class);
				Bundle bundle=new Bundle();
				bundle.putString("title", "奖励规则");
				bundle.putString("url", rules_url);
				bundle.putBoolean("isShare", false);
				intent.setExtras(bundle);
				startPagement(intent);
			}
		});
		
		copyBtt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				StatService.onEvent(getApplicationContext(), "my_invite_copy", "pass", 1);
				ClipboardManager copy = (ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);  
				copy.setText(invite_code);
			}
		});
		
		freshLayout.setRefreshOrLoadListener(new FreshLayout.RefreshOrLoadListener() {
			@Override
			public void onRefresh() {
				getInviteData(true);
			}
			@Override
			public void onGetmore() {
				getInviteData(false);
			}
		});
		
		inviteBttn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatService.onEvent(getApplicationContext(), "my_invite_invitebutton", "pass", 1);
				App mApp=(App)getApplication();
				UserData obj=mApp.getUserData();
				// Sharing needs a signed-in user; otherwise the login page is opened.
				if(obj!=null){
					UMSharedInterface(200, 0, false);
				}else{
					PageIntent intent=new PageIntent(InviteFriendPage.this, LoginPage.class);
					startPagement(intent);
				}
			}
		});
		// Initial load of page 1, with the loading animation.
		getInviteData(true);
	}
	
	private void getInviteData(boolean firsty){
		// Hidden up front; onDataResult shows it again only when a successful reply leaves the
		// list empty.
		nullText.setVisibility(View.GONE);
		synchronized (syncObjec) {
			// Only a refresh shows the full-page loading animation; a get-more relies on the
			// refresh layout's own indicator.
			if(firsty){
				Drawable imageDraw=getResources().getDrawable(R.drawable.ui_loading);
				AnimationDrawable animationDraw=(AnimationDrawable)imageDraw;
				loadImage.setImageDrawable(animationDraw);
				loadImage.setVisibility(View.VISIBLE);
				animationDraw.start();
			}
			// Cancels any request still in flight so only one is pending; a reply that still
			// arrives is caught by the page check in onDataResult.
			if(mRequest!=null){mRequest.cancle();}
			// Example: with curr_page=2, a get-more asks for page 3, while a refresh always asks
			// for page 1.
			load_page=firsty?1:curr_page+1;
			JSONObject obj=new JSONObject();
			App mApp=(App)getApplication();
			UserData user=mApp.getUserData();
			try{
				obj.put("userid", user.getUserId());
				obj.put("token", user.getUserToken());
				obj.put("pageno", load_page);
			}catch(Exception e){
				e.printStackTrace();
			}
			// Captured per request so each callback reports which page it belonged to.
			final int taskid=load_page;
			mRequest=HttpRequest.getInstance().executePost(true, "https://zc-server.example//index.php?m=Newthirdtwo&a=inviteFriends", obj, new HttpRequest.ResultListener() {
				@Override
				public void onRightResult(String resultString) {
					synchronized (syncObjec) {
						onDataResult(resultString, taskid);
					}
				}
				@Override
				public void onErrorResult(String error) {
					synchronized (syncObjec) {
						onDataResult(null, taskid);
					}
				}
			});
		}
	}
	
	private void onDataResult(String resultString,int taskid){
		loadImage.setImageDrawable(null);
		loadImage.setVisibility(View.GONE);
		
		// Example: a get-more for page 3 is pending when the user refreshes, setting load_page to
		// 1; the late page-3 reply returns here after hiding the loader.
		if(taskid!=load_page){return;}
		int state=-1;
		String message="";
		float money=0;
		int dataLength=0;
		try{
			JSONObject json=new JSONObject(resultString);
			String safejson=json.getString("safejson");
			safejson=SafeEncode.decodeZhaocai(safejson);
			json=new JSONObject(safejson);
			state=JSONUtils.getJSONInt(json, "error_code");
			message=JSONUtils.getJSONString(json, "message");
			if(state==0){
				// Page 1 replaces the whole list and reads the header fields that only the first
				// page carries.
				if(taskid==PAGE_FROM){
					datalist.clear();
					invite_code=JSONUtils.getJSONString(json, "invite_code");
					money=JSONUtils.getJSONFloat(json, "total_amount");
					rules_url=JSONUtils.getJSONString(json, "rules_url");
				}
				String array=JSONUtils.getJSONArrayText(json, "datalist");
				JSONArray jArray=new JSONArray(array);
				dataLength=jArray.length();
				for(int i=0;i<dataLength;i++){
					JSONObject obj=jArray.getJSONObject(i);
					int id=JSONUtils.getJSONInt(obj, "id");
					String name=JSONUtils.getJSONString(obj, "name");
					String phone=JSONUtils.getJSONString(obj, "phone");
					String title=JSONUtils.getJSONString(obj, "title");
					String remark=JSONUtils.getJSONString(obj, "remark");
					datalist.add(new InviteObject(id, name, phone, title, remark));
				}
			}
		}catch(Exception e){
			// Picks the network message when no body arrived, and the parse message otherwise.
			message=resultString==null?getResources().getString(R.string.network_falied):
				getResources().getString(R.string.json_falied);
			e.printStackTrace();
		}
		// Both notices are sent because the layout may be waiting on either a refresh or a
		// get-more.
		freshLayout.noticeRefreshDone(state==0);
		freshLayout.noticeGetmoreDone(state==0);
		// Example: a page of 3 rows marks all data loaded; a full page of 5 keeps get-more
		// enabled.
		freshLayout.noticeDataAllLoad(state==0&&dataLength<PAGE_SIZE);
		if(state==0){
			if(taskid==PAGE_FROM){
				// The amount is only read from page 1, so later pages leave the shown value
				// untouched.
				moneyText.setText(money+"");
			}
			inviteEdit.setText(invite_code);
			if(mAdapter==null){
				mAdapter=new InviteAdapter(getLayoutInflater(), datalist);
				listView.setAdapter(mAdapter);
			}else{
				mAdapter.updateData(datalist);
			}
			// The empty notice shows only when a successful reply leaves no rows at all.
			nullText.setVisibility((datalist.size()>0)?View.GONE:View.VISIBLE);
			nullText.setText("暂无邀请记录");
			curr_page=load_page;
		}else if(state==2){
			App mApp=(App)getApplication();
			mApp.setUserToken(null);
		}else{
			doToast(message);
		}
	}
	
	/**
	 * Binds InviteObject rows to item_invite_friend views.
	 */
	class InviteAdapter extends BaseAdapter{
		LayoutInflater inflater=null;
		List<InviteObject> datalist=null;
		public InviteAdapter(LayoutInflater inf,List<InviteObject> _list){
			inflater=inf;datalist=_list;
		}
		public void updateData(List<InviteObject> _list){
			datalist=_list;
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			return datalist.size();
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int i, View view, ViewGroup arg2) {
			// Reuses a recycled row view when the list supplies one, inflating only when none is
			// given.
			if(view==null){
				view=inflater.inflate(R.layout.item_invite_friend, null);
			}
			final TextView nameText=(TextView)view.findViewById(R.id.nameText);
			final TextView phoneText=(TextView)view.findViewById(R.id.phoneText);
			final TextView titleText=(TextView)view.findViewById(R.id.titleText);
			final TextView remarkText=(TextView)view.findViewById(R.id.remarkText);
			InviteObject object=datalist.get(i);
			nameText.setText(object.name);
			phoneText.setText(object.phone);
			titleText.setText(object.title);
			remarkText.setText(object.remark);
			return view;
		}
		
	}
}
