/*
 * A vertical list that can be pulled past its top to ask for a refresh and past its bottom to ask
 * for more items. A header view sits above the content at negative scroll positions and a footer
 * view sits just below it; while the user drags, both show an arrow or loading icon with a hint
 * that changes at half their height. On release a predicted fling end decides whether
 * OnFreshListener is called, and the caller then reports progress through the notice methods. The
 * freshData and fetchData flags they set widen the scroll range, so the list can rest with the
 * header or footer in view until the matching result or abort call clears the flag.
 */
package kjkj.zhaocai.wealth.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Scroller;
import android.widget.TextView;

import kjkj.zhaocai.wealth.R;

public class AutoFreshList extends VerticalList {
	/**
	 * Called from onTouchEvent on finger release, each at most once per release; onNeedFresh is
	 * not called again while freshData is set, and onNeedFetch is not called while fetchData or
	 * allLoaded is set.
	 */
	public interface OnFreshListener {
		/**
		 * 滑动到顶部刷新
		 */
		public void onNeedFresh();

		/**
		 * 滑动到底部增加
		 */
		public void onNeedFetch();
	}

	/** 从底部加载 */
	boolean fetchData;
	/** 顶部刷新 */
	boolean freshData;
	/** 全部加载 */
	boolean allLoaded;
	/** 滚动释放正在执行动画 */
	boolean freshAnim, fetchAnim;
	/**
	 * Codes for setHeaderStatus and setFooterStatus, named by arrow direction rather than
	 * position: IMAGE_HEAD plays the up-arrow animation, IMAGE_FOOT the down-arrow one, IMAGE_LOAD
	 * the frame loading animation, and IMAGE_NONE clears the icon.
	 */
	final int IMAGE_NONE = 1, IMAGE_HEAD = 2, IMAGE_FOOT = 3, IMAGE_LOAD = 4;
	/**
	 * Drag damping above the top only: while scrollY is negative, a 100px finger move shifts the
	 * list by 30px.
	 */
	final float overPercent = 0.3f;

	/** 是否在头部和底部展示刷新和增加相关图标 */
	boolean allowFresh = true;
	/**
	 * Last status shown; setHeaderStatus compares against headerImage so it does not restart the
	 * arrow animation on every move event.
	 */
	int headerImage = IMAGE_NONE, footerImage = IMAGE_NONE;

	/**
	 * Overscroll distance for mScroller.fling, 80dp; at density 2 that is 160px.
	 */
	final int overLength;
	/**
	 * Used only in onTouchFinish to predict where a fling would stop; it never moves the view.
	 */
	Scroller iScroller;
	View headerView, footerView;
	ImageView headerIcon;
	ImageView footerIcon;
	TextView headerText;
	TextView footerText;
	/** 计算出来的刷新角标和更多角标高度 */
	int headerSize;
	int footerSize;
	OnFreshListener mListener;
	Animation arrowHead, arrowFoot;
	/**
	 * Release velocity in px per second from recycleTracker. It is negated before flinging because
	 * an upward finger (negative velocity) must increase scrollY.
	 */
	int velocityY;

	public AutoFreshList(Context context) {
		this(context, null);
	}

	public AutoFreshList(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AutoFreshList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float density = context.getResources().getDisplayMetrics().density;
		overLength = (int) (80 * density);
		iScroller = new Scroller(context);
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		headerView = inflater.inflate(R.layout.fresh_header, null);
		footerView = inflater.inflate(R.layout.fresh_footer, null);
		headerIcon = (ImageView) headerView.findViewById(R.id.headerIcon);
		headerText = (TextView) headerView.findViewById(R.id.headerText);

		footerIcon = (ImageView) footerView.findViewById(R.id.footerIcon);
		footerText = (TextView) footerView.findViewById(R.id.footerText);

		final int FRONT = ViewGroup.LayoutParams.MATCH_PARENT;
		// Header and footer heights; the refresh and load thresholds sit at half of each.
		headerSize = (int) (120 * density);
		footerSize = (int) (80 * density);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(FRONT,
				headerSize);
		// Both views get the header height here, but onMeasure measures each with its own exact
		// height.
		addViewInLayout(headerView, 0, lp);
		addViewInLayout(footerView, 1, lp);
		arrowHead = AnimationUtils.loadAnimation(getContext(),
				R.anim.ui_arrow_up);
		arrowHead.setFillAfter(true);
		arrowHead.setFillBefore(true);
		arrowFoot = AnimationUtils.loadAnimation(getContext(),
				R.anim.ui_arrow_down);
		arrowFoot.setFillAfter(true);
		arrowFoot.setFillBefore(true);
	}
	/** 关闭刷新和载入功能 */
	public void forbiddenFresh() {
		allowFresh = false;
		headerView.setVisibility(View.GONE);
		footerView.setVisibility(View.GONE);
	}

