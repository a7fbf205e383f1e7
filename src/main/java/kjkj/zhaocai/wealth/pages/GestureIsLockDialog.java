/*
 * Modal gesture check against the password stored in App. A correct drawing hides the dialog and
 * fires isLockRight, while the third wrong drawing or releasing Back fires isLockFaile. Callers
 * register an IslockCallback through setIsLockCallback. handleRight and handleError both hide the
 * dialog and drop the callback, so the caller is notified at most once.
 */
package kjkj.zhaocai.wealth.pages;

import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import kjkj.zhaocai.wealth.App;
import kjkj.zhaocai.wealth.PageDialog;
import kjkj.zhaocai.wealth.PageSingle;
import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.widget.GestureContentView;
import kjkj.zhaocai.wealth.widget.GestureDrawline;

public class GestureIsLockDialog extends PageDialog {

	public interface IslockCallback {
		public void isLockRight();

		public void isLockFaile();
	}

	private TextView gesture_islock_text = null;
	private FrameLayout gesture_islock_container = null;
	private GestureContentView mGestureContent = null;
	/**
	 * Count of wrong drawings for this dialog instance; nothing resets it.
	 */
	private int inputTimes = 0;
	IslockCallback callback;

	public void setIsLockCallback(IslockCallback callback) {
		this.callback = callback;
	}

	public GestureIsLockDialog(PageSingle pageToken) {
		super(pageToken);
		setContentView(R.layout.gesture_islock_dialog);
		final App app = (App) getContext().getApplicationContext();
		gesture_islock_text = (TextView) findViewById(R.id.gesture_islock_text);
		gesture_islock_container = (FrameLayout) findViewById(R.id.gesture_islock_container);
		mGestureContent = new GestureContentView(getContext(), true, app.getGesturePassword(), new GestureDrawline.GestureCallBack() {

			@Override
			public void onGestureCodeInput(String inputCode) {
				// Too-short drawings only show a hint and clear; they do not reach checkedFail, so
				// they cost no attempt.
				if (!isInputPassValidate(inputCode)) {
					gesture_islock_text.setText(Html.fromHtml("<font color='#c70c1e'>最少链接4个点, 请重新输入</font>"));
					mGestureContent.clearDrawlineState(0L);
					return;
				}

			}

			@Override
			public void checkedSuccess() {
				mGestureContent.clearDrawlineState(0L);
				handleRight();
			}

			@Override
			public void checkedFail() {
				inputTimes++;
				// Remaining attempts: 2 after the first failure and 0 after the third. Zero
				// triggers handleError but still shows the "0 left" message. From the fourth
				// failure on the value is negative, and only the clearing below runs.
				int hasTimes = 3 - inputTimes;
				if (hasTimes >= 0) {
					if (hasTimes == 0) {
						handleError();
					}
					gesture_islock_text.setVisibility(View.VISIBLE);
					gesture_islock_text.setText(Html.fromHtml("<font color='#c70c1e'>密码错误，还可以再输入" + hasTimes + "次</font>"));
					// 左右移动动画
					Animation shakeAnimation = AnimationUtils.loadAnimation(GestureIsLockDialog.this.getContext(),
							R.anim.gesture_shake);
					gesture_islock_text.startAnimation(shakeAnimation);
				}
				mGestureContent.clearDrawlineState(1300L);
			}

		});
		mGestureContent.setParentView(gesture_islock_container);
	}

	public void setTitleMessage(String message) {
		// Looks the view up again instead of relying on the field set in the constructor.
		gesture_islock_text = (TextView) findViewById(R.id.gesture_islock_text);
		gesture_islock_text.setText(message);
	}

	public void handleRight() {
		hide();
		if (callback != null) {
			callback.isLockRight();
			// Cleared after one call, so a later handleError or handleRight does nothing for this
			// caller.
			callback = null;
		}
	}

	public void handleError() {
		hide();
		if (callback != null) {
			callback.isLockFaile();
			callback = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is swallowed on key down; the failure is reported on key up.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Releasing Back counts as a failed check.
			handleError();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	private boolean isInputPassValidate(String inputPassword) {
		if (TextUtils.isEmpty(inputPassword) || inputPassword.length() < 4)
			return false;
		return true;
	}

}
