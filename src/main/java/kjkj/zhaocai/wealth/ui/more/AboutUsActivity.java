/*
 * Shows an about page that displays the installed version, tells whether an update is available,
 * and offers three actions. onBuild stores the default shared preferences in a static field,
 * inflates the layout and then wires the views in initView. The update hint compares a version
 * string stored in preferences against the installed version code. Tapping a row either starts an
 * update check with the stored version and APK URL, opens the version info page, or opens this
 * app's market details page.
 */
package kjkj.zhaocai.wealth.ui.more;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.library.page.PageIntent;
import com.android.library.page.PageSingle;

import kjkj.zhaocai.wealth.Preferences;
import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.update_app.UpdateAPPManager;

/**
 * @ClassName: AboutUsActivity
 * @Description: 关于招才活动类
 */
public class AboutUsActivity extends PageSingle implements View.OnClickListener{
	
	/** 顶端部分 */
	private ImageView top_layout_back;
	private TextView top_layout_title;
	
	/** 关于主界面部分 */
	private RelativeLayout is_needupdate_rl;
	private TextView is_needupdate_tv;
	private RelativeLayout go_market_comment_rl;
	private RelativeLayout version_info_rl;
	private TextView version_name_tv;
	
	private static SharedPreferences mPrefs;
	private static String PACKAGE_NAME = "kjkj.zhaocai.wealth";
	
	private UpdateAPPManager manager;
	
	@Override
	public void onBuild(Bundle savedInstanceState) {
		
		// This must run before initView, which reads Preferences.getVersion(mPrefs) to choose the
		// update text.
		mPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
		setContentView(R.layout.about_us_activity);
		initView();
	}
	
	/**
	 * 初始化view
	 */
	private void initView() {
		//顶端部分
		top_layout_title = (TextView) findViewById(R.id.top_layout_title);
		top_layout_title.setText(R.string.about_us);
		top_layout_back = (ImageView)findViewById(R.id.top_layout_back);
		top_layout_back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				close(17, 7);
			}
			
		});
		//关于主界面部分
		is_needupdate_rl = (RelativeLayout)findViewById(R.id.is_needupdate_rl);
		go_market_comment_rl = (RelativeLayout)findViewById(R.id.go_market_comment_rl);
		version_info_rl = (RelativeLayout)findViewById(R.id.version_info_rl);
		
		version_name_tv = (TextView)findViewById(R.id.version_name_tv);
		// getVersionString prefixes the version name with "V", so a versionName of "1.2" shows as
		// "V1.2".
		version_name_tv.setText(getVersionString(activity));
		
		go_market_comment_rl.setOnClickListener(this);
		version_info_rl.setOnClickListener(this);
		is_needupdate_rl.setOnClickListener(this);
		
		is_needupdate_tv = (TextView)findViewById(R.id.is_needupdate_tv);
		// The stored value must parse as an integer or parseInt throws. For example, a stored "5"
		// against installed code 4 shows the new-version text, while a stored "4" or lower shows
		// the hasnewest string.
		if(Integer.parseInt(Preferences.getVersion(mPrefs)) > getVersionCode(activity)){
			is_needupdate_tv.setText("发现新版本请更新");
		}else{
			is_needupdate_tv.setText(getResources().getString(R.string.hasnewest));
		}
	}
	
	/**
	 * 获取版本
	 * @return String
	 */
	private static String getVersionString(Context context) {
		try {
		    PackageManager pm = context.getPackageManager();
		    // The lookup uses the fixed PACKAGE_NAME, not context.getPackageName(). A
		    // NameNotFoundException is rethrown unchecked, so building the page fails rather than
		    // showing a blank version.
		    PackageInfo pi = pm.getPackageInfo(PACKAGE_NAME, 0);
		    return "V" + pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		    throw new RuntimeException(e);
		}
	}
	
	/**
	 * 获取版本号
	 * @return int
	 */
	private static int getVersionCode(Context context) {
		try {
		    PackageManager pm = context.getPackageManager();
		    PackageInfo pi = pm.getPackageInfo(PACKAGE_NAME, 0);
		    return pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		    throw new RuntimeException(e);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch(v.getId()){
		case R.id.is_needupdate_rl:
			// A new manager is built on each tap, so it always uses the version and APK URL
			// currently saved in preferences.
			manager = new UpdateAPPManager(activity, Preferences.getVersion(mPrefs), Preferences.getApkUrl(mPrefs));
			manager.checkUpdateInfo();
			break;
		case R.id.version_info_rl:
			PageIntent start = new PageIntent(AboutUsActivity.this, VersionInfoActivity.class);
			start.setAnim(6, 17);
			start(start);
			break;
		case R.id.go_market_comment_rl:
			try{ 
				  Uri uri = Uri.parse("market://details?id=" 
		        		  	+ activity.getPackageName()); 
				 intent = new Intent(Intent.ACTION_VIEW, uri);
				 intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				 activity.startActivity(intent);
			}catch(Exception e){ 
					Toast.makeText(activity, "手机尚未安装任何市场", Toast.LENGTH_SHORT).show(); 
			} 
			break;
		}
	}
	
}
