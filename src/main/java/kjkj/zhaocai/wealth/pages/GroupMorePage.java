/*
 * Shows the "my" page: a header with the user's photo, masked phone and name, plus entries that
 * open other pages. On build, and on any click that needs a login, checkIsLogin posts the stored
 * user id and token to the login-check endpoint. onIsLoginResult decodes the reply into a
 * LoginStatus, stores it on App and redraws the header through userStatusChanged. It then either
 * opens LoginPage or opens the page matching the click id. The App user data and login status are
 * read here and also replaced from outside, and onMessage redraws the header when those change.
 */
package kjkj.zhaocai.wealth.pages;

import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;

import kjkj.zhaocai.wealth.App;
import kjkj.zhaocai.wealth.LoginStatus;
import kjkj.zhaocai.wealth.PageIntent;
import kjkj.zhaocai.wealth.PageSingle;
import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.UserData;
import kjkj.zhaocai.wealth.dialog.LoadingDialog;
import kjkj.zhaocai.wealth.object.HttpRequest;
import kjkj.zhaocai.wealth.object.SafeEncode;
import kjkj.zhaocai.wealth.utils.ImagePool;
import kjkj.zhaocai.wealth.widget.CircleImage;

import org.json.JSONObject;

// 整站我的主页
public class GroupMorePage extends PageSingle {
	FrameLayout headFrame = null;
	CircleImage userPhoto = null;
	LinearLayout loginLayout = null;
	TextView userName = null;
	TextView userPhone = null;
	TextView noLogin = null;
	FrameLayout inviteFriends = null;
	FrameLayout safeCenter = null;
	FrameLayout safetySecurity = null;
	FrameLayout eventsList = null;
	FrameLayout settingFrame = null;
	ImageView loadImage=null;
	LoadingDialog loadDialog=null;
	/**
	 * Finds every view and wires the clicks. Header, invite and security entries go through the
	 * server login check with click ids 1 to 3. The guarantee entry and the settings entry open at
	 * once. The events entry chooses its page from the local user only.
	 */
	@Override
	public void onBuild() {
		super.onBuild();
		setContentView(R.layout.group_more_page);
		loadDialog=new LoadingDialog(this);
		
		headFrame = (FrameLayout) findViewById(R.id.headFrame);
		userPhoto = (CircleImage) findViewById(R.id.userPhoto);
		loginLayout = (LinearLayout) findViewById(R.id.loginLayout);
		userName = (TextView) findViewById(R.id.userName);
		userPhone = (TextView) findViewById(R.id.userPhone);
		noLogin = (TextView) findViewById(R.id.noLogin);
		inviteFriends = (FrameLayout) findViewById(R.id.inviteFriends);
		safeCenter = (FrameLayout) findViewById(R.id.safeCenter);
		safetySecurity = (FrameLayout) findViewById(R.id.safetySecurity);
		eventsList = (FrameLayout) findViewById(R.id.eventsList);
		settingFrame = (FrameLayout) findViewById(R.id.settingFrame);
		loadImage=(ImageView)findViewById(R.id.loadImage);
		
		
		headFrame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatService.onEvent(getApplicationContext(), "my_information", "pass", 1);
				checkIsLogin(1);
			}
		});
		
		inviteFriends.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatService.onEvent(getApplicationContext(), "my_invite", "pass", 1);
				checkIsLogin(2);
			}
		});
		
		safeCenter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatService.onEvent(getApplicationContext(), "my_security", "pass", 1);
				checkIsLogin(3);
			}
		});
		
		safetySecurity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatService.onEvent(getApplicationContext(), "my_baozhang", "pass", 1);
				PageIntent intent = new PageIntent(GroupMorePage.this,
						MoreSafetySecurity.class);
				startPagement(intent);
			}
		});
		
		eventsList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatService.onEvent(getApplicationContext(), "my_activitylist", "pass", 1);
				App app = ((App) getApplication());
				UserData user = app.getUserData();
				PageIntent intent = new PageIntent(GroupMorePage.this,
						user == null ? LoginPage.class : ExerciseListPage.class);
				startPagement(intent);
			}
		});
		
		settingFrame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatService.onEvent(getApplicationContext(), "my_set", "pass", 1);
				PageIntent intent = new PageIntent(GroupMorePage.this,
						MoreSetting.class);
				startPagement(intent);
			}
		});
		
		App app = (App) getApplication();
		
		// 有用户时去 cheakon 取他的登录状态：App 里缓存的可能是上一个用户的（退出时不清），刚注册的还没有
		if (app.getUserData() == null) {
			userStatusChanged();
		} else {
			checkIsLogin(0);
		}
	}
	
	/**
	 * Messages 1, 2 and 5 redraw the header from App state. Other messages are ignored.
	 */
	@Override
	public void onMessage(int message) {
		if (1 == message|| 5 == message|| 2 == message) {
			userStatusChanged();
		}
	}
	
	/**
	 * Rebuilds the header from the App user and its cached LoginStatus. It makes no network call,
	 * so it is cheap to run after each status change.
	 */
	private void userStatusChanged() {
	    App app = ((App) getApplication());
		UserData user = app.getUserData();
		LoginStatus loginStatus=app.getLoginStatus();
		if (user != null) {
			noLogin.setVisibility(View.GONE);
			loginLayout.setVisibility(View.VISIBLE);
			ImagePool.getInstance().displayCloudImage(userPhoto,
					user.getUserPicurl(), R.drawable.user_photo);
			
			String phone=user.getUserPhone();
			// Masks only 11-character phones: "13812345678" becomes "138" + "****" + "5678". Other
			// lengths are shown as they are.
			if(null!=phone && phone.length()==11){
				phone=phone.substring(0, 3)+"****"+phone.substring(7,11);
			}
			
			userPhone.setText(phone);
			// With no ID card stored on the user, the server flag decides. A null status or flag 0
			// shows "未认证", and flag 1 shows the name. Any other value leaves the previous text in
			// place.
			if (TextUtils.isEmpty(user.getUserIdCard())) {
				if(loginStatus==null || loginStatus.getIdcardornot()==0){
					userName.setText("未认证");
				}else if(loginStatus.getIdcardornot()==1){
					userName.setText(user.getUserName());
				}
			} else {
				userName.setText(user.getUserName());
			}
		} else {
			noLogin.setVisibility(View.VISIBLE);
			loginLayout.setVisibility(View.GONE);
			
			// The empty URL makes the photo fall back to the default user_photo drawable.
			ImagePool.getInstance().displayCloudImage(userPhoto,
					"", R.drawable.user_photo);
		}
	}
	
	
	/**
	 * Click id 0 is the silent check run from onBuild, shown with the inline spinner. Any other id
	 * blocks with the dialog. onIsLoginResult must hide the same indicator, so it branches on the
	 * id the same way.
	 */
	private void checkIsLogin(final int clickId) {
		if(clickId==0){
		  AnimationDrawable mask=(AnimationDrawable)getResources().getDrawable(R.drawable.ic_loading);
		  loadImage.setVisibility(View.VISIBLE);
		  loadImage.setImageDrawable(mask);
		  mask.start();
		}else{
		   loadDialog.show();
		}
		JSONObject json = new JSONObject();
		App app = ((App) getApplication());
		UserData user = app.getUserData();
		try {
			// With no user, empty strings are sent. The server reply then drives the outcome, so
			// clicks still reach the login page when loginornot is 0.
			json.put("userid",user == null ? "" : user.getUserId());
			json.put("token",user == null ? "" : user.getUserToken());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		HttpRequest.getInstance().executePost(
				true,
				"https://app.example/xinbanceshibaofu/cheakon.php",
				json,new HttpRequest.ResultListener() {
					@Override
					public void onRightResult(String response) {
						onIsLoginResult(response,clickId);
					}
					@Override
					public void onErrorResult(String errorMsg) {
						// Failure passes a null response, which makes parsing throw and turns into
						// the network-failure toast.
						onIsLoginResult(null,clickId);
					}
		});
	}
	/**
	 * Receives the reply of checkIsLogin, or null on a network error.
	 */
	public void onIsLoginResult(String response,int clickId){
		if(clickId==0){
			loadImage.setVisibility(View.GONE);
			loadImage.setImageDrawable(null);
		}else{
			loadDialog.hide();
		}
		LoginStatus loginStatus=null;
		String message="";
		// Every field must be present, or a JSON exception falls to the catch. A partial reply
		// therefore never produces a LoginStatus.
		try{
			JSONObject json=new JSONObject(response);
			String safejson=json.getString("safejson");
			safejson=SafeEncode.decodeZhaocai(safejson);
			JSONObject json1=new JSONObject(safejson);
			int loginornot=json1.getInt("loginornot");
			int phoneornot=json1.getInt("phoneornot");
			int safecodeornot=json1.getInt("safecodeornot");
			int idcardornot=json1.getInt("idcardornot");
			int haverightornot=json1.getInt("haverightornot");
			double balancemyzhaocai=json1.getDouble("balancemyzhaocai");
			int balancebank=json1.getInt("balancebank");
			loginStatus=new LoginStatus(loginornot,phoneornot,safecodeornot,idcardornot,haverightornot,balancemyzhaocai,balancebank);
		}catch(Exception e){
			e.printStackTrace();
			// A null response means the request failed, so the network message is picked. A
			// non-null one means its content could not be parsed, so the JSON message is picked.
			message=this.getResources().getString(response==null?R.string.network_falied:R.string.json_falied);
		}
		if(null!=loginStatus){
			App app = ((App) getApplication());
			app.setLoginStatus(loginStatus);
			userStatusChanged();
			// A logged-out reply from the silent check (id 0) only redraws the header. A user
			// click clears the token and is sent to LoginPage.
			if (loginStatus.getLoginornot() == 0 && clickId != 0) {
				app.setUserToken(null);
				PageIntent intent = new PageIntent(this, LoginPage.class);
				startPagement(intent);
				return;
			}
			// Ids 1, 2 and 3 open the profile, invite and security-center pages. Id 0 opens
			// nothing.
			if(loginStatus.getLoginornot()==1){
				if(clickId==1){
					PageIntent intent = new PageIntent(this,MoreUserlData.class);
					startPagement(intent);
				}else if(clickId==2){
					PageIntent intent = new PageIntent(this,InviteFriendPage.class);
					startPagement(intent);
				}else if(clickId==3){
					PageIntent intent = new PageIntent(this,MoreSecurityCenter.class);
					startPagement(intent);
				}
			}
		}else{
			doToast(message);
		}
	}
	 @Override
	 public void onFocus() {
	    	super.onFocus();
	    	StatService.onResume(this);
	 }
	 
	 @Override
	 public void  onPause(){
	    	super.onPause();
	    	StatService.onPause(this);
	 }
}
