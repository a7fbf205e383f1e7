/*
 * Shows the logged-in user's profile: avatar, QR image, nickname, masked phone and ID-binding
 * state. Tapping a row opens an edit page; the avatar and nickname pages return through
 * onPageResult, keyed by a request code. Logging out goes through a confirm dialog, which clears
 * the lock pattern, the stored credentials and the current user, then tells the parent
 * MoreFragment. A broadcast receiver is registered in onBuild and must be unregistered in onClose,
 * so the two calls have to stay paired.
 */
package kjkj.zhaocai.wealth.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.library.page.PageIntent;
import com.android.library.page.PageSingle;

import kjkj.zhaocai.wealth.Preferences;
import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.ui.AppApplication;
import kjkj.zhaocai.wealth.ui.more.NickNameAlterActivity;
import kjkj.zhaocai.wealth.ui.more.PayPswdSetActivity;
import kjkj.zhaocai.wealth.ui.more.PhoneAlterActivity;
import kjkj.zhaocai.wealth.ui.more.UserHeadAlterActivity;
import kjkj.zhaocai.wealth.ui.more.UserTwoCodeActivity;
import kjkj.zhaocai.wealth.utils.CauseMediaDialog;
import kjkj.zhaocai.wealth.utils.ImageDownLoader;
import kjkj.zhaocai.wealth.utils.ImageUtils;

/**
 * 账户安全Fragment
 */
