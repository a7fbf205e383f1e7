/*
 * Records a new gesture lock pattern in two passes: the user draws a pattern of at least three
 * cells, then draws it again to confirm it. The pattern listener drives a small stage machine
 * through updateStage, which sets the header text and colour, input state and display mode for
 * each Stage. Runnables posted with a delay on the lock view clear a wrong drawing or return to
 * the first pass, and starting a new drawing cancels them. A matching confirmation saves the
 * pattern and closes the page. The "type" extra (0 create, 1 modify) decides whether a share page
 * may open first and what the back key does.
 */
package kjkj.zhaocai.wealth.ui.shoushi;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.library.page.PageIntent;
import com.android.library.page.PageSingle;

import java.util.ArrayList;
import java.util.List;

import kjkj.zhaocai.wealth.Preferences;
import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.ui.AppApplication;
import kjkj.zhaocai.wealth.ui.LoginActivity;
import kjkj.zhaocai.wealth.ui.umshared.SingleShareActivity;
import kjkj.zhaocai.wealth.utils.ImageDownLoader;
import kjkj.zhaocai.wealth.widget.LockPatternView;

public class CreateGesturePasswordOtherActivity extends PageSingle {
	
	private ImageDownLoader mImageDownLoader;
	private static int defaultFaceResId;
	private ImageView gesturepwd_unlock_face;
	private AppApplication mAppApplication;
    private SharedPreferences mPrefs;
  	private SharedPreferences.Editor mEditor;
  	
	private static final String KEY_PATTERN_CHOICE = "chosenPattern";
	private static final String KEY_UI_STAGE = "uiStage";
	private static final int ID_EMPTY_MESSAGE = -1;

	protected TextView mHeaderText;
	private LockPatternView mLockPatternView;

  // 记录所选择的图案
	protected List<LockPatternView.Cell> mChosenPattern = null;
	private Toast mToast;
	private View[][] mPreviewViews = new View[3][3];
	
	
	/**
	 * Reuses one Toast, so a second message replaces the text of the one already showing instead
	 * of queuing another toast.
	 */
	private void showToast(CharSequence message) {
		if (this.mToast == null) {
			this.mToast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
		}
		else {
			this.mToast.setText(message);
		} 
		this.mToast.show();
	}
	
	// 当前所处的设置阶段
	private Stage mUiStage = Stage.Introduction;

	  /**
	   * Each stage pairs a header string resource with whether the lock view accepts input; all
	   * four stages here enable input.
	   */
	  protected enum Stage {

		  Introduction(R.string.lockpattern_recording_intro_header, true), 
		  ChoiceTooShort(R.string.lockpattern_recording_incorrect_too_short,
				  true), NeedToConfirm(R.string.lockpattern_need_to_confirm, true), 
				  ConfirmWrong(R.string.lockpattern_need_to_unlock_wrong, true);

		  final int headerMessage;
		  final boolean patternEnabled;

		  Stage(int headerMessage, boolean patternEnabled) {
			  this.headerMessage = headerMessage;
			  this.patternEnabled = patternEnabled;
		  }
	  }
	  
	  	// 当设置完成后的回调
		protected LockPatternView.OnPatternListener mChooseNewLockPatternListener = new LockPatternView.OnPatternListener() {
			public void onPatternStart() {
				// A new drawing cancels any pending clear and any pending return to Introduction,
				// so neither can wipe the pattern being drawn.
				mLockPatternView.removeCallbacks(mClearPatternRunnable);
				mLockPatternView.removeCallbacks(mResetStageRunnable);
				patternInProgress();
			}

			public void onPatternCleared() {
				mLockPatternView.removeCallbacks(mClearPatternRunnable);
			}

	    // 当设置了三个点的情况下
	    // 如果是第一次设置的话，则进行第一次图案验证成功的情况
			public void onPatternDetected(List<LockPatternView.Cell> pattern) {
				if (pattern != null) {
					// Confirm pass: the new drawing is compared with the first pattern kept in
					// mChosenPattern.
					if ((mUiStage == Stage.NeedToConfirm) || (mUiStage == Stage.ConfirmWrong)) {
						if (mChosenPattern == null)
							throw new IllegalStateException("null chosen pattern in stage 'need to confirm");
						// List equality is order-sensitive, so the same cells drawn in a different
						// order count as a mismatch.
						if (mChosenPattern.equals(pattern)) {
							saveChosenPatternAndFinish();
						} else if (pattern.size() < 3) {
							updateStage(Stage.ChoiceTooShort);
						} else {
							updateStage(Stage.ConfirmWrong);
							// Shows the error for 500 ms, then returns to Introduction to start
							// over; the runnable is kept in a field so onPatternStart can cancel
							// it.
							mLockPatternView.postDelayed(mResetStageRunnable = new Runnable() {
								
								@Override
								public void run() {
									updateStage(Stage.Introduction);
								}
							}, 500);
							
						
						}
					} else if ((mUiStage == Stage.Introduction) || (mUiStage == Stage.ChoiceTooShort)) {
						// First pass: fewer than three cells is rejected; otherwise the drawing
						// becomes the pattern to confirm.
						if (pattern.size() < 3) {
							if (mChosenPattern != null)
								postClearPatternRunnable();
							updateStage(Stage.ChoiceTooShort);
						} else {
							// Copies the cells into a new list, which the confirm pass compares
							// against.
							mChosenPattern = new ArrayList(pattern);
							updateStage(Stage.NeedToConfirm);
						}
					} else {
						throw new IllegalStateException("Unexpected stage " + mUiStage + " when " + "entering the pattern.");
					}
				}
			}

			public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
			}

