/*
 * Full-screen gesture unlock page that checks the drawing against App.getGesturePassword and
 * closes on a match. The fifth wrong drawing opens LoginPage and closes this page, and so does the
 * forget link. When user data exists, the page shows the user's picture and a masked phone number.
 * Back is swallowed on both key down and key up.
 */
package kjkj.zhaocai.wealth.pages;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import kjkj.zhaocai.wealth.App;
import kjkj.zhaocai.wealth.PageIntent;
import kjkj.zhaocai.wealth.PageSingle;
import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.utils.ImagePool;
import kjkj.zhaocai.wealth.widget.CircleImage;
import kjkj.zhaocai.wealth.widget.GestureContentView;
import kjkj.zhaocai.wealth.widget.GestureDrawline;

public class GestureUnLockDialog extends PageSingle {

	private CircleImage gesture_unlock_face = null;
	private TextView gesture_unlock_Phone = null;
	private TextView gesture_unlock_text = null;
	private FrameLayout gesture_unlock_container = null;
	private GestureContentView mGestureContent = null;
	/**
	 * Wrong drawings so far, checked against the limit of 5 in checkedFail.
	 */
	private int inputTimes = 0;

	@Override
	public void onBuild() {
		super.onBuild();
		setContentView(R.layout.gesture_unlock_dialog);
		gesture_unlock_face = (CircleImage) findViewById(R.id.gesture_unlock_face);
		gesture_unlock_Phone = (TextView) findViewById(R.id.gesture_unlock_Phone);
		gesture_unlock_text = (TextView) findViewById(R.id.gesture_unlock_text);
		gesture_unlock_container = (FrameLayout) findViewById(R.id.gesture_unlock_container);
		App app = (App) this.getApplication();
		mGestureContent = new GestureContentView(getApplicationContext(), true, app.getGesturePassword(), new GestureDrawline.GestureCallBack() {

			@Override
			public void onGestureCodeInput(String inputCode) {
				// Short drawings only hint and clear, without counting as a failure.
				if (!isInputPassValidate(inputCode)) {
					gesture_unlock_text.setText(Html.fromHtml("<font color='#c70c1e'>最少链接4个点, 请重新输入</font>"));
					mGestureContent.clearDrawlineState(0L);
					return;
				}

			}

			@Override
			public void checkedSuccess() {
				mGestureContent.clearDrawlineState(0L);
				close();
			}

			@Override
			public void checkedFail() {
				inputTimes++;
				// Example: the third failure leaves 2. The fifth leaves 0, which opens login while
				// the message still updates on this closing page.
				int hasTimes = 5 - inputTimes;
				if (hasTimes >= 0) {
					if (hasTimes == 0) {
						doToast("您已5次输错密码，验证密码登录");
						startLoginPage();
					}
					gesture_unlock_text.setVisibility(View.VISIBLE);
					gesture_unlock_text.setText(Html.fromHtml("<font color='#c70c1e'>密码错误，还可以再输入" + hasTimes + "次</font>"));
					// 左右移动动画
					Animation shakeAnimation = AnimationUtils.loadAnimation(GestureUnLockDialog.this.getApplicationContext(),
							R.anim.gesture_shake);
					gesture_unlock_text.startAnimation(shakeAnimation);
				}
				// Runs on every failure, including those past the limit.
				mGestureContent.clearDrawlineState(1300L);
			}

		});
		mGestureContent.setParentView(gesture_unlock_container);
		TextView gesture_unlock_forget = (TextView) findViewById(R.id.gesture_unlock_forget);
		gesture_unlock_forget.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoginPage();
			}
		});
		// Without user data, the picture and phone views keep their layout defaults.
		if (app.getUserData() != null) {
			ImagePool.getInstance().displayCloudImage(gesture_unlock_face, app.getUserData().getUserPicurl());
			gesture_unlock_Phone.setText(getProtectedMobile(app.getUserData().getUserPhone()));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is consumed on key down; on key up this returns false without calling super, so
			// Back never reaches the base handling.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyUp(keyCode, event);
	}

	private boolean isInputPassValidate(String inputPassword) {
		if (TextUtils.isEmpty(inputPassword) || inputPassword.length() < 4)
			return false;
		return true;
	}

	private void startLoginPage() {
		PageIntent startPage2 = new PageIntent(GestureUnLockDialog.this, LoginPage.class);
		Bundle bundle = new Bundle();
		// LoginPage receives isHome 0 in its extras.
		bundle.putInt("isHome", 0);
		startPage2.setExtras(bundle);
		startPagement(startPage2);
		// This page closes right after login is started.
		close();
	}

	private String getProtectedMobile(String phoneNumber) {
		String result = "";
		// Null, empty or numbers under 11 characters give an empty string.
		if (TextUtils.isEmpty(phoneNumber) || phoneNumber.length() < 11)
			return result;
		StringBuilder resultBuilder = new StringBuilder();
		// Keeps characters 1-3 and 8-11, so "13812345678" becomes "138****5678"; anything after
		// the eleventh character is dropped.
		resultBuilder.append(phoneNumber.subSequence(0, 3)).append("****").append(phoneNumber.subSequence(7, 11));
		result = resultBuilder.toString();
		return result;
	}

}