	/**
	 * 手动显示刷新图标
	 */
	public void showLoading() {
		// Scrolling to -headerSize brings the whole header into view. This sets the loading icon
		// only; freshData and headerImage stay as they were.
		int finalY = -headerSize;
		int currY = getScrollY();
		if (currY != finalY) {
			// A scroll toward the same target is already running, so it is not restarted.
			if (!mScroller.isFinished() && mScroller.getFinalY() == finalY)
				return;
			AnimationDrawable animat = (AnimationDrawable) getContext()
					.getResources().getDrawable(R.drawable.ui_loading);
			headerIcon.setImageDrawable(animat);
			animat.start();
			mScroller.startScroll(0, currY, 0, finalY - currY, 1200);
			invalidate();
		}
	}

	private void setHeaderStatus(final int status, String info) {
		// When the status is unchanged, the text is not updated either; passing IMAGE_NONE while
		// already IMAGE_NONE keeps the old hint.
		if (headerImage != status) {
			headerText.setText(info);
			headerImage = status;

			switch (headerImage) {
			case IMAGE_NONE:
				headerIcon.setImageDrawable(null);
				break;
			case IMAGE_HEAD: {
				Drawable d = getContext().getResources().getDrawable(
						R.drawable.ui_head_arrow);
				headerIcon.setImageDrawable(d);
				Animation anim = AnimationUtils.loadAnimation(getContext(),
						R.anim.ui_arrow_up);
				// Fill-after keeps the arrow in its rotated end pose once the animation stops.
				anim.setFillBefore(false);
				anim.setFillAfter(true);
				headerIcon.startAnimation(anim);
				break;
			}
			case IMAGE_FOOT: {
				Drawable d = getContext().getResources().getDrawable(
						R.drawable.ui_head_arrow);
				headerIcon.setImageDrawable(d);
				Animation anim = AnimationUtils.loadAnimation(getContext(),
						R.anim.ui_arrow_down);
				anim.setFillBefore(false);
				anim.setFillAfter(true);
				headerIcon.startAnimation(anim);
				break;
			}
			case IMAGE_LOAD: {
				AnimationDrawable animat = (AnimationDrawable) getContext()
						.getResources().getDrawable(R.drawable.ui_loading);
				headerIcon.setImageDrawable(animat);
				animat.start();
			}
				break;
			}
		}
	}

