package kjkj.zhaocai.wealth.widget.refreshAndload;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载的容器。布局里把一个实现 Pullable 的控件（如 PullableListView）直接放在里面；
 * 头部和底部的提示文字由本控件自己加上。子控件到顶（canPullDown）时往下拉、到底（canPullUp）时往上拉，
 * 拉过头部高度后松手就回调 OnRefreshListener.onRefresh / onLoadMore，并停在刷新（加载）位置，
 * 直到调用 refreshFinish / loadmoreFinish。
 */
public class PullToRefreshLayout extends ViewGroup {

	/** refreshFinish / loadmoreFinish 的结果：成功 */
	public static final int SUCCEED = 0;
	/** refreshFinish / loadmoreFinish 的结果：失败 */
	public static final int FAIL = 1;

	private static final int INIT = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int RELEASE_TO_LOAD = 3;
	private static final int LOADING = 4;
	private static final int DONE = 5;

	/** 手指移动距离与控件移动距离之比，越大越难拉 */
	private static final float RADIO = 2f;
	/** 显示完成结果后多久收回 */
	private static final long FINISH_DELAY = 800;

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	private OnRefreshListener mListener;
	private int state = INIT;
	/** 下拉的距离 */
	private float pullDownY = 0;
	/** 上拉的距离 */
	private float pullUpY = 0;
	private float lastY;
	/** 正在拉动（此时触摸事件不再交给子控件） */
	private boolean isPulling = false;
	private ValueAnimator backAnimator;

	private final TextView headView;
	private final TextView footView;
	private View pullableView;

	public PullToRefreshLayout(Context context) {
		this(context, null);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		headView = makeTipView(context);
		footView = makeTipView(context);
		headView.setText("下拉刷新");
		footView.setText("上拉加载更多");
	}

	private static TextView makeTipView(Context context) {
		TextView view = new TextView(context);
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18,
				context.getResources().getDisplayMetrics());
		view.setPadding(0, pad, 0, pad);
		view.setGravity(Gravity.CENTER);
		view.setTextColor(Color.GRAY);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		return view;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof Pullable) {
				pullableView = getChildAt(i);
				break;
			}
		}
		if (pullableView == null && getChildCount() > 0) {
			pullableView = getChildAt(0);
		}
		addView(headView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(footView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/** 拉过这个距离松手就刷新（加载） */
	private float getTriggerDistance(View tip) {
		return tip.getMeasuredHeight() > 0 ? tip.getMeasuredHeight() : 60 * getResources().getDisplayMetrics().density;
	}

	/**
	 * 刷新结束。refreshResult 为 SUCCEED 或 FAIL。正在加载时调用也会结束加载。
	 */
	public void refreshFinish(int refreshResult) {
		if (state == LOADING) {
			loadmoreFinish(refreshResult);
			return;
		}
		headView.setText(refreshResult == SUCCEED ? "刷新成功" : "刷新失败");
		finish();
	}

	/**
	 * 加载结束。refreshResult 为 SUCCEED 或 FAIL。正在刷新时调用也会结束刷新。
	 */
	public void loadmoreFinish(int refreshResult) {
		if (state == REFRESHING) {
			refreshFinish(refreshResult);
			return;
		}
		footView.setText(refreshResult == SUCCEED ? "加载成功" : "加载失败");
		finish();
	}

	private void finish() {
		changeState(DONE);
		postDelayed(new Runnable() {
			@Override
			public void run() {
				if (state == DONE) {
					changeState(INIT);
					hide();
				}
			}
		}, FINISH_DELAY);
	}

	private void changeState(int to) {
		state = to;
		switch (state) {
		case INIT:
			headView.setText("下拉刷新");
			footView.setText("上拉加载更多");
			break;
		case RELEASE_TO_REFRESH:
			headView.setText("释放立即刷新");
			break;
		case REFRESHING:
			headView.setText("正在刷新...");
			break;
		case RELEASE_TO_LOAD:
			footView.setText("释放立即加载");
			break;
		case LOADING:
			footView.setText("正在加载...");
			break;
		}
	}

	/** 收回到 (toDown, toUp) 位置 */
	private void moveBack(final float toDown, final float toUp) {
		if (backAnimator != null) {
			backAnimator.cancel();
		}
		final float fromDown = pullDownY;
		final float fromUp = pullUpY;
		backAnimator = ValueAnimator.ofFloat(0f, 1f);
		backAnimator.setDuration(200);
		backAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float f = (Float) animation.getAnimatedValue();
				pullDownY = fromDown + (toDown - fromDown) * f;
				pullUpY = fromUp + (toUp - fromUp) * f;
				requestLayout();
			}
		});
		backAnimator.start();
	}

	private void hide() {
		moveBack(0, 0);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			isPulling = false;
			if (backAnimator != null && state != REFRESHING && state != LOADING) {
				backAnimator.cancel();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - lastY;
			lastY = ev.getY();
			boolean moved = false;
			if (state != REFRESHING && state != LOADING && state != DONE && pullableView instanceof Pullable) {
				Pullable pullable = (Pullable) pullableView;
				if (pullDownY > 0 || (dy > 0 && pullUpY == 0 && pullable.canPullDown())) {
					pullDownY = Math.max(0, pullDownY + dy / RADIO);
					pullUpY = 0;
					changeState(pullDownY >= getTriggerDistance(headView) ? RELEASE_TO_REFRESH : INIT);
					moved = true;
				} else if (pullUpY > 0 || (dy < 0 && pullDownY == 0 && pullable.canPullUp())) {
					pullUpY = Math.max(0, pullUpY - dy / RADIO);
					pullDownY = 0;
					changeState(pullUpY >= getTriggerDistance(footView) ? RELEASE_TO_LOAD : INIT);
					moved = true;
				}
			}
			if (moved) {
				if (!isPulling) {
					isPulling = true;
					// 子控件不再处理这次触摸
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(cancel);
					cancel.recycle();
				}
				requestLayout();
				return true;
			}
			if (isPulling) {
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean wasPulling = isPulling;
			isPulling = false;
			if (state == RELEASE_TO_REFRESH) {
				changeState(REFRESHING);
				moveBack(getTriggerDistance(headView), 0);
				if (mListener != null) {
					mListener.onRefresh(this);
				}
			} else if (state == RELEASE_TO_LOAD) {
				changeState(LOADING);
				moveBack(0, getTriggerDistance(footView));
				if (mListener != null) {
					mListener.onLoadMore(this);
				}
			} else if (state == INIT && (pullDownY > 0 || pullUpY > 0)) {
				hide();
			}
			if (wasPulling) {
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child == headView || child == footView) {
				child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			} else {
				measureChild(child, widthMeasureSpec, heightMeasureSpec);
			}
		}
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int offset = (int) (pullDownY - pullUpY);
		int width = r - l;
		int contentBottom = offset;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child == headView || child == footView) {
				continue;
			}
			child.layout(0, offset, width, offset + child.getMeasuredHeight());
			contentBottom = Math.max(contentBottom, offset + child.getMeasuredHeight());
		}
		headView.layout(0, offset - headView.getMeasuredHeight(), width, offset);
		footView.layout(0, contentBottom, width, contentBottom + footView.getMeasuredHeight());
	}
}
