/*
 * Runs the three-tab main screen and checks for app updates. onBuild registers a receiver for the
 * group's broadcast action, links three menu views to page classes, selects the first one, and
 * then sends a version request. If the server reports a higher versionCode, the user is offered a
 * download through AppLoader. Download progress drives the progress dialog, and the finished file
 * is installed only when its package name and signatures match this app. The account and more tabs
 * show the login page instead when no user data is held, and onClose undoes the registration and
 * cancels pending work.
 */
package kjkj.zhaocai.wealth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;

import kjkj.zhaocai.wealth.dialog.ConfirmDialog;
import kjkj.zhaocai.wealth.dialog.ProgressDialog;
import kjkj.zhaocai.wealth.object.HttpRequest;
import kjkj.zhaocai.wealth.object.HttpSubtask;
import kjkj.zhaocai.wealth.pages.GroupAccountPage;
import kjkj.zhaocai.wealth.pages.GroupHomePage;
import kjkj.zhaocai.wealth.pages.GroupMorePage;
import kjkj.zhaocai.wealth.pages.LoginPage;
import kjkj.zhaocai.wealth.tools.AppLoader;
import kjkj.zhaocai.wealth.utils.JSONUtils;

import org.json.JSONObject;

public class MainGroup extends PageGroup implements AppLoader.OnLoaderListener{

	GroupBroadcastReceiver receiver=null;
	/**
	 * Maps each menu view to the page class it shows. Its key set is also the group of views whose
	 * selected state setSelected toggles.
	 */
	HashMap<View, Class<? extends PageSingle>> children;
	HttpSubtask updatetask;
	ProgressDialog uiProgress;
	/**
	 * Stays null until the user accepts an update, which is why onClose checks it before
	 * cancelling. The progress dialog's cancel button is only reachable after it is assigned.
	 */
	AppLoader apploader;
	
	@Override
	public void onBuild() {
		setContentView(R.layout.main_group);
		
		uiProgress = new ProgressDialog(this);
		receiver = new GroupBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(App.INDEX_MAINGROUP);
		// This registration is paired with the unregisterReceiver call in onClose.
		registerReceiver(receiver, filter);
		
		uiProgress.setButton("取消下载", new PageDialog.OnClickListener() {
			@Override
			public void onClick(PageDialog dialog) {
				apploader.cancleTask();
				dialog.hide();
			}
		});
		
		
		FrameLayout container = (FrameLayout)findViewById(R.id.container);
		// The container must be set before setChildren, because setChildren selects the first tab
		// right away and displays its page.
		setContainer(container);
		setChildren();
		updatetask = HttpRequest.getInstance().execute_get("http://update.example//index.php?m=newmain&a=index"
				,new HttpRequest.ResultListener() {
					@Override
					public void onRightResult(String response) {
						onVersionResult(response);
					}
					@Override
					public void onErrorResult(String errorMsg) {
						// A failed request passes null, so the JSONObject constructor throws
						// inside onVersionResult and no update is offered.
						onVersionResult(null);
					}
				});
	}

	@Override
	public void onClose() {
		unregisterReceiver(receiver);
		updatetask.cancle();
		if(apploader!=null){
			apploader.cancleTask();
		}
	}
	
