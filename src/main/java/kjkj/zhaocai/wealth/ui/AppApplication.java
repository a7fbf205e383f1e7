/*
 * Application subclass that holds process-wide state: a static self-reference, the logged-in user,
 * a version string, the Wealth service object and a first-run flag. onCreate sets these in order:
 * the version string is computed before loadWealth passes it to Wealth.createHttpApi, and the
 * first-run check runs before the default preferences are opened. Property reads and writes go to
 * AppConfig's file-backed store, and JPush is started last.
 */
package kjkj.zhaocai.wealth.ui;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import cn.jpush.android.api.JPushInterface;

import java.io.File;

import kjkj.zhaocai.wealth.bean.User;
import kjkj.zhaocai.wealth.network.Wealth;
import kjkj.zhaocai.wealth.widget.LockPatternUtils;

public class AppApplication extends Application {

	
	public  static final String INTENT_ACTION_EXIT = "app_exit";
	
	/**
	 * 60 * 1000 = 60000 milliseconds, which is one minute.
	 */
	public static final int CACHE_TIME = 60 * 1000;// 缓存失效时间

	public static final int NETTYPE_WIFI = 0x00; // wifi网络
	public static final int NETTYPE_CMWAP = 0x01; // 移动网络wap
	public static final int NETTYPE_CMNET = 0x02; // 移动网络net
	public Context mContext;
	
	private static final boolean DEBUG = false;
	public static AppConfig appConfig;
	/**
	 * The class's full name is joined directly to "LOGIN_USER_UPDATE" with no separator;
	 * updateUser broadcasts this action.
	 */
	public static final String LOGIN_USER_UPDATE = AppApplication.class.getName() + "LOGIN_USER_UPDATE";//登录成功后发送刷新数据广播
	public static final String PACKAGE_NAME = "kjkj.zhaocai.wealth";
	private static final String TAG = AppApplication.class.getSimpleName();
	/**
	 * Assigned in onCreate, so getInstance returns null before the application is created.
	 */
	private static AppApplication mAppApplication;
	public static final int PAGE_SIZE = 10;// 默认分页大小
	private String mVersion = null;
	private String mLanguageType = "cn";
	private IntentFilter filter;
	private float screenDensity;
	private Wealth wealth;
	private boolean isDeleteDatase;
	private boolean login = false;//默认未登录
	private int loginUid = 0;//登录用户的id
	User loginUser = null;//默认未登录
	private boolean mIsFirstRun;		// boolean indicating if this is the first time the app has ever run
	private SharedPreferences mPrefs;
	public static AppApplication getInstance() {
		return mAppApplication;
	}
	
	public User getLoginUser() {
		return loginUser;
	}
	
	/*
	 * 更新
	 * */
	public void updateUser(User loginUser1){
		// The user is replaced without any check, and the broadcast goes out even when the new
		// user is null or the same as before, so receivers can reload data.
		loginUser = loginUser1;
		
		Intent intent = new Intent(LOGIN_USER_UPDATE);
		
		sendBroadcast(intent);
	}
	@Override

	public void onCreate() {
		super.onCreate();
		// Set right after super.onCreate so that code running later in onCreate can reach the
		// instance.
		mAppApplication = this;
			
		// This must come before loadWealth, which hands mVersion to createHttpApi; if the order
		// were swapped, null would be passed.
		mVersion = getVersionString(this);
		mIsFirstRun = checkIfIsFirstRun();
		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		loadWealth();
		
		//极光推送开启日志
		JPushInterface.setDebugMode(true);
		// Debug logging is switched on before init, so the setup itself is logged.
		JPushInterface.init(this);	
	}
	public void setConfigCheckUp(boolean b) {
		// Stored as the string "true" or "false" in AppConfig's properties file.
		setProperty(AppConfig.CONF_CHECKUP, String.valueOf(b));
	}

	public Wealth getWealth() {
		return wealth;
	}
	
	public boolean isDeleteDatase() {
		return isDeleteDatase;
	}

	public void setDeleteDatase(boolean isDeleteDatase) {
		this.isDeleteDatase = isDeleteDatase;
	}

	public String getVersion() {
		// Callers never get null; they get an empty string if onCreate has not run yet.
		return mVersion != null ? mVersion : "";
	}

	/** 加载Service对象 */
	private void loadWealth() {
		wealth = new Wealth(Wealth.createHttpApi(mVersion));
	}
	
	public String getLanguageType() {
		return mLanguageType;
	}

	public void setLanguageType(String mLanguageType) {
		this.mLanguageType = mLanguageType;
	}

	public void setProperty(String key, String value) {
		// Each call reads the whole config file and writes it back through AppConfig.set.
		AppConfig.getAppConfig(this).set(key, value);
	}
	public String getProperty(String key) {
		return AppConfig.getAppConfig(this).get(key);
	}


	private static String getVersionString(Context context) {
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					AppApplication.PACKAGE_NAME, 0);
			// The lookup always uses the fixed package name; for example, versionCode 12 gives
			// "kjkj.zhaocai.wealth:12". A failed lookup becomes an unchecked exception that aborts
			// onCreate.
			return AppApplication.PACKAGE_NAME + ":" + pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException(e);
		}
	}
	public boolean getIsFirstRun() {
		return mIsFirstRun;
	}
	/**
	 * True only when the default preferences file is absent from the app's shared_prefs dir.
	 */
	private boolean checkIfIsFirstRun() {

		// The parent of the files directory is the app's data directory, and shared_prefs holds
		// the default preferences file there.
		File file = new File(getApplicationContext().getFilesDir().getParent() + "/shared_prefs/kjkj.zhaocai.wealth_preferences.xml");

		return (file.exists()) ? false : true;
	}
	public LockPatternUtils getLockPatternUtils(){
		// A new LockPatternUtils is built on every call; nothing is cached.
		return (new LockPatternUtils(this));
		
	}
	public boolean isNetworkConnected(Context context) {
		// Returns false for a null context or when there is no active network; otherwise it
		// reports whether that network is available.
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}


	public boolean unlockShow = false;

}
