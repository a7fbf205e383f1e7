/*
 * Shows a pushed message's text in a confirm dialog and, when the user confirms, opens the screen
 * selected by the push's kind code, passing the push's id or URL along. onBuild fills the push
 * fields from its Bundle and onClick reads them later, so onBuild must run before any button
 * click. Kind "3" is split further by jumpornot and needconfirmornot into an external browser or
 * the in-app web view. Both buttons end by closing this page.
 */
package kjkj.zhaocai.wealth.jpush;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.library.page.PageSingle;

import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.bean.User;
import kjkj.zhaocai.wealth.ui.AppApplication;
import kjkj.zhaocai.wealth.ui.WebViewActivity;
import kjkj.zhaocai.wealth.ui.insurance.InsuranceInfoActivity;
import kjkj.zhaocai.wealth.ui.myzhaocai.HuiZiDanActivity;
import kjkj.zhaocai.wealth.ui.purchase.MarketInformationActivity;
import kjkj.zhaocai.wealth.ui.purchase.PtoPInformationActivity;
import kjkj.zhaocai.wealth.ui.purchase.TeamInformationActivity;

public class JpushInfoActivity extends PageSingle implements View.OnClickListener {
	private static SharedPreferences mPrefs;
	private LinearLayout share_hint_dialog;
	private TextView dialog_webview_name;
	private Button dialog_webview_sure;
	private Button dialog_webview_nosure;
	private Intent intent;

	/**
	 * Push fields set once in onBuild and only read in onClick; each is compared as a string
	 * against a literal, so a null value simply matches no branch.
	 */
	private String content;
	private String kindid;
	private String idorurl;
	private String realtext;
	private String jumpornot;
	private String needconfirmornot;
	@Override
	public void onBuild(Bundle savedInstanceState) {
		// The layout must be set before initView, because findViewById can only find views once
		// the content view exists.
		this.setContentView(R.layout.activity_jpush_info);
		initView();
		setListener();

		/***************接收从JPush推送过来的信息********************/
		 Bundle bundle2 = savedInstanceState;
		 content = bundle2.getString("content");
		 kindid = bundle2.getString("kindid");
		 idorurl = bundle2.getString("idorurl");
		 realtext = bundle2.getString("realtext");
		 jumpornot=bundle2.getString("jumpornot");
		 needconfirmornot=bundle2.getString("needconfirmornot");

		 // realtext is the message the user is asked to confirm; the other fields only decide
		 // where the confirm button leads.
		 dialog_webview_name.setText(realtext);
	}
	private void setListener() {
		dialog_webview_sure.setOnClickListener(this);
		dialog_webview_nosure.setOnClickListener(this);
	}
	private void initView() {
		dialog_webview_name = (TextView) findViewById(R.id.dialog_webview_name);
		dialog_webview_sure = (Button) findViewById(R.id.dialog_webview_sure);
		dialog_webview_nosure = (Button) findViewById(R.id.dialog_webview_nosure);

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Swallow the first back key press so the dialog is only closed by its buttons
		  if (keyCode == KeyEvent.KEYCODE_BACK
		  		&& event.getRepeatCount() == 0) {
			return true;
		} 		
		return false;		
	};
	@Override
	public void onClick(View v) {
		Intent mIntent = new Intent();
		switch (v.getId()) {
		case R.id.dialog_webview_sure:

			// The literal is on the left of equals, so a missing kindid matches none of these
			// branches and the click only closes the dialog.
			if ("0".equals(kindid)) {
				mIntent.setClass(activity, TeamInformationActivity.class);
				mIntent.putExtra("content", content);
				mIntent.putExtra("productid", idorurl);
				mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(mIntent);
				
			} else if("1".equals(kindid)) {
				mIntent.setClass(activity, MarketInformationActivity.class);
				// The target screen receives an int kindid: 0 for push kind "1" and 4 for push
				// kind "5", so the same screen serves both.
				mIntent.putExtra("kindid",0);
				mIntent.putExtra("content", content);
				mIntent.putExtra("productid", idorurl);

				mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(mIntent);
				
			} else if("2".equals(kindid)) {			
				mIntent.setClass(activity, HuiZiDanActivity.class);
				mIntent.putExtra("content", content);
				mIntent.putExtra("caozuoid", idorurl);		

				mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(mIntent);		
				
			} else if("3".equals(kindid)) {
				
				// jumpornot "1" hands idorurl to an external browser through a generic VIEW
				// intent; any other value opens the in-app WebViewActivity.
				if("1".equals(jumpornot)) {//选择外部浏览器打开
					
					mIntent.setAction("android.intent.action.VIEW");
					
					Uri content_url = null;
					if ("1".equals(needconfirmornot)) {				
						AppApplication app = (AppApplication) getApplication();
						User user = app.getLoginUser();
						 // The token is joined with "&", so it only reads as a separate query
						 // parameter when idorurl already carries a query part; this branch also
						 // needs a logged-in user from the application.
						 content_url = Uri.parse(idorurl + "&token=" + user.getToken());
					} else if ("0".equals(needconfirmornot)) {
						 content_url = Uri.parse(idorurl);
					}				
					mIntent.setData(content_url);
					activity.startActivity(mIntent);		
				} else  {
					// jumpornot is passed on so the web view knows how it was reached; content
					// becomes its title and idorurl its address.
					mIntent.setClass(activity,  WebViewActivity.class);					
					mIntent.putExtra("jumpornot", jumpornot);
					
					mIntent.putExtra("name", content);
					mIntent.putExtra("url", idorurl);
					mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.startActivity(mIntent);
				}
			} 
			else if("4".equals(kindid)) {
				mIntent.setClass(activity, PtoPInformationActivity.class);
				
				mIntent.putExtra("content", content);
				mIntent.putExtra("productid", idorurl);
				
				
				mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(mIntent);	
			} 
			else if("5".equals(kindid)) {
				mIntent.setClass(activity, MarketInformationActivity.class);
				mIntent.putExtra("kindid",4);
				mIntent.putExtra("content", content);
				mIntent.putExtra("productid", idorurl);

				mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(mIntent);
			}
			else if("6".equals(kindid)) {
				mIntent.setClass(activity, InsuranceInfoActivity.class);
				mIntent.putExtra("name", content);
				mIntent.putExtra("productid", idorurl);

				mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(mIntent);
			}

			// Runs after any branch, including when kindid matched none, so confirming always
			// dismisses the dialog.
			close(Gravity.CENTER, 7);
			break;
		case R.id.dialog_webview_nosure:
			close(Gravity.CENTER, 7);
			break;

		default:
			break;
		}
	}
}