	/**
	 * Any parse or lookup failure is caught and leaves needUpdate false. For example, a server
	 * version of 12 against an installed 11 shows the dialog, while 11 against 11 does nothing.
	 */
	public void onVersionResult(String response){
		boolean needUpdate = false;
		String downloadurl = null;
		
		try {
			JSONObject json = new JSONObject(response);
			int newVersion = JSONUtils.getJSONInt(json, "verson");//获取最新版本
			downloadurl = JSONUtils.getJSONString(json, "updateaddress");
			
			Context context = getApplicationContext();
			PackageManager pm = context.getPackageManager();
			int oldVersion = pm.getPackageInfo(context.getPackageName(), 0).versionCode;
			
			if(newVersion>oldVersion){//当前版本和新版本比较
				needUpdate = true;
			}else{
				needUpdate = false;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		//是否升级
		
		if(needUpdate){
			// Copied into a final local so the anonymous click listener can capture it.
			final String apk_url  = downloadurl;
			
			ConfirmDialog dialog = new ConfirmDialog(this);
			dialog.setMessage("检测到新版本，是否更新?");
			dialog.setPositiveButton("确定",new PageDialog.OnClickListener() {
				@Override
				public void onClick(PageDialog dialog) {
					dialog.hide();
					apploader = new AppLoader(apk_url, MainGroup.this);
					apploader.start();
					uiProgress.show();
				}
			});
			dialog.setNegativeButton("取消",new PageDialog.OnClickListener() {
				@Override
				public void onClick(PageDialog dialog) {
					dialog.hide();
				}
			});
			dialog.show();
			
		}
	}
	
	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false for every key marks the event as not handled here.
		return false;
	}

	@Override
	public void onProgress(float progress) {
		uiProgress.setProgress(progress);
	}

	@Override
	public void onBreakDown() {
		// Only shows a notice; the progress dialog is left open.
		Toast.makeText(getApplicationContext(), "下载出错，重新开始下载", Toast.LENGTH_LONG).show();
	}

	@Override
	public void onComplete(String filepath) {
		uiProgress.hide();
		try {
			// An archive that fails the check is deleted and nothing is launched.
			if(!isSignedLikeThisApp(filepath)){
				new File(filepath).delete();
				return;
			}
			Intent install = new Intent(Intent.ACTION_VIEW);
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			install.setDataAndType(Uri.fromFile(new File(filepath)), "application/vnd.android.package-archive");
			startActivity(install);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns true only when the archive parses with at least one signature, has this app's
	 * package name, and its signature array equals the installed one element by element and in
	 * order.
	 */
	private boolean isSignedLikeThisApp(String filepath) throws PackageManager.NameNotFoundException {
		Context context = getApplicationContext();
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(filepath, PackageManager.GET_SIGNATURES);
		if(archive == null || archive.signatures == null || archive.signatures.length == 0){
			return false;
		}
		if(!context.getPackageName().equals(archive.packageName)){
			return false;
		}
		PackageInfo own = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
		return own.signatures != null && Arrays.equals(own.signatures, archive.signatures);
	}
	
	
	public void setChildren(){
		View menuFirst = findViewById(R.id.menuFirst);
		View menuSecond = findViewById(R.id.menuSecond);
		View menuThird = findViewById(R.id.menuThird);
		
		children = new HashMap<View, Class<? extends PageSingle>>();
		children.put(menuFirst, GroupHomePage.class);
		children.put(menuSecond, GroupAccountPage.class);
		children.put(menuThird, GroupMorePage.class);
		
		Set<View> keyset = children.keySet();
		for(View menu:keyset){
			menu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setSelected(v);
				}
			});
		}
		//设置默认选择项
		setSelected(menuFirst);
	}
	
	public void setSelected(View selected){
		Class<? extends PageSingle> mClass = children.get(selected);
		startPageIntent(selected,mClass);
		
		Set<View> keyset = children.keySet();
		for(View menu:keyset){
			// Compares by reference, so only the passed view ends up selected and the other two
			// are cleared.
			menu.setSelected(menu==selected);
		}
	}
	
	
	private void startPageIntent(View selected,Class<? extends PageSingle> mClass){
		App app = (App)getApplication();
		// The isHome extra records which tab asked for login: 2 for account, 3 for more.
		if(selected.getId()==R.id.menuSecond){//账户
		
			if(app.getUserData() != null){
				displayChild(mClass,null);
			}else{
				Bundle extras = new Bundle();
				extras.putInt("isHome", 2);
				displayChild(LoginPage.class,extras);
			}
		}else if(selected.getId()==R.id.menuThird){//更多
			
			if(app.getUserData() != null){
				displayChild(mClass,null);
			}else{
				Bundle extras = new Bundle();
				extras.putInt("isHome", 3);
				displayChild(LoginPage.class,extras);
			}
			
		}else{
			displayChild(mClass,null);
		}
	}
	
	
	class GroupBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(App.INDEX_MAINGROUP)){
				// Values 1 to 3 pick a menu; a missing extra defaults to 0, and it and any other
				// value are ignored.
				int clickId = intent.getIntExtra("barId", 0);
				View menu = null;
				if(clickId==1){
					menu = findViewById(R.id.menuFirst);
				}
				if(clickId==2){
					menu = findViewById(R.id.menuSecond);
				}
				if(clickId==3){
					menu = findViewById(R.id.menuThird);
				}
				if(menu!=null){
					setSelected(menu);
				}
			}
		}
	}
}
