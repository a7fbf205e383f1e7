/*
 * Signs the user in with a phone number and password, and stores the returned profile and token in
 * the App. The "isHome" extra read at build time decides whether the back button is hidden and
 * which main tab is told to change after login. startLogin validates nothing itself: the login
 * button handler checks the input first, then startLogin posts it, and onLoginResult decodes the
 * reply. On success the page returns a result with "login" true and closes; on failure it clears
 * the stored password and shows the server's or a local error message. When the register page it
 * opens reports back with "close", this page closes too.
 */
package kjkj.zhaocai.wealth.pages;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import kjkj.zhaocai.wealth.App;
import kjkj.zhaocai.wealth.PageIntent;
import kjkj.zhaocai.wealth.PageSingle;
import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.UserData;
import kjkj.zhaocai.wealth.dialog.LoadingDialog;
import kjkj.zhaocai.wealth.object.HttpRequest;
import kjkj.zhaocai.wealth.object.SafeEncode;
import kjkj.zhaocai.wealth.utils.JSONUtils;
import kjkj.zhaocai.wealth.utils.RegHelper;

import org.json.JSONObject;

public class LoginPage extends PageSingle{

	EditText phoneEdit=null;
	EditText passwordEdit=null;
	LoadingDialog loadDialog=null;
	
	/**
	 * Request code for the register page, matched again in onPagementResult.
	 */
	private static final int USER_REGISTER=1;
	
	private int mainIndex=-1;//跳转来源，取自 "isHome"，=-1表示没有传入
	
