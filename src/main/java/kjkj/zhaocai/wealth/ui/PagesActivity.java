/*
 * Hosts the app's pages in one container and routes push-notification extras to the matching page,
 * the system browser or the login page. onCreate registers the container and starts the loading
 * page, and onNewIntent parses the extras JSON and branches on its kindid field. When a URL needs
 * a token but no user is logged in, the URL is kept in urlString and opened with the token in
 * onPageResult once the login page returns with REQUEST_LOGIN_CODE. onStop and onResume share
 * showLockView and stopStamp to show a gesture-unlock dialog after more than two minutes in the
 * background. uiKeyDown and uiKeyUp turn the back key into a press-twice-to-exit gesture.
 */
package kjkj.zhaocai.wealth.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.android.library.page.PageAgent;
import com.android.library.page.PageIntent;

import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.bean.User;
import kjkj.zhaocai.wealth.ui.insurance.InsuranceInfoActivity;
import kjkj.zhaocai.wealth.ui.myzhaocai.HuiZiDanActivity;
import kjkj.zhaocai.wealth.ui.purchase.MarketInformationActivity;
import kjkj.zhaocai.wealth.ui.purchase.PtoPInformationActivity;
import kjkj.zhaocai.wealth.ui.purchase.TeamInformationActivity;
import kjkj.zhaocai.wealth.ui.shoushi.UnlockGestureDialog;

import org.json.JSONObject;

public class PagesActivity extends PageAgent {

	/**
	 * Request code set on the login page started from onNewIntent; onPageResult matches it to open
	 * the pending URL.
	 */
	public static final int REQUEST_LOGIN_CODE = 1;
	private AppApplication mAppApplication;
	/**
	 * Set true only in onStop and cleared at the end of every onResume, so the lock check runs
	 * only when the activity returns after being stopped, not after a mere pause.
	 */
	boolean showLockView = false;
	long stopStamp = 0;  //最近一次进入后台的时间