public class UserCenterFragment extends PageSingle implements
		View.OnClickListener {

	private ImageView user_head_iv;
	private Button exit_current_account_btn;
	private Button dialog_sure;
	private Button dialog_nosure;
	/**
	 * initDialog2 creates the dialog and its three views again each time logout is tapped.
	 */
	private CauseMediaDialog hint_dialog;
	private TextView dialog_webview_name;
	/**
	 * Request codes that onPageResult compares against to tell which edit page returned.
	 */
	public static final int REQUEST_HEAD_PAGE = 1;
	public static final int REQUEST_NAME_PAGE = 2;
	private RelativeLayout alter_nickname_rl;
	private TextView user_name_tv;
	private TextView account_value_tv;
	private RelativeLayout user_two_code_rl;
	private ImageView user_twocode_head_iv;
	private TextView user_idcard_value_tv;
	private RelativeLayout user_bind_phone_rl;
	private AppApplication mAppApplication;
	private SharedPreferences mPrefs;
	 private SharedPreferences.Editor mEditor;
	private ImageDownLoader mImageDownLoader;
    private TextView msg_count_tv;
  	public TextView getMsg_count_tv() {
		return msg_count_tv;
	}

	public void setMsg_count_tv(TextView msg_count_tv) {
		this.msg_count_tv = msg_count_tv;
	}

	@Override
	public void onBuild(Bundle data) {
		setContentView(R.layout.more_usercenter_frag);
		mPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
		mAppApplication = (AppApplication) getApplication();
		mEditor = mPrefs.edit();
		mImageDownLoader = new ImageDownLoader(activity);
		initView();
		receiver = new UserBroadcastReceiver();
		IntentFilter filter = new IntentFilter(AppApplication.LOGIN_USER_UPDATE);
		// This registration must be matched by the unregister in onClose; otherwise the activity
		// keeps a reference to this receiver.
		activity.registerReceiver(receiver, filter);
	}

	@Override
	public void onClose() {
		activity.unregisterReceiver(receiver);
	}

	private void initView() {
		user_head_iv = (ImageView) findViewById(R.id.user_head_iv);
		user_twocode_head_iv = (ImageView) findViewById(R.id.user_twocode_head_iv);
		// The badge is looked up in the host activity; logout hides it.
		msg_count_tv=(TextView) activity.findViewById(R.id.msg_count_tv);
		AppApplication app = (AppApplication) getApplication();
		// A non-null, non-empty URL is downloaded with the default avatar as its placeholder.
		// Otherwise the default avatar is set as the background.
		if(app.getLoginUser().getPicUrl()!=null && !app.getLoginUser().getPicUrl().equals("")){
			mImageDownLoader.downloadImage(1, activity.getResources(),
					R.drawable.user_head_deafault, app.getLoginUser().getPicUrl(),
					user_head_iv,1);
		}else{
			user_head_iv.setBackgroundResource(R.drawable.user_head_deafault);
		}
		// Only null falls back to the default QR drawable; an empty string still goes to the
		// downloader.
		if(app.getLoginUser().getErweima()==null){
			user_twocode_head_iv.setBackgroundResource(R.drawable.user_deafault_dentify_code);
		}else{
			mImageDownLoader.downloadImage(0, activity.getResources(),
					R.drawable.user_deafault_dentify_code, app.getLoginUser().getErweima(),
					user_twocode_head_iv,1);
		}
		user_name_tv = (TextView) findViewById(R.id.user_name_tv);
		String nickname=app.getLoginUser().getNicheng();
		String phone=app.getLoginUser().getPhone();
		// a nickname equal to the phone number is shown masked
		if(nickname.equals(phone)){
			 
		 // Keeps the first 3 and the last 4 characters, so "12345678901" becomes "123****8901".
		 // The phone must have at least 11 characters, or substring throws
		 // StringIndexOutOfBoundsException.
		 nickname=phone.substring(0, 3)+"****"+phone.substring(7, 11);
		}
		user_name_tv.setText(nickname);
		
		alter_nickname_rl=(RelativeLayout) findViewById(R.id.alter_nickname_rl);
		account_value_tv=(TextView) findViewById(R.id.account_value_tv);
		
		// The account row always shows the masked phone, whatever the nickname is.
		String phoneString1 = phone.substring(0, 3)+"****"+phone.substring(7, 11);
		account_value_tv.setText(phoneString1);
		
		user_two_code_rl=(RelativeLayout) findViewById(R.id.user_two_code_rl);
		user_bind_phone_rl=(RelativeLayout) findViewById(R.id.user_bind_phone_rl);
		user_idcard_value_tv=(TextView) findViewById(R.id.user_idcard_value_tv);
		
		// 0 shows "not bound" and 1 shows "bound"; any other value leaves the layout's default
		// text.
		if(mAppApplication.getLoginUser().getHaveornot()==0){
			user_idcard_value_tv.setText("未绑定");
		}else if(mAppApplication.getLoginUser().getHaveornot()==1){
			user_idcard_value_tv.setText("已绑定");
		}
		
		exit_current_account_btn = (Button) findViewById(R.id.exit_current_account_btn);

		user_head_iv.setOnClickListener(this);
		alter_nickname_rl.setOnClickListener(this);
		user_two_code_rl.setOnClickListener(this);
		user_bind_phone_rl.setOnClickListener(this);
		exit_current_account_btn.setOnClickListener(this);
	}
	
	/**
	 * Builds and shows the confirm dialog, then looks up its message text and its two buttons.
	 */
	private void initDialog2() {
		hint_dialog = new CauseMediaDialog(activity, R.style.customDialog,
				R.layout.notice_dialog2);
		hint_dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		hint_dialog.show();
		dialog_webview_name = (TextView) hint_dialog
				.findViewById(R.id.dialog_webview_name);
		dialog_sure = (Button) hint_dialog
				.findViewById(R.id.dialog_webview_sure);
		dialog_nosure = (Button) hint_dialog
				.findViewById(R.id.dialog_webview_nosure);
		// With both disabled, neither back nor a tap outside closes the dialog, so the user must
		// press one of its buttons.
		hint_dialog.setCancelable(false);
		hint_dialog.setCanceledOnTouchOutside(false);
	}
	
	UserBroadcastReceiver receiver;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_head_iv:
			PageIntent intent = new PageIntent(this,
					UserHeadAlterActivity.class);
			intent.setAnim(5, 17);
			// The code lets onPageResult know that the avatar page is the one returning.
			intent.setCode(REQUEST_HEAD_PAGE);
			start(intent);
			break;
		case R.id.alter_nickname_rl:
			PageIntent intent1 = new PageIntent(this,
					NickNameAlterActivity.class);
			intent1.setAnim(5, 17);
			intent1.setCode(REQUEST_NAME_PAGE);
			start(intent1);
			break;
		case R.id.user_two_code_rl:
			PageIntent intent2 = new PageIntent(this, UserTwoCodeActivity.class);
			intent2.setAnim(5, 17);
			start(intent2);
			break;
		case R.id.user_bind_phone_rl:
			// 1 opens the phone-change page and 0 opens the pay-password setup page with a
			// different animation; any other value opens nothing.
			if(mAppApplication.getLoginUser().getHaveornot()==1){
				PageIntent intent3 = new PageIntent(this, PhoneAlterActivity.class);
				intent3.setAnim(5, 17);
				start(intent3);
			}else if(mAppApplication.getLoginUser().getHaveornot()==0){
				PageIntent intent3 = new PageIntent(this, PayPswdSetActivity.class);
				intent3.setAnim(6, 17);
				start(intent3);
			}
			break;
		case R.id.exit_current_account_btn:
			// The dialog's views exist only after initDialog2 runs, so the text and listeners are
			// set after it.
			initDialog2();
			dialog_webview_name.setText("是否退出当前账号？");
			dialog_sure.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					hint_dialog.dismiss();
					
					AppApplication app = (AppApplication) getApplication();
					// Logout clears the lock pattern and sets the first-unlock flag, then drops
					// the current user and the saved login and password.
					app.getLockPatternUtils().clearLock();
					Preferences.setFirstUnlock(mEditor, true);
					
					app.updateUser(null);
					Preferences.storeLoginAndPassword(mEditor, null, null);

					// Any exception here is only printed, so the badge and parent updates below
					// still run.
					try {
						app.getWealth().setCredentials(null, null);
					} catch (Exception e) {
						e.printStackTrace();
					}
					msg_count_tv.setVisibility(View.GONE);
					// Assumes the parent page is a MoreFragment; any other parent throws
					// ClassCastException.
					MoreFragment parent = (MoreFragment) getParent();
					parent.loginStateChange();
				}
			});
				
			dialog_nosure.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					hint_dialog.dismiss();
				}
			});
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onPageResult(int requestCode, Bundle data) {
		    // The two checks are independent. The avatar result reads the "filepath" entry from
		    // the Bundle, loads that file as a Bitmap and shows a rounded copy.
		    if (requestCode == REQUEST_HEAD_PAGE) {
				String filepath = data.getString("filepath");
				Bitmap bmp= ImageUtils.getBitmapByPath(filepath);
			    user_head_iv.setImageBitmap(mImageDownLoader.toRoundBitmap(bmp));
			}
		    if (requestCode == REQUEST_NAME_PAGE) {
		    	
		    	String nickname = data.getString("nickname");
		    	// The returned nickname is shown as it is, without the phone masking used in
		    	// initView.
		    	user_name_tv.setText(nickname);
		    }
		
	}
	
     class UserBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Reacts only to the LOGIN_USER_UPDATE action, the same action the receiver was
			// registered for in onBuild.
			if(AppApplication.LOGIN_USER_UPDATE.equals(intent.getAction())){
				AppApplication app = (AppApplication) getApplication();
				app.getLoginUser();
			}
			
		}
    	 
     }
}
