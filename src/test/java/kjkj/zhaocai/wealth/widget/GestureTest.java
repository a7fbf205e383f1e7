package kjkj.zhaocai.wealth.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The gesture pad records the points drawn, in order, and checks them against the code. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GestureTest {

	/** Every callback, as "input:<code>", "success" or "fail". */
	private final List<String> calls = new ArrayList<String>();

	private GestureContentView pad(boolean isVerify, String code) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout container = new FrameLayout(activity);
		activity.setContentView(container);
		GestureContentView content = new GestureContentView(activity, isVerify, code, new GestureDrawline.GestureCallBack() {
			@Override
			public void onGestureCodeInput(String inputCode) {
				calls.add("input:" + inputCode);
			}

			@Override
			public void checkedSuccess() {
				calls.add("success");
			}

			@Override
			public void checkedFail() {
				calls.add("fail");
			}
		});
		content.setParentView(container);
		ShadowLooper.idleMainLooper();
		return content;
	}

	/** Presses on the first point, moves over the others and lifts on the last (points 1-9). */
	private static void draw(GestureContentView content, int... points) {
		View line = content.getChildAt(0);
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i < points.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			float x = ((points[i] - 1) % 3 + 0.5f) * line.getWidth() / 3;
			float y = ((points[i] - 1) / 3 + 0.5f) * line.getHeight() / 3;
			MotionEvent event = MotionEvent.obtain(down, down + i * 10, action, x, y, 0);
			line.dispatchTouchEvent(event);
			event.recycle();
		}
	}

	@Test
	public void verifyModeChecksTheDrawnCode() {
		GestureContentView content = pad(true, "12369");
		draw(content, 1, 2, 3, 6, 9);
		content.clearDrawlineState(0L);
		draw(content, 1, 2, 3, 6);
		// a wrong code blocks the pad while it is shown as wrong
		content.clearDrawlineState(1300L);
		draw(content, 1, 2, 3, 6, 9);
		ShadowLooper.idleMainLooper(1300, TimeUnit.MILLISECONDS);
		// fewer than 4 points is only reported as input, not counted as a failure
		draw(content, 1, 2);
		draw(content, 1, 2, 3, 6, 9);
		assertEquals("[success, fail, input:12, success]", calls.toString());
	}

	@Test
	public void createModeReportsCodeWithCrossedPoints() {
		GestureContentView content = pad(false, "");
		// 1 -> 3 crosses 2, 3 -> 9 crosses 6, 9 -> 7 crosses 8
		draw(content, 1, 3, 9, 7);
		draw(content, 5, 4, 1);
		assertEquals("[input:1236987, input:541]", calls.toString());
	}
}
