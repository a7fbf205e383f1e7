/*
 * Runs the app's pages inside this one activity. Pages are PageSingle objects kept in a stack, and
 * their views are layered in one FrameLayout, with the top page shown and focused.
 * startPagementForResult builds a page by reflection and slides it in over the previous one;
 * destroyInstance undoes this, and finishes the activity when the last page closes. Lifecycle and
 * back-key events go to the top page or its top dialog. Push extras from the launch intent or a
 * new intent are turned into pages, with a login page first when a user is needed. A gesture
 * unlock page is shown on resume after the app has been away.
 */
package kjkj.zhaocai.wealth;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Vector;

import kjkj.zhaocai.wealth.dialog.AlertDialog;
import kjkj.zhaocai.wealth.pages.ExperienceDetailPage;
import kjkj.zhaocai.wealth.pages.GestureUnLockDialog;
import kjkj.zhaocai.wealth.pages.GuidePage;
import kjkj.zhaocai.wealth.pages.HuiZiDanPage;
import kjkj.zhaocai.wealth.pages.LoginPage;
import kjkj.zhaocai.wealth.pages.PtoDetailsPage;
import kjkj.zhaocai.wealth.pages.WebViewPage;
import kjkj.zhaocai.wealth.tools.GestureUpdateTools;
import kjkj.zhaocai.wealth.tools.HomeLoader;
import kjkj.zhaocai.wealth.tools.LoadingLoader;
import kjkj.zhaocai.wealth.utils.ImagePool;
import kjkj.zhaocai.wealth.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PageAgent extends Activity implements PageInterface,LoadingLoader.OnLoadingURLBack,HomeLoader.OnHomeLoaderBack{
	/**
	 * Request code for the gesture activity; a result with this code clears startGesture in
	 * onActivityResult.
	 */
	final int REQUEST_GESTURE = 1;
	Handler uiHandler = new Handler();
	
	/**
	 * Incremented for every started page and handed to doSetup, so each page gets its own index
	 * for routing activity results.
	 */
	int pageIndex = 0;
	/**
	 * Slide duration in milliseconds; also the delay before a closed top page's view is removed,
	 * so the slide-out can finish first.
	 */
	int animation = 360;
	/**
	 * True between onResume and onPause; pages are only focused while it is set.
	 */
	boolean isResumed = false;
	
	/**
	 * Back-key state carried from onKeyDown to onKeyUp: onBackcode is true when no dialog or page
	 * used the press, and eventPage and keyDialog hold whoever got the down event.
	 */
	boolean onBackcode = false;
	PageSingle eventPage = null;
	PageDialog keyDialog = null;
	FrameLayout container = null;
	ImageView loadingImage = null;
	/**
	 * Ordered bottom to top; the last element is the visible page.
	 */
	Vector<PageSingle> pagestack = null;
	boolean startGesture = false;
	LoadingLoader loadingLaoder = new LoadingLoader();
	GestureUpdateTools gestureTolls = new GestureUpdateTools();
	AlertDialog dialog = null;
	UserBroadcastReceiver receiver = null;
	/**
	 * Follows onResume and onPause of the running agent, readable without an instance.
	 */
	public static boolean isForeground = false;
	private final static int REQUEST_LOGIN_CODE = 3;
	private final static int REQUEST_LOGIN_HUIZHIDAN = 4;
	
	/**
	 * Target of a push message, held while a login page runs and read back in onPagementResult.
	 */
	private String idorurl;
	private String jumpornot;
	private String content;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // 百度统计
        StatService.setSessionTimeOut(1);
        StatService.setOn(this, StatService.EXCEPTION_LOG);
        StatService.setLogSenderDelayed(0);
        StatService.setSendLogStrategy(this, SendStrategyEnum.SET_TIME_INTERVAL, 1, false);
        StatService.setDebugOn(true);
        
        dialog = new AlertDialog(this);

        //*** container deal
        App app = (App)this.getApplication();
        
        // When App reports it can resume, App.onResumed takes this activity, and no new stack,
        // container or splash is built here; either way currAgent points here afterwards.
        if(app.canResume()){
        	app.onResumed(this);
        	app.setAppOnBackground(false);
        }else{
	        pagestack = new Vector<PageSingle>();
	        
	        container = new FrameLayout(this.getApplicationContext());
	        setContentView(container);
	
	        //*** startPages
	        // 判断是否首次启动，首次启动加载引导页，反之加载主页
	        startPagement(app.getFirstStart() ? new PageIntent(this, GuidePage.class) : new PageIntent(this, MainGroup.class));
	        // Leaving the flag false makes the first onResume offer the gesture unlock page.
	        app.setAppOnBackground(false);
	        app.setUrgentNotice(true);
	        // 加载启动页
	        startAnimation();
        }
        app.currAgent = this;
        
        loadingLaoder.setOnLoadingURListener(this);
        
        // Registered here and unregistered in onDestroy; it forwards gesture-password changes to
        // gestureTolls.
        receiver = new UserBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(App.GESTURE_PASSWOED_CHANGED);
		registerReceiver(receiver, filter);
		
		// The update is stopped whatever result code comes back.
		gestureTolls.setOnUpdateListener(new GestureUpdateTools.OnUpdateBack() {
			
			public void onUpdateBack(String resultCode) {
				//success nt need deal failed nt need
				gestureTolls.stopUpdate();
			}
		});
		
		// Handles a push message that launched the activity; later ones arrive through
		// onNewIntent.
		showImDialog(this.getIntent().getExtras());
    }
    
    /**
     * Lays the splash layout over everything in the container and fills its image from stored
     * loading data. After a 1600 ms delay the alpha fades from 1 to 0 over 1200 ms, so the splash
     * is gone about 2800 ms after start, and then the view is removed. Tapping the jump text
     * removes it at once.
     */
    public void startAnimation(){
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
        
        final FrameLayout startView = (FrameLayout)getLayoutInflater().inflate(R.layout.loading_page, null);
        loadingImage = (ImageView)startView.findViewById(R.id.loadingImage);
        TextView jumpText = (TextView)startView.findViewById(R.id.jumpText);
        
        setLoadingImage(loadingImage);
        // Added at index getChildCount, so it sits above the root page added just before.
        container.addView(startView, container.getChildCount(), params);
        startView.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				// Takes every touch, so the page underneath gets none while the splash is up.
				return true;
			}
		});
        AnimatorSet set = new AnimatorSet();
		set.playTogether(
				ObjectAnimator.ofFloat(startView,"alpha",1,0)
		);
		set.addListener(new Animator.AnimatorListener() {
			
			public void onAnimationStart(Animator animation) {
				
			}
			
			public void onAnimationRepeat(Animator animation) {
				
			}
			
			public void onAnimationEnd(Animator animation) {
				container.removeView(startView);
			}
			
			public void onAnimationCancel(Animator animation) {
				
			}
		});
		set.setStartDelay(1600);
		set.setDuration(1200);
		set.start();
		
		jumpText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				container.removeView(startView);
			}
		});
    }
    
    /**
     * Reads the loading JSON cached in App. A non-empty "pic" is shown in the image, and
     * "gesturepwd" is saved as the gesture password even when pic is empty. Malformed JSON is
     * logged and neither is applied.
     */
    private void setLoadingImage(ImageView loadingImage){
    	App app = (App)getApplication();
    	if(app.getLoadingJson()!=null){
    		try {
    			JSONObject object = new JSONObject(app.getLoadingJson());
    			if(!JSONUtils.getJSONString(object, "pic").equals("")){
					ImagePool.getInstance().displayCloudImage(loadingImage,JSONUtils.getJSONString(object, "pic"));
    			}
				app.saveGesturePassword(JSONUtils.getJSONString(object, "gesturepwd"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    }
    
    /**
     * Result of the download started in onResume. It is cached in App first, because
     * setLoadingImage reads it from there, and then applied to the splash image.
     */
    public void onLoadingURLBack(String resultCode) {
    	App app = (App)getApplication();
    	app.setLoadingJson(resultCode);
    	setLoadingImage(loadingImage);
	}
    
    
    /**
     * Only caches the home JSON in App.
     */
    public void onHomeLoaderBack(String resultCode) {
    	App app = (App)getApplication();
    	app.setHomeJson(resultCode);
	}
    
    @Override
	public void onResume() {
    	isForeground = true;
    	super.onResume();
    	//极光推送
		JPushInterface.onResume(this);
        isResumed = true;
        
        // Gives focus back to the top page.
        PageSingle pagement = this.getTopInstance();
        if(pagement != null) pagement.doFocus();
        
        final App app = (App)getApplication();
        
        // Starts the loading-data download on every resume; onPause stops it.
        loadingLaoder.startDownload(app.getUserData());
        // False means a check is due, which holds after onCreate and after AppOnForegroundTask has
        // run. Setting it to true first stops later resumes from reopening the unlock page until
        // it is reset.
        if(!app.getAppOnBackground()){
        	app.setAppOnBackground(true);
        	//有登陆用户并且对应的手势密码不为空才启动手势解锁页面
        	if(app.getUserData()!=null&&app.getGesturePassword().length()>0){
        		PageIntent intent = new PageIntent(this,GestureUnLockDialog.class);
				startPagement(intent);
        	}
        }
        
    }

    @Override
	public void onPause() {
    	JPushInterface.onPause(this);
    	isForeground = false;
    	loadingLaoder.stopDownload();
    	isResumed = false;
		PageSingle pagement = this.getTopInstance();
		if(pagement != null) pagement.doPause();
		super.onPause();
    }
    
    @Override
    protected void onStop() {
    	// Only when no process of this package is in the foreground, a reset is scheduled 10
    	// seconds later, so an app left that long shows gesture unlock on its next resume.
    	if(!isAppOnForeground()){
    		uiHandler.postDelayed(new AppOnForegroundTask(), 10*1000);
    	}
    	super.onStop();
    }
    
    /**
     * Resets the flag that onResume checks.
     */
    class AppOnForegroundTask implements Runnable{

		public void run() {
			App app = (App)getApplication();
			app.setAppOnBackground(false);
		}
    	
    }
    
    @Override
	public void onDestroy() {
        App app = (App)getApplication();
        app.currAgent = null;
        Log.e("&&*&&&","****"+receiver);
        unregisterReceiver(receiver);
        Log.e("$$$$$$$$$","%%%%%%"+!app.canResume());
        // When App cannot resume, all pages are torn down 2 seconds later.
        if(!app.canResume())
        uiHandler.postDelayed(new FinishTask(), 2000);
        
        super.onDestroy();
    }  
    
    class FinishTask implements Runnable{
		public void run() {
			// Iterates a copy, because destroyInstance removes each page from pagestack and would
			// otherwise change the vector during the loop.
			for(PageSingle ps : new Vector<PageSingle>(pagestack)){
				destroyInstance(ps);
			}
		}
    }
    
    //处理推送消息
    public void showImDialog(Bundle bundle){
    	// Only bundles carrying push extras are handled. An extras value of "{}" with a non-empty
    	// alert just shows the alert in the dialog; otherwise extras is parsed as JSON and kindid
    	// picks the action.
    	if(bundle!=null&&bundle.containsKey(JPushInterface.EXTRA_EXTRA)){
    		//消息内容
    		String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
    		String msg = bundle.getString(JPushInterface.EXTRA_ALERT);
    		if(extras==null&&msg==null){
    			return;
    		}
    		if(extras.equals("{}")&&!TextUtils.isEmpty(msg)){
    			dialog.setMessage(msg);
    			dialog.show();
    		}else{
    			
    		
    		try {
				JSONObject ob = new JSONObject(extras);
				//消息类型
				String kindid = ob.optString("kindid");
				//消息内容
				 String content = ob.optString("content");
				//操作ID或链接
					String idorurl = ob.optString("idorurl");
					//跳转方式 1系统浏览器 0内置网页
					String jumpornot = ob.optString("jumpornot");
					String needconfirmornot = ob.optString("needconfirmornot");
				// Kinds 0, 1, 5 and 6 do nothing here.
				if("0".equals(kindid) || "1".equals(kindid)){
					
				}else if("2".equals(kindid)){
					//检测登陆情况，若已经登陆启动汇资单界面，未登录传回登陆界面
					App app = (App)getApplication();
					UserData user = app.getUserData();
					if(user!=null){
						PageIntent mIntent = new PageIntent(this, HuiZiDanPage.class);
						Bundle extrs = new Bundle();
						extrs.putString("content", content);
		    			extrs.putString("caozuoid", idorurl);
		    			mIntent.setExtras(extrs);
						startPagement(mIntent);
					}else{
						// Kept in fields because the login result comes later, in
						// onPagementResult, under REQUEST_LOGIN_HUIZHIDAN.
						this.idorurl = idorurl;
						this.content = content;
						PageIntent mIntent = new PageIntent(this,LoginPage.class);
						startPagementForResult(mIntent, REQUEST_LOGIN_HUIZHIDAN);
					}
				}else if("3".equals(kindid)){
					// Value "1" needs a logged-in user. There, jumpornot "1" opens the system
					// browser with the user token appended as a token parameter, and "0" opens
					// WebViewPage; with no user the target is stored and login opens under
					// REQUEST_LOGIN_CODE.
					if("1".equals(needconfirmornot)){
						App app = (App)getApplication();
						UserData user = app.getUserData();
						if(user!=null){
						if("1".equals(jumpornot)){
							//需要登陆
							openBrowser(idorurl+"&token="+user.getUserToken());
						
						}else if("0".equals(jumpornot)){
							//需要登录
							PageIntent mIntent = new PageIntent(this, WebViewPage.class);
							Bundle extrs = new Bundle();
							extrs.putString("name", content);
							extrs.putString("url",idorurl);
							extrs.putBoolean("isShare", true);
							mIntent.setExtras(extrs);
							startPagement(mIntent);
						}
						}else{
							//需要登录
							this.idorurl = idorurl;
							this.jumpornot = jumpornot;
							this.content = content;
							PageIntent mIntent = new PageIntent(this,LoginPage.class);
							startPagementForResult(mIntent,REQUEST_LOGIN_CODE);
						}
					}else if("0".equals(needconfirmornot)){
						if("1".equals(jumpornot)){
							//不需要登陆
							openBrowser(idorurl);
						}else if("0".equals(jumpornot)){
							//不需要登录
							PageIntent mIntent = new PageIntent(this, WebViewPage.class);
							Bundle extrs = new Bundle();
							extrs.putString("title", content);
							extrs.putString("url",idorurl);
							extrs.putBoolean("isShare", true);
							mIntent.setExtras(extrs);
							startPagement(mIntent);
						}
					}
				}else if("4".equals(kindid)){
					//启动产品信息
					PageIntent mIntent = new PageIntent(this, PtoDetailsPage.class);
					Bundle extrs = new Bundle();
					extrs.putString("content", content);
	    			// idorurl must parse as an integer; a value like "abc" throws
	    			// NumberFormatException, the catch below logs it, and no page opens.
	    			extrs.putInt("productid", Integer.parseInt(idorurl));
	    			mIntent.setExtras(extrs);
					startPagement(mIntent);
				}else if("5".equals(kindid)){
				}else if("6".equals(kindid)){
					
				}else if("7".equals(kindid)){
					//7 体验资金信息直接启动
					PageIntent mIntent = new PageIntent(this, ExperienceDetailPage.class);
					Bundle extrs = new Bundle();
					extrs.putString("content", content);
	    			// Same integer rule as kind 4.
	    			extrs.putInt("productid", Integer.parseInt(idorurl));
	    			mIntent.setExtras(extrs);
					startPagement(mIntent);
				}
				 
				} catch (Exception e) {
					// Any parse or launch failure is logged and the message is dropped.
					e.printStackTrace();
			}
    		}
    		}
    }
    @Override
	public void onNewIntent(Intent intent) {
    	// Push messages tapped while the activity exists arrive here instead of through onCreate.
    	showImDialog(intent.getExtras());
    	
    }
    
    @Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		App app = (App)getApplication();
		// Passes this activity to App.onRestore after the superclass has saved its state.
		app.onRestore(this);
	}
	
	//DEAL MESSAGE
	public void sendMessage(int code){
		// Every page, from bottom to top, gets the code.
		for(PageSingle ps:pagestack){
			ps.onMessage(code);
		}
	}
	
	//LOGIC DETAIL HELPERS
	// dialog control code
	/**
	 * 显示自定义对话框 
	 * 
	 * @param dialog
	 */
	void showDialog(PageDialog dialog) {
		// Full size and appended after every page view, so the dialog covers all pages.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		container.addView(dialog.container, params);
	}

	/**
	 * 隐藏自定义对话框 
	 * @param dialog
	 */
	void hideDialog(PageDialog dialog) {
		container.removeView(dialog.container);
	}

	// page control code
	void destoryPosh(){
		// Closes pages from the top down to index 1 and keeps the root page at index 0. Each step
		// makes the next page the top, so every page goes through the animated top-page path.
		int size = this.pagestack.size();
		for(int i=size-1;i>0;i--){
			PageSingle pagement = pagestack.get(i);
			destroyInstance(pagement);
		}
	}
	void destroyInstance(PageSingle instance){
		// Pages not in the stack are ignored, so a second call for the same page does nothing.
		if(pagestack.contains(instance)){
			PageSingle toppage = getTopInstance();
			if(toppage == instance){
				// With a page below, that page slides back in while the top one slides out over
				// the animation time.
				PageSingle prepage = getPreInstance();
				if(prepage != null){
					prepage.doSlide(true, 0, animation);
					toppage.doSlide(false, 2, animation);
					toppage.doPause();
					toppage.doClose();
					if(isResumed) prepage.doFocus();
				}else{
					toppage.doPause();
					toppage.doClose();
					this.finish();
				}
				
				this.pagestack.remove(instance);
				
				// View removal waits for the slide duration, so the outgoing animation stays
				// visible.
				uiHandler.postDelayed(new Finallize(instance), animation);
			}else{
				// A page below the top closes with no animation, and its view is removed on the
				// next handler turn.
				instance.doPause();
				instance.doClose();
				this.pagestack.remove(instance);

				uiHandler.post(new Finallize(instance));
			}
		}
	}
	/**
	 * Returns the second-to-last element, or null with fewer than two pages.
	 */
	PageSingle getPreInstance(){
		int size = this.pagestack.size();
		if(size > 1){ 
			return pagestack.get(size - 2);
		}
		return null;
	}
	PageSingle getTopInstance(){
		int size = this.pagestack.size();
		if(size > 0){ 
			return pagestack.get(size - 1);
		}
		
		return null;
	}
	public void startPagement(PageIntent intent){
		// -1 marks a page started without asking for a result.
		this.startPagementForResult(intent, -1);
	}
	/**
	 * Needs the page class to have a public no-argument constructor. Any failure while building or
	 * setting up the page is logged and rethrown as RuntimeException.
	 */
	public void startPagementForResult(PageIntent intent,int requestCode) {
		try {
			pageIndex++;
			// Read before the push, so it still points at the page being covered.
			PageSingle oldInstance = getTopInstance();
			Constructor<? extends PageSingle> constructor = intent.openObject.getConstructor();
			PageSingle newInstance = constructor.newInstance();
			newInstance.extrasData = intent.extrasData;
			newInstance.callObject = intent.callObject;
			newInstance.requestCode = requestCode;
			
			//初始页面
			newInstance.doSetup(pageIndex, this);
			//init container Page
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			
			int count = container.getChildCount();
			// Appended after all children, so the new page draws above all earlier pages and
			// dialogs.
			container.addView(newInstance.decorView, count, params);
			
			//add to pagestack
			this.pagestack.add(newInstance);
			
			//编译页面
			newInstance.doBuild();
			
			//加载动画
			if(oldInstance == null){
				// The first page appears without animation, with duration 0.
				newInstance.doSlide(true, 1, 0);
			}else{
				newInstance.doSlide(true, 1, animation);
				oldInstance.doSlide(false, 0, animation);
			}
			
			// While paused, the new page is not focused; onResume focuses the top page later.
			if(isResumed){
				if(oldInstance != null) oldInstance.doPause();
				newInstance.doFocus();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		
	}

	class Finallize implements Runnable{
		PageSingle instance;
		public Finallize(PageSingle instance) {
			this.instance = instance;
		}
		
		public void run() {
			// Detaches the page view from the container, then empties it.
			container.removeView(instance.decorView);
			instance.decorView.removeAllViews();
		}
	}
	
	// event feedback code
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// the upper 16 bits carry the page index, the lower 16 bits the page's own request code
		int index = requestCode >> 16;
		// For requestCode 196610, which is 0x30002, the index is 3 and the page gets code 2.
		// Groups are searched with findPageByIndex so nested pages can match, and the first match
		// ends the search. Codes below 65536 have index 0 and take the else branch.
		if(index > 0){
			PageSingle receive = null;
			for(PageSingle ps:pagestack){
				Log.i("---", "debug");
				if(ps instanceof PageGroup){
					PageGroup group = (PageGroup)ps;
					receive = group.findPageByIndex(index);
				}else if(ps.pageIndex == index){
					receive = ps;
				}
				if(receive != null) break;
			}
			if(receive != null) receive.onActivityResult(requestCode & 65535, resultCode, data);
		}else{
			if(requestCode == REQUEST_GESTURE){
				startGesture = false;
			}
		}
	}

	@Override
	public void onPagementResult(int requestCode, int resultCode, Bundle data) {
		// This agent is the callObject of the login pages it opens, so results reported through it
		// arrive here with the request code used to start them. After login, the stored push
		// target opens just as it would for a logged-in user.
		if(requestCode == REQUEST_LOGIN_CODE){
			//逻辑处理
			if(idorurl!=null){
				App app = (App)getApplication();
				UserData user = app.getUserData();
				if("1".equals(jumpornot)){
					openBrowser(idorurl+"&token="+user.getUserToken());
				}else if("0".equals(jumpornot)){
					PageIntent mIntent = new PageIntent(this, WebViewPage.class);
					Bundle extra = new Bundle();
					extra.putString("title", content);
					extra.putString("url",idorurl);
					extra.putBoolean("isShare", true);
					mIntent.setExtras(extra);
					startPagement(mIntent);
				}
			}
		}else if(requestCode == REQUEST_LOGIN_HUIZHIDAN){
			// Reopens the HuiZiDan target from the stored content and idorurl.
			PageIntent mIntent = new PageIntent(PageAgent.this, HuiZiDanPage.class);
			Bundle extra = new Bundle();
			extra.putString("content", content);
			extra.putString("caozuoid", idorurl);
			mIntent.setExtras(extra);
			startPagement(mIntent);
		}
		
	}
	
	private void openBrowser(String url){
		Uri content_url = Uri.parse(url);
		
		Intent mIntent = new Intent();
		//启动浏览器
		mIntent.setAction("android.intent.action.VIEW");  
		// NEW_TASK puts the browser in its own task.
		mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mIntent.setData(content_url);  
		startActivity(mIntent); 
	}

	
	// event distribution
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		// A top dialog takes the back key, and the press then counts as used. Otherwise the press
		// is used when the top page's onKeyDown returns true. When nothing uses it, eventPage is
		// cleared so onKeyUp takes the exit path.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			onBackcode = true;
			eventPage = getTopInstance();
			if(eventPage != null){
				keyDialog = eventPage.getTopDialog();
			}
			
			if(keyDialog != null){ 
				keyDialog.onKeyDown(keyCode, event);
				onBackcode = false;
			}else if(eventPage != null){
				onBackcode = !eventPage.onKeyDown(keyCode, event);
			}
			if(onBackcode) eventPage = null;	
		}else{
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	
	long oldTime = 0;
	@Override
	public boolean onKeyUp(int keyCode,KeyEvent event){
		// Key-up goes to the same receiver as key-down. Unused presses exit only when two come
		// within 2000 ms. A press at 5000 ms shows the toast and sets oldTime; a second at 6200 ms
		// differs by 1200, so it finishes the activity and ends the process.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(keyDialog != null){ 
				keyDialog.onKeyUp(keyCode, event);
			}else if(eventPage != null){
				eventPage.onKeyUp(keyCode, event);
			}else if(onBackcode){
				long newTime = System.currentTimeMillis();
				if(newTime - oldTime < 2000){
					this.finish();
				    //杀掉进程
				    System.exit(0);
				}else{
					Toast.makeText(this.getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				}
				// Updated on every unused press, so a third press is timed from the second.
				oldTime = System.currentTimeMillis();
			}
			// Cleared after each back key, so the next press starts fresh.
			onBackcode = false;
			keyDialog = null;
			eventPage = null;
		}else{
			return super.onKeyUp(keyCode, event);
		}
		return true;
	}
	
	/**
	 * True only when a running process named like this package has foreground importance; a null
	 * process list counts as background.
	 */
	public boolean isAppOnForeground(){
		ActivityManager activityManager =
		(ActivityManager)getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();
		List<ActivityManager.RunningAppProcessInfo> appProcesses =
		activityManager.getRunningAppProcesses();
		if( appProcesses == null) return false;
		for(ActivityManager.RunningAppProcessInfo appProcess:appProcesses){
			if(appProcess.processName.equals(packageName)&&
			appProcess.importance== ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND){
			return true;
			}
		}
		return false;	
	}
	
	class UserBroadcastReceiver extends BroadcastReceiver{
		public void onReceive(Context context, Intent intent) {
			App app = (App)getApplication();
			UserData user = app.getUserData();
			String action = intent.getAction();
			if(App.GESTURE_PASSWOED_CHANGED.equals(action)){
					// "type" defaults to 0 when absent, and the current user, which may be null,
					// is passed on.
					int state = intent.getIntExtra("type", 0);
					String gesturePWD = intent.getStringExtra("gesturepwd");
					gestureTolls.startUpdate(state, gesturePWD, user);
			}
		}
	} 
}
