/*
 * Two-step gesture pattern setup: the user draws a pattern, which is length-checked and shown on
 * the indicator, then draws it again, and a match is saved through App.setUpdateGesturePW before
 * the page closes. mIsFirstInput and mFirstPassword carry the first drawing between callback
 * invocations. Once a first pattern exists, the bottom text becomes a reset button. The "type"
 * extra chooses the success toast and how Back behaves.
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
import kjkj.zhaocai.wealth.PageSingle;
import kjkj.zhaocai.wealth.R;
import kjkj.zhaocai.wealth.widget.GestureContentView;
import kjkj.zhaocai.wealth.widget.GestureDrawline;
import kjkj.zhaocai.wealth.widget.GestureIndicator;

public class GestureCreatePage extends PageSingle {
	private GestureIndicator gesture_indicator = null;
	private TextView gestureText = null;
	private FrameLayout gesture_container = null;
	private TextView gesture_bottom_text = null;
	private GestureContentView mGestureContent = null;
	/**
	 * True while the next drawing is the first of the pair. It is cleared after every valid
	 * drawing and set back by the reset click.
	 */
	private boolean mIsFirstInput = true;
	private String mFirstPassword = null;

	@Override
	public void onBuild() {
		super.onBuild();
		setContentView(R.layout.gesture_create_page);
		gesture_indicator = (GestureIndicator) this.findViewById(R.id.gesture_indicator);
		gestureText = (TextView) this.findViewById(R.id.gestureText);
		gesture_container = (FrameLayout) this.findViewById(R.id.gesture_container);
		gesture_bottom_text = (TextView) this.findViewById(R.id.gesture_bottom_text);
		gesture_bottom_text.setClickable(false);
		// The view gets false and an empty string here, and only onGestureCodeInput does work;
		// checkedSuccess and checkedFail are left empty.
		mGestureContent = new GestureContentView(getApplicationContext(), false, "", new GestureDrawline.GestureCallBack() {

			@Override
			public void onGestureCodeInput(String inputCode) {
				// Codes shorter than 4 characters return before mIsFirstInput changes, so a
				// too-short drawing counts as neither step.
				if (!isInputPassValidate(inputCode)) {
					gestureText.setText(Html.fromHtml("<font color='#c70c1e'>最少链接4个点, 请重新输入</font>"));
					mGestureContent.clearDrawlineState(0L);
					return;
				}
				// First step: remember the code, show it on the indicator and enable the reset
				// text.
				if (mIsFirstInput) {
					mFirstPassword = inputCode;
					updateCodeList(inputCode);
					mGestureContent.clearDrawlineState(0L);
					gesture_bottom_text.setClickable(true);
					gesture_bottom_text.setText(getApplicationContext().getString(R.string.reset_gesture_code));
				} else {
					if (inputCode.equals(mFirstPassword)) {
						mGestureContent.clearDrawlineState(0L);
						saveChosenPatternAndFinish(inputCode);
					} else {
						gestureText.setText(Html.fromHtml("<font color='#c70c1e'>与上一次绘制不一致，请重新绘制</font>"));
						// 左右移动动画
						Animation shakeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.gesture_shake);						
						gestureText.startAnimation(shakeAnimation );
						// A mismatch clears with 1300L rather than 0L. mFirstPassword is kept, so
						// the next drawing is compared against the same first pattern.
						mGestureContent.clearDrawlineState(1300L);
					}
				}
				// After any valid drawing, later drawings are treated as confirmations until reset
				// is clicked.
				mIsFirstInput = false;
			}

			@Override
			public void checkedSuccess() {
			}

			@Override
			public void checkedFail() {
			}
		});
		mGestureContent.setParentView(gesture_container);
		// The indicator starts empty before any drawing.
		updateCodeList("");
		gesture_bottom_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reset returns to the first step; mFirstPassword stays but is overwritten by the
				// next valid drawing.
				mIsFirstInput = true;
				updateCodeList("");
				gestureText.setText(getApplicationContext().getString(R.string.set_gesture_pattern));
				gesture_bottom_text.setText(getApplicationContext().getString(R.string.set_gesture_pattern_reason));

			}
		});

	}

	private void updateCodeList(String inputCode) {

		gesture_indicator.setPath(inputCode);
	}

	/**
	 * 检查输入的密码是否符合要求
	 * 
	 * @param inputPassword
	 * @return true合法 ，false 非法密码
	 */
	private boolean isInputPassValidate(String inputPassword) {
		// Example: null or "123" gives false, "1234" gives true.
		if (TextUtils.isEmpty(inputPassword) || inputPassword.length() < 4)
			return false;
		return true;
	}

	// 保存手势密码，提示后退出
	private void saveChosenPatternAndFinish(String inputCode) {
		App app = (App) getApplication();
		app.setUpdateGesturePW(0, inputCode);
		// A type of 0 shows the set-success toast and 1 the change-success toast; any other value
		// closes without a toast.
		Bundle extras = getExtras();
		if (extras.getInt("type", 0) == 0)
			doToast("手势密码设置成功");
		else if (extras.getInt("type", 0) == 1)
			doToast("修改手势密码成功");
		close();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For type 0 or 2, Back shows a reminder, closes and consumes the key. Type 1 closes and
		// still passes the key to super, and other types only reach super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			int type = getExtras().getInt("type");
			if (type == 0 || type == 2) {
				doToast("为了确保您的账户安全，请设置手势密码");
				close();
				return true;
			}
			if (type == 1)
				close();
		}
		return super.onKeyDown(keyCode, event);
	};
}
