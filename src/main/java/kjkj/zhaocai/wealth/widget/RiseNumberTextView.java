package kjkj.zhaocai.wealth.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.DecimalFormat;

/**
 * 数字从 0 增长到目标值的 TextView：withNumber(...) 设目标，setDuration 设时长，start() 开始；
 * 小数目标显示两位小数（如 1234.5 显示 "1234.50"），整数目标显示整数。
 */
public class RiseNumberTextView extends TextView implements IRiseNumber {

	/** 增长结束时的回调 */
	public interface EndListener {
		public void onEndFinish();
	}

	private float number;
	private int intNumber;
	private boolean isInteger = false;
	private long duration = 1000;
	private EndListener mEndListener = null;
	private ValueAnimator animator = null;
	private DecimalFormat format = new DecimalFormat("##0.00");

	public RiseNumberTextView(Context context) {
		this(context, null);
	}

	public RiseNumberTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void withNumber(int number) {
		this.number = number;
		this.intNumber = number;
		this.isInteger = true;
	}

	@Override
	public void withNumber(float number) {
		this.number = number;
		this.isInteger = false;
	}

	@Override
	public void setDuration(long duration) {
		this.duration = duration;
	}

	@Override
	public void setOnEndListener(EndListener callback) {
		this.mEndListener = callback;
	}

	public boolean isRunning() {
		return animator != null && animator.isRunning();
	}

	private String formatNumber(float value) {
		if (isInteger)
			return String.valueOf((int) value);
		return format.format(value);
	}

	@Override
	public void start() {
		if (isRunning())
			animator.cancel();
		animator = ValueAnimator.ofFloat(0f, number);
		animator.setDuration(duration);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setText(formatNumber((Float) animation.getAnimatedValue()));
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// 结束时显示准确的目标值
				setText(isInteger ? String.valueOf(intNumber) : formatNumber(number));
				if (mEndListener != null)
					mEndListener.onEndFinish();
			}
		});
		animator.start();
	}
}
