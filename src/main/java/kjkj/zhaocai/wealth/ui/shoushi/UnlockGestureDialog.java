/*
 * Shows a full-screen, non-cancellable dialog that asks the user to draw the saved gesture
 * pattern. Each detected pattern is checked against the saved one. A match dismisses the dialog
 * and reports success through UnlockCallback. Wrong patterns of three or more cells count toward a
 * limit of five, and reaching it clears the saved lock, logs the user out and reports failure; the
 * "forget" link does the same at once. A countdown can disable the pattern view for 30 seconds,
 * and dismissing the dialog resets unlockShow and cancels that countdown.
 */
package kjkj.zhaocai.wealth.ui.shoushi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import kjkj.zhaocai.wealth.Preferences;
import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.asyntask.ListTask;
import kjkj.zhaocai.wealth.bean.User;
import kjkj.zhaocai.wealth.ui.AppApplication;
import kjkj.zhaocai.wealth.utils.ImageDownLoader;
import kjkj.zhaocai.wealth.widget.LockPatternView;

public class UnlockGestureDialog extends Dialog implements View.OnClickListener{
	
	private static int defaultFaceResId;
	private static User user;
	  private int firstLogin;
	/**
	 * Counts wrong patterns of at least three cells; only the end of the lockout countdown resets
	 * it.
	 */
	private int mFailedPatternAttemptsSinceLastTimeout = 0;
	private CountDownTimer mCountdownTimer = null;
	private Handler mHandler = new Handler();
	private ImageDownLoader mImageDownLoader;
	private ImageView gesturepwd_unlock_face;
	private LockPatternView mLockPatternView;
	private Activity activity;
	private TextView mHeadTextView;
	private Toast mToast;
	private AppApplication mAppApplication;
	private SharedPreferences.Editor mEditor;
	private SharedPreferences mPrefs;
	
	
	private ListTask<User> userTask;
	
	
	
	private Runnable mClearPatternRunnable = new Runnable() {
		public void run() {
			mLockPatternView.clearPattern();
		}
	};

	private Animation mShakeAnim;
	  protected LockPatternView.OnPatternListener mChooseNewLockPatternListener = new LockPatterListener();
	
	
	// 输错5次后锁定30秒
	Runnable attemptLockout = new Runnable() {
		public void run() {	
			mLockPatternView.clearPattern();
			mLockPatternView.setEnabled(false);
			// Worked example: at 30001 ms left, 30001/1000 is 30, minus 1 shows "29 秒后重试". Once a
			// tick reports under 2000 ms, the count is 0 or less and the normal prompt returns.
			mCountdownTimer = new CountDownTimer(30001L, 1000L) {
				public void onTick(long millisUntilFinished) {
					int secondsRemaining = (int) (millisUntilFinished / 1000L)-1;
					if (secondsRemaining > 0)
						mHeadTextView.setText(secondsRemaining + " 秒后重试");
					else {
						mHeadTextView.setText("请绘制手势密码");
						// -1 is the ARGB int 0xFFFFFFFF, opaque white.
						mHeadTextView.setTextColor( - 1);
					}
				}

				public void onFinish() {
					mLockPatternView.setEnabled(true);
					mFailedPatternAttemptsSinceLastTimeout = 0;
				}
			}.start();
		}
	};
	          
	/**
	 * The theme argument is not used; the dialog always takes R.style.dialogStyle.
	 */
	public UnlockGestureDialog(Context context, int theme) {  
	    super(context, R.style.dialogStyle);  
	    intialize(context);
	}  
	  