	@Override
	public void onBuild() {
		super.onBuild();
		setContentView(R.layout.login_page);
		
		loadDialog=new LoadingDialog(this);
		ImageView appBack=(ImageView)findViewById(R.id.appBack);
		Bundle bundle=getExtras();
		if(bundle!=null){
			// Bundle.getInt returns 0 when "isHome" is absent, so any extras without that key take
			// the branch that clears the login data.
			mainIndex=bundle.getInt("isHome");
			if(mainIndex==2){
				//不显示返回键
				appBack.setVisibility(mainIndex==2?View.GONE:View.VISIBLE);
			}else if(mainIndex==3){
				//不显示返回键
				appBack.setVisibility(mainIndex==3?View.GONE:View.VISIBLE);
			}else if(mainIndex==0){
				((App)getApplication()).setUserToken(null);//清除登录数据
			}
		}
		
		appBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		phoneEdit=(EditText)findViewById(R.id.phoneEdit);
		App mApp=(App)getApplication();
		// Prefills the phone number saved by the last login attempt.
		phoneEdit.setText((mApp.getLoginID()==null)?"":mApp.getLoginID());
		passwordEdit=(EditText)findViewById(R.id.passwordEdit);
		Button loginBttn=(Button)findViewById(R.id.loginBttn);
		TextView forgetText=(TextView)findViewById(R.id.forgetText);
		TextView registerText=(TextView)findViewById(R.id.registerText);
		loginBttn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String username=phoneEdit.getText().toString();
				String password=passwordEdit.getText().toString();
				// Checks run in order and only the first failure is shown: empty phone, bad phone
				// format, empty password, then password length.
				if(username.equals("")){
					doToast("请输入手机号");
				}else if(!RegHelper.isMobileNO(username)){
					doToast("手机号格式不正确");
				}else if(password.equals("")){
					doToast("请输入密码");
				}else if(password.length()<6||password.length()>16){
					doToast("密码是6-16位");
				}else{
					//发起登陆
					startLogin(username, password);
				}
			}
		});
		forgetText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PageIntent intent=new PageIntent(LoginPage.this,ForgetPasswordPage.class);
				startPagement(intent);
			}
		});
		registerText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PageIntent intent=new PageIntent(LoginPage.this,RegisterPage.class);
				startPagementForResult(intent, USER_REGISTER);
			}
		});
	}
	
	private void startLogin(String username,String password){
		loadDialog.show();
		JSONObject obj=new JSONObject();
		App mApp=(App)getApplication();
		// Saved before the request is sent; onLoginResult clears the password again if the login
		// fails.
		mApp.setLoginID(username);
		mApp.setLoginPassword(password);
		try{
			obj.put("membername", username);
			obj.put("password", password);
			obj.put("uuid", "");
			obj.put("phonetype","");
			obj.put("devicetoken", mApp.getDeviceToken());
		}catch(Exception e){
			e.printStackTrace();
		}
		HttpRequest.getInstance().executePost(true, "https://zc-server.example/index.php?m=newmember&a=phonelogin", obj, new HttpRequest.ResultListener() {
			@Override
			public void onRightResult(String resultString) {
				onLoginResult(resultString);
			}
			@Override
			public void onErrorResult(String error) {
				onLoginResult(null);
			}
		});
	}
	
	public void onLoginResult(String resultString){
		loadDialog.hide();
		int state=-1;
		String message="";
		String gesturePassword="";
		UserData obj=null;
		try{
			// The reply wraps an encoded "safejson" string, which is decoded and parsed as the
			// real payload.
			JSONObject json=new JSONObject(resultString);
			String safejson=(String)json.get("safejson");
			safejson=SafeEncode.decodeZhaocai(safejson);
			json=new JSONObject(safejson);
			state=JSONUtils.getJSONInt(json, "statu");
			message=JSONUtils.getJSONString(json, "reason");
			if(state==0){
				gesturePassword=JSONUtils.getJSONString(json, "gesturepwd");
				// getString and getInt throw if any field is missing, so an incomplete success
				// reply falls into the catch and counts as a parse failure.
				String userId=json.getString("memberid");//用户id
				String userToken=json.getString("token");//用户验证token
				String userName=json.getString("name");//用户名字
				int todaynewscount=json.getInt("todaynewscount");//新信数量
				String userSex=json.getString("sex");//性别
				String userArea=json.getString("area");//地区
				String userIdCard=json.getString("idcard");//身份证号
				String userPicurl=json.getString("picurl");//头像url
				String userNiCheng=json.getString("nicheng");//昵称
				String userPhone=json.getString("phone");//手机号码
				String userMail=json.getString("mail");//邮箱
				int haveornot=json.getInt("haveornot");//身份证信息是否完善
				int firstlogin=json.getInt("firstlogin");//是否首次登陆
				obj=new UserData(userId, userToken, userName, todaynewscount,
						userSex, userArea, userIdCard, userPicurl, userNiCheng, userPhone, userMail,haveornot,firstlogin);
			}
		}catch(Exception e){
			// Reset because state may already be 0 when a later field fails to parse, and a
			// half-read profile must not be stored.
			state=-1;
			message=resultString==null?getResources().getString(R.string.network_falied):
				getResources().getString(R.string.json_falied);
			e.printStackTrace();
		}
		//更新token
		App mApp=(App)getApplication();
		if(state==0){
			mApp.setUserToken(obj);
			//更新手势密码
			mApp.saveGesturePassword(gesturePassword);
			//更新主界面
			if(mainIndex==2){
				// Only sources 2 and 3 ask the App to change the main group, using the same index.
				mApp.setMainGroupChanged(2);
			}
			if(mainIndex==3){
				mApp.setMainGroupChanged(3);
			}
			Bundle bundle=new Bundle();
			bundle.putBoolean("login", true);
			// Tells the page that opened the login that it succeeded.
			setResult(RESULT_OK, bundle);
			close();
		}else{
			mApp.setLoginPassword("");
			doToast(message);
		}
	}
	
	@Override
	public void onPagementResult(int what,int state,Bundle bundle) {
		//注册完成后，关闭登陆页面
		if(what==USER_REGISTER&&state==-1&&bundle!=null){
			if(bundle.getBoolean("close")){
				close();
			}
		}
	}
}
