/*
 * Runs the splash screen: the logo fades from 0.3 to full opacity over two seconds, then init
 * picks the next page. A first launch goes to GuideActivity after three seconds; with no stored
 * name or password the main page opens after three seconds; with both stored and a network
 * connection a background login runs first, and with no network the main page opens at once.
 * goHome opens MainActivity and, when the application already holds a logged-in user, shows a
 * gesture unlock dialog whose failure opens LoginActivity.
 */
package kjkj.zhaocai.wealth.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.android.library.page.PageIntent;
import com.android.library.page.PageSingle;

import kjkj.zhaocai.wealth.Preferences;
import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.asyntask.ListTask;
import kjkj.zhaocai.wealth.bean.User;
import kjkj.zhaocai.wealth.exception.WealthException;
import kjkj.zhaocai.wealth.exception.WealthParseException;
import kjkj.zhaocai.wealth.network.Wealth;
import kjkj.zhaocai.wealth.network.WealthHttpApi;
import kjkj.zhaocai.wealth.ui.shoushi.UnlockGestureDialog;

public class LoadingActivity extends PageSingle{
	private static final long SPLASH_DELAY_MILLIS = 3000;
	private Handler mHandler = new Handler();
	private SharedPreferences mPrefs;
	private SharedPreferences.Editor mEditor;
	private ListTask<User> userTask;
	private static final String SHAREDPREFERENCES_NAME = "first_pref";
	@Override
	public void onBuild(Bundle data) {
		setContentView(R.layout.loading);
		mPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
		mEditor = mPrefs.edit();
		AlphaAnimation aa = new AlphaAnimation(0.3f, 1.0f);  
        aa.setDuration(2000); 
        aa.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation arg0) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				init();
			}
		});
        ImageView loadimage = (ImageView) findViewById(R.id.loadimage);
        loadimage.startAnimation(aa);
	}
	
	private void init() {
		// Defaults to true, so a fresh install with no stored flag goes to the guide.
		boolean isFirstFun = activity.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE).getBoolean("isFirstIn", true);
		if(isFirstFun) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					goGuide();
				}
			}, SPLASH_DELAY_MILLIS);
		} else {
			String name = Preferences.getUserName(mPrefs);
			String code = Preferences.getPswd(mPrefs);
			// A missing name or password skips the automatic login.
			if(name == null || code == null) {
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						goHome();
					}
				}, SPLASH_DELAY_MILLIS);
				
			} else {
				boolean hasNet = new  AppApplication().isNetworkConnected(activity);
				if(hasNet) {
					startLogin(name, code);
				} else {
					goHome();
				}
			}
		}
	}
	
	private void goHome() {
		int isLogin = Preferences.getIsFirstLogin(mPrefs);
		// Copies the stored first-login value into the login-number preference before leaving.
		Preferences.storeLOGINNUMBER(mEditor, isLogin);
		PageIntent intent;
		intent = new PageIntent(this, MainActivity.class);
		intent.setAnim(1, 17);
		start(intent);
		AppApplication app = (AppApplication) this.getApplication();
		User user = app.getLoginUser();
		if (user != null) {
			UnlockGestureDialog dialog = new UnlockGestureDialog(activity);
			dialog.setUnlockCallback(new UnlockGestureDialog.UnlockCallback() {
				@Override
				public void unLockRight() {
				}
				
				@Override
				public void unLockFaile() {
					PageIntent intent;
					intent = new PageIntent(LoadingActivity.this, LoginActivity.class);
					intent.setAnim(5, 17);
					start(intent);
				}
			});
			dialog.show();
		}
		// The splash closes itself after starting the main page.
		close(17, 3);
	}
	
	private void goGuide(){
		PageIntent intent;
		intent = new PageIntent(this, GuideActivity.class);
		intent.setAnim(1, 17);
		start(intent);
		close(17, 3);
	}
	
	private void startLogin(String name, String code){
		initLoginTask(name, code);
		userTask.reloadList();
	}
	
	private void initLoginTask(final String name, final String code) {
		userTask = new ListTask<User>(activity) {
			@Override
			protected void beforeReloadBegine(final int method) {
			}

			@Override
			protected void beforeReloadEnd(final int method) {
			}

			@Override
			protected void resetData(final User result) {
				// Only statu 0 replaces the application's user; every other result, including
				// null, still goes to the main page, so the splash never waits on a failed login.
				if (result != null) {
					if(result.getStatu() == 0){
						AppApplication app = (AppApplication) LoadingActivity.this.getApplication();
						app.updateUser(result);
					}
				}
				goHome();
			}

			@Override
			protected String getSharedPreferencesName() {
				return null;
			}

			@Override
			protected void combineData(final User result) {
			}

			@Override
			protected User getDataFromTask(final int page)
					throws WealthException, WealthParseException {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(LoadingActivity.this.activity);
				WealthHttpApi wealthHttpApi = new WealthHttpApi("server.example/", "");
				Wealth wealth = new Wealth(wealthHttpApi);
				User result;
				try {
					// Any exception during login posts goHome through mHandler and returns null.
					result = wealth.login(name, code, "", "",Preferences.getDeviceToken(prefs), 1);
				} catch (Exception e) {
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							goHome();
						}
					});
					return null;
				}
				return result;
			}
		};
	}
}
