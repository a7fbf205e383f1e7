/*
 * Plays a short back-and-forth drift on a view. Each static helper builds a TranslateAnimation
 * that moves the view 20 pixels on both axes from the given offsets, each in a different diagonal
 * direction. REVERSE repeats bring the view back to where it started.
 */
package kjkj.zhaocai.wealth.ui.homeye.huodong;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class MyAnimationUtils {

	/**
	 * Drifts right and down. One repeat in REVERSE mode gives one 2000 ms pass out and one pass
	 * back, 4000 ms in all.
	 */
	public static void startTransAnimation4(long x, long y, View view) {
		TranslateAnimation mAnimation = new TranslateAnimation(x, x + 20, y,
				20 + y);
		mAnimation.setDuration(2000);// 设置动画持续时间
		mAnimation.setRepeatCount(1);// 设置重复次数
		mAnimation.setRepeatMode(Animation.REVERSE);
		mAnimation.setFillBefore(true);
		view.startAnimation(mAnimation);
	}

	/**
	 * Drifts left and down. Three repeats give four 1500 ms passes (6000 ms), and the even count
	 * ends at the start.
	 */
	public static void startTransAnimation3(long x, long y, View view) {
		TranslateAnimation mAnimation = new TranslateAnimation(x, x - 20, y,
				20 + y);
		mAnimation.setDuration(1500);// 设置动画持续时间
		mAnimation.setRepeatCount(3);// 设置重复次数
		mAnimation.setRepeatMode(Animation.REVERSE);
		mAnimation.setFillBefore(true);
		view.startAnimation(mAnimation);
	}

	public static void startTransAnimation2(long x, long y, View view) {
		TranslateAnimation mAnimation = new TranslateAnimation(x, x + 20, y,
				y - 20);
		mAnimation.setDuration(1500);// 设置动画持续时间
		mAnimation.setRepeatCount(3);// 设置重复次数
		mAnimation.setRepeatMode(Animation.REVERSE);
		mAnimation.setFillBefore(true);
		view.startAnimation(mAnimation);
	}

	/**
	 * Drifts left and up, the fastest variant. Five repeats give six 1000 ms passes, ending back
	 * at the start after 6000 ms.
	 */
	public static void startTransAnimation1(long x, long y, View view) {
		TranslateAnimation mAnimation = new TranslateAnimation(x, x - 20, y,
				y - 20);
		mAnimation.setDuration(1000);// 设置动画持续时间
		mAnimation.setRepeatCount(5);// 设置重复次数
		mAnimation.setRepeatMode(Animation.REVERSE);
		mAnimation.setFillBefore(true);
		view.startAnimation(mAnimation);
	}
}