			private void patternInProgress() {
				mHeaderText.setTextColor(getResources().getColor(R.color.white));
				mHeaderText.setText(R.string.lockpattern_recording_inprogress);
			}
		};
	  
	  private Runnable mResetStageRunnable;

	  private Runnable mClearPatternRunnable = new Runnable() {
			public void run() {
				mLockPatternView.clearPattern();
			}
	  };

	  
	@Override
	  public void onBuild(Bundle data) {
	    setContentView(R.layout.gesturepassword_create_other);
	    mAppApplication = (AppApplication) getApplication();
	    mAppApplication.unlockShow = true;
	    mPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
		mEditor = mPrefs.edit();
		mImageDownLoader = new ImageDownLoader(activity);
		defaultFaceResId = R.drawable.user_head_deafault;
	    gesturepwd_unlock_face = (ImageView) findViewById(R.id.gesturepwd_unlock_face);
    	mLockPatternView = (LockPatternView)findViewById(R.id.gesturepwd_create_other_lockview);
    	mHeaderText = (TextView)findViewById(R.id.gesturepwd_create_text);
	    
		mLockPatternView.setOnPatternListener(mChooseNewLockPatternListener);
	    mLockPatternView.setTactileFeedbackEnabled(true);
	    if(mAppApplication.getLoginUser() == null){
	    	gesturepwd_unlock_face.setBackgroundResource(defaultFaceResId);
    	}else{
    		if(mAppApplication.getLoginUser().getPicUrl()!=null&&!mAppApplication.getLoginUser().getPicUrl().equals("")){
	    		mImageDownLoader.downloadImage(1, getResources(),
	    				defaultFaceResId, mAppApplication.getLoginUser().getPicUrl(), gesturepwd_unlock_face, 1);
	    	}else{
	    		gesturepwd_unlock_face.setBackgroundResource(defaultFaceResId);
	    	}
    	}
	    updateStage(Stage.Introduction);
	  }
	
	  @Override
	  public void onClose() {
		  ((AppApplication) getApplication()).unlockShow = false;
	  }

	private void updateStage(Stage stage) {
		mUiStage = stage;
	
		if ((stage == Stage.ChoiceTooShort) || (stage == Stage.ConfirmWrong)) {
			mHeaderText.setTextColor(getResources().getColor(R.color.RED)); 
			// 错误提示信息，在页面上进行显示
			mHeaderText.setText(getResources().getString(stage.headerMessage, 3));

		} else {
			mHeaderText.setTextColor(getResources().getColor(R.color.white)); 
			mHeaderText.setText(stage.headerMessage);
		}
		if (stage.patternEnabled)
			mLockPatternView.enableInput();
		else {
			mLockPatternView.disableInput();
		}
		// Every update first resets to Correct; the two error stages then switch the display to
		// Wrong.
		mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);

		switch (mUiStage) {
		case Introduction:
			mLockPatternView.clearPattern();
			break;
		case ChoiceTooShort:
			mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
			break;
		case NeedToConfirm:
			mLockPatternView.clearPattern();
			break;
		case ConfirmWrong:
			mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
			// ConfirmWrong also queues a 2 s clear, while the 500 ms reset to Introduction clears
			// the view sooner.
			postClearPatternRunnable();
		}
	}

	/**
	 * Removing before posting keeps at most one clear queued and restarts its 2 s delay.
	 */
	private void postClearPatternRunnable() {
		this.mLockPatternView.removeCallbacks(this.mClearPatternRunnable);
		this.mLockPatternView.postDelayed(this.mClearPatternRunnable, 2000L);
	}

	/**
	 * Both types save the pattern and mark unlock success for the logged-in member's id, so a
	 * login user must exist here. Any other type value does nothing, and the page stays open.
	 */
	private void saveChosenPatternAndFinish() {
		//0创建手势密码      1 修改手势密码
		Bundle extras = getExtras();
		if(extras.getInt("type", 0)==0){
			AppApplication.getInstance().getLockPatternUtils().saveLockPattern(mChosenPattern);
			showToast("手势密码设置成功");
			int firstLogin = 0; 
			if(extras.containsKey("firstLogin")){
				firstLogin = extras.getInt("firstLogin");
			}
			// Only a first login in create mode opens the share page, before this page closes.
			if(firstLogin==1){//首次登陆需要进行分享提示
				PageIntent intent = new PageIntent(this, SingleShareActivity.class);
				intent.setAnim(5, 17);
		    	start(intent);
			}
			Preferences.setUnlockPswSuccess(mEditor, mAppApplication.getLoginUser().getMemberid(), true);
			close(17, 7);
		}else if(extras.getInt("type", 0)==1){
			AppApplication.getInstance().getLockPatternUtils().saveLockPattern(mChosenPattern);
			showToast("修改手势密码成功");
			Preferences.setUnlockPswSuccess(mEditor, mAppApplication.getLoginUser().getMemberid(), true);
			close(17, 7);
		}
	}

	  @Override
	  public boolean onKeyDown(int keyCode, KeyEvent event) {
		  if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			  //0创建手势密码      1 修改手势密码
			  Bundle extras = getExtras();
			  if(extras.getInt("type", 0)==0){
				  showToast("为了确保您的账户安全，请设置手势密码");
				  AppApplication.getInstance().getLockPatternUtils().clearLock();
				  Preferences.setFirstUnlock(mEditor, true); 
		    		mAppApplication.updateUser(null);  		
					try {
						mAppApplication.getWealth().setCredentials(null,null);
					} catch (Exception e) {
						e.printStackTrace();
					}
					PageIntent intent = new PageIntent(this,LoginActivity.class);
					intent.setAnim(5, 17);
			    	start(intent);
				  close(17, 7);
				  return true;
			  }else if(extras.getInt("type", 0)==1){
				  close(17, 7);
			  }
		  }
		  return super.onKeyDown(keyCode, event);
	  }
	  
}