	public UnlockGestureDialog(Context context) {  
	    this(context, 0);  
	    intialize(context);
	}  
	  
	  
	/**
	 * cancelable and cancelListener are not used; intialize always makes the dialog
	 * non-cancellable.
	 */
	public UnlockGestureDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, R.style.dialogStyle);
		intialize(context);
	}
	
	/**
	 * The context must be an Activity because of the cast. A logged-in user must exist, since its
	 * picture URL is read without a null check.
	 */
	private void intialize(Context context) { 
		activity = (Activity) context;
		this.setCancelable(false);
	    // Matching the parent in both directions makes the dialog cover the whole window.
	    WindowManager.LayoutParams lp = this.getWindow().getAttributes();
	    lp.width = WindowManager.LayoutParams.MATCH_PARENT; 
	    lp.height = WindowManager.LayoutParams.MATCH_PARENT;
	    getWindow().setAttributes(lp);
	    
	    this.setContentView(R.layout.gesturepassword_unlock);
	    mAppApplication = (AppApplication) activity.getApplication();
	    mAppApplication.unlockShow = true;
	    mPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
		mEditor = mPrefs.edit();
		mImageDownLoader = new ImageDownLoader(activity);
		defaultFaceResId = R.drawable.user_head_deafault;
	    gesturepwd_unlock_face = (ImageView) findViewById(R.id.gesturepwd_unlock_face);
    	mLockPatternView = (LockPatternView)findViewById(R.id.gesturepwd_unlock_lockview);
    	mLockPatternView.setOnPatternListener(mChooseNewLockPatternListener);
	    mLockPatternView.setTactileFeedbackEnabled(true);
    	mHeadTextView = (TextView) findViewById(R.id.gesturepwd_unlock_text);
    	TextView unlock_forget = (TextView) findViewById(R.id.gesturepwd_unlock_forget);
    	unlock_forget.setOnClickListener(this);
	    mShakeAnim = AnimationUtils.loadAnimation(activity, R.anim.shake_x);
        if(mAppApplication.getLoginUser().getPicUrl()!=null&&!mAppApplication.getLoginUser()
  					.getPicUrl().equals("")){
    		mImageDownLoader.downloadImage(1, getContext().getResources(),
    				defaultFaceResId, mAppApplication.getLoginUser().getPicUrl(), gesturepwd_unlock_face, 1);
    	}else{
    		gesturepwd_unlock_face.setBackgroundResource(defaultFaceResId);
    	}
	
        // However the dialog is dismissed, the unlock flag is reset and a running lockout
        // countdown is stopped.
        this.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				mAppApplication.unlockShow = false;
		 		if(mCountdownTimer != null)
		  			mCountdownTimer.cancel();
			}
		});
	}
	private void showToast(CharSequence message) {
		if (this.mToast == null) {
			this.mToast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
            this.mToast.setGravity(Gravity.CENTER, 0, 0);  
		}
		else {
			this.mToast.setText(message);
		} 
		this.mToast.show();
	}

		@Override
		public void onClick(View v) {
			// "Forget" clears the saved lock, sets the first-unlock flag, drops the user and
			// credentials, then dismisses and reports failure.
			switch(v.getId()){
			case R.id.gesturepwd_unlock_forget:
				AppApplication.getInstance().getLockPatternUtils().clearLock();
				Preferences.setFirstUnlock(mEditor, true);  
				mAppApplication.updateUser(null);  		
				try {
					mAppApplication.getWealth().setCredentials(null,null);
				} catch (Exception e) {
					e.printStackTrace();
				}
				handleError();
				break;
			}
		}
		
	// 手势绘制完成后的回调
		class LockPatterListener implements LockPatternView.OnPatternListener {
			public void onPatternStart() {
				mLockPatternView.removeCallbacks(mClearPatternRunnable);
				patternInProgress();
			}

			public void onPatternCleared() {
				mLockPatternView.removeCallbacks(mClearPatternRunnable);
			}

			public void onPatternDetected(List<LockPatternView.Cell> pattern) {
				if (pattern != null) {					
					if (mAppApplication.getLockPatternUtils().checkPattern(pattern)) {
						mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
				    	handleRight();
						} else {
							mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
							// Drawings shorter than three cells get only a toast and do not count
							// as failed attempts.
							if (pattern.size() >= 3) {
								mFailedPatternAttemptsSinceLastTimeout ++ ;
								// Worked example: the third counted failure gives 5 - 3 = 2 tries
								// left.
								int retry = 5 - UnlockGestureDialog.this.mFailedPatternAttemptsSinceLastTimeout;
								
								if (retry >= 0) {	
									// The fifth counted failure logs the user out and dismisses
									// the dialog with a failure report.
									if (retry == 0){
										showToast("您已5次输错密码，请重新登陆");
									    AppApplication.getInstance().getLockPatternUtils().clearLock();
										Preferences.setFirstUnlock(mEditor, true); 
								    		mAppApplication.updateUser(null);  		
											try {
												mAppApplication.getWealth().setCredentials(null,null);
											} catch (Exception e) {
												e.printStackTrace();
											}
										handleError();
										}
									mHeadTextView.setText("密码错误，还可以再输入" + retry + "次");
									// -65536 is the ARGB int 0xFFFF0000, opaque red.
									mHeadTextView.setTextColor( - 65536);
									mHeadTextView.startAnimation(mShakeAnim);
								}
							} else {
								 showToast("输入长度不够，请重试");
							 }
							// At five failures the lockout starts 2 s later. Otherwise the wrong
							// drawing stays visible for 2 s and is then cleared.
							if (mFailedPatternAttemptsSinceLastTimeout >= 5) {						
								mHandler.postDelayed(attemptLockout, 2000L);
							} else {													
								mLockPatternView.postDelayed(mClearPatternRunnable, 2000L);
							}
						}
					}
			}

			 
			public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
			}

			private void patternInProgress() {
			}
		};
		
	/**
	 * Dismisses first, then reports success once; the callback is set to null so it cannot be
	 * reported twice.
	 */
	public void handleRight(){
		dismiss();
		if(callback!=null){
			callback.unLockRight();
		 	callback = null;
		}
	}
	
	/**
	 * Same as handleRight but reports failure, used by both the forget link and the fifth failed
	 * attempt.
	 */
	public void handleError(){
		dismiss();
		if(callback!=null){
			callback.unLockFaile();
			callback = null;
		 	 };
	}
	
	public void setUnlockCallback(UnlockCallback callback){
		this.callback = callback ;
	}
	
    UnlockCallback callback;
	public interface UnlockCallback{
		public void unLockRight();
		public void unLockFaile();
	};


   
}