	/**
	 * Pending URL, written in onNewIntent when a kindid "3" page needs a token and no user is
	 * logged in, and read in onPageResult after login.
	 */
	private String urlString;
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.pages_activity);
		FrameLayout container = (FrameLayout) findViewById(R.id.container);
		// Registers the container that pages are shown in; this happens before the first start()
		// call below.
		this.setContainer(container);
		// 保存app
		mAppApplication = (AppApplication) getApplication();
		start(new PageIntent(PagesActivity.this, LoadingActivity.class));
	}

	@Override
	public void onPageResult(int requestCode, Bundle data) {
		// Only REQUEST_LOGIN_CODE is handled; other request codes and the returned data bundle are
		// ignored.
		switch (requestCode) {
		case REQUEST_LOGIN_CODE:

			if (urlString != null) {
				AppApplication app = (AppApplication) getApplication();
				User user = app.getLoginUser();
				// The token is joined with "&", so a stored URL ending in "?id=7" becomes
				// "?id=7&token=abc" for token "abc".
				openBrowser(urlString + "&token=" + user.getToken());
			}
			break;

		}
	}

	//此方法就是获得极光推过来的数据
	@Override
	public void onNewIntent(Intent intent) {

		Bundle bundle = intent.getExtras();
		if (null != bundle && bundle.containsKey(JPushInterface.EXTRA_EXTRA)) {
			String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
			// "{}" means the notification carried no custom fields, so nothing is opened.
			if(extras!=null && !extras.equals("{}")){

				try {
					JSONObject jsonObject = new JSONObject(extras);
					// optString returns "" for a missing key, so a notification without kindid
					// matches no branch below and opens nothing.
					String kindid = jsonObject.optString("kindid");
					String content = jsonObject.optString("content");
					String idorurl = jsonObject.optString("idorurl");
					String jumpornot = jsonObject.optString("jumpornot");
					String needconfirmornot = jsonObject.optString("needconfirmornot");
					if ("0".equals(kindid)) {
						PageIntent mIntent = new PageIntent(PagesActivity.this,
								TeamInformationActivity.class);
						mIntent.putExtra("content", content);
						mIntent.putExtra("productid", idorurl);
						mIntent.setAnim(5, 17);
						start(mIntent);

					}else if("1".equals(kindid)){
						PageIntent mIntent = new PageIntent(
								PagesActivity.this,
								MarketInformationActivity.class);
						// Kinds "1" and "5" open the same market page, told apart by this integer
						// extra: 0 here, 4 in the kindid "5" branch.
						mIntent.putExtra("kindid", 0);
						mIntent.putExtra("content", content);
						mIntent.putExtra("productid", idorurl);
						mIntent.setAnim(5, 17);
						start(mIntent);
					}else if("2".equals(kindid)){

						PageIntent mIntent = new PageIntent(PagesActivity.this,
								HuiZiDanActivity.class);
						mIntent.putExtra("content", content);
						mIntent.putExtra("caozuoid", idorurl);
						mIntent.setAnim(5, 17);
						start(mIntent);
					}else if("3".equals(kindid)){
						//3 网页
						if("1".equals(jumpornot)){
							// With jumpornot "1" the URL goes to the system browser, and
							// needconfirmornot "1" adds the login token. With jumpornot "0" it
							// opens in WebViewActivity without a token, and any other value opens
							// nothing.
							if("1".equals(needconfirmornot)){
								AppApplication app = (AppApplication) getApplication();
								User user = app.getLoginUser();
								if (user != null) {
									openBrowser(idorurl + "&token=" + user.getToken());
								}else{
									// Stored before the login page starts so onPageResult can open
									// it once login returns.
									urlString = idorurl;
									PageIntent mIntent = new PageIntent(PagesActivity.this,
											LoginActivity.class);
									// Tags the login page so that its result comes back to
									// onPageResult with this code.
									mIntent.setCode(PagesActivity.REQUEST_LOGIN_CODE);
									mIntent.setAnim(5, 17);
									start(mIntent);
								}
							}else if("0".equals(needconfirmornot)){
								openBrowser(idorurl);
							}
						}else if("0".equals(jumpornot)){
							PageIntent mIntent = new PageIntent(PagesActivity.this,
									WebViewActivity.class);
							mIntent.putExtra("name", content);
							mIntent.putExtra("url", idorurl);
							mIntent.setAnim(5, 17);
							start(mIntent);

						}

					}else if("4".equals(kindid)){
						PageIntent mIntent = new PageIntent(PagesActivity.this,
								PtoPInformationActivity.class);
						mIntent.putExtra("content", content);
						mIntent.putExtra("productid", idorurl);
						mIntent.setAnim(5, 17);
						start(mIntent);
					}else if("5".equals(kindid)){
						PageIntent mIntent = new PageIntent(
								PagesActivity.this,
								MarketInformationActivity.class);
						mIntent.putExtra("kindid", 4);
						mIntent.putExtra("content", content);
						mIntent.putExtra("productid", idorurl);
						mIntent.setAnim(5, 17);
						start(mIntent);
					}else if("6".equals(kindid)){
						PageIntent mIntent = new PageIntent(PagesActivity.this,
								InsuranceInfoActivity.class);
						mIntent.putExtra("name", content);
						mIntent.putExtra("productid", idorurl);
						mIntent.setAnim(5, 17);
						start(mIntent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		AppApplication app = (AppApplication) getApplication();
		long timeStamp = System.currentTimeMillis();
		// Example: stopped at t=100000 and resumed at t=250000 gives 150000 ms, which is over the
		// 120000 limit, so the dialog shows if a user is logged in and app.unlockShow is false.
		long duration = timeStamp - stopStamp;
		if (showLockView && mAppApplication.getLoginUser() != null
				&& app.unlockShow == false && duration > 120000) {
			UnlockGestureDialog dialog = new UnlockGestureDialog(PagesActivity.this);
			dialog.setUnlockCallback(new UnlockGestureDialog.UnlockCallback() {

				@Override
				public void unLockFaile() {
					// A failed unlock sends the user to the login page; a correct unlock does
					// nothing and leaves the current page in place.
					PageIntent intent = new PageIntent(PagesActivity.this,
							LoginActivity.class);
					intent.setAnim(5, 17);
					start(intent);

				}

				@Override
				public void unLockRight() {
				}
			});
			dialog.show();
		}

		// Cleared on every resume, so the next check needs another onStop first.
		showLockView = false;
	}

	@Override
	public void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		showLockView = true;
		stopStamp = System.currentTimeMillis();
	}


	//调用系统的浏览器
	public void openBrowser(String url) {
		// If no installed app can handle the URI, startActivity throws ActivityNotFoundException.
		Uri content_url = Uri.parse(url);
		Intent mIntent = new Intent();
		mIntent.setAction(Intent.ACTION_VIEW);
		mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mIntent.setData(content_url);
		startActivity(mIntent);
	}

	/****  点击两次退出程序******/

	@Override
	public boolean uiKeyDown (int keyCode, KeyEvent ev)
	{
		// Consuming back on key-down means the exit decision is made only in uiKeyUp.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return true;
		return super.uiKeyDown(keyCode, ev);
	}

	long touchTime = 0;

	long waitTime = 2000;

	@Override
	public boolean uiKeyUp (int keyCode, KeyEvent ev)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			long currentTime = System.currentTimeMillis();

			// Example: touchTime starts at 0, so a press at t=10000 shows the toast; a second
			// press at 11500 (1500 < 2000) finishes, while one at 12500 shows the toast again.
			if ((currentTime - touchTime) < waitTime)
			{
				finish();
			}
			else
			{
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_LONG).show();
			}

			// Updated on every back press, so each toast restarts the two-second window.
			touchTime = currentTime;

			return true;
		}

		return super.uiKeyUp(keyCode, ev);

	}

}
