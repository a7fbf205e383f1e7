/*
 * Application subclass that holds process-wide state for the app. On start it installs a crash
 * handler, reads the package version, restores cached user data and login status from one private
 * SharedPreferences file, and starts JPush. Setters for user data and login status write the
 * object's JSON back to that file, then notify the current page agent with a MESSAGE_* code;
 * gesture and main-group changes go out as broadcasts instead. It also parks a page container and
 * its stack between agents: onRestore saves them, canResume checks them, and onResumed hands them
 * to a new agent and clears them.
 */
package kjkj.zhaocai.wealth;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.jpush.android.api.JPushInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Vector;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import kjkj.zhaocai.wealth.object.Constants;
import kjkj.zhaocai.wealth.utils.CrashReporter;
import kjkj.zhaocai.wealth.utils.Encryptor;
import kjkj.zhaocai.wealth.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class App extends Application {
	/**
	 * Codes passed to currAgent.sendMessage when the matching piece of state changes.
	 */
	public static final int MESSAGE_TOKEN_CHANGED = 1;
	public static final int MESSAGE_IMAGE_CHANGED = 2;
	public static final int MESSAGE_NAME_CHANGEED = 3;
	public static final int MESSAGE_NEWS_CHANGEED = 4;
	public static final int MESSAGE_LOGINSTATUS_CHANGED = 5;
	public static final int MESSAGE_UM_SHARED = 18;
	public static final int MESSAGE_HOME_CHANGED = 19;
	
	/**
	 * Filled in onCreate from PackageInfo and read through the static getters, which return 0 and
	 * null if called before onCreate runs.
	 */
	private static int versionCodes;
    private static String versionNames;
	/**
	 * Name of the one SharedPreferences file that every accessor here uses. Each key below is
	 * prefixed with the class name, so KEY_USERDATA is App.class.getName() followed by
	 * "KEY_USERDATA".
	 */
	static final String APP_SHAREEDSP = App.class.getName()+"APP_SHAREEDSP";
	static final String APP_USER_DATA = App.class.getName()+"APP_USER_DATA";
	static final String KEY_USERDATA  = App.class.getName()+"KEY_USERDATA";
	static final String KEY_LOGINSTATUS = App.class.getName() + "KEY_LOGINSTATUS"; 
	/**
	 * Broadcast actions: setMainGroupChanged sends INDEX_MAINGROUP, and setUpdateGesturePW sends
	 * GESTURE_PASSWOED_CHANGED.
	 */
	public static final String INDEX_MAINGROUP = App.class.getName()+"INDEX_MAINGROUP";
	public static final String GESTURE_PASSWOED_CHANGED = App.class.getName()+"GESTURE_PASSWOED_CHANGED";
	static final String KEY_FIRSTSTART = App.class.getName() + "KEY_FIRSTSTART";
	static final String KEY_LOADING_JSON = App.class.getName() + "KEY_LOADING_JSON"; 
	static final String KEY_HOME_JSON = App.class.getName() + "KEY_HOME_JSON";
	static final String KEY_JPUSH_TOKENID = App.class.getName() + "KEY_JPUSH_TOKENID";
	static final String KEY_GESTURE_PASSWORD = App.class.getName() + "KEY_GESTURE_PASSWORD";
	static final String KEY_GESTURE_PASSWORD_STATUS = App.class.getName() + "KEY_GESTURE_PASSWORD_STATUS";
	static final String KEY_PASSWORD = App.class.getName() + "KEY_PASSWORD";
	static final String KEY_USERNAME = App.class.getName() + "KEY_USERNAME";
	static final String KEY_URGENT_NOTICE = App.class.getName() + "KEY_URGENT_NOTICE"; 
	static final String KEY_APP_ON_BACKGROUND = App.class.getName() + "KEY_APP_ON_BACKGROUND";
	
	
	/**
	 * Cached session. It stays null when nothing was stored or when the stored JSON could not be
	 * parsed in onCreate.
	 */
	UserData userData;
	LoginStatus loginStatus;
	/**
	 * Receives MESSAGE_* notifications; every notifier skips sending while it is null.
	 */
	PageAgent currAgent;
	/**
	 * Page container and stack parked between onRestore and onResumed. onResumed sets both back to
	 * null after handing them over.
	 */
	FrameLayout container;
	Vector<PageSingle> pagestack;
	PackageInfo pi1 = null;

	@Override
	public void onCreate() {
		super.onCreate();
		// Wraps the existing default handler, so crash logging runs first and the previous
		// behaviour still follows.
		Thread.UncaughtExceptionHandler oldHandler = Thread
				.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new ErrorHandler(oldHandler));
		
		
		// Reading this app's own package info is not expected to fail; if it does, startup aborts
		// with a RuntimeException.
		try {
			PackageManager pm = getPackageManager();
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			versionCodes = pi.versionCode;
			versionNames = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException(e);
		}
		
		// Started after versionNames is set, because it receives the version name.
		new CrashReporter(Constants.CRASH_DIR,versionNames).start();
		
		SharedPreferences sf = this.getSharedPreferences(APP_SHAREEDSP, MODE_PRIVATE);
		String saveLocal = sf.getString(KEY_USERDATA,  null);
		// Any missing key or wrong type makes getString or getInt throw JSONException. In that
		// case userData stays null rather than half filled. These keys are the ones expected in
		// the string that saveUserData stores.
		if (null != saveLocal) {
			try {
				JSONObject json = new JSONObject(saveLocal);
				String userId = json.getString("memberid");
				String userToken = json.getString("token");
				String userName = json.getString("name");
				int todaynewscount = json.getInt("todaynewscount");
				String userSex = json.getString("sex");
				String userArea = json.getString("area");
				String userIdCard = json.getString("idcard");
				String userPicurl = json.getString("picurl");
				String userNiCheng = json.getString("nicheng");
				String userPhone = json.getString("phone");
				String userMail = json.getString("mail");
				int haveornot = json.getInt("haveornot");
				int firstlogin = json.getInt("firstlogin");

				userData = new UserData(userId, 
						userToken, userName, 
						todaynewscount, userSex, 
						userArea, userIdCard, 
						userPicurl, userNiCheng, 
						userPhone, userMail,
						haveornot, firstlogin);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// Same pattern as above, using the seven keys that LoginStatus.toString writes.
		String loginJSON = sf.getString(KEY_LOGINSTATUS,  null);
		if (null != loginJSON) {
			try {
				JSONObject json = new JSONObject(loginJSON);
				int loginornot = json.getInt("loginornot");
				int phoneornot = json.getInt("phoneornot");
				int safecodeornot = json.getInt("safecodeornot");
				int idcardornot = json.getInt("idcardornot");
				int haverightornot = json.getInt("haverightornot");
				double balancemyzhaocai = json.getDouble("balancemyzhaocai");
				int balancebank = json.getInt("balancebank");
				
				loginStatus = new LoginStatus(loginornot, 
						phoneornot, safecodeornot, 
						idcardornot, haverightornot, 
						balancemyzhaocai, balancebank);
			
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
	}
	
	public static String getVersionName() {
		return versionNames;
	}

	public static int getVersionCode() {
		return versionCodes;
	}


	/**
	 * True only while a container and a non-empty page stack are parked. onResumed needs this,
	 * because it reads the last stack element and the container's parent.
	 */
	boolean canResume() {
		return (container != null  && pagestack  != null && pagestack.size() > 0 );
	}
	
	void onRestore(PageAgent pageAgent) {
		container = pageAgent.container;
		pagestack = pageAgent.pagestack;
	}

	/**
	 * Moves the parked UI into pageAgent. It sets pageIndex from the top page, using the highest
	 * index inside a group, then resumes every page from bottom to top, then re-parents the
	 * container. Call it only when canResume() is true. For example, with a stack of 3 pages, the
	 * top page is element 2.
	 */
	void onResumed(PageAgent pageAgent) {
		int count = pagestack.size();
		PageSingle page = pagestack.get(count-1);
		
		if( page instanceof PageGroup ){
			PageGroup group = (PageGroup)page;
			pageAgent.pageIndex = group.findMaxIndex();
		}else {
			pageAgent.pageIndex = page.pageIndex;
		}
		for(PageSingle instance : pagestack){
			instance.doResume(pageAgent);
		}
		
		pageAgent.container = container;
		pageAgent.pagestack = pagestack;
		ViewGroup group = (ViewGroup)container.getParent();
		// A view can have only one parent, so it must be detached before setContentView attaches
		// it to the new agent.
		group.removeView(container);
		pageAgent.setContentView(container);
		// Dropping the references makes canResume false until the next onRestore.
		container = null;
		pagestack = null;
	}
	
	private void saveUserData(){
		SharedPreferences sf = this.getSharedPreferences(APP_SHAREEDSP, MODE_PRIVATE);
		
		// A null userData stores null, which removes the key, so the next onCreate restores
		// nothing.
		String s = (null == userData) ? null : userData.toString();
		
		SharedPreferences.Editor edotor = sf.edit();
		edotor.putString(KEY_USERDATA,  s);
		// commit writes synchronously on the calling thread; its boolean result is ignored here.
		edotor.commit();
	}
	
	private void saveLoginStaus(){
		SharedPreferences sf = this.getSharedPreferences(APP_SHAREEDSP, MODE_PRIVATE);
		
		// As in saveUserData, a null status removes the stored entry.
		String s = (null == loginStatus) ? null : loginStatus.toString();
		
		SharedPreferences.Editor edotor = sf.edit();
		edotor.putString(KEY_LOGINSTATUS,  s);
		edotor.commit(); 
	}

	public UserData getUserData(){
		return userData;
	}
	
	public LoginStatus getLoginStatus(){
		return loginStatus;
	}
	
	/**
	 * Does nothing when no user is loaded. Otherwise it updates, persists and then notifies, so a
	 * listener calling getUserData sees the saved value.
	 */
	public void updateUserImage(String imageUrl){
		if(null != userData){
			userData.setUserPicurl(imageUrl);
			saveUserData();
			if(null != currAgent){
				currAgent.sendMessage(MESSAGE_IMAGE_CHANGED);
			}
		}
	}
	
	public void updateNiCheng(String nicheng){
		if(null != userData){
			userData.setUserNiCheng(nicheng);
			saveUserData();
			if(null != currAgent){
				currAgent.sendMessage(MESSAGE_NAME_CHANGEED);
			}
		}
	}
	
	/**
	 * Returns early only when both the old and new values are null. Passing null while a user is
	 * loaded clears the stored record and still sends MESSAGE_TOKEN_CHANGED.
	 */
	public void setUserToken(UserData userdata){
		if(null == userdata && null == userData){
			return;
		}
		userData = userdata;
		saveUserData();
		if(null != currAgent){
			currAgent.sendMessage(MESSAGE_TOKEN_CHANGED);
		}
	}
	
	/**
	 * Sends barId as an int extra on an INDEX_MAINGROUP broadcast.
	 */
	public void setMainGroupChanged(int barId){
		Intent intent = new Intent(App.INDEX_MAINGROUP);
		intent.putExtra("barId", barId);
		sendBroadcast(intent);  
	}
	
	/**
	 * Follows the same null rule and the same persist-then-notify order as setUserToken.
	 */
	public void setLoginStatus(LoginStatus loginStatus){
		if(null == loginStatus && null == this.loginStatus){
			return;
		}
		this.loginStatus = loginStatus;
		saveLoginStaus();
		if(null != currAgent){
			currAgent.sendMessage(MESSAGE_LOGINSTATUS_CHANGED);  
		}
	}
	
	/**
	 * wayId is not forwarded; only the message code reaches the agent.
	 */
	public void setUMShared(int wayId){
		if(null != currAgent){
			currAgent.sendMessage(MESSAGE_UM_SHARED);
		}
	}
	
	public void setHomeChanged(){
		if(null != currAgent){
			currAgent.sendMessage(MESSAGE_HOME_CHANGED);
		}
	}
	
	/**
	 * setPackage limits the broadcast to this package. The password is stored only after the
	 * broadcast has been sent.
	 */
	public void setUpdateGesturePW(int type, String gesturepwd){
		Intent intent = new Intent(App.GESTURE_PASSWOED_CHANGED);
		intent.putExtra("type", type);
		intent.putExtra("gesturepwd", gesturepwd);
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
		saveGesturePassword(gesturepwd);
	}
	
	public void saveGesturePassword(String gesturepwd){
		SharedPreferences sf = this.getSharedPreferences(APP_SHAREEDSP, MODE_PRIVATE);
		SharedPreferences.Editor editor = sf.edit();
		editor.putString(KEY_GESTURE_PASSWORD, gesturepwd);
		editor.commit();
	}
	
	public String getGesturePassword(){
		SharedPreferences sf = this.getSharedPreferences(APP_SHAREEDSP, MODE_PRIVATE);
		// Returns an empty string, not null, when no gesture password was saved.
		return sf.getString(KEY_GESTURE_PASSWORD, "");
	}
	
	public boolean getFirstStart(){
		SharedPreferences sf = this.getSharedPreferences(APP_SHAREEDSP, MODE_PRIVATE);
		// Defaults to true, so a fresh install counts as a first start until setFirstStart(false)
		// is called.
		return sf.getBoolean(KEY_FIRSTSTART, true);
	}
	
	public void setFirstStart(boolean firstStart){
		SharedPreferences sf = this.getSharedPreferences(APP_SHAREEDSP, MODE_PRIVATE);
		SharedPreferences.Editor editor = sf.edit();
		editor.putBoolean(KEY_FIRSTSTART, firstStart);
		editor.commit();
	}
	
	public String getLoadingJson(){
		SharedPreferences sf = this.getSharedPreferences(APP_SHAREEDSP, MODE_PRIVATE);
		// Cached JSON text; null when none has been saved.
		return sf.getString(KEY_LOADING_JSON, null);
	}
	
	public void setLoadingJson(String loadingJson){
		SharedPreferences sf = this.getSharedPreferences(APP_SHAREEDSP, MODE_PRIVATE);
		SharedPreferences.Editor editor = sf.edit();
		editor.putString(KEY_LOADING_JSON, loadingJson);
		editor.commit();
	}
	
	public String getHomeJson(){
		SharedPreferences sf = this.getSharedPreferences(APP_SHAREEDSP, MODE_PRIVATE);
		return sf.getString(KEY_HOME_JSON, null);
	}
	
	public void setHomeJson(String homeJson){
		SharedPreferences sf = this.getSharedPreferences(APP_SHAREEDSP, MODE_PRIVATE);
		SharedPreferences.Editor editor = sf.edit();
		editor.putString(KEY_HOME_JSON, homeJson);
		editor.commit();
	}
	
	public String getLoginPassword(){
		SharedPreferences sf = this.getSharedPreferences(APP_SHAREEDSP, MODE_PRIVATE);
		// Returns the "salt$hash" string written by setLoginPassword, not the password itself. It
		// returns null or "" only if that value was what was stored.
		return sf.getString(KEY_PASSWORD, null);
	}
	
	/**
	 * Keeps the login password only as a random salt and its PBKDF2 hash ("salt$hash"), for
	 * isLoginPassword; "" and null are kept as they are.
	 */
	public void setLoginPassword(String password){
		SharedPreferences sf = this.getSharedPreferences(APP_SHAREEDSP, MODE_PRIVATE);
		SharedPreferences.Editor editor = sf.edit();
		// Each call draws a fresh 64-bit salt, so saving the same password twice gives different
		// strings. Long.toHexString gives 1 to 16 hex digits; for example, 255L becomes "ff".
		editor.putString(KEY_PASSWORD, password == null || password.length() == 0 ? password
				: hashPassword(Long.toHexString(new SecureRandom().nextLong()), password));
		editor.commit();
	}

	/**
	 * Re-hashes the candidate with the salt found before the first '$' and compares the whole
	 * "salt$hash" string. cut > 0 rules out null, an empty value, and a value with no salt, so
	 * none of these ever match.
	 */
	public boolean isLoginPassword(String password) {
		String stored = getLoginPassword();
		int cut = stored == null ? -1 : stored.indexOf('$');
		return cut > 0 && stored.equals(hashPassword(stored.substring(0, cut), password));
	}

	/**
	 * Runs 10,000 iterations of PBKDF2-HMAC-SHA1 to get a 256-bit key. BigInteger(1, hash) reads
	 * the key as a positive number, and toString(16) drops leading zeros, so the hex part has at
	 * most 64 digits. The same salt and password always give the same string.
	 */
	static String hashPassword(String salt, String password) {
		try {
			byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(
					new PBEKeySpec(password.toCharArray(), salt.getBytes("UTF-8"), 10000, 256)).getEncoded();
			return salt + "$" + new BigInteger(1, hash).toString(16);
		} catch (Exception e) {
			// PBKDF2WithHmacSHA1 and UTF-8 are always present
			throw new IllegalStateException(e);
		}
	}
	
	public String getLoginID(){
		SharedPreferences sf = this.getSharedPreferences(APP_SHAREEDSP, MODE_PRIVATE);
		return sf.getString(KEY_USERNAME, null);
	}
	
	public void setLoginID(String loginID){
		SharedPreferences sf = this.getSharedPreferences(APP_SHAREEDSP, MODE_PRIVATE);
		SharedPreferences.Editor editor = sf.edit();
		editor.putString(KEY_USERNAME, loginID);
		editor.commit();
	}
		
	public String getDeviceToken(){
		SharedPreferences sf = this.getSharedPreferences(APP_SHAREEDSP, MODE_PRIVATE);
		// Null until a value has been stored under KEY_JPUSH_TOKENID.
		return sf.getString(KEY_JPUSH_TOKENID, null);
	}
	
	public boolean getUrgentNotice(){
		SharedPreferences sf = this.getSharedPreferences(APP_SHAREEDSP, MODE_PRIVATE);
		// Defaults to true when the flag was never set.
		return sf.getBoolean(KEY_URGENT_NOTICE, true);
	}
	
	public void setUrgentNotice(boolean isOpen){
		SharedPreferences sf = this.getSharedPreferences(APP_SHAREEDSP, MODE_PRIVATE);
		SharedPreferences.Editor editor = sf.edit();
		editor.putBoolean(KEY_URGENT_NOTICE, isOpen);
		editor.commit();
	}
	
	public boolean getAppOnBackground(){
		SharedPreferences sf = this.getSharedPreferences(APP_SHAREEDSP, MODE_PRIVATE);
		// Defaults to true when the flag was never set.
		return sf.getBoolean(KEY_APP_ON_BACKGROUND, true);
	}
	
	public void setAppOnBackground(boolean isOn){
		SharedPreferences sf = this.getSharedPreferences(APP_SHAREEDSP, MODE_PRIVATE);
		SharedPreferences.Editor editor = sf.edit();
		editor.putBoolean(KEY_APP_ON_BACKGROUND, isOn);
		editor.commit();
	}
	
	
	/**
	 * Writes the stack trace of an uncaught exception to a scratch file. It keeps one copy per
	 * distinct trace in CRASH_DIR, named by the MD5 of the trace text, then passes the exception
	 * on to the previous handler.
	 */
	class ErrorHandler implements Thread.UncaughtExceptionHandler{
		Thread.UncaughtExceptionHandler oldHandler = null;
		public ErrorHandler(Thread.UncaughtExceptionHandler oldHandler){
			this.oldHandler = oldHandler;
		}
		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			try{
				// Fixed scratch path; FileOutputStream truncates the file, so each crash
				// overwrites the previous text.
				String rootPath = Environment.getExternalStorageDirectory()+ "/zhaocai/crash.txt";
		        FileOutputStream fos = new FileOutputStream(rootPath);
				PrintStream ps = new PrintStream(fos);
		        ex.printStackTrace(ps);
		        ps.flush();
		        fos.close();
				String content=StringUtils.stringFromFile(rootPath);
				String md5=Encryptor.md5(content);
				// Both names come from the content hash, so an identical trace always maps to the
				// same pair of paths; for example, hash h gives "hupload.txt" and "h.txt".
				String oldPath=Constants.CRASH_DIR+md5+"upload.txt";
				String savePath=Constants.CRASH_DIR+md5+".txt";
				File oldFile=new File(oldPath);
				File f=new File(savePath);
				// keep only one copy per distinct crash, uploaded or pending
				if(oldFile.exists()||f.exists()){
					File crashF=new File(rootPath);
					crashF.delete();
				}else{
					File crashF=new File(rootPath);
					crashF.renameTo(f);
				}
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				// Placed in finally so the previous handler runs even when writing or renaming the
				// file throws.
				oldHandler.uncaughtException(thread, ex);
			}
		}
		
	}
	
	/**
	 * 获取app渠道号
	 * @param activity
	 * @return返回渠道
	 */
	public static String getChannelCode(Context activity) {
		// Falls back to "17" when the CHANNEL meta-data entry is absent or cannot be read.
		String sourceid = getMetaData(activity, "CHANNEL");
		if (sourceid == null) {
			sourceid = "17";
		}
		return sourceid;
	}

	/**
	 * Returns a meta-data value of any type through toString; for example, an integer 5 becomes
	 * "5". Lookup failures, including an app with no meta-data bundle, are printed and give null.
	 */
	private static String getMetaData(Context activity, String key) {
		try {
			ApplicationInfo ai = activity.getPackageManager()
					.getApplicationInfo(activity.getPackageName(),
							PackageManager.GET_META_DATA);
			Object value = ai.metaData.get(key);
			if (value != null) {
				return value.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