	/**
	 * Unlike setHeaderStatus, this applies the text and icon on every call, even when the status
	 * is unchanged.
	 */
	private void setFooterStatus(final int status, String info) {
		footerText.setText(info);
		footerImage = status;

		switch (footerImage) {
		case IMAGE_NONE:
			footerIcon.setImageDrawable(null);
			break;
		case IMAGE_HEAD: {
			Drawable d = getContext().getResources().getDrawable(
					R.drawable.ui_foot_arrow);
			footerIcon.setImageDrawable(d);
			Animation anim = AnimationUtils.loadAnimation(getContext(),
					R.anim.ui_arrow_up);
			anim.setFillBefore(false);
			anim.setFillAfter(true);
			footerIcon.startAnimation(anim);
			break;
		}
		case IMAGE_FOOT: {
			Drawable d = getContext().getResources().getDrawable(
					R.drawable.ui_foot_arrow);
			footerIcon.setImageDrawable(d);
			Animation anim = AnimationUtils.loadAnimation(getContext(),
					R.anim.ui_arrow_down);
			anim.setFillBefore(false);
			anim.setFillAfter(true);
			footerIcon.startAnimation(anim);
			break;
		}
		case IMAGE_LOAD: {
			AnimationDrawable animat = (AnimationDrawable) getContext()
					.getResources().getDrawable(R.drawable.ui_loading);
			footerIcon.setImageDrawable(animat);
			animat.start();
		}
			break;
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int WIDTH = getMeasuredWidth();
		final int HEIGHT = getMeasuredHeight();
		// The footer starts at the larger of the view height and contentSize. With height 800 and
		// content 1200, it spans 1200 to 1200+footerSize; with content 500 it starts at 800. The
		// header spans -headerSize to 0, so it is visible only at negative scrollY.
		int FRONT = getPaddingLeft(), OFF = HEIGHT > contentSize ? HEIGHT
				: contentSize;
		int heightSpec = MeasureSpec.makeMeasureSpec(headerSize,
				MeasureSpec.EXACTLY);
		headerView.measure(widthMeasureSpec, heightSpec);
		headerView.layout(FRONT, -headerSize, WIDTH - FRONT, 0);
		heightSpec = MeasureSpec
				.makeMeasureSpec(footerSize, MeasureSpec.EXACTLY);
		footerView.measure(widthMeasureSpec, heightSpec);
		footerView.layout(FRONT, OFF, WIDTH - FRONT, OFF + footerSize);
	}

	/** 是否处于刷新 */
	public boolean isFresh() {
		return freshData;
	}

	/** 是否处于加载 */
	public boolean isFetch() {
		return fetchData;
	}

	@Override
	public void drawDividerLine(Canvas c) {
		final int WIDTH = getMeasuredWidth();
		final int HEIGHT = getMeasuredHeight();
		final int FRONT = getPaddingLeft(), OFF = WIDTH - getPaddingRight();
		final int TOP = getPaddingTop();
		// Each row takes itemHeight+dividerSize, and divider p occupies the last dividerSize
		// pixels of row p. With itemHeight 100, divider 2, scrollY 250 and height 800, this draws
		// dividers 3 to 11, capped at getCount.
		final int TOP_OFF = (getScrollY()) / (itemHeight + dividerSize) + 1;
		final int BOT_OFF = (getScrollY() + HEIGHT) / (itemHeight + dividerSize)
				+ 1;
		// Clamped to 1 because divider 0 would sit above the first row.
		int left = TOP_OFF > 1 ? TOP_OFF : 1;
		int right = BOT_OFF < getCount() ? BOT_OFF : getCount();
		for (int p = left; p <= right; p++) {
			int bot = TOP + p * (itemHeight + dividerSize);
			int top = bot - dividerSize;
			bounds.left = FRONT;
			bounds.right = OFF;
			bounds.top = top;
			bounds.bottom = bot;
			dividerLine.setBounds(bounds);
			int saveCount = c.save();
			dividerLine.draw(c);
			c.restoreToCount(saveCount);
		}
	}

	/**
	 * 设置刷新回调
	 */
	public void setOnFreshListener(OnFreshListener listener) {
		mListener = listener;
	}

	/**
	 * 滑动控件到刷新状态
	 */
	public void displayListHeader() {
		int cY = getScrollY();
		int farY = -headerSize;
		int dis = Math.abs(farY - cY);
		// The duration equals the distance in pixels, capped at 360ms; scrolling from 0 to -240
		// takes 240ms.
		mScroller.startScroll(0, cY, 0, farY - cY, Math.min(dis, 360));
		invalidate();
	}

	/**
	 * 通知列表无法继续加载更多内容
	 * 
	 * @param loadAllLoad
	 *            允许加载false不允许true
	 */
	public void noticeAllLoaded(boolean loadAllLoad) {
		// Acts only on a change. While allLoaded is true, drags leave the footer text alone and
		// release never calls onNeedFetch.
		if (allLoaded != loadAllLoad) {
			allLoaded = loadAllLoad;
			if (allLoaded)
				setFooterStatus(IMAGE_NONE, "已经全部加载");
		}
	}

	/**
	 * 通知控件已经开始执行刷新
	 * 
	 * @param info
	 *            要设置的提示文字
	 */
	public void noticeStartFresh(String info) {
		// While set, the resting range extends to -headerSize, so the header stays visible after
		// release.
		freshData = true;
		setHeaderStatus(IMAGE_LOAD, info);
	}

	/**
	 * 通知控件以及开始从尾部加载更多
	 * 
	 * @param info
	 *            要设置的提示文字
	 */
	public void noticeStartFetch(String info) {
		fetchData = true;
		setFooterStatus(IMAGE_LOAD, info);
	}

	/**
	 * 通知控件正在执行的刷新动作已经结束
	 * 
	 * @param info
	 *            要设置的提示文字
	 */
	public void noticeFreshResult(String info) {
		// With freshData cleared, the minimum scroll becomes 0 again, so the next release or
		// installViews pulls the header out of view.
		freshData = false;
		setHeaderStatus(IMAGE_NONE, info);
	}

	/**
	 * 通知控件正在执行的加载动作已经结束
	 * 
	 * @param info
	 *            要设置的提示文字
	 */
	public void noticeFetchResult(String info) {
		fetchData = false;
		setFooterStatus(IMAGE_NONE, info);
	}

	/**
	 * 中断刷新过程
	 */
	public void noticeAbortFresh() {
		freshData = false;
		setHeaderStatus(IMAGE_NONE, null);
	}

	/**
	 * 中断加载过程
	 */
	public void noticeAbortFetch() {
		fetchData = false;
		setFooterStatus(IMAGE_NONE, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The tracker is created lazily here and released in recycleTracker on UP or CANCEL.
		if (ev_tracker == null)
			ev_tracker = VelocityTracker.obtain();
		ev_tracker.addMovement(ev);
		final int action = ev.getActionMasked();
		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			// A down during a running scroll stops it and treats the gesture as a drag at once,
			// with no click target; otherwise the gesture must first pass the touch slop.
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
				clickIndex = -1;
				clickChild = null;
				mAllowSlop = true;
			} else {
				mAllowSlop = false;
				setupClickView(ev);
			}
			if (mAllowSlop) {
				clickIndex = -1;
				clickChild = null;
				ViewParent parent = getParent();
				if (parent != null) {
					parent.requestDisallowInterceptTouchEvent(true);
				}
			} else {
				setupClickView(ev);
			}
			// Anchors read by scrollByTouch and findTouchSlop.
			pointer_id = ev.getPointerId(0);
			scrollFrom = getScrollY();
			touchFromY = ev.getY();
		}
			break;
		case MotionEvent.ACTION_MOVE: {
			if (mAllowSlop) {
				scrollByTouch(ev);
			} else {
				findTouchSlop(ev);
			}
		}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			onSecondaryPointerUp(ev);
			break;
		case MotionEvent.ACTION_UP: {
			// Must run before onTouchFinish, which reads the velocityY it fills in.
			recycleTracker();
			if (mAllowSlop)
				onTouchFinish(ev);
			else
				onViewClicked(ev);
		}
			break;
		case MotionEvent.ACTION_CANCEL:
			recycleTracker();
			if (mAllowSlop) {
				// A cancel settles the list within the current bounds without calling the
				// listener.
				int minY = freshData ? -headerSize : 0;
				int maxY = fetchData ? mScrollSize + footerSize : mScrollSize;
				mScroller.fling(0, getScrollY(), 0, -velocityY, 0, 0, minY, maxY, 0, overLength);
				invalidate();
			}
			break;
		}
		// Always consumes the event so the rest of the gesture reaches this view.
		return true;
	}

	@Override
	void installViews() {
		// Clamps the position where any running scroll will end, not only the current one, into
		// [bottom, middle]. For example, with mScrollSize 1000, fetchData false and cY 1150, toY
		// becomes 1000 and the 150px gap takes min(450, 360) = 360ms.
		int cY = mScroller.isFinished() ? getScrollY() : mScroller.getFinalY(), toY;
		final int middle = fetchData ? (mScrollSize + footerSize) : mScrollSize;
		final int bottom = freshData ? -headerSize : 0;
		toY = Math.min(cY, middle);
		toY = Math.max(toY, bottom);
		if(cY != toY && !mScroller.isFinished()) 
			mScroller.abortAnimation();
		onScrollFoot(toY);
		if(cY != toY){
			int dis = Math.abs(toY - cY);
			dis = Math.min(dis*3, 360);
			mScroller.startScroll(0, cY, 0, toY - cY, dis);
		}
		invalidate();
	}

	/**
	 * Velocity is capped at maxVelocity. The tracker is nulled so the next touch event obtains a
	 * fresh one.
	 */
	void recycleTracker() {
		ev_tracker.computeCurrentVelocity(1000, maxVelocity);
		velocityY = (int) ev_tracker.getYVelocity();
		ev_tracker.recycle();
		ev_tracker = null;
	}

	/**
	 * 触摸模式滑动列表
	 */
	void scrollByTouch(MotionEvent ev) {
		int oldY = getScrollY();
		int index = ev.findPointerIndex(pointer_id);
		// Positive when the finger moved up, which scrolls toward the footer.
		int diffY = (int) (touchFromY - ev.getY(index));
		int toY;
		if (oldY < 0)
			toY = scrollFrom + (int) (diffY * overPercent);
		else
			toY = scrollFrom + diffY;
		// When the scroll crosses 0, the anchors move to the crossing so damping applies only on
		// the overscrolled side. From scrollFrom -60 with diffY 250, toY is -60+75=15, so later
		// moves count 1:1 from 15.
		if (oldY * toY < 0) {
			touchFromY = ev.getY(index);
			scrollFrom = toY;
		}
		if (toY > oldY) {
			onScrollFoot(toY);
		} else {
			onScrollHead(toY);
		}
		
		// With headerSize 240, the hint switches to release-to-refresh below -120. With
		// mScrollSize 1000 and footerSize 160, release-to-load appears beyond 1080.
		if (allowFresh) {
			// 此时刷新没有执行
			if(!freshData){
				// 变成刷新动画
				if (toY < -headerSize / 2) {
					setHeaderStatus(IMAGE_HEAD, "松开立即刷新");
				} else if (toY < 0) {
					// 变成下拉动画
					setHeaderStatus(IMAGE_FOOT, "下拉开始刷新");
				} else {
					// 恢复原来的状态
					setHeaderStatus(IMAGE_NONE, null);
				}
			}
			// 此时加载没有执行
			if(!allLoaded && !fetchData){
				// 底部加载动画
				if (toY > mScrollSize + footerSize / 2) {
					setFooterStatus(IMAGE_FOOT, "松开立即加载");
				} else if (toY > mScrollSize) {
					// 底部加载动画
					setFooterStatus(IMAGE_HEAD, "上拉开始加载");
				} else {
					// 恢复原来的状态
					setFooterStatus(IMAGE_NONE, null);
				}
			}
		}
	}

	/**
	 * 查找和确定Touch Slop后的处理
	 */
	void findTouchSlop(MotionEvent ev) {
		int index = ev.findPointerIndex(pointer_id);
		int diffY = (int) (touchFromY - ev.getY(index));
		if (Math.abs(diffY) > mTouchSlop) {
			ViewParent parent = getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
			mAllowSlop = true;
			// Re-anchoring here stops the slop distance from showing up as a jump on the first
			// drag move.
			touchFromY = ev.getY(index);
		}
	}

	void onTouchFinish(MotionEvent ev) {
		final int top = -headerSize, bottom = mScrollSize + footerSize;
		final int loadLimit = mScrollSize + footerSize / 2, freshLimit = -headerSize / 2;
		int currY = getScrollY();
		// Simulates the fling between -headerSize and mScrollSize+footerSize to get its end point.
		// A refresh needs both the release point and that end above freshLimit; a fetch needs only
		// the end below loadLimit, so a fast upward fling can request more items.
		iScroller.fling(0, currY, 0, -velocityY, 0, 0, top, bottom);
		int finalY = iScroller.getFinalY();
		if (currY < freshLimit && finalY < freshLimit && !freshData && mListener != null && allowFresh) {
			mListener.onNeedFresh();
		}
		if (finalY > loadLimit && !allLoaded && !fetchData && mListener != null && allowFresh) {
			mListener.onNeedFetch();
		}
		// These bounds are read after the listener calls, so if onNeedFresh calls noticeStartFresh
		// synchronously, the list settles with the header showing.
		int minY = freshData ? top : 0;
		int maxY = fetchData ? bottom : mScrollSize;
		mScroller.fling(0, currY, 0, -velocityY, 0, 0, minY, maxY, 0, overLength);
		invalidate();
	}

	void onViewClicked(MotionEvent ev) {
		AdapterView.OnItemClickListener listener = getOnItemClickListener();
		// clickIndex is -1 when the down stopped a running scroll, so no click fires then.
		if (clickIndex >= 0 && listener != null) {
			listener.onItemClick(this, clickChild, clickIndex,
					listAdapter.getItemId(clickIndex));
		}
	}

	@Override
	public void computeScroll() {
		// Each frame picks onScrollFoot or onScrollHead by direction, just as scrollByTouch does,
		// and invalidates to request the next frame until the scroller finishes.
		if (mScroller.computeScrollOffset()) {
			final int toY = mScroller.getCurrY();
			final int fromY = getScrollY();
			if (toY > fromY) {
				onScrollFoot(toY);
			} else {
				onScrollHead(toY);
			}

			invalidate();
		}
	}

}
